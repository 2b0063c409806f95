/*
 * Integration tests for sign-in and for the employee data the appraisal pages read: the password
 * check, the signed-in user's card from UserData, and the appraisal year from Apsyear.
 */
package com.daltafen.api.empview.aps_manager;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class UserCardTest {

	@Before
	public void setUp() throws Exception {
		reset();
		user("anna", "secret", "E001", "eng");
		sql("insert into mposition (positionid, tdesc, edesc) values ('P1', 'นักบัญชี', 'Accountant')",
				"insert into mbu3 (bu3id, tdesc, edesc) values ('S1', 'แผนกบัญชี', 'Accounting')",
				"insert into memployee (companyid, employeeid, fname, lname, efname, elname, emp_position, bu3, jobcode, jobgroup) values "
						+ "('100', 'E001', 'อันนา', 'ใจดี', 'Anna', 'Jaidee', 'P1', 'S1', 'J7', 'G2')");
	}

	@Test
	public void signInChecksThePassword() throws Exception {
		// The user name matches in any case, and a good sign-in stores status 0 in the session.
		assertEquals(0, signIn("ANNA", "secret").getSession().getAttribute("status"));
		HttpServletRequest wrong = signIn("anna", "Secret");
		assertEquals(401, wrong.getSession().getAttribute("status"));
		// The password is case-sensitive; a failed sign-in stores 401 and leaves no userprofile.
		assertNull(wrong.getSession().getAttribute("userprofile"));
	}

	@Test
	public void userCardShowsTheSignedInEmployee() throws Exception {
		// The card joins memployee with the position and bu3 texts, in Thai even though the
		// profile is English.
		JSONObject card = json(new UserData().getSelf(signIn("anna", "secret")));
		assertEquals("E001", card.getString("employeeid"));
		assertEquals("อันนา ใจดี", card.getString("fullname"));
		assertEquals("นักบัญชี", card.getString("positionname"));
		assertEquals("J7", card.getString("jobcode"));
		assertEquals("G2", card.getString("jobgroup"));
		assertEquals("แผนกบัญชี", card.getString("bu3name"));
	}

	@Test
	public void apsyearIsTheGlobalUpperYear() throws Exception {
		sql("insert into sysconfig (scope, configkey, configvalue) values ('GLOBAL', 'YEAR_UPPER', '2026'), ('100', 'YEAR_UPPER', '2025')");
		// Of the two YEAR_UPPER rows, the GLOBAL one (2026) wins over company 100's (2025).
		assertEquals("2026", json(new Apsyear().get("MBO", signIn("anna", "secret"))).getString("apsyear"));
	}
}
