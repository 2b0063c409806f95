/*
 * Lists the signed-in approver's appraisal records for the company's current year in four groups
 * keyed ap_up1, ap_up2, ap_low1 and ap_low2. getList builds each group: it selects "tapstran" rows
 * whose apsid contains the group code and that name the user in any of the five approver columns.
 * It then looks up each assessee with getEmp to add a name, a status label and a date. get sets
 * the profile in the up field, and both helpers read it from there.
 */
package com.daltafen.api.empview.aps_perfor;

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
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_perfor/ListAllAssessor")
public class ListAllAssessor {

  UProfile up = null;
  @GET
  @Path("")
  @Produces(MediaType.APPLICATION_JSON)
  public Response get(@Context HttpServletRequest req) throws JSONException,
      URISyntaxException, RemoteException, Exception {
    up = (UProfile) req.getSession().getAttribute("userprofile");
    // The year is read from the company-level YEAR_UPPER setting.
    String year = StaticConfig.getConfigCompany(up, "YEAR_UPPER");
    JSONObject objall = new JSONObject();
    objall.put("ap_up1", getList("AP_UP1", year));
    objall.put("ap_up2", getList("AP_UP2", year));
    objall.put("ap_low1", getList("AP_LOW1", year));
    objall.put("ap_low2", getList("AP_LOW2", year));
    return Response.status(200).entity(objall.toString()).build();
  }
  
  private JSONArray getList(String p_apsid, String p_year) throws Exception{
    JSONArray arrlist = new JSONArray();
    JSONObject objlist = new JSONObject();
    CscCalendar apsDate = new CscCalendar();
    // A record matches when the user appears in any of its five approver columns.
    String filterapprove = "( apsapprove1 = '"+up.get("employeeid")+"' "
        + "or apsapprove2 = '"+up.get("employeeid")+"' "
        + "or apsapprove3 = '"+up.get("employeeid")+"' "
        + "or apsapprove4 = '"+up.get("employeeid")+"' "
        + "or apsapprove5 = '"+up.get("employeeid")+"' )";
    
    DbInquiry inqtap = new InitialInquiry(up).getDbInquiry("tapstran");
    DbInquiry inqemp = null;

    // The like pattern wraps the code in wildcards, so any apsid that contains the code, such as
    // "AP_UP1" inside a longer id, is selected.
    inqtap.setFilter("apsid like('%"+p_apsid+"%') and apsyear = '"+p_year+"' and "+filterapprove);
    inqtap.refresh();
    if (inqtap.recCount() > 0) {
      while (inqtap.next()) {
        objlist = new JSONObject();
        // Only one employee inquiry stays open: the previous one is closed before getEmp opens the
        // next, and the last one is closed after the loop.
        if(inqemp != null){
          inqemp.closeConnection();
        }
        inqemp = getEmp(inqtap.getString("apsassessy"));
        // Rows whose assessee has no employee record are skipped and never reach the list.
        if (inqemp.recCount() > 0) {
          inqemp.next();
          apsDate = new CscCalendar(inqtap.getString("edit_date"));
          objlist.put("apsid", inqtap.getString("apsid"));
          objlist.put("fullname", inqemp.getString("fullname"));
          objlist.put("assessy", inqtap.getString("apsassessy"));
          objlist.put("apsstate", inqtap.getString("apsstate"));
          // States compare case-insensitively; state "1" is split on apsappstatus1, where "1" gets
          // its own label with "-" as the date, and anything else gets another label with the edit
          // date in DDMMYYYY form.
          if (inqtap.getString("apsstate").equalsIgnoreCase("1")) {
            if (inqtap.getString("apsappstatus1").equalsIgnoreCase("1")) {
              objlist.put("status", "พนักงานเข้าใหม่");
              objlist.put("apsdate", "-");
            }else{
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
            objlist.put("status", "ยังไม่ได้ประเมิน");
            objlist.put("apsdate", "-");
          }
          arrlist.put(objlist);
        }
      }
    }
    inqtap.closeConnection();
    if(inqemp != null){
      inqemp.closeConnection();  
    }
    
    return arrlist;
  }
  
  /**
   * Returns the refreshed, still open inquiry for one employee id; the caller reads it and must
   * close it.
   */
  private DbInquiry getEmp(String empid) throws Exception{
    DbInquiry inqemp = new InitialInquiry(up).getDbInquiry("memployee");
    inqemp.setFilter("employeeid = '"+empid+"'");
    inqemp.refresh();
    return inqemp;
  }
}
