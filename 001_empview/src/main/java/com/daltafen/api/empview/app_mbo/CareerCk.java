/*
 * Lists and saves the MBO_DEVPLAN_CK development plan rows for one employee and year. GET and PUT
 * each load the session profile into up and pass it to MboUtil.securityChecker before calling
 * getData or save, which use up to open the inquiry or record. GET returns every matching row with
 * three client flags set to false. PUT takes a JSON array and, row by row, deletes the rows
 * flagged isDelete and writes the others, with the APSID, year and employee keys always taken from
 * the path.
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

@Path("/empview/app_mbo/CareerCk")
public class CareerCk  extends MboUtil{
	/**
	 * Caller profile set by get and put; getData and save read it, so they must run after it is
	 * assigned.
	 */
	private UProfile up = null;
	
	@GET
	@Path("/{apsyear}/{employeeid}")
	@Produces({"application/json"})
	public Response get(@PathParam("apsyear") String apsyear,
			@PathParam("employeeid") String employeeid,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		up = (UProfile) req.getSession().getAttribute("userprofile");
		if(super.securityChecker(up, employeeid, apsyear))
			return getData(req,apsyear,employeeid);
		else
			return Response.status(Response.Status.UNAUTHORIZED).entity(msg_PermissionDenied).build();
	}

	private Response getData(HttpServletRequest req, String apsyear, String employeeid) throws RemoteException {
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("MBO_DEVPLAN_CK", false);
		inq.setColumn("*");
		// APSID is fixed to MBO; the year and employee come from the path and are escaped by
		// quote.
		inq.setFilter("APSID ='MBO' and apsyear='"+quote(apsyear)+"' and employeeid='"+quote(employeeid)+"' ");
		inq.refresh();
		
		JSONArray careerCk = new JSONArray();		
		while(inq.next()){			
			JSONObject obj = new JSONObject();
			// idx is parsed to an int, so a row whose idx is not numeric makes Integer.parseInt
			// throw and the whole GET fails.
			obj.put("idx", Integer.parseInt(inq.getString("idx")));	
			obj.put("dev_oppo", inq.getString("dev_oppo"));	
			obj.put("cklc", inq.getString("cklc"));
			obj.put("action", inq.getString("action"));	
			obj.put("timeframe", inq.getString("timeframe"));
			// The three flags always start false; the client sends isDelete back, and save reads
			// it to choose between delete and update.
			obj.put("isChecked", false);	
			obj.put("isDelete", false);	
			obj.put("isNew", false);			
			careerCk.put(obj);
		}
		
		JSONObject parent = new JSONObject();
		parent.put("CareerCk", careerCk);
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
		if(super.securityChecker(up, employeeid, apsyear))
		{	
			this.save(json,apsyear,employeeid);		
			return Response.status(Response.Status.OK).entity("").build();
		}
		else
			return Response.status(Response.Status.UNAUTHORIZED).entity(msg_PermissionDenied).build();
	}
	
	private void save(String json, String apsyear, String employeeid) throws RemoteException {
		// The body must be a JSON array; each element is handled on its own, so elements before
		// one that throws have already been passed to their record calls.
		JSONArray arr = new JSONArray(json);
		for(int i=0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			// Strips any key columns from the element so the path values set below are the only
			// keys.
			removeKeyFields(obj, "APSID", "APSYEAR", "Employeeid");
			DbRecord rec = new InitialRecord(up).getDbRecord("MBO_DEVPLAN_CK");
			rec.setColumn("*");
			rec.set("APSID",	 "MBO");
			rec.set("APSYEAR",	 apsyear);
			rec.set("Employeeid",  employeeid);			   
			// Loads the element's fields into the record before the search, so the lookup can use
			// them as well as the path keys.
			rec.consume(obj);
		    // getBoolean throws if an element has no isDelete field. A flagged element deletes
		    // only when search finds at least one row; a flagged row that does not exist is
		    // skipped.
		    if (obj.getBoolean("isDelete")){
		    	if(rec.search()>0) rec.delete();
		    }else{		    	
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
		// An empty element gives null names and is left as is.
		JSONArray names = obj.names();
		if (names == null) return;
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			for (String key : keys) {
				// Matching ignores case, so employeeid or EMPLOYEEID in the body is dropped too.
				if (name.equalsIgnoreCase(key)) {
					obj.remove(name);
					break;
				}
			}
		}
	}
}
