/*
 * Serves, as JSON, the list of training follow-up assessments that belong to the signed-in
 * employee. The path segment decides whether MTRASSFORM rows are matched on the approver column or
 * the assessor column. For each matching row, getCourse resolves the course through the training
 * record, the assessor's name and the class dates are looked up, and one entry is added to
 * listfollowData. Rows whose course lookup finds nothing are left out. getCourse reads the profile
 * field that get sets, so get must run first.
 */
package com.daltafen.api.empview.trn_followup;

import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/trn_followup/ListFollowup")
public class ListFollowup 
{
	/**
	 * Session profile of the current request. It is set at the start of get and read by getCourse
	 * to open its inquiries.
	 */
	UProfile up = null;		
	
	
  	@GET
  	@Path("/{page}")
  	@Produces("application/json")
  	public Response get(@PathParam("page")String page,@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {
		up = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject objall = new JSONObject();		
		JSONArray arrlist = new JSONArray();
		JSONObject objlist = new JSONObject();		
		CscCalendar apsDate = new CscCalendar();
		ReportUDF syscode = new ReportUDF();

	
		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		DbInquiry inqcourse = null;
	
		inqtap.setColumn("*");
	
		// Only the word "boss", in any case, filters on the approver column. Any other page value,
		// such as "self", filters on the assessor column.
		if(page.equalsIgnoreCase("boss")){
			inqtap.setFilter("astid ='TRN_APS10' and apsapprove1 ='"+up.get("employeeid")+"'");
		}else{
			inqtap.setFilter("astid ='TRN_APS10' and apsassessor ='"+up.get("employeeid")+"'");
		}
		inqtap.refresh();
		if(inqtap.recCount() > 0){
			while(inqtap.next()){
				objlist = new JSONObject();
				// getCourse leaves its inquiry open, so the previous row's course inquiry is
				// closed before it is replaced. The last one is closed after the loop.
				if(inqcourse != null) inqcourse.closeConnection();
				inqcourse = getCourse(inqtap.getString("trainingid"));
				// An empty course result skips the whole row, so that assessment never reaches
				// listfollowData.
				if(inqcourse.recCount() > 0){
					inqcourse.next(); apsDate = new CscCalendar(inqtap.getString("edit_date"));	
					objlist.put("apsid", inqtap.getString("apsid"));	objlist.put("Course", inqcourse.getString("crsid")+" : "+inqcourse.getString("crsdesc"));
					objlist.put("trainingid", inqtap.getString("trainingid"));objlist.put("apsstate", inqtap.getString("apsstate"));
					//ดึงชื่อพนักงาน
						DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");		
						inqemp.setColumn("*");inqemp.setFilter("employeeid='"+inqtap.getString("apsassessor")+"'");inqemp.refresh();inqemp.next();
						objlist.put("apsassessor", inqtap.getString("apsassessor"));objlist.put("empname", inqemp.getString("fullname_noprefix"));
						inqemp.closeConnection();
					//ดึงชื่อพนักงาน
					//ดึงข้อมูล ttraining
						DbInquiry inqttrain = new InitialInquiry(up).getDbInquiry("ttraining");		
						inqttrain.setColumn("*");inqttrain.setFilter("trainingid = '"+inqtap.getString("trainingid")+"'");inqttrain.refresh();inqttrain.next();
						// The class period is written as "from - to", with each date in
						// day-month-year form.
						objlist.put("datebetween",new CscCalendar(inqttrain.getString("CLASSDATEFRM")).getDDMMYYYY()+" - "+new CscCalendar(inqttrain.getString("CLASSDATETO")).getDDMMYYYY());
						inqttrain.closeConnection();
					//ดึงข้อมูล ttraining
					if(inqtap.getString("apsstate").equalsIgnoreCase("1")){objlist.put("apsdate", apsDate.getDDMMYYYY());								
					}else if(inqtap.getString("apsstate").equalsIgnoreCase("2")){objlist.put("apsdate", apsDate.getDDMMYYYY());							
					}else if(inqtap.getString("apsstate").equalsIgnoreCase("C")){objlist.put("apsdate", apsDate.getDDMMYYYY());	
					}else if(inqtap.getString("apsstate").equalsIgnoreCase("D")){objlist.put("apsdate", apsDate.getDDMMYYYY());	
					}else{
						// In states 1, 2, C and D the shown date is the record's edit_date. Every
						// other state shows "-".
						objlist.put("apsdate", "-");
					}		
					// The status text comes from the APSSTATE_TRN system code for the raw state
					// value, in the "tha" language.
					objlist.put("status",syscode.getSystemCode("APSSTATE_TRN", "tha", inqtap.getString("apsstate")));						
					arrlist.put(objlist);
				}	
			}
		}

		objall.put("listfollowData", arrlist);
	    inqtap.closeConnection();
	    if(inqcourse != null) inqcourse.closeConnection();
	    return Response.status(200).entity(objall.toString()).build();
	}
  	
   	/**
   	 * Returns an mcourse inquiry that is open and refreshed but not yet advanced, so the caller
   	 * must call next() and close it. The course id comes from the first ttraining row for the
   	 * given training id, and it is read before that inquiry is closed.
   	 */
   	public DbInquiry getCourse(String trainingid) throws Exception {
		DbInquiry inqttrain = new InitialInquiry(up).getDbInquiry("ttraining");		
		inqttrain.setColumn("*");
		inqttrain.setFilter("trainingid = '"+trainingid+"'");
		inqttrain.refresh();
		inqttrain.next();
		
		DbInquiry inqcourse = new InitialInquiry(up).getDbInquiry("mcourse");
		inqcourse.setFilter("CRSID = '"+inqttrain.getString("crsid")+"'");
		inqttrain.closeConnection();
		inqcourse.refresh();
		
		return inqcourse;
	}
}
