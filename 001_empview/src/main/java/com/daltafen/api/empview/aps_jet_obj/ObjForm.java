/*
 * Serves one assessment form as JSON and stores the answers sent back for it. The GET handler
 * finds the caller's assessment header row in tapstran. It then calls getEmpData for the assessed
 * employee and for the first approver, and getAssess for the nested form, group and question rows
 * held in tastran. The PUT handler checks that the caller is named on a matching header row,
 * writes each question's answer and comments back to tastran, and saves the header, optionally
 * moving its state forward. Both handlers first put the session profile into the shared field up,
 * which every helper reads, so it must be set before any helper runs.
 */
package com.daltafen.api.empview.aps_jet_obj;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_jet_obj/ObjForm")
public class ObjForm {

	/**
	 * Session profile of the current caller, set at the start of each handler and used by
	 * getEmpData and getAssess to open their inquiries.
	 */
	UProfile up = null;
	CheckNull chk = new CheckNull();
	String masnull = "";

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	// Detail of employee to assess and assessor
	@GET
	@Path("/{apsid}/{assessy}/{type}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response get(@PathParam("apsid") String apsid, @PathParam("assessy") String assessy, @PathParam("type") String type,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {

		up = (UProfile) req.getSession().getAttribute("userprofile");
		// Only the year configured for the company under YEAR_UPPER is read, so the path
		// parameters cannot pick another year.
		String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");
		JSONObject objall = new JSONObject(), objtapstran = new JSONObject(), objassessy = new JSONObject(), objassessor = new JSONObject();
		JSONArray arrform = new JSONArray();

		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
		inqtap.setColumn("apsid,apsyear,sequence,apsstate,apsassessy,apsassessor,apsapprove1,apsapprove2,apsapprove3");
		// type picks whose view is loaded. self keeps rows where the caller is the assessed
		// employee and ignores the assessy path part. boss requires the caller in one of the five
		// approver columns and uses assessy as the assessed employee.
		if (type.equals("self")) {
			inqtap.setFilter("APSASSESSY='" + escapeSql(up.get("employeeid")) + "' AND APSID='" + escapeSql(apsid) + "' AND APSYEAR='" + escapeSql(year)
					+ "' ");
		} else if (type.equals("boss")) {
			inqtap.setFilter("'" + escapeSql(up.get("employeeid"))
					+ "' IN (APSAPPROVE1,APSAPPROVE2,APSAPPROVE3,APSAPPROVE4,APSAPPROVE5) AND APSASSESSY='" + escapeSql(assessy)
					+ "' AND APSID='" + escapeSql(apsid) + "' AND APSYEAR='" + escapeSql(year) + "' ");
		} else {
			// Any other type gets a filter that matches no row, so the response holds empty
			// objects and an empty form array.
			inqtap.setFilter("1=0");
		}
		inqtap.refresh();
		// If several rows match, each pass overwrites the same keys and results, so the last row
		// read wins.
		while (inqtap.next()) {
			objtapstran.put("employeeid", up.get("employeeid"));
			objtapstran.put("apsid", inqtap.getString("apsid"));
			objtapstran.put("apsyear", inqtap.getString("apsyear"));
			objtapstran.put("sequence", inqtap.getString("sequence"));
			objtapstran.put("apsstate", inqtap.getString("apsstate"));
			objtapstran.put("apsassessy", inqtap.getString("apsassessy"));
			objtapstran.put("apsassessor", inqtap.getString("apsassessor"));
			objtapstran.put("apsapprove1", inqtap.getString("apsapprove1"));
			objtapstran.put("apsapprove2", inqtap.getString("apsapprove2"));
			objtapstran.put("apsapprove3", inqtap.getString("apsapprove3"));
			objassessy = getEmpData(inqtap.getString("apsassessy"));
			// The assessor block is taken from the first approver column, not from apsassessor.
			objassessor = getEmpData(inqtap.getString("apsapprove1"));

			arrform = getAssess(inqtap.getString("apsid"),inqtap.getString("apsassessy"),year);

		}

		objall.put("objtapstran", objtapstran);
		objall.put("objassessy", objassessy);
		objall.put("objassessor", objassessor);
		objall.put("apsform", arrform);

		return Response.status(200).entity(objall.toString()).build();

	}

