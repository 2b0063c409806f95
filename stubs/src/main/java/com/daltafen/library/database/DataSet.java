// Stand-in for the vendor framework's DataSet: a raw SQL query and a cursor over its rows.
package com.daltafen.library.database;

import com.daltafen.library.utilities.UProfile;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DataSet {

	private final String sql;
	private List<Map<String, String>> rows;
	private int pos = -1;

	public DataSet(String sql, String dbname, String table) {
		this.sql = sql;
	}

	public void setFetchAll(boolean all) {
	}

	public void initConnection(UProfile up) throws SQLException {
		rows = DbConnection.query(sql);
		pos = -1;
	}

	public boolean next() {
		return ++pos < rows.size();
	}

	public String getString(String col) {
		return rows.get(pos).getOrDefault(col.toLowerCase(), "");
	}
}
