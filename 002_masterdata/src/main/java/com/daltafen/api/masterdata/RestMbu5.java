/*
 * Serves the mbu5 inquiry over HTTP GET as master-data JSON: the list endpoint returns every row,
 * and /{id} returns the row whose bu5id matches. Each handler first loads the session's
 * userprofile attribute into uProfile, because get() and getById() build InitialInquiry from that
 * field. Direct callers must set it through setuProfile first. createJsonData converts each row,
 * and responses are wrapped as {"result": ...}.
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

@Path("/masterdata/RestMbu5")
public class RestMbu5{
	private UProfile uProfile;
	
    public void setuProfile(UProfile uProfile) {
		this.uProfile = uProfile;
	}
	
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@Context HttpServletRequest req) throws Exception {

    	uProfile = (UProfile) req.getSession().getAttribute("userprofile");
    	// With no rows the array stays empty, giving {"result":[]}.
    	JSONObject allobj = new JSONObject().put("result", get());
        return Core.responseSuccess(allobj.toString());
    }
    
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{id}")
    public Response getById(@PathParam("id") String id,@Context HttpServletRequest req) throws Exception {

    	uProfile = (UProfile) req.getSession().getAttribute("userprofile");
    	JSONObject allobj = new JSONObject().put("result", getById(id));
        return Core.responseSuccess(allobj.toString());
    }
    
    public JSONArray get() throws Exception {
		
			  JSONArray lst = new JSONArray();
			  InitialInquiry ini = new InitialInquiry(uProfile);
			  DbInquiry inq = ini.getDbInquiry("mbu5");
			  inq.refresh();
			  
			  if (inq.recCount() > 0) {
				while (inq.next()) {
					lst.put(createJsonData(inq));	
				}
			  }
		return lst;
    	
	}
    
    public JSONObject getById(String id) throws Exception {
    	
    	JSONObject result = new JSONObject();
    	InitialInquiry ini = new InitialInquiry(uProfile);
		DbInquiry inq = ini.getDbInquiry("mbu5");
		// quotes in the id are doubled so it stays inside the SQL literal
		inq.setFilter("bu5id ='"+(id == null ? null : id.replace("'", "''"))+"'");
		// A null id is concatenated as the text null, producing bu5id ='null'.
		inq.refresh();
        if(inq.recCount()>0) {
        	// Only the first matching row is read. With no match the empty JSONObject remains,
        	// returned as {"result":{}}.
        	inq.next();
        	result = createJsonData(inq);
        } 
		return result;
    }
    
    /**
     * Converts the current row: bu5id becomes the id, and tdesc and edesc become the tha and eng
     * names. Jackson writes the POJO as text that JSONObject parses, so next() must have
     * positioned the inquiry beforehand.
     */
    public JSONObject createJsonData(DbInquiry InquiryData) throws Exception {
	   
	  	PojoMasterData model = new PojoMasterData();		
	  	model.setId(InquiryData.getString("bu5id"));
	  	
  		PojoDesc pojoDesc = new PojoDesc();
  		pojoDesc.setTha(InquiryData.getString("tdesc"));
  		pojoDesc.setEng(InquiryData.getString("edesc"));
	  	model.setName(pojoDesc);
	  	
	  	ObjectMapper mapper = new ObjectMapper();
	  	return new JSONObject(mapper.writeValueAsString(model));
	}
}
