/*
 * Checks the JET objectives list and form resources on the shared JetFixture data under apsid
 * JETO. The assessor lists the appraisee and saves the form, the appraisee reads the saved values
 * back, and an outsider can neither read nor save the form and sees nobody in the list.
 */
package com.daltafen.api.empview.aps_jet_obj;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.daltafen.api.empview.JetFixture;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ObjTest {

	@Before
	public void setUp() throws Exception {
		// Reseeds the whole database before each test.
		JetFixture.insert("JETO");
	}

	@Test
	public void bossListsAndSavesTheObjectivesForm() throws Exception {
		HttpServletRequest bob = signIn("bob", "pw");
		// Only the 2025 appraisal appears. Its status uses the English state text, since assessor
		// E002 has lang eng, and apsdate is - before any save.
		JSONArray list = json(new ObjList().get("JETO", bob)).getJSONArray("listempData");
		assertEquals(1, list.length());
		assertEquals("อันนา ใจดี", list.getJSONObject(0).getString("fullname"));
		assertEquals("Not yet", list.getJSONObject(0).getString("status"));
		assertEquals("-", list.getJSONObject(0).getString("apsdate"));

		JSONObject form = json(new ObjForm().get("JETO", "E001", "boss", bob));
		assertEquals("Salesman", form.getJSONObject("objassessy").getString("position"));
		assertEquals("North team", form.getJSONObject("objassessor").getString("bu5"));
		// Form F1 has two groups, G1 and G2; the second item of G1 is A2, with weight 40.
		JSONArray groups = form.getJSONArray("apsform").getJSONObject(0).getJSONArray("groupAry");
		assertEquals(2, groups.length());
		JSONObject item = groups.getJSONObject(0).getJSONArray("masAry").getJSONObject(1);
		assertEquals("40", item.getString("weight"));
		item.put("answerdesc", "ขายได้ 120%").put("apscomment1", "เยี่ยม").put("apscomment2", "ต่อไป");

		// The save body reuses the form as read, with the edits made in place, so the client sends
		// back what get returned. Savetype 0 keeps state 0, and savetype 1 is expected to move it
		// to 1.
		String body = new JSONObject().put("tapstran", form.getJSONObject("objtapstran")).put("apsform", form.getJSONArray("apsform")).toString();
		new ObjForm().save(new JSONObject(body).put("savetype", "0").toString(), bob);
		assertEquals("0", value("select apsstate from tapstran where apsyear = '2025'"));
		new ObjForm().save(new JSONObject(body).put("savetype", "1").toString(), bob);

		// Read by the appraisee in self mode, the form shows the assessor's position in Thai for
		// this tha user and keeps the texts saved by the assessor.
		form = json(new ObjForm().get("JETO", "E001", "self", signIn("anna", "pw")));
		assertEquals("1", form.getJSONObject("objtapstran").getString("apsstate"));
		assertEquals("ผู้จัดการ", form.getJSONObject("objassessor").getString("position"));
		item = form.getJSONArray("apsform").getJSONObject(0).getJSONArray("groupAry").getJSONObject(0).getJSONArray("masAry").getJSONObject(1);
		assertEquals("ขายได้ 120%", item.getString("answerdesc"));
		assertEquals("ต่อไป", item.getString("apscomment2"));
	}

	@Test
	public void othersCanNeitherReadNorSaveAnnasForm() throws Exception {
		// Adds a 2025 row in which E003 is the appraisee; that row must not give E003 access to
		// E001's form.
		sql("insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove1) values ('100', 'JETO', '2025', '1', 'E002', 'E003', 'E002')");
		HttpServletRequest carl = signIn("carl", "pw");
		// Both self and all modes give empty parts instead of an error status.
		assertEquals(0, json(new ObjForm().get("JETO", "E001", "self", carl)).getJSONArray("apsform").length());
		assertEquals(0, json(new ObjForm().get("JETO", "E001", "all", carl)).getJSONObject("objtapstran").length());

		JSONObject form = json(new ObjForm().get("JETO", "E001", "boss", signIn("bob", "pw")));
		String body = new JSONObject().put("tapstran", form.getJSONObject("objtapstran")).put("apsform", form.getJSONArray("apsform")).put("savetype", "1").toString();
		// The body is a valid form taken from the assessor's read, so the 401 and the unchanged
		// state 0 depend only on who sends it.
		assertEquals(401, new ObjForm().save(body, carl).getStatus());
		assertEquals("0", value("select apsstate from tapstran where apsyear = '2025' and apsassessy = 'E001'"));
	}

	@Test
	public void someoneWhoAssessesNobodyGetsAnEmptyList() throws Exception {
		// E003 assesses nobody, so the list comes back empty rather than refused.
		assertEquals(0, json(new ObjList().get("JETO", signIn("carl", "pw"))).getJSONArray("listempData").length());
	}
}
