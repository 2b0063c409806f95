/*
 * Lists and saves the MBO_DEVPLAN_EXPERTISE_AREA rows (expertise areas in a development plan) for
 * one employee and year. Each handler stores the session profile in up, passes it to
 * MboUtil.securityChecker, and only then calls getData or save, which read up. GET returns an
 * array of rows, each with client flags isChecked, isDelete and isNew set to false. PUT walks a
 * JSON array of such rows: those with isDelete true are removed if found, and the rest are
 * written, with APSID MBO, the path year and the path employee id as keys.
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

@Path("/empview/app_mbo/CareerExpertiseArea")
public class CareerExpertiseArea  extends MboUtil{
	/**
	 * Set on every request by get or put before getData or save use it for the inquiry and record.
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
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("MBO_DEVPLAN_EXPERTISE_AREA", false);
		inq.setColumn("*");
		// The path year and employee are escaped with quote, so an employee id such as a'b is
		// written as a''b inside the quotes.
		inq.setFilter("APSID ='MBO' and apsyear='"+quote(apsyear)+"' and employeeid='"+quote(employeeid)+"' ");	
		inq.refresh();
		
		JSONArray careerExpertiseArea = new JSONArray();		
		while(inq.next()){			
			JSONObject obj = new JSONObject();
			// The idx text is turned into a number with Integer.parseInt, so a blank or
			// non-numeric idx throws and fails the request.
			obj.put("idx", Integer.parseInt(inq.getString("idx")));	
			obj.put("dev_oppo", inq.getString("dev_oppo"));	
			obj.put("expertise_area", inq.getString("expertise_area"));	
			obj.put("action", inq.getString("action"));	
			obj.put("timeframe", inq.getString("timeframe"));
			// Client-side flags, not columns: each row starts unchecked, not deleted and not new.
			obj.put("isChecked", false);	
			obj.put("isDelete", false);	
			obj.put("isNew", false);			
			careerExpertiseArea.put(obj);
		}
		
		JSONObject parent = new JSONObject();
		parent.put("CareerExpertiseArea", careerExpertiseArea);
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
		// A body that is not a JSON array makes the JSONArray constructor throw before any row is
		// touched.
		JSONArray arr = new JSONArray(json);
		for(int i=0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			// Key columns are removed whatever case the client used, so the path alone decides
			// which employee and year are written.
			removeKeyFields(obj, "APSID", "APSYEAR", "Employeeid");
			DbRecord rec = new InitialRecord(up).getDbRecord("MBO_DEVPLAN_EXPERTISE_AREA");
			rec.setColumn("*");
			rec.set("APSID",	 "MBO");
			rec.set("APSYEAR",	 apsyear);
			rec.set("Employeeid",  employeeid);			   
			// The element's fields, including idx, go into the record before search, so delete
			// acts on the row those values and the path keys identify.
			rec.consume(obj);
		    // An element without an isDelete field makes getBoolean throw; earlier elements of the
		    // array have already been handled by then.
		    if (obj.getBoolean("isDelete")){
		    	// Deletes only when search reports at least one match; otherwise the flagged
		    	// element is skipped.
		    	if(rec.search()>0) rec.delete();
		    }else{		    	
		    	// Elements not flagged for deletion are written through consumeAndUpdate with the
		    	// same record.
		    	rec.consumeAndUpdate(obj);
		    }			
		}
	}

	// Escapes single quotes so a value can be placed inside a quoted SQL literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Drops record key columns from the request body; keys come from the path only
	private static void removeKeyFields(JSONObject obj, String... keys) {
		// An empty object has null names and needs no stripping.
		JSONArray names = obj.names();
		if (names == null) return;
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			for (String key : keys) {
				// Matching ignores case, and the break moves on to the next name once one key
				// matched.
				if (name.equalsIgnoreCase(key)) {
					obj.remove(name);
					break;
				}
			}
		}
	}
	
}
