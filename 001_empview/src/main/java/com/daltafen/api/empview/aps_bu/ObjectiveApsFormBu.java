/*
 * Reads and saves one assessor's business-unit appraisal form. get finds the tapstran_bu row named
 * by the path parameters plus the configured sequence and year, and builds a header from it, with
 * the unit description from getBuDesc and the appraisal type from getApsType, and a body of item
 * scores and comments from getAssess. save takes a JSON body with an apsform array, looks up each
 * item's tastran_bu record by appraisal, assessor, unit, item, sequence and year, and saves its
 * score and comment. It also rewrites the tapstran_bu header with the running total and state "C",
 * or state "1" when savetype is "1". Every method reads the up field, which get and save set from
 * the session first.
 */
package com.daltafen.api.empview.aps_bu;

import com.daltafen.library.database.StaticConfig;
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
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_bu/ObjectiveApsFormBu")
public class ObjectiveApsFormBu {
	UProfile up = null;
	/**
	 * Used to give missing item scores the fallback "0.00".
	 */
	CheckNull chk = new CheckNull();
	
	@GET
	@Path("/{apsid}/{apsgroup}/{subdata}")
	@Produces({ "application/json" })
	public Response get(@PathParam("apsid") String apsid,
						@PathParam("apsgroup") String apsgroup,
						@PathParam("subdata") String subdata,
						@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception
	{
		up = (UProfile) req.getSession().getAttribute("userprofile");
		String seq = StaticConfig.getConfigCompany(up, "SEQUENCE_360");
		String year = StaticConfig.getConfigCompany(up, "YEAR_360");
		
		JSONObject objall = new JSONObject();
		JSONArray arrheader = new JSONArray();
		JSONArray arrform = new JSONArray();
		JSONObject objtmp = new JSONObject();
		
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran_bu");
		inqtap.setFilter("apsassessor='" + escapeQuote(up.get("employeeid")) + "' AND apsid='" + escapeQuote(apsid) +
							"' AND apsgroup ='" + escapeQuote(apsgroup) + "' AND subdata ='" + escapeQuote(subdata) + "'" +
									" AND sequence='"+ escapeQuote(seq) +"' and apsyear ='"+ escapeQuote(year) + "'");
		inqtap.refresh();
		
		if(inqtap.recCount() > 0)
		{
			while(inqtap.next())
			{
				
				objtmp.put("apsyear", inqtap.getString("apsyear"));
				objtmp.put("budesc", getBuDesc(inqtap.getString("apsgroup"), inqtap.getString("subdata")));
				objtmp.put("apstype", getApsType(inqtap.getString("apsid")));
				objtmp.put("sequence", inqtap.getString("sequence"));
				objtmp.put("apsstate", inqtap.getString("apsstate"));
				arrheader.put(objtmp);
				
				// arrform is replaced on each matching row, so if several rows match, the body
				// holds only the last row's items.
				arrform = new JSONArray(getAssess(inqtap.getString("apsid"), inqtap.getString("subdata"), inqtap.getString("apsgroup"), inqtap.getString("sequence"), up.get("employeeid"), year));
			}
		}
		inqtap.closeConnection();
		
		objall.put("header", arrheader);
		objall.put("body", arrform);
		
		return Response.status(200).entity(objall.toString()).build();
	}
	
	// Doubles single quotes so a value cannot break out of a quoted filter literal
	private static String escapeQuote(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getBuDesc(String p_bu, String p_buid)throws Exception
	{
		// Derives the key column the same way as the other endpoints, but this one reads the
		// description from tdesc.
		String bufield = p_bu.substring(1, p_bu.length()) + "ID";
		String budesc = "";
		
		DbInquiry inqbu = new InitialInquiry(up).getDbInquiry(p_bu);
		inqbu.setFilter(bufield + " = '" + escapeQuote(p_buid) + "'");
		inqbu.refresh();
		if(inqbu.recCount() > 0)
		{
			inqbu.next();
			budesc = inqbu.getString("tdesc");
		}
		inqbu.closeConnection();
		
		return budesc;
	}
	
	public String getApsType(String p_apsid) throws Exception
	{
		String asdesc = "";
		// Each tapstran0 row for the apsid refilters mastype, so the description returned is from
		// the last row that matched, or "" if none did.
		DbInquiry inqtap0 = new InitialInquiry(up).getDbInquiry("tapstran0"); 
		DbInquiry inqas = new InitialInquiry(up).getDbInquiry("mastype");
		
		inqtap0.setFilter("apsid = '" + escapeQuote(p_apsid) + "'");
		inqtap0.refresh();
		if(inqtap0.recCount() > 0)
		{
			while(inqtap0.next())
			{
				inqas.setFilter("astid ='" + escapeQuote(inqtap0.getString("astid")) + "'");
				inqas.refresh();
				
				if(inqas.recCount() > 0)
				{
					inqas.next();
					asdesc = inqas.getString("tdesc");
				}
			}
		}
		inqtap0.closeConnection();
		inqas.closeConnection();
		
		return asdesc;
	}
	
	public String getAssess(String p_apsid, String p_subdata, String p_apsgroup, String p_sequence, String p_empid, String p_year) throws Exception
	{
		JSONObject objass = new JSONObject();
		JSONArray arrass = new JSONArray();
		Double tmpsore = 0.00;
		
		DbInquiry inqas = new InitialInquiry(up).getDbInquiry("massess");
		DbInquiry inqtas = new InitialInquiry(up).getDbInquiry("tastran_bu");
		inqtas.setFilter(" apsassessor='" + escapeQuote(p_empid) + "' AND apsid = '" + escapeQuote(p_apsid) + 
							"' AND subdata ='" + escapeQuote(p_subdata) + "' AND apsgroup ='" + escapeQuote(p_apsgroup) + 
								"' AND sequence ='" + escapeQuote(p_sequence) + "' and apsyear ='"+ escapeQuote(p_year) +"'");
		inqtas.refresh();
		if(inqtas.recCount() > 0)
		{
			while(inqtas.next())
			{
				objass = new JSONObject();
				// A non-numeric asrscore makes parseDouble throw NumberFormatException, which
				// fails the whole request.
				tmpsore = Double.parseDouble(chk.chkNullString(inqtas.getString("asrscore"), "0.00"));
				objass.put("asid", inqtas.getString("asid"));
				objass.put("asfid", inqtas.getString("asfid"));
				objass.put("comment", inqtas.getString("apscomment1"));
				objass.put("score", chk.chkNullString(inqtas.getString("asrscore"),"0.00"));
				
				// A single massess inquiry is refiltered for each item; when no massess row
				// matches, the item is sent without a desc key.
				inqas.setFilter("asid = '" + escapeQuote(inqtas.getString("asid")) + "'");
				inqas.refresh();
				if(inqas.recCount() > 0)
				{
					inqas.next();
					objass.put("desc", inqas.getString("tdesc"));
				}
				
				
				arrass.put(objass);
			}
			
		}
		inqas.closeConnection();
		inqtas.closeConnection();
		
		return arrass.toString();
	}
	
	@PUT
	@Consumes({ "application/json" })
	public Response save(String body, @Context HttpServletRequest req) throws RemoteException, Exception{
		
		up = (UProfile) req.getSession().getAttribute("userprofile");
		String year = StaticConfig.getConfigCompany(up, "YEAR_360");
		
		// The body must carry apsid, subdata, apsgroup, sequence, savetype and an apsform array of
		// objects with asid, asfid, score and comment; getString throws JSONException for any
		// missing key.
		JSONObject objitem = new JSONObject(body);
		JSONArray arrform = objitem.getJSONArray("apsform");
		JSONObject objform = new JSONObject();
		
		DbRecord rectas = new InitialRecord(up).getDbRecord("tastran_bu");
		// tmptotalscore accumulates over the items in body order, so each header write in the loop
		// stores the sum so far.
		Double tmpscore = 0.0 , tmptotalscore = 0.0;
		String tmpcomment = "";
		
		for (int i = 0; i < arrform.length(); i++) {
			objform = arrform.getJSONObject(i);
			
			// score must be a numeric string; if it is not, parseDouble throws, and the items
			// before it have already had save called.
			tmpscore = Double.parseDouble(objform.getString("score"));
			tmptotalscore = tmptotalscore + tmpscore;
			tmpcomment = objform.getString("comment");
			
			// The key fields are set before search so that the record for this item is located
			// before score and comment are changed.
			rectas.set("apsid",				objitem.getString("apsid"));
			rectas.set("apsassessor",		up.get("employeeid"));
			rectas.set("subdata",			objitem.getString("subdata"));
			rectas.set("apsgroup",			objitem.getString("apsgroup"));
			rectas.set("asid",				objform.getString("asid"));
			rectas.set("asfid",				objform.getString("asfid"));
			rectas.set("companyid",			up.get("companyid"));
			rectas.set("sequence",			objitem.getString("sequence"));
			rectas.set("apsyear", 			year);
			rectas.search();
			
			rectas.set("asrscore",			tmpscore.doubleValue());
			rectas.set("apscomment1",		tmpcomment);
			
			// Only savetype "1" marks the item row with state "1"; otherwise apsstate is not set
			// here.
			if(objitem.getString("savetype").equalsIgnoreCase("1"))	rectas.set("apsstate", "1");
			
			rectas.save();
			
			/**
			 * Update Data to Table tapstran_bu
			 */
			 DbRecord rectap = new InitialRecord(up).getDbRecord("tapstran_bu");
			 rectap.set("apsid",			objitem.getString("apsid"));					// บัญชีการประเมิน
			 rectap.set("apsassessor",		up.get("employeeid"));							// รหัสพนักงานซึ้งเป็นผู้ประเมิน
			 rectap.set("companyid",		up.get("companyid"));							// บริษัท
			 rectap.set("subdata",			objitem.getString("subdata"));					// รายละเอียดข้อมูลย่อย
			 rectap.set("apsgroup",			objitem.getString("apsgroup"));					// กลุ่มข้อมูล
			 rectap.set("sequence",			objitem.getString("sequence"));					// ใบประเมิน
			 rectap.set("apsyear", 			year);											// ปี
			 rectap.search();
			
			 // This is set after every item with the running total, so after the last item
			 // apsscore is the full sum: scores "4" and "3.5" store 4.0 and then 7.5.
			 rectap.set("apsstate",			"C");											// สถานะการประเมิน
			 rectap.set("apsscore",			tmptotalscore.doubleValue());					// คะแนน

			 rectap.save();
	
		}
		// For savetype "1" the header is written once more with state "1" and the final total,
		// replacing the loop's "C". An empty apsform skips the loop, so this stores a total of
		// 0.0.
		if(objitem.getString("savetype").equalsIgnoreCase("1"))
		{
			 DbRecord rectap = new InitialRecord(up).getDbRecord("tapstran_bu");
			 rectap.set("apsid",			objitem.getString("apsid"));					// บัญชีการประเมิน
			 rectap.set("apsassessor",		up.get("employeeid"));							// รหัสพนักงานซึ้งเป็นผู้ประเมิน
			 rectap.set("companyid",		up.get("companyid"));							// บริษัท
			 rectap.set("subdata",			objitem.getString("subdata"));					// รายละเอียดข้อมูลย่อย
			 rectap.set("apsgroup",			objitem.getString("apsgroup"));					// กลุ่มข้อมูล
			 rectap.set("sequence",			objitem.getString("sequence"));					// ใบประเมิน
			 rectap.set("apsyear", 			year);											// ปี
			 rectap.search();
			
			 rectap.set("apsstate",			"1");											// สถานะการประเมิน
			 rectap.set("apsscore",			tmptotalscore.doubleValue());					// คะแนน

			 rectap.save();
		
		}
		
		// The response is an empty 200 body; a failure surfaces only as an exception thrown from
		// this method.
		return Response.status(200).entity("").build();
		
	}
	
}
