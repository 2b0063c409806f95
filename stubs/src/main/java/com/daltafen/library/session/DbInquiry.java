// Stand-in for the vendor framework's DbInquiry: one SELECT on a table (or a report's SQL) with a
// cursor over its rows. Children put with putChild follow the parent row through the relations
// declared in the sysrelation table; the computed columns of sysvirtualcolumn are selected too.
package com.daltafen.library.session;

import com.daltafen.library.database.DbConnection;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DbInquiry {

	private final UProfile up;
	private final String table;
	private final String source;
	private String filter = "";
	private Object[] filterValues = new Object[0];
	private String orderBy = "";
	private String groupBy = "";
	private String joinFilter = "";
	private Object[] joinValues = new Object[0];
	private String[] parentColumns = new String[0];
	private boolean referLang;
	private final List<DbInquiry> children = new ArrayList<>();
	private List<Map<String, String>> rows = new ArrayList<>();
	private int pos = -1;

	public DbInquiry(UProfile up, String table) {
		this(up, table, null);
	}

	/** An inquiry over the rows of a report's SQL; table names the report's base table. */
	public DbInquiry(UProfile up, String table, String sql) {
		this.up = up;
		this.table = table.toLowerCase();
		this.source = sql;
	}

	public String getTable() {
		return table;
	}

	/** The row the cursor is on, columns in lower case; after the last next() the last row stays readable. */
	public Map<String, String> getCurrentRow() {
		return pos >= 0 && !rows.isEmpty() ? rows.get(Math.min(pos, rows.size() - 1)) : Collections.emptyMap();
	}

	public void setColumn(String cols) throws RemoteException {
		// every column of the table is read: callers also read columns they leave out of the list
	}

	/** The condition of the rows to read; values, if any, are bound to its ? marks. */
	public void setFilter(String where, Object... values) throws RemoteException {
		filter = where == null ? "" : where;
		filterValues = values;
	}

	public void setOrderBy(String order) throws RemoteException {
		orderBy = order == null ? "" : order;
	}

	public void setGroupBy(String group) throws RemoteException {
		groupBy = group == null ? "" : group;
	}

	/** Attaches a child and reads once, from sysrelation, which columns of this row it refers to. */
	public void putChild(DbInquiry child) throws RemoteException {
		try {
			List<Map<String, String>> rel = DbConnection.query("select parentcolumns, childcolumns from sysrelation where parenttable = ? and childtable = ?", table, child.table);
			if (rel.isEmpty()) {
				throw new RemoteException("No relation from " + table + " to " + child.table + " in sysrelation");
			}
			child.parentColumns = rel.get(0).get("parentcolumns").split(",");
			String[] ccols = rel.get(0).get("childcolumns").split(",");
			List<String> conds = new ArrayList<>();
			for (String col : ccols) {
				conds.add(child.table + "." + col.trim() + " = ?");
			}
			child.joinFilter = String.join(" and ", conds);
		} catch (SQLException e) {
			throw new RemoteException("Cannot read the relations of " + table, e);
		}
		children.removeIf(c -> c.table.equals(child.table));
		children.add(child);
	}

	public DbInquiry getChild(String childTable) throws RemoteException {
		for (DbInquiry child : children) {
			if (child.table.equalsIgnoreCase(childTable)) {
				return child;
			}
		}
		throw new RemoteException("No child " + childTable + " on " + table);
	}

	public void refresh() throws RemoteException {
		StringBuilder sql = new StringBuilder();
		List<String> where = new ArrayList<>();
		if (source != null) {
			sql.append("select * from (").append(source).append(") ").append(table);
		} else {
			sql.append("select ").append(table).append(".*");
			try {
				for (Map<String, String> v : DbConnection.query("select columnname, expression from sysvirtualcolumn where tablename = ?", table)) {
					sql.append(", (").append(v.get("expression")).append(") as ").append(v.get("columnname"));
				}
			} catch (SQLException e) {
				throw new RemoteException("Cannot read the computed columns of " + table, e);
			}
			sql.append(" from ").append(table);
		}
		if (!filter.isBlank()) {
			where.add("(" + filter + ")");
		}
		if (!joinFilter.isEmpty()) {
			where.add(joinFilter);
		}
		if (!where.isEmpty()) {
			sql.append(" where ").append(String.join(" and ", where));
		}
		if (!groupBy.isBlank()) {
			sql.append(" group by ").append(groupBy);
		}
		if (!orderBy.isBlank()) {
			sql.append(" order by ").append(orderBy);
		}
		try {
			List<Object> params = new ArrayList<>(Arrays.asList(filterValues));
			params.addAll(Arrays.asList(joinValues));
			rows = DbConnection.query(sql.toString(), params.toArray());
		} catch (SQLException e) {
			throw new RemoteException("Inquiry on " + table + " failed: " + sql, e);
		}
		pos = -1;
	}

	public int recCount() throws RemoteException {
		return rows.size();
	}

	public boolean next() throws RemoteException {
		if (pos < rows.size()) {
			pos++;
		}
		boolean onRow = pos < rows.size();
		for (DbInquiry child : children) {
			child.follow(onRow ? rows.get(pos) : Collections.emptyMap());
		}
		return onRow;
	}

	/** Moves this child to the row that the parent row refers to. */
	private void follow(Map<String, String> parentRow) throws RemoteException {
		joinValues = new Object[parentColumns.length];
		for (int i = 0; i < parentColumns.length; i++) {
			joinValues[i] = parentRow.getOrDefault(parentColumns[i].trim().toLowerCase(), null);
		}
		refresh();
		next();
	}

	public void referLangOn() throws RemoteException {
		referLang = true;
	}

	public void referLangOff() throws RemoteException {
		referLang = false;
	}

	/**
	 * Under referLangOn, for a user whose lang is eng, the English twin of the column (or of the
	 * column part of "table$column") where the row holds one: tdesc -> edesc, fullname -> efullname.
	 */
	public String getString(String col) throws RemoteException {
		Map<String, String> row = getCurrentRow();
		String key = col.toLowerCase();
		if (referLang && up != null && up.get("lang").equalsIgnoreCase("eng")) {
			int cut = key.indexOf('$') + 1;
			String prefix = key.substring(0, cut) + "e";
			String name = key.substring(cut);
			String eng = name.startsWith("t") && row.containsKey(prefix + name.substring(1)) ? prefix + name.substring(1) : prefix + name;
			key = row.containsKey(eng) ? eng : key;
		}
		return row.getOrDefault(key, "");
	}

	/** A column of a child table, or of a joined table in a report row ("table$column"). */
	public String getString(String childTable, String col) throws RemoteException {
		for (DbInquiry child : children) {
			if (child.table.equalsIgnoreCase(childTable)) {
				child.referLang = referLang;
				return child.getString(col);
			}
		}
		return getString(childTable + "$" + col);
	}

	public DbRecord getCurrentDbRecord() {
		return new DbRecord(up, table, getCurrentRow());
	}

	public void closeConnection() {
		rows = new ArrayList<>();
		pos = -1;
	}
}
