/*
 * Integration tests for the electronic pay slip API: ObjectiveEpaySlip and ObjectiveEpaySlip_DHAS
 * list the pay rounds of the signed-in employee and build one slip. Each slip has a header (branch
 * and employee) and a body (lines and summary), and Authenpw rechecks the password. Slips are read
 * from tpytran0 or tpy_his0 and picked by pay date. The DHAS variant also takes a gendate and one
 * more value, and is checked here for a daily salatype and for slips built from the sim amount
 * columns.
 */
package com.daltafen.api.empview.epayslip;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class EpaySlipTest {

	/**
	 * The request of anna, signed in before each test; every slip call runs as her.
	 */
	private HttpServletRequest req;

	@Before
	public void setUp() throws Exception {
		reset();
		user("anna", "secret", "E001", "eng");
		// Seeds one employee whose master codes each resolve to an English text, a branch with
		// address and logo, a bank account, and a signature row for branch All.
		sql("insert into memployee (companyid, employeeid, fname, lname, emp_position, bu1, bu2, bu3, bu4, workarea, branchid, startdate, salatype) values "
						+ "('100', 'E001', 'อันนา', 'ใจดี', 'P1', 'D1', 'T1', 'S1', 'U1', 'W1', 'B01', '2020-03-01', 'M01')",
				"insert into mbranch (branchid, tdesc, edesc, tfulladdr, efulladdr, logo) values ('B01', 'สำนักงานใหญ่', 'Head office', 'กรุงเทพ', '1 Main Road, Bangkok', 'logo.png')",
				"insert into mposition (positionid, tdesc, edesc) values ('P1', 'นักบัญชี', 'Accountant')",
				"insert into mbu1 (bu1id, tdesc, edesc) values ('D1', 'ฝ่ายการเงิน', 'Finance')",
				"insert into mbu2 (bu2id, tdesc, edesc) values ('T1', 'แผนกบัญชี', 'Accounting')",
				"insert into mbu3 (bu3id, tdesc, edesc) values ('S1', 'บัญชีจ่าย', 'Payables')",
				"insert into mbu4 (bu4id, tdesc, edesc) values ('U1', 'หน่วยเงินเดือน', 'Payroll')",
				"insert into mworkarea (workareaid, tdesc, edesc) values ('W1', 'บางนา', 'Bang Na')",
				"insert into mbank (bankid, tdesc, edesc) values ('K', 'ธนาคารกสิกร', 'Kasikorn Bank')",
				"insert into mempl_bank (employeeid, bankid, accountid) values ('E001', 'K', '123-4-56789-0')",
				"insert into mepaysignature (branchid, signaturepath) values ('All', 'sign_all.png')");
		req = signIn("anna", "secret");
	}

	/** A monthly slip of pay date 2024-01-25 in table: OT 1.5 (3 h in column ot15; ot5 holds 6 h) and OT 1 (4 h), late 2 h. */
	private void slip(String table) throws Exception {
		sql("insert into " + table + " (employeeid, prgcode, gendate, pay_date, salatype, inccaption01, incformulaid01, incformula01, inccaption02, incformulaid02, incformula02, "
				+ "inccaption03, incformulaid03, incformula03, expcaption01, expformula01, expcaption02, expformula02, ot1, ot5, ot15, lateh, "
				+ "salary_ytd, other_income_ytd, tax_ytd, social_ytd, pvf_ytd, other_deduct_ytd, emp_pvf, com_pvf) values ('E001', 'P1', '2024-01-31', '2024-01-25', 'M01', "
				+ "'Salary', 'SAL', 30000, 'OT 1.5', 'OT15', 1500, 'OT 1', 'OT1', 400, 'สาย (Late)', 500, 'Tax', 1000, 4, 6, 3, 2, "
				+ "30000, 1900, 1000, 750, 900, 500, 900, 900)");
	}

	/**
	 * round is the pay date as yyyyMMdd; the other arguments are fixed to P1, 2024, 01 and
	 * salatype M01.
	 */
	private JSONObject show(String round) throws Exception {
		return json(new ObjectiveEpaySlip().get("showpayslip", "P1", "X", "2024", "01", round, "M01", req));
	}

	@Test
	public void passwordIsCheckedAgainstTheSignedInUser() throws Exception {
		// The result is a string, and the check is case-sensitive.
		assertEquals("true", json(new Authenpw().get("secret", req)).getString("result"));
		assertEquals("false", json(new Authenpw().get("Secret", req)).getString("result"));
	}

	@Test
	public void listGivesYearsAndMonthsWithPayrollRowsOfTheEmployee() throws Exception {
		sql("insert into mepayslip_config (salatype, prgcode, gendate, paydate, period, period_seq, showslip) values "
						+ "('M01', 'P1', '2024-01-15', '2024-01-16', '1', '1', '1'), ('M01', 'P2', '2024-01-31', '2024-02-01', '1', '2', '1'), "
						+ "('M01', 'P3', '2025-03-31', '2025-03-28', '3', '1', '1'), ('M01', 'P4', '2024-05-31', '2024-05-30', '5', '1', '1'), "
						+ "('M01', 'P5', '2024-06-30', '2024-06-28', '6', '1', '0'), ('D01', 'P6', '2023-12-31', '2023-12-30', '12', '1', '1')",
				"insert into tpytran0 (employeeid, gendate) values ('E001', '2024-01-15'), ('E001', '2024-01-31'), ('E001', '2024-06-30'), ('E001', '2023-12-31'), ('E002', '2024-05-31')",
				"insert into mempl_taxm (employeeid, gendate) values ('E001', '2025-03-31')");
		JSONObject list = json(new ObjectiveEpaySlip().get("select_list", "-", "-", "-", "-", "-", "-", req));
		JSONArray years = list.getJSONArray("listyear");
		// Years come from anna's payroll rows whose gendate has a config row of her salatype with
		// showslip 1: 2024 from tpytran0 and 2025 from mempl_taxm.
		assertEquals(2, years.length());
		assertEquals(2024, years.getJSONObject(0).getInt("year"));
		JSONArray months = years.getJSONObject(0).getJSONArray("monthdata");
		// January is the only 2024 month: June's config hides the slip, and May's payroll row
		// belongs to E002.
		assertEquals(1, months.length());
		JSONObject jan = months.getJSONObject(0);
		assertEquals("01", jan.getString("month"));
		// Each field joins the month's rounds with a leading comma, in the same order across
		// fields.
		assertEquals(",P1,P2", jan.getString("prgcode"));
		// A round reads year$month#period_seq [pay date as yyyyMMdd], so P2, paid in the next
		// month, still sits under 01.
		assertEquals(",2024$01#1 [20240116],2024$01#2 [20240201]", jan.getString("round"));
		assertEquals(",2024-01-15,2024-01-31", jan.getString("gendate"));
		assertEquals(",1,2", jan.getString("periodseq"));
		assertEquals("M01", jan.getString("salatype"));
		assertEquals(",P3", years.getJSONObject(1).getJSONArray("monthdata").getJSONObject(0).getString("prgcode"));
		// The DHAS variant gives the identical list.
		assertEquals(list.toString(), json(new ObjectiveEpaySlip_DHAS().get("select_list", "-", "-", "-", "-", "-", "-", "-", "-", req)).toString());
	}

	@Test
	public void currentSlipComesFromTpytran0() throws Exception {
		slip("tpytran0");
		// A signature row for B01 itself takes precedence over the All row, which history slips
		// fall back to.
		sql("insert into mepaysignature (branchid, signaturepath) values ('B01', 'sign_b01.png')");
		JSONObject slip = show("20240125");
		JSONObject branch = slip.getJSONObject("header").getJSONObject("mbranch");
		assertEquals("Head office", branch.getString("tdesc"));
		assertEquals("1 Main Road, Bangkok", branch.getString("taddr"));
		// Logo and signature file names are returned with a file-server prefix.
		assertEquals("http://localhost:8080/files/logo.png", branch.getString("logo"));
		assertEquals("http://localhost:8080/files/sign_b01.png", branch.getString("signature"));
		JSONObject emp = slip.getJSONObject("header").getJSONObject("memployee");
		assertEquals("25 January 2024", emp.getString("paymentdate"));
		assertEquals("อันนา ใจดี", emp.getString("fullname"));
		assertEquals("01/03/2020", emp.getString("startdate"));
		assertEquals("Accountant", emp.getString("position"));
		assertEquals("Division", emp.getString("bu1label"));
		assertEquals("Finance", emp.getString("bu1desc"));
		assertEquals("Unit", emp.getString("bu4label"));
		assertEquals("Payroll", emp.getString("bu4desc"));
		assertEquals("Bang Na", emp.getString("workarea"));
		JSONArray data = slip.getJSONObject("body").getJSONArray("data");
		// The body has 20 lines here: the first carries late hours, and the second and third carry
		// the two OT lines.
		assertEquals(20, data.length());
		// OT 1.5 hours come from ot15 (3), not ot5 (6), and OT 1 hours come from ot1.
		assertEquals("3.00", data.getJSONObject(1).getString("othour"));
		assertEquals("4.00", data.getJSONObject(2).getString("othour"));
		// lateh 2 shows on the first line as absent.
		assertEquals("2.00", data.getJSONObject(0).getString("absent"));
		assertEquals("30,000.00", data.getJSONObject(0).getString("incformula"));
		JSONObject sum = slip.getJSONObject("body").getJSONObject("summary");
		assertEquals("31,900.00", sum.getString("suminc"));
		assertEquals("1,500.00", sum.getString("sumexp"));
		// total is suminc − sumexp: 31,900 − 1,500 = 30,400.
		assertEquals("30,400.00", sum.getString("total"));
		// totalyresult comes from the year-to-date columns, not from this month's lines.
		assertEquals("28,750.00", sum.getString("totalyresult"));
		assertEquals("Kasikorn Bank", sum.getString("bankname"));
		assertEquals("123-4-56789-0", sum.getString("accountid"));
		assertEquals("1,800.00", sum.getString("totalpvf"));
		// A pay date without a row gives an empty header.
		assertEquals(0, show("20240126").getJSONObject("header").length());
	}

	@Test
	public void historySlipComesFromTpyHis0() throws Exception {
		slip("tpy_his0");
		JSONObject slip = show("20240125");
		// With no B01 signature row, the All signature is used.
		assertEquals("http://localhost:8080/files/sign_all.png", slip.getJSONObject("header").getJSONObject("mbranch").getString("signature"));
		// epaydate gives only the month and year.
		assertEquals("January 2024", slip.getJSONObject("header").getJSONObject("memployee").getString("epaydate"));
		assertEquals("3.00", slip.getJSONObject("body").getJSONArray("data").getJSONObject(1).getString("othour"));
		JSONObject sum = slip.getJSONObject("body").getJSONObject("summary");
		assertEquals("31,900.00", sum.getString("suminc"));
		assertEquals("30,400.00", sum.getString("total"));
		assertEquals("28,750.00", sum.getString("totalyresult"));
		sql("update tpy_his0 set emp_pvf = null, com_pvf = null");
		// Null provident fund columns sum to 0.00.
		assertEquals("0.00", show("20240125").getJSONObject("body").getJSONObject("summary").getString("totalpvf"));
	}

	@Test
	public void summaryIsThatOfTheRowShownWhenTwoRowsMatch() throws Exception {
		slip("tpytran0");
		// The copied row gets another gendate; the last update has no WHERE, so both rows get the
		// same sim amounts.
		sql("insert into tpytran0 select * from tpytran0", "update tpytran0 set gendate = '2024-01-30' limit 1",
				"update tpytran0 set simincamount1 = 1000, mtd_msoc = 0, inctax = 0, acc_nettax = 0, acc_netsoc = 0, acc_netcsoc = 0, acc_netpvf = 0, acc_netcpvf = 0, salary = 300, accu_income_cal_tax = 0, accu_tax = 0, accu_msoc = 0");
		JSONObject sum = show("20240125").getJSONObject("body").getJSONObject("summary");
		// ObjectiveEpaySlip still shows one row's figures, not the sum of both.
		assertEquals("30,400.00", sum.getString("total"));
		assertEquals("28,750.00", sum.getString("totalyresult"));
		assertEquals("1,800.00", sum.getString("totalpvf"));
		// DHAS, given the unchanged gendate, sums the sim columns of that row only: 1,000, not
		// 2,000.
		assertEquals("1,000.00", json(new ObjectiveEpaySlip_DHAS().get("showpayslip", "P1", "X", "2024", "01", "20240125", "M01", "2024-01-31", "1", req)).getJSONObject("body").getJSONObject("summary").getString("suminc"));
		sql("update memployee set salatype = 'D01'");
		// For salatype D01, DHAS totals the caption and formula columns, giving 30,400 again.
		assertEquals("30,400.00", json(new ObjectiveEpaySlip_DHAS().get("showpayslip", "P1", "X", "2024", "01", "20240125", "D01", "2024-01-31", "1", req)).getJSONObject("body").getJSONObject("summary").getString("total"));
	}

	@Test
	public void dhasDailySlipCountsWorkdaysAndOvertime() throws Exception {
		sql("update memployee set salatype = 'D01'",
				"insert into tpytran0 (employeeid, prgcode, gendate, pay_date, salatype, inccaption01, incformulaid01, incformula01, inccaption02, incformulaid02, incformula02, "
						+ "expcaption01, expformula01, ot5, ot15, salary, accu_income_cal_tax, accu_tax, accu_msoc) values ('E001', 'D1', '2024-01-15', '2024-01-16', 'D01', "
						+ "'Wage', 'WAGE', 9000, 'OT 1.5', 'OT15', 675, 'Social security', 450, 4, 5, 300, 9675, 0, 450)");
		JSONObject slip = json(new ObjectiveEpaySlip_DHAS().get("showpayslip", "D1", "X", "2024", "01", "20240116", "D01", "2024-01-15", "1", req));
		assertEquals("16 January 2024", slip.getJSONObject("header").getJSONObject("memployee").getString("paymentdate"));
		// Overtime hours again come from ot15 (5), not ot5 (4).
		assertEquals("5.00", slip.getJSONObject("body").getJSONArray("data").getJSONObject(1).getString("othour"));
		JSONObject sum = slip.getJSONObject("body").getJSONObject("summary");
		assertEquals("9,675.00", sum.getString("suminc"));
		assertEquals("450.00", sum.getString("sumexp"));
		// Income of 9,000 + 675 = 9,675, less 450 social security, gives 9,225.
		assertEquals("9,225.00", sum.getString("total"));
		assertEquals("30.00", sum.getString("total_workdays"));
		// total_ot matches the ot15 hours, and the accumulated columns are shown as stored.
		assertEquals("5.00", sum.getString("total_ot"));
		assertEquals("9,675.00", sum.getString("accu_income_cal_tax"));
		assertEquals("450.00", sum.getString("accu_msoc"));
	}

	@Test
	public void dhasMonthlySlipMovesSocialSecurityFromRowFourToRowTwo() throws Exception {
		sql("insert into tpy_his0 (employeeid, prgcode, gendate, pay_date, salatype, siminctdesc1, simincamount1, siminctdesc2, simincamount2, "
				+ "simdectdesc1, simdecamount1, simdectdesc2, simdecamount2, simdectdesc4, simdecamount4, ot5, ot15, lateh, mtd_msoc, inctax, "
				+ "acc_nettax, acc_netsoc, acc_netcsoc, acc_netpvf, acc_netcpvf, acc_ot15, acc_ot15_h) values ('E001', 'P1', '2024-01-31', '2024-01-25', 'M01', "
				+ "'Salary', 30000, 'OT15 overtime', 1500, 'สาย (Late)', 500, 'Tax', 1000, 'Provident fund', 2000, 6, 3, 2, 750, 1000, "
				+ "1000, 750, 750, 900, 900, 1500, 6)");
		JSONObject slip = json(new ObjectiveEpaySlip_DHAS().get("showpayslip", "P1", "X", "2024", "01", "20240125", "M01", "2024-01-31", "1", req));
		assertEquals("อันนา ใจดี", slip.getJSONObject("header").getJSONObject("memployee").getString("fullname"));
		JSONArray data = slip.getJSONObject("body").getJSONArray("data");
		assertEquals("3.00", data.getJSONObject(1).getString("othour"));
		assertEquals("2.00", data.getJSONObject(0).getString("absent"));
		// Social security mtd_msoc 750 is moved: the second line shows tax 1,000 + 750 = 1,750,
		// and the fourth shows provident fund 2,000 − 750 = 1,250.
		assertEquals("1,750.00", data.getJSONObject(1).getString("expformula"));
		assertEquals("1,250.00", data.getJSONObject(3).getString("expformula"));
		JSONObject sum = slip.getJSONObject("body").getJSONObject("summary");
		// Income is 30,000 + 1,500 = 31,500 and deductions are 500 + 1,000 + 2,000 = 3,500, since
		// the move leaves the sum unchanged, so total is 28,000.
		assertEquals("31,500.00", sum.getString("suminc"));
		assertEquals("3,500.00", sum.getString("sumexp"));
		assertEquals("28,000.00", sum.getString("total"));
		assertEquals("1,000.00", sum.getString("inctax"));
		assertEquals("1,500.00", sum.getString("acc_ot15"));
		assertEquals("6.00", sum.getString("acc_ot15_h"));
		// acc_ot1, which the row does not set, shows as 0.00.
		assertEquals("0.00", sum.getString("acc_ot1"));
	}
}
