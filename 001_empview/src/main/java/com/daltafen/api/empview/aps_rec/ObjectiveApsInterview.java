/*
 * Serves one committee member's interview form for one candidate. GET reads the tapsinterview row
 * matching the path's candidate and committee ids and returns a header (names, job, state, status,
 * date, job router) plus the saved form fields. PUT writes the submitted form back to that row and
 * sets its status from the save type. Both methods first store the session profile in up, which
 * the helpers use to open inquiries and to choose the name language. Candidate data comes through
 * RestMcandidate on every helper call, and prefix and job descriptions come from mprefix and
 * mjobcode.
 */
package com.daltafen.api.empview.aps_rec;

import com.daltafen.api.recruit.RestMcandidate;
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

import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_rec/ObjectiveApsInterview")
public class ObjectiveApsInterview {
	UProfile up=null;
	CheckNull chk=new CheckNull();
	
	@GET
	@Path("/{candidateid}/{committeeid}")
	@Produces(MediaType.APPLICATION_JSON)
	@SuppressWarnings("unused")
	public Response get(
			@PathParam("candidateid") String candidateid,
			@PathParam("committeeid") String committeeid,
			@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {

		up = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject objall = new JSONObject();
		JSONObject objhead =new JSONObject();
		JSONObject objform =new JSONObject();
		CscCalendar apsDate=new CscCalendar();
		
		DbInquiry inqtap= new InitialInquiry(up).getDbInquiry("tapsinterview");
		inqtap.setColumn("*");
		// Single quotes in both path values are doubled before they are embedded in the filter
		// text.
		inqtap.setFilter("committeeid = '"+committeeid.replace("'", "''")+"' and candidateid = '"+candidateid.replace("'", "''")+"'");
		inqtap.refresh();
		
		// When no row matches, the response is still status 200 with an empty JSON object.
		if(inqtap.recCount()>0){
			// Only the first matching row is used, even if several match.
			inqtap.next();
			apsDate=new CscCalendar(inqtap.getString("apsdate"));
			objhead.put("candidateid", inqtap.getString("candidateid"));
			objhead.put("committeeid", inqtap.getString("committeeid"));
			objhead.put("committee_fullname", getMcommittee_Name(inqtap.getString("committeeid")));
			objhead.put("state", inqtap.getString("state"));
			objhead.put("status", inqtap.getString("status"));
			objhead.put("fullname", getFullnameCandidate(inqtap.getString("candidateid")));
			objhead.put("job", getJobCandidate(inqtap.getString("candidateid")));
			// For status "0" the stored apsdate is not shown; today's date is formatted instead.
			objhead.put("apsdate", getFomatDate(inqtap.getString("status"),apsDate));
			// The job router array is sent as its string form, so clients receive a string rather
			// than a nested array.
			objhead.put("jobrouter", getJobRouter(inqtap.getString("candidateid")));
			
			objform.put("form", inqtap.getString("apsform"));
			objform.put("comment", inqtap.getString("comment"));
			objform.put("job_other", inqtap.getString("job_other"));
			objform.put("appropriate", inqtap.getString("appropriate"));
			
			objall.put("header",objhead);
			objall.put("apsform",objform);
		}
		inqtap.closeConnection();

		return Response.status(200).entity(objall.toString()).build();
	}
	
	private String getMcommittee_Name(String committeeid) throws Exception{
		String result = "";
		DbInquiry inqrefer = new InitialInquiry(up).getDbInquiry("mreferee");
		// The committee id is looked up as refereeid in mreferee; no column list is set before
		// refresh.
		inqrefer.setFilter("refereeid = '"+committeeid+"'");
		inqrefer.refresh();
		inqrefer.next();
		result = inqrefer.getString("fullname");
		inqrefer.closeConnection();
		return result;
	}
	
	/**
	 * Both branches format with getThaiFullDDMMYYYY; only the source date differs: today for
	 * status "0", the stored apsdate otherwise.
	 */
	private String getFomatDate(String status,CscCalendar apsDate) throws Exception{
		String result = "";
		if (status.equals("0")){
			result = new CscCalendar().getThaiFullDDMMYYYY();
		}else{
			result =  apsDate.getThaiFullDDMMYYYY();
		}
		return result;
	}
	
	private JSONObject getObjCandidate(String candidateid) throws Exception{
		JSONObject objcandidate = new JSONObject();
		RestMcandidate candidate = new RestMcandidate();
		candidate.setuProfile(up);
		objcandidate = candidate.getById(candidateid);
		return objcandidate;
	}
	
	private String getJobRouter(String candidateid) throws Exception{
		JSONObject objcandidate = new JSONObject();
		objcandidate = getObjCandidate(candidateid);
		// getJSONArray throws when the candidate has no "jobrouter" array, and that exception
		// fails the whole GET.
		return objcandidate.getJSONArray("jobrouter").toString();
	}
	
	private String getFullnameCandidate(String candidateid) throws Exception{
		JSONObject objcandidate = new JSONObject();
		String fname = "";
		String lname = "";
		String fullname = "";
		String lang = up.get("lang");
		String prefix = "";
		
		objcandidate = getObjCandidate(candidateid);
		// As in the other name lookups, the lowercased profile language selects which key of fname
		// and lname is read.
		fname = objcandidate.getJSONObject("personal").getJSONObject("fname").getString(lang.toLowerCase());
		lname = objcandidate.getJSONObject("personal").getJSONObject("lname").getString(lang.toLowerCase());
		prefix = getPrefix(objcandidate.getJSONObject("personal").getString("prefixid"));
		fullname = prefix+fname + " "+lname;
		return fullname;
	}
	
	private String getPrefix(String prefixid) throws Exception{
		String prefix_desc = "";
		DbInquiry inqpre = new InitialInquiry(up).getDbInquiry("mprefix");
		inqpre.setColumn("*");
		inqpre.setFilter("prefixid = '"+prefixid+"'");
		inqpre.referLangOn();
		inqpre.refresh();
		inqpre.next();
		prefix_desc = inqpre.getString("tdesc");
		inqpre.closeConnection();
		return prefix_desc;
	}
	
	private String getJobCandidate(String candidateid) throws Exception{
		JSONObject objcandidate = new JSONObject();
		String job_desc = "";
		String jobid = "";

		objcandidate = getObjCandidate(candidateid);
		jobid = objcandidate.getString("jobid");
		
		DbInquiry inqpre = new InitialInquiry(up).getDbInquiry("mjobcode");
		inqpre.setColumn("*");
		inqpre.setFilter("jobcodeid = '"+jobid+"'");
		inqpre.referLangOn();
		inqpre.refresh();
		inqpre.next();
		job_desc = inqpre.getString("tdesc");
		inqpre.closeConnection();
		
		return job_desc;
	}
	
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	public Response save(String str,@Context HttpServletRequest req) throws RemoteException, Exception{
		up = (UProfile)req.getSession().getAttribute("userprofile");
		JSONObject objitem = new JSONObject(str);
		JSONObject objhead = objitem.getJSONObject("headdata");
		JSONObject objform = objitem.getJSONObject("apsform");
		
		DbRecord rectap = new InitialRecord(up).getDbRecord("tapsinterview");
		rectap.set("candidateid", objhead.getString("candidateid"));
		rectap.set("committeeid", objhead.getString("committeeid"));
		// The company id is fixed at "100" and set together with the other two key fields before
		// search.
		rectap.set("companyid", "100");

		// Search runs when only the key fields are set, so the record is located by candidate,
		// committee and company before the data fields are overwritten.
		rectap.search();
		rectap.set("apsform",objform.getJSONArray("form").toString());
		// form and comment are stored as serialized JSON array text, and GET returns that text as
		// is.
		rectap.set("comment", objform.getJSONArray("comment").toString());
		rectap.set("appropriate", objform.getString("appropriate"));
		rectap.set("job_other", objform.getString("job_other"));
		// The date is reset to today on every save, whether it is a draft or a final save.
		rectap.set("apsdate", new CscCalendar().getYYYYMMDD());
		// savetype "1" marks the interview as finished
		if (objitem.getString("savetype").equals("1")){
			// Any savetype other than "1" stores status "1". The list endpoint counts only "2" as
			// finished when it computes previous_status and ispass.
			rectap.set("status", "2");
		}else{
			rectap.set("status", "1");
		}
		
		rectap.save();
		// Success returns status 200 with an empty body.
		return Response.status(200).entity("").build();
	}
}
