/*
 * Tests the post-training evaluation endpoints: ListTraining lists the signed-in employee's
 * evaluations, and ObjectiveTrainingForm reads one evaluation and saves it. Before each test,
 * setUp rebuilds the database with training() and adds evaluation AP20 of form type TRN_APS20.
 * Save requests get their JSON body from put(), in the nested headdata/apsform shape the form
 * reads. scores() reads the two item scores back out of a form answer, so each test can compare
 * them as one string.
 */
package com.daltafen.api.empview.trn_training;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class TrainingFormTest {

	/** Employee E100 (user somchai) was trained in TR1 (course C01, trainer T1); E200 (user boss) is the boss. */
	public static void training() throws Exception {
		reset();
		user("somchai", "pw", "E100", "tha");
		user("boss", "pw", "E200", "tha");
		sql("insert into mposition (positionid, tdesc) values ('P1', 'วิศวกร')", "insert into mbu5 (bu5id, tdesc) values ('U1', 'ฝ่ายผลิต')",
				"insert into memployee (companyid, employeeid, fname, lname, emp_position, bu5) values ('100', 'E100', 'สมชาย', 'ดีใจ', 'P1', 'U1'), ('100', 'E200', 'สมหญิง', 'หัวหน้า', 'P1', 'U1')",
				"insert into mcourse (crsid, crsdesc) values ('C01', 'Safety first')", "insert into mtrlocation (locationid, locdesc) values ('L1', 'Head office')",
				"insert into mtrroom (roomid, roomdesc) values ('R1', 'Room 1')", "insert into mtrainer (trainerid, fullname) values ('T1', 'Trainer One')",
				"insert into ttraining (trainingid, crsid, locationid, roomid, classdatefrm, classdateto, timestart, timestop, validmax) values ('TR1', 'C01', 'L1', 'R1', '2025-03-01', '2025-03-02', '09.00', '16.00', '20')",
				"insert into ttraintrner (trainingid, trainerid, maintrner) values ('TR1', 'T1', '1')", "insert into mtrnform (asfid, tdesc) values ('F1', 'Form one')",
				"insert into mtrassgrp_sup (asgid, tdesc) values ('G1', 'Group one')", "insert into mtrassgrp (asid, tdesc, asobject) values ('A1', 'Content', 'o1'), ('A2', 'Trainer', 'o2')");
	}

	/** E100's evaluation apsid of TR1 on the form type astid, not yet done, with items A1 and A2. */
	public static void evaluation(String apsid, String astid) throws Exception {
		// AP20 is assigned to E100 as assessor with E200 as approver, in state '0'. Its two items
		// A1 and A2 each have a maximum score of 5 and leave asrscore out, so both start as NULL;
		// the count(asrscore) check in anotherEmployeeIsRefused relies on that.
		sql("insert into mtrassform (companyid, apsid, apsassessor, trainingid, astid, apsapprove1, apsstate, edit_date) values ('100', '" + apsid + "', 'E100', 'TR1', '" + astid + "', 'E200', '0', '2025-03-03 10:00:00')",
				"insert into mtrassformno (companyid, apsid, apsassessor, trainingid, asfid, asid, asgid, asrmaxscore) values ('100', '" + apsid + "', 'E100', 'TR1', 'F1', 'A1', 'G1', '5'), ('100', '" + apsid + "', 'E100', 'TR1', 'F1', 'A2', 'G1', '5')");
	}

	/** A PUT body with the scores of A1 and A2 and the header fields given as name, value pairs. */
	public static String put(String savetype, String apsid, String a1, String a2, String... head) {
		// The header names the evaluation by apsid, assessor E100 and training TR1; the head pairs
		// are added after these and can override them.
		JSONObject h = new JSONObject().put("apsid", apsid).put("apsassessor", "E100").put("trainingid", "TR1");
		// head is read two entries at a time, so it must have an even length; an odd count throws
		// ArrayIndexOutOfBoundsException at head[i + 1]. For example, ("apsstate", "0",
		// "comment1", "good") puts apsstate=0 and comment1=good.
		for (int i = 0; i < head.length; i += 2) {
			h.put(head[i], head[i + 1]);
		}
		JSONArray mas = new JSONArray().put(new JSONObject().put("apsid", apsid).put("asfid", "F1").put("asid", "A1").put("score", a1))
				.put(new JSONObject().put("apsid", apsid).put("asfid", "F1").put("asid", "A2").put("score", a2));
		// Both items sit in one group, as apsform[0].groupAry[0].masAry, with the header as the
		// single element of headdata.
		return new JSONObject().put("savetype", savetype).put("headdata", new JSONArray().put(h))
				.put("apsform", new JSONArray().put(new JSONObject().put("groupAry", new JSONArray().put(new JSONObject().put("masAry", mas))))).toString();
	}

	/** The scores of a form answer, "A1=s1 A2=s2". */
	public static String scores(JSONObject form) {
		// Reads the first group of the first body entry, so it throws JSONException on a form with
		// an empty body such as an unknown evaluation.
		JSONObject group = form.getJSONArray("body").getJSONObject(0).getJSONArray("groupAry").getJSONObject(0);
		JSONArray mas = group.getJSONArray("masAry");
		// Assumes the answer lists A1 before A2; the expected strings in the tests depend on that
		// order.
		return mas.getJSONObject(0).getString("asid") + "=" + mas.getJSONObject(0).getString("score") + " " + mas.getJSONObject(1).getString("asid") + "=" + mas.getJSONObject(1).getString("score");
	}

	public static String today() {
		// Uses the system clock's date in dd/MM/yyyy, the format in which the list shows apsdate
		// after a save.
		return LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	@Before
	public void setUp() throws Exception {
		training();
		evaluation("AP20", "TRN_APS20");
	}

	@Test
	public void listShowsMyPostTrainingEvaluations() throws Exception {
		// AP01 also belongs to E100 but has form type tn_aps01, and the list is expected to hold
		// only AP20, so that evaluation must be left out.
		evaluation("AP01", "tn_aps01");
		JSONArray list = json(new ListTraining().get(signIn("somchai", "pw"))).getJSONArray("listtrainingData");
		assertEquals(1, list.length());
		JSONObject row = list.getJSONObject(0);
		// The expected row has the course as "crsid : crsdesc", the class dates in dd/MM/yyyy,
		// state 0, the not-yet-evaluated status text, and "-" as apsdate because nothing has been
		// saved yet.
		assertEquals("AP20 C01 : Safety first สมชาย ดีใจ 01/03/2025 - 02/03/2025 0 ยังไม่ได้ประเมิน -", row.getString("apsid") + " " + row.getString("Course") + " "
				+ row.getString("empname") + " " + row.getString("datebetween") + " " + row.getString("apsstate") + " " + row.getString("status") + " " + row.getString("apsdate"));
		// boss is only the approver of AP20, and the list is expected to be empty for that user,
		// so rows are picked by assessor.
		assertEquals(0, json(new ListTraining().get(signIn("boss", "pw"))).getJSONArray("listtrainingData").length());
	}

	@Test
	public void formSavesDraftThenSubmit() throws Exception {
		HttpServletRequest req = signIn("somchai", "pw");
		ObjectiveTrainingForm form = new ObjectiveTrainingForm();
		JSONObject head = json(form.get("AP20", "TR1", "E100", req)).getJSONArray("header").getJSONObject(0);
		assertEquals("C01 : Safety first|Room 1 Head office|Trainer One|09.00 - 16.00", head.getString("course") + "|" + head.getString("location") + "|" + head.getString("trner_fullname") + "|" + head.getString("timetrain"));

		// savetype "0" saves a draft. The header sends apsstate "0", and A1 and A2 are scored 3
		// and 4.
		assertEquals(200, form.save(put("0", "AP20", "3", "4", "apsstate", "0", "comment1", "good", "comment2", "more", "score_1", "7", "score_2", "8"), req).getStatus());
		JSONObject saved = json(form.get("AP20", "TR1", "E100", req));
		head = saved.getJSONArray("header").getJSONObject(0);
		// After a draft save, apsstate reads back as "C" although "0" was sent, so the draft save
		// sets the state itself.
		assertEquals("C good more 7 8", head.getString("apsstate") + " " + head.getString("comment1") + " " + head.getString("comment2") + " " + head.getString("score_1") + " " + head.getString("score_2"));
		assertEquals("A1=3 A2=4", scores(saved));
		JSONObject row = json(new ListTraining().get(req)).getJSONArray("listtrainingData").getJSONObject(0);
		// The draft status text is followed by today's date, since saving stamps the evaluation
		// date.
		assertEquals("บันทึกร่าง " + today(), row.getString("status") + " " + row.getString("apsdate"));

		// savetype "1" submits the form, with A2 left empty and apsstate sent as "C".
		form.save(put("1", "AP20", "5", "", "apsstate", "C", "comment1", "fine", "comment2", "more", "score_1", "9", "score_2", "8"), req);
		saved = json(form.get("AP20", "TR1", "E100", req));
		// After submitting, the state reads "1" whatever apsstate the body carried.
		assertEquals("1 fine", saved.getJSONArray("header").getJSONObject(0).getString("apsstate") + " " + saved.getJSONArray("header").getJSONObject(0).getString("comment1"));
		// An empty score is read back as 0.
		assertEquals("A1=5 A2=0", scores(saved));
		assertEquals("ประเมินแล้ว", json(new ListTraining().get(req)).getJSONArray("listtrainingData").getJSONObject(0).getString("status"));
	}

	@Test
	public void unknownEvaluationGivesAnEmptyForm() throws Exception {
		// For an unknown apsid, header and body are expected to be empty arrays rather than an
		// error status.
		JSONObject form = json(new ObjectiveTrainingForm().get("AP99", "TR1", "E100", signIn("somchai", "pw")));
		assertEquals(0, form.getJSONArray("header").length());
		assertEquals(0, form.getJSONArray("body").length());
	}

	@Test
	public void anotherEmployeeIsRefused() throws Exception {
		user("other", "pw", "E300", "tha");
		HttpServletRequest req = signIn("other", "pw");
		ObjectiveTrainingForm form = new ObjectiveTrainingForm();
		// E300 is not the assessor of AP20, so both reading and saving must answer 401.
		assertEquals(401, form.get("AP20", "TR1", "E100", req).getStatus());
		assertEquals(401, form.save(put("1", "AP20", "3", "4", "apsstate", "0", "comment1", "good", "comment2", "more", "score_1", "7", "score_2", "8"), req).getStatus());
		// Checks that the refused save wrote nothing: the state is still 0 and no item has a
		// non-NULL score, because count() skips NULLs.
		assertEquals("0 0", value("select concat(apsstate, ' ', (select count(asrscore) from mtrassformno where apsid = 'AP20')) from mtrassform where apsid = 'AP20'"));
	}
}
