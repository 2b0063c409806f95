/*
 * Serves the CKLC objective assessment as JSON over REST: a GET returns each assessment item with
 * its answer choices, the stored self and review scores and comments, the employee's header record
 * and the list of forms, and a PUT writes scores and comments back and can advance the state. Both
 * handlers first store the year and employee id in instance fields and then call checkPermit,
 * which both decides access and sets showtype from the caller's role. The later queries in
 * checkPermit, setTapstran and setTastran read those fields, so they must be set first. dbtaptran
 * and dbtastran are held as fields between the helpers that open them and the GET loop that reads
 * and closes them.
 */
package com.daltafen.api.empview.app_cklc;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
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

@Path("/empview/app_cklc/ObjectiveCKLC")
public class ObjectiveCKLC {

	/**
	 * Employee being viewed or saved; while it is empty, chkEmpId fills it with the caller's own
	 * id before the per-item queries run.
	 */
	private String empid = "";
	private String apsyear= "";
	private UProfile up = null;
	/**
	 * Header row for the employee, reopened for every item by setTapstran; after the loop, get
	 * reads it for the summary and then closes it.
	 */
	private DbInquiry dbtaptran = null;
	/**
	 * Per-item score row opened by setTastran; get closes it right after reading the scores and
	 * comments.
	 */
	private DbInquiry dbtastran = null;
	/**
	 * Caller's role as set by checkPermit ("self", "approve", "review" or "NONE"); it stays empty
	 * if no header matched, and is returned as permittype on every item.
	 */
	private String showtype = "";
	CscCalendar mycalen = new CscCalendar();

	public ObjectiveCKLC() {
	}

