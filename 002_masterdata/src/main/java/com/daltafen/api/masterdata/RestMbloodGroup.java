/*
 * Serves the BLOODGROUP code table from SystemCode over HTTP GET instead of from a database
 * inquiry, so no session profile is read. The list endpoint converts every row through
 * CoreApiMasterData.createListMasterData, and /{id} looks up the tha and eng values for one code.
 * Responses are wrapped as {"result": ...}.
 */
package com.daltafen.api.masterdata;

import com.daltafen.api.recruit.Core;
import com.daltafen.library.database.SystemCode;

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

@Path("/masterdata/RestMbloodGroup")
public class RestMbloodGroup{
	 
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@Context HttpServletRequest req) throws Exception {

    	JSONObject allobj = new JSONObject().put("result", get());
        return Core.responseSuccess(allobj.toString());
    }
    
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{id}")
    public Response getById(@PathParam("id") String id,@Context HttpServletRequest req) throws Exception {

    	JSONObject allobj = new JSONObject().put("result", getById(id));
        return Core.responseSuccess(allobj.toString());
    }
    
    public JSONArray get() throws Exception {
		
			  JSONArray lst = new JSONArray();
			
			  // When the table is absent, the empty array is returned, giving {"result":[]}.
			  if(SystemCode.containsKey("BLOODGROUP")) {
				  String [][] data = SystemCode.getContent("BLOODGROUP");
				  
				  lst = CoreApiMasterData.createListMasterData(data);
			  }
		
		return lst;
    	
	}
    
    public JSONObject getById(String id) throws Exception {
    	
    	JSONObject result = new JSONObject();
    	
    	
		// Without the table the empty object is returned. With it, an object is built for the
		// given id from whatever the two lookups return.
		if(SystemCode.containsKey("BLOODGROUP")) {
			 String valueTH = SystemCode.getValue("BLOODGROUP", id,"tha");
			 String valueEN = SystemCode.getValue("BLOODGROUP", id,"eng");
			 result = CoreApiMasterData.createJsonData(id,valueTH,valueEN);
		}
		return result;
    }
    
}