	// Employee's position and etc
	private JSONObject getEmpData(String employeeid) {
		JSONObject obj = new JSONObject();

		DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
		DbInquiry pos = new InitialInquiry(up).getDbInquiry("mposition");
		DbInquiry bu5 = new InitialInquiry(up).getDbInquiry("mbu5");

		try {
			inqemp.setColumn(
					"companyid,employeeid,emp_position,bu5,startdate,fname,lname,efname,elname");
			// Attaching these two inquiries as children lets the two-argument getString calls
			// below read tdesc from mposition and mbu5 for the employee's row.
			inqemp.putChild(pos);
			inqemp.putChild(bu5);
			inqemp.setFilter("employeeid='" + escapeSql(employeeid) + "'");
			inqemp.referLangOn();
			inqemp.refresh();

			while (inqemp.next()) {
				obj.put("assessy", inqemp.getString("employeeid"));
				obj.put("fullname", inqemp.getString("fullname_noprefix"));
				// An empty startdate stays empty instead of being parsed. Otherwise it is
				// reformatted as day, month, year.
				obj.put("startdate", !inqemp.getString("startdate").equals("")
						? new CscCalendar(inqemp.getString("startdate")).getDDMMYYYY() : "");
				obj.put("position", inqemp.getString("mposition", "tdesc"));
				obj.put("bu5", inqemp.getString("mbu5", "tdesc"));
				obj.put("bu5id", inqemp.getString("bu5"));

			}
		} catch (RemoteException e) {
			// A remote failure is only printed, and the caller gets whatever keys were filled,
			// possibly an empty object.
			e.printStackTrace();
		}

		return obj;
	}
	
	/**
	 * Builds a three-level array for one assessed employee and year: one object per form id
	 * holding its description, then one object per group id holding that group's question rows.
	 */
	public JSONArray getAssess(String p_apsid,String p_apsassessy,String p_year) throws Exception { 
		
		JSONArray grouparr = new JSONArray();
		
		DbInquiry inqform = new InitialInquiry(up).getDbInquiry("masform");
		
		DbInquiry inqtas_form = new InitialInquiry(up).getDbInquiry("tastran");
		inqtas_form.setFilter("apsid ='"+escapeSql(p_apsid)+"' and apsassessy ='"+escapeSql(p_apsassessy)+"' and apsyear = '"+escapeSql(p_year)+"'");
		inqtas_form.setOrderBy("asfid,asid");
		// Grouping by asfid gives one row per form, in ascending form id order.
		inqtas_form.setGroupBy("asfid");
		inqtas_form.refresh();
		
		while(inqtas_form.next()){
			String asfid = inqtas_form.getString("asfid");
			
			JSONObject formobj = new JSONObject();
			
			// The same inqform is reused for every form, so its filter is reset and refreshed on
			// each pass.
			inqform.setColumn("asfid,astid,tdesc,edesc");
			inqform.setFilter("asfid ='"+escapeSql(asfid)+"'");
			inqform.refresh();
			// Only the first matching master row supplies formdesc. If none matches, the form
			// object has no description.
			if(inqform.next()){
				formobj.put("formdesc", inqform.getString("tdesc"));
			}
			
			DbInquiry inqtas_group = new InitialInquiry(up).getDbInquiry("tastran");
			inqtas_group.setFilter("apsid ='"+escapeSql(p_apsid)+"' and asfid ='"+escapeSql(asfid)+"' and apsassessy ='"+escapeSql(p_apsassessy)+"' and apsyear = '"+escapeSql(p_year)+"'");
			// Grouping by asgid gives one row per question group within this form.
			inqtas_group.setGroupBy("asgid");
			inqtas_group.refresh();
			// A form with no groups is still added to the result, but without a groupAry key.
			if(inqtas_group.recCount()>0){
				JSONArray groupAry = new JSONArray(); 
				while (inqtas_group.next()){
					String asgid = inqtas_group.getString("asgid");
					
					JSONObject groupobj = new JSONObject();					
					
					DbInquiry inqtas_mas = new InitialInquiry(up).getDbInquiry("tastran");
					inqtas_mas.setColumn("asid,apsid,asfid,asrweight,asrscore,answerdesc,apscomment1,apscomment2");
					inqtas_mas.setFilter("apsid ='"+escapeSql(p_apsid)+"' and asgid ='"+escapeSql(asgid)+"' and apsassessy ='"+escapeSql(p_apsassessy)+"' and apsyear = '"+escapeSql(p_year)+"'");
					inqtas_mas.setOrderBy("asid");
					inqtas_mas.refresh();
					
					JSONArray masAry = new JSONArray(); 
								
					while (inqtas_mas.next()){
						JSONObject masobj = new JSONObject();
						masobj.put("apsid", inqtas_mas.getString("apsid"));
						masobj.put("asid", inqtas_mas.getString("asid"));
						masobj.put("asfid", inqtas_mas.getString("asfid"));
						masobj.put("weight", inqtas_mas.getString("asrweight"));
						// The score goes through chkNullString with 0.00 as the fallback value.
						masobj.put("asrscore", chk.chkNullString(inqtas_mas.getString("asrscore"),"0.00"));
						masobj.put("answerdesc",inqtas_mas.getString("answerdesc"));
						masobj.put("apscomment1", inqtas_mas.getString("apscomment1"));
						masobj.put("apscomment2", inqtas_mas.getString("apscomment2"));
						masAry.put(masobj);
					}
					
					groupobj.put("masAry", masAry);
					// The group object carries only its question list, not the group id.
					groupAry.put(groupobj);
				}
				
				formobj.put("groupAry", groupAry);
			}
			grouparr.put(formobj);
		}
			
		return grouparr;
	}

