// Stand-in for the vendor framework's connection layer: settings, JDBC connections to MariaDB,
// the schema applied to an empty database, and the table metadata the inquiries and records read.
package com.daltafen.library.database;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DbConnection {

	private static Properties settings;
	private static boolean schemaChecked;
	private static final Map<String, Map<String, Integer>> columnTypes = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> primaryKeys = new ConcurrentHashMap<>();

	public static synchronized String setting(String key) {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = DbConnection.class.getResourceAsStream("/daltafen.properties")) {
				if (in != null) {
					settings.load(in);
				}
			} catch (Exception e) {
				throw new IllegalStateException("daltafen.properties cannot be read", e);
			}
		}
		return System.getProperty(key, settings.getProperty(key, ""));
	}

	public static Connection connect() throws SQLException {
		Connection con = DriverManager.getConnection(setting("jdbc.url"), setting("jdbc.user"), setting("jdbc.password"));
		applySchema(con);
		return con;
	}

	private static synchronized void applySchema(Connection con) throws SQLException {
		if (schemaChecked) {
			return;
		}
		try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from information_schema.tables where table_schema = database()")) {
			rs.next();
			if (rs.getInt(1) == 0) {
				String schema;
				try (InputStream in = DbConnection.class.getResourceAsStream("/schema.sql")) {
					schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} catch (Exception e) {
					throw new SQLException("schema.sql cannot be read", e);
				}
				for (String sql : schema.split(";\\s*(\\r?\\n|$)")) {
					if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
						st.execute(sql);
					}
				}
			}
		}
		schemaChecked = true;
	}

	/** Column name (lower case) to java.sql.Types of a table, in table order. */
	public static Map<String, Integer> columns(String table) throws SQLException {
		Map<String, Integer> cols = columnTypes.get(table);
		if (cols == null) {
			cols = new LinkedHashMap<>();
			try (Connection con = connect(); ResultSet rs = con.getMetaData().getColumns(con.getCatalog(), null, table, null)) {
				while (rs.next()) {
					cols.put(rs.getString("COLUMN_NAME").toLowerCase(), rs.getInt("DATA_TYPE"));
				}
			}
			columnTypes.put(table, cols);
		}
		return cols;
	}

	public static List<String> primaryKey(String table) throws SQLException {
		List<String> keys = primaryKeys.get(table);
		if (keys == null) {
			keys = new ArrayList<>();
			try (Connection con = connect()) {
				DatabaseMetaData md = con.getMetaData();
				try (ResultSet rs = md.getPrimaryKeys(con.getCatalog(), null, table)) {
					while (rs.next()) {
						keys.add(rs.getString("COLUMN_NAME").toLowerCase());
					}
				}
			}
			primaryKeys.put(table, keys);
		}
		return keys;
	}

	/** The label of a column: its comment in the schema. */
	public static String comment(String table, String column) throws SQLException {
		return firstValue("select column_comment from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?", table, column);
	}

	public static String firstValue(String sql, Object... params) throws SQLException {
		List<Map<String, String>> rows = query(sql, params);
		return rows.isEmpty() ? "" : rows.get(0).values().iterator().next();
	}

	/** Runs a query and gives its rows, column labels in lower case, NULL as "", dates as yyyyMMdd. */
	public static List<Map<String, String>> query(String sql, Object... params) throws SQLException {
		List<Map<String, String>> rows = new ArrayList<>();
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 1; i <= n; i++) {
						String v = rs.getMetaData().getColumnType(i) == Types.DATE && rs.getDate(i) != null
								? rs.getDate(i).toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE) : rs.getString(i);
						row.putIfAbsent(rs.getMetaData().getColumnLabel(i).toLowerCase(), v == null ? "" : v);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
