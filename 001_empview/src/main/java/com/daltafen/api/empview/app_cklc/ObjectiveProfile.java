/*
 * Returns one employee's profile as JSON: it looks up memployee by id, joined with mbu2 and
 * mposition, and lists the id, full name and department description under ObjectiveProfile.
 */
package com.daltafen.api.empview.app_cklc;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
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

@Path("/empview/app_cklc/ObjectiveProfile")
public class ObjectiveProfile {

	public ObjectiveProfile() {
	}
	
	@GET
	@Path("/{employeeid}")
	@Produces("application/json")
	public Response get(@PathParam("employeeid") String employeeid, @Context HttpServletRequest req ) throws JSONException, URISyntaxException, RemoteException {
		JSONObject objem = new JSONObject();
		JSONArray arrem = new JSONArray();
		
		// Session user profile; each inquiry is built from it.
		UProfile up = (UProfile) req.getSession().getAttribute("userprofile");
		
		DbInquiry dbinq = new InitialInquiry(up).getDbInquiry("memployee");
		DbInquiry dbbu2 = new InitialInquiry(up).getDbInquiry("mbu2");
		DbInquiry dbpos = new InitialInquiry(up).getDbInquiry("mposition");
		dbinq.setColumn("*");
		dbbu2.setColumn("*");
		dbpos.setColumn("*");
		// Joining mbu2 lets the department be read as getString("mbu2", "tdesc").
		dbinq.putChild(dbbu2);
		dbinq.putChild(dbpos);
		// quotes are doubled so the id cannot break out of the SQL literal
		dbinq.setFilter("employeeid ='"+employeeid.replace("'", "''")+"'");
		dbinq.refresh();
		// An unknown id gives an empty array, still with status 200.
		if( dbinq.recCount() > 0 ){
			while( dbinq.next() ){
				JSONObject emptmp = new JSONObject();
				dbinq.referLangOn();
				emptmp.put("employeeid",dbinq.getString("employeeid"));
				emptmp.put("fullname",dbinq.getString("fullname"));
				emptmp.put("department",dbinq.getString("mbu2", "tdesc"));
				arrem.put(emptmp);
			}
		}
		dbinq.closeConnection();
		dbbu2.closeConnection();
		dbpos.closeConnection();
		
		objem.put("ObjectiveProfile", arrem);
		
		return Response.status(200).entity(objem.toString()).build();
	}

}
