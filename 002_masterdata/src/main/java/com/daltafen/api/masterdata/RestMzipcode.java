/*
 * Serves zip code master records as JSON through two GET endpoints: one lists every record and one
 * fetches a record by its runno. Each endpoint first copies the session's "userprofile" attribute
 * into the uProfile field, which the query methods then read; callers of get() or getById(String)
 * outside a request must call setuProfile first. Both queries attach province and district
 * inquiries as children of the zip code inquiry, so createJsonData can read their Thai and English
 * descriptions before turning each row into JSON through a POJO.
 */
package com.daltafen.api.masterdata;

import com.daltafen.api.recruit.Core;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.pojo.PojoApplicantZipcode;
import com.daltafen.pojo.PojoDesc;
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

@Path("/masterdata/RestMzipcode")
public class RestMzipcode {

	private UProfile uProfile;

	/**
	 * Lets code without a servlet request supply the profile that the query methods pass to
	 * InitialInquiry.
	 */
	public void setuProfile(UProfile uProfile) {
		this.uProfile = uProfile;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response get(@Context HttpServletRequest req)	throws Exception {
		// Overwrites any profile set earlier, because the query methods read the field rather than
		// a parameter.
		uProfile = (UProfile)req.getSession().getAttribute("userprofile");
		
		// The response body has the form {"result":[...]}.
		JSONObject allobj = new JSONObject().put("result",get());
		
		return Core.responseSuccess(allobj.toString());

	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{id}")
	public Response getById(@PathParam("id") String id, @Context HttpServletRequest req) throws Exception {
		uProfile = (UProfile)req.getSession().getAttribute("userprofile");
		
		JSONObject allobj = new JSONObject().put("result", getById(id));

		return Core.responseSuccess(allobj.toString());
	}

	public JSONArray get() throws Exception{

		JSONArray lst = new JSONArray();

		DbInquiry inq = new InitialInquiry(uProfile).getDbInquiry("mzipcode");
		DbInquiry inqmpro = new InitialInquiry(uProfile).getDbInquiry("mprovince");
		DbInquiry inqmdist = new InitialInquiry(uProfile).getDbInquiry("mdistrict");
		
		// The children are attached before refresh, so each zip code row carries the district and
		// province values that createJsonData reads.
		inq.putChild(inqmpro);
		inq.putChild(inqmdist);
		inq.refresh();
		
		// When there are no rows, the empty array is returned.
		if (inq.recCount() > 0) {
			while (inq.next()) {
				JSONObject obj = createJsonData(inq);
				
				lst.put(obj);
			}
		}
		
        return lst;
	}

	public JSONObject getById(String id) throws Exception {

		JSONObject result = new JSONObject();

		DbInquiry inq = new InitialInquiry(uProfile).getDbInquiry("mzipcode");
		DbInquiry inqmpro = new InitialInquiry(uProfile).getDbInquiry("mprovince");
		DbInquiry inqmdist = new InitialInquiry(uProfile).getDbInquiry("mdistrict");
		
		inq.putChild(inqmpro);
		inq.putChild(inqmdist);
		
		// escape single quotes so the id cannot break out of the SQL literal
		String safeId = id == null ? null : id.replace("'", "''");
		// For id "10", the filter becomes runno ='10'.
		inq.setFilter("runno " +"='" +safeId+ "'");
		inq.refresh();
		
		// When nothing matches, the empty object from above is returned, so the endpoint answers
		// {"result":{}}.
		if (inq.recCount() > 0) {
			// Only the first matching row is used.
			inq.next();
			result = createJsonData(inq);
		}
		
        return result;
	}

	public JSONObject createJsonData(DbInquiry InquiryData) throws Exception {
		PojoApplicantZipcode model = new PojoApplicantZipcode();
		model.setAutoid(InquiryData.getString("runno"));
		model.setDistrictid(InquiryData.getString("districtid"));
		model.setProvinceid(InquiryData.getString("provinceid"));
		model.setZipid(InquiryData.getString("zipcode"));
		
		PojoDesc pojoDescDis = new PojoDesc();
		// The two-argument getString reads the named column from the named child inquiry.
		pojoDescDis.setTha(InquiryData.getString("mdistrict", "tdesc"));
		pojoDescDis.setEng(InquiryData.getString("mdistrict", "edesc"));
		model.setDisname(pojoDescDis);
		
		PojoDesc pojoDescPro = new PojoDesc();
		pojoDescPro.setTha(InquiryData.getString("mprovince", "tdesc"));
		pojoDescPro.setEng(InquiryData.getString("mprovince", "edesc"));
		model.setProname(pojoDescPro);
		
		ObjectMapper mapper = new ObjectMapper();
		
		// Jackson writes the POJO to a string and org.json parses it back, so the keys follow the
		// POJO's property names.
		JSONObject result = new JSONObject(mapper.writeValueAsString(model));
		return result;
	}

}
