/*
 * Handles an employee's MBO career goals and mobility answers for one year, plus the step that
 * passes the appraisal on. Every handler loads the session profile into up and checks it with
 * MboUtil.securityChecker before doing anything else. GET also records the appraisal state from
 * MboUtil.getState and returns it with the goals and user data. PUT writes the body fields to the
 * Mbo_careergoals row keyed by APSID MBO, path year and path employee. POST raises the apsstate of
 * the employee's MBO and CKLC Tapstran rows by one each and answers with the send-to-appraiser
 * success message.
 */
package com.daltafen.api.empview.app_mbo;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/app_mbo/CareerGoals")
public class CareerGoals   extends MboUtil{
	/**
	 * Caller profile, assigned at the top of get, put and transfer and read by getData, save and
	 * next.
	 */
	private UProfile up = null;
	/**
	 * Appraisal state fetched by get only after the security check passes, and read by getData
	 * when it builds the response.
	 */
	private int state = 0;

	@GET
	@Path("/{apsyear}/{employeeid}")
	@Produces({"application/json"})
	public Response get(@PathParam("apsyear") String apsyear,
			@PathParam("employeeid") String employeeid,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		up = (UProfile) req.getSession().getAttribute("userprofile");
		if(super.securityChecker(up, employeeid, apsyear)){
			state = super.getState(up, employeeid, apsyear);
			return getData(req,apsyear,employeeid);
		}else{
			return Response.status(Response.Status.UNAUTHORIZED).entity(msg_PermissionDenied).build();
		}
	}

	private Response getData(HttpServletRequest req, String apsyear, String employeeid) throws RemoteException {
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("Mbo_careergoals", false);
		inq.setColumn("*");
		// The year and employee id from the path pass through quote before being placed in the
		// filter.
		inq.setFilter("APSID ='MBO' and apsyear='"+quote(apsyear)+"' and employeeid='"+quote(employeeid)+"' ");
		inq.refresh();
		
		JSONObject careerGoals = new JSONObject();		
		// Every matching row rewrites the same keys, so the last row read wins; with no rows
		// CareerGoals goes out as an empty object.
		while(inq.next()){					
			careerGoals.put("ShortTermGoal", inq.getString("ShortTermGoal"));
			careerGoals.put("LongTermGoal", inq.getString("LongTermGoal"));
			careerGoals.put("Career_Comment", inq.getString("Career_Comment"));
			// The two mobility columns go through CheckNull's chkNullStringToInt instead of being
			// sent as the raw strings the other fields use.
			careerGoals.put("Domestic_Mobility", CheckNull.getInstance().chkNullStringToInt(inq.getString("Domestic_Mobility")));
			careerGoals.put("International_Mobility", CheckNull.getInstance().chkNullStringToInt(inq.getString("International_Mobility")));
			careerGoals.put("Mobility_Comment", inq.getString("Mobility_Comment"));
		}
		
		JSONObject parent = new JSONObject();
		parent.put("CareerGoals", careerGoals);
		parent.put("userdata", super.getUserdata(up));
		parent.put("state", state);
		return Response.status(Response.Status.OK).entity(parent.toString()).build();		
	}
	
	@PUT
	@Path("/{apsyear}/{employeeid}")
	@Consumes({"application/json"})
	public Response put(@PathParam("apsyear") String apsyear,
			@PathParam("employeeid") String employeeid,
			String json,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {	
		up = (UProfile) req.getSession().getAttribute("userprofile");
		if(super.securityChecker(up, employeeid, apsyear)){
			this.save(json,apsyear,employeeid);
			return Response.status(Response.Status.OK).entity("").build();
		}else{
			return Response.status(Response.Status.UNAUTHORIZED).entity(msg_PermissionDenied).build();
		}
	}
	
	private void save(String json, String apsyear, String employeeid) throws RemoteException {
		JSONObject obj = new JSONObject(json);
		// Key columns are dropped from the body in any letter case, so only the path decides which
		// row is written.
		removeKeyFields(obj, "APSID", "APSYEAR", "Employeeid");
		DbRecord rec = new InitialRecord(up).getDbRecord("Mbo_careergoals");
		rec.setColumn("*");
		rec.set("APSID",	 "MBO");
		rec.set("APSYEAR",	 apsyear);
		rec.set("Employeeid",  employeeid);			   
		// Fields left in the body are handed to the record after the three keys are set.
		rec.consumeAndUpdate(obj);	
	}
	
	
	@POST
	@Path("/{apsyear}/{employeeid}")	
	@Consumes({"application/json"})
	public Response transfer(@PathParam("apsyear") String apsyear,
			@PathParam("employeeid") String employeeid,
			String json,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		
		up = (UProfile) req.getSession().getAttribute("userprofile");
		if(super.securityChecker(up, employeeid, apsyear)){
			return next(req,apsyear,employeeid);
		}else{
			return Response.status(Response.Status.UNAUTHORIZED).entity(msg_PermissionDenied).build();
		}
	}

	/**
	 * Raises apsstate on two Tapstran rows, MBO then CKLC, both keyed by the path employee as
	 * assessor and appraisee, the path year and company 100. Each is saved only when search finds
	 * it; a state of 2 becomes 3. The two updates are independent, so a missing row is skipped and
	 * the response is still the success message.
	 */
	private Response next(HttpServletRequest req, String apsyear, String employeeid) throws RemoteException {
		
		DbRecord rec = new InitialRecord(up).getDbRecord("Tapstran");
		rec.setColumn("*");
		rec.set("APSID", "MBO");
		rec.set("APSASSESSOR", employeeid);
		rec.set("APSASSESSY",  employeeid);
		rec.set("APSYEAR",  apsyear);
		rec.set("COMPANYID",  100);
		
		if(rec.search()>0) {
			// Reads the stored state after search and writes back one more than it.
			rec.set("apsstate", rec.getInt("apsstate")+1);
			rec.save();
		}		
		

		// A second, separate record is used for the CKLC row so its keys do not mix with the MBO
		// row above.
		DbRecord rec2 = new InitialRecord(up).getDbRecord("Tapstran");
		rec2.setColumn("*");
		rec2.set("APSID", "CKLC");
		rec2.set("APSASSESSOR", employeeid);
		rec2.set("APSASSESSY",  employeeid);
		rec2.set("APSYEAR",  apsyear);
		rec2.set("COMPANYID",  100);
		
		if(rec2.search()>0) {
			rec2.set("apsstate", rec2.getInt("apsstate")+1);
			rec2.save();
		}	
		
		return Response.status(Response.Status.OK).entity(msg_SendToAppraiserSuccess).build();
		
	}	

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String quote(String value) {
		// A null value gives null, and anything else has each single quote doubled.
		return value == null ? null : value.replace("'", "''");
	}

	// Drops record key columns from the request body; keys come from the path only
	private static void removeKeyFields(JSONObject obj, String... keys) {
		// Null for an empty body, which then has nothing to strip.
		JSONArray names = obj.names();
		if (names == null) return;
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			for (String key : keys) {
				// Case-insensitive, so employeeid, EmployeeId and EMPLOYEEID are all removed.
				if (name.equalsIgnoreCase(key)) {
					obj.remove(name);
					break;
				}
			}
		}
	}
}
