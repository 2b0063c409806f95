/*
 * Serves an employee's pay slips as JSON over one GET endpoint. The get method loads the session's
 * user profile and that profile's employeeid into the two fields. It then dispatches on gettype:
 * "select_list" builds a tree of years, months and pay rounds that have a visible slip, and
 * "showpayslip" builds the header, line items and totals for one pay date. Both builders read the
 * up and employeeid fields, so get (or the setters) must run before either builder is called.
 */
package com.daltafen.api.empview.epayslip;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.DbXml;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource root; the single GET below takes seven path segments after this prefix.
 */
@Path("/empview/epayslip/ObjectiveEpaySlip")
public class ObjectiveEpaySlip {

	/**
	 * Profile of the calling user, set from the session on each request and used to open every
	 * inquiry below.
	 */
	UProfile up = null;
	/**
	 * Employee whose slips are listed or shown; it is copied from the profile so that every query
	 * filters on it.
	 */
	String employeeid = "";
	
	/**
	 * All seven segments must be present for the route to match, but only gettype matters for
	 * "select_list"; the other segments are used only by "showpayslip".
	 */
	@GET
	@Path("/{gettype}/{prgcode}/{period}/{years}/{months}/{round}/{salatype}")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response get(
			@PathParam("gettype") String gettype,
			@PathParam("prgcode") String prgcode,
			@PathParam("period") String period,
			@PathParam("years") String years,
			@PathParam("months") String months,
			@PathParam("round") String round,
			@PathParam("salatype") String salatype,
			@Context HttpServletRequest req) throws JSONException,
			URISyntaxException, RemoteException, Exception {
		
		// Stays empty when gettype matches neither case, so such requests still get status 200
		// with an empty body.
		String result = "";
		
		// If the session has no "userprofile" attribute, up becomes null and the next line throws
		// a NullPointerException.
		setUProfile((UProfile) req.getSession().getAttribute("userprofile"));
		
		setEmployeeID(getUProfile().get("employeeid"));
		
		// Case-insensitive, so "SELECT_LIST" and "ShowPaySlip" also match.
		if(gettype.equalsIgnoreCase("select_list")){
			result = getListEpaySlip();
		}else if(gettype.equalsIgnoreCase("showpayslip")){
			result = getEpaySlipData(prgcode,period,years,months,round,salatype);
		}

		return Response.status(200).entity(result).build();
	}
	