	@GET
	@Path("/{apsyear}/{employeeid}")
	@Produces("application/json")
	public Response get(
			@PathParam("apsyear") String apsyear,
			@PathParam("employeeid") String employeeid,
			@Context HttpServletRequest req ) throws JSONException, URISyntaxException, RemoteException, Exception {
		// Session user profile; every inquiry is built from it, and its employeeid is compared
		// against the assessor and approver columns.
		up = (UProfile) req.getSession().getAttribute("userprofile");
		
		// quotes are doubled because these values end up inside SQL filters
		this.apsyear = apsyear.replace("'", "''");
		boolean periodstatus = false;

		// An empty path value leaves empid unchanged, so chkEmpId may later default it to the
		// caller's own id.
		if (!employeeid.equalsIgnoreCase("")) {
			this.setEmpId(employeeid.replace("'", "''"));
		}
		
		// Must run after apsyear and empid are assigned, because its filter reads both; it also
		// sets showtype, which is copied into each item.
		if (checkPermit(up)) {
			/*
			 * Create Final JSON
			 */
			JSONObject objectcklc = new JSONObject();
			JSONArray arrcklc = new JSONArray();
			Double selfscore 	= 0.0;
			Double reviewscore 	= 0.0;
			String frmtmp = "";
			
			/*
			 * Load forms
			 * */
			JSONArray arrfrm = new JSONArray();
			
			/*
			 * Open tables
			 * */
			DbInquiry dbtap0 	= new InitialInquiry(up).getDbInquiry("tapstran0");
			DbInquiry dbasform 	= new InitialInquiry(up).getDbInquiry("masform1");
			DbInquiry dbform 	= new InitialInquiry(up).getDbInquiry("masform");
			DbInquiry dbassess 	= new InitialInquiry(up).getDbInquiry("massess");
			DbInquiry dbasgroup = new InitialInquiry(up).getDbInquiry("masgroup");
			/*
			 * Select all columns
			 * */
			dbform.setColumn("*");
			dbassess.setColumn("*");
			dbasgroup.setColumn("*");
			dbasform.setColumn("*");
			dbtap0.setColumn("*");
			// Only the first tapstran0 row for CKLC and the year is read; its form column holds
			// the comma-separated form ids.
			dbtap0.setFilter(" apsid='CKLC'"+" and apsyear='"+this.apsyear+"' ");
			dbtap0.refresh();
			if (dbtap0.recCount() > 0) {
				dbtap0.next();
				
				 frmtmp = dbtap0.getString("form");
				 // The last character is dropped before splitting, so a value such as "F1,F2,"
				 // becomes "F1,F2" and yields the ids F1 and F2.
				 frmtmp = frmtmp.substring(0,frmtmp.length()-1);
				 String[] frmArr = frmtmp.split(",");
				 
				 // For each form id, the form description always goes into ObjectiveForm, but
				 // items are added only while the period is open.
				 for( int index=0; index < frmArr.length ; index++){
					 dbform.setFilter("asfid ='"+frmArr[index]+"'");
					 dbform.refresh();
					 if( dbform.recCount() > 0 ){
						 while(dbform.next()){
							 JSONObject objfrm = new JSONObject();
							 objfrm.put("formid",dbform.getString("asfid"));
							 objfrm.put("formdesc",dbform.getString("tdesc"));
							 arrfrm.put(objfrm);
						 }
					 }
					 
					 dbasform.setFilter("asfid = '"+frmArr[index]+"'");
					 dbasform.refresh();
					 // Queried once per form with the same apsid; periodstatus keeps the last
					 // result, which also decides whether the summary is filled.
					 periodstatus = checkPeriod(dbtap0.getString("apsid"));
					 if (dbasform.recCount() > 0 && periodstatus) {
						while (dbasform.next()) {
							dbasform.referLangOn();
							dbassess.setFilter("asgid ='"+ dbasform.getString("asgid")+"' AND asid ='"+ dbasform.getString("asid")+"'");
							// Joins masgroup so the item's topic group can be read as
							// getString("masgroup", "tdesc").
							dbassess.putChild(dbasgroup);
							dbassess.refresh();
							if (dbassess.recCount() > 0) {
								while (dbassess.next()) {
									dbassess.referLangOn();
									JSONObject cklcdata = new JSONObject();
									// chkEmpId must come before the two loads, because both
									// filters use empid; the header and score rows are reloaded
									// for every item.
									chkEmpId(up);
									setTapstran(dbtap0.getString("apsid"), up);
									setTastran(dbtap0.getString("apsid"),dbassess.getString("asid"), up);
									// A missing score becomes "0.00" and parses to 0.0; intValue
									// truncates, so a stored 3.75 is sent as 3.
									selfscore   = Double.parseDouble(new CheckNull().chkNullString(dbtastran.getString("asrscore1"), "0.00"));
									reviewscore = Double.parseDouble(new CheckNull().chkNullString(dbtastran.getString("asrscore2"), "0.00"));

									cklcdata.put("employeeid", empid);
									cklcdata.put("reviewerid", dbtaptran.getString("apsapprove1"));
									cklcdata.put("apsid", dbtap0.getString("apsid"));
									cklcdata.put("asfid",dbasform.getString("asfid"));
									cklcdata.put("asid",dbassess.getString("asid"));
									cklcdata.put("asgid",dbassess.getString("asgid"));
									cklcdata.put("topicgroup",dbassess.getString("masgroup", "tdesc"));
									cklcdata.put("detailgroup", dbassess.getString("tdesc"));
									cklcdata.put("score", genScore(dbassess.getString("asid"), up));
									cklcdata.put("selfscore", selfscore.intValue());
									cklcdata.put("selfcomment", dbtastran.getString("apscomment1"));
									cklcdata.put("reviewscore", reviewscore.intValue());
									cklcdata.put("reviewcomment", dbtastran.getString("apscomment2"));
									// The score row is closed here, so every read from dbtastran
									// for this item must come before this line.
									dbtastran.closeConnection();
									cklcdata.put("apsstate",dbtaptran.getString("apsstate"));
									cklcdata.put("permittype",showtype);
									// True only when today falls inside an open period and inside
									// a state window for the header's current apsstate.
									cklcdata.put("timetype",checkTime(dbtap0.getString("apsid"),dbtaptran.getString("apsstate")));
									arrcklc.put(cklcdata);
								}
							}

						}
					 }
				 }
				
			}
			dbtap0.closeConnection();
			dbasform.closeConnection();
			dbassess.closeConnection();
			dbasgroup.closeConnection();
			dbform.closeConnection();
			
			JSONObject objtap = new JSONObject();
			// Filled only when the last period check passed and at least one item loaded
			// dbtaptran; otherwise ObjectiveTapstran is an empty object. It reads the header row
			// loaded for the last item.
			if( periodstatus && dbtaptran != null ){
			objtap.put("apsid", dbtaptran.getString("apsid"));
			objtap.put("employeeid",empid);
			objtap.put("totalscore",dbtaptran.getString("apsscore"));
			objtap.put("othcomment",dbtaptran.getString("other1"));
			objtap.put("overscore",dbtaptran.getString("other2"));
			objtap.put("overcomment",dbtaptran.getString("apscomment"));
			objtap.put("apsyear",dbtaptran.getString("apsyear"));
			objtap.put("apsstate",dbtaptran.getString("apsstate"));
			}
			if (dbtaptran != null) {
				dbtaptran.closeConnection();
			}
			objectcklc.put("ObjectiveCKLC", arrcklc);
			objectcklc.put("ObjectiveTapstran", objtap);
			objectcklc.put("ObjectiveForm", arrfrm);
			return Response.status(200).entity(objectcklc.toString()).build();
		} else {
			// A caller with no matching CKLC header for this year and employee gets 401 with an
			// empty body.
			return Response.status(401).entity("").build();
		}
	}

