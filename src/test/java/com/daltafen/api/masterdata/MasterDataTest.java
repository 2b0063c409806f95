/*
 * Tests the master-data REST lookups against a freshly reset database: a code set from syscode
 * (gender, blood group), a plain table (mbranch), zip codes named through mdistrict and mprovince,
 * and job codes with their business units. setUp creates user anna with language tha and signs in.
 * Every test passes that request to the resource. Answers come under "result", as an array for get
 * and postQuery and as an object for getById, with names given as {eng, tha}.
 */
package com.daltafen.api.masterdata;

import static com.daltafen.api.ApiTestSupport.*;
import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class MasterDataTest {

	/**
	 * The signed-in request, made again in setUp before each test.
	 */
	private HttpServletRequest req;

	@Before
	public void setUp() throws Exception {
		reset();
		user("anna", "secret", "E001", "tha");
		req = signIn("anna", "secret");
	}

	@Test
	public void codeSetListsItsCodesAndLooksOneUp() throws Exception {
		// Two codes of set SEX; the list is expected to give F first and M second.
		sql("insert into syscode (codeset, code, edesc, tdesc) values ('SEX', 'F', 'Female', 'หญิง'), ('SEX', 'M', 'Male', 'ชาย')");
		JSONArray list = json(new RestMgender().get(req)).getJSONArray("result");
		assertEquals(2, list.length());
		assertEquals("F", list.getJSONObject(0).getString("id"));
		// A name carries both languages even though anna's language is tha.
		assertEquals("Female", list.getJSONObject(0).getJSONObject("name").getString("eng"));
		assertEquals("หญิง", list.getJSONObject(0).getJSONObject("name").getString("tha"));
		JSONObject one = json(new RestMgender().getById("M", req)).getJSONObject("result");
		assertEquals("ชาย", one.getJSONObject("name").getString("tha"));
		assertEquals("Male", one.getJSONObject("name").getString("eng"));
	}

	@Test
	public void missingCodeSetGivesEmptyAnswers() throws Exception {
		// With no syscode rows for the set, get gives an empty array and getById an empty object
		// instead of failing.
		assertEquals(0, json(new RestMbloodGroup().get(req)).getJSONArray("result").length());
		assertEquals(0, json(new RestMbloodGroup().getById("A", req)).getJSONObject("result").length());
	}

	@Test
	public void tableLookupListsRowsAndFindsOneById() throws Exception {
		sql("insert into mbranch (branchid, tdesc, edesc) values ('B01', 'สำนักงานใหญ่', 'Head office'), ('B02', 'สาขา', 'Branch')");
		assertEquals(2, json(new RestMbranch().get(req)).getJSONArray("result").length());
		JSONObject one = json(new RestMbranch().getById("B02", req)).getJSONObject("result");
		assertEquals("B02", one.getString("id"));
		assertEquals("Branch", one.getJSONObject("name").getString("eng"));
		// An id containing a quote must find nothing rather than break the lookup's query.
		assertEquals(0, json(new RestMbranch().getById("B0'9", req)).getJSONObject("result").length());
	}

	@Test
	public void zipcodeNamesComeFromDistrictAndProvince() throws Exception {
		sql("insert into mprovince (provinceid, tdesc, edesc, long_tname, long_ename) values ('10', 'กทม', 'BKK', 'กรุงเทพมหานคร', 'Bangkok')",
				"insert into mdistrict (districtid, tdesc, edesc) values ('1001', 'พระนคร', 'Phra Nakhon')",
				"insert into mzipcode (runno, districtid, provinceid, zipcode, tdesc, edesc) values ('7', '1001', '10', '10200', 'ไปรษณีย์พระนคร', 'Phra Nakhon post office')");
		// Looked up by runno "7". The answer gives zipcode as zipid and takes its names from
		// tdesc/edesc of district and province, not from the long names, so proname.eng is "BKK".
		JSONObject zip = json(new RestMzipcode().getById("7", req)).getJSONObject("result");
		assertEquals("10200", zip.getString("zipid"));
		assertEquals("Phra Nakhon", zip.getJSONObject("disname").getString("eng"));
		assertEquals("BKK", zip.getJSONObject("proname").getString("eng"));
		assertEquals("กทม", zip.getJSONObject("proname").getString("tha"));
	}

	@Test
	public void jobcodeGetAndBatchWithBusinessUnits() throws Exception {
		sql("insert into mbu2 (bu2id, tdesc, edesc) values ('D1', 'ฝ่ายบุคคล', 'HR')",
				"insert into mbu3 (bu3id, tdesc, edesc) values ('S1', 'แผนกสรรหา', 'Recruiting')",
				"insert into mjobcode (jobcodeid, tdesc, edesc, experience, qualification, responsibility, other, bu2, bu3) values "
						+ "('J1', 'เจ้าหน้าที่', 'Officer', '2 years', 'BA', 'Hiring', '-', 'D1', 'S1'), ('J2', 'ผู้จัดการ', 'Manager', '', '', '', '', 'D1', '')");
		JSONObject job = json(new RestMjobcode().getById("J1", req)).getJSONObject("result");
		assertEquals("J1", job.getString("id"));
		assertEquals("2 years", job.getString("experience"));
		assertEquals("Officer", job.getJSONObject("name").getString("eng"));
		assertEquals(2, json(new RestMjobcode().get(req)).getJSONArray("result").length());

		// postQuery takes a JSON array of ids. J9 has no row and is dropped, and the rows are
		// expected in the order asked (J2, then J1), with bu2 and bu3 resolved to their Thai
		// descriptions, and "" where J2 has no bu3.
		JSONArray batch = json(new RestMjobcode().postQuery("[\"J2\", \"J1\", \"J9\"]", req)).getJSONArray("result");
		assertEquals(2, batch.length());
		assertEquals("J2", batch.getJSONObject(0).getString("jobid"));
		assertEquals("", batch.getJSONObject(0).getString("mbu3"));
		assertEquals("ฝ่ายบุคคล", batch.getJSONObject(1).getString("mbu2"));
		assertEquals("แผนกสรรหา", batch.getJSONObject(1).getString("mbu3"));
	}
}
