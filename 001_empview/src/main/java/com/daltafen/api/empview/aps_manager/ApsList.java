/*
 * Lists the appraisal records the logged-in user can approve, as JSON under ObjectiveEmp, for each
 * appraisal whose id contains the path value and whose date window includes today. get reads the
 * session profile and hands off to getDataList. getDataList walks the open appraisals in
 * tapstran0, then the matching tapstran rows joined with memployee, and builds one object per row.
 * Before each object is built, setEventType decides whether the user can act now and writes the
 * answer into the eventtype field. getDataList reads that field and then clears it, so the two
 * calls must stay in that order.
 */
package com.daltafen.api.empview.aps_manager;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_manager/apslist/{aps_type}")
public class ApsList {
	private CscCalendar calen = new CscCalendar();
	/**
	 * Written by setEventType and read once per row by getDataList; holds "click" or "lock", or
	 * stays "" when setEventType finds no period covering today.
	 */
	private String eventtype = "";
	@GET
	@Produces("application/json")
	public Response get(@PathParam("aps_type") String aps_type, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		JSONObject empobj = new JSONObject();
		UProfile up = (UProfile) req.getSession().getAttribute("userprofile");
		empobj.put("ObjectiveEmp", getDataList(aps_type, up));
		return Response.status(200).entity(empobj.toString()).build();
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns an empty array when nothing matches. An exception stops the scan but keeps the rows
	 * already added, and the three connections are closed after the try in either case.
	 */
	public JSONArray getDataList (String aps_type, UProfile up) {

		JSONArray emparr = new JSONArray();
		CheckNull chk = new CheckNull();
		String emptype = "";
		// The year comes from global config, not from the request, so only records of that
		// configured year are listed.
		String apsyear = StaticConfig.getConfigGlobal(up, "YEAR_UPPER");
		DbInquiry dbtap0 = new InitialInquiry(up).getDbInquiry("tapstran0");
		DbInquiry dbtap = new InitialInquiry(up).getDbInquiry("tapstran");			
		DbInquiry dbemp = new InitialInquiry(up).getDbInquiry("memployee");
		try {
			dbtap0.setColumn("*");
			dbtap.setColumn("*");
			dbemp.setColumn("*");
			// The path value is quoted and matched as a substring of apsid, and today must fall
			// within the appraisal's start and end dates.
			dbtap0.setFilter(" apsid like '%" + sqlQuote(aps_type) + "%' AND (apsstartdate <='" + calen.getYYYYMMDD() + "' AND apsenddate >='" + calen.getYYYYMMDD() + "')");
			dbtap0.refresh();
			if (dbtap0.recCount() > 0) {
				while (dbtap0.next()) {
					// Selects the configured year's rows for this appraisal in which the user's id
					// appears in any of the five approver columns.
					dbtap.setFilter("APSYEAR='" + apsyear + "' AND '" + up.get("employeeid") + "' IN (apsapprove1,apsapprove2,apsapprove3,apsapprove4,apsapprove5) AND apsid ='" + dbtap0.getString("apsid") + "'");			
					dbtap.putChild(dbemp);
					dbtap.refresh();
					if (dbtap.recCount() > 0) {
						while (dbtap.next()) {
							dbtap.referLangOn();
							
							// apsstate must be numeric; otherwise parseInt throws and the catch
							// below ends the listing.
							int nowstate = Integer.parseInt(dbtap.getString("apsstate"));
							// Every approver slot the user fills is appended, so a user in slots 1
							// and 3 yields "apsapprove1apsapprove3". setEventType compares that
							// whole string with apsassessor.
							if (dbtap.getString("apsapprove1").equalsIgnoreCase(up.get("employeeid"))) {
								emptype += "apsapprove1";
							}
							if (dbtap.getString("apsapprove2").equalsIgnoreCase(up.get("employeeid"))) {
								emptype += "apsapprove2";
							}
							if (dbtap.getString("apsapprove3").equalsIgnoreCase(up.get("employeeid"))) {
								emptype += "apsapprove3";
							}
							if (dbtap.getString("apsapprove4").equalsIgnoreCase(up.get("employeeid"))) {
								emptype += "apsapprove4";
							}
							if (dbtap.getString("apsapprove5").equalsIgnoreCase(up.get("employeeid"))) {
								emptype += "apsapprove5";
							}
							// When no slot compares equal, "NONE" is passed on, so the assessor
							// filter never gets an empty value.
							if (emptype.equals("")) {
								emptype += "NONE";
							}
							setEventType(dbtap0.getString("apsid"), nowstate, emptype, up);
							JSONObject emptmp = new JSONObject();
							String empage = "";
							
							// The age is the part of empages_short before its first colon plus a
							// Thai or English year suffix, so "35:4" becomes "35 Year ". Without a
							// colon, substring throws and the listing ends. Other languages leave
							// empage as "".
							if (up.get("lang").equalsIgnoreCase("THA") && !dbtap.getString("memployee","empages_short").equalsIgnoreCase("")){
								 empage = dbtap.getString("memployee","empages_short").substring(0, dbtap.getString("memployee","empages_short").indexOf(":")) + " ปี ";
							}
							else if (up.get("lang").equalsIgnoreCase("ENG") && !dbtap.getString("memployee","empages_short").equalsIgnoreCase("")){
								 empage = dbtap.getString("memployee","empages_short").substring(0, dbtap.getString("memployee","empages_short").indexOf(":")) + " Year ";
							}
														
							emptmp.put("apsassessy", dbtap.getString("apsassessy"));
							emptmp.put("apsassessor", dbtap.getString("apsassessor"));
							emptmp.put("apsid", dbtap.getString("apsid"));
							emptmp.put("employeeid", dbtap.getString("memployee","employeeid"));
							emptmp.put("jobname", dbtap.getString("memployee","jobname"));
							emptmp.put("fullname", dbtap.getString("memployee","fullname_noprefix"));
							emptmp.put("apsstate", dbtap.getString("apsstate"));
							emptmp.put("apsstatedesc", dbtap.getString("flow_status"));
							emptmp.put("bu1", dbtap.getString("memployee","bu1name"));
							emptmp.put("bu2", dbtap.getString("memployee","bu2name"));
							emptmp.put("empworkages", chk.chkNullString(dbtap.getString("memployee","empworkages"),"-"));
							emptmp.put("empages_short", chk.chkNullString(empage,"-"));
							emptmp.put("eventtype", eventtype);
							emptmp.put("bonus", dbtap.getString("apsgradebonus"));
							emptmp.put("salary", dbtap.getString("apsgradesalary"));
							emparr.put(emptmp);
							// Both per-row values are cleared here because emptype is built by
							// appending and eventtype is shared across rows.
							eventtype = "";
							emptype = "";
						}
					}
				}
			}
		} catch ( Exception ex ) {
			MyLog.error("Generate error : " + ex.getMessage());
		}
		dbtap0.closeConnection();
		dbtap.closeConnection();
		dbemp.closeConnection();
		return emparr;
	}	
	
	/**
	 * Builds a state text from each tapsperiod row of p_apsid that covers today. For a positive
	 * state it names the previous state and adds " success" or the Thai text; for example, state 3
	 * gives state 2's edesc plus " success". For zero or below it puts "No " or the Thai text
	 * before that state's edesc. English is used only when lang equals "eng", ignoring case.
	 * Several matches are concatenated, and no match gives "".
	 */
	public String getStatus (String p_apsid, int p_state, UProfile up){
		String status = "";
		DbInquiry dbper = new InitialInquiry(up).getDbInquiry("tapsperiod");
		DbInquiry dbstate = new InitialInquiry(up).getDbInquiry("tapsstate");
		try	{
			dbper.setColumn("*");
			dbstate.setColumn("*");
			dbper.setFilter(" apsid = '" + p_apsid + "' AND (periodstart <='" + calen.getYYYYMMDD() + "' AND periodend >='" + calen.getYYYYMMDD() + "') ");
			dbper.refresh();
			if (dbper.recCount() > 0 ){
				while(dbper.next()){
					if ( p_state > 0 ){
						dbstate.setFilter("apspeid='" + dbper.getString("apspeid") + "' AND stateid='" + (p_state-1) + "'");
						dbstate.refresh();
						if (dbstate.recCount() > 0){
							while (dbstate.next()){
								dbstate.referLangOn();
								status += dbstate.getString("edesc");
								if (up.get("lang").equalsIgnoreCase("eng")) {
								status += " success";
								} else {
									status += " เสร็จสิ้น";	
								}
							}
						}
					}
					else{
						dbstate.setFilter("apspeid='" + dbper.getString("apspeid") + "' AND stateid='" + p_state + "'");
						dbstate.refresh();
						if (dbstate.recCount() > 0){
							while (dbstate.next()){
								dbstate.referLangOn();							
								if (up.get("lang").equalsIgnoreCase("eng")) {
								status += "No ";	
								} else {
									status += "ยังไม่มีการ ";									
								}
								status += dbstate.getString("edesc");
							}
						}
					}
				}
			}
		}
		catch ( Exception ex ) {
			MyLog.error("Generate error :" + ex.getMessage());
		}
		dbper.closeConnection();
		dbstate.closeConnection();
		return status;
	}
	
	/**
	 * Runs once for each period of p_apsid that covers today. If state p_state exists in no period
	 * of this appraisal, the result is "lock". Otherwise the result is "click" only when this
	 * period assigns p_state to assessor p_emptype and today falls between datestart and dateend.
	 * Each period overwrites eventtype, so the last one decides.
	 */
	public void setEventType(String p_apsid, int p_state, String p_emptype, UProfile up) {
		DbInquiry dbstan = new InitialInquiry(up).getDbInquiry("tapsstate");
		DbInquiry dbper = new InitialInquiry(up).getDbInquiry("tapsperiod");
		try {
			dbper.setColumn("*");
			dbper.setFilter(" apsid='"+p_apsid+"' AND (periodstart<='"+calen.getYYYYMMDD()+"' AND periodend>='"+calen.getYYYYMMDD()+"')");
			dbper.refresh();
			if (dbper.recCount() > 0) {
				while(dbper.next()) {
					
					dbstan.setColumn("*");
					// The subquery spans every period of the appraisal, not just the current one.
					dbstan.setFilter("apspeid in (select APSPEID from tapsperiod where APSID='"+p_apsid+"') AND stateid='"+p_state+"' ");
					dbstan.refresh();
					if (dbstan.recCount() == 0) {
						eventtype = "lock";
					}
					else {
						dbstan.setColumn("*");
						dbstan.setFilter("apspeid='"+dbper.getString("apspeid")+"' AND stateid='"+p_state+"' AND apsassessor='"+p_emptype+"' AND (datestart<='"+calen.getYYYYMMDD()+"' AND dateend>='"+calen.getYYYYMMDD()+"')");
						dbstan.refresh();
						if (dbstan.recCount() > 0) {
							eventtype = "click";
						}
						else {
							eventtype = "lock";
						}
					}
				}
			}
		}
		catch (Exception ex) {
			MyLog.error("Generate error :" + ex.getMessage());
		}	
		dbstan.closeConnection();
		dbper.closeConnection();
	}
}
