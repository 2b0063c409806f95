/*
 * Serves a JSON REST resource that loads one assessment form for the signed-in employee and saves
 * their scored answers back. The GET handler finds the tapstran header row the caller may see,
 * either as the assessee or as an approver. It then builds the assessee and approver details, the
 * nested form, group and item structure from tastran, and the answer options for each group. The
 * PUT handler first checks that the caller is a party to the posted header row. It then writes
 * every posted item into tastran and may advance the header's state. Both handlers start by
 * copying the session profile into the shared up field, which every helper query reads.
 */
package com.daltafen.api.empview.aps_jet_per_man;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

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

@Path("/empview/aps_jet_per_man/ManForm")
public class ManForm {
	/**
	 * Set from the session attribute "userprofile" at the start of each handler; the helper
	 * methods build their inquiries from it, so they must run only after a handler has set it.
	 */
	UProfile up = null;	
	CheckNull chk = new CheckNull();
	String masnull = "";
	
	@GET
	@Path("/{apsid}/{assessy}/{type}") 	
	@Produces(MediaType.APPLICATION_JSON)
	public Response get(@PathParam("apsid") String apsid,@PathParam("assessy") String assessy,
			@PathParam("type") String type, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception 
	{
		up = (UProfile)req.getSession().getAttribute("userprofile");	
		// Company config value YEAR_UPPER limits every query in this request to that assessment
		// year.
		String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");
		
		JSONObject obj_all = new JSONObject();
		JSONArray arr_form = new JSONArray();
		JSONObject obj_tapstran = new JSONObject();
		JSONObject obj_masanswer = new JSONObject();
		JSONObject obj_assessy = new JSONObject();
		JSONObject obj_assessor = new JSONObject();
				
			DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
			inqtap.setColumn("apsid,apsyear,sequence,apsstate,apsassessy,apsassessor,apsapprove1,apsapprove2,apsapprove3");
			
			// The type path segment picks the access rule. "self" matches the caller as assessee
			// and ignores the assessy path value. "boss" requires the caller in one of the five
			// approver columns and uses the assessy path value. Any other value filters with 1=0,
			// so no row matches and the response carries empty objects.
			if(type.equals("self")){
				inqtap.setFilter("APSASSESSY='"+up.get("employeeid")+"' AND APSID='"+escapeSql(apsid)+"' AND APSYEAR='"+year+"' ");
			}else if(type.equals("boss")){
				inqtap.setFilter("'"+up.get("employeeid")+"' IN (APSAPPROVE1,APSAPPROVE2,APSAPPROVE3,APSAPPROVE4,APSAPPROVE5) AND APSASSESSY='"+escapeSql(assessy)+"' AND APSID='"+escapeSql(apsid)+"' AND APSYEAR='"+year+"' ");
			}else{
				inqtap.setFilter("1=0");
			}
			
			inqtap.refresh();
			// If several header rows match, each pass overwrites the same objects, so the last row
			// wins; with no rows everything stays empty and arr_form has length zero.
			while(inqtap.next()){
				obj_tapstran.put("employeeid", up.get("employeeid"));
				obj_tapstran.put("apsid", inqtap.getString("apsid"));
				obj_tapstran.put("apsyear", inqtap.getString("apsyear"));
				obj_tapstran.put("sequence", inqtap.getString("sequence"));
				obj_tapstran.put("apsstate", inqtap.getString("apsstate"));
				obj_tapstran.put("apsassessy", inqtap.getString("apsassessy"));
				obj_tapstran.put("apsassessor", inqtap.getString("apsassessor"));
				obj_tapstran.put("apsapprove1", inqtap.getString("apsapprove1"));
				obj_tapstran.put("apsapprove2", inqtap.getString("apsapprove2"));
				obj_tapstran.put("apsapprove3", inqtap.getString("apsapprove3"));
				
				obj_assessy = getEmpData(inqtap.getString("apsassessy"));
				// Assessor details come from the first approver column, not from apsassessor.
				obj_assessor = getEmpData(inqtap.getString("apsapprove1"));

				
				arr_form = getAssess(inqtap.getString("apsid"),inqtap.getString("apsassessy"),year);
			}
		
		String asid = "";
		// Only the groups of the first form are counted. The count is zero when there is no form
		// or when that form has no groupAry, which getAssess omits for forms without groups.
		int len = arr_form.length() > 0 && arr_form.getJSONObject(0).has("groupAry") ? arr_form.getJSONObject(0).getJSONArray("groupAry").length() : 0;
		
		for (int i = 0; i < len; i++) {
			// Answer options are keyed by the asid of each group's first item; for example, groups
			// whose first items are A1 and B1 give masanswer {A1:[...], B1:[...]}, and a repeated
			// asid overwrites the earlier entry.
			asid = arr_form.getJSONObject(0).getJSONArray("groupAry").getJSONObject(i).getJSONArray("masAry").getJSONObject(0).getString("asid");
			obj_masanswer.put(asid,getMasanswer(asid));
		}

		obj_all.put("objtapstran", obj_tapstran);
		obj_all.put("objassessy", obj_assessy);
		obj_all.put("objassessor", obj_assessor);
		obj_all.put("apsform", arr_form);
		obj_all.put("masanswer", obj_masanswer);
		
		// Always answers 200, even when no header row matched.
		return Response.status(200).entity(obj_all.toString()).build();
	}
	
	// Doubles single quotes so a value cannot break out of a quoted SQL literal
	private static String escapeSql(String value){
		// A null value is returned as null instead of being escaped.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds display fields for one employee, joining mposition and mbu5 as children to read their
	 * tdesc; on RemoteException it prints the trace and returns whatever was filled, possibly an
	 * empty object.
	 */
	private JSONObject getEmpData(String employeeid){
		JSONObject obj = new JSONObject();
		
		DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
		DbInquiry pos = new InitialInquiry(up).getDbInquiry("mposition");
		DbInquiry bu5 = new InitialInquiry(up).getDbInquiry("mbu5");
	
		try{
			inqemp.setColumn("companyid,employeeid,emp_position,bu5,startdate,fname,lname,efname,elname"); 
			inqemp.putChild(pos);
			inqemp.putChild(bu5);
			
			inqemp.setFilter("employeeid='"+employeeid+"'");
			inqemp.referLangOn();
			inqemp.refresh();
			while(inqemp.next()){
				obj.put("assessy", inqemp.getString("employeeid"));
				obj.put("fullname", inqemp.getString("fullname_noprefix"));
				// An empty startdate yields "" instead of being parsed into day-month-year form.
				obj.put("startdate", !inqemp.getString("startdate").equals("") ?  new CscCalendar(inqemp.getString("startdate")).getDDMMYYYY(): "");
				obj.put("position", inqemp.getString("mposition","tdesc"));
				obj.put("bu5", inqemp.getString("mbu5","tdesc"));
				obj.put("bu5id", inqemp.getString("bu5"));
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Returns one object per form, each with formdesc and a groupAry of groups holding masAry item
	 * lists. It queries tastran three times over: distinct asfid values, then distinct asgid
	 * values per form, then the items of each group.
	 */
	public JSONArray getAssess(String p_apsid,String p_apsassessy,String p_year) throws Exception{

		p_apsid = escapeSql(p_apsid);
		p_apsassessy = escapeSql(p_apsassessy);
		// Used as an ordered set: duplicate keys collapse and the first-seen order, which follows
		// the ORDER BY, is kept, so rows F1, F1, F2 give F1 then F2.
		LinkedHashMap hm_asfid = new LinkedHashMap();
		JSONArray grouparr = new JSONArray();
	
		DbInquiry inqform = new InitialInquiry(up).getDbInquiry("masform");
		DbInquiry inqtas_form = new InitialInquiry(up).getDbInquiry("tastran");
		inqtas_form.setFilter("apsid ='"+p_apsid+"' and apsassessy ='"+p_apsassessy+"' and apsyear = '"+p_year+"'");
		inqtas_form.setOrderBy("asfid");
		inqtas_form.refresh();
		while(inqtas_form.next()){
			hm_asfid.put(inqtas_form.getString("asfid"), "");
		}
		
		Iterator it_asfid = hm_asfid.entrySet().iterator();
		while (it_asfid.hasNext()) {
			Map.Entry pair_asfid = (Map.Entry)it_asfid.next();
			String asfid = (String)pair_asfid.getKey();
			LinkedHashMap hm_asgid = new LinkedHashMap();
			JSONObject formobj = new JSONObject();
			
			// The same masform inquiry is re-filtered and refreshed for each form; when no masform
			// row matches, formobj simply has no formdesc.
			inqform.setColumn("asfid,astid,tdesc,edesc");
			inqform.setFilter("asfid ='"+asfid+"'");
			inqform.refresh();
			if(inqform.next()){
				formobj.put("formdesc", inqform.getString("tdesc"));
			}
			
			DbInquiry inqtas_group = new InitialInquiry(up).getDbInquiry("tastran");
			inqtas_group.setFilter("apsid ='"+p_apsid+"' and asfid ='"+asfid+"' and apsassessy ='"+p_apsassessy+"' and apsyear = '"+p_year+"'");
			inqtas_group.setOrderBy("asgid");
			inqtas_group.refresh();
			while(inqtas_group.next()){
				hm_asgid.put(inqtas_group.getString("asgid"), "");
			}
			
			// A form with no groups gets no groupAry key, which the caller in get checks for
			// before reading it.
			if(hm_asgid.size() > 0){
				JSONArray groupAry = new JSONArray();
				Iterator it_asgid = hm_asgid.entrySet().iterator();				
				while (it_asgid.hasNext()) {
					Map.Entry pair_asgid = (Map.Entry)it_asgid.next();
					String	asgid = (String)pair_asgid.getKey();
					JSONObject groupobj = new JSONObject();
					
					DbInquiry inqtas_mas = new InitialInquiry(up).getDbInquiry("tastran");
					inqtas_mas.setColumn("companyid,asid,apsid,asfid,asrweight,asranswer,asrscore,answerdesc,apscomment1");
					DbInquiry inqtas_ass = new InitialInquiry(up).getDbInquiry("massess");
					inqtas_ass.setColumn("companyid,asid,tdesc,asobject,assuggest");
					// massess is joined as a child, so reading inqtas_ass inside the same next()
					// loop gives the massess row matching the current item's asid.
					inqtas_mas.putChild(inqtas_ass);
					inqtas_mas.setFilter("apsid ='"+p_apsid+"' and asgid ='"+asgid+"' and apsassessy ='"+p_apsassessy+"' and apsyear = '"+p_year+"'");
					inqtas_mas.setOrderBy("asid");
					inqtas_mas.refresh();
					
					JSONArray masAry = new JSONArray();
					while(inqtas_mas.next()){
						JSONObject masobj = new JSONObject();
						masobj.put("asid", inqtas_mas.getString("asid"));
						masobj.put("apsid", inqtas_mas.getString("apsid"));
						masobj.put("asfid", inqtas_mas.getString("asfid"));
						masobj.put("weight", inqtas_mas.getString("asrweight"));
						masobj.put("asranswer", inqtas_mas.getString("asranswer"));
						// The score passes through chk.chkNullString with "0.00" as its fallback
						// value.
						masobj.put("asrscore", chk.chkNullString(inqtas_mas.getString("asrscore"),"0.00"));
						masobj.put("answerdesc", inqtas_mas.getString("answerdesc"));
						masobj.put("apscomment1", inqtas_mas.getString("apscomment1"));
						masobj.put("massess_desc", inqtas_ass.getString("tdesc"));
						masobj.put("massess_asobject", inqtas_ass.getString("asobject"));
						masobj.put("massess_assuggest", inqtas_ass.getString("assuggest"));
						masAry.put(masobj);
					}
					groupobj.put("masAry", masAry);
					groupAry.put(groupobj);
				}
				formobj.put("groupAry", groupAry);
			}
			grouparr.put(formobj);
		}
		return grouparr;
	}
	
	/**
	 * Lists the answer options of one asid ordered by anwid. On RemoteException it returns null
	 * rather than an empty array, so the caller's put leaves that asid out of masanswer.
	 */
	private JSONArray getMasanswer(String asid){
		JSONArray arr = new JSONArray();
		
		try{
			DbInquiry inq_ans = new InitialInquiry(up).getDbInquiry("masanswer");
			inq_ans.setColumn("*");
			inq_ans.setFilter("asid ='"+asid+"' ");
			inq_ans.setOrderBy("anwid");
			inq_ans.refresh();
			while(inq_ans.next()){
				JSONObject obj = new JSONObject();
				obj.put("anwid", inq_ans.getString("anwid"));
				obj.put("topic", inq_ans.getString("topic"));
				obj.put("tdesc", inq_ans.getString("tdesc"));
				obj.put("anwscore", inq_ans.getString("anwscore"));
				arr.put(obj);
			}
		}catch(RemoteException e){
			return null;
		}
		return arr;
	}

	/**
	 * Expects a body holding a tapstran object, an apsform array with the same form/group/item
	 * nesting that get returns, and a savetype string; a missing key makes getString or
	 * getJSONArray throw JSONException.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	public Response save(String str, @Context HttpServletRequest req ) throws RemoteException, Exception {
		up = (UProfile)req.getSession().getAttribute("userprofile");
		
		JSONObject objitem = new JSONObject(str);
		JSONObject objtapstran = objitem.getJSONObject("tapstran");
		JSONArray arrform = objitem.getJSONArray("apsform");
		JSONArray arrgroup = new JSONArray();
		JSONArray arrmas = new JSONArray();
		JSONObject objmas = new JSONObject();
		
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
		// The caller's employeeid must be the assessee or an approver on a header row matching
		// every key field posted in tapstran, plus the caller's company; values are passed as
		// bound parameters.
		inqtap.setFilter("? IN (APSASSESSY,APSAPPROVE1,APSAPPROVE2,APSAPPROVE3,APSAPPROVE4,APSAPPROVE5) AND COMPANYID=? AND APSID=? AND APSYEAR=? AND SEQUENCE=? AND APSASSESSOR=? AND APSASSESSY=?",
				up.get("employeeid"), up.get("companyid"), objtapstran.getString("apsid"), objtapstran.getString("apsyear"),
				objtapstran.getString("sequence"), objtapstran.getString("apsassessor"), objtapstran.getString("apsassessy"));
		inqtap.refresh();
		int found = inqtap.recCount();
		inqtap.closeConnection();
		// When no header row matches, the method answers 401 with an empty body before any write
		// happens.
		if(found == 0){
			return Response.status(401).entity("").build();
		}
		
		DbRecord rectas = new InitialRecord(up).getDbRecord("tastran");
		
		for (int i = 0; i < arrform.length(); i++) {
			arrgroup = arrform.getJSONObject(i).getJSONArray("groupAry");
			for (int k = 0; k < arrgroup.length(); k++) {
				arrmas = arrgroup.getJSONObject(k).getJSONArray("masAry");
				for (int j = 0; j < arrmas.length(); j++) {
					objmas = arrmas.getJSONObject(j);
					// The key fields are set first, and search then loads any existing row. The
					// answer fields are set only after that, so they are applied on top of the
					// loaded row before save. apsid comes from the item itself, while the other
					// keys come from the header.
					rectas.set("apsid",objmas.getString("apsid"));
					rectas.set("apsassessy",objtapstran.getString("apsassessy"));
					rectas.set("apsassessor",objtapstran.getString("apsassessor"));
					rectas.set("asid",objmas.getString("asid"));
					rectas.set("asfid",objmas.getString("asfid"));
					rectas.set("companyid",up.get("companyid"));
					rectas.set("sequence",objtapstran.getString("sequence"));
					rectas.set("apsyear",objtapstran.getString("apsyear"));
					rectas.search();
					rectas.set("asrscore",chk.chkNullString(objmas.getString("asrscore"),"0.00"));
					rectas.set("asranswer",objmas.getString("asranswer"));
					rectas.set("answerdesc",objmas.getString("answerdesc"));
					rectas.set("apscomment1",objmas.getString("apscomment1"));
					rectas.save();
				}
			}
		}
		
		//Update tapstran
		DbRecord rectap = new InitialRecord(up).getDbRecord("tapstran");
		rectap.set("apsid",objtapstran.getString("apsid"));
		rectap.set("apsassessor",objtapstran.getString("apsassessor"));
		rectap.set("apsassessy",objtapstran.getString("apsassessy"));
		rectap.set("companyid",up.get("companyid"));
		rectap.set("sequence",objtapstran.getString("sequence"));
		rectap.set("apsyear",objtapstran.getString("apsyear"));
		rectap.search();
		
		// A savetype of "1", in any letter case, advances apsstate by one, e.g. "2" becomes 3; a
		// non-numeric stored state makes parseInt throw. Any other savetype saves the header with
		// its state unchanged.
		if(objitem.getString("savetype").equalsIgnoreCase("1")){
			int state = Integer.parseInt(rectap.getString("apsstate"));
			state += 1;
			rectap.set("apsstate", state);
		}
		
		rectap.save();
	
	return Response.status(200).entity("").build();
	}
}
