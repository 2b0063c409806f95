/*
 * Lists the business units the session's employee is to appraise for the configured 360 sequence
 * and year, as JSON under ListBuData with a status label and a date per unit. get filters
 * tapstran_bu by assessor, sequence and year, and for each row calls getBu to open an inquiry on
 * the table named by apsgroup to get the unit description. Only the latest inquiry from getBu is
 * kept open: the previous one is closed before the next call, and the last one after the loop.
 */
package com.daltafen.api.empview.aps_bu;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_bu/ListBu")
public class ListBu {

	/**
	 * Set from the session at the start of get; getBu reads it, so get must run first.
	 */
	UProfile up = null;


	@GET
	@Produces({ "application/json" })
	public Response get(@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {
		up = (UProfile) req.getSession().getAttribute("userprofile");
		
		String seq = StaticConfig.getConfigCompany(up, "SEQUENCE_360");
		String year = StaticConfig.getConfigCompany(up, "YEAR_360");
		JSONObject objall = new JSONObject();
		JSONArray arrlist = new JSONArray();
		JSONObject objlist = new JSONObject();
		CscCalendar apsDate = new CscCalendar();
		
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran_bu");
		DbInquiry inqbu = null;
		inqtap.setFilter("apsassessor = '" + escapeQuote(up.get("employeeid")) + "' AND sequence='" + escapeQuote(seq) + "' and apsyear ='"+ escapeQuote(year) + "'");
		inqtap.refresh();
		if(inqtap.recCount() > 0)
		{
			while(inqtap.next())
			{
				objlist = new JSONObject();
				// Closing the previous row's unit inquiry before opening a new one keeps at most
				// one open at a time.
				if(inqbu != null)
					inqbu.closeConnection();
				inqbu = getBu(inqtap.getString("apsgroup"), inqtap.getString("subdata"));
				// Rows whose unit is not found in its table are left out of the list.
				if(inqbu.recCount() > 0)
				{
					inqbu.next();
					// edit_date is parsed for every found unit, even in state "0" where the date
					// shown is "-".
					apsDate = new CscCalendar(inqtap.getString("edit_date"));
					objlist.put("apsid", inqtap.getString("apsid"));
					objlist.put("apsgroup", inqtap.getString("apsgroup"));
					objlist.put("subdata", inqtap.getString("subdata"));
					objlist.put("desc", inqbu.getString("edesc"));
					objlist.put("apsstate", inqtap.getString("apsstate"));
					// State "0" gets the first label and "-"; "C", which ObjectiveApsFormBu.save
					// writes for a draft, and any other value such as "1" show edit_date as
					// day-month-year under their own labels.
					if(inqtap.getString("apsstate").equalsIgnoreCase("0"))
					{
						objlist.put("status", "ยังไม่ได้ประเมิน");
						objlist.put("apsdate", "-");
					}
					else if(inqtap.getString("apsstate").equalsIgnoreCase("C"))
					{
						objlist.put("status", "บันทึกร่าง");
						objlist.put("apsdate", apsDate.getDDMMYYYY());
					}
					else{
							objlist.put("status", "ประเมินแล้ว");
							objlist.put("apsdate", apsDate.getDDMMYYYY());
						}
					
					arrlist.put(objlist);
				
				}
			}
		}
		objall.put("ListBuData", arrlist);
		
		inqtap.closeConnection();
		if(inqbu != null)
			inqbu.closeConnection();
	
		return Response.status(200).entity(objall.toString()).build();

	}
	
	public DbInquiry getBu(String bu, String buid) throws Exception
	{
		// The key column is the table name without its first character plus "ID"; the returned
		// inquiry stays open for the caller to close.
		String bufield = bu.substring(1, bu.length()) + "ID";
		
		DbInquiry inqbu = new InitialInquiry(up).getDbInquiry(bu);
		inqbu.setFilter(bufield + " = '" + escapeQuote(buid) + "'");
		inqbu.refresh();
		
		return inqbu;
	}
	
	// Doubles single quotes so a value cannot break out of a quoted filter literal
	private static String escapeQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

}
