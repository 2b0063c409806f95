/*
 * Checks the 360 business-unit appraisal: the unit list, reading and saving the form, and the
 * all-units summary. setUp sets SEQUENCE_360 to 1 and YEAR_360 to 2025. It seeds E002 as assessor
 * of unit D1 in 2025 with two unscored items, and of unit V1 in 2024 with scores 2 and 5, then
 * signs in once.
 */
package com.daltafen.api.empview.aps_bu;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ApsBuTest {

	/**
	 * Signed in as E002, the assessor on both tapstran_bu rows.
	 */
	private HttpServletRequest req;

	@Before
	public void setUp() throws Exception {
		reset();
		user("bob", "pw", "E002", "tha");
		sql("insert into sysconfig (scope, configkey, configvalue) values ('100', 'SEQUENCE_360', '1'), ('100', 'YEAR_360', '2025')",
				"insert into mbu2 (bu2id, tdesc, edesc) values ('D1', 'ฝ่ายบุคคล', 'HR')",
				"insert into mbu1 (bu1id, tdesc, edesc) values ('V1', 'สายงานขาย', 'Sales')",
				"insert into tapstran0 (apsid, apsyear, astid) values ('360BU', '2025', 'T360')",
				"insert into mastype (astid, tdesc) values ('T360', 'ประเมิน 360 องศา')",
				"insert into massess (companyid, asid, tdesc) values ('100', 'A1', 'ภาวะผู้นำ'), ('100', 'A2', 'การสื่อสาร')",
				"insert into tapstran_bu (companyid, apsid, apsyear, sequence, apsassessor, apsgroup, subdata, apsstate, edit_date) values "
						+ "('100', '360BU', '2025', '1', 'E002', 'mbu2', 'D1', '0', now()), ('100', '360BU', '2024', '1', 'E002', 'mbu1', 'V1', '1', now())",
				"insert into tastran_bu (companyid, apsid, apsyear, sequence, apsassessor, apsgroup, subdata, asfid, asid, asrscore) values "
						+ "('100', '360BU', '2025', '1', 'E002', 'mbu2', 'D1', 'F1', 'A1', null), ('100', '360BU', '2025', '1', 'E002', 'mbu2', 'D1', 'F1', 'A2', null), "
						+ "('100', '360BU', '2024', '1', 'E002', 'mbu1', 'V1', 'F1', 'A1', 2), ('100', '360BU', '2024', '1', 'E002', 'mbu1', 'V1', 'F1', 'A2', 5)");
		req = signIn("bob", "pw");
	}

	/**
	 * Saves A1 with score 3 and A2 with 4.5 for unit D1 under the given savetype, then returns the
	 * 2025 row's apsstate and apsscore joined by a space. The expected 7.50 matches 3 + 4.5.
	 */
	private String put(String savetype) throws Exception {
		new ObjectiveApsFormBu().save("{apsid: '360BU', subdata: 'D1', apsgroup: 'mbu2', sequence: '1', savetype: '" + savetype + "', apsform: ["
				+ "{asid: 'A1', asfid: 'F1', score: '3', comment: 'ดี'}, {asid: 'A2', asfid: 'F1', score: '4.5', comment: ''}]}", req);
		return value("select concat(apsstate, ' ', apsscore) from tapstran_bu where apsyear = '2025'");
	}

	@Test
	public void listAndFormSaveDraftThenSubmit() throws Exception {
		// Only the 2025 unit is listed. Its desc is the English bu2 name even though the user's
		// lang is tha, and apsdate is - before any save.
		JSONObject unit = json(new ListBu().get(req)).getJSONArray("ListBuData").getJSONObject(0);
		assertEquals("HR", unit.getString("desc"));
		assertEquals("ยังไม่ได้ประเมิน", unit.getString("status"));
		assertEquals("-", unit.getString("apsdate"));

		// Savetype 0 is expected to set state C and change the list status text.
		assertEquals("C 7.50", put("0"));
		assertEquals("บันทึกร่าง", json(new ListBu().get(req)).getJSONArray("ListBuData").getJSONObject(0).getString("status"));
		JSONObject form = json(new ObjectiveApsFormBu().get("360BU", "mbu2", "D1", req));
		JSONObject header = form.getJSONArray("header").getJSONObject(0);
		assertEquals("ฝ่ายบุคคล", header.getString("budesc"));
		assertEquals("ประเมิน 360 องศา", header.getString("apstype"));
		JSONArray body = form.getJSONArray("body");
		// Scores read back with two decimals, so 3 becomes 3.00.
		assertEquals("3.00", body.getJSONObject(0).getString("score"));
		assertEquals("ดี", body.getJSONObject(0).getString("comment"));
		assertEquals("การสื่อสาร", body.getJSONObject(1).getString("desc"));

		// Savetype 1 sets state 1 on the header and on every 2025 item row.
		assertEquals("1 7.50", put("1"));
		assertEquals("1", value("select group_concat(distinct apsstate) from tastran_bu where apsyear = '2025'"));
		assertEquals("ประเมินแล้ว", json(new ListBu().get(req)).getJSONArray("ListBuData").getJSONObject(0).getString("status"));
	}

	@Test
	public void allBuAppraiseTakesEveryYearListBuOnlyTheConfiguredOne() throws Exception {
		// ListBu returns only the 2025 unit, while AllBuAppraise covers both units and lists every
		// massess item.
		assertEquals(1, json(new ListBu().get(req)).getJSONArray("ListBuData").length());
		JSONObject all = json(new AllBuAppraise().get(req));
		assertEquals("[{\"id\":\"A1\",\"desc\":\"ภาวะผู้นำ\"},{\"id\":\"A2\",\"desc\":\"การสื่อสาร\"}]", all.getJSONArray("assessdata").toString());
		JSONArray bulist = all.getJSONArray("bulist");
		assertEquals(2, bulist.length());
		// The test does not rely on the order of bulist, so it picks the Sales unit by its
		// description. Its second score is the 5 from 2024, shown as 5.00.
		JSONObject sales = bulist.getJSONObject(0).getString("budesc").equals("Sales") ? bulist.getJSONObject(0) : bulist.getJSONObject(1);
		assertEquals("5.00", sales.getJSONArray("scorelist").getJSONObject(1).getString("score"));
		// an item without a row of its own does not repeat the item before it
		sql("delete from tastran_bu where apsyear = '2025' and asid = 'A2'");
		// sales is one of the earlier response's objects, so comparing it by reference with index
		// 0 tells which index the other unit had. The new response must keep the same unit order
		// for this to pick the D1 unit.
		JSONObject hr = json(new AllBuAppraise().get(req)).getJSONArray("bulist").getJSONObject(sales == bulist.getJSONObject(0) ? 1 : 0);
		// The deleted A2 row shows as an empty object in its slot.
		assertEquals("{}", hr.getJSONArray("scorelist").getJSONObject(1).toString());
	}
}
