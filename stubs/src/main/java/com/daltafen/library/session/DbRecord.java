// Stand-in for the vendor framework's DbRecord: one row of a table to look up, insert, update or
// delete. The table's primary key (from the JDBC metadata) says which row save() and delete() touch.
package com.daltafen.library.session;

import com.daltafen.library.database.DbConnection;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DbRecord {

	private final UProfile up;
	private final String table;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private Map<String, String> row = new LinkedHashMap<>();
	private List<String> lookupKeys;

	public DbRecord(UProfile up, String table) {
		this.up = up;
		this.table = table.toLowerCase();
	}

	DbRecord(UProfile up, String table, Map<String, String> row) {
		this(up, table);
		this.row = new LinkedHashMap<>(row);
	}

	public void setColumn(String cols) throws RemoteException {
		// the whole row is always read
	}

	public void set(String col, Object value) throws RemoteException {
		values.put(col.toLowerCase(), value);
	}

	/**
	 * Looks the row up by the values set so far (by the primary key alone once all of it is set)
	 * and loads the first match.
	 */
	public int search() throws RemoteException {
		lookupKeys = new ArrayList<>(values.keySet());
		try {
			List<String> cols = DbConnection.primaryKey(table);
			if (cols.isEmpty() || !values.keySet().containsAll(cols)) {
				cols = lookupKeys;
			}
			List<Object> params = new ArrayList<>();
			for (String col : cols) {
				params.add(values.get(col));
			}
			String sql = "select * from " + table + (cols.isEmpty() ? "" : " where " + String.join(" = ? and ", cols) + " = ?");
			List<Map<String, String>> rows = DbConnection.query(sql, params.toArray());
			row = rows.isEmpty() ? new LinkedHashMap<>() : rows.get(0);
			return rows.size();
		} catch (SQLException e) {
			throw new RemoteException("Search on " + table + " failed", e);
		}
	}

	/**
	 * Updates the row with this primary key, or inserts it when there is none. A table without a
	 * primary key (a view) is keyed by the columns set before search() or consume(). The values set
	 * are written once: the row keeps them, the next save() writes only what is set after this one.
	 */
	public void save() throws RemoteException {
		try {
			Map<String, Integer> types = DbConnection.columns(table);
			if (types.containsKey("edit_date")) {
				values.put("edit_date", new java.sql.Timestamp(System.currentTimeMillis()));
			}
			List<String> keys = keys();
			List<Object> keyValues = new ArrayList<>();
			for (String key : keys) {
				keyValues.add(values.containsKey(key) ? bind(types, key, values.get(key)) : row.get(key));
			}
			String keyWhere = String.join(" = ? and ", keys) + " = ?";
			boolean exists = !keys.isEmpty() && !keyValues.contains(null)
					&& !DbConnection.query("select 1 from " + table + " where " + keyWhere, keyValues.toArray()).isEmpty();
			List<String> cols = new ArrayList<>(values.keySet());
			String sql;
			if (exists) {
				sql = "update " + table + " set " + String.join(" = ?, ", cols) + " = ? where " + keyWhere;
			} else {
				sql = "insert into " + table + " (" + String.join(", ", cols) + ") values (" + "?, ".repeat(cols.size() - 1) + "?)";
			}
			try (Connection con = DbConnection.connect(); PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
				int i = 1;
				for (String col : cols) {
					ps.setObject(i++, bind(types, col, values.get(col)));
				}
				if (exists) {
					for (Object v : keyValues) {
						ps.setObject(i++, v);
					}
				}
				ps.executeUpdate();
				try (ResultSet rs = ps.getGeneratedKeys()) {
					if (!exists && keys.size() == 1 && rs.next()) {
						values.put(keys.get(0), rs.getString(1));
					}
				}
			}
			for (Map.Entry<String, Object> e : values.entrySet()) {
				row.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
			values.clear();
		} catch (SQLException e) {
			throw new RemoteException("Save on " + table + " failed", e);
		}
	}

	/** An empty text means NULL in a column that is not text. */
	private static Object bind(Map<String, Integer> types, String col, Object value) {
		Integer type = types.get(col);
		if ("".equals(value) && type != null && type != Types.VARCHAR && type != Types.CHAR && type != Types.LONGVARCHAR) {
			return null;
		}
		return value;
	}

	private List<String> keys() throws SQLException {
		List<String> keys = DbConnection.primaryKey(table);
		return keys.isEmpty() && lookupKeys != null ? lookupKeys : keys;
	}

	public void delete() throws RemoteException {
		try {
			List<String> keys = keys();
			List<Object> keyValues = new ArrayList<>();
			for (String key : keys) {
				keyValues.add(values.containsKey(key) ? values.get(key) : row.get(key));
			}
			try (Connection con = DbConnection.connect();
					PreparedStatement ps = con.prepareStatement("delete from " + table + " where " + String.join(" = ? and ", keys) + " = ?")) {
				for (int i = 0; i < keyValues.size(); i++) {
					ps.setObject(i + 1, keyValues.get(i));
				}
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new RemoteException("Delete on " + table + " failed", e);
		}
	}

	/** Takes the keys of the JSON object that are columns of the table. */
	public void consume(JSONObject data) throws RemoteException {
		try {
			Map<String, Integer> types = DbConnection.columns(table);
			if (lookupKeys == null) {
				lookupKeys = new ArrayList<>(values.keySet());
			}
			for (String key : data.keySet()) {
				if (types.containsKey(key.toLowerCase())) {
					Object v = data.get(key);
					set(key, v == JSONObject.NULL ? null : String.valueOf(v));
				}
			}
		} catch (SQLException e) {
			throw new RemoteException("Cannot read the columns of " + table, e);
		}
	}

	public void consumeAndUpdate(JSONObject data) throws RemoteException {
		consume(data);
		save();
	}

	public String getString(String col) throws RemoteException {
		String key = col.toLowerCase();
		Object v = values.containsKey(key) ? values.get(key) : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public int getInt(String col) throws RemoteException {
		String v = getString(col);
		return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	public double getDouble(String col) throws RemoteException {
		String v = getString(col);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	public DbField getField(String col) {
		return new DbField(table, col.toLowerCase());
	}

	/** The URL at which the file named in the column is served. */
	public String getDownloadUrl(String col) throws RemoteException {
		String file = getString(col);
		return file.isEmpty() ? "" : DbConnection.setting("download.baseurl") + file;
	}
}
