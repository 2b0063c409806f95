/*
 * Serves the employee survey for the active form. A GET returns either the employee's saved
 * answers or a blank copy of the form template, and a PUT stores the answers in the survey table.
 * Both handlers first copy the session's user profile into the field up, and every query and
 * record in the helpers is built from that profile, so the helpers rely on a handler having set
 * it. The save request carries back the shape GET returns, using surveyData for the ids and a
 * top-level savestatus.
 */
package com.daltafen.api.empview.survey;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.UProfile;

import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/empview/survey/ObjectiveSurvey")
public class ObjectiveSurvey
{
    /**
     * Session profile, set at the start of each handler; getFormData, getNewFormData and
     * saveSurvey read the employee and company ids from it.
     */
    private UProfile up=null;

    @GET
    @Path("/{gettype}/")
    @Produces({"application/json"})
    public Response get(@PathParam("gettype") String gettype,@Context HttpServletRequest req)
      throws JSONException, URISyntaxException, RemoteException, Exception
    {
      String formdata= "";    
      up=(UProfile) req.getSession().getAttribute("userprofile");   
      // "query" loads saved-or-template data and "clear" always loads the template; any other path
      // value falls through and returns status 200 with an empty body.
      if(gettype.equalsIgnoreCase("query")){
        formdata=getFormData();
      }else if(gettype.equalsIgnoreCase("clear")){
        formdata=getNewFormData();
      }   
      return Response.status(200).entity(formdata).build();
    }

    /**
     * Builds the "query" response from the first row with formstatus '1' only, even if more rows
     * match. A saved survey is looked up by employee, the form's year and its form id. If one
     * exists, its stored formdata and questiondata are returned with savestatus added; otherwise
     * the template is copied from tform with savestatus "0" and surveyid "0". With no active form,
     * formData, questionData and objtsurvey are all empty.
     */
    public String getFormData() throws Exception
    {
        JSONObject objitem = new JSONObject();
        JSONObject objform = new JSONObject();
        JSONObject objtmp = new JSONObject();
        JSONObject objtsurvey = new JSONObject();
        JSONArray arrquestion = new JSONArray();
        DbInquiry inqform =new InitialInquiry(up).getDbInquiry("tform");
        DbInquiry inqsurvey =new InitialInquiry(up).getDbInquiry("tsurvey");
        inqform.setFilter("formstatus = '1'");
        inqform.refresh();
        if (inqform.recCount() > 0)
        {
          inqform.next();
          // The year comes from the form's formyear, so a survey saved under another year is not
          // found and the template is returned instead.
          inqsurvey.setFilter("employeeid ='"+up.get("employeeid")+"' AND surveyyear ='"+inqform.getString("formyear")+"' AND formid ='"+inqform.getString("formid")+"'");
          inqsurvey.refresh();
          if(inqsurvey.recCount()>0) // saved survey exists
          {
              inqsurvey.next();
              arrquestion =new JSONArray(inqsurvey.getString("questiondata"));
              objform = new JSONObject(inqsurvey.getString("formdata"));
              // savestatus is kept in its own column and is put onto the stored form JSON here,
              // replacing any value saved inside it.
              objform.put("savestatus", inqsurvey.getString("savestatus"));
              objtsurvey.put("surveyid", inqsurvey.getString("surveyid"));
              objtsurvey.put("formid", inqsurvey.getString("formid"));
              objtsurvey.put("employeeid", inqsurvey.getString("employeeid"));
              objtsurvey.put("companyid", inqsurvey.getString("companyid"));
          }
          else
          {
              //objform - tform
              objform.put("formid", inqform.getString("formid"));
              inqform.referLangOff();
              objtmp.put("eng",inqform.getString("eheader"));
              objtmp.put("tha",inqform.getString("theader"));
              objform.put("formSubject", objtmp);
              // A fresh object is needed for each eng/tha pair because put stores the reference;
              // reusing objtmp would leave formSubject, formDescription and formDetail all
              // pointing at one object holding only the last pair.
              objtmp=new JSONObject();
              objtmp.put("eng",inqform.getString("edesc"));
              objtmp.put("tha",inqform.getString("tdesc"));
              objform.put("formDescription", objtmp);
              objtmp=new JSONObject();
              objtmp.put("eng",inqform.getString("eformdetail"));
              objtmp.put("tha",inqform.getString("tformdetail"));
              objform.put("formDetail", objtmp);
              objform.put("detailStatus", inqform.getString("formdetailstatus"));
              objform.put("footerStatus", inqform.getString("footerstatus"));
              objform.put("years", inqform.getString("formyear"));
              arrquestion=new JSONArray(inqform.getString("questiondata"));
              objform.put("savestatus","0");
              //objtsurvey
              objtsurvey.put("surveyid", "0");
          }


        }
        objitem.put("formData", objform);
        objitem.put("questionData", arrquestion);
         objitem.put("objtsurvey", objtsurvey);
        return objitem.toString();
    }
    
