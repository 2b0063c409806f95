/*
 * Integration tests for the upper (AP_UP1) performance appraisal: ListAllAssessor and ListAssessor
 * list the forms an approver or a GRP_ALL user may see, and ObjectiveApsUpper reads and saves one
 * form together with its attendance figures. A save posts the form that was just read, with edits.
 * Its savetype picks draft (0), final (1) or attendance recount (2), and the tests trace the state
 * chain 0 → C → 1 → D → 2.
 */
package com.daltafen.api.empview.aps_perfor;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ApsPerforTest {

	@Before
	public void setUp() throws Exception {
		reset();
		user("boss", "pw", "E100", "tha");
		user("hr", "pw", "E900", "tha");
		// hr becomes GRP_ALL and so sees every row. boss (E100) approves only E001's AP_UP1 form,
		// while E002's AP_LOW1 form has approver E200 and draft state C.
		sql("update muser set user_level = 'GRP_ALL' where usernameid = 'hr'",
				"insert into sysconfig (scope, configkey, configvalue) values ('100', 'YEAR_UPPER', '2025')",
				"insert into mbu2 (bu2id, tdesc, edesc) values ('D1', 'ฝ่ายผลิต', 'Production'), ('D2', 'ฝ่ายขาย', 'Sales')",
				"insert into mposition (positionid, tdesc) values ('P1', 'ช่าง')",
				"insert into mbu5 (bu5id, tdesc) values ('B5', 'สายห้า')",
				"insert into memployee (companyid, employeeid, fname, lname, emp_position, bu2, bu5, startdate) values "
						+ "('100', 'E001', 'สมชาย', 'ดี', 'P1', 'D1', 'B5', '2020-01-15'), ('100', 'E002', 'สมศรี', 'งาม', 'P1', 'D2', 'B5', '2021-03-01')",
				"insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate, apsapprove1, bu2, edit_date) values "
						+ "('100', 'AP_UP1', '2025', '1', 'E100', 'E001', '0', 'E100', 'D1', null), "
						+ "('100', 'AP_LOW1', '2025', '1', 'E200', 'E002', 'C', 'E200', 'D2', '2025-05-03 10:00:00')",
				"insert into masform (asfid, tdesc) values ('F1', 'ผลงาน')",
				"insert into masgroup (asgid, tdesc) values ('G1', 'คุณภาพ')",
				"insert into massess (companyid, asid, asgid, tdesc, asobject) values ('100', 'A1', 'G1', '', 'ตรงเวลา'), ('100', 'A2', 'G1', 'งานเสร็จ', 'ครบ')",
				"insert into tastran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid, asgid, asrweight) values "
						+ "('100', 'AP_UP1', '2025', '1', 'E100', 'E001', 'F1', 'A1', 'G1', '50'), ('100', 'AP_UP1', '2025', '1', 'E100', 'E001', 'F1', 'A2', 'G1', '50')");
	}

	private JSONObject form(HttpServletRequest req) throws Exception {
		return json(new ObjectiveApsUpper().get("AP_UP1", "E001", req));
	}

	/** The form as the page sends it back, with this score and a title for the first item (it has no description), state and save type. */
	private void put(HttpServletRequest req, String state, String savetype, String score) throws Exception {
		JSONObject doc = form(req);
		// The header goes back with the given state and fixed half-year scores, which the submit
		// test reads back.
		JSONObject head = doc.getJSONArray("header").getJSONObject(0).put("apsstate", state).put("score1_half", "3.5").put("score4_half", "70");
		doc.getJSONArray("body").getJSONObject(0).getJSONArray("groupAry").getJSONObject(0).getJSONArray("masAry").getJSONObject(0).put("score", score).put("title", "ลดของเสีย 5%");
		// op4score is posted beside the form and is later found in tapstran.other1.
		JSONObject body = new JSONObject().put("apsform", doc.getJSONArray("body")).put("assessordata", new JSONArray().put(head))
				.put("timedata", doc.getJSONArray("time")).put("savetype", savetype).put("op4score", "5");
		new ObjectiveApsUpper().save(body.toString(), req);
	}

	@Test
	public void listAllAssessorGivesTheApproversRowsByType() throws Exception {
		JSONObject all = json(new ListAllAssessor().get(signIn("boss", "pw")));
		JSONObject row = all.getJSONArray("ap_up1").getJSONObject(0);
		// With no edit_date, the row shows a dash for apsdate.
		assertEquals("E001 สมชาย ดี ยังไม่ได้ประเมิน -", row.getString("assessy") + " " + row.getString("fullname") + " " + row.getString("status") + " " + row.getString("apsdate"));
		// The ap_low1 and ap_up2 lists are present but empty for boss.
		assertEquals(0, all.getJSONArray("ap_low1").length());
		assertEquals(0, all.getJSONArray("ap_up2").length());
	}

	@Test
	public void listAssessorGroupsTheApproversRowsByBu2() throws Exception {
		JSONArray groups = json(new ListAssessor().get("AP", signIn("boss", "pw"))).getJSONArray("listempData");
		assertEquals(1, groups.length());
		// Rows are grouped by bu2 with its description, one group for each bu2 in which the
		// approver has rows.
		assertEquals("D1 ฝ่ายผลิต", groups.getJSONObject(0).getString("bu2id") + " " + groups.getJSONObject(0).getString("bu2desc"));
		assertEquals("E001", groups.getJSONObject(0).getJSONArray("subdata").getJSONObject(0).getString("assessy"));
	}

	@Test
	public void listAssessorShowsEveryRowToGrpAll() throws Exception {
		JSONArray groups = json(new ListAssessor().get("AP", signIn("hr", "pw"))).getJSONArray("listempData");
		assertEquals(2, groups.length());
		JSONObject d2 = groups.getJSONObject(1).getJSONArray("subdata").getJSONObject(0);
		// For GRP_ALL both bu2 groups appear; the D2 row shows the label for state C and its
		// edit_date as dd/MM/yyyy.
		assertEquals("E002 บันทึกร่างครึ่งปีแรก 03/05/2025", d2.getString("assessy") + " " + d2.getString("status") + " " + d2.getString("apsdate"));
	}

	@Test
	public void upperFormIsSavedAsDraftThenSubmitted() throws Exception {
		HttpServletRequest boss = signIn("boss", "pw");
		JSONObject head = form(boss).getJSONArray("header").getJSONObject(0);
		assertEquals("สมชาย ดี ช่าง สายห้า 15/01/2020", head.getString("fullname") + " " + head.getString("position") + " " + head.getString("bu5") + " " + head.getString("startdate"));
		// user lists the names of GRP_ALL users, here only hr.
		assertEquals("[\"hr\"]", head.getJSONArray("user").toString());
		put(boss, "0", "0", "4");
		JSONObject doc = form(boss);
		// A draft saved from state 0 moves the form to C.
		assertEquals("C", doc.getJSONArray("header").getJSONObject(0).getString("apsstate"));
		// The title is stored as the answerdesc of A1; A2 has none, so group_concat skips it.
		assertEquals("A1:ลดของเสีย 5%", value("select group_concat(asid, ':', answerdesc) from tastran"));
		assertEquals("4.00", doc.getJSONArray("body").getJSONObject(0).getJSONArray("groupAry").getJSONObject(0).getJSONArray("masAry").getJSONObject(0).getString("score"));
		put(boss, "C", "1", "4.5");
		head = form(boss).getJSONArray("header").getJSONObject(0);
		// The submit from C gives state 1 and keeps the half-year scores posted in the header.
		assertEquals("1 3.5 70", head.getString("apsstate") + " " + head.getString("score1_half") + " " + head.getString("score4_half"));
		assertEquals("4.50", value("select asrscore from tastran where asid = 'A1'"));
		// op4score 5 is saved to other1, and the item score 4.5 is stored as 4.50.
		assertEquals("5", value("select other1 from tapstran where apsid = 'AP_UP1'"));
	}

	@Test
	public void secondHalfDraftAndSubmitMoveTheStateOn() throws Exception {
		sql("update tapstran set apsstate = '1' where apsid = 'AP_UP1'");
		HttpServletRequest boss = signIn("boss", "pw");
		put(boss, "1", "0", "2");
		// From state 1 a draft gives D, and a submit from D gives 2.
		assertEquals("D", value("select apsstate from tapstran where apsid = 'AP_UP1'"));
		put(boss, "D", "1", "2");
		assertEquals("2", value("select apsstate from tapstran where apsid = 'AP_UP1'"));
	}

	@Test
	public void onlyAnApproverOrGrpAllSavesTheUpperForm() throws Exception {
		user("clerk", "pw", "E300", "tha");
		JSONObject doc = form(signIn("boss", "pw"));
		String body = new JSONObject().put("apsform", new JSONArray()).put("assessordata", doc.getJSONArray("header")).put("timedata", doc.getJSONArray("time"))
				.put("savetype", "1").put("op4score", "5").toString();
		// clerk (E300) is neither approver nor GRP_ALL: the save gets 401 and apsstate stays at 0.
		assertEquals(401, new ObjectiveApsUpper().save(body, signIn("clerk", "pw")).getStatus());
		assertEquals("0", value("select apsstate from tapstran where apsid = 'AP_UP1'"));
		new ObjectiveApsUpper().save(body, signIn("hr", "pw"));
		// The same body saved by hr moves the state to 1, even with an empty apsform.
		assertEquals("1", value("select apsstate from tapstran where apsid = 'AP_UP1'"));
	}

	@Test
	public void attendanceIsRecomputedForTheOpenHalf() throws Exception {
		// Lateness lt is hours.minutes, so 0.30 is 30 minutes and 1.15 is 75; the first row falls
		// before the appraisal year 2025 and is not counted.
		sql("insert into ttime_current1 (employeeid, dateid, lv_ty, m_lv, hour_s, lt) values "
				+ "('E001', '2024-12-20', 'J', 8.00, 8.00, null), ('E001', '2025-02-11', 'J', 4.00, 8.00, 0.30), "
				+ "('E001', '2025-03-03', 'PRL', 8.00, 8.00, null), ('E001', '2025-03-04', 'PVL', 8.00, 8.00, 1.15), "
				+ "('E001', '2025-04-01', 'SCL', 8.00, 8.00, null), ('E001', '2025-07-01', 'J', 8.00, 8.00, 2.00)");
		HttpServletRequest boss = signIn("boss", "pw");
		put(boss, "0", "2", "0");
		JSONObject time = form(boss).getJSONArray("time").getJSONObject(0);
		// In state 0, absent_half is 1 from the first-half J row, leave_half counts PRL and PVL,
		// sick_half counts SCL, and late_half is 30 + 75 = 105 minutes.
		assertEquals("1 2 1 105", time.getString("absent_half") + " " + time.getString("leave_half") + " " + time.getString("sick_half") + " " + time.getString("late_half"));
		// Nothing is counted for the second half while the state is 0.
		assertEquals("0 0", time.getString("absent_last") + " " + time.getString("late_last"));
		put(boss, "1", "2", "0");
		time = form(boss).getJSONArray("time").getJSONObject(0);
		// Recounted in state 1, the second half gets the other J row, no leave, and 2.00 as 120
		// minutes, while the first-half absence stays.
		assertEquals("1 0 120 1", time.getString("absent_last") + " " + time.getString("leave_last") + " " + time.getString("late_last") + " " + time.getString("absent_half"));
	}
}
