/*
 * Serves job code master data as JSON: all codes, one code by id, and a POST lookup for a list of
 * ids that also reads two related lookups. The GET handlers copy the session's "userprofile" into
 * uProfile before calling get() or getById(). Those methods open an "Mjobcode" inquiry with that
 * profile and build each row's JSON with createJsonData. postQuery keeps its profile in a local
 * variable and builds flatter row objects of its own.
 */
package com.daltafen.api.masterdata;

import com.daltafen.api.recruit.Core;
import com.daltafen.json.CscJsonObject;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.UProfile;
import com.daltafen.pojo.PojoDesc;
import com.daltafen.pojo.PojoMjobcode;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@Path("/masterdata/RestMjobcode")
public class RestMjobcode {

	/**
	 * Profile that get() and getById() open inquiries with; the GET handlers overwrite it on every
	 * call, so direct callers must call setuProfile first.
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
	
	@POST
	public Response postQuery (String joblist, @Context HttpServletRequest req) throws Exception {
		
		// The body is expected to be JSON array text such as ["J01","J02"]. String.valueOf turns
		// each element into text, so the number 5 becomes "5". Malformed text makes the JSONArray
		// constructor throw.
		UProfile up = (UProfile) req.getSession().getAttribute("userprofile");
		JSONObject allobj = new JSONObject();
		JSONArray tmparr = new JSONArray();
		
		JSONArray params = new JSONArray(joblist);
		// The three inquiries are created once and reused for every id; only the filter changes
		// between passes.
		DbInquiry inqmjob = new InitialInquiry(up).getDbInquiry("mjobcode");
		DbInquiry inqmbu2 = new InitialInquiry(up).getDbInquiry("mbu2");
		DbInquiry inqmbu3 = new InitialInquiry(up).getDbInquiry("mbu3");
		for (int i = 0; i < params.length(); i++) {
			// quotes doubled so the value stays inside the SQL literal
			inqmjob.setFilter("jobcodeid = '" +  String.valueOf(params.get(i)).replace("'", "''") + "'");
			inqmjob.putChild(inqmbu2);
			inqmjob.putChild(inqmbu3);
			inqmjob.refresh();
			inqmjob.referLangOn();
			// Each matching row adds one object, so output follows the order of the request list.
			// An id with no rows adds nothing, so output entries can't be paired with ids by
			// position.
			while (inqmjob.next()) {
				tmparr.put(new JSONObject()
						.put("jobid", inqmjob.getString("jobcodeid"))
						.put("desc", inqmjob.getString("tdesc"))
						.put("mbu2", inqmjob.getString("mbu2","tdesc"))
						.put("mbu3", inqmjob.getString("mbu3","tdesc")));
			}
			
		}

		allobj.put("result", tmparr);
		// Unlike the GET handlers, the reply is built directly with status 200 and does not go
		// through Core.responseSuccess.
		return Response.status(200).entity(allobj.toString()).build();
	}
	
	
	/**
	 * When recCount() is zero the loop is skipped and an empty array is returned.
	 */
	public JSONArray get() throws Exception {
		JSONArray lst = new JSONArray();
		DbInquiry inq = new InitialInquiry(uProfile).getDbInquiry("Mjobcode");
		inq.refresh();
		if (inq.recCount() > 0) {
			while (inq.next()) {
				lst.put(createJsonData(inq));
			}
		}
		return lst;
	}

	/**
	 * Returns the first row matching JOBCODEID, or an empty object when none does. Quotes are
	 * doubled, so the id A'1 gives the filter JOBCODEID ='A''1'.
	 */
	public JSONObject getById(String id) throws Exception {
		JSONObject result = new JSONObject();
		DbInquiry inq = new InitialInquiry(uProfile).getDbInquiry("Mjobcode");
		inq.setFilter("JOBCODEID ='" + (id == null ? null : id.replace("'", "''")) + "'");
		inq.refresh();
		if (inq.recCount() > 0) {
			inq.next();
			result = createJsonData(inq);
		}
		return result;
	}

	/**
	 * Copies id, Thai and English descriptions and four text columns from the current row into a
	 * PojoMjobcode and serializes it with Jackson. It returns that JSON merged with what
	 * CscJsonObject.getObject reads from the same row. The inquiry must already sit on a row.
	 */
	public JSONObject createJsonData(DbInquiry InquiryData) throws Exception {
		PojoMjobcode model = new PojoMjobcode();

		// **** Put value in Model ****
		model.setId(InquiryData.getString("JOBCODEID"));
		PojoDesc pojoDesc = new PojoDesc();
		pojoDesc.setTha(InquiryData.getString("tdesc"));
		pojoDesc.setEng(InquiryData.getString("edesc"));
		model.setName(pojoDesc);
		model.setExperience(InquiryData.getString("Experience"));
		model.setQualification(InquiryData.getString("Qualification"));
		model.setResponsibility(InquiryData.getString("Responsibility"));
		model.setOther(InquiryData.getString("Other"));

		ObjectMapper mapper = new ObjectMapper();
		CscJsonObject cscJsonObject = new CscJsonObject();
		cscJsonObject = cscJsonObject.mergeObject(new JSONObject(mapper.writeValueAsString(model)), 
						cscJsonObject.getObject(InquiryData));
		
		return cscJsonObject;
	}

}
