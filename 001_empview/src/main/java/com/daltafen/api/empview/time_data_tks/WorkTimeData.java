/*
 * Serves one employee's work-time report for a date range as JSON on GET and stores the edited
 * report on PUT. On GET, get first marks which days fall in an open approval period, then builds
 * the daily time rows with their swipe sites, and from those rows builds the per-workplace hour
 * splits and the per-day allowance rows. It also returns the workplace descriptions, the report
 * header and the event group names. The instance fields up, hm_approve and hm_location are filled
 * by earlier steps of a request and read by later ones, so the call order in get matters. On PUT,
 * save checks the caller against the stored approval chain and replaces the client's approver
 * fields with the stored ones. It then writes the header and daily rows and emails the next person
 * in the chain.
 */
package com.daltafen.api.empview.time_data_tks;

import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.SwipeData;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscException;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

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

@Path("/empview/time_data_tks/WorkTimeData")
public class WorkTimeData {
	/**
	 * Set from the session by each handler before any helper runs; getEmpData, getDescLocation and
	 * getPeriodApprove query with this field rather than with a parameter.
	 */
	UProfile up = null;
	CheckNull chk = new CheckNull();
	
	/**
	 * df1 always prints two decimals (3.5 gives "3.50"); df2 also pads to at least two integer
	 * digits (8.3 gives "08.30"), which is used for clock-style times.
	 */
	DecimalFormat df1 = new DecimalFormat("0.00");
	DecimalFormat df2 = new DecimalFormat("00.00");
	
	HashMap hm_site = new HashMap();
	/**
	 * Maps a yyyymmdd date to Boolean. getPeriodApprove replaces it on each GET and
	 * getWorkPlaceDaily reads it for each day's "approve" flag.
	 */
	HashMap hm_approve = new HashMap();
	/**
	 * Keys are the swipe locations that getWorkTime saw inside a worked period; the values are
	 * empty strings, and getDescLocation uses only the keys.
	 */
	HashMap hm_location = new HashMap();
	
