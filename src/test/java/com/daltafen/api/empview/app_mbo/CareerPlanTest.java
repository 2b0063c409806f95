/*
 * Checks the MBO career plan resources: goals, appraisal comments, three row lists edited by
 * index, sending to the appraiser, and refusal of outsiders. setUp seeds an MBO row in state 2 and
 * a CKLC row in state 1 for E100, both with E200 as approver 1, and signs in once as E100 for
 * reuse.
 */
package com.daltafen.api.empview.app_mbo;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CareerPlanTest {

	/**
	 * Signed in again before every test; its session holds the appraisee's profile.
	 */
	private HttpServletRequest emma;

	@Before
	public void setUp() throws Exception {
		reset();
		user("emma", "pw", "E100", "eng");
		user("bob", "pw", "E200", "eng");
		user("sam", "pw", "E900", "eng");
		sql("insert into memployee (companyid, employeeid, fname, lname, jobcode) values ('100', 'E100', 'เอมมา', 'ดี', 'J1'), ('100', 'E200', 'บ๊อบ', 'หัว', 'J2')",
				"insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate, apsapprove1) values "
						+ "('100', 'MBO', '2025', '1', 'E100', 'E100', '2', 'E200'), ('100', 'CKLC', '2025', '1', 'E100', 'E100', '1', 'E200')");
		emma = signIn("emma", "pw");
	}

	@Test
	public void goalsAreSavedForThePathEmployeeAndReadBack() throws Exception {
		// The body names employeeid E900, but the stored row must belong to E100 from the path.
		// Domestic_Mobility 1 is saved, and International_Mobility, which the body leaves out,
		// reads back as 0.
		new CareerGoals().put("2025", "E100", "{\"ShortTermGoal\":\"Lead a team\",\"Domestic_Mobility\":1,\"Mobility_Comment\":\"not abroad\",\"employeeid\":\"E900\"}", emma);
		JSONObject res = json(new CareerGoals().get("2025", "E100", signIn("bob", "pw")));
		assertEquals("Lead a team", res.getJSONObject("CareerGoals").getString("ShortTermGoal"));
		assertEquals(1, res.getJSONObject("CareerGoals").getInt("Domestic_Mobility"));
		assertEquals(0, res.getJSONObject("CareerGoals").getInt("International_Mobility"));
		// state 2 is the MBO apsstate, and userdata describes the reader E200, not the appraisee.
		assertEquals(2, res.getInt("state"));
		assertEquals("บ๊อบ หัว", res.getJSONObject("userdata").getString("fullname"));
		assertEquals("J2", res.getJSONObject("userdata").getString("jobcode"));
		assertEquals("E100", value("select employeeid from mbo_careergoals"));
	}

	@Test
	public void apsCommentIsSavedThroughTheViewIntoTapstran() throws Exception {
		// The appraisee and the approver each write their own comment field. The second body also
		// carries COMPANYID 999, yet the count of one MBO tapstran row shows that no row was
		// added.
		new CareerApsComment().put("2025", "E100", "{\"mbo_career_appraisee_comment\":\"I want to grow\"}", emma);
		new CareerApsComment().put("2025", "E100", "{\"mbo_career_appraiser_comment\":\"Agreed\",\"COMPANYID\":\"999\"}", signIn("bob", "pw"));
		JSONObject c = json(new CareerApsComment().get("2025", "E100", emma)).getJSONObject("CareerApsComment");
		assertEquals("I want to grow", c.getString("mbo_career_appraisee_comment"));
		assertEquals("Agreed", c.getString("mbo_career_appraiser_comment"));
		assertEquals("1", value("select count(*) from tapstran where apsid = 'MBO'"));
	}

	/**
	 * A template of three edits for one column, filled in through %1$s: idx 1 is deleted, idx 2 is
	 * changed and idx 3 is added with isNew.
	 */
	private static final String EDITS = "{\"idx\":1,\"isDelete\":true},{\"idx\":2,\"%1$s\":\"changed\",\"isDelete\":false},{\"idx\":3,\"%1$s\":\"new\",\"isDelete\":false,\"isNew\":true}";

	/**
	 * Renders a list as idx:value pairs separated by spaces; for example, rows 1 a and 2 b give
	 * "1:a 2:b".
	 */
	private static String rows(Response res, String part, String col) {
		JSONArray arr = json(res).getJSONArray(part);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length(); i++) {
			sb.append(arr.getJSONObject(i).get("idx")).append(':').append(arr.getJSONObject(i).getString(col)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void checklistRowsAreAddedChangedAndDeleted() throws Exception {
		sql("insert into mbo_devplan_ck (apsid, apsyear, employeeid, idx, action) values ('MBO', '2025', 'E100', 1, 'a'), ('MBO', '2025', 'E100', 2, 'b')");
		assertEquals("1:a 2:b", rows(new CareerCk().get("2025", "E100", emma), "CareerCk", "action"));
		// After the edits, idx 1 is gone, idx 2 holds changed and idx 3 holds new.
		new CareerCk().put("2025", "E100", "[" + String.format(EDITS, "action") + "]", emma);
		assertEquals("2:changed 3:new", rows(new CareerCk().get("2025", "E100", emma), "CareerCk", "action"));
	}

	@Test
	public void expertiseAreaRowsAreAddedChangedAndDeleted() throws Exception {
		sql("insert into mbo_devplan_expertise_area (apsid, apsyear, employeeid, idx, expertise_area) values ('MBO', '2025', 'E100', 1, 'a'), ('MBO', '2025', 'E100', 2, 'b')");
		HttpServletRequest bob = signIn("bob", "pw");
		// Sent by approver E200 rather than the appraisee, so approvers are expected to be able to
		// edit this list too.
		new CareerExpertiseArea().put("2025", "E100", "[" + String.format(EDITS, "expertise_area") + "]", bob);
		assertEquals("2:changed 3:new", rows(new CareerExpertiseArea().get("2025", "E100", bob), "CareerExpertiseArea", "expertise_area"));
	}

	@Test
	public void languageRowsAreAddedChangedAndDeleted() throws Exception {
		sql("insert into mbo_language (apsid, apsyear, employeeid, idx, language) values ('MBO', '2025', 'E100', 1, 'EN'), ('MBO', '2025', 'E100', 2, 'JP')");
		// The edits change only the level column, so the language value JP on idx 2 must survive.
		new CareerLanguage().put("2025", "E100", "[" + String.format(EDITS, "level") + "]", emma);
		assertEquals("2:changed 3:new", rows(new CareerLanguage().get("2025", "E100", emma), "CareerLanguage", "level"));
		assertEquals("JP", value("select language from mbo_language where idx = 2"));
	}

	@Test
	public void sendToAppraiserMovesMboAndCklcOn() throws Exception {
		// Sending moves MBO from state 2 to 3 and CKLC from state 1 to 2, and the reply text
		// matches msg_SendToAppraiserSuccess.
		Response res = new CareerGoals().transfer("2025", "E100", "{}", emma);
		assertEquals("Send to appraiser success", res.getEntity());
		assertEquals("3", value("select apsstate from tapstran where apsid = 'MBO'"));
		assertEquals("2", value("select apsstate from tapstran where apsid = 'CKLC'"));
	}

	@Test
	public void strangerIsRefused() throws Exception {
		HttpServletRequest sam = signIn("sam", "pw");
		// Covers a read, a write and a transfer by an outsider, plus the appraisee asking for
		// 2024, where no MBO row exists. Each gets 401 with the permission text.
		for (Response res : new Response[] { new CareerGoals().get("2025", "E100", sam), new CareerLanguage().put("2025", "E100", "[]", sam),
				new CareerGoals().transfer("2025", "E100", "{}", sam), new CareerApsComment().get("2024", "E100", emma) }) {
			assertEquals(401, res.getStatus());
			assertEquals("Permission denied", res.getEntity());
		}
		// The refused transfer must leave the MBO state at 2.
		assertEquals("2", value("select apsstate from tapstran where apsid = 'MBO'"));
	}
}
