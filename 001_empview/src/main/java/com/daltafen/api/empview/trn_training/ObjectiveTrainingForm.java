/*
 * Reads and saves one TRN_APS20 training assessment for its assessor. GET checks that the
 * MTRASSFORM header belongs to the session user. It then builds a header object from the training,
 * course, location, room and main-trainer records. getAssess adds a nested form → group → item
 * body built from MTRASSFORMNO rows. PUT repeats the ownership check, writes each item score back
 * to MTRASSFORMNO, and then updates the header comments, totals and state. Each handler sets the
 * up field before any other lookup uses it.
 */
package com.daltafen.api.empview.trn_training;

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

@Path("/empview/trn_training/ObjectiveTrainingForm")
public class ObjectiveTrainingForm {

	/**
	 * Session profile. It is set at the start of get and save, and getAssess reads it when it
	 * opens inquiries.
	 */
	UProfile up = null;
	/**
	 * Used to turn a null score into "0" in both reading and saving.
	 */
	CheckNull chk = new CheckNull();
	String masnull = "";

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String quote(String value) {
		// Example: O'Neil becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	@GET
	@Path( "/{apsid}/{trainingid}/{apsassessor}" )
	@Produces( MediaType.APPLICATION_JSON )
	public Response get(
			@PathParam("apsid") String apsid,
			@PathParam("trainingid") String trainingid,
			@PathParam("apsassessor") String apsassessor,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {

		up = (UProfile) req.getSession().getAttribute("userprofile");

		JSONObject objall  = new JSONObject();
		JSONArray arrheader = new JSONArray();
		JSONArray arrform = new JSONArray();
		JSONObject objtmp = new JSONObject();

		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		// All three path values are quoted, and the astid condition limits the match to this form
		// type.
		inqtap.setFilter("apsid ='"+quote(apsid)+"' and trainingid = '"+quote(trainingid)+"' and apsassessor ='"+quote(apsassessor)+"' and astid='TRN_APS20'");
		inqtap.refresh();
		
		if ( inqtap.recCount() > 0 ) {
			while ( inqtap.next() ) {

				// The comparison ignores case. On a mismatch the connection is closed before
				// returning 401, because the close after the loop would be skipped.
				if ( !inqtap.getString("apsassessor").equalsIgnoreCase(up.get("employeeid")) ) {
					inqtap.closeConnection();
					return Response.status(401).entity("").build();
				}

				CscCalendar enddate = new CscCalendar(inqtap.getString("edit_date"));

				objtmp.put("apsid",inqtap.getString("apsid"));
				objtmp.put("apsstate", inqtap.getString("apsstate"));
				objtmp.put("trainingid", inqtap.getString("trainingid"));
				objtmp.put("apsassessor", inqtap.getString("apsassessor"));
				objtmp.put("boss", inqtap.getString("apsapprove1"));

				DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
				DbInquiry pos = new InitialInquiry(up).getDbInquiry("mposition");
				DbInquiry bu5 = new InitialInquiry(up).getDbInquiry("mbu5");
				inqemp.setColumn("*");
				inqemp.putChild( pos );		
				inqemp.putChild( bu5 );
				inqemp.closeConnection();
				pos.closeConnection();
				bu5.closeConnection();
				
				DbInquiry inqtrain = new InitialInquiry(up).getDbInquiry("ttraining");
				DbInquiry inqloc = new InitialInquiry(up).getDbInquiry("MTRLOCATION");
				DbInquiry inqroom = new InitialInquiry(up).getDbInquiry("MTRROOM");
				DbInquiry inqourse = new InitialInquiry(up).getDbInquiry("mcourse");				
				inqtrain.setColumn("*");
				// Attaching the child inquiries lets getString(table, column) read course,
				// location and room fields through the training row.
				inqtrain.putChild( inqourse );		
				inqtrain.putChild( inqloc );				
				inqtrain.putChild( inqroom );
				inqtrain.setFilter("trainingid ='"+quote(trainingid) +"'");
				inqtrain.refresh();
				inqtrain.next();
				
				objtmp.put("course", inqtrain.getString("mcourse", "crsid")+" : "+inqtrain.getString("mcourse", "crsdesc"));
				objtmp.put("train_type", inqtrain.getString("train_type"));
				objtmp.put("datetrain", new CscCalendar(inqtrain.getString("classdatefrm")).getDDMMYYYY());
				objtmp.put("people", inqtrain.getString("validmax"));
				// Room description, then location description, separated by a space.
				objtmp.put("location", inqtrain.getString("MTRROOM", "roomdesc")+" "+inqtrain.getString("MTRLOCATION", "locdesc"));
				objtmp.put("timetrain", inqtrain.getString("timestart")+" - "+inqtrain.getString("timestop"));	
				inqtrain.closeConnection();
				inqourse.closeConnection();
				inqloc.closeConnection();
				inqroom.closeConnection();

				DbInquiry inqtrner = new InitialInquiry(up).getDbInquiry("ttraintrner");
				DbInquiry inqtrner0 = new InitialInquiry(up).getDbInquiry("MTRAINER");
				inqtrner.setColumn("*");
				inqtrner.putChild(inqtrner0);
				// maintrner = '1' selects the main trainer. Only the first matching row is read.
				inqtrner.setFilter("trainingid ='"+quote(trainingid)+"' and maintrner = '1'");
				inqtrner.refresh();
				inqtrner.next();
				
				objtmp.put("trner_fullname", inqtrner.getString("MTRAINER", "fullname"));
				inqtrner.closeConnection();
				inqtrner0.closeConnection();
				
				// These four keys are the same names that save reads back from headdata.
				objtmp.put("comment1", inqtap.getString("apscomment"));
				objtmp.put("comment2", inqtap.getString("APSAPPCOMMENT1"));
				objtmp.put("score_1", inqtap.getString("apssumscore"));
				objtmp.put("score_2", inqtap.getString("apssumscore1"));
				
				arrheader.put(objtmp);

				// arrform is replaced on every pass, so if several header rows matched, the body
				// holds only the last row's items.
				arrform = getAssess(inqtap.getString("apsid"),inqtap.getString("apsassessor"),trainingid);

			}
		}
		inqtap.closeConnection();
		
		objall.put("header",arrheader);
		objall.put("body",arrform);

		return Response.status(200).entity(objall.toString()).build();

	}

	/**
	 * Makes three nested passes over MTRASSFORMNO. The first groups by asfid to give forms, the
	 * second groups by asgid within each form, and the third reads each item row of a group.
	 * Descriptions come from mtrnform, mtrassgrp_sup and mtrassgrp. Those three lookup inquiries
	 * are re-filtered for each id and closed once at the end. Result shape: [{formdesc,
	 * groupAry:[{groupdesc, masAry:[{masdesc, apsid, asid, asfid, maxscore, object, score}]}]}].
	 */
	public JSONArray getAssess (String p_apsid,String p_apsassessor,String p_trainingid) throws Exception {

		JSONArray grouparr  = new JSONArray();
		DbInquiry inqform = new InitialInquiry(up).getDbInquiry("mtrnform");	
		DbInquiry inqgroup = new InitialInquiry(up).getDbInquiry("mtrassgrp_sup");
		DbInquiry inqmas = new InitialInquiry(up).getDbInquiry("mtrassgrp");

		DbInquiry inqtas_form = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");
		inqtas_form.setFilter("apsid ='"+quote(p_apsid)+"' and apsassessor ='"+quote(p_apsassessor)+"' and trainingid = '"+quote(p_trainingid)+"'");
		inqtas_form.setGroupBy("asfid");
		inqtas_form.refresh();		
		if ( inqtas_form.recCount() > 0 ) {
			while ( inqtas_form.next() ) {	

				String asfid = inqtas_form.getString("asfid");
				JSONObject formobj = new JSONObject();

				inqform.setFilter("asfid ='"+asfid+"'");		
				inqform.refresh();		
				// If no form description is found, the form object simply has no formdesc key.
				if ( inqform.next() ) {	
					formobj.put("formdesc", inqform.getString("tdesc"));
				}
				
				//group
				DbInquiry inqtas_group = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");
				inqtas_group.setFilter("apsid ='"+quote(p_apsid) +"' and asfid ='"+asfid +"' and apsassessor ='"+quote(p_apsassessor)+"' and trainingid = '"+quote(p_trainingid)+"'"  );					
				inqtas_group.setGroupBy("asgid");
				inqtas_group.refresh();		
				if ( inqtas_group.recCount() > 0 ) {
					JSONArray groupAry = new JSONArray();

					while ( inqtas_group.next() ) {	

						String asgid = inqtas_group.getString("asgid");
						JSONObject groupobj = new JSONObject();

						inqgroup.setFilter("asgid ='"+asgid +"'");		
						inqgroup.refresh();		
						if ( inqgroup.next() ) {	
							groupobj.put("groupdesc", inqgroup.getString("tdesc"));
						}

						DbInquiry inqtas_mas = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");
						// Items are selected by asgid together with the apsid, assessor and
						// training keys.
						inqtas_mas.setFilter("apsid ='"+quote(p_apsid) +"' and asgid ='"+asgid +"' and apsassessor ='"+quote(p_apsassessor)+"'  and trainingid = '"+quote(p_trainingid)+"'");		
						inqtas_mas.refresh();		
						if ( inqtas_mas.recCount() > 0 ) {
							JSONArray masAry = new JSONArray();

							while ( inqtas_mas.next() ) {	

								String asid = inqtas_mas.getString("asid");
								JSONObject masobj = new JSONObject();

								inqmas.setFilter("asid ='"+asid +"'");		
								inqmas.refresh();		
								// When no mtrassgrp row matches, masobj stays empty but is still
								// appended below.
								if ( inqmas.next() ) {	
									masobj.put("masdesc", inqmas.getString("tdesc"));
									masobj.put("apsid",inqtas_mas.getString("apsid"));
									masobj.put("asid",inqtas_mas.getString("asid"));
									masobj.put("asfid", inqtas_mas.getString("asfid"));
									masobj.put("maxscore",inqtas_mas.getString("asrmaxscore"));
									masobj.put("object",inqmas.getString("asobject"));
									// A null stored score is reported as "0".
									masobj.put("score",chk.chkNullString(inqtas_mas.getString("asrscore"),"0"));
								}

								masAry.put(masobj);

							}
							// masAry and groupAry are added only when their queries return rows,
							// so a client must allow for those keys being absent.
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
			// Both branches close the same four inquiries. With no MTRASSFORMNO rows, the caller
			// gets an empty array.
			inqtas_form.closeConnection();
			inqform.closeConnection();
			inqgroup.closeConnection();
			inqmas.closeConnection();
			return grouparr;
		}
		else {
			inqtas_form.closeConnection();
			inqform.closeConnection();
			inqgroup.closeConnection();
			inqmas.closeConnection();
			return grouparr;
		}
	}

	/**
	 * Expects a body of the form {savetype, headdata:[header], apsform:[forms]}. headdata[0]
	 * carries the header fields returned by get, and apsform has the same shape as get's body.
	 */
	@PUT
	@Consumes( MediaType.APPLICATION_JSON )
	public Response save(String reqBody, @Context HttpServletRequest req) throws RemoteException, Exception {

		up = (UProfile) req.getSession().getAttribute("userprofile");

		JSONObject objitem = new JSONObject(reqBody);

		JSONArray arrform = objitem.getJSONArray("apsform");
		JSONArray assessordata = objitem.getJSONArray("headdata");
		JSONArray arrgroup = new JSONArray();
		JSONArray arrmas = new JSONArray();
		JSONObject objmas = new JSONObject();
		JSONObject objgroup = new JSONObject();
		JSONObject objform = new JSONObject();
		JSONObject objassess = new JSONObject();

		objassess = assessordata.getJSONObject(0);

		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		// A bound-parameter filter that also restricts the match to the user's companyid.
		inqtap.setFilter("companyid = ? and apsid = ? and trainingid = ? and apsassessor = ? and astid='TRN_APS20'", up.get("companyid"), objassess.getString("apsid"), objassess.getString("trainingid"), objassess.getString("apsassessor"));
		inqtap.refresh();
		// mine is true only when a row exists and its assessor matches the session employee;
		// otherwise the request gets 401.
		boolean mine = inqtap.next() && inqtap.getString("apsassessor").equalsIgnoreCase(up.get("employeeid"));
		inqtap.closeConnection();
		if ( !mine ) {
			return Response.status(401).entity("").build();
		}

		// One record object is reused for every item: set the keys, search, set the score, then
		// save.
		DbRecord rectas = new InitialRecord(up).getDbRecord("MTRASSFORMNO");
		String tmpscore = "0";
		
		for ( int i=0 ; i<arrform.length() ; i++ ) {
			
			objform = new JSONObject();			
			objform = arrform.getJSONObject(i);	
			
			arrgroup = objform.getJSONArray("groupAry");
			
			for ( int k = 0 ; k<arrgroup.length() ; k++ ) {
				
				objgroup = new JSONObject();
				objgroup = arrgroup.getJSONObject(k);

				arrmas = objgroup.getJSONArray("masAry");
				
				for (int j=0 ; j<arrmas.length() ; j++ ){
					
				objmas = new JSONObject();
				objmas = arrmas.getJSONObject(j);
				
				// getString throws if the score key is missing; chkNullString supplies "0" as the
				// fallback.
				tmpscore = chk.chkNullString(objmas.getString("score"),"0");
				
				// apsid comes from each item, while trainingid and apsassessor come from the
				// header.
				rectas.set("apsid", objmas.getString("apsid"));
				rectas.set("trainingid", objassess.getString("trainingid"));
				rectas.set("apsassessor", objassess.getString("apsassessor"));
				rectas.set("asid", objmas.getString("asid"));
				rectas.set("asfid", objmas.getString("asfid"));
				rectas.set("companyid", up.get("companyid"));
					
				// The keys are set before search so the lookup uses them. The score is set
				// afterwards, so it is not part of the match.
				rectas.search();
				rectas.set("asrscore", tmpscore);
				rectas.save();
				}
			}			
		}
		
		DbRecord rectap = new InitialRecord(up).getDbRecord("MTRASSFORM");

		rectap.set("apsid", objassess.getString("apsid"));
		rectap.set("apsassessor", objassess.getString("apsassessor"));
		rectap.set("trainingid", objassess.getString("trainingid"));
		rectap.set("companyid", up.get("companyid"));
		rectap.search();
		rectap.set("apscomment", objassess.getString("comment1"));
		rectap.set("APSAPPCOMMENT1", objassess.getString("comment2"));
		rectap.set("apssumscore", objassess.getString("score_1"));
		rectap.set("apssumscore1", objassess.getString("score_2"));
		
		// The state moves from the client-sent apsstate. Savetype "1" with state "0" or "C" gives
		// "1". Savetype "0" with state "0" gives "C". Any other pair leaves apsstate unchanged;
		// for example, a draft save on a form already in state "1" keeps "1".
		if ( ( objitem.getString("savetype").equalsIgnoreCase("1") ) && ( objassess.getString("apsstate").equalsIgnoreCase("0") || objassess.getString("apsstate").equalsIgnoreCase("C") ) ) {
			rectap.set("apsstate", "1");
		}
		else if ( ( objitem.getString("savetype").equalsIgnoreCase("0") ) && ( objassess.getString("apsstate").equalsIgnoreCase("0")) ){
			rectap.set("apsstate", "C");
		}
		
		rectap.save();
		return Response.status(200).entity("").build();
	}
}