	/*
	 * Function Gen Score Sub-Group
	 */
	public JSONArray genScore(String p_asid, UProfile p_up) {
		// Builds the answer choices for one item from masanswer; anwscore is parsed and truncated
		// to an int. Any exception is logged and the choices gathered so far are returned.
		JSONArray ArrAns = new JSONArray();
		Double ansscore = 0.0;
		try {
			// The inquiry is built from the up field set by the request handler, not from p_up.
			DbInquiry dbasanswer = new InitialInquiry(up).getDbInquiry("masanswer");
			dbasanswer.setColumn("*");
			dbasanswer.setFilter(" asid='" + p_asid	+ "'");
			dbasanswer.refresh();
			if (dbasanswer.recCount() > 0) {
				while (dbasanswer.next()) {
					dbasanswer.referLangOn();
					JSONObject objans = new JSONObject();
					ansscore = Double.parseDouble(dbasanswer.getString("anwscore"));

					objans.put("ansid", dbasanswer.getString("anwid"));
					objans.put("ansscore", ansscore.intValue());
					objans.put("anstopic", dbasanswer.getString("topic"));
					objans.put("ansdetail", dbasanswer.getString("tdesc"));
					ArrAns.put(objans);
				}
			}
			dbasanswer.closeConnection();
		} catch (Exception ex) {
			MyLog.error(ex.getMessage());
		}
		return ArrAns;
	}

	/*
	 * Set EmployeeID
	 */
	public void setEmpId(String empid) {
		this.empid = empid;
		System.out.println("employeeid ="+this.empid);
	}

	/*
	 * Default EmployeeID to the logged-in user
	 */
	public void chkEmpId(UProfile upParam) {
		// Fills the id only when it is still empty, so an id taken from the request is never
		// overwritten.
		if (this.empid.equalsIgnoreCase("")) {
			this.empid = upParam.get("employeeid");
		}
	}
	
	/*
	 * Check Period
	 */
	public boolean checkPeriod(String apsid) throws Exception{
		boolean status = false;
		CscCalendar calen = new CscCalendar();
		DbInquiry dbpe = new InitialInquiry(up).getDbInquiry("tapsperiod");
		// The period is open when today's YYYYMMDD string lies between periodstart and periodend
		// inclusive; fixed-width digit strings compare in date order.
		dbpe.setFilter("apsid ='"+apsid+"' AND (periodstart <='"+calen.getYYYYMMDD()+"' AND periodend >='"+calen.getYYYYMMDD()+"')");
		dbpe.refresh();
		
		if( dbpe.recCount() > 0  ){
			status = true;
		}
		dbpe.closeConnection();
		return status;
	}
	
	/*
	 * Check that the current state is open today
	 */
	public boolean checkTime(String apsid,String nowstate) throws Exception{
		CscCalendar calen = new CscCalendar();
		boolean mystatus = false;
		DbInquiry dbpe = new InitialInquiry(up).getDbInquiry("tapsperiod");
		DbInquiry dbsta = new InitialInquiry(up).getDbInquiry("tapsstate");
		dbpe.setFilter("apsid = '"+apsid+"' AND (periodstart <='"+calen.getYYYYMMDD()+"' AND periodend >='"+calen.getYYYYMMDD()+"')");
		dbpe.refresh();
		// Only the first matching period is used to look up the state window for nowstate.
		if( dbpe.recCount() > 0 ){
			dbpe.next();
			dbsta.setFilter(" apspeid = '"+dbpe.getString("apspeid")+"' AND stateid ='"+nowstate+"' AND (datestart <='"+calen.getYYYYMMDD()+"' AND dateend >= '"+calen.getYYYYMMDD()+"')");
			dbsta.refresh();
			if( dbsta.recCount() > 0 ){
				mystatus = true;
			}
			
		}
		
		dbpe.closeConnection();
		dbsta.closeConnection();
		return mystatus;
	}
	
