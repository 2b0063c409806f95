/*
 * Builds master-data JSON from in-memory code tables. createListMasterData walks rows of a key
 * plus comma-joined names and hands each row to createJsonData. createJsonData fills the id and
 * the tha/eng description POJOs, then converts them into an org.json object.
 */
package com.daltafen.api.masterdata;

import com.daltafen.pojo.PojoDesc;
import com.daltafen.pojo.PojoMasterData;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;

 public class CoreApiMasterData {
	
	 public static JSONObject createJsonData(String key,String valueTha,String valueEng) throws Exception {
		   
		  	PojoMasterData model = new PojoMasterData();		
		  	model.setId(key);
		  	
	  		PojoDesc pojoDesc = new PojoDesc();
	  		pojoDesc.setTha(valueTha);
	  		pojoDesc.setEng(valueEng);
		  	model.setName(pojoDesc);
		  	
		  	ObjectMapper mapper = new ObjectMapper();
		  	return new JSONObject(mapper.writeValueAsString(model));
	}
	 
	 public static JSONArray createListMasterData(String[][] listData) throws Exception {
		 
		 JSONArray lst = new JSONArray();
		 for (String content[] : listData) 
         {
            	// content[1] must hold the eng value, then the tha value, separated by a comma:
            	// {"K1","Red,Daeng"} gives id K1, eng Red and tha Daeng. A value with no comma
            	// throws ArrayIndexOutOfBoundsException.
            	String []strSplit = content[1].split(",");
            	String key = content[0];
            	String valueEN = strSplit[0];
            	String valueTH = strSplit[1];
      		  	lst.put(CoreApiMasterData.createJsonData(key,valueTH,valueEN));
         } 
		 return lst;
	 }
}
