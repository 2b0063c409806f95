/*
 * Returns as JSON the numeric state of one employee's appraisal record for a given appraisal id
 * and year. It also returns the start and end dates of that state in the appraisal's periods. For
 * each matching tapstran row, it queries tapsperiod with a tapsstate child limited to that state
 * id. Later rows and periods overwrite earlier keys, so the last match wins. An empty object is
 * returned when no record matches.
 */
package com.daltafen.api.empview.aps_manager;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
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

@Path("/empview/aps_manager/apstate/{apsid}/{employeeid}/{apsyear}")
public class ApsState {
	private UProfile up = null;

	@GET
	@Produces("application/json")
	public Response get(
		@PathParam("apsid") String apsid
		, @PathParam("employeeid") String employeeid
		, @PathParam("apsyear") String apsyear
		, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException {
		JSONObject json = new JSONObject();
		up = (UProfile) req.getSession().getAttribute("userprofile");

		DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tapstran",false);
		inq.setColumn("*");
		// All three path values are quoted before going into the filter; employeeid is matched
		// against APSASSESSY, the person being appraised.
		inq.setFilter("APSYEAR='"+sqlQuote(apsyear)+"' AND APSID='"+sqlQuote(apsid)+"' AND APSASSESSY='"+sqlQuote(employeeid)+"' ");
		inq.refresh();
		while (inq.next()){
			int state = CheckNull.getInstance().chkNullStringToInt(inq.getString("apsstate"));
			json.put("apsstate", state);

			DbInquiry tapsperiod = new InitialInquiry(up).getDbInquiry("Tapsperiod",false);
			tapsperiod.setColumn("*");
			tapsperiod.setFilter(" APSID=? ", apsid);

			DbInquiry tapsstate = new InitialInquiry(up).getDbInquiry("Tapsstate",false);
			tapsstate.setColumn("*");
			tapsstate.setFilter(" STATEID ='"+state+"' ");

			tapsperiod.putChild(tapsstate);
			tapsperiod.refresh();
			while (tapsperiod.next()){
				// Dates are read from the tapsstate child attached to each period row.
				json.put("start_date", tapsperiod.getChild("Tapsstate").getString("datestart"));
				json.put("end_date", tapsperiod.getChild("Tapsstate").getString("dateend"));
			}
			tapsperiod.closeConnection();
			tapsstate.closeConnection();
		}
		inq.closeConnection();
		return Response.status(Response.Status.OK).entity(json.toString()).build();
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
