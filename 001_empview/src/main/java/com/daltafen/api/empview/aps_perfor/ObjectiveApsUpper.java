/*
 * Serves a JSON resource for reading and saving one assessee's appraisal under a given appraisal
 * id, for the year held in the company setting YEAR_UPPER. get reads the matching tapstran rows,
 * the employee's details and the list of GRP_ALL users, and the form/group/item tree that
 * getAssess builds from tastran, and returns them as header, time and body arrays. save accepts
 * the same shapes back and first checks that a non-GRP_ALL caller is a listed approver. It then
 * either writes item scores and header totals with a state transition or, for savetype 2,
 * recomputes the absence, leave, sick and late figures from time records. The session profile held
 * in up is shared by every method, so get or save must set it before getAssess or getApsType run.
 */
package com.daltafen.api.empview.aps_perfor;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.library.utility.DHMConvert;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_perfor/ObjectiveApsUpper")
public class ObjectiveApsUpper {
	/**
	 * Session profile of the current caller, assigned at the start of get and save and read by
	 * every inquiry and record built here, so the helper methods depend on one of those having run
	 * first.
	 */
	UProfile up = null;
	CheckNull chk = new CheckNull();
	/**
	 * Value compared against master descriptions; an item whose description equals it carries its
	 * own text in title, which maps to the answerdesc column.
	 */
	String masnull = "";

