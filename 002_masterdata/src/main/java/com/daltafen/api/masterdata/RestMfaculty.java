/*
 * Serves faculty master data as JSON: the root GET lists every row of the mfaculty inquiry, and
 * /{id} returns the row whose facultyid matches. Each endpoint stores the session's user profile
 * in uProfile before calling the plain get() or getById(String), which build their DbInquiry from
 * that field, so a direct caller must call setuProfile first. Rows become JSON through
 * createJsonData, and the data is wrapped as {"result": ...} for Core.responseSuccess.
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

@Path("/masterdata/RestMfaculty")
public class RestMfaculty {
    private UProfile uProfile;
    public void setuProfile(UProfile uProfile) {
		this.uProfile = uProfile;
	}

	@GET 
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@Context HttpServletRequest req) throws Exception{
    	// A session without "userprofile" yields null here, and getSession() creates a session
    	// when none exists.
    	uProfile = (UProfile) req.getSession().getAttribute("userprofile");
        JSONObject allobj = new JSONObject().put("result", get());
        return Core.responseSuccess(allobj.toString());
    }
	
	@GET 
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{id}")
	public Response getById(@PathParam("id") String id, @Context HttpServletRequest req) throws Exception{
		uProfile = (UProfile) req.getSession().getAttribute("userprofile");
		JSONObject allobj = new JSONObject().put("result", getById(id));
	    return Core.responseSuccess(allobj.toString());
	}
	
	/**
	 * refresh() precedes recCount() and next(), which step through its rows; if the count is not
	 * positive the array stays [].
	 */
	public JSONArray get() throws Exception{
    	JSONArray  lst = new JSONArray();
    	DbInquiry  Inquiry = new InitialInquiry(uProfile).getDbInquiry("mfaculty");
    	Inquiry.refresh();
        if(Inquiry.recCount() > 0){
            while (Inquiry.next()){
                lst.put(createJsonData(Inquiry));
            }
        }
        return lst;
    }
	
	public JSONObject getById(String id) throws Exception{
    	JSONObject  result = new JSONObject();
    	DbInquiry Inquiry = new InitialInquiry(uProfile).getDbInquiry("mfaculty");
    	// Each single quote is doubled to keep the id inside the literal, e.g. a'b gives facultyid
    	// ='a''b'.
    	Inquiry.setFilter("facultyid ='"+String.valueOf(id).replace("'", "''")+"'");
    	Inquiry.refresh();
        // Only the first matching row is converted; no match returns {}.
        if(Inquiry.recCount() > 0){
        	Inquiry.next();
        	result = createJsonData(Inquiry);
        }
        return result;
    }
	
    /**
     * facultyid is copied as the id, and tdesc and edesc as the tha and eng parts of name. Jackson
     * writes the POJO to a string that is then reparsed, so the output keys follow the POJO's
     * mapping.
     */
    public JSONObject createJsonData(DbInquiry InquiryData) throws Exception{
    	PojoMasterData model = new PojoMasterData();
    	model.setId(InquiryData.getString("facultyid"));
    	PojoDesc pojoDesc = new PojoDesc();
    	pojoDesc.setTha(InquiryData.getString("tdesc"));
		pojoDesc.setEng(InquiryData.getString("edesc"));
    	model.setName(pojoDesc);
		ObjectMapper mapper = new ObjectMapper();
		return new JSONObject(mapper.writeValueAsString(model));
	}
}
