/*
 * Serves master data for majors as JSON through two GET endpoints: all majors, or one by MAJORID.
 * Each handler copies the session's "userprofile" into uProfile and then calls get() or getById().
 * Both methods open an "Mmajor" inquiry with that profile. createJsonData maps the current row to
 * an id plus a Thai and English name, so both endpoints return the same object shape.
 */
package com.daltafen.api.masterdata;

import com.daltafen.api.recruit.Core;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.pojo.PojoDesc;
import com.daltafen.pojo.PojoMasterData;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@Path("/masterdata/RestMmajor")
public class RestMmajor {
	
	/**
	 * Profile for opening the inquiry. The GET handlers overwrite it from the session on each
	 * request, so callers bypassing them must use setuProfile first.
	 */
	private UProfile uProfile;

	public void setuProfile(UProfile uProfile) {
		this.uProfile = uProfile;
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	public Response get(@Context HttpServletRequest req) throws Exception {
		uProfile = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject allobj = new JSONObject().put("result", get());
		return Core.responseSuccess(allobj.toString());
	}

	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{id}")
	public Response getById(@PathParam("id") String id, @Context HttpServletRequest req) throws Exception {
		uProfile = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject allobj = new JSONObject().put("result", getById(id));
		return Core.responseSuccess(allobj.toString());
	}
	
	/**
	 * Adds one object per row in read order; no rows yields an empty array.
	 */
	public JSONArray get() throws Exception {
		JSONArray lst = new JSONArray();
		DbInquiry inq = new InitialInquiry(uProfile).getDbInquiry("Mmajor");
		inq.refresh();
		if (inq.recCount() > 0) {
			while (inq.next()) {
				lst.put(createJsonData(inq));
			}
		}
		return lst;
	}
	
	/**
	 * Doubling quotes keeps the id inside the SQL literal, so M'2 gives MAJORID ='M''2'. Only the
	 * first matching row is converted, and with no match an empty object is returned.
	 */
	public JSONObject getById(String id) throws Exception {
		JSONObject result = new JSONObject();
		DbInquiry inq = new InitialInquiry(uProfile).getDbInquiry("Mmajor");
		inq.setFilter("MAJORID ='" + (id == null ? null : id.replace("'", "''")) + "'");
		inq.refresh();
		if (inq.recCount() > 0) {
			inq.next();
			result = createJsonData(inq);
		}
		return result;
	}
	
	/**
	 * Needs the inquiry already moved onto a row by next(). It reads MAJORID, tdesc and edesc,
	 * serializes the model with Jackson and parses the text back into a JSONObject.
	 */
	public JSONObject createJsonData(DbInquiry InquiryData) throws Exception {
		PojoMasterData model = new PojoMasterData();
		
		// **** Put value in Model  **** 
		model.setId(InquiryData.getString("MAJORID"));
		PojoDesc pojoDesc = new PojoDesc();
		pojoDesc.setTha(InquiryData.getString("tdesc"));
		pojoDesc.setEng(InquiryData.getString("edesc"));
		model.setName(pojoDesc);
		
		ObjectMapper mapper = new ObjectMapper();
		return new JSONObject(mapper.writeValueAsString(model));
	}
	
}
