/*
 * Tests the FM012 training evaluation list and form for one employee, using the training fixtures
 * and the put() and scores() helpers from TrainingFormTest. setUp seeds two evaluations, and the
 * list is expected to show only AP01. The form test saves once with savetype "0" and once with
 * "1", reading back after each. This checks that the state moves from draft to submitted and that
 * the scores are replaced. Another employee must get 401 from both calls and leave the row
 * untouched.
 */
package com.daltafen.api.empview.trn_fm012;

import static com.daltafen.api.ApiTestSupport.*;
import static com.daltafen.api.empview.trn_training.TrainingFormTest.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class Fm012FormTest {

	@Before
	public void setUp() throws Exception {
		training();
		evaluation("AP01", "tn_aps01");
		evaluation("AP20", "TRN_APS20");
	}

	@Test
	public void listShowsMyFm012Evaluations() throws Exception {
		JSONArray list = json(new ListTraining().get(signIn("somchai", "pw"))).getJSONArray("listtrainingData");
		assertEquals(1, list.length());
		assertEquals("AP01 C01 : Safety first ยังไม่ได้ประเมิน", list.getJSONObject(0).getString("apsid") + " " + list.getJSONObject(0).getString("Course") + " " + list.getJSONObject(0).getString("status"));
	}

	@Test
	public void formSavesDraftThenSubmit() throws Exception {
		HttpServletRequest req = signIn("somchai", "pw");
		ObjectiveTrainingForm form = new ObjectiveTrainingForm();
		// An evaluation not yet saved is expected to read back comment3 as "1".
		assertEquals("1", json(form.get("AP01", "TR1", "E100", req)).getJSONArray("header").getJSONObject(0).getString("comment3"));

		// The draft save sends apsstate "0" but is expected to store "C", so the stored state
		// follows savetype, not the payload field.
		form.save(put("0", "AP01", "4", "2", "apsstate", "0", "comment1", "c1", "comment2", "c2", "comment3", "2", "comment4", "c4", "comment5", "c5", "comment6", "c6"), req);
		JSONObject saved = json(form.get("AP01", "TR1", "E100", req));
		JSONObject head = saved.getJSONArray("header").getJSONObject(0);
		assertEquals("C c1 c2 2 c4 c5 c6", head.getString("apsstate") + " " + head.getString("comment1") + " " + head.getString("comment2") + " " + head.getString("comment3")
				+ " " + head.getString("comment4") + " " + head.getString("comment5") + " " + head.getString("comment6"));
		assertEquals("A1=4 A2=2", scores(saved));

		// savetype "1" submits: the state becomes "1", and scores 5 and 5 replace the draft's 4
		// and 2.
		form.save(put("1", "AP01", "5", "5", "apsstate", "C", "comment1", "c1", "comment2", "c2", "comment3", "3", "comment4", "c4", "comment5", "c5", "comment6", "c6"), req);
		saved = json(form.get("AP01", "TR1", "E100", req));
		assertEquals("1 3", saved.getJSONArray("header").getJSONObject(0).getString("apsstate") + " " + saved.getJSONArray("header").getJSONObject(0).getString("comment3"));
		assertEquals("A1=5 A2=5", scores(saved));
		JSONObject row = json(new ListTraining().get(req)).getJSONArray("listtrainingData").getJSONObject(0);
		// After submitting, the list row shows the evaluated status text with today's date as
		// apsdate.
		assertEquals("ประเมินแล้ว " + today(), row.getString("status") + " " + row.getString("apsdate"));
	}

	@Test
	public void anotherEmployeeIsRefused() throws Exception {
		user("other", "pw", "E300", "tha");
		HttpServletRequest req = signIn("other", "pw");
		ObjectiveTrainingForm form = new ObjectiveTrainingForm();
		assertEquals(401, form.get("AP01", "TR1", "E100", req).getStatus());
		assertEquals(401, form.save(put("1", "AP01", "5", "5", "apsstate", "0", "comment1", "c1", "comment2", "c2", "comment3", "2", "comment4", "c4", "comment5", "c5", "comment6", "c6"), req).getStatus());
		// apsstate is still "0" and there are no score rows, so the refused save wrote nothing.
		assertEquals("0 0", value("select concat(apsstate, ' ', (select count(asrscore) from mtrassformno where apsid = 'AP01')) from mtrassform where apsid = 'AP01'"));
	}
}
