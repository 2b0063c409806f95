/*
 * Serves a JSON REST resource for one training assessment form, for the assessor logged into the
 * session. GET loads the MTRASSFORM header that matches apsid, trainingid, assessor and the fixed
 * astid 'tn_aps01'. It answers 401 when the stored assessor is not the session employee; otherwise
 * it adds training, course, location and main-trainer details and the form→group→item score tree
 * built by getAssess. PUT makes the same ownership check, writes each item score to MTRASSFORMNO,
 * then writes the comments and possibly a new state to MTRASSFORM. The field up is set from the
 * session by each request method, and getAssess builds all its queries from it, so it must run
 * after up is set.
 */
package com.daltafen.api.empview.trn_fm012;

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
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/trn_fm012/ObjectiveTrainingForm")
public class ObjectiveTrainingForm {
	
	/**
	 * Session user profile, reassigned at the start of get and save; every InitialInquiry and
	 * InitialRecord in this class is built from it.
	 */
	UProfile up = null;
	/**
	 * Its chkNullString is called with "0" as the fallback for item scores, both when reading and
	 * when saving.
	 */
	CheckNull chk = new CheckNull();
	String masnull = "";
	
	// Doubles single quotes so a value can be embedded in a quoted filter literal
	private static String esc(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns {"header":[...],"body":[...]}; when no header row matches, both arrays are empty and
	 * the status is still 200.
	 */
	@GET
	@Produces("application/json")
	@Path("/{apsid}/{trainingid}/{apsassessor}")
	public Response get(@PathParam("apsid") String apsid, @PathParam("trainingid") String trainingid
			, @PathParam("apsassessor") String apsassessor
			, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception{
		
		// Must run before any inquiry below, since each one is created from up.
		up = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject objall = new JSONObject();
		JSONArray arrheader = new JSONArray();
		JSONArray arrform = new JSONArray();
		
		JSONObject objtmp = new JSONObject();
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		inqtap.setFilter("apsid ='"+esc(apsid)+"' and trainingid = '"+esc(trainingid)+"' and apsassessor ='"+esc(apsassessor)+"' and astid='tn_aps01'");
		inqtap.refresh();
		
		// Every matching row is checked against the session employeeid before its data is used; on
		// a mismatch the connection is closed and 401 is returned with an empty body.
		if(inqtap.recCount()>0){
			while(inqtap.next()){
				if(!inqtap.getString("apsassessor").equalsIgnoreCase(up.get("employeeid"))){
					inqtap.closeConnection();
					return Response.status(401).entity("").build();
				}
				CscCalendar cal = new CscCalendar(inqtap.getString("edit_date"));
				objtmp.put("apsid", inqtap.getString("apsid"));
				objtmp.put("apsstate", inqtap.getString("apsstate"));
				objtmp.put("trainingid", inqtap.getString("trainingid"));
				objtmp.put("apsassessor", inqtap.getString("apsassessor"));
				objtmp.put("boss", inqtap.getString("apsapprove1"));
				DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee"); 
				DbInquiry pos = new InitialInquiry(up).getDbInquiry("mposition");
				DbInquiry bu5 = new InitialInquiry(up).getDbInquiry("mbu5");
				inqemp.setColumn("*");
				inqemp.putChild(pos); inqemp.putChild(bu5);
				inqemp.closeConnection(); pos.closeConnection(); bu5.closeConnection();
				
				// Course, location and room are attached as children, so the two-argument
				// getString(table, column) reads their columns from the joined row.
				DbInquiry inqtrain = new InitialInquiry(up).getDbInquiry("ttraining");
				DbInquiry inqloc = new InitialInquiry(up).getDbInquiry("MTRLOCATION");
				DbInquiry inqroom = new InitialInquiry(up).getDbInquiry("MTRROOM");
				DbInquiry inqourse = new InitialInquiry(up).getDbInquiry("mcourse");
				inqtrain.setColumn("*");
				inqtrain.putChild(inqourse);
				inqtrain.putChild(inqloc);inqtrain.putChild(inqroom);
				inqtrain.setFilter("trainingid ='"+esc(trainingid)+"'");
				inqtrain.refresh();
				inqtrain.next();
				// Joins code and description, e.g. C01 and Safety give "C01 : Safety".
				objtmp.put("course", inqtrain.getString("mcourse","crsid")+" : "+inqtrain.getString("mcourse","crsdesc"));
				objtmp.put("train_type", inqtrain.getString("train_type"));
				// classdatefrm is parsed by CscCalendar and reformatted as day-month-year.
				objtmp.put("datetrain", new CscCalendar(inqtrain.getString("classdatefrm")).getDDMMYYYY());
				objtmp.put("people", inqtrain.getString("validmax"));
				objtmp.put("location", inqtrain.getString("MTRROOM","roomdesc")+" "+inqtrain.getString("MTRLOCATION","locdesc"));
				objtmp.put("timetrain", inqtrain.getString("timestart")+" - "+inqtrain.getString("timestop"));
				inqtrain.closeConnection(); inqourse.closeConnection(); inqloc.closeConnection(); inqroom.closeConnection();
				
				DbInquiry inqtrner = new InitialInquiry(up).getDbInquiry("ttraintrner");
				DbInquiry inqtrner0 = new InitialInquiry(up).getDbInquiry("MTRAINER");
				inqtrner.setColumn("*");
				inqtrner.putChild(inqtrner0);
				// Only the trainer flagged maintrner = '1' is read; its full name comes from the
				// MTRAINER child.
				inqtrner.setFilter("trainingid ='"+esc(trainingid)+"' and maintrner = '1'");
				inqtrner.refresh();
				inqtrner.next();
				objtmp.put("trner_fullname", inqtrner.getString("MTRAINER","fullname"));
				inqtrner.closeConnection(); inqtrner0.closeConnection();
				
				objtmp.put("comment1", inqtap.getString("apscomment"));
				objtmp.put("comment2", inqtap.getString("APSAPPCOMMENT1"));
				// An empty APSAPPCOMMENT2 is sent as "1" rather than as an empty string.
				objtmp.put("comment3", (inqtap.getString("APSAPPCOMMENT2").equals(""))?"1":inqtap.getString("APSAPPCOMMENT2"));
				objtmp.put("comment4", inqtap.getString("OTHER1"));
				objtmp.put("comment5", inqtap.getString("OTHER2"));
				objtmp.put("comment6", inqtap.getString("OTHER3"));
				// objtmp is created once before the loop, so each row overwrites its keys and the
				// same object is appended again.
				arrheader.put(objtmp);
				
				// Reassigned on every row, so the body holds the tree for the last row read.
				arrform = getAssess(inqtap.getString("apsid"), inqtap.getString("apsassessor"), trainingid);
			}
		}
		inqtap.closeConnection();

		objall.put("header", arrheader);
		objall.put("body", arrform);
		return Response.status(200).entity(objall.toString()).build();
	}
	
	/**
	 * Builds a three-level array: one object per form (formdesc, groupAry), one per group
	 * (groupdesc, masAry), one per item (descriptions, ids, max score, score). Each level is a
	 * fresh MTRASSFORMNO query narrowed by the id taken from the level above.
	 */
	public JSONArray getAssess(String p_apsid, String p_apsassessor, String p_trainingid) throws Exception{
		JSONArray grouparr = new JSONArray();

		// These three lookup inquiries are reused inside the loops by resetting the filter and
		// calling refresh; they are closed only once, at the end.
		DbInquiry inqform = new InitialInquiry(up).getDbInquiry("mtrnform");
		DbInquiry inqgroup = new InitialInquiry(up).getDbInquiry("mtrassgrp_sup");
		DbInquiry inqmas = new InitialInquiry(up).getDbInquiry("mtrassgrp");
		
		DbInquiry inqtas_form = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");
		inqtas_form.setFilter("apsid ='"+esc(p_apsid)+"' and apsassessor ='"+esc(p_apsassessor)+"' and trainingid = '"+esc(p_trainingid)+"'");
		inqtas_form.setOrderBy("asfid,asgid,asid");
		// Grouping by asfid yields one row per form, so each form is visited once.
		inqtas_form.setGroupBy("asfid");
		inqtas_form.refresh();

		if(inqtas_form.recCount()>0){
			while(inqtas_form.next()){
				String asfid = inqtas_form.getString("asfid");
				JSONObject formobj = new JSONObject();
				// asfid comes from the database row, not from the request, and is inserted without
				// esc.
				inqform.setFilter("asfid ='"+asfid+"'");
				inqform.refresh();
				if(inqform.next()){
					formobj.put("formdesc", inqform.getString("tdesc"));
				}
				
				DbInquiry inqtas_group = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");
				inqtas_group.setFilter("apsid ='"+esc(p_apsid)+"' and asfid ='"+asfid+"' and apsassessor ='"+esc(p_apsassessor)+"' and trainingid = '"+esc(p_trainingid)+"'");
				inqtas_group.setOrderBy("asfid,asgid,asid");
				// Grouping by asgid yields one row per group within the current form.
				inqtas_group.setGroupBy("asgid");
				inqtas_group.refresh();
				if(inqtas_group.recCount()>0){
					JSONArray groupAry = new JSONArray();
					while(inqtas_group.next()){
						String asgid = inqtas_group.getString("asgid");
						JSONObject groupobj = new JSONObject();
						inqgroup.setFilter("asgid ='"+asgid+"'");
						inqgroup.refresh();
						if(inqgroup.next()){
							groupobj.put("groupdesc", inqgroup.getString("tdesc"));
						}
						
						// Not grouped, so each stored item row for the group produces one entry.
						DbInquiry inqtas_mas = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");
						inqtas_mas.setFilter("apsid ='"+esc(p_apsid)+"' and asgid ='"+asgid+"' and apsassessor ='"+esc(p_apsassessor)+"'"
								+ "  and trainingid = '"+esc(p_trainingid)+"'");
						inqtas_mas.setOrderBy("asfid,asgid,asid");
						inqtas_mas.refresh();
						if(inqtas_mas.recCount()>0){
							JSONArray masAry = new JSONArray();
							while(inqtas_mas.next()){
								String asid = inqtas_mas.getString("asid");
								JSONObject masobj = new JSONObject();
								inqmas.setFilter("asid ='"+asid+"'");
								inqmas.refresh();
								// The item fields are filled only when the master row exists;
								// otherwise an empty object is still appended, keeping positions
								// aligned with the query rows.
								if(inqmas.next()){
									masobj.put("masdesc", inqmas.getString("tdesc"));
									masobj.put("apsid", inqtas_mas.getString("apsid"));
									masobj.put("asid", inqtas_mas.getString("asid"));
									masobj.put("asfid", inqtas_mas.getString("asfid"));
									masobj.put("maxscore", inqtas_mas.getString("asrmaxscore"));
									masobj.put("object", inqmas.getString("asobject"));
									// A missing stored score is reported as "0".
									masobj.put("score", chk.chkNullString(inqtas_mas.getString("asrscore"), "0"));
								}
								masAry.put(masobj);
							}
							groupobj.put("masAry", masAry);
						}
						inqtas_mas.closeConnection();
						groupAry.put(groupobj);
					}
					formobj.put("groupAry", groupAry);
				}
				inqtas_group.closeConnection();
				grouparr.put(formobj);
			}
			// Both exits close the same four inquiries; with no rows the caller gets an empty
			// array.
			inqtas_form.closeConnection(); inqform.closeConnection(); inqgroup.closeConnection(); inqmas.closeConnection();
			return grouparr;
		}
		inqtas_form.closeConnection(); inqform.closeConnection(); inqgroup.closeConnection(); inqmas.closeConnection();
		return grouparr;
	
	}
	
	/**
	 * Expects a body with "apsform" (the same form/groupAry/masAry tree that getAssess produces,
	 * each item carrying apsid, asid, asfid and score), "headdata" (header fields plus
	 * comment1–comment6 and apsstate) and "savetype".
	 */
	@PUT
	@Consumes("application/json")
	public Response save(String str, @Context HttpServletRequest req) throws RemoteException, Exception{
		
		up = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject objitem = new JSONObject(str);
		JSONArray arrform = objitem.getJSONArray("apsform");
		JSONArray assessordata = objitem.getJSONArray("headdata");
		JSONArray arrgroup = new JSONArray();
		JSONArray arrmas = new JSONArray();
		
		JSONObject objmas = new JSONObject();
		JSONObject objgroup = new JSONObject();
		JSONObject objassess = new JSONObject();
		// Only the first headdata element is used.
		objassess = assessordata.getJSONObject(0);
		
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		// Bound parameters are used here and the company is also matched, so the ownership check
		// is limited to the session's company.
		inqtap.setFilter("companyid = ? and apsid = ? and trainingid = ? and apsassessor = ? and astid='tn_aps01'", up.get("companyid"), objassess.getString("apsid"), objassess.getString("trainingid"), objassess.getString("apsassessor"));
		inqtap.refresh();
		// False both when no row is found and when the stored assessor differs; in either case
		// nothing is written.
		boolean mine = inqtap.next() && inqtap.getString("apsassessor").equalsIgnoreCase(up.get("employeeid"));
		inqtap.closeConnection();
		if(!mine){
			return Response.status(401).entity("").build();
		}
		
		// A single record object is reused for every item; the key fields are set before search()
		// and the score after it, so the lookup uses apsid, trainingid, assessor, asid, asfid and
		// company.
		DbRecord rectas = new InitialRecord(up).getDbRecord("MTRASSFORMNO");
		String tmpscore = "0";
		for(int i=0; i<arrform.length(); i++){
			arrgroup = arrform.getJSONObject(i).getJSONArray("groupAry");
			
			for(int k=0; k<arrgroup.length(); k++){
				arrmas = arrgroup.getJSONObject(k).getJSONArray("masAry");
				
				for(int j=0; j<arrmas.length(); j++){
					objmas = arrmas.getJSONObject(j);
					tmpscore = chk.chkNullString(objmas.getString("score"), "0");
					rectas.set("apsid", objmas.getString("apsid"));
					// trainingid and assessor come from the header, while apsid, asid and asfid
					// come from each item.
					rectas.set("trainingid", objassess.getString("trainingid"));
					rectas.set("apsassessor", objassess.getString("apsassessor"));
					rectas.set("asid", objmas.getString("asid"));
					rectas.set("asfid", objmas.getString("asfid"));
					rectas.set("companyid", up.get("companyid"));
					rectas.search();
					rectas.set("asrscore", tmpscore);
					rectas.save();
					
				}
			}
			
		}
		
		// The header is written the same way: set the keys, search, then overwrite the six comment
		// columns.
		DbRecord rectap = new InitialRecord(up).getDbRecord("MTRASSFORM");
		rectap.set("apsid", objassess.getString("apsid"));
		rectap.set("apsassessor", objassess.getString("apsassessor"));
		rectap.set("trainingid", objassess.getString("trainingid"));
		rectap.set("companyid", up.get("companyid"));
		rectap.search();
		rectap.set("apscomment",objassess.getString("comment1"));
		rectap.set("APSAPPCOMMENT1", objassess.getString("comment2"));
		rectap.set("APSAPPCOMMENT2", objassess.getString("comment3"));
		rectap.set("OTHER1", objassess.getString("comment4"));
		rectap.set("OTHER2", objassess.getString("comment5"));
		rectap.set("OTHER3", objassess.getString("comment6"));

		// Applies state transitions based on the client-supplied apsstate: savetype "1" with state
		// "0" or "C" sets "1"; savetype "0" with state "0" sets "C". For example, savetype "1"
		// with "C" gives "1", while savetype "0" with "C" leaves apsstate unchanged.
		if(objitem.getString("savetype").equalsIgnoreCase("1") && (objassess.getString("apsstate").equalsIgnoreCase("0") || objassess.getString("apsstate").equalsIgnoreCase("C"))){
			rectap.set("apsstate", "1");	
		}
		else if(objitem.getString("savetype").equalsIgnoreCase("0") && objassess.getString("apsstate").equalsIgnoreCase("0")){
			rectap.set("apsstate", "C");
		}
		rectap.save();
	
		// Success is a 200 with an empty body; the client must call GET again to see the saved
		// values.
		return Response.status(200).entity("").build();
	}
}
