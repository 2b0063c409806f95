/*
 * Serves the mprefix table as JSON over two GET routes: all rows, or the row whose prefixid
 * matches the path id. Each route first copies the session attribute userprofile into uProfile and
 * then calls the plain get or getById. Those open a DbInquiry from that profile, read the rows and
 * map each one through createJsonData.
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

@Path("/masterdata/RestMprefix")
public class RestMprefix {

	/**
	 * The plain get() and getById(String) open their inquiry from this field, so it has to be set
	 * before either runs, by setuProfile or by a route's session read.
	 */
	private UProfile uProfile;

	/**
	 * @param uProfile the uProfile to set
	 */
	public void setuProfile(UProfile uProfile) {
		this.uProfile = uProfile;
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response get(@Context HttpServletRequest req) throws Exception {
		uProfile = (UProfile) req.getSession().getAttribute("userprofile");
		JSONObject allobj = new JSONObject().put("result", this.get());
		return Core.responseSuccess(allobj.toString());
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{id}")
	public Response getById(@PathParam("id") String id,@Context HttpServletRequest req) throws Exception {
		uProfile = (UProfile) req.getSession().getAttribute("userprofile");
		JSONObject allobj = new JSONObject().put("result", this.getById(id));
		return Core.responseSuccess(allobj.toString());
	}

	public JSONArray get() throws Exception {
		JSONArray lst = new JSONArray();

		DbInquiry inq;
		inq = new InitialInquiry(uProfile).getDbInquiry("mprefix");
		inq.refresh();

		if (inq.recCount() > 0) {
			while (inq.next()) {
				lst.put(this.createJsonData(inq));
			}
		}
		return lst;
	}
	
	public JSONObject getById(String id) throws Exception {
		JSONObject result = new JSONObject();
		DbInquiry inq;
		inq = new InitialInquiry(uProfile).getDbInquiry("mprefix");
		// quotes are doubled so the id stays inside the SQL literal
		inq.setFilter("prefixid ='" + String.valueOf(id).replace("'", "''") + "'");
		// For an id of 1'2 the filter set above reads prefixid ='1''2'. A null id becomes the text
		// null through String.valueOf.
		inq.refresh();
		// If no row matches, the result is the empty object, so the route returns {"result":{}}.
		// If several rows match, only the first is read.
		if (inq.recCount() > 0) {
			inq.next();
			result = this.createJsonData(inq);
		}
		return result;
	}

	public JSONObject createJsonData(DbInquiry InquiryData) throws Exception {
		PojoMasterData model = new PojoMasterData();
		model.setId(InquiryData.getString("prefixid"));
		model.setJb_active(InquiryData.getString("jb_active"));
		PojoDesc pojoDesc = new PojoDesc();
		pojoDesc.setTha(InquiryData.getString("tdesc"));
		pojoDesc.setEng(InquiryData.getString("edesc"));
		model.setName(pojoDesc);

		// Jackson writes the bean to a string and org.json parses it back. The output keys
		// therefore follow how PojoMasterData serializes, here the id, the jb_active flag and the
		// two descriptions.
		ObjectMapper mapper = new ObjectMapper();
		return new JSONObject(mapper.writeValueAsString(model));

	}
}
