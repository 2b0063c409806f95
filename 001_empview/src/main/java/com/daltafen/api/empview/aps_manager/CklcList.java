/*
 * Lists, as JSON under ObjectiveEmp, the CKLC appraisal records for the year given in the path in
 * which the logged-in user fills any of the five approver slots. A record is listed only while a
 * CKLC appraisal in tapstran0 is open today. Each row is joined with memployee for employee
 * details and gets a score that getScore sums from Tastran. Unlike ApsList, the year comes from
 * the path and no event type is computed. The up field must be set before getScore runs, because
 * getScore builds its query from it.
 */
package com.daltafen.api.empview.aps_manager;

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

@Path("/empview/aps_manager/cklclist/{apsyear}/{employeeid}")
public class CklcList {

	private UProfile up = null;
	private CscCalendar calen = new CscCalendar();
	/**
	 * Reset to "" for every row, so one employee's age never carries into the next.
	 */
	private String empage = null;
	@GET
	@Produces("application/json")
	public Response get(@PathParam("apsyear") String apsyear, @PathParam("employeeid") String employeeid, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		JSONObject empobj = new JSONObject();
		JSONArray emparr = new JSONArray();
		CheckNull chk = new CheckNull();
		 up = (UProfile) req.getSession().getAttribute("userprofile");
		DbInquiry dbtap0 = new InitialInquiry(up).getDbInquiry("tapstran0");
		dbtap0.setColumn("*");			
		DbInquiry dbemp = new InitialInquiry(up).getDbInquiry("memployee");
		dbemp.setColumn("*");
		DbInquiry dbtap = new InitialInquiry(up).getDbInquiry("tapstran");
		
		dbtap0.setFilter(" apsid='CKLC' AND (apsstartdate <='"+calen.getYYYYMMDD()+"' AND apsenddate >='"+calen.getYYYYMMDD()+"')");
		dbtap0.refresh();
		if (dbtap0.recCount() > 0) {
			while(dbtap0.next()) {
				dbtap.setColumn("*");
				// The user's id from the session is matched against all five approver columns for
				// the requested year and each open CKLC appraisal.
				dbtap.setFilter("apsyear='"+sqlQuote(apsyear)+"' and '"+sqlQuote(up.get("employeeid"))+"' IN (apsapprove1,apsapprove2,apsapprove3,apsapprove4,apsapprove5) AND apsid = '"+dbtap0.getString("apsid")+"'");
				dbtap.putChild(dbemp);
				dbtap.refresh();
				if (dbtap.recCount() > 0) {
					while(dbtap.next()) {
						empage = "";
						JSONObject emptmp = new JSONObject();	
						 // The age is formatted as in ApsList: the part before the first colon
						 // plus a Thai or English year suffix. Other languages keep "".
						 if (up.get("lang").equalsIgnoreCase("THA") && !dbtap.getString("memployee","empages_short").equalsIgnoreCase("")){
							 empage = dbtap.getString("memployee","empages_short").substring(0, dbtap.getString("memployee","empages_short").indexOf(":")) + " ปี ";
						}
						else if (up.get("lang").equalsIgnoreCase("ENG") && !dbtap.getString("memployee","empages_short").equalsIgnoreCase("")){
							 empage = dbtap.getString("memployee","empages_short").substring(0, dbtap.getString("memployee","empages_short").indexOf(":")) + " Year ";
						}
						emptmp.put("apsyear", apsyear);
						emptmp.put("employeeid", dbtap.getString("memployee","employeeid"));
						emptmp.put("apsstateid", dbtap.getString("apsstate"));
						emptmp.put("apsstatus", dbtap.getString("flow_status"));
						emptmp.put("employeeid", dbtap.getString("memployee","employeeid"));
						emptmp.put("fullname", dbtap.getString("memployee","fullname_noprefix"));
						emptmp.put("jobname", dbtap.getString("memployee","jobname"));
						emptmp.put("bu1", dbtap.getString("memployee","bu1name"));
						emptmp.put("bu2", dbtap.getString("memployee","bu2name"));
						emptmp.put("empworkages",  chk.chkNullString(dbtap.getString("memployee","empworkages"),"-"));
						emptmp.put("empages_short", chk.chkNullString(empage,"-"));
						// The score covers this record's appraisal id and assessee in the
						// requested year.
						emptmp.put("score", getScore(apsyear, dbtap.getString("apsid"), dbtap.getString("apsassessy")));
						emparr.put(emptmp);
					}
				}
			}
		}
		dbtap0.closeConnection();
		dbtap.closeConnection();
		dbemp.closeConnection();
		empobj.put("ObjectiveEmp", emparr);
		return Response.status(Response.Status.OK).entity(empobj.toString()).build();
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Adds asrscore2 over every Tastran row matching the appraisal, year and assessee, each
	 * converted by chkNullStringToDouble; for example, 2.5 and 3.0 give 5.5. No rows give 0.0, and
	 * an exception is logged and returns the sum reached so far.
	 */
	private Double getScore(String apsyear, String apsid, String apsassessy){
		CheckNull chk = new CheckNull();
		Double score = 0.0;
		try {
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tastran",false);
			inq.setColumn("*");
			inq.setFilter("apsid='"+apsid+"' and apsyear='"+sqlQuote(apsyear)+"' and apsassessy='"+apsassessy+"' ");
			inq.refresh();
			while (inq.next()){
				score = score+chk.chkNullStringToDouble(inq.getString("asrscore2"));
			}
			inq.closeConnection();
		} catch (Exception e) {
			MyLog.error("Fail in api /empview/aps_manager/mbolist");
		}
		return score;
	}
}
