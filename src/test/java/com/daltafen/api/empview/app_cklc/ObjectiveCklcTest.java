/*
 * Checks the CKLC checklist resources end to end against the database: the profile, the checklist
 * as read by the appraisee and the approvers, refusal of outsiders, saving scores and the state
 * changes on submit. setUp seeds one 2025 appraisal in which E100 assesses itself, with E200 as
 * approver 1 and E300 as approver 2. It also adds two forms listed in tapstran0 with one item
 * each, and a period and a state window that both contain the current date. Each test then signs
 * in and calls the resource directly.
 */
package com.daltafen.api.empview.app_cklc;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ObjectiveCklcTest {

	@Before
	public void setUp() throws Exception {
		reset();
		user("emma", "pw", "E100", "eng");
		user("bob", "pw", "E200", "eng");
		user("rita", "pw", "E300", "eng");
		user("sam", "pw", "E900", "eng");
		// The form column 'F1,F2,' lists form ids with a trailing comma, and the tests expect two
		// forms from it. Only item A1 has answers, two of them. The period and state windows run
		// from nine days before to nine days after the current date, so they are open on whatever
		// day the tests run.
		sql("insert into mbu2 (bu2id, tdesc, edesc) values ('D1', 'ฝ่ายขาย', 'Sales')",
				"insert into memployee (companyid, employeeid, fname, lname, efname, elname, bu2) values ('100', 'E100', 'เอมมา', 'ดี', 'Emma', 'Dee', 'D1')",
				"insert into tapstran0 (apsid, apsyear, form) values ('CKLC', '2025', 'F1,F2,')",
				"insert into masform (asfid, tdesc) values ('F1', 'ทักษะหลัก'), ('F2', 'ทักษะงาน')",
				"insert into masform1 (asfid, asgid, asid) values ('F1', 'G1', 'A1'), ('F2', 'G2', 'A2')",
				"insert into masgroup (asgid, tdesc, edesc) values ('G1', 'การสื่อสาร', 'Communication'), ('G2', 'งานขาย', 'Selling')",
				"insert into massess (companyid, asid, asgid, tdesc, edesc) values ('100', 'A1', 'G1', 'พูด', 'Speaking'), ('100', 'A2', 'G2', 'ปิดการขาย', 'Closing')",
				"insert into masanswer (asid, anwid, anwscore, topic, tdesc, edesc) values ('A1', '1', 1, 'Basic', 'พื้นฐาน', 'Basic level'), ('A1', '2', 2, 'Good', 'ดี', 'Good level')",
				"insert into tapsperiod (apspeid, apsid, periodstart, periodend) values ('PC', 'CKLC', curdate() - interval 9 day, curdate() + interval 9 day)",
				"insert into tapsstate (apspeid, apsid, stateid, datestart, dateend) values ('PC', 'CKLC', '0', curdate() - interval 9 day, curdate() + interval 9 day)",
				"insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate, apsapprove1, apsapprove2) values "
						+ "('100', 'CKLC', '2025', '1', 'E100', 'E100', '0', 'E200', 'E300')");
	}

	@Test
	public void profileGivesNameAndDepartment() throws Exception {
		// The user has lang eng, and the expected values are the English columns efname and elname
		// and the bu2 edesc.
		JSONObject p = json(new ObjectiveProfile().get("E100", signIn("emma", "pw"))).getJSONArray("ObjectiveProfile").getJSONObject(0);
		assertEquals("Emma Dee", p.getString("fullname"));
		assertEquals("Sales", p.getString("department"));
	}

	@Test
	public void employeeSeesTheChecklistBeforeAnythingIsSaved() throws Exception {
		// Nothing has been saved in tastran yet, so selfscore is 0. A1 comes first, and its
		// reviewer is E200, the approver 1 id.
		JSONObject res = json(new ObjectiveCKLC().get("2025", "E100", signIn("emma", "pw")));
		assertEquals(2, res.getJSONArray("ObjectiveForm").length());
		JSONArray rows = res.getJSONArray("ObjectiveCKLC");
		assertEquals(2, rows.length());
		JSONObject a1 = rows.getJSONObject(0);
		assertEquals("A1", a1.getString("asid"));
		// Joins the English texts of the group, the item and the first answer, so one assertion
		// checks all three lookups.
		assertEquals("Communication Speaking Basic level", a1.getString("topicgroup") + " " + a1.getString("detailgroup") + " " + a1.getJSONArray("score").getJSONObject(0).getString("ansdetail"));
		assertEquals("E200", a1.getString("reviewerid"));
		assertEquals(2, a1.getJSONArray("score").length());
		assertEquals(0, a1.getInt("selfscore"));
		assertEquals("self", a1.getString("permittype"));
		// timetype is expected to be true because the current date falls inside the seeded state
		// window.
		assertTrue(a1.getBoolean("timetype"));
		assertEquals("0", res.getJSONObject("ObjectiveTapstran").getString("apsstate"));
	}

	@Test
	public void approversSeeTheirRoleAndStrangersAreRefused() throws Exception {
		// Approver 1 is expected to get approve and approver 2 review, while a user in no role
		// gets 401.
		assertEquals("approve", permit("bob"));
		assertEquals("review", permit("rita"));
		assertEquals(401, new ObjectiveCKLC().get("2025", "E100", signIn("sam", "pw")).getStatus());
	}

	@Test
	public void aFormWithoutItemsGivesAnEmptyChecklist() throws Exception {
		// Form F9 has no masform1 items and this 2024 row has no approvers; the expected result is
		// an empty list, not an error.
		sql("insert into tapstran0 (apsid, apsyear, form) values ('CKLC', '2024', 'F9,')",
				"insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate) values ('100', 'CKLC', '2024', '1', 'E100', 'E100', '0')");
		JSONObject res = json(new ObjectiveCKLC().get("2024", "E100", signIn("emma", "pw")));
		assertEquals(0, res.getJSONArray("ObjectiveCKLC").length());
	}

	/**
	 * Returns the permittype of the first checklist row as seen by the given user, signed in with
	 * the shared test password.
	 */
	private String permit(String user) throws Exception {
		return json(new ObjectiveCKLC().get("2025", "E100", signIn(user, "pw"))).getJSONArray("ObjectiveCKLC").getJSONObject(0).getString("permittype");
	}

	@Test
	public void saveKeepsScoresAndSubmitMovesTheState() throws Exception {
		// manage_type 1 is expected to store the scores without changing the state, which the
		// stored apsstatus A and state 0 confirm.
		new ObjectiveCKLC().save(body("1", 0), signIn("emma", "pw"));
		JSONObject res = json(new ObjectiveCKLC().get("2025", "E100", signIn("emma", "pw")));
		JSONObject a1 = res.getJSONArray("ObjectiveCKLC").getJSONObject(0);
		assertEquals(2, a1.getInt("selfscore"));
		assertEquals("good talker", a1.getString("selfcomment"));
		// totalscore is the client's value 7 stored as sent, not the sum of the item scores, which
		// is 2 here.
		assertEquals("7", res.getJSONObject("ObjectiveTapstran").getString("totalscore"));
		assertEquals("0", res.getJSONObject("ObjectiveTapstran").getString("apsstate"));
		assertEquals("A", value("select apsstatus from tapstran"));

		// manage_type 2 sent by the appraisee moves the state from 0 to 1; sent by approver 1 it
		// moves the state from 1 to 2 and sets apsappstatus1 to A.
		new ObjectiveCKLC().save(body("2", 0), signIn("emma", "pw"));
		assertEquals("1", value("select apsstate from tapstran"));
		new ObjectiveCKLC().save(body("2", 1), signIn("bob", "pw"));
		assertEquals("2", value("select apsstate from tapstran"));
		assertEquals("A", value("select apsappstatus1 from tapstran"));
		// The approver's save carried reviewscore 1, which reads back on the first row.
		assertEquals(1, json(new ObjectiveCKLC().get("2025", "E100", signIn("bob", "pw"))).getJSONArray("ObjectiveCKLC").getJSONObject(0).getInt("reviewscore"));
	}

	@Test
	public void saveIsRefusedToOthersAndApprovalFollowsTheStoredApprover() throws Exception {
		// A refused save writes nothing: no tastran rows are added and the state stays 0.
		assertEquals(401, new ObjectiveCKLC().save(body("2", 0), signIn("sam", "pw")).getStatus());
		assertEquals("0", value("select count(*) from tastran"));
		assertEquals("0", value("select apsstate from tapstran"));
		// approver 1 is now rita; the form still names bob as reviewer
		sql("update tapstran set apsstate = '1', apsapprove1 = 'E300', apsapprove2 = 'E200'");
		// A submit by approver 2 at state 1 leaves the state unchanged, while the stored approver
		// 1 moves it to 2. So the check follows the approvers in tapstran, not the reviewerid in
		// the body.
		new ObjectiveCKLC().save(body("2", 1), signIn("bob", "pw"));
		assertEquals("1", value("select apsstate from tapstran"));
		new ObjectiveCKLC().save(body("2", 1), signIn("rita", "pw"));
		assertEquals("2", value("select apsstate from tapstran"));
		assertEquals("A", value("select apsappstatus1 from tapstran"));
	}

	/**
	 * Builds a save body for item A1 of E100 in 2025 with selfscore 2 and the given manage type
	 * and reviewscore. reviewerid is always E200, whoever sends the body.
	 */
	private static String body(String manageType, int review) {
		return "{\"manage_type\":\"" + manageType + "\",\"tastran_data\":[{\"apsid\":\"CKLC\",\"asid\":\"A1\",\"asfid\":\"F1\",\"employeeid\":\"E100\","
				+ "\"reviewerid\":\"E200\",\"selfscore\":2,\"reviewscore\":" + review + ",\"selfcomment\":\"good talker\",\"reviewcomment\":\"\"}],"
				+ "\"tapstran_data\":{\"apsid\":\"CKLC\",\"employeeid\":\"E100\",\"apsyear\":\"2025\",\"totalscore\":\"7\",\"othcomment\":\"\",\"overscore\":\"\",\"overcomment\":\"ok\"}}";
	}
}