	/*
	 * ========================================GET LIST FOR DROP DOWN EPAYSLIP=============================================
	 */
	public String getListEpaySlip()  throws Exception{
		
		// Result shape: {"listyear":[{"year":2023,"monthdata":[{month, prgcode, period, periodseq,
		// round, gendate, salatype}]}]}; it stays "{}" when the employee record is not found.
		JSONObject allobj = new JSONObject();
		JSONObject yearobj = new JSONObject();
		JSONArray yeararr = new JSONArray();
		JSONObject tmpobj = new JSONObject();
		JSONArray tmparr = new JSONArray();

		DbInquiry inqmepay = null;
		DbInquiry inqtmpepay = null;
		DbInquiry inqtmpepayd = null;
		DbInquiry inqmepay_prgcode = null;
		DbInquiry inqmem  = null;
		
		// Four inquiries on the same table keep separate filters and cursors. inqmepay is iterated
		// while inqmepay_prgcode is refreshed inside its loop, so sharing one inquiry would reset
		// the outer cursor.
		inqmepay = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		inqtmpepay = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		inqtmpepayd = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		inqmepay_prgcode = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		inqmem = new InitialInquiry(up).getDbInquiry("memployee");
	
		String filter_mepayslip_config = "";
		String tmpmonth = "";
		String tmpperiod = "";
		String tmpdate = "";
		int mindate = 0;
		int maxdate = 0;
		int tmpround = 0;
				
		// The employee row supplies the salatype and id that scope every config query below.
		inqmem.setFilter("employeeid='" + getEmployeeID() +"'");
		inqmem.refresh();
		if(inqmem.recCount() > 0){
			inqmem.next();
			// Limits config rows to the employee's salary type and to gendates that appear in the
			// employee's tpytran0 or mempl_taxm rows.
			filter_mepayslip_config = "salatype='" + inqmem.getString("salatype") + "' AND (gendate in (select gendate from tpytran0 where employeeid = '"+inqmem.getString("employeeid")+"') or gendate in (select gendate from mempl_taxm where employeeid = '"+inqmem.getString("employeeid")+"'))";
			
			inqtmpepay.setFilter(filter_mepayslip_config);
			// Ascending order gives the earliest gendate first, and the descending query below
			// gives the latest, so the two bound the range of years.
			inqtmpepay.setOrderBy("gendate");
			inqtmpepay.refresh();
			if(inqtmpepay.recCount() > 0){
				inqtmpepay.next();
				
				tmpdate = inqtmpepay.getString("gendate");
				// Takes the year from the first four characters. For a gendate such as 2023-04-30,
				// mindate becomes 2023; the code later reads the month from characters 5 to 7
				// ("04").
				mindate = Integer.parseInt(tmpdate.substring(0, 4));
			}	
			
			inqtmpepayd.setFilter(filter_mepayslip_config);
			inqtmpepayd.setOrderBy("gendate DESC");
			inqtmpepayd.refresh();
			if(inqtmpepayd.recCount() > 0){
				inqtmpepayd.next();
				
				tmpdate = inqtmpepayd.getString("gendate");
				maxdate = Integer.parseInt(tmpdate.substring(0, 4));
			}
			
			// Emits one entry for every year in the range, including years with no visible slip,
			// which get an empty monthdata. When no config row matched, both bounds stay 0 and a
			// single year-0 entry is produced.
			for(int begin = mindate; begin <= maxdate; begin++) {
				yearobj = new JSONObject();
				tmparr = new JSONArray();
				tmpobj = new JSONObject();
				
				tmpmonth = "";
				
				yearobj.put("year",begin);
				
				// Only rows flagged showslip = '1' are listed; the ordering puts months ascending
				// and runs within a month by pay date.
				inqmepay.setFilter(filter_mepayslip_config+ " and substring(gendate,1,4) = '"+ begin+"' and showslip = '1'");
				inqmepay.setOrderBy("gendate,paydate");
				inqmepay.refresh();
				
				
				if(inqmepay.recCount() > 0){
					while(inqmepay.next()){
						
						String tmpprgcode = "";
						String tmpgendate = "";
						String pperiod = "";
						String pperiodseq = "";
						
						tmpperiod = "";
						tmpround = 0;

						tmpdate = inqmepay.getString("gendate");
						// tmpmonth accumulates months already emitted this year (for example
						// "03,04,"), so a month with several config rows produces only one
						// monthdata object.
						if(tmpmonth.indexOf(tmpdate.substring(5, 7)) < 0){
							
							tmpobj = new JSONObject();
							
							tmpmonth += tmpdate.substring(5, 7)+",";
							tmpobj.put("month", tmpdate.substring(5, 7));

							// Gathers every visible run in the same year and month (the "2023-04"
							// prefix); each run becomes one round.
							inqmepay_prgcode.setFilter(filter_mepayslip_config+ " and substring(gendate,1,7) = '"+ tmpdate.substring(0, 7)+"' and showslip = '1'");
							inqmepay_prgcode.setOrderBy("gendate,paydate");
							inqmepay_prgcode.refresh();
							
							if(inqmepay_prgcode.recCount() > 0){
								while(inqmepay_prgcode.next()){
									// Round numbers restart at 1 for each month because tmpround
									// is reset per outer row and a month is processed only once.
									tmpround++;
									tmpprgcode += ","+ inqmepay_prgcode.getString("prgcode");
									
									tmpgendate += ","+ inqmepay_prgcode.getString("gendate");
									
									// Each round label has the form ",2023$04#1 [paydate]". Every
									// accumulated string starts with a comma, so for two April
									// runs prgcode looks like ",A,B" and splitting it on commas
									// yields an empty first element.
									tmpperiod += ","+ tmpdate.substring(0, 4)+"$"+ tmpdate.substring(5, 7) +"#"+ tmpround + " ["+inqmepay_prgcode.getString("paydate")+"]";
									
									pperiod += ","+ inqmepay_prgcode.getString("period");
									pperiodseq += ","+ inqmepay_prgcode.getString("period_seq");
								}
							}
							
							tmpobj.put("prgcode", tmpprgcode);
							tmpobj.put("period", pperiod);
							tmpobj.put("periodseq", pperiodseq);
							tmpobj.put("round", tmpperiod);
							tmpobj.put("gendate", tmpgendate);
							// salatype comes from the outer row, which is the first visible row of
							// that month.
							tmpobj.put("salatype", inqmepay.getString("salatype"));

							tmparr.put(tmpobj);
							
						}
					}
				}
				
				yearobj.put("monthdata", tmparr);
				
				yeararr.put(yearobj);
			}
			
			allobj.put("listyear", yeararr);
		}
		
		return allobj.toString();
	}
	