	/*
	 * Check Permit Self or Review
	 */
	public boolean checkPermit(UProfile up) throws Exception {
		boolean status = false;
		DbInquiry dbtap = new InitialInquiry(up).getDbInquiry("tapstran");
		dbtap.setColumn("*");
		// Matches the CKLC header for this year where empid is the assessor and the caller is the
		// assessor or one of the five approvers.
		dbtap.setFilter(" apsid='CKLC'"
				+ " and apsyear='" + apsyear + "'"
				+ " and apsassessor = '" + empid + "' AND '"+this.up.get("employeeid")+"'"
				+ " IN (apsassessor,apsapprove1,apsapprove2,apsapprove3,apsapprove4,apsapprove5)");
		dbtap.refresh();
		if (dbtap.recCount() > 0) {
			status = true;
			dbtap.next();
			// Roles are tested in order (assessor, then approve1, then approve2 to approve5), and
			// the first match wins.
			if( dbtap.getString("apsassessor").equalsIgnoreCase(this.up.get("employeeid"))  ){
				showtype = "self";
			}else if( dbtap.getString("apsapprove1").equalsIgnoreCase(this.up.get("employeeid"))  ){
				showtype = "approve";
			}else if( dbtap.getString("apsapprove2").equalsIgnoreCase(this.up.get("employeeid")) || dbtap.getString("apsapprove3").equalsIgnoreCase(this.up.get("employeeid")) || dbtap.getString("apsapprove4").equalsIgnoreCase(this.up.get("employeeid")) || dbtap.getString("apsapprove5").equalsIgnoreCase(this.up.get("employeeid"))   ){
				showtype = "review";
			}else{
				showtype = "NONE";
			}
		}
		dbtap.closeConnection();
		return status;
	}
	
	/*
	 * Get Table Tapstran
	 */
	public void setTapstran(String p_apsid,UProfile up){
		// Called once per item, so the previous header inquiry is closed before it is replaced.
		if (dbtaptran != null) {
			dbtaptran.closeConnection();
		}
		dbtaptran = new InitialInquiry(up).getDbInquiry("tapstran");
		try {
			dbtaptran.setColumn("*");
			dbtaptran.setFilter("apsid ='"+p_apsid+"' and apsyear='"+apsyear+"' and apsassessy ='"+empid+"'");
			dbtaptran.refresh();
			// Moves the cursor to the first row if there is one; with no row, later getString
			// calls read no record.
			if( dbtaptran.recCount() > 0 ){
				dbtaptran.next();
			}
		} catch (Exception ex) {
			MyLog.error(ex.getMessage());
		}
	}
	
	/*
	 * Get Table Tastran
	 */
	public void setTastran(String p_apsid,String p_asid,UProfile up){
		// Not closed here; get closes it after reading the item's fields.
		dbtastran = new InitialInquiry(up).getDbInquiry("tastran");
		try {
			dbtastran.setColumn("*");
			dbtastran.setFilter("apsid ='"+p_apsid+"' and apsyear='"+apsyear+"' and asid ='"+p_asid+"' AND apsassessy ='"+empid+"'");
			dbtastran.refresh();
			if( dbtastran.recCount() > 0 ){
				dbtastran.next();
			}
		} catch (Exception ex) {
			MyLog.error(ex.getMessage());
		}
	}
	
	/**
	 * The body must hold tapstran_data with apsyear and employeeid, a tastran_data array and
	 * manage_type.
	 */
	@PUT
	@Consumes("application/json")
	public Response save(String body, @Context HttpServletRequest req ) throws RemoteException, Exception {
		up = (UProfile) req.getSession().getAttribute("userprofile");
		JSONObject allitem =  new JSONObject(body);
		this.apsyear = allitem.getJSONObject("tapstran_data").getString("apsyear").replace("'", "''");
		this.setEmpId(allitem.getJSONObject("tapstran_data").getString("employeeid").replace("'", "''"));
		// The same permission check as get, so the year and employee id must be assigned before it
		// runs.
		if (!checkPermit(up)) {
			return Response.status(401).entity("").build();
		}
		saveData(allitem,up);
		/*
		 * manage_type 2 also advances the state
		 */
		if( allitem.getString("manage_type").equalsIgnoreCase("2") ){ 
			updateState(allitem,up);
		}
		return Response.status(200).entity("").build();
	}
	
