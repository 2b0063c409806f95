/*
 * Builds a JSON summary of each business-unit appraisal that the session's employee assesses in
 * the configured 360 sequence, with one entry per tapstran_bu row holding the unit description and
 * one score per assessment item. getAssessForm first derives the item list from the assessor's
 * first tapstran_bu row and its tastran_bu rows, looking each item up in massess. get then walks
 * the assessor's rows for the sequence, calling getBuData for the description and getTasData once
 * per item. The up field must be set from the session before any helper runs, because every helper
 * opens its inquiries through it.
 */
package com.daltafen.api.empview.aps_bu;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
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

@Path("/empview/aps_bu/AllBuAppraise")
public class AllBuAppraise {
	/**
	 * Set at the start of get and read by every helper to open inquiries and get the employee id,
	 * so get must assign it before calling them.
	 */
	UProfile up = null;
	
	@GET
	@Produces({ "application/json" })
	public Response get(@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception
	{
		up = (UProfile) req.getSession().getAttribute("userprofile");
		String seq = StaticConfig.getConfigCompany(up, "SEQUENCE_360");
		JSONObject objall = new JSONObject();
		JSONArray arrlist = new JSONArray();
		JSONObject objlist = new JSONObject();
		
		// The item list is built once and reused for every unit row, so each scorelist has the
		// same length and order as assessdata; with 3 items, each unit gets 3 score entries.
		JSONArray assessform = new JSONArray(getAssessForm());
		JSONObject objasstmp = new JSONObject();
		JSONArray arrscore = new JSONArray();
		JSONObject objscore = new JSONObject();
		
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran_bu");
		DbInquiry inqtas = null;
		inqtap.setColumn("*");
		inqtap.setFilter("apsassessor='" + escapeQuote(up.get("employeeid")) + "' AND sequence='" + escapeQuote(seq) + "'");
		inqtap.refresh();
		
		if(inqtap.recCount() > 0)
		{
			while(inqtap.next())
			{
				objlist = new JSONObject();
				arrscore = new JSONArray();
				objlist.put("budesc", getBuData(inqtap.getString("apsgroup"), inqtap.getString("subdata")));
				
				for (int i = 0; i < assessform.length(); i++) {
					objasstmp = assessform.getJSONObject(i);
					// If several rows match, only the asid and score of the last one stay in
					// objscore. An item with no row gets an empty entry.
					objscore = new JSONObject();
					// Each call opens a new inquiry filtered down to one unit and one item.
					inqtas = getTasData(inqtap.getString("apsid"), inqtap.getString("apsgroup"), inqtap.getString("subdata"), inqtap.getString("sequence"), objasstmp.getString("id"));
					if(inqtas.recCount() > 0)
					{
						while(inqtas.next())
						{
							objscore = new JSONObject();
							objscore.put("asid", inqtas.getString("asid"));
							objscore.put("score", inqtas.getString("asrscore"));
						}
					}
					// The inquiry from getTasData is left open by that method, so it is closed
					// here once per item per unit, before the next call opens another.
					inqtas.closeConnection();
					arrscore.put(objscore);
				}
				objlist.put("scorelist", arrscore);
				arrlist.put(objlist);
			}
		}
		inqtap.closeConnection();
		
		objall.put("bulist", arrlist);
		objall.put("assessdata", assessform);
		
		return Response.status(200).entity(objall.toString()).build();
	}
	
	// Doubles single quotes so a value cannot break out of a quoted filter literal
	private static String escapeQuote(String value)
	{
		// Null passes through unchanged; O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getBuData(String p_apsgroup, String p_subdata)throws Exception
	{
		// The key column is the table name without its first character plus "ID": group "XDEPT"
		// gives "DEPTID". An empty group name makes substring throw.
		String bufield = p_apsgroup.substring(1, p_apsgroup.length()) + "ID";
		String budesc = "";
		
		DbInquiry inqbu = new InitialInquiry(up).getDbInquiry(p_apsgroup);
		inqbu.setFilter(bufield + "='" + escapeQuote(p_subdata) + "'");
		inqbu.refresh();
		if(inqbu.recCount() > 0)
		{
			inqbu.next();
			// Only the first matching row's edesc is used; with no match the description stays "".
			budesc = inqbu.getString("edesc");
		}
		inqbu.closeConnection();
		
		return budesc;
	}
	
	public DbInquiry getTasData(String p_apsid, String p_apsgroup, String p_subdata, String p_sequence, String p_asid) throws Exception
	{
		// The inquiry is returned open, and the caller must close it.
		DbInquiry inqtas = new InitialInquiry(up).getDbInquiry("tastran_bu");
		inqtas.setFilter("apsid='" + escapeQuote(p_apsid) + "' AND apsassessor='" + escapeQuote(up.get("employeeid")) + "' " +
							"AND apsgroup='" + escapeQuote(p_apsgroup) + "' AND subdata='" + escapeQuote(p_subdata) + "' " +
							"AND sequence='" + escapeQuote(p_sequence) + "' AND asid='" + escapeQuote(p_asid) + "'");
		inqtas.refresh();
		
		return inqtas;
	}
	
	public String getAssessForm() throws Exception
	{
		JSONArray arras = new JSONArray();
		JSONObject objas = new JSONObject();
		
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran_bu");
		DbInquiry inqtas = new InitialInquiry(up).getDbInquiry("tastran_bu");
		DbInquiry inqass = new InitialInquiry(up).getDbInquiry("massess");
		
		// Only the assessor is filtered here, not the sequence, so the item list comes from
		// whichever row this inquiry returns first.
		inqtap.setFilter("apsassessor='" + escapeQuote(up.get("employeeid")) + "'");
		inqtap.refresh();
		
		if(inqtap.recCount() > 0)
		{
			inqtap.next();
			
			inqtas.setFilter("apsid='" + escapeQuote(inqtap.getString("apsid")) + "' AND apsassessor='" + escapeQuote(up.get("employeeid")) + "' " +
								"AND apsgroup='" + escapeQuote(inqtap.getString("apsgroup")) + "' AND subdata='" + escapeQuote(inqtap.getString("subdata")) + "' " +
								"AND sequence='" + escapeQuote(inqtap.getString("sequence")) + "'");
			inqtas.refresh();
			
			if(inqtas.recCount() > 0)
			{
				while(inqtas.next())
				{
					// One massess inquiry is refiltered for each tastran_bu row; items with no
					// massess match are skipped, so the list can be shorter than the tastran_bu
					// rows.
					inqass.setFilter("asid='" + escapeQuote(inqtas.getString("asid")) + "'");
					inqass.refresh();
					
					if(inqass.recCount() > 0)
					{
						inqass.next();
						objas = new JSONObject();
						objas.put("id", inqass.getString("asid"));
						objas.put("desc", inqass.getString("tdesc"));
						
						arras.put(objas);
					}
				}
			}
		}
		
		// All three are closed even when no tapstran_bu row matched, in which case an empty array
		// is returned.
		inqtap.closeConnection();
		inqtas.closeConnection();
		inqass.closeConnection();
		
		return arras.toString();
	}

}
