/*
 * Serves a GET endpoint that lists every tapsinterview row whose committee is the logged-in user,
 * returned as a JSON array under "listcandidateData". Each row is enriched by helpers: the
 * candidate's prefixed full name and job description (fetched through RestMcandidate, then mprefix
 * and mjobcode), whether earlier interview states are finished, and whether the candidate failed a
 * finished interview. The session profile is stored in the field up before any helper runs, and
 * every helper opens and closes its own inquiry with it.
 */
package com.daltafen.api.empview.aps_rec;

import com.daltafen.api.recruit.RestMcandidate;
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

@Path("/empview/aps_rec/ListCandidate")
public class ListCandidate {
	/**
	 * Set at the start of each get call and read by every helper instead of being passed as a
	 * parameter.
	 */
	UProfile up=null;
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SuppressWarnings("unused")
	public Response get(@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {
		// With no "userprofile" attribute in the session, up is null and the filter built below
		// throws a NullPointerException.
		up = (UProfile)req.getSession().getAttribute("userprofile");
		
		JSONObject objall = new JSONObject();
		JSONArray arrlist = new JSONArray();
		JSONObject objlist =new JSONObject(); 
		CscCalendar apsDate=new CscCalendar();
		
		DbInquiry inqtap= new InitialInquiry(up).getDbInquiry("tapsinterview");
		inqtap.setColumn("*");
		// The user's employeeid is matched against committeeid, so only interviews assigned to
		// this user are listed.
		inqtap.setFilter("committeeid = '"+up.get("employeeid")+"'");
		inqtap.refresh();
		
		while(inqtap.next()){
			objlist=new JSONObject();
			apsDate=new CscCalendar(inqtap.getString("apsdate"));
			objlist.put("candidateid", inqtap.getString("candidateid"));
			objlist.put("committeeid", inqtap.getString("committeeid"));
			objlist.put("apsform", inqtap.getString("apsform"));
			objlist.put("state", inqtap.getString("state"));
			objlist.put("status", inqtap.getString("status"));
			objlist.put("fullname", getFullnameCandidate(inqtap.getString("candidateid")));
			objlist.put("job", getJobCandidate(inqtap.getString("candidateid")));
			// Example: a row at state "3" whose earlier rows have statuses "2" and "1" gives "0";
			// a row at state "1" gives "2" without any query.
			objlist.put("previous_status",getPrevious_Status(inqtap.getString("state"),inqtap.getString("candidateid")));
			objlist.put("ispass",getIsPassed(inqtap.getString("candidateid")));
			// A status of "0" shows "-" instead of a date; any other status formats the stored
			// apsdate with getDDMMYYYY.
			if (!inqtap.getString("status").equalsIgnoreCase("0")){
				objlist.put("apsdate", apsDate.getDDMMYYYY());
			}else{
				objlist.put("apsdate", "-");
			}
			
			arrlist.put(objlist);
		}
		objall.put("listcandidateData", arrlist);
		// Closed only after the loop, while each helper opened and closed its own inquiry for
		// every row.
		inqtap.closeConnection();
		return Response.status(200).entity(objall.toString()).build();
				
	}
	
	// "2" = first state, "1" = all earlier states finished, "0" = an earlier state is not finished
	private String getPrevious_Status(String state,String candidateid) throws Exception{
		// Only rows with a smaller state are read, and a single status other than "2" among them
		// turns the result to "0". With no earlier rows the count stays 0 and the result is "1".
		String result = "1";
		String previous_status = "";
		int count =0;
		if (!state.equals("1")){
			DbInquiry inqtap= new InitialInquiry(up).getDbInquiry("tapsinterview");
			inqtap.setColumn("*");
			inqtap.setFilter("candidateid = '"+candidateid+"' and state < '"+state+"'");
			inqtap.refresh();
			while(inqtap.next()){
				previous_status = inqtap.getString("status");
				if (!previous_status.equals("2")){
					count = count + 1;
				}
			}
			inqtap.closeConnection();
			if (count > 0){
				result = "0";
			}else{
				result = "1";
			}
		}else{
			result = "2";
		}

		return result;
	}
	
	/**
	 * Fetches the candidate anew on every call, so one listed row triggers two fetches: one for
	 * the name and one for the job.
	 */
	private JSONObject getObjCandidate(String candidateid) throws Exception{
		JSONObject objcandidate = new JSONObject();
		RestMcandidate candidate = new RestMcandidate();
		candidate.setuProfile(up);
		objcandidate = candidate.getById(candidateid);
		return objcandidate;
	}
	
	private String getFullnameCandidate(String candidateid) throws Exception{
		JSONObject objcandidate = new JSONObject();
		String fname = "";
		String lname = "";
		String fullname = "";
		String lang = up.get("lang");
		String prefix = "";
		
		objcandidate = getObjCandidate(candidateid);
		// fname and lname are objects keyed by language code; the profile "lang" is lowercased
		// first, so "EN" reads key "en".
		fname = objcandidate.getJSONObject("personal").getJSONObject("fname").getString(lang.toLowerCase());
		lname = objcandidate.getJSONObject("personal").getJSONObject("lname").getString(lang.toLowerCase());
		prefix = getPrefix(objcandidate.getJSONObject("personal").getString("prefixid"));
		// No separator is added between prefix and first name, so any spacing must come from
		// tdesc.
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
		// jobid is read from the top level of the candidate object, not from "personal".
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
	
	/**
	 * Returns "0" as soon as one row for the candidate has status "2" with appropriate "0".
	 * Otherwise it returns "1", including when the candidate has no rows.
	 */
	private String getIsPassed(String candidateid) throws Exception{
		String result = "1";
		DbInquiry inqtap= new InitialInquiry(up).getDbInquiry("tapsinterview");
		inqtap.setColumn("*");
		inqtap.setFilter("candidateid = '"+candidateid+"'");
		inqtap.refresh();
		while(inqtap.next()){
			if (inqtap.getString("appropriate").equals("0") && inqtap.getString("status").equals("2")){
				result = "0";
				break;
			}
		}
		inqtap.closeConnection();
		return result;
	}
}
