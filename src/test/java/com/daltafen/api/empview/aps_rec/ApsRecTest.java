/*
 * Integration tests for the recruitment interview appraisal: ListCandidate lists the candidates a
 * committee member is assigned, with the verdict of the earlier round. ObjectiveApsInterview reads
 * and saves one member's form for one candidate. Saving with savetype 0 leaves status 1, and
 * savetype 1 leaves status 2.
 */
package com.daltafen.api.empview.aps_rec;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ApsRecTest {

	@Before
	public void setUp() throws Exception {
		reset();
		user("kim", "pw", "R01", "eng");
		// kim maps to R01, the committee id on two interviews; C2 also has an earlier state-1
		// interview by R02 with status 1.
		sql("insert into mprefix (prefixid, tdesc, edesc) values ('01', 'นาย', 'Mr.')",
				"insert into mjobcode (jobcodeid, tdesc, edesc) values ('J1', 'วิศวกร', 'Engineer')",
				"insert into mreferee (refereeid, fullname) values ('R01', 'Kim Lee')",
				"insert into mcandidate (candidateid, prefixid, fname, lname, efname, elname, jobid, jobrouter) values "
						+ "('C1', '01', 'สมปอง', 'ใจดี', 'Sompong', 'Jaidee', 'J1', '[{\"step\":\"1\"}]'), ('C2', '01', 'ชาติ', 'ชัย', 'Chat', 'Chai', 'J1', null)",
				"insert into tapsinterview (companyid, candidateid, committeeid, state, status, apsdate, appropriate) values "
						+ "('100', 'C1', 'R01', '1', '0', null, null), ('100', 'C2', 'R01', '2', '2', '2025-03-04', '1'), "
						+ "('100', 'C2', 'R02', '1', '1', '2025-03-01', null)");
	}

	@Test
	public void listCandidateGivesTheCommitteeMembersCandidates() throws Exception {
		JSONArray list = json(new ListCandidate().get(signIn("kim", "pw"))).getJSONArray("listcandidateData");
		assertEquals(2, list.length());
		JSONObject c1 = list.getJSONObject(0);
		// C1, in state 1 with no earlier round, gives previous_status 2 and ispass 1. The name
		// joins the prefix's English text to the name with no space, and a missing apsdate shows
		// as a dash.
		assertEquals("C1 Mr.Sompong Jaidee Engineer 2 1 -", c1.getString("candidateid") + " " + c1.getString("fullname") + " " + c1.getString("job")
				+ " " + c1.getString("previous_status") + " " + c1.getString("ispass") + " " + c1.getString("apsdate"));
		JSONObject c2 = list.getJSONObject(1);
		// C2's earlier round by R02 is still at status 1, giving previous_status 0; its own
		// apsdate is shown as dd/MM/yyyy.
		assertEquals("0 04/03/2025", c2.getString("previous_status") + " " + c2.getString("apsdate"));
	}

	@Test
	public void aFinishedUnsuitableVerdictFailsTheCandidate() throws Exception {
		sql("update tapsinterview set status = '2', appropriate = '0' where committeeid = 'R02'");
		JSONObject c2 = json(new ListCandidate().get(signIn("kim", "pw"))).getJSONArray("listcandidateData").getJSONObject(1);
		// Once R02's round is finished (status 2) with appropriate 0, C2 gets previous_status 1
		// and ispass 0.
		assertEquals("1 0", c2.getString("previous_status") + " " + c2.getString("ispass"));
	}

	@Test
	public void interviewFormIsSavedAsDraftThenFinal() throws Exception {
		HttpServletRequest kim = signIn("kim", "pw");
		JSONObject head = json(new ObjectiveApsInterview().get("C1", "R01", kim)).getJSONObject("header");
		// The header takes the committee name from mreferee and passes jobrouter through as
		// stored.
		assertEquals("Kim Lee Mr.Sompong Jaidee Engineer [{\"step\":\"1\"}]", head.getString("committee_fullname") + " " + head.getString("fullname")
				+ " " + head.getString("job") + " " + head.getString("jobrouter"));
		JSONObject body = new JSONObject().put("headdata", new JSONObject().put("candidateid", "C1").put("committeeid", "R01")).put("savetype", "0")
				.put("apsform", new JSONObject().put("form", new JSONArray().put(new JSONObject().put("q", "1").put("score", "4")))
						.put("comment", new JSONArray().put("good")).put("appropriate", "1").put("job_other", "QA"));
		new ObjectiveApsInterview().save(body.toString(), kim);
		JSONObject doc = json(new ObjectiveApsInterview().get("C1", "R01", kim));
		assertEquals("1", doc.getJSONObject("header").getString("status"));
		// The form parts come back as JSON text strings, not as nested arrays.
		assertEquals("[{\"q\":\"1\",\"score\":\"4\"}] [\"good\"] 1 QA", doc.getJSONObject("apsform").getString("form") + " " + doc.getJSONObject("apsform").getString("comment")
				+ " " + doc.getJSONObject("apsform").getString("appropriate") + " " + doc.getJSONObject("apsform").getString("job_other"));
		new ObjectiveApsInterview().save(body.put("savetype", "1").toString(), kim);
		assertEquals("2", json(new ObjectiveApsInterview().get("C1", "R01", kim)).getJSONObject("header").getString("status"));
		// An unknown candidate yields an empty object.
		assertEquals("{}", json(new ObjectiveApsInterview().get("C9", "R01", kim)).toString());
	}
}
