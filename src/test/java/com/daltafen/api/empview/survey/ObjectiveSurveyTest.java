/*
 * Tests the objective survey endpoint for one signed-in user against the two form rows seeded in
 * setUp. The test reads the open form, saves answers twice, reads them back and then clears them.
 * The first save must turn the placeholder id "0" into a real survey id. The second save reuses
 * that id, so it must update the row rather than add one. setUp calls reset() before seeding so
 * each test starts from the same rows.
 */
package com.daltafen.api.empview.survey;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ObjectiveSurveyTest {

	@Before
	public void setUp() throws Exception {
		reset();
		user("anna", "secret", "E001", "eng");
		// The "query" read is expected to pick the form with status 1, since its English header
		// "Header" is what the test checks.
		sql("insert into tform (formid, formyear, formstatus, theader, eheader, tdesc, edesc, questiondata, formdetailstatus, footerstatus) values "
				+ "('F26', '2026', '1', 'หัวข้อ', 'Header', 'แบบสำรวจ', 'Survey', '[{\"qid\":\"Q1\",\"answer\":\"\"}]', '1', '0'), "
				+ "('F25', '2025', '0', 'เก่า', 'Old', '', '', '[]', '0', '0')");
	}

	/**
	 * Builds the save payload for form F26 with one answer for Q1; surveyid "0" means no survey is
	 * stored yet, and savestatus is passed through so the test can check which status is read
	 * back.
	 */
	private static String body(String surveyid, String answer, String savestatus) {
		return "{\"formData\":{\"formid\":\"F26\",\"years\":\"2026\"},\"surveyData\":{\"surveyid\":\"" + surveyid + "\"},"
				+ "\"questionData\":[{\"qid\":\"Q1\",\"answer\":\"" + answer + "\"}],\"savestatus\":\"" + savestatus + "\"}";
	}

	@Test
	public void newSurveyGetsAnIdAndIsUpdatedUnderIt() throws Exception {
		HttpServletRequest req = signIn("anna", "secret");
		ObjectiveSurvey survey = new ObjectiveSurvey();
		JSONObject open = json(survey.get("query", req));
		assertEquals("0", open.getJSONObject("objtsurvey").getString("surveyid"));
		assertEquals("Header", open.getJSONObject("formData").getJSONObject("formSubject").getString("eng"));

		String id = json(survey.save(body("0", "yes", "0"), req)).getString("surveyid");
		assertFalse(id.equals("0"));
		// Saving again under the returned id must echo that same id, and the count of one row
		// proves it updated in place.
		assertEquals(id, json(survey.save(body(id, "no", "1"), req)).getString("surveyid"));
		assertEquals("1", value("select count(*) from tsurvey"));

		JSONObject saved = json(survey.get("query", req));
		assertEquals(id, saved.getJSONObject("objtsurvey").getString("surveyid"));
		assertEquals("E001", saved.getJSONObject("objtsurvey").getString("employeeid"));
		assertEquals("1", saved.getJSONObject("formData").getString("savestatus"));
		assertEquals("no", saved.getJSONArray("questionData").getJSONObject(0).getString("answer"));

		// "clear" is expected to return empty answers and savestatus "0" even though a saved
		// survey exists, so it does not fill in the stored answers.
		JSONObject blank = json(survey.get("clear", req));
		assertEquals("", blank.getJSONArray("questionData").getJSONObject(0).getString("answer"));
		assertEquals("0", blank.getJSONObject("formData").getString("savestatus"));
	}
}