	@GET
    @Path("/{employeeid}/{startdate}/{enddate}")
    @Produces("application/json")
    public Response get(@PathParam("employeeid") String employeeid, @PathParam("startdate") String startdate, @PathParam("enddate") String enddate, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException,Exception {
		JSONObject objall = new JSONObject();

		up = (UProfile)req.getSession().getAttribute("userprofile");
		if(up == null) {
			objall.put("TimeOut", true);
			return Response.status(200).entity(objall.toString()).build();
		}
		
		//Get WorkTime
		CscCalendar csStart = new CscCalendar(startdate);
		CscCalendar csEnd = new CscCalendar(enddate);
		
		// Must run before getWorkPlaceDaily, which reads the hm_approve field this assigns.
		hm_approve = getPeriodApprove(up,csStart,csEnd);
		
		// The filtered daily rows built here are the basis for the next two calls, which walk them
		// by index.
		JSONArray workTime = getWorkTime(up, employeeid,csStart,csEnd);
		
		JSONArray workPlace = getWorkPlace(up,employeeid,csStart,csEnd,workTime);
		
		JSONArray workPlaceDaily = getWorkPlaceDaily(up,employeeid,csStart,csEnd,workTime,workPlace);
		
		// Must come after getWorkTime, because the workplace ids it describes are the hm_location
		// keys collected there.
		JSONObject location = getDescLocation();
		
		JSONObject tworkout0 = getTworkout0(up,employeeid,csStart,csEnd);
		
		JSONObject eventgrp = getEventgrpDesc();
		
		objall.put("TimeOut", false);
		objall.put("WorkTime", workTime);
		objall.put("Workplace", workPlace);
		objall.put("WorkPlaceDaily", workPlaceDaily);
		objall.put("Location", location);
		objall.put("Tworkout0", tworkout0);
		objall.put("Eventgrp", eventgrp);
		
		return Response.status(200).entity(objall.toString()).build();
	}
	
	/**
	 * Builds the report header in two steps: first the employee's approver chain with names, then
	 * the Tworkout0 document for exactly this period with statuses, docid and car expenses. If
	 * several rows match either query, the later row overwrites the earlier keys. If no document
	 * row exists, the result has only the chain fields and lacks docid, the statuses and
	 * car_expense.
	 */
	private JSONObject getTworkout0(UProfile up,String employeeid,CscCalendar csStart,CscCalendar csEnd) {
		JSONObject objlist = new JSONObject();
		DbInquiry inq0;
		try {
			inq0 = new InitialInquiry(up).getDbInquiry("Mempl_workout_approver",true);
			inq0.setFilter("employeeid='" + sqlValue(employeeid) + "' ");
			inq0.refresh();
			while(inq0.next()) {
				objlist.put("employee", employeeid);
				objlist.put("approver1", inq0.getString("approver1"));
				objlist.put("approver2", inq0.getString("approver2"));
				objlist.put("approver3", inq0.getString("approver3"));
				
				objlist.put("employee_name", getEmpData(employeeid,"fullname"));
				objlist.put("approver1_name", getEmpData(inq0.getString("approver1"),"fullname"));
				objlist.put("approver2_name", getEmpData(inq0.getString("approver2"),"fullname"));
				objlist.put("approver3_name", getEmpData(inq0.getString("approver3"),"fullname"));
			}
			
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tworkout0",true);
			// Dates are matched exactly, so a document is found only when its start_date and
			// end_date equal the requested range.
			inq.setFilter("employeeid='" + sqlValue(employeeid) + "' and " +
				"start_date='" + csStart.getYYYYMMDD() + "' and end_date='" + csEnd.getYYYYMMDD() + "' ");
			inq.refresh();
			
			while(inq.next()) {
				objlist.put("approver_psn", inq.getString("approver_psn"));
				objlist.put("approver_acc", inq.getString("approver_acc"));
				
				objlist.put("approver_psn_name", getEmpData(inq.getString("approver_psn"),"fullname"));
				objlist.put("approver_acc_name", getEmpData(inq.getString("approver_acc"),"fullname"));
				
				// A null stored status is sent to the client as "No".
				objlist.put("employee_status", chk.chkNullString(inq.getString("employee_status"),"No"));
				objlist.put("approver_status1", chk.chkNullString(inq.getString("approver_status1"),"No"));
				objlist.put("approver_status2", chk.chkNullString(inq.getString("approver_status2"),"No"));
				objlist.put("approver_status3", chk.chkNullString(inq.getString("approver_status3"),"No"));
				objlist.put("approver_status_psn", chk.chkNullString(inq.getString("approver_status_psn"),"No"));
				objlist.put("approver_status_acc", chk.chkNullString(inq.getString("approver_status_acc"),"No"));
				objlist.put("docid", inq.getString("docid"));

				JSONArray car_expense = new JSONArray();
				
				//Always add the first car, the others only when filled
				for(int i=1;i<=5;i++) {
					if(i == 1 || !inq.getString("workplaceid" + i).equals("")) {
						JSONObject obj = new JSONObject();
						obj.put("workplaceid", inq.getString("workplaceid" + i));
						// The amount is parsed with chkNullStringToDouble and reformatted, so a
						// stored "1500" is sent as "1500.00".
						obj.put("amount", df1.format(chk.chkNullStringToDouble(inq.getString("amount" + i))));
						car_expense.put(obj);
					}
				}
				objlist.put("car_expense", car_expense);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return objlist;
	}
	
	/**
	 * Returns the requested column of the employee's Memployee row, read through
	 * getString(fieldname). It returns "" when no row matches, and the last row wins when several
	 * match. Every call runs its own query, so SendMaill's repeated lookups each hit the database.
	 */
	private String getEmpData(String employeeid,String fieldname) {
		String fullname = "";
		DbInquiry inq;
		try {
			inq = new InitialInquiry(up).getDbInquiry("Memployee");
			inq.setColumn("companyid,employeeid,fname,lname,efname,elname,emp_prefix,email");
			inq.setFilter("employeeid='" + sqlValue(employeeid) + "' ");
			inq.refresh();
			while(inq.next()) {
				fullname = inq.getString(fieldname);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return fullname;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal: O'Neil becomes
	 * O''Neil. A null input gives null, which string concatenation turns into the text null.
	 */
	private static String sqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Runs one Mworkplace query per collected location and adds two keys per found workplace: the
	 * id maps to its edesc, and the id with "#" appended maps to "latitude,longitude". Locations
	 * with no row get no entry. Any exception stops the loop and returns whatever was filled so
	 * far.
	 */
	private JSONObject getDescLocation() {
		JSONObject obj = new JSONObject();
		try {
			Iterator itr = hm_location.keySet().iterator();
			while(itr.hasNext()) {
				String key = (String)itr.next();
				DbInquiry inq = new InitialInquiry(up).getDbInquiry("Mworkplace");
				inq.setColumn("*");
				inq.setFilter("workplaceid='" + key + "'");
				inq.refresh();
				while(inq.next()) {
					obj.put(key, inq.getString("edesc"));
					obj.put(key + "#", inq.getString("latitude") + "," + inq.getString("longitude"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	/**
	 * Returns a map holding an entry for every day of the range. A day is true when an active
	 * approval period (status 1, with today inside its approval window) covers it, and false
	 * otherwise.
	 */
	private HashMap getPeriodApprove(UProfile profile,CscCalendar csStart,CscCalendar csEnd) {
		HashMap hm_approve = new HashMap();
		CscCalendar now = new CscCalendar();
		
		// A copy is used because incDate advances the object in place, and csStart is needed again
		// below.
		CscCalendar date = new CscCalendar(csStart.getYYYYMMDD());
		// The loop is inclusive at both ends, so 2 to 4 of a month gives three keys, all starting
		// false.
		while(date.beforeEquals(csEnd)) {
			hm_approve.put(date.getYYYYMMDD(), false);
			date.incDate();
		}
		
		try {
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("tworkout_approve1");
			
			inq.setColumn("*");
			
			// The four OR terms select every period that overlaps the range: it contains the
			// start, contains the end, or starts or ends inside it. For example, with the range 1
			// to 31 and a period running from the 25th into the next month, the second term
			// matches.
			String filter = "('" + csStart.getYYYYMMDD() + "' between start_date and end_date";
			filter += " or '" + csEnd.getYYYYMMDD() + "' between start_date and end_date";
			filter += " or start_date between '"+ csStart.getYYYYMMDD() +"' and '"+ csEnd.getYYYYMMDD() +"'";
			filter += " or end_date between '"+ csStart.getYYYYMMDD() +"' and '"+ csEnd.getYYYYMMDD() +"')";
			filter += " and status='1' and '" + now.getYYYYMMDD() + "' between start_date_approve and end_date_approve ";
			
			inq.setFilter(filter);
			inq.setOrderBy("line_no");
			inq.refresh();
			while(inq.next()) {
				// Each matching period rescans the whole range from csStart, so the cost is
				// periods × days. A day stays true once any period marks it.
				date = new CscCalendar(csStart.getYYYYMMDD());
				CscCalendar st = new CscCalendar(inq.getString("start_date"));
				CscCalendar en = new CscCalendar(inq.getString("end_date"));
				while(date.beforeEquals(csEnd)) {
					if(date.afterEqualsDate(st) && (date.beforeEqualsDate(en))) {
						hm_approve.put(date.getYYYYMMDD(), true);
					}
					date.incDate();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return hm_approve;
	}
	
	/**
	 * Loads every swipe for the range once, then turns each ttime_current1 row (ordered by date
	 * and sequence) into a JSON row. Each row holds the raw hour and OT columns, display shift and
	 * actual times, and the sites swiped during the worked period. Because rows can be skipped,
	 * the array index is not a calendar-day index; getWorkPlace and getWorkPlaceDaily follow this
	 * array's order.
	 */
	public JSONArray getWorkTime(UProfile up,String employeeid,CscCalendar csStart,CscCalendar csEnd) throws CscException {
		JSONArray arrlist = new JSONArray();

		try {
			SwipeData sd = new SwipeData();
			sd.setUProfile(up);
			Vector v_swipe = sd.loadDataToVector(employeeid, new CscCalendar(csStart.getYYYYMMDD()),new CscCalendar(csEnd.getYYYYMMDD()));
			
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("ttime_current1");
			inq.setColumn("*");
			inq.setFilter("employeeid='" + sqlValue(employeeid) + "' and dateid between '"+ csStart.getYYYYMMDD() +"' and '"+ csEnd.getYYYYMMDD() +"' ");
			inq.setOrderBy("dateid,sequence");
			inq.refresh();
			while(inq.next()) {
				
				//Hide WorkTime Odd Day
				boolean isholidaynowork = (inq.getString("eventgrp").equals("H") || inq.getString("eventgrp").equals("I")) 
						&& inq.getString("doctype").equals("OM") && inq.getString("ot1").equals("0.00") && inq.getString("ot5").equals("0.00") 
						&& inq.getString("ot2").equals("0.00") && inq.getString("ot3").equals("0.00") ;
				
				if(isholidaynowork
						|| (inq.getString("eventgrp").equals("O") && inq.getString("ot1").equals("0.00") && inq.getString("ot5").equals("0.00") 
						&& inq.getString("ot2").equals("0.00") && inq.getString("ot3").equals("0.00") )){
					continue;
				}
				// If none of the time branches below assigns these, the swipe filter further down
				// compares against these default-constructed values.
				CscCalendar st = new CscCalendar();
				CscCalendar en = new CscCalendar();
				
				JSONObject objlist = new JSONObject();
				
				String[] column_arr = {"employeeid","dateid","sequence","time0id","ot1","ot5","ot2","ot3","hour_s"};
				for(String column:column_arr) {
					objlist.put(column, inq.getString(column));
				}
				objlist.put("hour_d", inq.getString("hour_d")); 
				
				//Holiday In Shift not count hour_d
				if(inq.getString("eventgrp").equals("H") || inq.getString("eventgrp").equals("I")) {
					objlist.put("hour_d", "0.00");
				}
				
				String eventgrp = inq.getString("eventgrp");
				// Only the output label changes: a J row with hour_d 4.50 is sent as T, while one
				// with 3.99 stays J.
				if(eventgrp.equals("J") && chk.chkNullStringToDouble(inq.getString("hour_d")) >= 4.00) {
					eventgrp = "T";
				}
				
				objlist.put("eventgrp", eventgrp);
				objlist.put("date", new CscCalendar(inq.getString("dateid")).getDate());
				
				String shift_in = "--.--";
				String shift_out = "--.--";
				String time_in = "--.--";
				String time_out = "--.--";
				
				// Holiday rows take the m_ times only when begin and end differ; equal times mean
				// no work, so all four stay "--.--".
				if(inq.getString("eventgrp").equals("I") || inq.getString("eventgrp").equals("H")) {
					//if in = out mean no work
					if(!inq.getString("m_tm_bg").equals(inq.getString("m_tm_en"))) {
						shift_in = inq.getString("sh_tm_bg");
						shift_out = inq.getString("sh_tm_en");
						time_in = inq.getString("m_tm_bg");
						time_out = inq.getString("m_tm_en");
						
						st.setCalendar(inq.getString("m_dt_bg"));
						// The stored time strings are parsed as doubles, so a non-numeric value
						// throws NumberFormatException, which the RemoteException catch below does
						// not handle.
						st.setCSCTime( Double.parseDouble(inq.getString("m_tm_bg")));
						
						en.setCalendar(inq.getString("m_dt_en"));
						en.setCSCTime( Double.parseDouble(inq.getString("m_tm_en")));
					}
				}else {
					// On other groups the m_ times are used when forget_in is "0". Otherwise the
					// c_ times are used when doctype is A. In any other case the placeholders
					// remain.
					if(inq.getString("forget_in").equals("0")) {
						shift_in = inq.getString("sh_tm_bg");
						shift_out = inq.getString("sh_tm_en");
						time_in = inq.getString("m_tm_bg");
						time_out = inq.getString("m_tm_en");
						
						st.setCalendar(inq.getString("m_dt_bg"));
						st.setCSCTime( Double.parseDouble(inq.getString("m_tm_bg")));
						
						en.setCalendar(inq.getString("m_dt_en"));
						en.setCSCTime( Double.parseDouble(inq.getString("m_tm_en")));
					}else if(inq.getString("doctype").equals("A")) {
						shift_in = inq.getString("sh_tm_bg");
						shift_out = inq.getString("sh_tm_en");
						time_in = inq.getString("c_tm_bg");
						time_out = inq.getString("c_tm_en");
						
						st.setCalendar(inq.getString("c_dt_bg"));
						st.setCSCTime( Double.parseDouble(inq.getString("c_tm_bg")));
						
						en.setCalendar(inq.getString("c_dt_en"));
						en.setCSCTime( Double.parseDouble(inq.getString("c_tm_en")));
					}
				}
						
				//Shift
				if(!shift_in.equals("--.--")) {
					objlist.put("shift_in", df2.format(Double.parseDouble(shift_in)));
				}else {
					objlist.put("shift_in", shift_in);
				}
				
				if(!shift_out.equals("--.--")) {
					objlist.put("shift_out", df2.format(Double.parseDouble(shift_out)));
				}else {
					objlist.put("shift_out", shift_out);
				}
				
				//In Data
				if(!time_in.equals("--.--")) {
					objlist.put("time_in", df2.format(Double.parseDouble(time_in)));
				}else {
					objlist.put("time_in", time_in);	
				}
				
				if(!time_out.equals("--.--")) {
					objlist.put("time_out", df2.format(Double.parseDouble(time_out)));
				}else {
					objlist.put("time_out", time_out);	
				}
				
				//Swipe
				HashMap hm = new HashMap();
				String location = "";
				// Every row scans the whole swipe vector, so the cost is rows × swipes.
				for(int i=0;i<v_swipe.size();i++) {
					DbRecord rec = (DbRecord)v_swipe.get(i);
					CscCalendar date = new CscCalendar(rec.getString("swipedate"));
					date.setCSCTime(rec.getDouble("swipetime"));
					
					if(date.afterEqualsDateTime(st) && date.beforeEqualsDateTime(en)) {
						
						// A machine number longer than one character supplies the location as its
						// text before the first space, so "M12 door" gives "M12". Otherwise the
						// record's location column is used.
						if(rec.getString("machinno").length() > 1) {
							location = (rec.getString("machinno") + " ").split(" ")[0];
						}else {
							location = rec.getString("location");
						}
						
						// Blank locations are dropped. The others are also recorded in hm_location
						// so that getDescLocation can describe them.
						if(!location.equals("")) {
							hm_location.put(location,"");
							hm.put(location, df2.format(rec.getDouble("swipetime")));
						}
					}
				}
				
				//Swipe
				JSONArray j_arr = new JSONArray();
				// HashMap iteration order is unspecified, so the order of the site array is not
				// tied to swipe time.
				Iterator itr = hm.keySet().iterator();
				while(itr.hasNext()) {
					JSONObject obj = new JSONObject();
					String key = (String)itr.next();
					
					obj.put("workplaceid", key);
					obj.put("swipetime", hm.get(key));
					
					j_arr.put(obj);
				}
				objlist.put("site", j_arr);
				
				arrlist.put(objlist);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return arrlist;
	}
	
	/**
	 * Returns a lookup from eventgrpid to its edesc over all Meventgrp rows, which the client uses
	 * to label the eventgrp codes in WorkTime.
	 */
	private JSONObject getEventgrpDesc() {
		JSONObject objlist = new JSONObject();
		try {
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("Meventgrp");
			inq.setColumn("*");
			inq.referLangOff();
			inq.refresh();
			while(inq.next()) {
				objlist.put(inq.getString("eventgrpid"), inq.getString("edesc"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return objlist;
	}
	
	/**
	 * Lists each distinct workplace with at least one single-day trip (start_date equal to
	 * end_date) overlapping the range, numbered from 1. Each entry carries site details from the
	 * joined Mworkplace row, a distance band, and that workplace's hour split for every WorkTime
	 * row.
	 */
	private JSONArray getWorkPlace(UProfile up,String employeeid,CscCalendar csStart,CscCalendar csEnd,JSONArray workTime) {
		JSONArray arrlist = new JSONArray();
		try {
			DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tworkout1");
			inq.setColumn("*");
			
			DbInquiry inqwork = new InitialInquiry(up).getDbInquiry("Mworkplace");
			inqwork.setColumn("*");
			
			// Attaching Mworkplace as a child is what makes the two-argument
			// getString("mworkplace", column) reads below possible.
			inq.putChild(inqwork);
			
			inq.setFilter("employeeid='" + sqlValue(employeeid) + "' and workplaceid!='' and " +
				"start_date=end_date and end_date>='" + csStart.getYYYYMMDD() + "' and start_date<='" + csEnd.getYYYYMMDD() + "' ");
			inq.setOrderBy("workplaceid");
			inq.setGroupBy("workplaceid");
			inq.refresh();
			int i = 1;
			while(inq.next()) {
				JSONObject objlist = new JSONObject();
				
				objlist.put("no", i);
				objlist.put("workplaceid", inq.getString("workplaceid"));
				objlist.put("sitename", inq.getString("mworkplace","edesc"));
				objlist.put("location", inq.getString("mworkplace","latitude") + ", " + inq.getString("mworkplace","longitude"));
				objlist.put("district", inq.getString("mworkplace","district"));
				objlist.put("province", inq.getString("mworkplace","province"));
				
				String finger_scan = "";
				
				// An empty or "-" finger_scan stands for the workplace id itself. Otherwise the
				// slash list is rejoined with ':' and empty parts are dropped, so "/A1//B2/" gives
				// "A1:B2". getWorkPlaceDaily embeds this string in the day's workplace list.
				if(inq.getString("mworkplace","finger_scan").equals("") || inq.getString("mworkplace","finger_scan").equals("-") ) {
					finger_scan = inq.getString("workplaceid");					
				}else {
					String[] finger_scan_arr = inq.getString("mworkplace","finger_scan").split("\\/");
					for(String tmp:finger_scan_arr) {
						if(!"".equals(tmp)) {
							finger_scan += tmp + ":";							
						}
					}
					if(finger_scan.length() > 0) {
						finger_scan = finger_scan.substring(0,finger_scan.length() - 1);
					}
				}
				objlist.put("finger_scan", finger_scan);
				
				Double distance = 0.00;
				
				// start_from chooses which distance column applies. Any other value leaves 0,
				// which lands in band A. An empty distance string makes Double.valueOf throw
				// NumberFormatException.
				if(inq.getString("start_from").equals("1")) {
					distance = Double.valueOf(inq.getString("distance1"));
				}else if(inq.getString("start_from").equals("2")) {
					distance = Double.valueOf(inq.getString("distance2"));
				}
				
				objlist.put("distance", distance);
				
				// Bands are half-open: below 100 is A, 100 to below 300 is B, 300 to below 600 is
				// C, and 600 or more is D, so 250 gives B and 600 gives D.
				if(distance < 100) {
					objlist.put("type", "A");
				}else if(distance < 300) {
					objlist.put("type", "B");
				}else if(distance < 600) {
					objlist.put("type", "C");
				}else {
					objlist.put("type", "D");
				}
				
				objlist.put("time_arr", getWorkPlaceTimeArr(up,employeeid,inq.getString("workplaceid"),csStart,csEnd,workTime));
				
				i++;
				arrlist.put(objlist);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return arrlist;
	}
	
	/**
	 * Returns one entry per WorkTime row, in the same order, holding the part of that day's hours
	 * credited to workplaceid. Every call replays the whole day's allocation across all of the
	 * day's trips and keeps only the share of trips at this workplace, so the shares of different
	 * workplaces are computed consistently.
	 */
	private JSONArray getWorkPlaceTimeArr(UProfile up,String employeeid,String workplaceid,CscCalendar csStart,CscCalendar csEnd,JSONArray workTime) {
		JSONArray arrlist = new JSONArray();
		try {
			for(int i=0;i<workTime.length();i++) {
				JSONObject obj_wt = workTime.getJSONObject(i);
				
				// total_hour starts as the day's hour_d plus all four OT columns. The separate
				// hour_d, ot1 and ot5 pools are consumed trip by trip in sequence order.
				CscTime total_hour = new CscTime();
				total_hour.add((float)obj_wt.getDouble("hour_d"));
				total_hour.add((float)obj_wt.getDouble("ot1"));
				total_hour.add((float)obj_wt.getDouble("ot5"));
				total_hour.add((float)obj_wt.getDouble("ot2"));
				total_hour.add((float)obj_wt.getDouble("ot3"));
				
				CscTime hour_d = new CscTime((float)obj_wt.getDouble("hour_d"));
				CscTime ot1 = new CscTime((float)obj_wt.getDouble("ot1"));
				CscTime ot5 = new CscTime((float)obj_wt.getDouble("ot5"));
				CscTime ot2 = new CscTime((float)obj_wt.getDouble("ot2"));
				CscTime ot3 = new CscTime((float)obj_wt.getDouble("ot3"));
				
				JSONObject obj = new JSONObject();
				obj.put("hour_d", "0.00");
				obj.put("ot1", "0.00");
				obj.put("ot5", "0.00");
				obj.put("ot2", "0.00");
				obj.put("ot3", "0.00");

				DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tworkout1");
				inq.setColumn("*");
				inq.setFilter("employeeid='" + sqlValue(employeeid) + "' and start_date=end_date and start_date='" + sqlValue(obj_wt.getString("dateid")) + "' ");
				
				inq.setOrderBy("sequence");
				inq.refresh();
				while(inq.next()) {
					
					// A type "0" trip credits the whole day's values, OT2 and OT3 included, to its
					// workplace and consumes none of the pools.
					if(inq.getString("type").equals("0")) {
						if(inq.getString("workplaceid").equals(workplaceid)) {
							obj.put("hour_d", obj_wt.getString("hour_d"));
							obj.put("ot1", obj_wt.getString("ot1"));
							obj.put("ot5", obj_wt.getString("ot5"));
							obj.put("ot2", obj_wt.getString("ot2"));
							obj.put("ot3", obj_wt.getString("ot3"));
						}
						continue;
					}
					
					// Greedy split, shown with hour_d 8 and two trips of 5. The first trip gets 5,
					// since 8-5 is at least 0, leaving 3. The second gets the remaining 3, since
					// 3-5 is below 0. The pool then goes negative, so later trips get no day
					// hours.
					CscTime hour = new CscTime((float)chk.chkNullStringToDouble(inq.getString("total_time")));
					
					//If Day Hour Still > 0
					if(hour_d.getDouble()  > 0) {
						
						//If Current Hour - New Hour Time > 0/==0 Mean Current Hour Have Enough Time
						//No Not Have Time To Calculate
						CscTime tmp = new CscTime((float)hour_d.getDouble());
						tmp.sub(hour);
						if(tmp.getDouble() >= 0) {
							if(inq.getString("workplaceid").equals(workplaceid)) {
								obj.put("hour_d", df1.format(hour.getDouble()));
							}
						}else {
							if(inq.getString("workplaceid").equals(workplaceid)) {
								obj.put("hour_d", df1.format(hour_d.getDouble()));
							}
						}
						hour_d.sub(hour);
					}
					
					//If ot is Have Not enough Day ot for Next Day
					if((total_hour.getDouble() <= hour.getDouble()) && ot1.getDouble() > 0) {
						//If Current Hour - New Hour Time > 0/==0 Mean Current Hour Have Enough Time
						//No Not Have Time To Calculate
						CscTime tmp = new CscTime((float)ot1.getDouble());
						tmp.sub(hour);
						if(tmp.getDouble() >= 0) {
							if(inq.getString("workplaceid").equals(workplaceid)) {
								obj.put("ot1", df1.format(hour.getDouble()));
							}	
						}else {
							if(inq.getString("workplaceid").equals(workplaceid)) {
								obj.put("ot1", df1.format(ot1.getDouble()));
							}
						}
						ot1.sub(hour);
					}
					
					//If ot is Have Not enough Day ot for Next Day
					if((total_hour.getDouble() <= hour.getDouble()) && ot5.getDouble() > 0) {
						//If Current Hour - New Hour Time >= 0 Mean Current Hour Have Enough Time
						//No Not Have Time To Calculate
						CscTime tmp = new CscTime((float)ot5.getDouble());
						tmp.sub(hour);
						if(tmp.getDouble() >= 0) {
							if(inq.getString("workplaceid").equals(workplaceid)) {
								obj.put("ot5", df1.format(hour.getDouble()));
							}
						}else {
							if(inq.getString("workplaceid").equals(workplaceid)) {
								obj.put("ot5", df1.format(ot5.getDouble()));
							}
						}
						ot5.sub(hour);
					}
					
					// The trip's hours come off the remaining total whether or not any pool was
					// credited, which is what moves OT onto the later trips.
					total_hour.sub(hour);
				}
				arrlist.put(obj);
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return arrlist;
	}
	
	/**
	 * Builds one allowance row per WorkTime row. A first pass over the listed workplaces' trips
	 * indexes, by date, the colon-wrapped workplace list, the trip type and the up-country value.
	 * A second pass combines those with each day's largest distance and direct_con, hour totals,
	 * the approval flag, and any saved tworkout_daily values.
	 */
	private JSONArray getWorkPlaceDaily(UProfile up,String employeeid,CscCalendar csStart,CscCalendar csEnd,JSONArray workTime,JSONArray workPlace) {
		JSONArray arrlist = new JSONArray();
		try {
			LinkedHashMap<String,String> hm = new LinkedHashMap<String,String>();
			LinkedHashMap<String,String> hm_tt = new LinkedHashMap<String,String>();
			LinkedHashMap<String,String> hm_uc = new LinkedHashMap<String,String>();
			
			for(int i=0;i<workPlace.length();i++) {
				JSONObject obj = workPlace.getJSONObject(i);
				
				DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tworkout1");
				inq.setColumn("*");
				inq.setFilter( "employeeid='" + sqlValue(employeeid) + "' and start_date=end_date and workplaceid='" + sqlValue(obj.getString("workplaceid")) + "' and end_date>='" + csStart.getYYYYMMDD() + "' and start_date<='" + csEnd.getYYYYMMDD() + "' ");
				inq.refresh();
				while(inq.next()) {
					CscCalendar st = new CscCalendar(inq.getString("start_date"));
					CscCalendar en = new CscCalendar(inq.getString("end_date"));
					// Trips here are single-day, so this inclusive loop runs once per trip.
					while(st.beforeEqualsDate(en)){
						String date = st.getYYYYMMDD();
						

						if(hm.containsKey(date)){
							// The list keeps colons at both ends: W1 with fingers A1:B2, then W2
							// with no finger_scan, gives ":W1:A1:B2:W2:W2:". getDefaultApprove
							// relies on this shape.
							hm.put(date, hm.get(date) + obj.getString("workplaceid") + ":" + obj.getString("finger_scan") + ":");
						}else {
							hm.put(date, ":" + obj.getString("workplaceid") + ":" + obj.getString("finger_scan") + ":");
						}
						
						// When a date has several trips, the trip processed last supplies
						// type_trip and up_country.
						hm_tt.put(date, inq.getString("type_trip"));
						hm_uc.put(date, inq.getString("up_country"));
						
						st.incDate();
					}
				}
			}
			
			for(int i=0;i<workTime.length();i++) {
				JSONObject obj = workTime.getJSONObject(i);	

				JSONObject objlist = new JSONObject();
				
				//Get Max distance
				Double distance = 0.00;
				Double direct_con = 0.00;
				Double up_country = 0.00;
				
				HashMap hm_workplace = new HashMap();
					
				DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tworkout1");
				inq.setColumn("*");
				inq.setFilter("employeeid='" + sqlValue(employeeid) + "' and start_date=end_date and '" + obj.get("dateid") + "' between start_date and end_date");
				inq.refresh();
				while(inq.next()) {
					if(inq.getString("start_from").equals("1")) {
						hm_workplace.put(inq.getString("workplaceid"),inq.getString("distance1") + ":" + inq.getString("direct_con"));
					}else if(inq.getString("start_from").equals("2")) {
						hm_workplace.put(inq.getString("workplaceid"),inq.getString("distance2") + ":" + inq.getString("direct_con"));
					}
				}
				
				// Each map value is "distance:direct_con", so "120:35" contributes 120 and 35. The
				// largest of each across the day's workplaces wins, and a workplace appearing
				// twice keeps only its last trip.
				Iterator itr = hm_workplace.keySet().iterator();
				while(itr.hasNext()) {
					String key = (String)itr.next();
					Double distance_tmp = chk.chkNullStringToDouble(hm_workplace.get(key).toString().split(":")[0]);
					if(distance < distance_tmp) distance = distance_tmp;
					
					Double direct_con_tmp = chk.chkNullStringToDouble(hm_workplace.get(key).toString().split(":")[1]);
					if(direct_con < direct_con_tmp) direct_con = direct_con_tmp;
				}
				
				
				// Same distance bands as getWorkPlace, applied here to the day's largest distance.
				if(distance < 100) {
					objlist.put("type", "A");
				}else if(distance < 300) {
					objlist.put("type", "B");
				}else if(distance < 600) {
					objlist.put("type", "C");
				}else {
					objlist.put("type", "D");
				}
				
				CscTime total_hour = new CscTime();
				
				String[] column_arr = {"ot1","ot5","ot2","ot3","hour_d"};
				for(String column:column_arr) {
					objlist.put(column, obj.get(column));
					total_hour.add((float)obj.getDouble(column));
				}
				objlist.put("total_hour", total_hour.getDouble());
				
				
				// A date with no trip has no up_country entry, so null goes to
				// chkNullStringToDouble.
				up_country = chk.chkNullStringToDouble(hm_uc.get(obj.get("dateid")));
				
				// Holiday days drop both allowances when time_in equals time_out, which includes
				// the case where both are "--.--". Other days drop them when the day's total hours
				// are exactly 0.
				if(obj.get("eventgrp").equals("H") || obj.get("eventgrp").equals("I")) {
					if(obj.get("time_in").equals(obj.get("time_out"))) {
						direct_con = 0.00;
						up_country = 0.00;
					}
				}else {
					//Total Hour and Up Country Must not 0.00 Except Holiday
					if(total_hour.getDouble() == 0.00) {
						direct_con = 0.00;
						up_country = 0.00;
					}
				}
				
				
				objlist.put("index", i);
				objlist.put("dateid", obj.get("dateid"));
				objlist.put("sequence", obj.get("sequence"));
				objlist.put("workplaceid", chk.chkNullString(hm.get(obj.get("dateid"))));
				objlist.put("approve", hm_approve.get(obj.get("dateid")));
				objlist.put("site", obj.get("site"));
				objlist.put("type_trip", hm_tt.get(obj.get("dateid")));
							
				objlist.put("distance", df1.format(distance));
				objlist.put("direct_con", df1.format(direct_con));
				objlist.put("up_country", df1.format(up_country));
				
				DbInquiry w_daily = new InitialInquiry(up).getDbInquiry("tworkout_daily");
				w_daily.setColumn("*");
				w_daily.setFilter("employeeid='" + sqlValue(employeeid) + "' and dateid='" + obj.get("dateid") + "'");
				w_daily.refresh();
				// When a saved daily row exists, stored zero amounts are sent as blanks. km is
				// compared with "0" because it is stored without decimals.
				if(w_daily.recCount() > 0 ) {
					while(w_daily.next()) {
						objlist.put("gas_b", w_daily.getString("gas_b").equals("0.00")?"":w_daily.getString("gas_b"));
						objlist.put("gas_l", w_daily.getString("gas_l").equals("0.00")?"":w_daily.getString("gas_l"));
						objlist.put("express_way", w_daily.getString("express_way").equals("0.00")?"":w_daily.getString("express_way"));
						objlist.put("parking", w_daily.getString("parking").equals("0.00")?"":w_daily.getString("parking"));
						objlist.put("km", w_daily.getString("km").equals("0")?"":w_daily.getString("km"));
						objlist.put("projectno", w_daily.getString("projectno"));
						
						objlist.put("approve_dc", chk.chkNullString(w_daily.getString("approve_dc"),"0"));
						objlist.put("approve_up", chk.chkNullString(w_daily.getString("approve_up"),"0"));
						objlist.put("approve_car", chk.chkNullString(w_daily.getString("approve_car"),"0"));
						objlist.put("approve_car_acc", chk.chkNullString(w_daily.getString("approve_car_acc"),"0"));
					}
				}else {
					
					objlist.put("gas_b", "");
					objlist.put("gas_l", "");
					objlist.put("express_way", "");
					objlist.put("parking", "");
					objlist.put("km", "");
					objlist.put("projectno", "");
					
					// When there is no saved row, all four approvals default to "1" if any swipe
					// site that day appears in the day's workplace list, and to "0" otherwise.
					String default_approve = getDefaultApprove((String)objlist.get("workplaceid"),(JSONArray)obj.get("site"));
					objlist.put("approve_dc", default_approve);
					objlist.put("approve_up", default_approve);
					objlist.put("approve_car", default_approve);
					objlist.put("approve_car_acc", default_approve);
				}
				// Always sent empty. The client returns it filled, and saveWorkPlaceDaily stores
				// part of it.
				objlist.put("work_hour", new JSONArray());
				
				arrlist.put(objlist);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return arrlist;
	}
	
	/**
	 * Wrapping each site id in colons prevents partial matches: "W1" does not match a list
	 * containing ":W12:". For example, list ":W1:A1:" with a swipe site A1 gives "1". An empty
	 * site array gives "0".
	 */
	private String getDefaultApprove(String workplaceid,JSONArray workplaceArray) {
		String approve = "0";
		for(int i = 0;i < workplaceArray.length();i++) {
			JSONObject obj = workplaceArray.getJSONObject(i);
			
			if(workplaceid.indexOf(":" + obj.getString("workplaceid") + ":") > -1) {
				approve = "1";
				break;
			}
		}
		
		return approve; 
	}
	
	@PUT
    @Consumes("application/json")
	public Response save(String json, @Context HttpServletRequest req) throws JSONException,URISyntaxException,RemoteException {
		up = (UProfile)req.getSession().getAttribute("userprofile");
		if(up == null) {
			JSONObject objall = new JSONObject();
			objall.put("TimeOut", true);
			return Response.status(200).entity(objall.toString()).build();
		}
		JSONObject obj = new JSONObject(json);
		
		String employeeid = (String)obj.get("employeeid");
		
		JSONArray arr_WorkPlaceDaily = obj.getJSONArray("WorkPlaceDaily");
		JSONObject obj_Tworkout0 = obj.getJSONObject("Tworkout0");
		
		if(!chkApprove(obj_Tworkout0,employeeid)) {
			// A rejected caller gets 401 with an empty body, and nothing is written.
			return Response.status(401).entity("").build();
		}
		
		saveTworkout0(obj_Tworkout0);
		
		// The approver statuses in the corrected header decide whether direct_con and up_country
		// are written for each day.
		saveWorkPlaceDaily(arr_WorkPlaceDaily,obj_Tworkout0,employeeid);
		
		SendMaill(obj_Tworkout0);

		return Response.status(200).entity("").build();
	}
	
	//Only the employee and the approvers stored for the document may save it, each step keeps its stored status unless the caller is its approver
	private boolean chkApprove(JSONObject obj_Tworkout0,String employeeid) throws RemoteException {
		// These three arrays are parallel by index. Slot 0 is the employee named in the body,
		// slots 1-3 come from the approver master, and slots 4-5 come from the document row.
		String[] arr_approve = {"employee","approver1","approver2","approver3","approver_psn","approver_acc"};
		String[] arr_status = {"employee_status","approver_status1","approver_status2","approver_status3","approver_status_psn","approver_status_acc"};
		String[] arr_stored = {employeeid,"","","","",""};
		
		DbInquiry inq0 = new InitialInquiry(up).getDbInquiry("Mempl_workout_approver",true);
		inq0.setFilter("employeeid=?",employeeid);
		inq0.refresh();
		while(inq0.next()) {
			for(int i=1;i<=3;i++) {
				arr_stored[i] = inq0.getString("approver" + i);
			}
		}
		inq0.closeConnection();
		
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tworkout0",true);
		// The document must match the session's company, the body's docid and the employee, or the
		// save is rejected.
		inq.setFilter("companyid=? and docid=? and employeeid=?",up.getCompanyid(),obj_Tworkout0.getString("docid"),employeeid);
		inq.refresh();
		if(!inq.next()) {
			inq.closeConnection();
			return false;
		}
		arr_stored[4] = inq.getString("approver_psn");
		arr_stored[5] = inq.getString("approver_acc");
		
		boolean isApprover = false;
		for(int i=0;i<arr_approve.length;i++) {
			obj_Tworkout0.put(arr_approve[i],arr_stored[i]);
			// An empty stored id never matches, so an unassigned role cannot grant access. For
			// example, if the session user is approver2, only approver_status2 keeps the value
			// sent by the client.
			if(!arr_stored[i].equals("") && arr_stored[i].equals(up.get("employeeid"))) {
				isApprover = true;
			}else {
				obj_Tworkout0.put(arr_status[i],chk.chkNullString(inq.getString(arr_status[i]),"No"));
			}
		}
		inq.closeConnection();
		return isApprover;
	}
	
	/**
	 * Looks up the header by company and docid, then writes the chain, statuses and car expenses
	 * before saving. Car expenses are written to slots 1, 2 and so on by their array position, so
	 * slots past the array's length are not set here.
	 */
	private void saveTworkout0(JSONObject obj_Tworkout0) throws RemoteException {
		DbRecord rec = new InitialRecord(up).getDbRecord("Tworkout0");
		rec.setColumn("*");
		rec.set("companyid",up.getCompanyid());
		rec.set("docid",obj_Tworkout0.getString("docid"));
		rec.search();
		
		rec.set("employee",obj_Tworkout0.getString("employee"));
		rec.set("approver1",obj_Tworkout0.getString("approver1"));
		rec.set("approver2",obj_Tworkout0.getString("approver2"));
		rec.set("approver3",obj_Tworkout0.getString("approver3"));
		rec.set("approver_psn",obj_Tworkout0.getString("approver_psn"));
		rec.set("approver_acc",obj_Tworkout0.getString("approver_acc"));
		
		rec.set("employee_status",obj_Tworkout0.getString("employee_status"));
		rec.set("approver_status1",obj_Tworkout0.getString("approver_status1"));
		rec.set("approver_status2",obj_Tworkout0.getString("approver_status2"));
		rec.set("approver_status3",obj_Tworkout0.getString("approver_status3"));
		rec.set("approver_status_psn",obj_Tworkout0.getString("approver_status_psn"));
		rec.set("approver_status_acc",obj_Tworkout0.getString("approver_status_acc"));
				
		JSONArray car_expense = obj_Tworkout0.getJSONArray("car_expense");
		for(int i=0;i<car_expense.length();i++) {
			JSONObject obj_car = car_expense.getJSONObject(i);
			rec.set("workplaceid"+(i+1),obj_car.getString("workplaceid"));
			rec.set("amount"+(i+1),obj_car.getString("amount"));
		}
		
		rec.save();
	}
	
	/**
	 * Replaces each day's tworkout_daily row: it deletes the existing row for the company,
	 * employee and date, then writes a new row from the client values.
	 */
	private void saveWorkPlaceDaily(JSONArray json,JSONObject obj_Tworkout0,String employeeid) throws RemoteException {
		for(int i=0;i<json.length();i++) {
			JSONObject obj = json.getJSONObject(i);
			
			DbRecord rec = new InitialRecord(up).getDbRecord("Tworkout_daily");
			rec.setColumn("*");
			rec.set("companyid",up.getCompanyid());
			rec.set("employeeid",employeeid);
			rec.set("dateid",obj.getString("dateid"));
			if(rec.search() == 1) {
				rec.delete();
			}
			
			// The key columns are set again after the delete so that the new row is written under
			// the same company, employee and date.
			rec.set("companyid",up.getCompanyid());
			rec.set("employeeid",employeeid);
			rec.set("dateid",obj.getString("dateid"));
			
			rec.set("distance",chk.chkNullString(obj.getString("distance")));
			
			//Must pass approver 1-3 and personnel approver status of Tworkout0
			if(obj.getString("approve_dc").equals("1") && 
				obj_Tworkout0.getString("approver_status1").equals("Yes") && 
				obj_Tworkout0.getString("approver_status2").equals("Yes") && 
				obj_Tworkout0.getString("approver_status3").equals("Yes") && 
				obj_Tworkout0.getString("approver_status_psn").equals("Yes")) {
				rec.set("direct_con",chk.chkNullString(obj.getString("direct_con")));
			}
			
			if(obj.getString("approve_up").equals("1") && 
				obj_Tworkout0.getString("approver_status1").equals("Yes") && 
				obj_Tworkout0.getString("approver_status2").equals("Yes") && 
				obj_Tworkout0.getString("approver_status3").equals("Yes") && 
				obj_Tworkout0.getString("approver_status_psn").equals("Yes")) {
				rec.set("up_country",chk.chkNullString(obj.getString("up_country")));
			}
			
			rec.set("gas_b",chk.chkNullString(obj.getString("gas_b")));
			rec.set("gas_l",chk.chkNullString(obj.getString("gas_l")));
			rec.set("express_way",chk.chkNullString(obj.getString("express_way")));
			rec.set("parking",chk.chkNullString(obj.getString("parking")));
			rec.set("km",chk.chkNullString(obj.getString("km")));
			rec.set("projectno",chk.chkNullString(obj.getString("projectno")));
			
			rec.set("approve_dc",chk.chkNullString(obj.getString("approve_dc")));
			rec.set("approve_up",chk.chkNullString(obj.getString("approve_up")));
			rec.set("approve_car",chk.chkNullString(obj.getString("approve_car")));
			rec.set("approve_car_acc",chk.chkNullString(obj.getString("approve_car_acc")));
			
			
			//only Need Time_In Time_Out To Show Daily On View: keep the first half
			JSONArray work_hour_arr = obj.getJSONArray("work_hour");
			// Keeps the first half, rounded down: 5 entries give 2, and entries 4, 3 and 2 are
			// removed from the end. A single entry is kept whole.
			int lengh = work_hour_arr.length()/2;
			if(work_hour_arr.length() > 1) {
				for(int j=work_hour_arr.length();j>lengh;j--) {
					work_hour_arr.remove(j-1);
				}
			}
			rec.set("work_hour",work_hour_arr.toString());
			
			rec.save();
		}
	}
	
	/**
	 * Finds the last position among the employee and approvers 1-3 whose status is "Yes". The
	 * statuses do not need to be contiguous: employee "No" with approver2 "Yes" gives index 2. If
	 * there is none, no mail is sent.
	 */
	private void SendMaill(JSONObject obj_Tworkout0) {
		
		//Find the last one in the approval chain who said Yes
		String[] arr_approve = {"employee","approver1","approver2","approver3"};
		String[] arr_status = {"employee_status","approver_status1","approver_status2","approver_status3"};
		int last_index = -1;
		for(int i=0;i<arr_approve.length;i++) {
			if(obj_Tworkout0.getString(arr_status[i]).equals("Yes")) {
				last_index = i;
			}
		}
		
		if(last_index == -1)return;
		
		String emp_tname;
		String emp_ename;
		String approve_tname;
		String approve_ename;
		String subject;
		String content;
		String footer;
		String next_approve_tname;
		String next_approve_ename;
		String head;
		
		// The sender address is the GLOBAL environment's mailauth-username setting.
		InitialEnvironment ine = new InitialEnvironment("GLOBAL");
		String from = ine.getValue("mailauth-username");
		
		//Preper Data
		emp_tname = getEmpData(obj_Tworkout0.getString("employee"),"fname") + " " + getEmpData(obj_Tworkout0.getString("employee"),"lname");
		emp_ename = getEmpData(obj_Tworkout0.getString("employee"),"efullname");
		
		approve_tname = getEmpData(obj_Tworkout0.getString(arr_approve[last_index]),"fname") + " " + getEmpData(obj_Tworkout0.getString(arr_approve[last_index]),"lname");
		approve_ename = getEmpData(obj_Tworkout0.getString(arr_approve[last_index]),"efullname");
		
		subject = "แจ้งสถานะอนุมัติ Working Report ของคุณ" + emp_tname + "/ Approve Status Working Report of " + emp_ename + " (" + obj_Tworkout0.getString("employee") + ")";
		
		content = "Working Report ของคุณ" + emp_tname + " (" + obj_Tworkout0.getString("employee") + ")<br>";
		// Index 0 means the employee submitted the report, so the English text says submitted
		// instead of approved.
		if(last_index == 0) {
			content += "ผ่านการยืนยันโดย คุณ " + approve_tname + " แล้ว<br>";
		}else {
			content += "ผ่านการยืนยันโดย คุณ " + approve_tname + " แล้ว<br>";
		}
		content += "คุณสามารถตรวจสอบ หรือดำเนินการอนุมัติขั้นต่อไป<br>";
		content += "ได้ที่ <a href=\"https://portal.example/hr/\" >portal.example/hr/</a><br><br>";
		
		content += "Working report of " + emp_ename + " (" + obj_Tworkout0.getString("employee") + ")<br>";
		if(last_index == 0) {
			content += "Has submit by " + approve_ename + " already<br>";
		}else {
			content += "Has approved by " + approve_ename + " already<br>";
		}
		content += "You can review the working report result or conduct the next process<br>";
		content += "via this link <a href=\"https://portal.example/hr/\" >portal.example/hr/</a><br><br>";
		
		footer = "แผนกทรัพยากรบุคคล<br>HR Department</br><br>";
		
		//Can Send To Next Approve
		if(last_index <= 2) {
			String to = getEmpData(obj_Tworkout0.getString(arr_approve[last_index + 1]),"email");
			next_approve_tname = getEmpData(obj_Tworkout0.getString(arr_approve[last_index + 1]),"fullname");
			next_approve_ename = getEmpData(obj_Tworkout0.getString(arr_approve[last_index + 1]),"efullname");
			
			head = "<b>เรียน " + next_approve_tname + "</b><br>";
			head += "<b>Dear " + next_approve_ename + "</b><br><br>";
			
			SendMail sm = new SendMail("",from,to,"",subject,head + content + footer);
			sm.send();
		}else 
		//Approve 4 Need Send To Personal Department And Account Department
		if(last_index == 3) {
			String to = "hr-group@portal.example";
			head = "<b>เรียน แผนกทรัพยากรบุคคล</b><br>";
			head += "<b>Dear Personel Deprtment</b><br><br>";
			
			SendMail sm_psn = new SendMail("",from,to,"",subject,head + content + footer);
			sm_psn.send();
			
			to = "account-group@portal.example";
			
			head = "<b>เรียน แผนกบัญชี</b><br>";
			head += "<b>Dear Account Deprtment</b><br><br>";
			
			SendMail sm_acc = new SendMail("",from,to,"",subject,head + content + footer);
			sm_acc.send();
			
		}
	}
}