	/*
	 * ========================================GET EPAYSLIP DATA=============================================
	 * ========================================TPYTRAN0 [CURRENT] ,TPY_HIS0 [HISTORY]=============================================
	 */	
	public String getEpaySlipData(String p_prgcode,String p_period,String p_years,String p_months,String p_round,String p_salatype) throws Exception {
		
		// Result shape is {"header":{mbranch, memployee},"body":{data, summary}}; both parts stay
		// empty objects when no report row matches.
		JSONObject allobj = new JSONObject();
		JSONObject headerobj = new JSONObject();
		JSONObject bodyobj = new JSONObject();
		
		JSONObject tmpobj = new JSONObject();
		JSONArray tmparr = new JSONArray();
		
		DbXml dbxml = null;
		
		String filterdate = "";
		String tpyname = "";
		String itmp = "";
		
		CscCalendar calen = new CscCalendar();
		
		Double suminc = 0.00;
		Double sumexp = 0.00;
		Double totalresult = 0.00;
		Double totalyresult = 0.00;
		Double totalpvf = 0.00;
		
		// Groups thousands and fixes two decimals, for example 1234.5 becomes "1,234.50" and 0
		// becomes "0.00".
		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		
		DbInquiry inqTran0 = new InitialInquiry(getUProfile()).getDbInquiry("tpytran0");
		
		// p_round carries the pay date chosen from the list's round label; the incoming p_period
		// is ignored and overwritten just below.
		inqTran0.setFilter("pay_date = '" + escapeSql(p_round) + "' and employeeid = '"+ getEmployeeID() +"'");
		inqTran0.setOrderBy("gendate");
		inqTran0.refresh();

		// If the employee has any current-table row for that pay date, the slip is CURRENT;
		// otherwise it is read from history.
		if(inqTran0.next()){
			p_period = "CURRENT";
		}else{
			p_period = "HISTORY";
		}
		
		if (p_period.equalsIgnoreCase("HISTORY")){ 
			// Restricts the report to gendates whose pay_date matches, taken from the history or
			// the current table according to the state.
			filterdate = " gendate in (select gendate from tpy_his0 where pay_date = '"+ escapeSql(p_round) +"') ";
		}else if (p_period.equalsIgnoreCase("CURRENT")) { 	
			filterdate = " gendate in (select gendate from tpytran0 where pay_date = '"+ escapeSql(p_round) +"') ";		
		}
		
		// Named parameters handed to the DbXml query definition; STATE carries CURRENT or HISTORY.
		HashMap<String, String> myparam = new HashMap<String, String>();
		myparam.put("cmd", "");
		myparam.put("filtercon", "memployee.employeeid ='"+ getEmployeeID() +"'");
		myparam.put("FILTERDATE", filterdate);
		myparam.put("PERIOD_MONTH", escapeSql(p_months));
		myparam.put("PERIOD_YEAR", escapeSql(p_years));
		myparam.put("PRGCODE", escapeSql(p_prgcode));
		myparam.put("STATE",p_period);
		myparam.put("rsc_skip", "true");
		myparam.put("__securityField","OFF");
		myparam.put("employeeid", getEmployeeID());
		
		// p_period is always CURRENT or HISTORY at this point, so dbxml is assigned before
		// getInquiry is called. tpyname sets the prefix used for every pay field read below.
		if(p_period.equalsIgnoreCase("HISTORY")){
			dbxml = new DbXml(up, "EPAYSLIP_HISTORY", "","", "", myparam);
			tpyname = "tpy_his0";
		}else if(p_period.equalsIgnoreCase("CURRENT")){
			dbxml = new DbXml(up, "EPAYSLIP_CURRENT", "", "", "", myparam);
			tpyname = "simtpytran0_rep";			
		}

		DbInquiry inqdbxml = dbxml.getInquiry();
		
		// Narrows the report rows to this employee and the requested salary type.
		inqdbxml.setFilter("employeeid ='"+ getEmployeeID() +"' AND salatype ='"+ escapeSql(p_salatype) +"'");
		inqdbxml.refresh();
	
		
		DbInquiry inqbranch = new InitialInquiry(up).getDbInquiry("mbranch");

		DbInquiry inqmepaysig = new InitialInquiry(up).getDbInquiry("mepaysignature");
		
		if (inqdbxml.recCount() > 0) {
			
			// Every row overwrites the same header and body keys, so when several rows match, the
			// JSON holds only the last one; the sums are reset per row for the same reason.
			while (inqdbxml.next()) {
				inqdbxml.referLangOn();
				
				tmpobj = new JSONObject();
				tmparr = new JSONArray();
				suminc = sumexp = totalyresult = totalpvf = 0.00;
				
				// The branch is queried separately only to reach its record for the logo download
				// URL; the branch description and address come from the joined mbranch columns.
				inqbranch.setFilter("branchid ='"+ inqdbxml.getString("mbranch", "branchid")+"'");
				inqbranch.refresh();
				
				inqbranch.next();
				
				tmpobj.put("tdesc", inqdbxml.getString("mbranch" ,"tdesc"));
				
				// Profiles with lang "tha" get the Thai address; all others get the English one.
				if (up.get("lang").equalsIgnoreCase("tha")) {
					tmpobj.put("taddr", inqdbxml.getString("mbranch" ,"tfulladdr"));		
				} else {
					tmpobj.put("taddr", inqdbxml.getString("mbranch" ,"efulladdr"));
				}
				
				if (inqdbxml.getString("mbranch" ,"logo").equalsIgnoreCase("")) {
					tmpobj.put("logo", "");
				} else {
					tmpobj.put("logo", inqbranch.getCurrentDbRecord().getDownloadUrl("logo"));
				}
				
				// Signature lookup falls back from the branch's own row to a row with branchid
				// 'All', and then to an empty string.
				inqmepaysig.setFilter("branchid ='"+ inqdbxml.getString("mbranch", "branchid")+"'");
				inqmepaysig.refresh();
				if(inqmepaysig.recCount() > 0){
					inqmepaysig.next();
					tmpobj.put("signature", inqmepaysig.getCurrentDbRecord().getDownloadUrl("signaturepath"));
				}else{
					inqmepaysig.setFilter("branchid ='All'");
					inqmepaysig.refresh();
					if(inqmepaysig.recCount() > 0){
						inqmepaysig.next();
						tmpobj.put("signature", inqmepaysig.getCurrentDbRecord().getDownloadUrl("signaturepath"));
					}else{
						tmpobj.put("signature", "");
					}
				}			
				
				headerobj.put("mbranch", tmpobj);
						
				tmpobj = new JSONObject();
				calen = new CscCalendar(inqdbxml.getString(tpyname, "pay_date"));
				
				// epaydate and paymentdate are set only for lang "eng" or "tha"; any other
				// language leaves both keys out.
				if (up.get("lang").equalsIgnoreCase("eng")) {
					tmpobj.put("epaydate", calen.getEngLongMonth() + " " +calen.getYear());
				} else if (up.get("lang").equalsIgnoreCase("tha")) {
					tmpobj.put("epaydate", calen.getThaiLongMonth() + " " +calen.getYear());
				}
				
				if (up.get("lang").equalsIgnoreCase("eng")) {
					tmpobj.put("paymentdate", calen.getDate() + " " +calen.getEngLongMonth() + " " +calen.getYear());
				} else if (up.get("lang").equalsIgnoreCase("tha")) {
					tmpobj.put("paymentdate", calen.getDate() + " " +calen.getThaiLongMonth() + " " +calen.getYear());
				}
				
				tmpobj.put("fullname", inqdbxml.getString("fullname"));
				tmpobj.put("empid", inqdbxml.getString("employeeid"));
				
				// Start date is rendered in day-month-year form by CscCalendar.
				calen = new CscCalendar(inqdbxml.getString("startdate"));
				tmpobj.put("startdate", calen.getDDMMYYYY().toString());
				
				tmpobj.put("position", inqdbxml.getString("mposition","tdesc"));
				tmpobj.put("bu1label", inqdbxml.getCurrentDbRecord().getField("bu1").getDescription());
				tmpobj.put("bu1desc", inqdbxml.getString("mbu1","tdesc"));
				tmpobj.put("bu2label", inqdbxml.getCurrentDbRecord().getField("bu2").getDescription());
				tmpobj.put("bu2desc", inqdbxml.getString("mbu2","tdesc"));
				tmpobj.put("bu3label", inqdbxml.getCurrentDbRecord().getField("bu3").getDescription());
				tmpobj.put("bu3desc", inqdbxml.getString("mbu3","tdesc"));
				tmpobj.put("bu4label", inqdbxml.getCurrentDbRecord().getField("bu4").getDescription());
				tmpobj.put("bu4desc", inqdbxml.getString("mbu4","tdesc"));
				tmpobj.put("workarea", inqdbxml.getString("mworkarea","tdesc"));
				
				headerobj.put("memployee", tmpobj);
				
				tmparr = new JSONArray();
				// Reads twenty paired income and deduction slots, whose field suffixes run from 01
				// to 20 (itmp supplies the leading zero for 1 to 9), and produces one JSON row per
				// slot even when both sides are empty.
				for(int i=1; i<=20; i++){
					
					itmp = "";
					
					if(i <= 9){
						itmp = "0";
					}
					
					tmpobj = new JSONObject();
					tmpobj.put("inccaption", inqdbxml.getString(tpyname +"$inccaption"+ itmp + i));
					
					// "OT15" is tested before "OT1" because any id containing OT15 also contains
					// OT1 and would otherwise pick up the ot1 hours.
					if(inqdbxml.getString(tpyname +"$incformulaid"+ itmp + i).indexOf("OT15") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot15"));
					}else if(inqdbxml.getString(tpyname +"$incformulaid"+ itmp + i).indexOf("OT1") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot1"));
					}else if(inqdbxml.getString(tpyname +"$incformulaid"+ itmp + i).indexOf("OT5") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "OT5"));
					}else if(inqdbxml.getString(tpyname +"$incformulaid"+ itmp + i).indexOf("OT2") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot2"));
					}else if(inqdbxml.getString(tpyname +"$incformulaid"+ itmp + i).indexOf("OT3") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot3"));
					}else{
						tmpobj.put("othour", "");
					}
					
					// An empty amount adds nothing and is passed through as an empty string; a
					// non-numeric amount would make parseDouble throw.
					if(inqdbxml.getString(tpyname +"$incformula"+ itmp + i).equalsIgnoreCase("")){
						suminc = suminc + 0;
						tmpobj.put("incformula", inqdbxml.getString(tpyname +"$incformula"+ itmp + i));
					}else{						
						
						suminc = suminc + Double.parseDouble(inqdbxml.getString(tpyname +"$incformula"+ itmp + i));						
						tmpobj.put("incformula", df.format(Double.parseDouble(inqdbxml.getString(tpyname +"$incformula"+ itmp + i)))); 						
					}

					tmpobj.put("expcaption", inqdbxml.getString(tpyname +"$expcaption"+ itmp + i));		
					
					// Only the Late, Absent and Private Leave deduction captions carry a quantity,
					// read from the lateh, absent and shift fields respectively.
					if(inqdbxml.getString(tpyname +"$expcaption"+ itmp + i).equalsIgnoreCase("สาย (Late)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "lateh"));
					}else if(inqdbxml.getString(tpyname +"$expcaption"+ itmp + i).equalsIgnoreCase("ขาดงาน (Absent)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "absent"));
					}else if(inqdbxml.getString(tpyname +"$expcaption"+ itmp + i).equalsIgnoreCase("ลากิจ (Private Leave)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "shift"));
					}else{
						tmpobj.put("absent", "");
					}
					
					if(inqdbxml.getString(tpyname +"$expformula"+ itmp + i).equalsIgnoreCase("")){
						sumexp = sumexp + 0;
						tmpobj.put("expformula", inqdbxml.getString(tpyname +"$expformula"+ itmp + i));				
					}else{
						sumexp = sumexp + Double.parseDouble(inqdbxml.getString(tpyname +"$expformula"+ itmp + i));
						tmpobj.put("expformula", df.format(Double.parseDouble(inqdbxml.getString(tpyname +"$expformula"+ itmp + i)))); 
					}

					tmparr.put(tmpobj);	
				}
				
				bodyobj.put("data", tmparr);
				
				// Net pay for the slip, for example incomes of 30000 and 1500 with deductions of
				// 750 give "30,750.00".
				totalresult = suminc - sumexp;
				
				tmpobj = new JSONObject();
				tmpobj.put("suminc", df.format(suminc));
				tmpobj.put("sumexp", df.format(sumexp));
				tmpobj.put("total", df.format(totalresult));
			
				// Empty year-to-date values are put as the number 0.0, while filled ones are
				// formatted strings, so a client sees both types under these keys.
				if(inqdbxml.getString("salary_ytd").equalsIgnoreCase("")){
					tmpobj.put("salary_ytd", 0.00);
				}else{
					tmpobj.put("salary_ytd", df.format(Double.parseDouble(inqdbxml.getString("salary_ytd"))));	
					// totalyresult is the year-to-date income (salary plus other income) minus
					// year-to-date tax, social, provident fund and other deductions. For example,
					// 360000 + 10000 - 12000 - 9000 - 18000 - 1000 gives "330,000.00".
					totalyresult = totalyresult + Double.parseDouble(inqdbxml.getString("salary_ytd"));
				}
				if(inqdbxml.getString("other_income_ytd").equalsIgnoreCase("")){
					tmpobj.put("other_income_ytd", 0.00);
				}else{
					tmpobj.put("other_income_ytd", df.format(Double.parseDouble(inqdbxml.getString("other_income_ytd"))));	
					totalyresult = totalyresult + Double.parseDouble(inqdbxml.getString("other_income_ytd"));
				}		
				
				if(inqdbxml.getString("tax_ytd").equalsIgnoreCase("")){
					tmpobj.put("tax_ytd", 0.00);
				}else{
					tmpobj.put("tax_ytd", df.format(Double.parseDouble(inqdbxml.getString("tax_ytd"))));	
					totalyresult = totalyresult - Double.parseDouble(inqdbxml.getString("tax_ytd"));
				}		
				
				if(inqdbxml.getString("social_ytd").equalsIgnoreCase("")){
					tmpobj.put("social_ytd", 0.00);
				}else{
					tmpobj.put("social_ytd", df.format(Double.parseDouble(inqdbxml.getString("social_ytd"))));
					totalyresult = totalyresult - Double.parseDouble(inqdbxml.getString("social_ytd"));
				}		
				
				if(inqdbxml.getString("pvf_ytd").equalsIgnoreCase("")){
					tmpobj.put("pvf_ytd", 0.00);
				}else{
					tmpobj.put("pvf_ytd", df.format(Double.parseDouble(inqdbxml.getString("pvf_ytd"))));
					totalyresult = totalyresult - Double.parseDouble(inqdbxml.getString("pvf_ytd"));
				}		
				
				if(inqdbxml.getString("other_deduct_ytd").equalsIgnoreCase("")){
					tmpobj.put("other_deduct_ytd", 0.00);
				}else{
					tmpobj.put("other_deduct_ytd", df.format(Double.parseDouble(inqdbxml.getString("other_deduct_ytd"))));
					totalyresult = totalyresult - Double.parseDouble(inqdbxml.getString("other_deduct_ytd"));
					}
				
				tmpobj.put("totalyresult", df.format(totalyresult));	
				
				tmpobj.put("bankid", inqdbxml.getString("mempl_bank","bankid"));
				tmpobj.put("bankname", inqdbxml.getString("mbank","tdesc"));
				tmpobj.put("accountid", inqdbxml.getString("mempl_bank","accountid"));
				
				tmpobj.put("emp_pvf",  df.format(new CheckNull().chkNullStringToDouble(inqdbxml.getString("emp_pvf"))));
				tmpobj.put("com_pvf",  df.format(new CheckNull().chkNullStringToDouble(inqdbxml.getString("com_pvf"))));	

				// Total provident fund adds the employee and company contributions, skipping
				// either when empty.
				if(!inqdbxml.getString("emp_pvf").equalsIgnoreCase("")){
					totalpvf = totalpvf + Double.parseDouble(inqdbxml.getString("emp_pvf"));
				}
				
				if(!inqdbxml.getString("com_pvf").equalsIgnoreCase("")){
					totalpvf = totalpvf + Double.parseDouble(inqdbxml.getString("com_pvf"));
				}
				
				tmpobj.put("totalpvf", df.format(totalpvf));
				
				bodyobj.put("summary",tmpobj);
				
			}
		}
		
		// Placed after the loop so that an employee with no matching rows still gets the two empty
		// sections.
		allobj.put("header", headerobj);
		allobj.put("body", bodyobj);
		
		
		return allobj.toString();
	}

	// Doubles single quotes so a request value cannot break out of a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public UProfile getUProfile() {
		return up;
	}
	
	public void setUProfile(UProfile up){
		this.up = up;
	}

	public String getEmployeeID(){
		return employeeid;
	}
	
	public void setEmployeeID(String employeeid){
		this.employeeid = employeeid;
	}

}
