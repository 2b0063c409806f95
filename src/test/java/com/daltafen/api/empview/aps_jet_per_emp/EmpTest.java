/*
 * Integration tests for the JETP employee appraisal API: EmpList lists the forms an approver sees,
 * EmpForm.get builds a form for the asked role (boss, self or all), and EmpForm.save writes a
 * posted form back. Each test seeds rows through JetFixture and signs users in. The first test
 * chains list, boss read, draft and final save, then rereads the form as the assessee. The second
 * checks that an outsider can neither read nor save the form.
 */
package com.daltafen.api.empview.aps_jet_per_emp;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.daltafen.api.empview.JetFixture;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Test;

public class EmpTest {

	@Test
	public void bossListsByApsidPrefixAndSavesTheEmployeeForm() throws Exception {
		JetFixture.insert("JETP1");
		HttpServletRequest bob = signIn("bob", "pw");
		// The prefix JETP finds the row seeded under JETP1, whose assessee is E001.
		JSONObject row = json(new EmpList().get("JETP", bob)).getJSONArray("listempData").getJSONObject(0);
		assertEquals("JETP1", row.getString("apsid"));
		assertEquals("E001", row.getString("assessy"));

		JSONObject form = json(new EmpForm().get("JETP", "E001", "boss", bob));
		JSONObject answers = form.getJSONObject("masanswer");
		assertEquals("N/A", answers.getJSONArray("tab1").getJSONObject(0).getString("anwscoredesc"));
		assertEquals("5", answers.getJSONArray("tab1").getJSONObject(1).getString("anwscore"));
		assertEquals("พอใช้", answers.getJSONArray("tab2").getJSONObject(0).getString("tdesc"));
		JSONObject item = form.getJSONArray("apsform").getJSONObject(0).getJSONArray("groupAry").getJSONObject(1).getJSONArray("masAry").getJSONObject(0);
		assertEquals("ทีมงาน", item.getString("massess_desc"));
		assertEquals("s3", item.getString("massess_assuggest"));
		// The body sent back is the form just read, with only this item and the header fields
		// changed.
		item.put("asranswer2", "2").put("asrscore2", "3").put("apscomment3", "ช่วยทีมดี");
		form.getJSONObject("objtapstran").put("apsappcomment1", "ผ่าน").put("apsappdate1", "20250630");

		assertEquals(1, form.getJSONArray("apsform").getJSONObject(1).getJSONArray("groupAry").length());
		String body = new JSONObject().put("tapstran", form.getJSONObject("objtapstran")).put("apsform", form.getJSONArray("apsform")).toString();
		// savetype 0 keeps apsstate at 0; savetype 1 then moves it to 1, which the later read as
		// anna confirms.
		new EmpForm().save(new JSONObject(body).put("savetype", "0").toString(), bob);
		assertEquals("0", value("select apsstate from tapstran where apsyear = '2025'"));
		new EmpForm().save(new JSONObject(body).put("savetype", "1").toString(), bob);

		form = json(new EmpForm().get("JETP", "E001", "self", signIn("anna", "pw")));
		assertEquals("1", form.getJSONObject("objtapstran").getString("apsstate"));
		assertEquals("ผ่าน", form.getJSONObject("objtapstran").getString("apsappcomment1"));
		item = form.getJSONArray("apsform").getJSONObject(0).getJSONArray("groupAry").getJSONObject(1).getJSONArray("masAry").getJSONObject(0);
		assertEquals("2", item.getString("asranswer2"));
		// The score posted as 3 reads back with two decimals.
		assertEquals("3.00", item.getString("asrscore2"));
		assertEquals("ช่วยทีมดี", item.getString("apscomment3"));
	}

	@Test
	public void othersCanNeitherReadNorSaveAnnasForm() throws Exception {
		JetFixture.insert("JETP1");
		HttpServletRequest carl = signIn("carl", "pw");
		// carl is not on the form: role self yields no sections and role all yields an empty
		// header.
		assertEquals(0, json(new EmpForm().get("JETP", "E001", "self", carl)).getJSONArray("apsform").length());
		assertEquals(0, json(new EmpForm().get("JETP", "E001", "all", carl)).getJSONObject("objtapstran").length());

		JSONObject form = json(new EmpForm().get("JETP", "E001", "boss", signIn("bob", "pw")));
		String body = new JSONObject().put("tapstran", form.getJSONObject("objtapstran")).put("apsform", form.getJSONArray("apsform")).put("savetype", "1").toString();
		// The same body that bob could save is refused for carl with 401, and apsstate stays at 0.
		assertEquals(401, new EmpForm().save(body, carl).getStatus());
		assertEquals("0", value("select apsstate from tapstran where apsyear = '2025' and apsassessy = 'E001'"));
	}
}
