// Stand-in for the vendor framework's StaticConfig: settings kept in the sysconfig table, per
// company (scope = the profile's companyid) or global (scope GLOBAL).
package com.daltafen.library.database;

import com.daltafen.library.utilities.UProfile;

import java.sql.SQLException;

public class StaticConfig {

	public static String getConfigCompany(UProfile up, String key) throws SQLException {
		return read(up.get("companyid"), key);
	}

	public static String getConfigGlobal(UProfile up, String key) {
		try {
			return read("GLOBAL", key);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read setting " + key, e);
		}
	}

	private static String read(String scope, String key) throws SQLException {
		return DbConnection.firstValue("select configvalue from sysconfig where scope = ? and configkey = ?", scope, key);
	}
}