	/**
	 * Answers GET /{apsid}/{assessy} for the configured year; a caller whose user_level is not
	 * GRP_ALL only sees rows where their employeeid is in one of the five approver columns. Each
	 * row adds one header object and one time object at the same index, and body holds the
	 * getAssess tree for the last row read, or an empty array when no row matches.
	 */
	@GET
	@Path("/{apsid}/{assessy}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response get(@PathParam("apsid") String apsid, @PathParam("assessy") String assessy, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {
		up = (UProfile) req.getSession().getAttribute("userprofile");
		String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");
		String user_level = up.get("user_level");
		// Matches rows where the caller's employeeid sits in any of apsapprove1 to apsapprove5; it
		// is appended after "and" only for non-GRP_ALL users.
		String filterapprove = "( apsapprove1 = '" + up.get("employeeid") + "' or "
				+ "apsapprove2 = '" + up.get("employeeid") + "' or "
				+ "apsapprove3 = '" + up.get("employeeid") + "' or "
				+ "apsapprove4 = '" + up.get("employeeid") + "' or "
				+ "apsapprove5 = '" + up.get("employeeid") + "' )";
		JSONObject objall = new JSONObject();
		JSONArray arrtime = new JSONArray();
		JSONArray arrheader = new JSONArray();
		JSONArray arrform = new JSONArray();
		JSONObject objtmp = new JSONObject();
		JSONArray arruser = new JSONArray();
		JSONObject objtime = new JSONObject();
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
		if (user_level.equalsIgnoreCase("GRP_ALL")) {
			inqtap.setFilter("apsid='" + escapeSql(apsid) + "' and apsassessy ='" + escapeSql(assessy) + "' and apsyear = '" + year + "'");
		} else {
			inqtap.setFilter("apsid='" + escapeSql(apsid) + "' and apsassessy ='" + escapeSql(assessy) + "' and apsyear = '" + year + "' and" + filterapprove);
		}
		inqtap.refresh();
		if (inqtap.recCount() > 0) {
			while (inqtap.next()) {
				objtmp = new JSONObject();
				objtime = new JSONObject();
				arruser = new JSONArray();
				objtmp.put("apsid", inqtap.getString("apsid"));
				objtmp.put("year", inqtap.getString("apsyear"));
				objtmp.put("sequence", inqtap.getString("sequence"));
				objtmp.put("apsstate", inqtap.getString("apsstate"));
				objtmp.put("apsassessy", inqtap.getString("apsassessy"));
				objtmp.put("apsassessor", inqtap.getString("apsassessor"));
				objtmp.put("isnewemp", inqtap.getString("apsappstatus1"));
				objtmp.put("score4_last", inqtap.getString("apssumscore2"));
				// Header keys do not follow column order: score1_half, score2_half and score3_half
				// come from apsscore1, apsscore3 and apsscore5, and the _last scores from
				// apsscore2, apsscore4 and apsscore_last. save writes the same keys back to the
				// same columns, so both mappings must change together.
				objtmp.put("score1_half", inqtap.getString("apsscore1"));
				objtmp.put("score2_half", inqtap.getString("apsscore3"));
				objtmp.put("score3_half", inqtap.getString("apsscore5"));
				objtmp.put("score1_last", inqtap.getString("apsscore2"));
				objtmp.put("score2_last", inqtap.getString("apsscore4"));
				objtmp.put("score3_last", inqtap.getString("apsscore_last"));
				objtmp.put("score4_half", inqtap.getString("apssumscore1"));
				objtmp.put("scoreop3_half", inqtap.getString("apssumscore3"));
				objtmp.put("scoreop3_last", inqtap.getString("apssumscore4"));
				// set absent
				objtime.put("absent_half", chk.chkNullString(inqtap.getString("APSAPPGRADE1"), "0"));
				objtime.put("absent_last", chk.chkNullString(inqtap.getString("APSAPPCOMMENT1"), "0"));
				// set leave
				objtime.put("leave_half", chk.chkNullString(inqtap.getString("APSAPPGRADE2"), "0"));
				objtime.put("leave_last", chk.chkNullString(inqtap.getString("APSAPPCOMMENT2"), "0"));
				// set sick
				objtime.put("sick_half", chk.chkNullString(inqtap.getString("APSAPPGRADE3"), "0"));
				objtime.put("sick_last", chk.chkNullString(inqtap.getString("APSAPPCOMMENT3"), "0"));
				// set late
				objtime.put("late_half", chk.chkNullString(inqtap.getString("APSAPPGRADE4"), "0"));
				objtime.put("late_last", chk.chkNullString(inqtap.getString("APSAPPCOMMENT4"), "0"));
				//get info assessy
				DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
				// Position and bu5 are attached as children so their tdesc can be read below
				// through getString(child, column).
				DbInquiry pos = new InitialInquiry(up).getDbInquiry("mposition");
				DbInquiry bu5 = new InitialInquiry(up).getDbInquiry("mbu5");
				inqemp.setColumn("*");
				inqemp.putChild(pos);
				inqemp.putChild(bu5);
				inqemp.setFilter("employeeid='" + escapeSql(assessy) + "'");
				inqemp.refresh();
				inqemp.next();
				objtmp.put("assessy", inqemp.getString("employeeid"));
				objtmp.put("fullname", inqemp.getString("fullname_noprefix"));
				// An empty startdate stays empty; otherwise it is reformatted with
				// CscCalendar.getDDMMYYYY.
				objtmp.put("startdate", !inqemp.getString("startdate").equals("") ? new CscCalendar(inqemp.getString("startdate")).getDDMMYYYY() : "");
				objtmp.put("position", inqemp.getString("mposition", "tdesc"));
				objtmp.put("bu5", inqemp.getString("mbu5", "tdesc"));
				objtmp.put("bu5id", inqemp.getString("bu5"));
				// Collects the usernameid of every GRP_ALL user; the list is queried again and
				// attached to each header object.
				DbInquiry inquser = new InitialInquiry(up).getDbInquiry("muser");
				inquser.setColumn("usernameid");
				inquser.setFilter("user_level = 'GRP_ALL'");
				inquser.refresh();
				while (inquser.next()) {
					arruser.put(inquser.getString("usernameid"));
				}
				objtmp.put("user", arruser);
				arrheader.put(objtmp);
				// header and time stay index-aligned because each row appends exactly one entry to
				// both.
				arrtime.put(objtime);
				// get obj_item
				arrform = getAssess(inqtap.getString("apsid"), assessy, year, inqtap.getString("apsstate"));
			}
		}
		objall.put("header", arrheader);
		objall.put("time", arrtime);
		objall.put("body", arrform);
		return Response.status(Status.OK).entity(objall.toString()).build();
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b; null is returned unchanged.
	 */
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the mastype tdesc for the astid found on the tapstran0 rows of p_apsid. When several
	 * rows match, the description from the last row with a mastype match wins; with no rows or no
	 * match the result is an empty string.
	 */
	public String getApsType(String p_apsid) throws Exception {
		String asdesc = "";
		DbInquiry inqtap0 = new InitialInquiry(up).getDbInquiry("tapstran0");
		DbInquiry inqas = new InitialInquiry(up).getDbInquiry("mastype");
		inqtap0.setFilter("apsid = '" + escapeSql(p_apsid) + "'");
		inqtap0.refresh();
		if (inqtap0.recCount() > 0) {
			while (inqtap0.next()) {
				inqas.setFilter("astid ='" + inqtap0.getString("astid") + "'");
				inqas.refresh();
				if (inqas.recCount() > 0) {
					inqas.next();
					asdesc = inqas.getString("tdesc");
				}
			}
		}
		return asdesc;
	}

	/**
	 * Builds a three-level tree for one appraisal id, assessee and year: one object per distinct
	 * asfid in tastran, each holding groupAry with one object per distinct asgid of that form,
	 * each holding masAry with one entry per tastran row of that group. Descriptions come from
	 * masform, masgroup and massess, and a missing master row leaves that description key out.
	 * state "1" forces every score to "0.00"; any other state returns the stored asrscore, with
	 * "0.00" when it is null.
	 */
	public JSONArray getAssess(String p_apsid, String p_apsassessy, String p_year, String state) throws Exception {
		JSONArray grouparr = new JSONArray();
		DbInquiry inqform = new InitialInquiry(up).getDbInquiry("masform");
		DbInquiry inqgroup = new InitialInquiry(up).getDbInquiry("masgroup");
		DbInquiry inqmas = new InitialInquiry(up).getDbInquiry("massess");
		DbInquiry inqtas_form = new InitialInquiry(up).getDbInquiry("tastran");
		inqtas_form.setFilter("apsid ='" + escapeSql(p_apsid) + "' and apsassessy ='" + escapeSql(p_apsassessy) + "' and apsyear = '" + escapeSql(p_year) + "'");
		// Grouping by asfid yields one row per form, which drives the outer loop; the asgid
		// grouping below does the same for groups.
		inqtas_form.setGroupBy("asfid");
		inqtas_form.refresh();
		if (inqtas_form.recCount() > 0) {
			while (inqtas_form.next()) {
				String asfid = inqtas_form.getString("asfid");
				JSONObject formobj = new JSONObject();
				inqform.setFilter("asfid ='" + asfid + "'");
				inqform.refresh();
				if (inqform.next()) {
					formobj.put("formdesc", inqform.getString("tdesc"));
				}
				DbInquiry inqtas_group = new InitialInquiry(up).getDbInquiry("tastran");
				inqtas_group.setFilter("apsid ='" + escapeSql(p_apsid) + "' and asfid ='" + escapeSql(asfid) + "' and apsassessy ='" + escapeSql(p_apsassessy) + "' and apsyear = '" + escapeSql(p_year) + "'");
				inqtas_group.setGroupBy("asgid");
				inqtas_group.refresh();
				if (inqtas_group.recCount() > 0) {
					JSONArray groupAry = new JSONArray();
					while (inqtas_group.next()) {
						String asgid = inqtas_group.getString("asgid");
						JSONObject groupobj = new JSONObject();
						inqgroup.setFilter("asgid ='" + asgid + "'");
						inqgroup.refresh();
						if (inqgroup.next()) {
							groupobj.put("groupdesc", inqgroup.getString("tdesc"));
						}
						DbInquiry inqtas_mas = new InitialInquiry(up).getDbInquiry("tastran");
						// Reads every item row of this asgid for the id, assessee and year; the
						// filter has no asfid condition.
						inqtas_mas.setFilter("apsid ='" + escapeSql(p_apsid) + "' and asgid ='" + escapeSql(asgid) + "' and apsassessy ='" + escapeSql(p_apsassessy) + "' and apsyear = '" + escapeSql(p_year) + "'");
						inqtas_mas.refresh();
						if (inqtas_mas.recCount() > 0) {
							JSONArray masAry = new JSONArray();
							while (inqtas_mas.next()) {
								String asid = inqtas_mas.getString("asid");
								JSONObject masobj = new JSONObject();
								inqmas.setFilter("asid ='" + asid + "'");
								inqmas.refresh();
								// When massess has no row for the asid, masobj stays empty but is
								// still added to masAry.
								if (inqmas.next()) {
									masobj.put("masdesc", inqmas.getString("tdesc"));
									masobj.put("apsid", inqtas_mas.getString("apsid"));
									masobj.put("asid", inqtas_mas.getString("asid"));
									masobj.put("asfid", inqtas_mas.getString("asfid"));
									masobj.put("weight", inqtas_mas.getString("asrweight"));
									masobj.put("object", inqmas.getString("asobject"));
									// Items whose description equals masnull take their title from
									// the transaction's answerdesc; save writes title back under
									// the same test.
									if (inqmas.getString("tdesc").equals(masnull)) {
										masobj.put("title", inqtas_mas.getString("answerdesc"));
									}
									if (state.equalsIgnoreCase("1")) {
										masobj.put("score", "0.00");
									} else {
										masobj.put("score", chk.chkNullString(inqtas_mas.getString("asrscore"), "0.00"));
									}
								}
								masAry.put(masobj);
							}
							groupobj.put("masAry", masAry);
						}
						groupAry.put(groupobj);
					}
					formobj.put("groupAry", groupAry);
				}
				grouparr.put(formobj);
			}

		}
		return grouparr;
	}

	/**
	 * Accepts a JSON body with apsform in the tree shape getAssess returns, with assessordata and
	 * timedata as arrays whose first object mirrors a header and a time entry, and with savetype
	 * and op4score. Returns 401 with an empty body when a non-GRP_ALL caller is not an approver of
	 * the identified tapstran row, and 200 with an empty body otherwise.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	public Response save(String str, @Context HttpServletRequest req) throws RemoteException, Exception {
		up = (UProfile) req.getSession().getAttribute("userprofile");
		String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");
		JSONObject objitem = new JSONObject(str);
		JSONArray arrform = objitem.getJSONArray("apsform");
		JSONArray assessordata = objitem.getJSONArray("assessordata");
		JSONArray timedata = objitem.getJSONArray("timedata");
		JSONArray arrgroup = new JSONArray();
		JSONArray arrmas = new JSONArray();
		JSONObject objmas = new JSONObject();
		JSONObject objassess = new JSONObject();
		JSONObject objtime = new JSONObject();
		objassess = assessordata.getJSONObject(0);
		objtime = timedata.getJSONObject(0);
		// The approver check binds its values as parameters and GRP_ALL users skip it; the
		// inquiry's connection is closed once the count has been read.
		if (!up.get("user_level").equalsIgnoreCase("GRP_ALL")) {
			DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
			inqtap.setFilter("apsid = ? and apsassessor = ? and apsassessy = ? and sequence = ? and apsyear = ? and ? in (apsapprove1, apsapprove2, apsapprove3, apsapprove4, apsapprove5)",
					objassess.getString("apsid"), objassess.getString("apsassessor"), objassess.getString("apsassessy"), objassess.getString("sequence"), objassess.getString("year"), up.get("employeeid"));
			inqtap.refresh();
			boolean approver = inqtap.recCount() > 0;
			inqtap.closeConnection();
			if (!approver) {
				return Response.status(Status.UNAUTHORIZED).entity("").build();
			}
		}
		// Any savetype other than "2" stores the scores and time figures sent by the client;
		// savetype "2" ignores them and recomputes the time figures from time records.
		if (!objitem.getString("savetype").equalsIgnoreCase("2")) {
			DbRecord rectas = new InitialRecord(up).getDbRecord("tastran");
			Double tmpscore = 0.00;
			for (int i = 0; i < arrform.length(); i++) {
				arrgroup = arrform.getJSONObject(i).getJSONArray("groupAry");
				for (int k = 0; k < arrgroup.length(); k++) {
					arrmas = arrgroup.getJSONObject(k).getJSONArray("masAry");
					for (int j = 0; j < arrmas.length(); j++) {
						objmas = arrmas.getJSONObject(j);
						// A score that is not a number throws NumberFormatException and ends the
						// save, after any earlier items have already been passed to save().
						tmpscore = Double.parseDouble(objmas.getString("score"));
						rectas.set("apsid", objmas.getString("apsid"));
						rectas.set("apsassessy", objassess.getString("apsassessy"));
						rectas.set("apsassessor", objassess.getString("apsassessor"));
						rectas.set("asid", objmas.getString("asid"));
						rectas.set("asfid", objmas.getString("asfid"));
						rectas.set("companyid", up.get("companyid"));
						rectas.set("sequence", "1");
						rectas.set("apsyear", objassess.getString("year"));
						// search() runs on the key fields set above, with sequence fixed at "1"
						// for item rows whatever the header's sequence is; the score and answer
						// set after it are the values saved.
						rectas.search();
						rectas.set("asrscore", tmpscore.doubleValue());
						if (objmas.getString("masdesc").equals(masnull)) {
							rectas.set("answerdesc", objmas.getString("title"));
						}
						rectas.save();
					}
				}
			}

			// tap
			DbRecord rectap = new InitialRecord(up).getDbRecord("tapstran");
			rectap.set("apsid", objassess.getString("apsid"));
			rectap.set("apsassessor", objassess.getString("apsassessor"));
			rectap.set("apsassessy", objassess.getString("apsassessy"));
			rectap.set("companyid", up.get("companyid"));
			rectap.set("sequence", objassess.getString("sequence"));
			rectap.set("apsyear", objassess.getString("year"));
			rectap.search();
			rectap.set("other1", objitem.getString("op4score"));
			// Only the summary scores of the current half are written: states 0 and C write the
			// half totals, states 1 and D the last totals, and any other state writes neither.
			if (objassess.getString("apsstate").equalsIgnoreCase("0") || objassess.getString("apsstate").equalsIgnoreCase("C")) {
				rectap.set("apssumscore3", objassess.getString("scoreop3_half"));
				rectap.set("apssumscore1", objassess.getString("score4_half"));
			} else if (objassess.getString("apsstate").equalsIgnoreCase("1") || objassess.getString("apsstate").equalsIgnoreCase("D")) {
				rectap.set("apssumscore2", objassess.getString("score4_last"));
				rectap.set("apssumscore4", objassess.getString("scoreop3_last"));
			}
			rectap.set("apsscore1", objassess.getString("score1_half"));
			rectap.set("apsscore3", objassess.getString("score2_half"));
			rectap.set("apsscore5", objassess.getString("score3_half"));
			rectap.set("apsscore2", objassess.getString("score1_last"));
			rectap.set("apsscore4", objassess.getString("score2_last"));
			rectap.set("apsscore_last", objassess.getString("score3_last"));
			// Savetype 1 moves state 0 or C to 1, and 1 or D to 2; savetype 0 moves 0 to C and 1
			// to D. Any other pair, for example savetype 0 with state C, leaves apsstate as found.
			if (objitem.getString("savetype").equalsIgnoreCase("1") && (objassess.getString("apsstate").equalsIgnoreCase("0") || objassess.getString("apsstate").equalsIgnoreCase("C"))) {
				rectap.set("apsstate", "1");
			} else if (objitem.getString("savetype").equalsIgnoreCase("1") && (objassess.getString("apsstate").equalsIgnoreCase("1") || objassess.getString("apsstate").equalsIgnoreCase("D"))) {
				rectap.set("apsstate", "2");
			} else if (objitem.getString("savetype").equalsIgnoreCase("0") && objassess.getString("apsstate").equalsIgnoreCase("0")) {
				rectap.set("apsstate", "C");
			} else if (objitem.getString("savetype").equalsIgnoreCase("0") && objassess.getString("apsstate").equalsIgnoreCase("1")) {
				rectap.set("apsstate", "D");
			}
			//set absent
			rectap.set("APSAPPGRADE1", objtime.getString("absent_half"));
			rectap.set("APSAPPCOMMENT1", objtime.getString("absent_last"));
			//set leave
			rectap.set("APSAPPGRADE2", objtime.getString("leave_half"));
			rectap.set("APSAPPCOMMENT2", objtime.getString("leave_last"));
			//set sick
			rectap.set("APSAPPGRADE3", objtime.getString("sick_half"));
			rectap.set("APSAPPCOMMENT3", objtime.getString("sick_last"));
			//set late
			rectap.set("APSAPPGRADE4", objtime.getString("late_half"));
			rectap.set("APSAPPCOMMENT4", objtime.getString("late_last"));
			rectap.save();
		} else {
			DHMConvert dhm = new DHMConvert();
			int last_year = Integer.parseInt(year) - 1;
			// For a YEAR_UPPER value N, the first half runs from (N-1)-12-16 to N-06-15 and the
			// last half from N-06-16 to N-12-15; year must be an integer string or parseInt
			// throws.
			String timefilter_half = "and dateid between '" + last_year + "-12-16' and '" + year + "-06-15'";	
			String timefilter_last = "and dateid between '" + year + "-06-16' and '" + year + "-12-15'";	
			int temptime = 0;
			int absent_half = 0;
			int absent_last = 0;
			int leave_half = 0;
			int leave_last = 0;
			int sick_half = 0;
			int sick_last = 0;
			int late_half = 0;
			int late_last = 0;
			// tap
			DbRecord rectap2 = new InitialRecord(up).getDbRecord("tapstran");
			rectap2.set("apsid", objassess.getString("apsid"));
			rectap2.set("apsassessor", objassess.getString("apsassessor"));
			rectap2.set("apsassessy", objassess.getString("apsassessy"));
			rectap2.set("companyid", up.get("companyid"));
			rectap2.set("sequence", objassess.getString("sequence"));
			rectap2.set("apsyear", objassess.getString("year"));
			rectap2.search();
			//set absent
			DbInquiry ttime = new InitialInquiry(up).getDbInquiry("TTIME_CURRENT1");
			ttime.setColumn("*");
			//first half of the year
			if (objassess.getString("apsstate").equalsIgnoreCase("0") || objassess.getString("apsstate").equalsIgnoreCase("C")) {
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' and lv_ty = 'J' " + timefilter_half);
				ttime.refresh();
				while (ttime.next()) {
					// Adds up timeToMin of each record's m_lv, with chkNullStringToDouble
					// converting the column value first.
					temptime +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("m_lv")));
				}
				// MinToDHM formats the total using hour_s read from the inquiry after the loop has
				// ended; the first two characters of its result are parsed as the stored integer,
				// so a result whose first two characters are not digits makes parseInt throw.
				absent_half = Integer.parseInt((dhm.MinToDHM(temptime, chk.chkNullStringToDouble(ttime.getString("hour_s")))).substring(0, 2));
				rectap2.set("APSAPPGRADE1", absent_half);
				//set leave
				temptime = 0;
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' and lv_ty in ('PRL','PVL') " + timefilter_half);
				ttime.refresh();
				while (ttime.next()) {
					temptime +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("m_lv")));
				}
				leave_half = Integer.parseInt((dhm.MinToDHM(temptime, chk.chkNullStringToDouble(ttime.getString("hour_s")))).substring(0, 2));
				rectap2.set("APSAPPGRADE2", leave_half);
				//set sick
				temptime = 0;
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' and lv_ty = 'SCL' " + timefilter_half);
				ttime.refresh();
				while (ttime.next()) {
					temptime +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("m_lv")));
				}
				sick_half = Integer.parseInt((dhm.MinToDHM(temptime, chk.chkNullStringToDouble(ttime.getString("hour_s")))).substring(0, 2));
				rectap2.set("APSAPPGRADE3", sick_half);
				//set late
				temptime = 0;
				// Late uses every time record in the window, with no lv_ty condition, and sums lt;
				// the minute total is stored as is, without MinToDHM.
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' " + timefilter_half);
				ttime.refresh();
				while (ttime.next()) {
					late_half +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("lt")));
				}
				rectap2.set("APSAPPGRADE4", late_half);
				rectap2.save();
			}
			//last half of the year
			else if (objassess.getString("apsstate").equalsIgnoreCase("1") || objassess.getString("apsstate").equalsIgnoreCase("D")) {
				//set absent
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' and lv_ty = 'J' " + timefilter_last);
				// Same four sums as the first-half block, taken over the last-half window and
				// written to the APSAPPCOMMENTn columns.
				ttime.refresh();
				while (ttime.next()) {
					temptime +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("m_lv")));
				}
				absent_last = Integer.parseInt((dhm.MinToDHM(temptime, chk.chkNullStringToDouble(ttime.getString("hour_s")))).substring(0, 2));
				rectap2.set("APSAPPCOMMENT1", absent_last);
				//set leave
				temptime = 0;
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' and lv_ty in ('PRL','PVL') " + timefilter_last);
				ttime.refresh();
				while (ttime.next()) {
					temptime +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("m_lv")));
				}
				leave_last = Integer.parseInt((dhm.MinToDHM(temptime, chk.chkNullStringToDouble(ttime.getString("hour_s")))).substring(0, 2));
				rectap2.set("APSAPPCOMMENT2", leave_last);
				//set sick
				temptime = 0;
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' and lv_ty = 'SCL' " + timefilter_last);
				ttime.refresh();
				while (ttime.next()) {
					temptime +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("m_lv")));
				}
				sick_last = Integer.parseInt((dhm.MinToDHM(temptime, chk.chkNullStringToDouble(ttime.getString("hour_s")))).substring(0, 2));
				rectap2.set("APSAPPCOMMENT3", sick_last);
				//set late
				temptime = 0;
				ttime.setFilter("employeeid='" + escapeSql(objassess.getString("apsassessy")) + "' " + timefilter_last);
				ttime.refresh();
				while (ttime.next()) {
					late_last +=  dhm.timeToMin(chk.chkNullStringToDouble(ttime.getString("lt")));
				}
				rectap2.set("APSAPPCOMMENT4", late_last);
				rectap2.save();
			}
			
		}
		return Response.status(Status.OK).entity("").build();
	}

}
