/*
 * Looks up one candidate in mcandidate by id and reshapes the row into nested JSON. getById
 * queries with the profile given through setuProfile, so setuProfile must be called first. It then
 * passes the current row to createJsonData, which groups the name parts and turns the jobrouter
 * column into a JSON array through toJsonArray.
 */
package com.daltafen.api.recruit;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one recruitment candidate from mcandidate as JSON.
 */
public class RestMcandidate {
	private UProfile uProfile;

	public void setuProfile(UProfile uProfile) {
		this.uProfile = uProfile;
	}

	/**
	 * An empty object means either a null id or no matching row. When several rows match, only the
	 * first is used.
	 */
	public JSONObject getById(String candidateid) throws Exception {
		JSONObject result = new JSONObject();
		if (candidateid == null) {
			return result;
		}
		InitialInquiry ini = new InitialInquiry(uProfile);
		DbInquiry inq = ini.getDbInquiry("mcandidate");
		inq.setFilter("candidateid = ?", candidateid);
		inq.refresh();
		if (inq.recCount() > 0) {
			inq.next();
			result = createJsonData(inq);
		}
		inq.closeConnection();
		return result;
	}

	/**
	 * Reads the current row of the given inquiry, so the caller must already have moved onto a
	 * row. Each name is grouped as a tha and eng pair; for example, fname and efname become
	 * fname.tha and fname.eng.
	 */
	public JSONObject createJsonData(DbInquiry InquiryData) throws Exception {
		JSONObject personal = new JSONObject();
		personal.put("prefixid", InquiryData.getString("prefixid"));
		personal.put("fname", new JSONObject()
				.put("tha", InquiryData.getString("fname"))
				.put("eng", InquiryData.getString("efname")));
		personal.put("lname", new JSONObject()
				.put("tha", InquiryData.getString("lname"))
				.put("eng", InquiryData.getString("elname")));

		JSONObject result = new JSONObject();
		result.put("personal", personal);
		result.put("jobid", InquiryData.getString("jobid"));
		result.put("jobrouter", toJsonArray(InquiryData.getString("jobrouter")));
		return result;
	}

	/**
	 * Null, blank or unparseable text all give an empty array, so jobrouter is always an array in
	 * the output.
	 */
	private static JSONArray toJsonArray(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new JSONArray();
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
