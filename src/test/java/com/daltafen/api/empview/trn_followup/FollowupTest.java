/*
 * Tests the training follow-up list and form for two roles: the employee being evaluated and that
 * employee's boss. setUp adds evaluation AP10 and the syscode texts for its five states, which the
 * list shows as status. The employee's draft and submit move the state 0 to C to 1, and the boss's
 * draft and approval then move it 1 to D to 2. Only the approval is expected to set the boss date.
 * put() and state() pack one header into a single string, so each step is checked in one
 * assertion.
 */
package com.daltafen.api.empview.trn_followup;

import static com.daltafen.api.ApiTestSupport.*;
import static com.daltafen.api.empview.trn_training.TrainingFormTest.*;
import static org.junit.Assert.assertEquals;

import com.daltafen.api.empview.trn_training.TrainingFormTest;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FollowupTest {

	@Before
	public void setUp() throws Exception {
		training();
		evaluation("AP10", "TRN_APS10");
		sql("insert into syscode (codeset, code, edesc, tdesc) values ('APSSTATE_TRN', '0', 'New', 'ยังไม่ประเมิน'), ('APSSTATE_TRN', 'C', 'Draft', 'บันทึกร่าง'), "
				+ "('APSSTATE_TRN', '1', 'Employee done', 'พนักงานประเมินแล้ว'), ('APSSTATE_TRN', 'D', 'Boss draft', 'หัวหน้าบันทึกร่าง'), ('APSSTATE_TRN', '2', 'Boss done', 'หัวหน้าประเมินแล้ว')");
	}

	/**
	 * Wraps the shared put() for AP10 with fixed comment1 and chk1. It then replaces the picture
	 * list with three entries: the given picture, an empty one and "c.jpg".
	 */
	private static String put(String savetype, String a1, String a2, String state, String comment2, String chk2, String pic1) {
		String body = TrainingFormTest.put(savetype, "AP10", a1, a2, "apsstate", state, "comment1", "used it", "comment2", comment2, "chk1", "Y", "chk2", chk2);
		JSONObject o = new JSONObject(body);
		o.getJSONArray("headdata").getJSONObject(0).put("pic", new JSONArray().put(new JSONObject().put("pic", pic1)).put(new JSONObject().put("pic", "")).put(new JSONObject().put("pic", "c.jpg")));
		return o.toString();
	}

	/**
	 * Joins the state, both comments, both checks, the boss date and the first two pictures; the
	 * tests expect the empty second picture to read back as DEFAULT.gif.
	 */
	private static String state(JSONObject head) {
		return head.getString("apsstate") + " " + head.getString("comment1") + "/" + head.getString("comment2") + " " + head.getString("chk1") + head.getString("chk2") + " " + head.getString("bossapsdate")
				+ " " + head.getJSONArray("pic").getJSONObject(0).getString("pic") + "," + head.getJSONArray("pic").getJSONObject(1).getString("pic");
	}

	@Test
	public void listShowsMineAndMyTeamsOnTheBossPage() throws Exception {
		// Before any submit, the employee's own row is expected to show "-" as apsdate.
		JSONObject mine = json(new ListFollowup().get("mine", signIn("somchai", "pw"))).getJSONArray("listfollowData").getJSONObject(0);
		assertEquals("AP10 C01 : Safety first สมชาย ดีใจ ยังไม่ประเมิน -", mine.getString("apsid") + " " + mine.getString("Course") + " " + mine.getString("empname") + " " + mine.getString("status") + " " + mine.getString("apsdate"));
		// The boss page lists the team member's row by assessor E100, while the employee sees
		// nothing on the boss page and the boss sees nothing on "mine".
		assertEquals("E100", json(new ListFollowup().get("boss", signIn("boss", "pw"))).getJSONArray("listfollowData").getJSONObject(0).getString("apsassessor"));
		assertEquals(0, json(new ListFollowup().get("boss", signIn("somchai", "pw"))).getJSONArray("listfollowData").length());
		assertEquals(0, json(new ListFollowup().get("mine", signIn("boss", "pw"))).getJSONArray("listfollowData").length());
	}

	@Test
	public void employeeSavesDraftThenSubmits() throws Exception {
		HttpServletRequest req = signIn("somchai", "pw");
		ObjectiveFollowupForm form = new ObjectiveFollowupForm();
		JSONObject head = json(form.get("AP10", "TR1", "E100", req)).getJSONArray("header").getJSONObject(0);
		assertEquals("สมชาย ดีใจ|วิศวกร|ฝ่ายผลิต|สมหญิง หัวหน้า|Head office", head.getString("fullname") + "|" + head.getString("position") + "|" + head.getString("bu5") + "|" + head.getString("bossname") + "|" + head.getString("location"));
		// A fresh form has state "0", empty comment2 and checks, "-" for the boss date and the
		// default picture in both slots.
		assertEquals("0 /  - DEFAULT.gif,DEFAULT.gif", state(head));

		// The employee's draft is expected to move the state to "C" and keep the new first
		// picture.
		form.save(put("0", "3", "4", "0", "", "", "a.jpg"), req);
		assertEquals("C used it/ Y - a.jpg,DEFAULT.gif", state(json(form.get("AP10", "TR1", "E100", req)).getJSONArray("header").getJSONObject(0)));
		assertEquals("บันทึกร่าง", json(new ListFollowup().get("mine", req)).getJSONArray("listfollowData").getJSONObject(0).getString("status"));

		form.save(put("1", "4", "3", "C", "", "", "a.jpg"), req);
		JSONObject saved = json(form.get("AP10", "TR1", "E100", req));
		assertEquals("1 used it/ Y - a.jpg,DEFAULT.gif", state(saved.getJSONArray("header").getJSONObject(0)));
		assertEquals("A1=4 A2=3", scores(saved));
	}

	@Test
	public void bossDraftsThenApproves() throws Exception {
		// Puts the evaluation directly into the employee-submitted state "1" so the boss path
		// starts there.
		sql("update mtrassform set apsstate = '1', apscomment = 'used it', apsstatus = 'Y' where apsid = 'AP10'");
		HttpServletRequest req = signIn("boss", "pw");
		ObjectiveFollowupForm form = new ObjectiveFollowupForm();

		// The boss's draft is expected to keep the employee's comment1 and chk1, store comment2
		// "ok" and chk2 "N", and move the state to "D" without a boss date.
		form.save(put("0", "4", "3", "1", "ok", "N", "a.jpg"), req);
		assertEquals("D used it/ok YN - a.jpg,DEFAULT.gif", state(json(form.get("AP10", "TR1", "E100", req)).getJSONArray("header").getJSONObject(0)));
		assertEquals("หัวหน้าบันทึกร่าง", json(new ListFollowup().get("boss", req)).getJSONArray("listfollowData").getJSONObject(0).getString("status"));

		// The boss's final save is expected to set state "2" and today's bossapsdate and to
		// replace the scores with 4 and 5.
		form.save(put("1", "4", "5", "D", "well", "Y", "a.jpg"), req);
		JSONObject saved = json(form.get("AP10", "TR1", "E100", req));
		assertEquals("2 used it/well YY " + today() + " a.jpg,DEFAULT.gif", state(saved.getJSONArray("header").getJSONObject(0)));
		assertEquals("A1=4 A2=5", scores(saved));
		JSONObject row = json(new ListFollowup().get("boss", req)).getJSONArray("listfollowData").getJSONObject(0);
		assertEquals("หัวหน้าประเมินแล้ว " + today(), row.getString("status") + " " + row.getString("apsdate"));
	}

	@Test
	public void neitherEmployeeNorBossIsRefused() throws Exception {
		user("other", "pw", "E300", "tha");
		HttpServletRequest req = signIn("other", "pw");
		ObjectiveFollowupForm form = new ObjectiveFollowupForm();
		assertEquals(401, form.get("AP10", "TR1", "E100", req).getStatus());
		assertEquals(401, form.save(put("0", "3", "4", "0", "", "", "a.jpg"), req).getStatus());
		// The state is still "0" with no scores after both refusals.
		assertEquals("0 0", value("select concat(apsstate, ' ', (select count(asrscore) from mtrassformno where apsid = 'AP10')) from mtrassform where apsid = 'AP10'"));
	}
}
