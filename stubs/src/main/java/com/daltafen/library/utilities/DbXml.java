// Stand-in for the vendor framework's DbXml: a report definition, the SQL file
// reports/<name>.sql, whose ${PARAM} marks take the parameters given.
package com.daltafen.library.utilities;

import com.daltafen.library.session.DbInquiry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbXml {

	private final DbInquiry inquiry;

	public DbXml(UProfile up, String reportName, String unused1, String unused2, String unused3, Map<String, String> params) throws IOException {
		String sql;
		try (InputStream in = DbXml.class.getResourceAsStream("/reports/" + reportName + ".sql")) {
			if (in == null) {
				throw new IOException("No report definition " + reportName);
			}
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "").trim();
		}
		Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(sql);
		StringBuilder filled = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(filled, Matcher.quoteReplacement(params.getOrDefault(m.group(1), "")));
		}
		m.appendTail(filled);
		Matcher base = Pattern.compile("(?i)\\bfrom\\s+(\\w+)").matcher(filled);
		inquiry = new DbInquiry(up, base.find() ? base.group(1) : reportName, filled.toString().replaceAll(";\\s*$", ""));
	}

	public DbInquiry getInquiry() {
		return inquiry;
	}
}
