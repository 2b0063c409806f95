/*
 * Answers access and state questions about an employee's MBO appraisal row for one year in
 * tapstran, and packs the signed-in user's profile into JSON. securityChecker and getState each
 * open the same filtered query through openTapstran, read rows from it and close it themselves, so
 * a caller needs no setup call first. The two message fields hold reply texts for use by callers
 * in the same package or by subclasses.
 */
package com.daltafen.api.empview.app_mbo;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;

import org.json.JSONObject;

/**
 * Shared access checks, state lookup and user data for the MBO resources.
 */
public class MboUtil {
	protected String msg_PermissionDenied = "Permission denied";
	protected String msg_SendToAppraiserSuccess = "Send to appraiser success";

	/**
	 * Grants access only when the profile's employee id matches the appraisee or one of the five
	 * approvers on a matching row; the match ignores case, and the loop stops at the first match.
	 * Null arguments or a blank profile employee id give false before any query runs. Example: the
	 * 2025 row for E100 names E200 as approver 1, so a profile with E200 passes and one with E900
	 * does not.
	 */
	public boolean securityChecker(UProfile up, String employeeid, String apsyear) throws RemoteException {
		if (up == null || employeeid == null || apsyear == null) {
			return false;
		}
		String userid = up.get("employeeid");
		if (userid == null || userid.trim().isEmpty()) {
			return false;
		}
		boolean allowed = false;
		DbInquiry inq = openTapstran(up, employeeid, apsyear);
		while (!allowed && inq.next()) {
			String[] users = { inq.getString("apsassessy"),
					inq.getString("apsapprove1"), inq.getString("apsapprove2"), inq.getString("apsapprove3"),
					inq.getString("apsapprove4"), inq.getString("apsapprove5") };
			for (String user : users) {
				if (userid.equalsIgnoreCase(user)) {
					allowed = true;
					break;
				}
			}
		}
		// Closed after the scan, whether or not a match was found.
		inq.closeConnection();
		return allowed;
	}

	/**
	 * Returns the numeric apsstate of the first matching row. It returns 0 when an argument is
	 * null, no row matches, the column is null or the text is not an integer, so 0 also stands for
	 * a missing row. Example: apsstate " 2 " trims to 2.
	 */
	public int getState(UProfile up, String employeeid, String apsyear) throws RemoteException {
		if (up == null || employeeid == null || apsyear == null) {
			return 0;
		}
		int state = 0;
		DbInquiry inq = openTapstran(up, employeeid, apsyear);
		if (inq.next()) {
			String apsstate = inq.getString("apsstate");
			try {
				state = apsstate == null ? 0 : Integer.parseInt(apsstate.trim());
			} catch (NumberFormatException e) {
				state = 0;
			}
		}
		inq.closeConnection();
		return state;
	}

	/**
	 * Copies six profile values into a JSON object, taking fullname from the fullname_noprefix
	 * key. org.json drops a key whose value is null, so profile entries that are absent do not
	 * appear. A null up throws a NullPointerException.
	 */
	public JSONObject getUserdata(UProfile up) {
		JSONObject obj = new JSONObject();
		obj.put("employeeid", up.get("employeeid"));
		obj.put("fullname", up.get("fullname_noprefix"));
		obj.put("positionname", up.get("positionname"));
		obj.put("jobcode", up.get("jobcode"));
		obj.put("jobgroup", up.get("jobgroup"));
		obj.put("bu3name", up.get("bu3name"));
		return obj;
	}

	/**
	 * Builds and runs the tapstran query for the MBO appraisal of the given appraisee and year,
	 * binding both values as parameters. The caller reads the rows and must close the connection.
	 */
	private DbInquiry openTapstran(UProfile up, String employeeid, String apsyear) throws RemoteException {
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("tapstran");
		inq.setColumn("apsid,apsyear,apsassessy,apsapprove1,apsapprove2,apsapprove3,apsapprove4,apsapprove5,apsstate");
		inq.setFilter("apsid='MBO' and apsyear=? and apsassessy=?", apsyear, employeeid);
		inq.refresh();
		return inq;
	}
}
