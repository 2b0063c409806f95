/*
 * Returns selected fields of the signed-in user's session profile as one JSON object with status
 * 200; getSelf stores the profile in the field that getData reads, so that order matters.
 */
package com.daltafen.api.empview.aps_manager;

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

import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/aps_manager/userdata")
public class UserData {

  /**
   * Set on each request by getSelf before getData reads it.
   */
  private UProfile up = null;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSelf(@Context HttpServletRequest req) throws JSONException,
      URISyntaxException, RemoteException {
    up = (UProfile) req.getSession().getAttribute("userprofile");
    return getData(req);
  }

  /**
   * Copies six profile values under fixed keys; "fullname" is filled from the profile's
   * fullname_noprefix value.
   */
  private Response getData(HttpServletRequest req) throws RemoteException {
    JSONObject obj = new JSONObject();
    obj.put("employeeid", up.get("employeeid"));
    obj.put("fullname", up.get("fullname_noprefix"));
    obj.put("positionname", up.get("positionname"));
    obj.put("jobcode", up.get("jobcode"));
    obj.put("jobgroup", up.get("jobgroup"));
    obj.put("bu3name", up.get("bu3name"));
    return Response.status(200).entity(obj.toString()).build();
  }
}