	/*
	 * Save scores and comments
	 */
	public void saveData(JSONObject p_item,UProfile up) throws Exception{
		JSONArray arrcklc = p_item.getJSONArray("tastran_data");
		JSONObject objtap = p_item.getJSONObject("tapstran_data");
		JSONObject objtasdata = arrcklc.getJSONObject(0);
		
		for( int i=0; i < arrcklc.length() ; i++ ){
			JSONObject objcklc = arrcklc.getJSONObject(i);
			
			// Key of each item row: apsid, asid and asfid come from the item, the year and
			// employee come from the header, the employee is both assessor and assessee, and the
			// sequence is 1. search loads any existing row before the fields are overwritten and
			// saved.
			DbRecord dbrec = new InitialRecord(this.up).getDbRecord("tastran");
			dbrec.set("apsid", objcklc.getString("apsid"));
			dbrec.set("asid", objcklc.getString("asid"));
			dbrec.set("asfid", objcklc.getString("asfid"));
			dbrec.set("apsassessor", objtap.getString("employeeid"));
			dbrec.set("apsassessy",  objtap.getString("employeeid"));
			dbrec.set("apsyear", objtap.getString("apsyear"));
			dbrec.set("sequence","1");
			dbrec.search();
			
			// getInt throws on a non-numeric score, which stops the loop, while rows saved earlier
			// stay saved.
			dbrec.set("asrscore1", objcklc.getInt("selfscore"));
			dbrec.set("asrscore2", objcklc.getInt("reviewscore"));
			dbrec.set("apscomment1", objcklc.getString("selfcomment"));
			dbrec.set("apscomment2", objcklc.getString("reviewcomment"));
			dbrec.save();
			
		}
		
		DbRecord dbtap = new InitialRecord(this.up).getDbRecord("tapstran");
		/*
		 * Prepare key
		 */
		dbtap.set("apsid", objtap.getString("apsid"));
		dbtap.set("apsassessor", objtap.getString("employeeid"));
		dbtap.set("apsassessy", objtap.getString("employeeid"));
		dbtap.set("companyid",this.up.get("companyid"));
		dbtap.set("apsyear", objtap.getString("apsyear"));
		dbtap.set("sequence","1");
		dbtap.search();
		
		// totalscore may be any JSON type; it is turned into a string and passed through
		// chkNullString.
		dbtap.set("apsscore", new CheckNull().chkNullString(objtap.get("totalscore").toString()));
		dbtap.set("other1", objtap.getString("othcomment"));
		dbtap.set("other2", objtap.getString("overscore"));
		dbtap.set("apscomment", objtap.getString("overcomment"));
		
		// The assessor marks apsstatus "A" and approver 1 marks apsappstatus1 "A"; approvers 2 to
		// 5 save without changing either status.
		if (dbtap.getString("apsassessor").equalsIgnoreCase(
				this.up.get("employeeid"))) {
			dbtap.set("apsstatus", "A");
		} else if (dbtap.getString("apsapprove1").equalsIgnoreCase(
				this.up.get("employeeid"))) {
			dbtap.set("apsappstatus1", "A");
		}
		dbtap.save();
	}
	
	/*
	 * 
	 * UPDATE State 
	 */
	public void updateState(JSONObject p_item,UProfile up)throws Exception{
		JSONArray tasarr = p_item.getJSONArray("tastran_data");
		JSONObject tapobj = p_item.getJSONObject("tapstran_data");
		JSONObject tasobj = tasarr.getJSONObject(0);
		DbRecord dbtap = new InitialRecord(this.up).getDbRecord("tapstran");
		dbtap.set("apsid", tapobj.getString("apsid"));
		dbtap.set("apsassessor", tapobj.getString("employeeid"));
		dbtap.set("apsassessy", tapobj.getString("employeeid"));
		dbtap.set("companyid",this.up.get("companyid"));
		dbtap.set("apsyear", tapobj.getString("apsyear"));
		dbtap.set("sequence","1");
		dbtap.search();
		// Submission by the assessor sets the state to "1" and by approver 1 to "2"; any other
		// caller saves the record unchanged.
		if (dbtap.getString("apsassessor").equalsIgnoreCase(this.up.get("employeeid"))) {
			dbtap.set("apsstate", "1");
		}else if(dbtap.getString("apsapprove1").equalsIgnoreCase(this.up.get("employeeid"))){
			dbtap.set("apsstate", "2");
		}
		dbtap.save();
	}

}
