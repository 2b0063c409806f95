/*
 * Returns the global YEAR_UPPER config value for the session's user profile, as JSON under
 * apsyear.
 */
package com.daltafen.api.empview.aps_manager;

import com.daltafen.library.database.StaticConfig;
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

import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_manager/apsyear/{apsid}")
public class Apsyear {
	private UProfile up = null;

	@GET
	@Produces("application/json")
	public Response get(
		@PathParam("apsid") String apsid,
		@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		JSONObject json = new JSONObject();
		up = (UProfile) req.getSession().getAttribute("userprofile");

		// ApsList filters its records by this same config key, so both endpoints agree on the
		// year.
		String apsyear = StaticConfig.getConfigGlobal(up, "YEAR_UPPER"); 
		json.put("apsyear", apsyear);
		return Response.status(Response.Status.OK).entity(json.toString()).build();
	}
	
}
