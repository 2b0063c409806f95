// Stand-in for the vendor framework's SystemCode: code sets kept in the syscode table.
package com.daltafen.library.database;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class SystemCode {

	public static boolean containsKey(String codeSet) throws SQLException {
		return !DbConnection.query("select 1 from syscode where codeset = ?", codeSet).isEmpty();
	}

	/** Rows of {code, "English,Thai"}. */
	public static String[][] getContent(String codeSet) throws SQLException {
		List<Map<String, String>> rows = DbConnection.query("select code, edesc, tdesc from syscode where codeset = ? order by code", codeSet);
		String[][] content = new String[rows.size()][];
		for (int i = 0; i < content.length; i++) {
			Map<String, String> row = rows.get(i);
			content[i] = new String[] { row.get("code"), row.get("edesc") + "," + row.get("tdesc") };
		}
		return content;
	}

	public static String getValue(String codeSet, String code, String lang) throws SQLException {
		return DbConnection.firstValue("select " + ("tha".equalsIgnoreCase(lang) ? "tdesc" : "edesc") + " from syscode where codeset = ? and code = ?", codeSet, code);
	}
}
