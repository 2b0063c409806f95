/*
 * Serves a manager's MBO list as JSON. It reads the session profile and finds the appraisal period
 * containing today. It then lists "Tapstran" rows with apsid 'MBO' for the configured year that
 * name the path's employee id as an approver, each joined to its "Memployee" row. getScore sums a
 * score for every row from "Tastran" and reads the profile through the shared up field, so get
 * must set that field first. The reply is always status 200; with no current period or after a
 * caught failure, the body holds only what was built so far, possibly "{}".
 */
package com.daltafen.api.empview.aps_manager;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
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

@Path("/empview/aps_manager/mbolist/{employeeid}")
public class MboList {

  /**
   * Session profile for the current request; get sets it and getScore depends on it.
   */
  private UProfile up = null;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response get(@PathParam("employeeid") String employeeid, @Context HttpServletRequest req)
      throws JSONException, URISyntaxException,
      RemoteException {

    up = (UProfile) req.getSession().getAttribute("userprofile");
    // only the signed-in manager's own team is listed; another id gets an empty list
    boolean own = employeeid.equalsIgnoreCase(up.get("employeeid"));
    // escape quotes before the id goes into the SQL filter
    employeeid = employeeid.replace("'", "''");
    JSONObject json = new JSONObject();
    DbInquiry inq_period = new InitialInquiry(up).getDbInquiry("Tapsperiod", false);
    // The year comes from the global YEAR_UPPER setting and filters both the list and every score
    // lookup.
    String apsyear = StaticConfig.getConfigGlobal(up, "YEAR_UPPER");
    
    try {
      inq_period.setColumn("*");
      // Today as YYYYMMDD must fall between a period's start and end; if no row matches, no
      // "mbolist" key is written.
      inq_period.setFilter(" '"+new CscCalendar().getYYYYMMDD()+"' between PERIODSTART and PERIODEND ");
      inq_period.refresh();
      if(inq_period.next()){
        JSONArray list =  new JSONArray();
        DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tapstran", false);
        inq.setColumn("*");
        inq.setFilter("apsyear='"+apsyear+"' and (apsapprove1 = '"+employeeid+"' OR apsapprove2 = '"+employeeid+"' " +
                      "and apsstate='5') and apsid='MBO' ");

        DbInquiry child = new InitialInquiry(up).getDbInquiry("Memployee",false);
        child.setColumn("*");
        // Attaching the employee inquiry as a child lets each transaction row be read together
        // with its employee fields through getChild("memployee").
        inq.putChild(child);
        inq.refresh();
        while(own && inq.next()){
          JSONObject userdata = new JSONObject();
          userdata.put("fullname",inq.getChild("memployee").getString("fullname_noprefix"));
          userdata.put("employeeid",inq.getChild("memployee").getString("employeeid"));
          userdata.put("apsyear",inq.getString("apsyear"));
          userdata.put("flow_status",inq.getString("flow_status"));
          userdata.put("jobname",inq.getChild("memployee").getString("jobname"));
          userdata.put("bu2name",inq.getChild("memployee").getString("bu2name"));
          userdata.put("empworkages",inq.getChild("memployee").getString("empworkages"));
          userdata.put("score",getScore(apsyear,inq.getString("apsid"),inq.getString("apsassessy")));
          list.put(userdata);
          // The label is taken once, from the bu2 field description of the first row's employee
          // record; an empty list leaves the key out.
          if (!json.has("bu2_label")) {
            json.put("bu2_label", child.getCurrentDbRecord().getField("bu2").getDescription());
          }
        }
        inq.closeConnection();
        child.closeConnection();
        json.put("mbolist",list);
      } 
    } catch (Exception e) {
      MyLog.error("Fail in api /empview/aps_manager/mbolist");
    }
    inq_period.closeConnection();
    
    return Response.status(200).entity(json.toString()).build();
  }  
  
  /**
   * Sums result times weight over all "Tastran" rows for one assessee, apsid and year; for
   * example, rows (4, 0.5) and (3, 0.5) give 2.0 + 1.5 = 3.5. No rows give 0.0, and a caught
   * failure returns whatever was summed before it.
   */
  private Double getScore(String apsyear, String apsid,String apsassessy) {
    CheckNull chk = new CheckNull();
    Double score = 0.0;
    try {
      DbInquiry inq = new InitialInquiry(up).getDbInquiry("Tastran", false);
      inq.setColumn("*");
      inq.setFilter("apsid='"+apsid+"' and apsyear='"+apsyear+"' and apsassessy='"+apsassessy+"' ");
      inq.refresh();
      while(inq.next()){
        score += chk.chkNullStringToDouble(inq.getString("result"))
                 *chk.chkNullStringToDouble(inq.getString("weight"));
      }    
      inq.closeConnection();
    } catch (Exception e) {
      MyLog.error("Fail in api /empview/aps_manager/mbolist");
    }

    return score;
  }
}
