/*
 * Integration tests for the JETM manager appraisal API: ManList shows each assessee's status to
 * the approver, ManForm.get builds the form for a role, and ManForm.save stores it. A savetype of
 * 0 saves a draft and 1 saves it as final. The first test follows a boss from list to final save
 * and then checks the list status again. The second checks that an unrelated user is shut out.
 */
package com.daltafen.api.empview.aps_jet_per_man;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.daltafen.api.empview.JetFixture;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Test;

public class ManTest {

	@Test
	public void bossListsAndSavesTheManagerForm() throws Exception {
		JetFixture.insert("JETM");
		HttpServletRequest bob = signIn("bob", "pw");
		JSONObject row = json(new ManList().get("JETM", bob)).getJSONArray("listempData").getJSONObject(0);
		// Before anything is saved, the list status is Not yet.
		assertEquals("Not yet", row.getString("status"));

		JSONObject form = json(new ManForm().get("JETM", "E001", "boss", bob));
		// Answer scores in masanswer come back with two decimals.
		assertEquals("5.00", form.getJSONObject("masanswer").getJSONArray("A1").getJSONObject(1).getString("anwscore"));
		assertEquals("3.00", form.getJSONObject("masanswer").getJSONArray("A3").getJSONObject(0).getString("anwscore"));
		JSONObject item = form.getJSONArray("apsform").getJSONObject(0).getJSONArray("groupAry").getJSONObject(0).getJSONArray("masAry").getJSONObject(0);
		assertEquals("o1", item.getString("massess_asobject"));
		item.put("asranswer", "2").put("asrscore", "5").put("answerdesc", "ดีมาก").put("apscomment1", "ตั้งใจ");

		assertEquals(1, form.getJSONArray("apsform").getJSONObject(1).getJSONArray("groupAry").length());
		String body = new JSONObject().put("tapstran", form.getJSONObject("objtapstran")).put("apsform", form.getJSONArray("apsform")).toString();
		new ManForm().save(new JSONObject(body).put("savetype", "0").toString(), bob);
		// A draft leaves apsstate at 0.
		assertEquals("0", value("select apsstate from tapstran where apsyear = '2025'"));
		new ManForm().save(new JSONObject(body).put("savetype", "1").toString(), bob);

		form = json(new ManForm().get("JETM", "E001", "self", signIn("anna", "pw")));
		assertEquals("1", form.getJSONObject("objtapstran").getString("apsstate"));
		item = form.getJSONArray("apsform").getJSONObject(0).getJSONArray("groupAry").getJSONObject(0).getJSONArray("masAry").getJSONObject(0);
		assertEquals("2", item.getString("asranswer"));
		assertEquals("5.00", item.getString("asrscore"));
		assertEquals("ตั้งใจ", item.getString("apscomment1"));
		// After the final save, the boss's list shows Self done for the same row.
		assertEquals("Self done", json(new ManList().get("JETM", bob)).getJSONArray("listempData").getJSONObject(0).getString("status"));
	}

	@Test
	public void othersCanNeitherReadNorSaveAnnasForm() throws Exception {
		JetFixture.insert("JETM");
		// An unrelated tapstran row for assessee E003 is added; carl still gets nothing for E001.
		sql("insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove1) values ('100', 'JETM', '2025', '1', 'E002', 'E003', 'E002')");
		HttpServletRequest carl = signIn("carl", "pw");
		assertEquals(0, json(new ManForm().get("JETM", "E001", "self", carl)).getJSONArray("apsform").length());
		assertEquals(0, json(new ManForm().get("JETM", "E001", "all", carl)).getJSONObject("objtapstran").length());

		JSONObject form = json(new ManForm().get("JETM", "E001", "boss", signIn("bob", "pw")));
		String body = new JSONObject().put("tapstran", form.getJSONObject("objtapstran")).put("apsform", form.getJSONArray("apsform")).put("savetype", "1").toString();
		// carl's final save is refused with 401, and E001's row stays at state 0.
		assertEquals(401, new ManForm().save(body, carl).getStatus());
		assertEquals("0", value("select apsstate from tapstran where apsyear = '2025' and apsassessy = 'E001'"));
	}
}
