// Stand-in for the vendor framework's CheckNull (com.daltafen.library.utilities): null/empty-safe conversions of DB strings to String, int and double.
package com.daltafen.library.utilities;

public class CheckNull {
	private static final CheckNull INSTANCE = new CheckNull();

	public CheckNull() {
	}

	public static CheckNull getInstance() {
		return INSTANCE;
	}

	public String chkNullString(String s) {
		return s == null ? "" : s;
	}

	public String chkNullString(String s, String dflt) {
		return (s == null || s.isEmpty()) ? dflt : s;
	}

	public int chkNullStringToInt(String s) {
		if (s == null || s.trim().isEmpty()) {
			return 0;
		}
		return (int) Double.parseDouble(s.trim());
	}

	public double chkNullStringToDouble(String s) {
		if (s == null || s.trim().isEmpty()) {
			return 0;
		}
		return Double.parseDouble(s.trim());
	}
}
