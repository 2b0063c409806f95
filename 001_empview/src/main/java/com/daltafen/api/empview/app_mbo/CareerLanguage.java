/*
 * Lists and saves the language entries (language, level, score) in Mbo_language for one employee
 * and year. get and put store the session profile in up and pass it to MboUtil.securityChecker;
 * getData and save then use up to open their inquiry and record. GET returns the entries as an
 * array with client flags set to false. PUT takes a JSON array and, entry by entry, removes those
 * marked isDelete and writes the rest under APSID MBO and the path year and employee.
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

@Path("/empview/app_mbo/CareerLanguage")
public class CareerLanguage  extends MboUtil{
	/**
	 * Profile of the current caller; getData and save depend on get or put having set it first.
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
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("Mbo_language", false);
		inq.setColumn("*");
		// Both path values are escaped with quote, turning a single quote into two inside the SQL
		// literal.
		inq.setFilter("APSID ='MBO' and apsyear='"+quote(apsyear)+"' and employeeid='"+quote(employeeid)+"' ");	
		inq.refresh();
		
		JSONArray careerLanguage = new JSONArray();		
		while(inq.next()){			
			JSONObject obj = new JSONObject();
			// Unlike the other development plan lists, idx stays a string here, so a non-numeric
			// idx does not fail the read.
			obj.put("idx", inq.getString("idx"));	
			obj.put("language", inq.getString("language"));	
			obj.put("level", inq.getString("level"));	
			obj.put("score", inq.getString("score"));	
			// Flags for the client view, always false on read; save later reads isDelete from each
			// returned entry.
			obj.put("isChecked", false);	
			obj.put("isDelete", false);	
			obj.put("isNew", false);			
			careerLanguage.put(obj);
		}
		
		JSONObject parent = new JSONObject();
		parent.put("CareerLanguage", careerLanguage);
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
		// Requires a JSON array body; an object or malformed text throws here before any entry is
		// processed.
		JSONArray arr = new JSONArray(json);
		for(int i=0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			// Any key column in the entry is dropped, ignoring case, so the path values set next
			// are the only keys.
			removeKeyFields(obj, "APSID", "APSYEAR", "Employeeid");
			DbRecord rec = new InitialRecord(up).getDbRecord("Mbo_language");
			rec.setColumn("*");	    					
			rec.set("APSID",	 "MBO");
			rec.set("APSYEAR",	   apsyear);
			rec.set("Employeeid",  employeeid);
			// The entry's fields are loaded before search, so a delete targets the row matching
			// them and the path keys.
			rec.consume(obj);
			// getBoolean throws for an entry without isDelete, and entries already processed in
			// this loop stay handled.
			if (obj.getBoolean("isDelete")){
		    	// Removes the row only when search finds at least one match; a flagged entry with
		    	// no stored row is ignored.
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
		// An empty entry has null names and is returned unchanged.
		JSONArray names = obj.names();
		if (names == null) return;
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			for (String key : keys) {
				// The comparison ignores case, and the break stops checking once a name has been
				// removed.
				if (name.equalsIgnoreCase(key)) {
					obj.remove(name);
					break;
				}
			}
		}
	}
}
