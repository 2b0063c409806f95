/*
 * Lists the assessments the caller approves, as one of five approver columns, for an apsid prefix
 * and the configured year. Each entry carries the assessee's name, the state code, the state's
 * description from Tapsstate and the last edit date. Rows whose assessee has no employee record
 * are left out. Only one employee inquiry is kept open at a time.
 */
package com.daltafen.api.empview.aps_jet_per_emp;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_jet_per_emp/EmpList")
public class EmpList
{
	UProfile up = null;

	@GET
	@Path("/{apsid}")
	@Produces("application/json")
	public Response get(@PathParam("apsid") String apsid, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception
	{
		up = (UProfile) req.getSession().getAttribute("userprofile");
		JSONObject objall = new JSONObject();
		JSONArray arrlist = new JSONArray();
		CscCalendar apsDate = new CscCalendar();
		DbInquiry inqemp = null;

		DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
		String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");

		try
		{
			inqtap.setFilter("'" + up.get("employeeid") + "'" + " IN (APSAPPROVE1,APSAPPROVE2,APSAPPROVE3,APSAPPROVE4,APSAPPROVE5) AND APSID LIKE '" + apsid.replace("'", "''") + "%'" + " AND APSYEAR='" + year + "'" + " ");
			inqtap.refresh();

			while (inqtap.next())
			{
				// The state descriptions are re-fetched for every header row because they are
				// keyed per apsid.
				HashMap hmState = getHmState(inqtap.getString("apsid"));

				JSONObject objlist = new JSONObject();
				// The previous row's employee inquiry is closed before the next one opens; the
				// last one is closed after the loop.
				if (inqemp != null)
				{
					inqemp.closeConnection();
				}
				inqemp = getEmp(inqtap.getString("apsassessy"));
				// Header rows whose assessee has no memployee record are skipped.
				if (inqemp.recCount() > 0)
				{
					inqemp.next();
					apsDate = new CscCalendar(inqtap.getString("edit_date"));
					objlist.put("apsid", inqtap.getString("apsid"));
					objlist.put("fullname", inqemp.getString("fullname"));
					objlist.put("assessy", inqtap.getString("apsassessy"));
					objlist.put("apsstate", inqtap.getString("apsstate"));
					// An unknown state gives null, and org.json then leaves the status key out.
					objlist.put("status", hmState.get(inqtap.getString("apsstate")));
					// State "0" shows "-" instead of the edit date.
					objlist.put("apsdate", (inqtap.getString("apsstate").equals("0")) ? "-" : apsDate.getDDMMYYYY());
					arrlist.put(objlist);
				}
			}
			inqtap.closeConnection();

			objall.put("listempData", arrlist);
			if (inqemp != null)
			{
				inqemp.closeConnection();
			}
		}
		catch (RemoteException e)
		{
			// The trace is printed and the handler still answers 200, possibly without
			// listempData.
			e.printStackTrace();
		}

		return Response.status(200).entity(objall.toString()).build();
	}

	private HashMap getHmState(String apsid)
	{
		HashMap hm = new HashMap();
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tapsstate");
		try
		{
			inq.setColumn("*");
			inq.setFilter("APSID='" + apsid + "'");
			inq.refresh();

			inq.referLangOn();
			while (inq.next())
			{
				hm.put(inq.getString("stateid"), inq.getString("tdesc"));
			}
			inq.closeConnection();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return hm;
	}

	/**
	 * Returns the refreshed inquiry still open; the caller must close it. On RemoteException the
	 * inquiry comes back unrefreshed.
	 */
	public DbInquiry getEmp(String empid) throws Exception
	{
		DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");

		try
		{
			inqemp.setFilter("employeeid = '" + empid + "'");
			inqemp.refresh();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return inqemp;
	}
}
