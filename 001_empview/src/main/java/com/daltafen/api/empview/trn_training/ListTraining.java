/*
 * Returns, as JSON, the list of training assessments of form type TRN_APS20 whose assessor is the
 * logged-in user. For each matching MTRASSFORM row, getCourse finds the course through the
 * training record. Further lookups add the assessor's name and the class date range. The up field
 * carries the session profile from get into getCourse, so get must set it before any getCourse
 * call. Rows whose course cannot be found are left out of the result.
 */
package com.daltafen.api.empview.trn_training;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/trn_training/ListTraining")
public class ListTraining {

	/**
	 * Session profile. It is assigned at the start of get and read again inside getCourse.
	 */
	UProfile up = null;

	@GET
	@Produces( MediaType.APPLICATION_JSON )
	public Response get(
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {

		up = (UProfile) req.getSession().getAttribute("userprofile");

		JSONObject objall  = new JSONObject();
		JSONArray arrlist = new JSONArray();
		JSONObject objlist = new JSONObject();
		CscCalendar apsDate = new CscCalendar();
		
		DbInquiry inqcourse = null;

		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("MTRASSFORM");
		inqtap.setColumn("*");		
		inqtap.setFilter("astid ='TRN_APS20' and apsassessor ='"+up.get("employeeid")+"'");
		inqtap.refresh();
		if ( inqtap.recCount() > 0 ) {
			while ( inqtap.next() ) {
				objlist = new JSONObject();
				// Closes the course inquiry from the previous row before it is replaced. The last
				// one is closed after the loop.
				if ( inqcourse != null ) inqcourse.closeConnection();
				inqcourse = getCourse(inqtap.getString("trainingid"));
				// When no course matches, the whole row is dropped, so the list can be shorter
				// than the MTRASSFORM result.
				if ( inqcourse.recCount() > 0 ) {
					inqcourse.next();
					
					// The last edit date is shown as apsdate only for states "1" and "C".
					apsDate = new CscCalendar(inqtap.getString("edit_date"));
					
					objlist.put("apsid", inqtap.getString("apsid"));
					objlist.put("Course", inqcourse.getString("crsid")+" : "+inqcourse.getString("crsdesc")) ;
					objlist.put("trainingid", inqtap.getString("trainingid"));
					objlist.put("apsstate", inqtap.getString("apsstate"));
					
					DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
					inqemp.setColumn("*");
					inqemp.setFilter("employeeid='"+inqtap.getString("apsassessor")+"'");
					inqemp.refresh();
					inqemp.next();
					
					objlist.put("apsassessor", inqtap.getString("apsassessor")) ;
					objlist.put("empname", inqemp.getString("fullname_noprefix")) ;
					inqemp.closeConnection();
					
					DbInquiry inqttrain = new InitialInquiry(up).getDbInquiry("ttraining");
					inqttrain.setColumn("*");
					inqttrain.setFilter("trainingid = '"+inqtap.getString("trainingid")+"'");
					inqttrain.refresh();
					inqttrain.next();
					
					// Joins the class start and end dates, each formatted by getDDMMYYYY, with " -
					// " between them.
					objlist.put("datebetween", new CscCalendar(inqttrain.getString("CLASSDATEFRM")).getDDMMYYYY()+" - "+new CscCalendar(inqttrain.getString("CLASSDATETO")).getDDMMYYYY());
					inqttrain.closeConnection();
										
					// State "1" and state "C" each get their own status label and the edit date.
					// Any other state gets a third label and "-" as the date.
					if ( inqtap.getString("apsstate").equalsIgnoreCase("1")) {
						objlist.put("status", "ประเมินแล้ว") ;
						objlist.put("apsdate", apsDate.getDDMMYYYY()) ;
					} else if ( inqtap.getString("apsstate").equalsIgnoreCase("C")) {
						objlist.put("status", "บันทึกร่าง") ;
						objlist.put("apsdate", apsDate.getDDMMYYYY()) ;
					} else {
						objlist.put("status", "ยังไม่ได้ประเมิน") ;
						objlist.put("apsdate", "-") ;
					}
					
					arrlist.put(objlist);
				}
			}
		}
		
		objall.put("listtrainingData",arrlist);

		inqtap.closeConnection();
		if ( inqcourse != null )inqcourse.closeConnection();

		return Response.status(200).entity(objall.toString()).build();
	}
	
	/**
	 * Reads the ttraining row for trainingid to get its crsid, then returns an already refreshed
	 * mcourse inquiry filtered on that crsid. The returned inquiry is still open, so the caller
	 * must close it.
	 */
	public DbInquiry getCourse(String trainingid) throws Exception {
		DbInquiry inqcourse = null;

		DbInquiry inqttrain = new InitialInquiry(up).getDbInquiry("ttraining");
		inqttrain.setColumn("*");
		inqttrain.setFilter("trainingid = '"+trainingid+"'");
		inqttrain.refresh();
		inqttrain.next();

		inqcourse = new InitialInquiry(up).getDbInquiry("mcourse");
		inqcourse.setFilter("CRSID = '"+inqttrain.getString("crsid")+"'");
		// The training inquiry can be closed here because crsid has already been read into the
		// course filter.
		inqttrain.closeConnection();
		inqcourse.refresh();
		
		return inqcourse;

	}
	
	

}
