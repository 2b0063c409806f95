// Stand-in for the vendor framework's CscJsonObject: a JSONObject built from inquiry rows.
package com.daltafen.json;

import com.daltafen.library.session.DbInquiry;

import java.util.Map;

import org.json.JSONObject;

public class CscJsonObject extends JSONObject {

	/** The keys of both objects; where both hold a key, the first one's value stays. */
	public CscJsonObject mergeObject(JSONObject first, JSONObject second) {
		CscJsonObject merged = new CscJsonObject();
		for (String key : second.keySet()) {
			merged.put(key, second.get(key));
		}
		for (String key : first.keySet()) {
			merged.put(key, first.get(key));
		}
		return merged;
	}

	/** Every column of the inquiry's current row. */
	public JSONObject getObject(DbInquiry row) {
		CscJsonObject obj = new CscJsonObject();
		for (Map.Entry<String, String> col : row.getCurrentRow().entrySet()) {
			obj.put(col.getKey(), col.getValue());
		}
		return obj;
	}
}
