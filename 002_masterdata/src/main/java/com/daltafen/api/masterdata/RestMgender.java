/*
 * Serves the SEX system-code table as JSON master data with no database inquiry or session
 * profile. The root GET passes every entry to CoreApiMasterData.createListMasterData, and /{id}
 * builds one entry from that id's tha and eng values. Both wrap the data as {"result": ...} for
 * Core.responseSuccess.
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

@Path("/masterdata/RestMgender")
public class RestMgender {
    
	@GET 
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@Context HttpServletRequest req) throws Exception{
        JSONObject allobj = new JSONObject().put("result", get());
        return Core.responseSuccess(allobj.toString());
    }
	
	@GET 
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{id}")
	public Response getById(@PathParam("id") String id, @Context HttpServletRequest req) throws Exception{
		JSONObject allobj = new JSONObject().put("result", getById(id));
	    return Core.responseSuccess(allobj.toString());
	}
	
	public JSONArray get() throws Exception{
    	JSONArray  lst = new JSONArray();
    	// When SystemCode has no SEX key, the response carries an empty array rather than an
    	// error.
    	if(SystemCode.containsKey("SEX")){
			String[][] data = SystemCode.getContent("SEX");
			lst = CoreApiMasterData.createListMasterData(data);
		}
        return lst;
    }
	
	public JSONObject getById(String id) throws Exception{
    	JSONObject  result = new JSONObject();
    	// The id is passed unchanged to getValue once per language; without a SEX key the result
    	// stays the empty {}.
    	if(SystemCode.containsKey("SEX")){
			String valueTH = SystemCode.getValue("SEX", id, "tha");
			String valueEN = SystemCode.getValue("SEX", id, "eng");
			result = CoreApiMasterData.createJsonData(id, valueTH, valueEN);
		}
        return result;
    }

}
