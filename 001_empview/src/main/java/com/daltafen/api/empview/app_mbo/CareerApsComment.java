/*
 * Reads and saves one employee's MBO career appraisal comments for a given year. Both handlers
 * first load the session user profile into the up field and ask MboUtil.securityChecker; getData
 * and save run only after that and rely on up being set. GET reads the Tapstran row for the
 * appraisee, year and APSID MBO and returns its two comment columns with the user data. PUT strips
 * key fields from the JSON body, fixes the keys from the path and passes the rest to a
 * Simtapstran_calsonic record.
 */
package com.daltafen.api.empview.app_mbo;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.UProfile;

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
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/app_mbo/CareerApsComment")
public class CareerApsComment  extends MboUtil{
	/**
	 * Profile of the current caller, written at the start of get and put and read later by getData
	 * and save.
	 */
	private UProfile up = null;
	
	@GET
	@Path("/{apsyear}/{employeeid}")
	@Produces({"application/json"})
	public Response get(@PathParam("apsyear") String apsyear,
			@PathParam("employeeid") String employeeid,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {	
		up = (UProfile) req.getSession().getAttribute("userprofile");
		if(super.securityChecker(up, employeeid, apsyear)){
			return getData(req,apsyear,employeeid);		
		}else{
			return Response.status(Response.Status.UNAUTHORIZED).entity(msg_PermissionDenied).build();
		}
	}

	private Response getData(HttpServletRequest req, String apsyear, String employeeid) throws RemoteException {
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tapstran", false);
		inq.setColumn("*");
		// Both path values pass through quote first, so a year sent as 20'24 becomes 20''24 inside
		// the literal.
		inq.setFilter("apsassessy='"+quote(employeeid)+"' and apsyear='"+quote(apsyear)+"' and apsid='MBO' ");	
		inq.refresh();
		
		JSONObject careerApsComment = new JSONObject();		
		// Each row overwrites the same two keys, so if several rows match, the last one read wins;
		// with no rows the CareerApsComment object goes out empty.
		while(inq.next()){					
			careerApsComment.put("mbo_career_appraiser_comment", inq.getString("mbo_career_appraiser_comment"));
			careerApsComment.put("mbo_career_appraisee_comment", inq.getString("mbo_career_appraisee_comment"));
		}
		
		JSONObject parent = new JSONObject();
		parent.put("CareerApsComment", careerApsComment);
		parent.put("userdata", super.getUserdata(up));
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
		// Runs before the keys are set, so a body carrying for example apsyear cannot replace the
		// year taken from the path.
		removeKeyFields(obj, "APSID", "APSASSESSOR", "APSASSESSY", "APSYEAR", "COMPANYID", "SEQUENCE");
		DbRecord rec = new InitialRecord(up).getDbRecord("Simtapstran_calsonic");
		rec.setColumn("*");
		rec.set("APSID",	 "MBO");
		// Assessor and appraisee are both set to the path employee id.
		rec.set("APSASSESSOR", employeeid);
		rec.set("APSASSESSY", employeeid);
		rec.set("APSYEAR", apsyear);
		rec.set("COMPANYID",	 100);
		rec.set("SEQUENCE",	 "1");
		rec.consumeAndUpdate(obj);
	}

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Drops record key columns from the request body; keys come from the path only
	private static void removeKeyFields(JSONObject obj, String... keys) {
		// names() is null for an empty object such as {}, hence the early return; the names are
		// taken once before any removal, so deleting keys does not upset the loop.
		JSONArray names = obj.names();
		if (names == null) return;
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			for (String key : keys) {
				// Case-insensitive, so APSYEAR, apsyear and ApsYear are all dropped; the break
				// stops checking a name once one key matched.
				if (name.equalsIgnoreCase(key)) {
					obj.remove(name);
					break;
				}
			}
		}
	}
}
