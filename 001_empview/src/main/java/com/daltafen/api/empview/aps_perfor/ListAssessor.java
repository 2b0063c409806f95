/*
 * Lists appraisal records for one apsid pattern in the current company year, grouped by business
 * unit bu2. get first runs a grouped SQL query for the distinct bu2 values and looks up each
 * unit's description in "mbu2". It then calls getSubData to build that unit's records with
 * assessee names and status labels. Users at level GRP_ALL see every matching record; all others
 * see only records that name them as one of the five approvers. get sets the profile in the up
 * field and the helpers read it, so get must run first.
 */
package com.daltafen.api.empview.aps_perfor;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_perfor/ListAssessor")
public class ListAssessor {

  UProfile up = null;

  @GET
  @Path("/{apsid}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response get(@PathParam("apsid") String apsid, @Context HttpServletRequest req)
      throws JSONException, URISyntaxException, RemoteException, Exception {
    up = (UProfile) req.getSession().getAttribute("userprofile");
    // escape quotes before the id goes into the SQL filters
    apsid = apsid.replace("'", "''");
    String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");
    // The user level decides the scope: "GRP_ALL", compared case-insensitively, drops the approver
    // condition.
    String user_level = up.get("user_level").toString();
    String filterapprove = "( apsapprove1 = '" + up.get("employeeid") + "' " + "or apsapprove2 = '"
        + up.get("employeeid") + "' " + "or apsapprove3 = '" + up.get("employeeid") + "' " + "or apsapprove4 = '"
        + up.get("employeeid") + "' " + "or apsapprove5 = '" + up.get("employeeid") + "' )";
    String filter = "";
    JSONObject objall = new JSONObject();
    JSONArray arrgroup = new JSONArray();
    JSONObject objgroup = new JSONObject();
    // One mbu2 inquiry is reused for every group and refreshed with a new filter each time.
    DbInquiry inqbu2 = new InitialInquiry(up).getDbInquiry("mbu2");
    if (user_level.equalsIgnoreCase("GRP_ALL")) {
      filter = "apsid like('%" + apsid + "%') and apsyear = '" + year + "'";
    } else {
      filter = "apsid like('%" + apsid + "%') and apsyear = '" + year + "' and " + filterapprove;
    }
    // Each bu2 comes back once, so each unit yields exactly one group; getSubData rebuilds the
    // same filter with a bu2 condition added.
    String sql = "select bu2 from tapstran where " + filter + " GROUP BY bu2";
    DataSet ds = new DataSet(sql, up.get("dbname"), "tapstran");
    ds.setFetchAll(false);
    ds.initConnection(up);
    while (ds.next()) {
      objgroup = new JSONObject();
      // Each bu2 from the grouped query is looked up by id, and its description is read from
      // tdesc.
      inqbu2.setFilter("bu2id = '" + ds.getString("bu2") + "'");
      inqbu2.referLangOn();
      inqbu2.refresh();
      inqbu2.next();
      objgroup.put("bu2id", inqbu2.getString("bu2id"));
      objgroup.put("bu2desc", inqbu2.getString("tdesc"));
      // The unit id passed on is the one read back from mbu2, and it scopes the sub-list.
      objgroup.put("subdata", getSubData(user_level, filterapprove, apsid, year, inqbu2.getString("bu2id")));
      arrgroup.put(objgroup);
    }
    inqbu2.closeConnection();
    objall.put("listempData", arrgroup);
    return Response.status(200).entity(objall.toString()).build();
  }

  /**
   * Builds one unit's record list with the same filter as get plus bu2 equal to the unit; each
   * record carries the apsid, assessee id and name, state, bu2, a status label and a date.
   */
  private JSONArray getSubData(String user_level, String filterapprove, String apsid, String year, String bu2)
      throws Exception {
    JSONArray arrlist = new JSONArray();
    JSONObject objlist = new JSONObject();
    CscCalendar apsDate = new CscCalendar();

    DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
    DbInquiry inqemp = null;
    // The scope must match the one used in get; otherwise a group's sub-list could be wider or
    // narrower than the query that produced the group.
    if (user_level.equalsIgnoreCase("GRP_ALL")) {
      inqtap.setFilter(
          "apsid like('%" + apsid + "%') and apsyear = '" + year + "'" + " and bu2 = '" + bu2 + "'");
    } else {
      inqtap.setFilter("apsid like('%" + apsid + "%') and apsyear = '" + year + "'" + " and bu2 = '" + bu2 + "' and "
          + filterapprove);
    }
    inqtap.refresh();
    if (inqtap.recCount() > 0) {
      while (inqtap.next()) {
        objlist = new JSONObject();
        // Only one employee inquiry stays open: the previous one is closed before the next is
        // opened, and the last one after the loop.
        if (inqemp != null) {
          inqemp.closeConnection();
        }
        inqemp = getEmp(inqtap.getString("apsassessy"));
        // A record whose assessee has no memployee row is left out, so a group can end up with an
        // empty subdata array.
        if (inqemp.recCount() > 0) {
          inqemp.next();
          apsDate = new CscCalendar(inqtap.getString("edit_date"));
          objlist.put("apsid", inqtap.getString("apsid"));
          objlist.put("fullname", inqemp.getString("fullname"));
          objlist.put("assessy", inqtap.getString("apsassessy"));
          objlist.put("apsstate", inqtap.getString("apsstate"));
          objlist.put("bu2", inqtap.getString("bu2"));
          // Example: apsstate "d" matches "D" case-insensitively, so it gets the D label with
          // edit_date in DDMMYYYY form; state "1" with apsappstatus1 "1" gets its own label and
          // "-" as the date.
          if (inqtap.getString("apsstate").equalsIgnoreCase("1")) {
            if (inqtap.getString("apsappstatus1").equalsIgnoreCase("1")) {
              objlist.put("status", "พนักงานเข้าใหม่");
              objlist.put("apsdate", "-");
            } else {
              objlist.put("status", "ประเมินครึ่งปีแรกแล้ว");
              objlist.put("apsdate", apsDate.getDDMMYYYY());
            }
          } else if (inqtap.getString("apsstate").equalsIgnoreCase("2")) {
            objlist.put("status", "ประเมินครึ่งปีหลังแล้ว");
            objlist.put("apsdate", apsDate.getDDMMYYYY());
          } else if (inqtap.getString("apsstate").equalsIgnoreCase("C")) {
            objlist.put("status", "บันทึกร่างครึ่งปีแรก");
            objlist.put("apsdate", apsDate.getDDMMYYYY());
          } else if (inqtap.getString("apsstate").equalsIgnoreCase("D")) {
            objlist.put("status", "บันทึกร่างครึ่งปีหลัง");
            objlist.put("apsdate", apsDate.getDDMMYYYY());
          } else {
            // Any state other than 1, 2, C or D gets this last label with "-" as the date.
            objlist.put("status", "ยังไม่ได้ประเมิน");
            objlist.put("apsdate", "-");
          }
          arrlist.put(objlist);
        }
      }
    }
    inqtap.closeConnection();
    if (inqemp != null) {
      inqemp.closeConnection();
    }
    return arrlist;
  }

  /**
   * Returns the refreshed, still open inquiry for one employee id; the caller reads it and must
   * close it.
   */
  private DbInquiry getEmp(String empid) throws Exception {
    DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
    inqemp.setFilter("employeeid = '" + empid + "'");
    inqemp.refresh();
    return inqemp;
  }
}
