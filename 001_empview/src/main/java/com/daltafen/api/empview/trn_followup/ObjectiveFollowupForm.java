/*
 * Loads and saves one training follow-up assessment. get returns a header, built from the
 * MTRASSFORM row plus the related people, training, comments and three picture names. It also
 * returns a body from getAssess, which nests scored items by form and group out of MTRASSFORMNO.
 * save takes the same nested shape back, writes each item's score into MTRASSFORMNO, then updates
 * the header row's pictures, comments and state. Both endpoints answer 401 unless the signed-in
 * employee is the row's assessor or first approver. getAssess relies on the profile field that get
 * sets.
 */
package com.daltafen.api.empview.trn_followup;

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

@Path("/empview/trn_followup/ObjectiveFollowupForm")
public class ObjectiveFollowupForm
{ 
 	/**
 	 * Session profile of the current request. It is set first thing in get and in save, and
 	 * getAssess reads it.
 	 */
 	UProfile up = null;
 	/**
 	 * Supplies fallback values for empty fields, such as "DEFAULT.gif" for pictures and "0" for
 	 * scores.
 	 */
 	CheckNull chk = new CheckNull();
 	String masnull = "";
  	@GET
  	@Path("/{apsid}/{trainingid}/{apsassessor}")
  	@Produces("application/json")
  	public Response get(@PathParam("apsid")String apsid,@PathParam("trainingid")String trainingid,@PathParam("apsassessor")String apsassessor,@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {
    	up = (UProfile)req.getSession().getAttribute("userprofile");
		// escape quotes before the values go into filters
		apsid = apsid.replace("'", "''");
		trainingid = trainingid.replace("'", "''");
		apsassessor = apsassessor.replace("'", "''");
		JSONObject objall = new JSONObject();
		JSONArray arrheader = new JSONArray();
		JSONArray arrform = new JSONArray();
		JSONObject objtmp = new JSONObject();
		
		JSONArray arrpic = new JSONArray();
	
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		// The three path values plus the fixed form type TRN_APS10 narrow the lookup to one
		// assessment.
		inqtap.setFilter(
				  "apsid ='"+apsid+"'"
				+" and trainingid = '"+trainingid+"'"
				+" and apsassessor ='"+apsassessor+"'"
				+" and astid='TRN_APS10'"
					);
	
		inqtap.refresh();
				if(inqtap.recCount() > 0)
				{
					while(inqtap.next())
					{
						// The caller's employee id must equal the assessor or the first approver,
						// compared ignoring case. Otherwise the inquiry is closed and an empty 401
						// is returned.
						if(!inqtap.getString("apsassessor").equalsIgnoreCase(up.get("employeeid")) && !inqtap.getString("apsapprove1").equalsIgnoreCase(up.get("employeeid"))){
							inqtap.closeConnection();
							return Response.status(401).entity("").build();
						}
						CscCalendar apsDate = new CscCalendar(inqtap.getString("edit_date"));
						objtmp.put("apsid", inqtap.getString("apsid"));
						objtmp.put("apsstate", inqtap.getString("apsstate"));
						objtmp.put("trainingid", inqtap.getString("trainingid"));
						objtmp.put("apsassessor", inqtap.getString("apsassessor"));
						objtmp.put("boss", inqtap.getString("apsapprove1"));
						DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");	
						DbInquiry pos = new InitialInquiry(up).getDbInquiry("mposition");
						DbInquiry bu5 = new InitialInquiry(up).getDbInquiry("mbu5");
						inqemp.setColumn("*");
						// The position and bu5 inquiries are attached as children, so their
						// descriptions can be read from the same employee row with the
						// two-argument getString.
						inqemp.putChild(pos);
						inqemp.putChild(bu5);
						inqemp.setFilter("employeeid='"+inqtap.getString("apsassessor")+"'");
						inqemp.refresh();inqemp.next();
						
						objtmp.put("fullname", inqemp.getString("fullname_noprefix"));
						objtmp.put("position", inqemp.getString("mposition","tdesc"));
						objtmp.put("bu5",inqemp.getString("mbu5","tdesc"));

						//apsapprove1

						inqemp.setFilter("employeeid='"+inqtap.getString("apsapprove1")+"'");
						// The same employee inquiry is re-filtered and refreshed to get the
						// approver's name. This is why the assessor's name, position and bu5 are
						// read before this step.
						inqemp.refresh();inqemp.next();
						objtmp.put("bossname", inqemp.getString("fullname_noprefix"));
						inqemp.closeConnection();pos.closeConnection();bu5.closeConnection();
						// The approver date is shown only in state 2. Every other state gets "-".
						if(inqtap.getString("apsstate").equalsIgnoreCase("2")){
							objtmp.put("bossapsdate", apsDate.getDDMMYYYY());
						}else{
							objtmp.put("bossapsdate", "-");
						}
											
						DbInquiry inqtrain = new InitialInquiry(up).getDbInquiry("ttraining");	
						DbInquiry inqloc = new InitialInquiry(up).getDbInquiry("MTRLOCATION");
						DbInquiry inqourse = new InitialInquiry(up).getDbInquiry("mcourse");
						inqtrain.setColumn("*");
						// Course and location are attached as children, so the course code,
						// description and location text can be read from the training row.
						inqtrain.putChild( inqourse );inqtrain.putChild( inqloc );
						inqtrain.setFilter("trainingid ='"+trainingid+"'");
						inqtrain.refresh();inqtrain.next();

						objtmp.put("course",inqtrain.getString("mcourse","crsid")+" : "+inqtrain.getString("mcourse","crsdesc"));
						objtmp.put("train_type", inqtrain.getString("train_type"));
						objtmp.put("datetrain", new CscCalendar(inqtrain.getString("classdatefrm")).getDDMMYYYY());
						objtmp.put("people", inqtrain.getString("validmax"));
						objtmp.put("location", inqtrain.getString("MTRLOCATION","locdesc"));
						inqtrain.closeConnection();inqourse.closeConnection();inqloc.closeConnection();
						
						objtmp.put("comment1", inqtap.getString("apscomment"));
						objtmp.put("comment2", inqtap.getString("APSAPPCOMMENT1"));
						objtmp.put("chk1", inqtap.getString("APSSTATUS"));
						objtmp.put("chk2", inqtap.getString("APSAPPSTATUS1"));
						
						// There are always three picture slots. fieldnum is c+1, so c=2 reads
						// column other3. An empty column falls back to DEFAULT.gif.
						for(int c=0; c<3;c++){
							JSONObject objpic = new JSONObject();
							int fieldnum = c + 1;
							objpic.put("pic",chk.chkNullString(inqtap.getString("other"+fieldnum), "DEFAULT.gif"));
							arrpic.put(objpic);					
						}	
		
						objtmp.put("pic", arrpic);
						arrheader.put(objtmp);

						// The body is the nested form, group and item list for this row's
						// assessment, training and assessor.
						arrform = getAssess(inqtap.getString("apsid"),inqtap.getString("apsassessor"),trainingid);
					}
				
				}
				inqtap.closeConnection();
				objall.put("header",arrheader);
				objall.put("body",arrform);
		return Response.status(200).entity(objall.toString()).build();
	}
   	
   	/**
   	 * Builds [{formdesc, groupAry:[{groupdesc, masAry:[item…]}]}], the same shape that save walks.
   	 * The outer query groups MTRASSFORMNO by asfid and the middle one groups by asgid within that
   	 * form. The inner query lists the item rows of each group. The three description inquiries are
   	 * reused with a new filter per key and closed once at the end. Each per-key MTRASSFORMNO query
   	 * is closed inside the loop that opened it. When nothing matches, the result is an empty
   	 * array.
   	 */
   	public JSONArray getAssess(String p_apsid,String p_apsassessor,String p_trainingid) throws Exception {
   		
   		JSONArray grouparr = new JSONArray();
   		
	
		DbInquiry inqform = new InitialInquiry(up).getDbInquiry("mtrnform");
		DbInquiry inqgroup = new InitialInquiry(up).getDbInquiry("mtrassgrp_sup");
		DbInquiry inqmas = new InitialInquiry(up).getDbInquiry("mtrassgrp");		
	//ForM		
		DbInquiry inqtas_form = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");				
		inqtas_form.setFilter("apsid ='"+p_apsid+"'"
						+" and apsassessor ='"+p_apsassessor+"'"
						+" and trainingid = '"+p_trainingid+"'");		
		inqtas_form.setGroupBy("asfid");
		inqtas_form.refresh();
		if(inqtas_form.recCount() >0)
		{
			while(inqtas_form.next())
			{
				String asfid = inqtas_form.getString("asfid");
				JSONObject formobj = new JSONObject();
				inqform.setFilter("asfid ='"+asfid+"'");
				inqform.refresh();
				// A form with no description row is still added, just without formdesc. Groups are
				// handled the same way with groupdesc.
				if(inqform.next()){
					formobj.put("formdesc", inqform.getString("tdesc"));
				}
	//GROUP
				DbInquiry inqtas_group = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");				
				inqtas_group.setFilter("apsid ='"+p_apsid+"'"
								+" and asfid ='"+asfid+"'"
								+" and apsassessor ='"+p_apsassessor+"'"
								+" and trainingid = '"+p_trainingid+"'");		
				inqtas_group.setGroupBy("asgid");
				inqtas_group.refresh();
				if(inqtas_group.recCount() >0)
				{
				JSONArray groupAry = new JSONArray();
				while(inqtas_group.next())
					{
					String asgid = inqtas_group.getString("asgid");
					JSONObject groupobj = new JSONObject();
					inqgroup.setFilter("asgid ='"+asgid+"'");
					inqgroup.refresh();
					if(inqgroup.next()){
						groupobj.put("groupdesc", inqgroup.getString("tdesc"));	
					}
	//MAS INTO SUP
					DbInquiry inqtas_mas = new InitialInquiry(up).getDbInquiry("MTRASSFORMNO");				
					inqtas_mas.setFilter("apsid ='"+p_apsid+"'"
									+" and asgid ='"+asgid+"'"
									+" and apsassessor ='"+p_apsassessor+"'"
									+"  and trainingid = '"+p_trainingid+"'");		
					inqtas_mas.refresh();
					if(inqtas_mas.recCount() >0)
					{
						JSONArray masAry = new JSONArray();
						while(inqtas_mas.next())
						{
							String asid = inqtas_mas.getString("asid");
							JSONObject masobj = new JSONObject();
							inqmas.setFilter("asid ='"+asid+"'");
							inqmas.refresh();
							// When no master row exists for the asid, an empty object is still
							// appended to masAry for that item row.
							if(inqmas.next())
							{
								
								masobj.put("masdesc", inqmas.getString("tdesc"));
								masobj.put("apsid", inqtas_mas.getString("apsid"));
								masobj.put("asid", inqtas_mas.getString("asid"));
								masobj.put("asfid", inqtas_mas.getString("asfid"));
								masobj.put("maxscore", inqtas_mas.getString("asrmaxscore"));
								masobj.put("object", inqmas.getString("asobject"));
								// A missing score is reported as "0". maxscore is passed on as
								// stored.
								masobj.put("score",chk.chkNullString(inqtas_mas.getString("asrscore"),"0"));
							}
							masAry.put(masobj);
						}
						// masAry is added only when the group has item rows. In the same way,
						// groupAry is added only when the form has group rows.
						groupobj.put("masAry", masAry);
						
	//END MAS
					}
					inqtas_mas.closeConnection();
					groupAry.put(groupobj);
					}
					formobj.put("groupAry", groupAry);
	//END GROUP
				}
				inqtas_group.closeConnection();
				grouparr.put(formobj);
			}
			inqtas_form.closeConnection();inqform.closeConnection();inqgroup.closeConnection();inqmas.closeConnection();
			return grouparr;
		}
		else
		{		
			// Both branches close the same four inquiries. This path returns the still-empty
			// array.
			inqtas_form.closeConnection();inqform.closeConnection();inqgroup.closeConnection();inqmas.closeConnection();
			return grouparr;
		}
	}
  	//Save
  	@PUT
	@Consumes("application/json")
  	public Response save(String str,@Context HttpServletRequest req) throws RemoteException,Exception  {
		// The body carries apsform, nested as getAssess produces it, plus headdata (only its first
		// element is used) and savetype.
		up = (UProfile)req.getSession().getAttribute("userprofile");
  		JSONObject objitem = new JSONObject(str);
  		JSONArray arrform = objitem.getJSONArray("apsform");
  		JSONArray assessordata =  objitem.getJSONArray("headdata");
  		JSONArray arrgroup = new JSONArray();
		JSONArray arrmas = new JSONArray();
		JSONObject objmas = new JSONObject();
		
		JSONArray arrpic = new JSONArray();
		JSONObject objpic = new JSONObject();
		
		JSONObject objassess = new JSONObject();
			objassess = assessordata.getJSONObject(0);
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		// Here the values are bound as parameters, and the session's company id is added to the
		// key.
		inqtap.setFilter("companyid = ? and apsid = ? and trainingid = ? and apsassessor = ? and astid='TRN_APS10'", up.get("companyid"), objassess.getString("apsid"), objassess.getString("trainingid"), objassess.getString("apsassessor"));
		inqtap.refresh();
		// If no row matches, next() returns false and no field is read, so mine stays false and
		// the request gets 401.
		boolean mine = inqtap.next() && (inqtap.getString("apsassessor").equalsIgnoreCase(up.get("employeeid")) || inqtap.getString("apsapprove1").equalsIgnoreCase(up.get("employeeid")));
		inqtap.closeConnection();
		if(!mine){
			return Response.status(401).entity("").build();
		}
		// One record object is reused for every item. Its key fields are set again on each pass.
		DbRecord rectas = new InitialRecord(up).getDbRecord("MTRASSFORMNO");
		String tmpscore = "0";
			for(int i=0;i<arrform.length();i++)						//asf
			{		
				arrgroup = arrform.getJSONObject(i).getJSONArray("groupAry");
				for(int k=0;k<arrgroup.length();k++)				//group
				{		
					arrmas = arrgroup.getJSONObject(k).getJSONArray("masAry");
						for(int j=0;j<arrmas.length();j++)			//mas
						{				
							objmas = arrmas.getJSONObject(j);
												
							//ค้นหาค่าที่เคยบันทึกไว้ แล้งอัพเดตข้อมูล
								//add
								tmpscore = chk.chkNullString(objmas.getString("score"),"0");									
								// The key fields are set before search() so that the lookup
								// targets this item's stored row. The score is set only after the
								// search.
								rectas.set("apsid",objassess.getString("apsid"));		
								rectas.set("trainingid", objassess.getString("trainingid"));
								rectas.set("apsassessor", objassess.getString("apsassessor"));	
								rectas.set("asid", objmas.getString("asid"));
								rectas.set("asfid", objmas.getString("asfid"));
								rectas.set("companyid", up.get("companyid"));
								rectas.search();
								
								//update
								rectas.set("asrscore",tmpscore);								
								// Saves the item with its new score. A score that chkNullString
								// treats as empty is stored as "0".
								rectas.save();
								
						}
				}
				
			}
			// The header row is located by apsid, assessor, training id and company, the same
			// values used in the access check above.
			DbRecord rectap = new InitialRecord(up).getDbRecord("MTRASSFORM");
			rectap.set("apsid",objassess.getString("apsid"));	
			rectap.set("apsassessor", objassess.getString("apsassessor"));
			rectap.set("trainingid", objassess.getString("trainingid"));
			rectap.set("companyid", up.get("companyid"));
			rectap.search();						
			
			arrpic = objassess.getJSONArray("pic");
			// Picture entry o goes to column other(o+1), so three entries fill other1, other2 and
			// other3. How many columns are written follows the array length.
			for(int o=0; o<arrpic.length();o++){
				int fieldnum = o + 1;
				objpic = arrpic.getJSONObject(o);
				rectap.set("other"+fieldnum,objpic.getString("pic"));							
			}	
			rectap.set("apscomment",objassess.getString("comment1"));
			rectap.set("APSAPPCOMMENT1",objassess.getString("comment2"));
			rectap.set("APSSTATUS",objassess.getString("chk1"));
			rectap.set("APSAPPSTATUS1",objassess.getString("chk2"));
						
			// The state moves according to savetype. With "1", state 0 or C becomes 1, and state 1
			// or D becomes 2. With "0", state 0 becomes C, and state 1 becomes D. All values are
			// compared ignoring case. For example, savetype 1 with state D sets 2. Any other pair
			// leaves apsstate as found by search() before saving.
			if(objitem.getString("savetype").equalsIgnoreCase("1") && (objassess.getString("apsstate").equalsIgnoreCase("0") || objassess.getString("apsstate").equalsIgnoreCase("C"))){
				rectap.set("apsstate","1");
			}else if(objitem.getString("savetype").equalsIgnoreCase("1") && (objassess.getString("apsstate").equalsIgnoreCase("1") || objassess.getString("apsstate").equalsIgnoreCase("D"))){
				rectap.set("apsstate","2");
			}else if(objitem.getString("savetype").equalsIgnoreCase("0") && objassess.getString("apsstate").equalsIgnoreCase("0")){
				rectap.set("apsstate","C");
			}else if(objitem.getString("savetype").equalsIgnoreCase("0") && objassess.getString("apsstate").equalsIgnoreCase("1")){
				rectap.set("apsstate","D");
			}
			rectap.save();						
			
			return Response.status(200).entity("").build();
		}
}
