/*
 * Seeds a fresh database with one JET-style appraisal under the apsid the caller passes, so
 * several test classes can share it. It empties every table, creates three sign-in users, and
 * inserts positions, a team, two employees and the YEAR_UPPER setting. It then adds the appraisal
 * rows for 2025 and 2024, two states, two forms, four items with some answers, and the item
 * weights for 2025.
 */
package com.daltafen.api.empview;

import static com.daltafen.api.ApiTestSupport.*;

/** A JET appraisal of anna (E001) whom bob (E002) approves: form F1 with items A1, A2 in group G1 and A3 in G2, form F2 with A4 in G3. */
public class JetFixture {

	public static void insert(String apsid) throws Exception {
		// Starts from empty tables, so calling insert again starts over.
		reset();
		user("anna", "pw", "E001", "tha");
		user("bob", "pw", "E002", "eng");
		// E003 gets no employee or appraisal row here, so tests use this user as an outsider.
		user("carl", "pw", "E003", "tha");
		// Both tapstran rows have the same appraisee, assessor and approver and differ only in
		// apsyear, while tastran items exist only for 2025. In group G1 the weights are 60 and 40,
		// which add up to 100; G2 and G3 each have a single item weighted 100.
		sql("insert into sysconfig (scope, configkey, configvalue) values ('100', 'YEAR_UPPER', '2025')",
				"insert into mposition (positionid, tdesc, edesc) values ('P1', 'พนักงานขาย', 'Salesman'), ('P2', 'ผู้จัดการ', 'Manager')",
				"insert into mbu5 (bu5id, tdesc, edesc) values ('U1', 'ทีมเหนือ', 'North team')",
				"insert into memployee (companyid, employeeid, fname, lname, emp_position, bu5, startdate) values "
						+ "('100', 'E001', 'อันนา', 'ใจดี', 'P1', 'U1', '2020-01-15'), ('100', 'E002', 'บ๊อบ', 'มั่นคง', 'P2', 'U1', '2010-03-01')",
				"insert into tapstran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsstate, apsapprove1, edit_date) values "
						+ "('100', '" + apsid + "', '2025', '1', 'E002', 'E001', '0', 'E002', now()), ('100', '" + apsid + "', '2024', '1', 'E002', 'E001', '0', 'E002', now())",
				"insert into tapsstate (apsid, stateid, tdesc, edesc) values ('" + apsid + "', '0', 'ยังไม่ประเมิน', 'Not yet'), ('" + apsid + "', '1', 'ประเมินตนเองแล้ว', 'Self done')",
				"insert into masform (asfid, tdesc, edesc) values ('F1', 'แบบประเมิน JET', 'JET form'), ('F2', 'ส่วนที่ 2', 'Part 2')",
				"insert into massess (companyid, asid, asgid, tdesc, asobject, assuggest) values ('100', 'A1', 'G1', 'ความตั้งใจ', 'o1', 's1'), "
						+ "('100', 'A2', 'G1', 'ความรู้', 'o2', 's2'), ('100', 'A3', 'G2', 'ทีมงาน', 'o3', 's3'), ('100', 'A4', 'G3', 'ผลงาน', 'o4', 's4')",
				"insert into masanswer (asid, anwid, anwscore, topic, tdesc) values ('A1', '1', 0, 'ไม่มี', 'ไม่ประเมิน'), ('A1', '2', 5, 'ดี', 'ดีมาก'), ('A3', '1', 3, 'พอใช้', 'พอใช้')",
				"insert into tastran (companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid, asgid, asrweight) values "
						+ "('100', '" + apsid + "', '2025', '1', 'E002', 'E001', 'F1', 'A1', 'G1', '60'), ('100', '" + apsid + "', '2025', '1', 'E002', 'E001', 'F1', 'A2', 'G1', '40'), "
						+ "('100', '" + apsid + "', '2025', '1', 'E002', 'E001', 'F1', 'A3', 'G2', '100'), ('100', '" + apsid + "', '2025', '1', 'E002', 'E001', 'F2', 'A4', 'G3', '100')");
	}
}
