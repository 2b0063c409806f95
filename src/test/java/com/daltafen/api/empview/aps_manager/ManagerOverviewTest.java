/*
 * Integration tests for the manager overview endpoints: ApsList, CklcList and MboList list
 * tapstran rows whose apsapprove1 or apsapprove2 is the manager, joined with employee,
 * organisation and state texts. ApsState returns the window of an assessee's current state. One
 * shared fixture seeds M01's team, rounds that are open now, and rows the manager must not see, so
 * each test checks both what is listed and what is left out.
 */
package com.daltafen.api.empview.aps_manager;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ManagerOverviewTest {

	/**
	 * SQL start and end dates for a window from ten days ago to ten days ahead, so the seeded
	 * rounds are open whenever the test runs.
	 */
	private static final String OPEN = "CURDATE() - INTERVAL 10 DAY, CURDATE() + INTERVAL 10 DAY";

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset database; boss and nobody both have profile eng and map to
		// employees M01 and X01.
		reset();
		user("boss", "pw", "M01", "eng");
		user("nobody", "pw", "X01", "eng");
		sql("insert into sysconfig (scope, configkey, configvalue) values ('GLOBAL', 'YEAR_UPPER', '2026')",
				"insert into mjobcode (jobcodeid, tdesc, edesc) values ('J1', 'เสมียน', 'Clerk')",
				"insert into mbu1 (bu1id, tdesc, edesc) values ('D1', 'ฝ่ายขาย', 'Sales')",
				"insert into mbu2 (bu2id, tdesc, edesc) values ('S2', 'แผนกขายส่ง', 'Wholesale')",
				"insert into memployee (companyid, employeeid, fname, lname, efname, elname, jobcode, bu1, bu2, startdate, birthdate) values "
						+ "('100', 'M01', 'มานะ', 'หัวหน้า', 'Mana', 'Huana', 'J1', 'D1', 'S2', '2010-01-01', '1970-01-01'), "
						+ "('100', 'E01', 'สมศรี', 'ขยัน', 'Somsri', 'Khayan', 'J1', 'D1', 'S2', CURDATE() - INTERVAL 62 MONTH, CURDATE() - INTERVAL 30 YEAR), "
						+ "('100', 'E02', 'สมชาย', 'อดทน', 'Somchai', 'Otthon', 'J1', 'D1', 'S2', CURDATE() - INTERVAL 1 YEAR, CURDATE() - INTERVAL 25 YEAR)",
				"insert into tapstran0 (apsid, apsyear, apsstartdate, apsenddate) values ('APS_MID', '2026', " + OPEN + "), ('CKLC', '2026', " + OPEN + ")",
				"insert into tapsperiod (apspeid, apsid, periodstart, periodend) values ('P1', 'APS_MID', " + OPEN + "), ('P2', 'MBO', " + OPEN + ")",
				"insert into tapsstate (apspeid, apsid, stateid, apsassessor, datestart, dateend, tdesc, edesc) values "
						+ "('P1', 'APS_MID', '1', 'apsapprove1', " + OPEN + ", 'รอหัวหน้าประเมิน', 'Boss to appraise'), "
						+ "('P2', 'MBO', '2', 'apsapprove1', '2026-01-05', '2026-03-31', 'รอหัวหน้าอนุมัติ', 'Boss to approve')",
				"insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate, apsapprove1, apsapprove2, apsgradebonus, apsgradesalary) values "
						+ "('100', 'APS_MID', '2026', '1', 'E01', 'E01', '1', 'M01', null, 'A', 'B'), "
						+ "('100', 'APS_MID', '2026', '1', 'E02', 'E02', '3', null, 'M01', '', ''), "
						+ "('100', 'APS_MID', '2026', '1', 'M01', 'M01', '1', 'Z99', null, '', ''), "
						+ "('100', 'CKLC', '2026', '1', 'E01', 'E01', '2', null, 'M01', '', ''), "
						+ "('100', 'MBO', '2026', '1', 'E01', 'E01', '2', 'M01', null, '', '')",
				"insert into tastran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid, asrscore2, result, weight) values "
						+ "('100', 'CKLC', '2026', '1', 'E01', 'E01', 'F1', 'A1', 3.5, null, null), ('100', 'CKLC', '2026', '1', 'E01', 'E01', 'F1', 'A2', 4, null, null), "
						+ "('100', 'MBO', '2026', '1', 'E01', 'E01', 'F1', 'O1', null, 4, 0.5), ('100', 'MBO', '2026', '1', 'E01', 'E01', 'F1', 'O2', null, 3, 1)");
	}

	@Test
	public void apsListShowsWhomTheManagerApproves() throws Exception {
		JSONArray list = json(new ApsList().get("MID", signIn("boss", "pw"))).getJSONArray("ObjectiveEmp");
		// Only E01 and E02 are listed: the M01 row has approver Z99, and the CKLC and MBO rows
		// belong to rounds other than MID.
		assertEquals(2, list.length());
		JSONObject open = list.getJSONObject(0);
		assertEquals("E01", open.getString("employeeid"));
		assertEquals("APS_MID", open.getString("apsid"));
		assertEquals("Somsri Khayan", open.getString("fullname"));
		assertEquals("Clerk", open.getString("jobname"));
		assertEquals("Sales", open.getString("bu1"));
		assertEquals("Wholesale", open.getString("bu2"));
		// empworkages is years:months of service, so 62 months shows as 5:2; empages_short keeps
		// its trailing space.
		assertEquals("5:2", open.getString("empworkages"));
		assertEquals("30 Year ", open.getString("empages_short"));
		assertEquals("1", open.getString("apsstate"));
		assertEquals("Boss to appraise", open.getString("apsstatedesc"));
		// E01 is in state 1, which has a P1 state row for APS_MID with a window open now, so the
		// row is clickable.
		assertEquals("click", open.getString("eventtype"));
		assertEquals("A", open.getString("bonus"));
		assertEquals("B", open.getString("salary"));
		// no state 3 is defined for the round, so that row is locked
		assertEquals("E02", list.getJSONObject(1).getString("employeeid"));
		assertEquals("lock", list.getJSONObject(1).getString("eventtype"));
		// state 1 is defined, but its window for the manager has closed
		sql("update tapsstate set dateend = CURDATE() - INTERVAL 1 DAY where apspeid = 'P1'");
		assertEquals("lock", json(new ApsList().get("MID", signIn("boss", "pw"))).getJSONArray("ObjectiveEmp").getJSONObject(0).getString("eventtype"));
		// the same manager with a Thai profile reads the Thai texts
		user("mana", "pw", "M01", "tha");
		open = json(new ApsList().get("MID", signIn("mana", "pw"))).getJSONArray("ObjectiveEmp").getJSONObject(0);
		assertEquals("สมศรี ขยัน เสมียน ฝ่ายขาย แผนกขายส่ง รอหัวหน้าประเมิน", open.getString("fullname") + " " + open.getString("jobname") + " "
				+ open.getString("bu1") + " " + open.getString("bu2") + " " + open.getString("apsstatedesc"));
	}

	@Test
	public void cklcListSumsTheReviewerScores() throws Exception {
		JSONArray list = json(new CklcList().get("2026", "M01", signIn("boss", "pw"))).getJSONArray("ObjectiveEmp");
		assertEquals(1, list.length());
		JSONObject row = list.getJSONObject(0);
		assertEquals("E01", row.getString("employeeid"));
		assertEquals("2026", row.getString("apsyear"));
		assertEquals("2", row.getString("apsstateid"));
		assertEquals("สมศรี ขยัน", row.getString("fullname"));
		assertEquals("30 Year ", row.getString("empages_short"));
		// The score is the sum of E01's CKLC asrscore2 values, 3.5 + 4 = 7.5, and the name is the
		// Thai one even for this English profile.
		assertEquals(7.5, row.getDouble("score"), 0.001);
	}

	@Test
	public void mboListWeighsTheResults() throws Exception {
		JSONObject res = json(new MboList().get("M01", signIn("boss", "pw")));
		// The bu2 label follows the English profile, while the name and state text below stay
		// Thai.
		assertEquals("Department", res.getString("bu2_label"));
		JSONArray list = res.getJSONArray("mbolist");
		assertEquals(1, list.length());
		JSONObject row = list.getJSONObject(0);
		assertEquals("E01", row.getString("employeeid"));
		assertEquals("สมศรี ขยัน", row.getString("fullname"));
		assertEquals("รอหัวหน้าอนุมัติ", row.getString("flow_status"));
		assertEquals("แผนกขายส่ง", row.getString("bu2name"));
		// Each result is weighted: 4 × 0.5 + 3 × 1 = 5.0.
		assertEquals(5.0, row.getDouble("score"), 0.001);
		// another user asking for M01's team gets an empty list
		assertEquals(0, json(new MboList().get("M01", signIn("nobody", "pw"))).getJSONArray("mbolist").length());
	}

	@Test
	public void mboListIsEmptyWhenNoPeriodIsOpen() throws Exception {
		sql("update tapsperiod set periodend = CURDATE() - INTERVAL 1 DAY");
		// With no period open, the whole response is an empty object, without even bu2_label.
		assertEquals("{}", json(new MboList().get("M01", signIn("boss", "pw"))).toString());
	}

	@Test
	public void apsStateGivesTheWindowOfTheState() throws Exception {
		JSONObject res = json(new ApsState().get("MBO", "E01", "2026", signIn("boss", "pw")));
		assertEquals(2, res.getInt("apsstate"));
		// State 2 is read from E01's MBO tapstran row, and its window from the P2 state row,
		// formatted as yyyyMMdd.
		assertEquals("20260105", res.getString("start_date"));
		assertEquals("20260331", res.getString("end_date"));
		// An assessee without a row gives a response with no apsstate key.
		assertFalse(json(new ApsState().get("MBO", "E99", "2026", signIn("boss", "pw"))).has("apsstate"));
		// the window comes from the periods of the appraisal asked for
		res = json(new ApsState().get("APS_MID", "E01", "2026", signIn("boss", "pw")));
		// For APS_MID, the start is the P1 window's start, ten days before today, formatted in SQL
		// so the two sides compare.
		assertEquals(value("select date_format(CURDATE() - INTERVAL 10 DAY, '%Y%m%d')"), res.getString("start_date"));
	}

	@Test
	public void aUserWhoApprovesNobodyGetsEmptyLists() throws Exception {
		// nobody approves no row, so both lists come back empty rather than failing.
		assertEquals(0, json(new ApsList().get("MID", signIn("nobody", "pw"))).getJSONArray("ObjectiveEmp").length());
		assertEquals(0, json(new CklcList().get("2026", "X01", signIn("nobody", "pw"))).getJSONArray("ObjectiveEmp").length());
	}
}
