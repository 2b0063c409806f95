/*
 * Tests the work time read and save endpoint, the workplace date check and the mails sent along
 * the approval chain, all for one seeded employee. setUp fills the time, swipe, workplace, trip,
 * daily allowance, approval window and approver tables, then signs in. read() fetches the two
 * seeded days for that employee. Each save test first starts a local SMTP sink so that every mail
 * sent can be checked. The tests expect each save to change only the caller's own step and to mail
 * the next party.
 */
package com.daltafen.api.empview.time_data_tks;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class WorkTimeDataTest {

	/**
	 * Request signed in as the seeded employee E001, shared by read() and most tests.
	 */
	private HttpServletRequest req;

	@Before
	public void setUp() throws Exception {
		reset();
		user("anna", "secret", "E001", "eng");
		// E002 is set as approver1 in mempl_workout_approver, so its Thai name and its mail
		// address are what the document read and the first save mail are expected to show.
		sql("insert into memployee (companyid, employeeid, fname, lname, efname, elname, email) values "
				+ "('100', 'E001', 'อันนา', 'ใจดี', 'Anna', 'Jaidee', 'anna@test'), ('100', 'E002', 'บุญ', 'มี', 'Boon', 'Mee', 'boon@test')",
				"insert into meventgrp (eventgrpid, edesc) values ('W', 'Work day'), ('O', 'Day off')",
				"insert into mworkplace (workplaceid, edesc, latitude, longitude, finger_scan, datest, dateen) values "
						+ "('WP1', 'Site one', '13.7', '100.5', 'FS1/FS2', '2026-11-01', '2026-11-30')",
				"insert into ttime_current1 (employeeid, dateid, sequence, eventgrp, doctype, forget_in, sh_tm_bg, sh_tm_en, m_dt_bg, m_tm_bg, m_dt_en, m_tm_en, hour_d, ot1, ot2, ot3, ot5) values "
						+ "('E001', '2026-12-01', 1, 'W', '', '0', 8, 17, '2026-12-01', 7.50, '2026-12-01', 18.30, 8, 1.30, 0, 0, 0), "
						+ "('E001', '2026-12-02', 1, 'O', '', '0', 8, 17, '2026-12-02', 0, '2026-12-02', 0, 0, 0, 0, 0, 0)",
				"insert into tswipedata (employeeid, swipedate, swipetime, machinno, location) values "
						+ "('E001', '2026-12-01', 7.50, 'WP1 gate', ''), ('E001', '2026-12-01', 20.00, '', 'WP1')",
				"insert into tworkout1 (employeeid, start_date, end_date, sequence, workplaceid, type, type_trip, start_from, distance1, total_time, up_country, direct_con) values "
						+ "('E001', '2026-12-01', '2026-12-01', 1, 'WP1', '0', 'R', '1', 150, 8, 200, 300)",
				"insert into tworkout_daily (companyid, employeeid, dateid, gas_b, km, projectno, approve_dc) values ('100', 'E001', '2026-12-01', 100, 50, 'P1', '1')",
				"insert into tworkout_approve1 (line_no, start_date, end_date, start_date_approve, end_date_approve, status) values (1, '2026-12-01', '2026-12-01', '2000-01-01', '2099-12-31', '1')",
				"insert into mempl_workout_approver (employeeid, approver1, approver2, approver3) values ('E001', 'E002', 'E003', 'E004')",
				"insert into tworkout0 (companyid, docid, employeeid, employee, start_date, end_date, employee_status, workplaceid1, amount1) values "
						+ "('100', 'D1', 'E001', 'E001', '2026-12-01', '2026-12-02', 'No', 'WP1', 500)");
		req = signIn("anna", "secret");
	}

	private JSONObject read() throws Exception {
		// Dates are passed as yyyyMMdd and cover both seeded days.
		return json(new WorkTimeData().get("E001", "20261201", "20261202", req));
	}

	@Test
	public void workTimeReadJoinsTimesSwipesSitesAndApprovers() throws Exception {
		JSONObject all = read();
		assertFalse(all.getBoolean("TimeOut"));
		JSONArray time = all.getJSONArray("WorkTime");
		assertEquals(1, time.length()); // the day off without overtime is hidden
		assertEquals("07.50", time.getJSONObject(0).getString("time_in"));
		JSONArray swipes = time.getJSONObject(0).getJSONArray("site"); // the 20.00 swipe is after the time out
		assertEquals(1, swipes.length());
		assertEquals("WP1", swipes.getJSONObject(0).getString("workplaceid"));
		JSONObject site = all.getJSONArray("Workplace").getJSONObject(0);
		assertEquals("Site one", site.getString("sitename"));
		// The slash-separated finger scan list is expected back joined by colons, while the daily
		// workplaceid joins the site id and scan ids with a colon before, between and after them.
		assertEquals("FS1:FS2", site.getString("finger_scan"));
		assertEquals("B", site.getString("type"));
		JSONObject day = all.getJSONArray("WorkPlaceDaily").getJSONObject(0);
		assertEquals(":WP1:FS1:FS2:", day.getString("workplaceid"));
		assertTrue(day.getBoolean("approve"));
		assertEquals("300.00", day.getString("direct_con"));
		assertEquals("100.00", day.getString("gas_b"));
		assertEquals("50", day.getString("km"));
		// Location keys are the workplace id followed by "#", and the values are latitude and
		// longitude joined by a comma.
		assertEquals("13.7,100.5", all.getJSONObject("Location").getString("WP1#"));
		JSONObject doc = all.getJSONObject("Tworkout0");
		assertEquals("D1", doc.getString("docid"));
		assertEquals("บุญ มี", doc.getString("approver1_name"));
		assertEquals("500.00", doc.getJSONArray("car_expense").getJSONObject(0).getString("amount"));
		assertEquals("Day off", all.getJSONObject("Eventgrp").getString("O"));
	}

	@Test
	public void withoutSessionTheAnswerIsTimeOut() throws Exception {
		// A user with no account gets no session, so both the read and the save are expected to
		// answer with nothing but the TimeOut flag.
		JSONObject all = json(new WorkTimeData().get("E001", "20261201", "20261202", signIn("nobody", "x")));
		assertEquals("{\"TimeOut\":true}", all.toString());
		assertEquals("{\"TimeOut\":true}", json(new WorkTimeData().save(saveBody("No", "No", "No"), signIn("nobody", "x"))).toString());
	}

	/**
	 * The three arguments are the statuses claimed for approvers one to three; the tests show they
	 * count only for the caller's own step. work_hour carries four entries so the test can check
	 * that the second half is dropped.
	 */
	private static String saveBody(String status1, String status2, String status3) {
		return "{\"employeeid\":\"E001\",\"WorkPlaceDaily\":[{\"dateid\":\"20261201\",\"distance\":\"150\",\"direct_con\":\"300\",\"up_country\":\"200\","
				+ "\"gas_b\":\"120.50\",\"gas_l\":\"\",\"express_way\":\"\",\"parking\":\"\",\"km\":\"65\",\"projectno\":\"P2\",\"approve_dc\":\"1\",\"approve_up\":\"1\","
				+ "\"approve_car\":\"1\",\"approve_car_acc\":\"0\",\"work_hour\":[\"07.50\",\"18.30\",\"a\",\"b\"]}],"
				+ "\"Tworkout0\":{\"docid\":\"D1\",\"employee\":\"E001\",\"approver1\":\"E002\",\"approver2\":\"E003\",\"approver3\":\"E004\",\"approver_psn\":\"\",\"approver_acc\":\"\","
				+ "\"employee_status\":\"Yes\",\"approver_status1\":\"" + status1 + "\",\"approver_status2\":\"" + status2 + "\",\"approver_status3\":\"" + status3 + "\","
				+ "\"approver_status_psn\":\"Yes\",\"approver_status_acc\":\"No\",\"car_expense\":[{\"workplaceid\":\"WP1\",\"amount\":\"650\"}]}}";
	}

	/** A one-thread SMTP listener that keeps the envelope recipients and DATA of each mail. */
	private static List<String> smtpSink() throws Exception {
		List<String> mails = new CopyOnWriteArrayList<>();
		// Port 0 asks the system for a free port, which is written to mail.smtp.port so that mail
		// sent by the code under test reaches this listener.
		ServerSocket server = new ServerSocket(0);
		System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
		// Serves one connection at a time in an endless loop; each connection is one SMTP
		// dialogue.
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
					StringBuilder mail = new StringBuilder();
					// The client waits for the 220 greeting before it sends its first command.
					out.print("220 sink\r\n");
					out.flush();
					// Every command gets 250 except DATA, which gets 354 and then 250 after the
					// end marker, and QUIT, which gets 221 and closes the connection.
					for (String line; (line = in.readLine()) != null;) {
						String cmd = line.toUpperCase();
						if (cmd.startsWith("RCPT")) {
							// Only the RCPT lines of the envelope are kept, so checks on
							// recipients look for the "<address>" form used in them.
							mail.append(line).append('\n');
						}
						if (cmd.startsWith("DATA")) {
							out.print("354 go\r\n");
							out.flush();
							// Collects the message body up to the lone "." line that ends SMTP
							// DATA.
							for (String d; !(d = in.readLine()).equals(".");) {
								mail.append(d).append('\n');
							}
							mails.add(mail.toString());
						}
						out.print(cmd.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
						out.flush();
						if (cmd.startsWith("QUIT")) {
							break;
						}
					}
				} catch (Exception e) {
					// Any socket error ends the listener thread.
					return;
				}
			}
		});
		// A daemon thread lets the JVM exit even though the accept loop never returns.
		t.setDaemon(true);
		t.start();
		return mails;
	}

	@Test
	public void workTimeSaveStoresTheReportAndMailsTheNextApprover() throws Exception {
		List<String> mails = smtpSink();
		// The employee's own save is expected to store employee_status "Yes" and the payload's car
		// expense total of 650 on the document.
		assertEquals(200, new WorkTimeData().save(saveBody("No", "No", "No"), req).getStatus());
		assertEquals("Yes|650.00", value("select concat(employee_status, '|', amount1) from tworkout0 where docid = 'D1'"));
		// direct_con waits for approvers 1-3 and personnel; only the first half of work_hour is kept
		assertEquals("120.50|65|null|[\"07.50\",\"18.30\"]", value("select concat_ws('|', gas_b, km, ifnull(direct_con, 'null'), work_hour) from tworkout_daily"));
		JSONObject all = read();
		assertEquals("Yes", all.getJSONObject("Tworkout0").getString("employee_status"));
		assertEquals("P2", all.getJSONArray("WorkPlaceDaily").getJSONObject(0).getString("projectno"));
		// Exactly one mail is expected, addressed to approver1 and carrying that approver's
		// English name.
		assertEquals(1, mails.size());
		assertTrue(mails.get(0).contains("<boon@test>"));
		assertTrue(mails.get(0).contains("Boon Mee"));
	}

	@Test
	public void lastApprovalKeepsAllowancesAndMailsHrAndAccounts() throws Exception {
		List<String> mails = smtpSink();
		// E004 is the third approver, and the update marks every earlier step done, personnel
		// included, so this save completes the chain.
		user("dao", "secret", "E004", "eng");
		sql("update tworkout0 set employee_status = 'Yes', approver_status1 = 'Yes', approver_status2 = 'Yes', approver_psn = 'E005', approver_status_psn = 'Yes'");
		new WorkTimeData().save(saveBody("Yes", "Yes", "Yes"), signIn("dao", "secret"));
		// Once approvers one to three and personnel have all said Yes, direct_con and up_country
		// are stored, unlike after the employee's save, where direct_con stayed null.
		assertEquals("300.00|200.00", value("select concat(direct_con, '|', up_country) from tworkout_daily"));
		// The test expects two mails in order: the HR group first, then the accounts group.
		assertEquals(2, mails.size());
		assertTrue(mails.get(0).contains("<hr-group@portal.example>"));
		assertTrue(mails.get(1).contains("<account-group@portal.example>"));
	}

	@Test
	public void saveSetsOnlyTheCallersOwnStepAndRefusesOthers() throws Exception {
		List<String> mails = smtpSink();
		// The employee claims "Yes" for all three approvers, yet only employee_status is expected
		// to change and only approver1 is mailed.
		new WorkTimeData().save(saveBody("Yes", "Yes", "Yes"), req);
		assertEquals("Yes|No|No|No|No", value("select concat_ws('|', employee_status, approver_status1, approver_status2, approver_status3, approver_status_psn) from tworkout0"));
		assertEquals("null", value("select ifnull(direct_con, 'null') from tworkout_daily"));
		assertEquals(1, mails.size());
		assertTrue(mails.get(0).contains("<boon@test>"));
		user("zed", "secret", "E009", "eng");
		// E009 is neither the employee nor an approver, so its save must get 401 and leave
		// approver_status1 at "No".
		assertEquals(401, new WorkTimeData().save(saveBody("Yes", "Yes", "Yes"), signIn("zed", "secret")).getStatus());
		assertEquals("No", value("select approver_status1 from tworkout0"));
	}

	@Test
	public void checkWorkplaceAllowsSixtyDaysAfterTheEnd() throws Exception {
		// The first query date is the sixtieth day after the workplace end date and passes; the
		// next day fails. startDate comes back as dd/MM/yyyy.
		JSONObject open = json(new CheckWorkplace().get("WP1", "20270129", req));
		assertTrue(open.getBoolean("isFound"));
		assertTrue(open.getBoolean("isNoExpire"));
		assertEquals("01/11/2026", open.getString("startDate"));
		assertFalse(json(new CheckWorkplace().get("WP1", "20270130", req)).getBoolean("isNoExpire"));
		// An unknown workplace reports neither found nor unexpired.
		JSONObject unknown = json(new CheckWorkplace().get("WP9", "20261201", req));
		assertFalse(unknown.getBoolean("isFound"));
		assertFalse(unknown.getBoolean("isNoExpire"));
	}
}