    /**
     * Copies the template the same way as the fallback in getFormData, but never reads tsurvey,
     * and its result has no objtsurvey key.
     */
    public String getNewFormData() throws Exception
    {
        JSONObject objitem = new JSONObject();
        JSONObject objform = new JSONObject();
        JSONObject objtmp = new JSONObject();
        JSONArray arrquestion = new JSONArray();
        DbInquiry inqtform =new InitialInquiry(up).getDbInquiry("tform");
        inqtform.setFilter("formstatus = '1'");
        inqtform.refresh();
        if (inqtform.recCount() > 0)
        {
          inqtform.next();
          objform.put("formid", inqtform.getString("formid"));
          inqtform.referLangOff();
          objtmp.put("eng",inqtform.getString("eheader"));
          objtmp.put("tha",inqtform.getString("theader"));
          objform.put("formSubject", objtmp);
          objtmp=new JSONObject();
          objtmp.put("eng",inqtform.getString("edesc"));
          objtmp.put("tha",inqtform.getString("tdesc"));
          objform.put("formDescription", objtmp);
          objtmp=new JSONObject();
          objtmp.put("eng",inqtform.getString("eformdetail"));
          objtmp.put("tha",inqtform.getString("tformdetail"));
          objform.put("formDetail", objtmp);
          objform.put("detailStatus", inqtform.getString("formdetailstatus"));
          objform.put("footerStatus", inqtform.getString("footerstatus"));
          objform.put("years", inqtform.getString("formyear"));
          objform.put("savestatus","0");
          arrquestion=new JSONArray(inqtform.getString("questiondata"));
        }

        objitem.put("formData", objform);
        objitem.put("questionData", arrquestion);
        return objitem.toString();
    }

    /**
     * The response body is a JSON object with the single key surveyid, taken from the saved
     * record.
     */
    @PUT
    @Consumes({"application/json"})
    public Response save(String jsonData, @Context HttpServletRequest req) throws RemoteException, Exception
    {
      up=(UProfile) req.getSession().getAttribute("userprofile");
      JSONObject surveyData = new JSONObject();

      surveyData.put("surveyid", saveSurvey(jsonData));
      return Response.status(200).entity(surveyData.toString()).build();
    }

    /**
     * Expects top-level keys formData, surveyData, questionData and savestatus, with formid and
     * years inside formData and surveyid inside surveyData. A missing key makes the matching get
     * call throw before anything is written.
     */
    public String saveSurvey(String jsonData) throws Exception {    
      JSONObject allitem= new JSONObject(jsonData);
      JSONObject objformdata= allitem.getJSONObject("formData");
      JSONObject objsurvey= allitem.getJSONObject("surveyData");
      JSONArray arrquestion= allitem.getJSONArray("questionData");

      DbRecord rectsurvey =new InitialRecord(up).getDbRecord("tsurvey");
      // The identifying columns are set before search() and the content columns only after it.
      // employeeid and companyid come from the session profile, not from the request.
      rectsurvey.set("surveyid", objsurvey.getString("surveyid"));  
      rectsurvey.set("formid", objformdata.getString("formid"));
      rectsurvey.set("employeeid", up.get("employeeid"));   
      rectsurvey.set("companyid", up.get("companyid"));     
      rectsurvey.search();
      rectsurvey.set("formdata", objformdata.toString());               
      rectsurvey.set("questiondata", arrquestion.toString());
      rectsurvey.set("surveyyear", objformdata.getString("years"));
      rectsurvey.set("savestatus", allitem.getString("savestatus"));
      rectsurvey.save();
   
      // Read from the record after save() rather than echoed from the request.
      return rectsurvey.getString("surveyid");
    }
}