	// Save the evaluated
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	public Response save(String str, @Context HttpServletRequest req) throws RemoteException, Exception {

		up = (UProfile) req.getSession().getAttribute("userprofile");

		// The body must hold a tapstran object, an apsform array shaped like the GET output, and a
		// savetype string. A missing key makes the getJSONObject, getJSONArray or getString call
		// throw.
		JSONObject objitem = new JSONObject(str);
		JSONObject objtapstran = objitem.getJSONObject("tapstran");
		JSONArray arrform = objitem.getJSONArray("apsform");

		JSONArray arrgroup = new JSONArray();
		JSONArray arrmas = new JSONArray();

		JSONObject objmas = new JSONObject();

		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
		// Parameters are bound here. The caller must be the assessed employee or one of the five
		// approvers on a header row that matches every key sent in tapstran, within the caller's
		// company.
		inqtap.setFilter("? IN (APSASSESSY,APSAPPROVE1,APSAPPROVE2,APSAPPROVE3,APSAPPROVE4,APSAPPROVE5) AND COMPANYID=? AND APSID=? AND APSYEAR=? AND SEQUENCE=? AND APSASSESSOR=? AND APSASSESSY=?",
				up.get("employeeid"), up.get("companyid"), objtapstran.getString("apsid"), objtapstran.getString("apsyear"),
				objtapstran.getString("sequence"), objtapstran.getString("apsassessor"), objtapstran.getString("apsassessy"));
		inqtap.refresh();
		int found = inqtap.recCount();
		inqtap.closeConnection();
		// If no such row exists, the request ends with 401 before anything is written.
		if (found == 0) {
			return Response.status(401).entity("").build();
		}

		// One DbRecord is reused for every question row. Its key fields are set, search loads the
		// matching row, and then only the answer and comment fields are overwritten before save.
		DbRecord rectas = new InitialRecord(up).getDbRecord("tastran");
		for (int i = 0; i < arrform.length(); i++) {
			arrgroup = arrform.getJSONObject(i).getJSONArray("groupAry");
			for (int k = 0; k < arrgroup.length(); k++) {
				arrmas = arrgroup.getJSONObject(k).getJSONArray("masAry");
				for (int j = 0; j < arrmas.length(); j++) {
					objmas = arrmas.getJSONObject(j);
					rectas.set("apsid", objmas.getString("apsid"));
					rectas.set("apsassessy", objtapstran.getString("apsassessy"));
					rectas.set("apsassessor", objtapstran.getString("apsassessor"));
					rectas.set("asid", objmas.getString("asid"));
					rectas.set("asfid", objmas.getString("asfid"));
					rectas.set("companyid", up.get("companyid"));
					rectas.set("sequence", objtapstran.getString("sequence"));
					rectas.set("apsyear",objtapstran.getString("apsyear"));
					// search runs after all key fields are set so that it finds this question's
					// row. Weights and scores from the body are never written.
					rectas.search();
					rectas.set("answerdesc", objmas.getString("answerdesc"));
					rectas.set("apscomment1", objmas.getString("apscomment1"));
					rectas.set("apscomment2", objmas.getString("apscomment2"));
					rectas.save();
				}
			}

		}

		// The header record is located by the same key values that passed the check above.
		DbRecord rectap = new InitialRecord(up).getDbRecord("tapstran");
		rectap.set("apsid", objtapstran.getString("apsid"));
		rectap.set("apsassessor", objtapstran.getString("apsassessor"));
		rectap.set("apsassessy", objtapstran.getString("apsassessy"));
		rectap.set("companyid", up.get("companyid"));
		rectap.set("sequence", objtapstran.getString("sequence"));
		rectap.set("apsyear",objtapstran.getString("apsyear"));		
		rectap.search();
		
		// savetype 1 submits the form: apsstate is read as an integer and raised by one, so 2
		// becomes 3. Any other savetype saves the header without changing its state. A non-numeric
		// apsstate makes parseInt throw NumberFormatException.
		if(objitem.getString("savetype").equalsIgnoreCase("1")){
			int state = Integer.parseInt(rectap.getString("apsstate"));
			state++;
			rectap.set("apsstate", state);
		}
		
		rectap.save();

		return Response.status(200).entity("").build();
	}

}
