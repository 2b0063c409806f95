// Stand-in for the sign-in of the host portal: HTTP Basic credentials checked against muser (the
// SHAEncoder digest of the password) put the user's profile into the session as "userprofile".
package com.daltafen.library.session;

import com.daltafen.library.security.SHAEncoder;
import com.daltafen.library.utilities.UProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.daltafen.library.database.DbConnection;

public class SignInFilter implements Filter {

	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		String auth = req.getHeader("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			UProfile up = signIn(new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8));
			if (up == null) {
				HttpServletResponse res = (HttpServletResponse) response;
				res.setHeader("WWW-Authenticate", "Basic realm=\"empview\"");
				res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			req.getSession().setAttribute("userprofile", up);
		}
		chain.doFilter(request, response);
	}

	/** The profile of the user whose "user:password" this is, or null. */
	static UProfile signIn(String credentials) throws ServletException {
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		try {
			DbInquiry muser = new DbInquiry(null, "muser");
			muser.setFilter("lower(usernameid) = lower(?) and password = ?", credentials.substring(0, colon), new SHAEncoder().createDigest(credentials.substring(colon + 1)));
			muser.refresh();
			if (!muser.next()) {
				return null;
			}
			Map<String, String> values = new HashMap<>();
			DbInquiry emp = new DbInquiry(null, "memployee");
			emp.setFilter("employeeid = ?", muser.getString("employeeid"));
			emp.refresh();
			emp.next();
			values.putAll(emp.getCurrentRow());
			values.putAll(muser.getCurrentRow());
			values.remove("password");
			values.put("userid", muser.getString("usernameid"));
			try (Connection con = DbConnection.connect()) {
				values.put("dbname", con.getCatalog());
			}
			return new UProfile(values);
		} catch (Exception e) {
			throw new ServletException("Sign-in failed", e);
		}
	}

	@Override
	public void destroy() {
	}
}
