/*
 * Answers whether a workplace is valid on a given date. It reads every Mworkplace row for the id
 * and reports whether any row covers the date, counting up to 60 days past each end date.
 * chkWorkplaceid writes the result into the instance field objall, and get then returns that
 * object as JSON.
 */
package com.daltafen.api.empview.time_data_tks;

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
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/time_data_tks/CheckWorkplace")
public class CheckWorkplace {
    UProfile    up=null;
    /**
     * Filled by chkWorkplaceid; each call replaces the same four keys.
     */
    JSONObject objall = new JSONObject();
    @GET
    @Path("/{workplaceid}/{date}")
    @Produces({"application/json"})
    public Response get(@PathParam("workplaceid") String workplaceid,@PathParam("date") String date, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception
    {

        up=(UProfile) req.getSession().getAttribute("userprofile");
        chkWorkplaceid(workplaceid,date);
        return Response.status(200).entity(objall.toString()).build();
    }
    
    private void chkWorkplaceid(String workplaceid, String date){
        // Starts false and is only ever set to true, so one covering row is enough even if other
        // rows for the id have expired.
        boolean isNoExpire=false;
        boolean isFound = false;
        try {
            CscCalendar  now = new CscCalendar(date);
            CscCalendar  datest = new CscCalendar();
            CscCalendar  dateen = new CscCalendar();
            DbInquiry inq = new InitialInquiry(up).getDbInquiry("Mworkplace");
            inq.setColumn("*");
            // escape quotes so the path value cannot break out of the literal
            inq.setFilter("workplaceid='"+workplaceid.replace("'", "''")+"'");
            inq.refresh();
            while (inq.next()){
                isFound = true;
                datest = new CscCalendar(inq.getString("datest"));
                dateen = new CscCalendar(inq.getString("dateen"));
                // grace period of 60 days after the end date
                CscCalendar dategrace = new CscCalendar(inq.getString("dateen"));
                dategrace.incDate(60);
                // Both bounds are inclusive: the date counts from datest itself through the 60th
                // day after dateen.
                if(now.afterEqualsDate(datest) && now.beforeEqualsDate(dategrace)){
                    isNoExpire=true;
                }
            }
            objall.put("isFound",isFound);
            objall.put("isNoExpire",isNoExpire);
            // startDate and endDate come from the last row read; with no rows they keep the
            // default CscCalendar values and isFound is false.
            objall.put("startDate",datest.getDDMMYYYY());
            objall.put("endDate",dateen.getDDMMYYYY());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unparseable date in the path, is rethrown unchecked and
            // propagates out of get instead of producing the JSON body.
            throw new RuntimeException(e);
        }
        
        
        
    }

}
