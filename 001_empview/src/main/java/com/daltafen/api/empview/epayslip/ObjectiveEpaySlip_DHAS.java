/*
 * Serves the signed-in employee's e-payslip data as JSON over HTTP GET. get takes the user profile
 * from the session and copies it and its employee id into instance fields, which every query later
 * filters on, so they must be set before any worker method runs. The gettype value "select_list"
 * builds a year and month index of payslip runs. The value "showpayslip" builds one payslip, in
 * the daily layout when salatype is D01 and in the monthly layout otherwise. Each payslip method
 * first decides whether the pay date is CURRENT or HISTORY, then runs a named DbXml report and
 * copies branch, employee, 20 income/deduction rows and a summary into the response.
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
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/epayslip/ObjectiveEpaySlip_DHAS")
public class ObjectiveEpaySlip_DHAS {
	
	/**
	 * Session profile for the current request; every InitialInquiry and DbXml is built from it,
	 * and its "lang" entry picks Thai or English text.
	 */
	UProfile up = null;
	/**
	 * Employee id taken from the profile in get; it is concatenated into every employee filter
	 * below.
	 */
	String employeeid = "";
	/**
	 * Defaults to true. Only getEpaySlipData_Monthly reads it, to decide whether to pass the
	 * rsc_skip and __securityField report parameters.
	 */
	boolean securityPass = true;
	
	
	/**
	 * Every path segment is required even for select_list, which ignores all but gettype. The
	 * status is always 200, and a gettype matching no branch returns an empty body.
	 */
	@GET
	@Path("/{gettype}/{prgcode}/{period}/{years}/{months}/{round}/{salatype}/{gendate}/{periodseq}")
	@Produces("application/json")
	public Response get(@PathParam("gettype") String gettype,@PathParam("prgcode") String prgcode,@PathParam("period") String period,@PathParam("years") String years,@PathParam("months") String months,@PathParam("round") String round,@PathParam("salatype") String salatype,@PathParam("gendate") String gendate,@PathParam("periodseq") String periodseq,@Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception{
		
		// Must run before the next line, since getUProfile returns this value. If the
		// "userprofile" attribute is absent, up is null and the get call on the next line throws
		// NullPointerException.
		setUProfile((UProfile) req.getSession().getAttribute("userprofile"));
		
		setEmployeeID(getUProfile().get("employeeid"));
		
		String result = "";
		
		// Comparisons ignore case, so "d01" also takes the daily branch. Every salatype other than
		// D01 goes to the monthly layout.
		if(gettype.equalsIgnoreCase("select_list")){
			result = getListEpaySlip();
		}else if (gettype.equalsIgnoreCase("showpayslip") && salatype.equalsIgnoreCase("D01")){	
			result = getEpaySlipData_Dayly(prgcode,period,years,months,round,salatype,gendate);
		}else if (gettype.equalsIgnoreCase("showpayslip") && !salatype.equalsIgnoreCase("D01")){	
			result = getEpaySlipData_Monthly(prgcode,period,years,months,round,salatype,gendate,periodseq);
		}
		
		return Response.status(200).entity(result).build();
	}
	
	/**
	 * Builds {"listyear":[{"year":..,"monthdata":[{month, prgcode, period, periodseq, round,
	 * gendate, salatype}]}]}. If the employee record is not found, the result is "{}".
	 */
	public String getListEpaySlip() throws Exception{
		
		JSONObject allobj = new JSONObject();
		JSONObject yearobj = new JSONObject();
		JSONArray yeararr = new JSONArray();
		
		JSONObject tmpobj = new JSONObject();
		JSONArray tmparr = new JSONArray();
		
		
		String tmpmonth = "";
		String tmpdate = "";
		String tmpperiod = "";
		int mindate = 0;
		int maxdate = 0;
		int tmpround = 0;
		
		// Four separate inquiries on the same table, because each keeps its own filter, order and
		// cursor. inqmepay_prgcode is refreshed inside the loop over inqmepay, so sharing one
		// object would reset the outer cursor.
		DbInquiry inqmepay = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		DbInquiry inqtmpepay = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		DbInquiry inqtmpepayd = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		DbInquiry inqmepay_prgcode = new InitialInquiry(up).getDbInquiry("mepayslip_config");
		DbInquiry inqmem = new InitialInquiry(up).getDbInquiry("memployee");
		inqmem.setFilter("employeeid='"+getEmployeeID()+"'");
		inqmem.refresh();
		if(inqmem.recCount()>0){
			inqmem.next();
			
			//หาปีต่ำสุด สูงสุด
			String filter_mepayslip_config = "salatype='"+inqmem.getString("salatype")+"' AND (gendate in (select gendate from tpytran0 where employeeid = '"+inqmem.getString("employeeid")+"') or gendate in (select gendate from mempl_taxm where employeeid = '"+inqmem.getString("employeeid")+"'))" ;
			// The filter keeps config rows of the employee's salatype whose gendate appears in
			// tpytran0 or mempl_taxm for that employee. It is reused for the min, max, per-year
			// and per-month queries.
			inqtmpepay.setFilter(filter_mepayslip_config);
			// Ascending order makes the first row the earliest gendate. Its first four characters
			// are parsed as the year, so "2021-..." gives 2021.
			inqtmpepay.setOrderBy("gendate");
			inqtmpepay.refresh();
			if(inqtmpepay.recCount()>0){
				inqtmpepay.next();
				tmpdate = inqtmpepay.getString("gendate");
				mindate = Integer.parseInt(tmpdate.substring(0, 4));
			}
			inqtmpepayd.setFilter(filter_mepayslip_config);
			// Descending order makes the first row the latest gendate, giving the last year to
			// list.
			inqtmpepayd.setOrderBy("gendate DESC");
			inqtmpepayd.refresh();
			if(inqtmpepayd.recCount()>0){
				inqtmpepayd.next();
				tmpdate = inqtmpepayd.getString("gendate");
				maxdate = Integer.parseInt(tmpdate.substring(0, 4));
			}
			// Inclusive range, one entry per year. For 2021 to 2023 that is three entries, even
			// for years with no shown slip. With no matching rows, both bounds stay 0 and one
			// entry with year 0 is produced.
			for(int begin = mindate;begin<=maxdate;begin++){
				yearobj = new JSONObject();
				tmparr = new JSONArray();
				tmpobj = new JSONObject();
				
				// Comma-separated list of months already emitted for this year, such as "01,04,".
				// It prevents a month from appearing twice when it has several runs.
				tmpmonth = "";
				yearobj.put("year",begin);			
				// Only runs flagged showslip = '1' in the given year are listed, ordered by
				// gendate and then paydate.
				inqmepay.setFilter(filter_mepayslip_config+" and substring(gendate,1,4) = '"+begin+"' and showslip = '1'");
				inqmepay.setOrderBy("gendate,paydate");
				inqmepay.refresh();
				if(inqmepay.recCount()>0){
					while(inqmepay.next()){
						String tmpprgcode = "";
						String tmpgendate = "";
						String pperiod = "";
						String pperiodseq = "";
						tmpperiod = "";
						tmpround = 0;
						tmpdate = inqmepay.getString("gendate");
						// Characters 5-6 of gendate are taken as the month, so "2023-04-15" gives
						// "04". A month is expanded only the first time it is seen.
						if(tmpmonth.indexOf(tmpdate.substring(5, 7)) < 0){ 
							tmpobj = new JSONObject();
							tmpmonth += tmpdate.substring(5, 7)+",";
							tmpobj.put("month", tmpdate.substring(5, 7));	
							// One inner query per month collects all of that month's shown runs.
							// Each run adds one element to every list below.
							inqmepay_prgcode.setFilter(filter_mepayslip_config+" and substring(gendate,1,7) = '"+tmpdate.substring(0, 7)+"' and showslip = '1'" );
							inqmepay_prgcode.setOrderBy("gendate,paydate");
							inqmepay_prgcode.refresh();
							if(inqmepay_prgcode.recCount()>0){
								while(inqmepay_prgcode.next()){
									tmpround++;
									tmpprgcode += ","+inqmepay_prgcode.getString("prgcode");
									tmpgendate += ","+inqmepay_prgcode.getString("gendate");
									// tmpround counts runs within the month from 1. For tmpdate
									// "2023-04-15", the second run adds ",2023$04#2 [<paydate>]".
									tmpperiod += ","+tmpdate.substring(0, 4)+"$"+tmpdate.substring(5, 7)+"#"+tmpround+" ["+inqmepay_prgcode.getString("paydate")+"]";
									pperiod += ","+inqmepay_prgcode.getString("period");
									pperiodseq += ","+inqmepay_prgcode.getString("period_seq");
								}
							}
							// The lists are positionally aligned: the nth element of prgcode,
							// period, periodseq, round and gendate describe the same run. Each
							// list starts with a comma, so splitting on commas gives an empty
							// first element.
							tmpobj.put("prgcode", tmpprgcode);
							tmpobj.put("period", pperiod);
							tmpobj.put("periodseq", pperiodseq);
							tmpobj.put("round", tmpperiod);
							tmpobj.put("gendate", tmpgendate);
							// salatype comes from the outer row that opened this month.
							tmpobj.put("salatype", inqmepay.getString("salatype"));
							tmparr.put(tmpobj);
						}
					}
				}
				// A year is appended even when its monthdata array is empty.
				yearobj.put("monthdata", tmparr);
				yeararr.put(yearobj);
			}
			allobj.put("listyear", yeararr);
		}
		
		return allobj.toString();
	}
	
	/**
	 * p_round is used as the pay date, and the incoming p_period is replaced. Returns
	 * {"header":{"mbranch":..,"memployee":..},"body":{"data":[20 rows],"summary":..}}. If the
	 * report returns several rows, each one overwrites the previous header and body; with none,
	 * both stay {}.
	 */
	public String getEpaySlipData_Dayly(String p_prgcode, String p_period, String p_years, String p_months, String p_round, String p_salatype, String p_gendate) throws Exception {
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
		// Formats with grouping and two decimals, so 1234567.5 becomes "1,234,567.50" and 0
		// becomes "0.00".
		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		
		DbInquiry inqTran0 = new InitialInquiry(up).getDbInquiry("tpytran0");
		// Any tpytran0 row for this employee with pay_date equal to p_round marks the payslip as
		// CURRENT; otherwise it is read from history.
		inqTran0.setFilter("pay_date = '"+sqlQuote(p_round)+"' and employeeid = '"+getEmployeeID()+"'");
		inqTran0.setOrderBy("gendate");
		inqTran0.refresh();
		
		if(inqTran0.next()){
			p_period ="CURRENT";
		}else{
			p_period = "HISTORY";
		}
		
		if(p_period.equalsIgnoreCase("HISTORY")){
			// FILTERDATE restricts the report to gendates that have this pay date in the history
			// table or the transaction table, matching the state chosen above.
			filterdate = " gendate in (select gendate from tpy_his0 where pay_date = '"+sqlQuote(p_round)+"') ";
		}else if(p_period.equalsIgnoreCase("CURRENT")){
			filterdate = " gendate in (select gendate from tpytran0 where pay_date = '"+sqlQuote(p_round)+"') ";
		}
		HashMap<String, String> myparam = new HashMap<String, String>();
		
		// Parameters read by the DbXml report definition. Values from the path go through
		// sqlQuote; STATE is always CURRENT or HISTORY.
		myparam.put("cmd", "");
		myparam.put("filtercon", "memployee.employeeid ='"+getEmployeeID()+"'");
		myparam.put("FILTERDATE", filterdate);
		myparam.put("PERIOD_MONTH", sqlQuote(p_months));
		myparam.put("PERIOD_YEAR", sqlQuote(p_years));
		myparam.put("PRGCODE", sqlQuote(p_prgcode));
		myparam.put("STATE", p_period);
		myparam.put("MYGENDATE", sqlQuote(p_gendate));
		// The daily report always gets these two entries, unlike the monthly method, which adds
		// them only when isSecurityPass is true.
		myparam.put("rsc_skip", "true");
		myparam.put("__securityField", "OFF");
		myparam.put("employeeid", getEmployeeID());
		
		if(p_period.equalsIgnoreCase("HISTORY")){
			// tpyname is the table prefix used for the field lookups below: "tpy_his0" for history
			// and "simtpytran0_rep" for current.
			dbxml = new DbXml(up,"PRR215_DHAS_H","","","",myparam);
			tpyname = "tpy_his0";
		}else if(p_period.equalsIgnoreCase("CURRENT")){
			dbxml = new DbXml(up,"PRR215_DHAS","","","",myparam);
			tpyname = "simtpytran0_rep";
		}
		
		// dbxml is always assigned, because p_period was set to one of the two tested values.
		DbInquiry inqdbxml = dbxml.getInquiry();
		
		// Narrows the report rows to this employee and the requested salatype.
		inqdbxml.setFilter("employeeid ='"+getEmployeeID()+"' AND salatype ='"+sqlQuote(p_salatype)+"'");
		inqdbxml.refresh();
		
		// Created once and refiltered for each report row.
		DbInquiry inqbranch = new InitialInquiry(up).getDbInquiry("mbranch");
		
		DbInquiry inqmepaysig= new InitialInquiry(up).getDbInquiry("mepaysignature");
		
		if( inqdbxml.recCount() > 0 ){
			while( inqdbxml.next() ){
				
				inqdbxml.referLangOn();
				
				tmpobj = new JSONObject();
				tmparr = new JSONArray();
				// Totals restart for each report row, so only the last row's sums reach the
				// summary.
				suminc = sumexp = 0.00;
				
				// inqbranch is positioned on the branch record only to produce the logo download
				// URL. Name and address are read from the report's joined mbranch columns.
				inqbranch.setFilter("branchid ='"+inqdbxml.getString("mbranch", "branchid")+"'");
				inqbranch.refresh();
				inqbranch.next();
				tmpobj.put("tdesc", inqdbxml.getString("mbranch", "tdesc"));
				
				// Thai address only for "tha"; every other language gets the English address.
				if(up.get("lang").equalsIgnoreCase("tha")){
					tmpobj.put("taddr", inqdbxml.getString("mbranch", "tfulladdr"));
				}else{
					tmpobj.put("taddr", inqdbxml.getString("mbranch", "efulladdr"));
				}
				
				// With no logo value, "logo" is an empty string rather than a URL.
				if(inqdbxml.getString("mbranch", "logo").equalsIgnoreCase("")){
					tmpobj.put("logo", "");
				}else{
					tmpobj.put("logo", inqbranch.getCurrentDbRecord().getDownloadUrl("logo"));
				}
				
				
				// Signature lookup first tries the row's branch, then a row with branchid 'All',
				// and otherwise emits "". The "signature" key is therefore always present.
				inqmepaysig.setFilter("branchid ='"+inqdbxml.getString("mbranch", "branchid")+"'");
				inqmepaysig.refresh();
				
				if(inqmepaysig.recCount()>0){
				inqmepaysig.next();
				tmpobj.put("signature", inqmepaysig.getCurrentDbRecord().getDownloadUrl("signaturepath"));
				}else{
					inqmepaysig.setFilter("branchid ='All'");
					inqmepaysig.refresh();
					
						if(inqmepaysig.recCount()>0){
						inqmepaysig.next();
						tmpobj.put("signature", inqmepaysig.getCurrentDbRecord().getDownloadUrl("signaturepath"));
						}else{
						tmpobj.put("signature", "");
					}
					
				}
				
				
				
				headerobj.put("mbranch", tmpobj);
				
				tmpobj = new JSONObject();
				
				// The pay date comes from the state's table, so epaydate and paymentdate follow
				// the run being shown.
				calen = new CscCalendar(inqdbxml.getString(tpyname,"pay_date"));
				
				// Only "eng" and "tha" set these keys; any other language leaves epaydate and
				// paymentdate out.
				if(up.get("lang").equalsIgnoreCase("eng")){
					tmpobj.put("epaydate",calen.getEngLongMonth()+" "+calen.getYear());
				}else if(up.get("lang").equalsIgnoreCase("tha")){
					tmpobj.put("epaydate",calen.getThaiLongMonth()+" "+calen.getYear());
				}
				
				if(up.get("lang").equalsIgnoreCase("eng")){
					tmpobj.put("paymentdate",calen.getDate()+" "+calen.getEngLongMonth()+" "+calen.getYear());
				}else if(up.get("lang").equalsIgnoreCase("tha")){
					tmpobj.put("paymentdate",calen.getDate()+" "+calen.getThaiLongMonth()+" "+calen.getYear());
				}
				
				tmpobj.put("fullname", inqdbxml.getString("fullname"));
				tmpobj.put("empid", inqdbxml.getString("employeeid"));
				
				calen = new CscCalendar(inqdbxml.getString("startdate"));
				tmpobj.put("startdate", calen.getDDMMYYYY().toString());
				tmpobj.put("position", inqdbxml.getString("mposition", "tdesc"));
				// Each label is the field description of bu1..bu4 on the current record, and the
				// matching desc comes from the joined mbu table.
				tmpobj.put("bu1label", inqdbxml.getCurrentDbRecord().getField("bu1").getDescription());
				tmpobj.put("bu1desc", inqdbxml.getString("mbu1", "tdesc"));
				tmpobj.put("bu2label", inqdbxml.getCurrentDbRecord().getField("bu2").getDescription());
				tmpobj.put("bu2desc", inqdbxml.getString("mbu2", "tdesc"));
				tmpobj.put("bu3label", inqdbxml.getCurrentDbRecord().getField("bu3").getDescription());
				tmpobj.put("bu3desc", inqdbxml.getString("mbu3", "tdesc"));
				tmpobj.put("bu4label", inqdbxml.getCurrentDbRecord().getField("bu4").getDescription());
				tmpobj.put("bu4desc", inqdbxml.getString("mbu4", "tdesc"));
				tmpobj.put("workarea", inqdbxml.getString("mworkarea", "tdesc"));
				
				headerobj.put("memployee", tmpobj);
				
				tmparr = new JSONArray();
				
				// Twenty fixed rows, each pairing an income slot with a deduction slot. Field
				// suffixes are two digits: i=7 reads "inccaption07" and i=12 reads "inccaption12".
				for(int i = 1;i<=20;i++){
					
					itmp = "";
					if(i <= 9){
						itmp = "0";
					}
					tmpobj = new JSONObject();
					tmpobj.put("inccaption", inqdbxml.getString(tpyname+"$inccaption"+itmp+i));
					// OT15 is tested before OT1 because "OT15" also contains "OT1". With the order
					// reversed, OT15 rows would show the ot1 hours.
					if(inqdbxml.getString(tpyname+"$incformulaid"+itmp+i).indexOf("OT15") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot15"));
					}else if(inqdbxml.getString(tpyname+"$incformulaid"+itmp+i).indexOf("OT1") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot1"));
					}else if(inqdbxml.getString(tpyname+"$incformulaid"+itmp+i).indexOf("OT5") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "OT5"));
					}else if(inqdbxml.getString(tpyname+"$incformulaid"+itmp+i).indexOf("OT2") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot2"));
					}else if(inqdbxml.getString(tpyname+"$incformulaid"+itmp+i).indexOf("OT3") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot3"));
					}else{
						tmpobj.put("othour", "");
					}
					
					// An empty amount adds nothing and is output as "". Otherwise the amount is
					// parsed, added to the total and formatted; a non-numeric value throws
					// NumberFormatException.
					if(inqdbxml.getString(tpyname+"$incformula"+itmp+i).equalsIgnoreCase("") ){
						suminc += 0;
			     		tmpobj.put("incformula", inqdbxml.getString(tpyname+"$incformula"+itmp+i));
					}else{
						suminc += Double.parseDouble(inqdbxml.getString(tpyname+"$incformula"+itmp+i));
						tmpobj.put("incformula", df.format(Double.parseDouble(inqdbxml.getString(tpyname+"$incformula"+itmp+i))));
					}
					
					tmpobj.put("expcaption", inqdbxml.getString(tpyname+"$expcaption"+itmp+i));
					
					// The deduction caption must equal one of three exact texts, ignoring case.
					// The late, absent and private-leave captions take their hours from lateh,
					// absent and shift.
					if(inqdbxml.getString(tpyname+"$expcaption"+itmp+i).equalsIgnoreCase("สาย (Late)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "lateh"));
					}else if(inqdbxml.getString(tpyname+"$expcaption"+itmp+i).equalsIgnoreCase("ขาดงาน (Absent)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "absent"));
					}else if(inqdbxml.getString(tpyname+"$expcaption"+itmp+i).equalsIgnoreCase("ลากิจ (Private Leave)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "shift"));
					}else{
						tmpobj.put("absent", "");
					}
					
					
					if(inqdbxml.getString(tpyname+"$expformula"+itmp+i).equalsIgnoreCase("") ){
						sumexp += 0;
						tmpobj.put("expformula", inqdbxml.getString(tpyname+"$expformula"+itmp+i));
					}else{
						sumexp += Double.parseDouble(inqdbxml.getString(tpyname+"$expformula"+itmp+i));
						tmpobj.put("expformula", df.format(Double.parseDouble(inqdbxml.getString(tpyname+"$expformula"+itmp+i))));
					}
					
					tmparr.put(tmpobj);
				}
				
				bodyobj.put("data", tmparr);
				
				// Net pay is income minus deductions, for example 15000 - 1250.5 = 13749.5, shown
				// as "13,749.50".
				totalresult = suminc - sumexp;
				
				tmpobj = new JSONObject();
				tmpobj.put("suminc", df.format(suminc));
				tmpobj.put("sumexp", df.format(sumexp));
				tmpobj.put("total", df.format(totalresult));
				// These fields are read under the "simtpytran0_rep9_9" names whatever the state.
				// Work days are income slot 01 divided by salary, so 9000 / 300 gives "30.00".
				tmpobj.put("total_workdays", df.format(Double.parseDouble(inqdbxml.getString("simtpytran0_rep9_9incformula01"))/Double.parseDouble(inqdbxml.getString("salary"))));
				tmpobj.put("total_ot", df.format(Double.parseDouble(inqdbxml.getString("simtpytran0_rep9_9ot15"))));
				// Parsed directly, so an empty accumulated value throws NumberFormatException
				// here.
				tmpobj.put("accu_income_cal_tax", df.format(Double.parseDouble(inqdbxml.getString("accu_income_cal_tax"))));
				tmpobj.put("accu_tax", df.format(Double.parseDouble(inqdbxml.getString("accu_tax"))));
				tmpobj.put("accu_msoc", df.format(Double.parseDouble(inqdbxml.getString("accu_msoc"))));
				
				bodyobj.put("summary", tmpobj);				
			}
		}
		
		// Both keys are always present, empty objects when no report row matched.
		allobj.put("header", headerobj);
		allobj.put("body", bodyobj);
		
		return allobj.toString();
	}
	
	/**
	 * Same flow as the daily method, with these differences: the PRR322 report, an extra PRGROUP
	 * parameter, conditional security parameters, and unpadded sim* row fields. It also moves the
	 * mtd_msoc amount between deduction rows and adds tax, fund and accumulated-attendance summary
	 * fields.
	 */
	public String getEpaySlipData_Monthly(String p_prgcode, String p_period, String p_years, String p_months, String p_round, String p_salatype, String p_gendate,String periodseq) throws Exception {
		JSONObject allobj = new JSONObject();
		JSONObject headerobj = new JSONObject();
		JSONObject bodyobj = new JSONObject();
		JSONObject tmpobj = new JSONObject();
		JSONArray tmparr = new JSONArray();
		
		DbXml dbxml = null;
		
		String filterdate = "";
		String tpyname = "";
		
		CscCalendar calen = new CscCalendar();
		
		Double suminc = 0.00;
		Double sumexp = 0.00;
		Double totalresult = 0.00;
		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		// Used for the accumulated fields, which are passed through chkNullStringToDouble instead
		// of being parsed directly.
		CheckNull chk = new CheckNull();
		
		DbInquiry inqTran0 = new InitialInquiry(up).getDbInquiry("tpytran0");
		inqTran0.setFilter("pay_date = '"+sqlQuote(p_round)+"' and employeeid = '"+getEmployeeID()+"'");
		inqTran0.setOrderBy("gendate");
		inqTran0.refresh();
		
		if(inqTran0.next()){
			p_period ="CURRENT";
		}else{
			p_period = "HISTORY";
		}
		
		if(p_period.equalsIgnoreCase("HISTORY")){
			filterdate = " gendate in (select gendate from tpy_his0 where pay_date = '"+sqlQuote(p_round)+"') ";
		}else if(p_period.equalsIgnoreCase("CURRENT")){
			filterdate = " gendate in (select gendate from tpytran0 where pay_date = '"+sqlQuote(p_round)+"') ";
		}
		HashMap<String, String> myparam = new HashMap<String, String>();
		
		myparam.put("cmd", "");
		myparam.put("filtercon", "memployee.employeeid ='"+getEmployeeID()+"'");
		myparam.put("FILTERDATE", filterdate);
		myparam.put("PERIOD_MONTH", sqlQuote(p_months));
		myparam.put("PERIOD_YEAR", sqlQuote(p_years));
		myparam.put("PRGCODE", sqlQuote(p_prgcode));		
		// PRGROUP receives the same value as PRGCODE.
		myparam.put("PRGROUP", sqlQuote(p_prgcode));
		myparam.put("STATE", p_period);		
		myparam.put("MYGENDATE", sqlQuote(p_gendate));
		// When securityPass has been set to false, the report runs without these two override
		// entries.
		if(isSecurityPass()){
			myparam.put("rsc_skip", "true");
			myparam.put("__securityField", "OFF");
		}
		myparam.put("employeeid", getEmployeeID());		
		
		if(p_period.equalsIgnoreCase("HISTORY")){
			dbxml = new DbXml(up,"PRR322_DHAS_H","","","",myparam);
			tpyname = "tpy_his0";
		}else if(p_period.equalsIgnoreCase("CURRENT")){
			dbxml = new DbXml(up,"PRR322_DHAS","","","",myparam);
			tpyname = "simtpytran0_rep";
		}
		
		DbInquiry inqdbxml = dbxml.getInquiry();
		
		inqdbxml.setFilter("employeeid ='"+getEmployeeID()+"' AND salatype ='"+sqlQuote(p_salatype)+"'");
		inqdbxml.refresh();
		
		DbInquiry inqbranch = new InitialInquiry(up).getDbInquiry("mbranch");
		
		DbInquiry inqmepaysig= new InitialInquiry(up).getDbInquiry("mepaysignature");
		
		if( inqdbxml.recCount() > 0 ){
			while( inqdbxml.next() ){
				inqdbxml.referLangOn();
				
				tmpobj = new JSONObject();
				tmparr = new JSONArray();
				suminc = sumexp = 0.00;
				
				inqbranch.setFilter("branchid ='"+inqdbxml.getString("mbranch", "branchid")+"'");
				inqbranch.refresh();
				inqbranch.next();
				tmpobj.put("tdesc", inqdbxml.getString("mbranch", "tdesc"));
				
				if(up.get("lang").equalsIgnoreCase("tha")){
					tmpobj.put("taddr", inqdbxml.getString("mbranch", "tfulladdr"));
				}else{
					tmpobj.put("taddr", inqdbxml.getString("mbranch", "efulladdr"));
				}
				
				if(inqdbxml.getString("mbranch", "logo").equalsIgnoreCase("")){
					tmpobj.put("logo", "");
				}else{
					tmpobj.put("logo", inqbranch.getCurrentDbRecord().getDownloadUrl("logo"));
				}
				
			
				inqmepaysig.setFilter("branchid ='"+inqdbxml.getString("mbranch", "branchid")+"'");
				inqmepaysig.refresh();
				
				if(inqmepaysig.recCount()>0){
				inqmepaysig.next();
				tmpobj.put("signature", inqmepaysig.getCurrentDbRecord().getDownloadUrl("signaturepath"));
				}else{
					inqmepaysig.setFilter("branchid ='All'");
					inqmepaysig.refresh();
					
						if(inqmepaysig.recCount()>0){
						inqmepaysig.next();
						tmpobj.put("signature", inqmepaysig.getCurrentDbRecord().getDownloadUrl("signaturepath"));
						}else{
						tmpobj.put("signature", "");
					}
					
				}
				
				
				
				headerobj.put("mbranch", tmpobj);
				tmpobj = new JSONObject();
				
				calen = new CscCalendar(inqdbxml.getString(tpyname,"pay_date"));

				if(up.get("lang").equalsIgnoreCase("eng")){
					tmpobj.put("epaydate",calen.getEngLongMonth()+" "+calen.getYear());
				}else if(up.get("lang").equalsIgnoreCase("tha")){
					tmpobj.put("epaydate",calen.getThaiLongMonth()+" "+calen.getYear());
				}
				
				if(up.get("lang").equalsIgnoreCase("eng")){
					tmpobj.put("paymentdate",calen.getDate()+" "+calen.getEngLongMonth()+" "+calen.getYear());
				}else if(up.get("lang").equalsIgnoreCase("tha")){
					tmpobj.put("paymentdate",calen.getDate()+" "+calen.getThaiLongMonth()+" "+calen.getYear());
				}
				tmpobj.put("fullname", inqdbxml.getString("fullname"));
				tmpobj.put("empid", inqdbxml.getString("employeeid"));
				
				calen = new CscCalendar(inqdbxml.getString("startdate"));
				tmpobj.put("startdate", calen.getDDMMYYYY().toString());
				tmpobj.put("position", inqdbxml.getString("mposition", "tdesc"));
				tmpobj.put("bu1label", inqdbxml.getCurrentDbRecord().getField("bu1").getDescription());
				tmpobj.put("bu1desc", inqdbxml.getString("mbu1", "tdesc"));
				tmpobj.put("bu2label", inqdbxml.getCurrentDbRecord().getField("bu2").getDescription());
				tmpobj.put("bu2desc", inqdbxml.getString("mbu2", "tdesc"));
				tmpobj.put("bu3label", inqdbxml.getCurrentDbRecord().getField("bu3").getDescription());
				tmpobj.put("bu3desc", inqdbxml.getString("mbu3", "tdesc"));
				tmpobj.put("bu4label", inqdbxml.getCurrentDbRecord().getField("bu4").getDescription());
				tmpobj.put("bu4desc", inqdbxml.getString("mbu4", "tdesc"));
				tmpobj.put("workarea", inqdbxml.getString("mworkarea", "tdesc"));
				
				headerobj.put("memployee", tmpobj);
				
				tmparr = new JSONArray();
				
				for(int i = 1;i<=20;i++){
					tmpobj = new JSONObject();
					// Field names use the unpadded index, so i=7 reads "siminctdesc7".
					tmpobj.put("inccaption", inqdbxml.getString("siminctdesc"+i));
					
					// Overtime is detected from the income description text here, not from a
					// formula id as in the daily layout. OT15 is again tested before OT1.
					if(inqdbxml.getString("siminctdesc"+i).indexOf("OT15") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot15"));
					}else if(inqdbxml.getString("siminctdesc"+i).indexOf("OT1") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot1"));
					}else if(inqdbxml.getString("siminctdesc"+i).indexOf("OT5") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "OT5"));
					}else if(inqdbxml.getString("siminctdesc"+i).indexOf("OT2") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot2"));
					}else if(inqdbxml.getString("siminctdesc"+i).indexOf("OT3") > -1){
						tmpobj.put("othour", inqdbxml.getString(tpyname, "ot3"));
					}else{
						tmpobj.put("othour", "");
					}
					
					if(inqdbxml.getString("simincamount"+i).equalsIgnoreCase("") ){
						suminc += 0;
			     		tmpobj.put("incformula", inqdbxml.getString("simincamount"+i));
					}else{
						suminc += Double.parseDouble(inqdbxml.getString("simincamount"+i));
						tmpobj.put("incformula", df.format(Double.parseDouble(inqdbxml.getString("simincamount"+i))));
					}
					
					tmpobj.put("expcaption", inqdbxml.getString("simdectdesc"+i));
					if(inqdbxml.getString("simdectdesc"+i).equalsIgnoreCase("สาย (Late)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "lateh"));
					}else if(inqdbxml.getString("simdectdesc"+i).equalsIgnoreCase("ขาดงาน (Absent)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "absent"));
					}else if(inqdbxml.getString("simdectdesc"+i).equalsIgnoreCase("ลากิจ (Private Leave)")){
						tmpobj.put("absent", inqdbxml.getString(tpyname, "shift"));
					}else{
						tmpobj.put("absent", "");
					}
					
					if(inqdbxml.getString("simdecamount"+i).equalsIgnoreCase("") ){
						sumexp += 0;
						tmpobj.put("expformula", inqdbxml.getString("simdecamount"+i));
					}else{
						sumexp += Double.parseDouble(inqdbxml.getString("simdecamount"+i));
						tmpobj.put("expformula", df.format(Double.parseDouble(inqdbxml.getString("simdecamount"+i))));
					}
					// Reads back the value just stored, with grouping commas removed, so
					// "1,250.00" becomes 1250.0; an empty string goes through
					// chkNullStringToDouble.
					double expformula = new CheckNull().chkNullStringToDouble(((String) tmpobj.get("expformula")).replaceAll(",", ""));
					// Parsed on every row, so an empty mtd_msoc throws even though it is only used
					// at i=2 and i=4.
					double mtd_msoc = Double.parseDouble(inqdbxml.getString("mtd_msoc"));
					
					// move the month-to-date mtd_msoc amount from deduction row 4 to row 2
					if(i==2){
						// Row 2 gains what row 4 loses, so sumexp is unchanged after the loop.
						// With mtd_msoc 750, a row 2 of 500 shows "1,250.00" and a row 4 of 900
						// shows "150.00".
						sumexp += mtd_msoc;
						tmpobj.put("expformula", df.format(expformula +  mtd_msoc));
					}
					else if(i==4){
						sumexp -= mtd_msoc;
						tmpobj.put("expformula", df.format(expformula -  mtd_msoc));
					}
					
					tmparr.put(tmpobj);
				}
				
				bodyobj.put("data", tmparr);
				
				// Computed after the loop, so it includes both mtd_msoc adjustments, which cancel
				// out.
				totalresult = suminc - sumexp;
				
				tmpobj = new JSONObject();
				tmpobj.put("suminc", df.format(suminc));
				tmpobj.put("sumexp", df.format(sumexp));
				tmpobj.put("total", df.format(totalresult));
				
				// Tax, social security and provident fund values are parsed directly, and an empty
				// value throws.
				tmpobj.put("inctax", df.format(Double.parseDouble(inqdbxml.getString("inctax"))));
				tmpobj.put("acc_nettax",df.format(Double.parseDouble(inqdbxml.getString("acc_nettax"))));
				tmpobj.put("acc_netsoc",df.format(Double.parseDouble(inqdbxml.getString("acc_netsoc"))));
				tmpobj.put("acc_netcsoc",df.format(Double.parseDouble(inqdbxml.getString("acc_netcsoc"))));
				tmpobj.put("acc_netpvf",df.format(Double.parseDouble(inqdbxml.getString("acc_netpvf"))));
				tmpobj.put("acc_netcpvf",df.format(Double.parseDouble(inqdbxml.getString("acc_netcpvf"))));
				
				//Accumulate
				tmpobj.put("acc_ot1",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot1"))));
				tmpobj.put("acc_ot15",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot15"))));
				tmpobj.put("acc_ot2",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot2"))));
				tmpobj.put("acc_ot3",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot3"))));
				tmpobj.put("acc_shift",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_shift"))));
				tmpobj.put("acc_absent",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_absent"))));
				tmpobj.put("acc_late",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_late"))));


				tmpobj.put("acc_ot1_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot1_h"))));
				tmpobj.put("acc_ot15_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot15_h"))));
				tmpobj.put("acc_ot2_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot2_h"))));
				tmpobj.put("acc_ot3_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_ot3_h"))));
				tmpobj.put("acc_shift_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_shift_h"))));
				tmpobj.put("acc_absent_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_absent_h"))));
				tmpobj.put("acc_late_h",df.format(chk.chkNullStringToDouble(inqdbxml.getString("acc_late_h"))));
				bodyobj.put("summary", tmpobj);					
			}
		}
		
		allobj.put("header", headerobj);
		allobj.put("body", bodyobj);
		
		return allobj.toString();
	}
	
	// escapes single quotes of a value placed inside a quoted SQL literal
	private static String sqlQuote(String value){
		// Doubles each single quote so the value stays inside a quoted SQL literal, for example
		// "O'Neil" becomes "O''Neil". A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	//Getter Setter
	public UProfile getUProfile() {
		return up;
	}

	public void setUProfile(UProfile puProfile) {
		this.up = puProfile;
	}
	
	/**
	 * Read only by getEpaySlipData_Monthly.
	 */
	public boolean isSecurityPass() {
		return securityPass;
	}

	public void setSecurityPass(boolean securityPass) {
		this.securityPass = securityPass;
	}
	
	public String getEmployeeID(){
		return employeeid;
	}
	
	/**
	 * Called by get on each request with the profile's "employeeid" value.
	 */
	public void setEmployeeID(String pEmp){
		this.employeeid = pEmp;
	}

}
