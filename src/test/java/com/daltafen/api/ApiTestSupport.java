/*
 * Gives the integration tests a real database and signed-in requests without a servlet container.
 * A test calls reset first, seeds rows with user and sql, and calls signIn to get a request whose
 * session the sign-in filter has filled. It passes that request straight to a resource, then reads
 * the reply with json or checks stored rows with value. Each database helper opens and closes its
 * own connection.
 */
package com.daltafen.api;

import com.daltafen.library.database.DbConnection;
import com.daltafen.library.security.SHAEncoder;
import com.daltafen.library.session.SignInFilter;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/** Test database rows and requests signed in through the sign-in filter, as the service gets them. */
public class ApiTestSupport {

	/** Empties every table but the framework's relation and computed-column definitions. */
	public static void reset() throws Exception {
		try (Connection con = DbConnection.connect(); Statement st = con.createStatement()) {
			List<String> tables = new ArrayList<>();
			// Table names come from information_schema for the current schema. The query is
			// limited to base tables, so views are never deleted from, and the two excluded tables
			// keep the framework's definitions.
			try (ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_schema = database() and table_type = 'BASE TABLE' and table_name not in ('sysrelation', 'sysvirtualcolumn')")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			// All names are collected first, so the listing result set is closed before the same
			// statement runs the deletes.
			for (String table : tables) {
				st.execute("delete from " + table);
			}
		}
	}

	/**
	 * Runs the statements in order on one connection. A failing statement throws, so the
	 * statements after it never run, and the earlier ones are not undone here.
	 */
	public static void sql(String... statements) throws Exception {
		try (Connection con = DbConnection.connect(); Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/**
	 * Returns the first value of the query as text, which is why tests compare counts and states
	 * as strings such as "0".
	 */
	public static String value(String query) throws Exception {
		return DbConnection.firstValue(query);
	}

	/** An employee who can sign in as user with password. */
	public static void user(String user, String password, String employeeid, String lang) throws Exception {
		// Stores the password as its SHAEncoder digest rather than plain text, with user level
		// GRP_USER and company 100, the company used by the seeded rows.
		sql("insert into muser (usernameid, password, user_level, employeeid, companyid, lang) values ('" + user + "', '"
				+ new SHAEncoder().createDigest(password) + "', 'GRP_USER', '" + employeeid + "', '100', '" + lang + "')");
	}

	/** A request of a session signed in with these credentials; its "status" is 0 unless refused. */
	public static HttpServletRequest signIn(String user, String password) throws Exception {
		// The session is a proxy backed by this map: getAttribute and setAttribute read and write
		// it, and every other call returns null. The same map records the outcome of sign-in,
		// because the chain callback puts status 0 and sendError on the response puts the error
		// code.
		Map<String, Object> attributes = new HashMap<>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
		// Example: user u with password pw gives "Basic " followed by the Base64 of u:pw.
		String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		// Only getSession and getHeader("Authorization") answer; every other request method
		// returns null, so a resource that reads other headers or parameters gets null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getSession") ? session : m.getName().equals("getHeader") && "Authorization".equals(a[0]) ? basic : null);
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> m.getName().equals("sendError") ? attributes.put("status", a[0]) : null);
		// Runs the real filter once. The chain callback runs only if the filter lets the request
		// through, so a refused sign-in leaves the error code in status.
		new SignInFilter().doFilter(req, res, (rq, rs) -> attributes.put("status", 0));
		return req;
	}

	/**
	 * Expects the response entity to be a JSON string; any other entity type fails the cast.
	 */
	public static JSONObject json(Response res) {
		return new JSONObject((String) res.getEntity());
	}
}
