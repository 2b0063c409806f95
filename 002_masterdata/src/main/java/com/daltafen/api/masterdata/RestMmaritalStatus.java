/*
 * Serves marital status codes as JSON from the in-memory SystemCode table under the key
 * "MARITAL_STATUS", not from a database inquiry. No session profile is read. When the key is
 * absent, get() returns an empty array and getById() an empty object.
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

@Path("/masterdata/RestMmaritalStatus")
public class RestMmaritalStatus {
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	public Response get(@Context HttpServletRequest req) throws Exception {
		JSONObject allobj = new JSONObject().put("result", get());
		return Core.responseSuccess(allobj.toString());
	}

	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{id}")
	public Response getById(@PathParam("id") String id, @Context HttpServletRequest req) throws Exception {
		JSONObject allobj = new JSONObject().put("result", getById(id));
		return Core.responseSuccess(allobj.toString());
	}
	
	/**
	 * Hands the whole code table to CoreApiMasterData.createListMasterData; an absent key leaves
	 * the array empty.
	 */
	public JSONArray get() throws Exception {
		JSONArray lst = new JSONArray();
		
		if(SystemCode.containsKey("MARITAL_STATUS")) {
			String[][] data = SystemCode.getContent("MARITAL_STATUS");
			lst = CoreApiMasterData.createListMasterData(data);
		}
		return lst;
	}

	/**
	 * Looks up the Thai ("tha") and English ("eng") texts for the id separately and passes both
	 * with the id to CoreApiMasterData.createJsonData. The id is included even when the lookups
	 * find nothing.
	 */
	public JSONObject getById(String id) throws Exception {
		JSONObject result = new JSONObject();
		
		if(SystemCode.containsKey("MARITAL_STATUS")) {
			String valueTH = SystemCode.getValue("MARITAL_STATUS", id, "tha");
			String valueEN = SystemCode.getValue("MARITAL_STATUS", id, "eng");
			result = CoreApiMasterData.createJsonData(id, valueTH, valueEN); 
		}
		return result;
	}
}
