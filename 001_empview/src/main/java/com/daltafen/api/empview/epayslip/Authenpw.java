/*
 * Checks a password given in the URL path against the stored password of the user in the HTTP
 * session, and answers with a JSON object whose "result" is "true" on a match and "false"
 * otherwise. The password is hashed with SHAEncoder, and the digest is matched together with the
 * user id in a filter on the "muser" inquiry.
 */
package com.daltafen.api.empview.epayslip;

import com.daltafen.library.security.SHAEncoder;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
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

@Path("/empview/epayslip/Authenpw")
public class Authenpw
{
  UProfile up = null;

  @GET
  @Path("/{password}")
  @Produces({"application/json"})
  public Response get(@PathParam("password") String pw, @Context HttpServletRequest req) throws JSONException, URISyntaxException, RemoteException, Exception {
    this.up = (UProfile)req.getSession().getAttribute("userprofile");
    JSONObject objall = new JSONObject();
    String result = "false";
    SHAEncoder sha = new SHAEncoder();
    // Only the digest is compared, so a match needs the password column to hold this same digest
    // form.
    String mypw = sha.createDigest(pw);
    DbInquiry inqmu = new InitialInquiry(this.up).getDbInquiry("muser");
    // quotes in the user id are doubled so they stay inside the SQL literal
    String userid = String.valueOf(this.up.get("userid")).replace("'", "''");
    inqmu.setFilter("lower(usernameid) = lower('" + userid + "') AND password = '" + mypw + "'");
    inqmu.refresh();
    // The user id is compared case-insensitively, so one or more matching rows count as success.
    if (inqmu.recCount() > 0) {
      result = "true";
    }
    // The connection is closed once the count is read and before the response is built.
    inqmu.closeConnection();
    objall.put("result", result);
    return Response.status(200).entity(objall.toString()).build();
  }
}
