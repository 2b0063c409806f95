// Stand-in for the vendor framework's UProfile: the signed-in user's values, kept in the session
// as "userprofile" by the sign-in stand-in (SignInFilter).
package com.daltafen.library.utilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UProfile implements Serializable {

	private final Map<String, String> values;

	public UProfile(Map<String, String> values) {
		this.values = new HashMap<>(values);
	}

	public String get(String key) {
		return values.getOrDefault(key.toLowerCase(), "");
	}

	public String getCompanyid() {
		return get("companyid");
	}
}
