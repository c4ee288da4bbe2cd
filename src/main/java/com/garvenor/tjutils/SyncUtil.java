/*
 * Syncs the user's own topics with the server in two chained requests on a queue the caller
 * supplies. getTopicInter posts the client's topic data. On status 1 it marks every topic in
 * ltopic as uploaded when the server reports the upload complete, then writes each returned item's
 * isma into properieter for its tpid. It then serializes the returned list into serverOwnTopicData
 * and calls getTopicComplete, which posts that list back. getTopicComplete reads the field at send
 * time, so it is only called after the first response has filled it.
 */
package com.garvenor.tjutils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.Model.MyTopicSynchronize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncUtil {
	private RequestQueue mQueue = null;
	private MyTopicSynchronize mytopicsynchronize;
	/**
	 * Topics the caller offered; only their socialID is used, to mark them uploaded.
	 */
	List<MyTopic> ltopic;
	private DBMyTopic manager;
	private String clientOwnTopicData;
	/**
	 * Filled by getTopicInter's response and read by getTopicComplete's getParams.
	 */
	private String serverOwnTopicData;
	
	public SyncUtil(List<MyTopic> ltopic, DBMyTopic manager, String clientOwnTopicData, RequestQueue mQueue){
		this.ltopic = ltopic;
		this.manager = manager;
		this.clientOwnTopicData = clientOwnTopicData;
		this.mQueue = mQueue;
	}
	
	public void getTopicInter() {
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.UrlTopicInter, 
	            new Response.Listener<String>() {
			      @Override
			      public void onResponse(String response) {
			          System.out.println("同步" + response);
			          mytopicsynchronize = new MyTopicSynchronize();
			          mytopicsynchronize = JsonParser.parsermtsynchronize(response);
			          // A null parse result or any status other than 1 skips both database updates
			          // and the second request.
			          if(mytopicsynchronize != null && mytopicsynchronize.getStatus().equals("1")){
			        	  if(mytopicsynchronize.getUploadComleted().equals("1")){
			        		  for(int i = 0; i < ltopic.size(); i++){
			        			  // A fresh MyTopic carrying only socialID and uploadStatus 2 is
			        			  // passed, so updateuploaderstatus gets just the key and the new
			        			  // status.
			        			  MyTopic mytopic = new MyTopic();
			        			  mytopic.socialID = ltopic.get(i).socialID;
			        	    	  mytopic.uploadStatus = 2;
			        	    	  manager.updateuploaderstatus(mytopic);
			        		  }
			        	  }
			        	  // An empty returned list ends the sync here, and getTopicComplete is not
			        	  // called.
			        	  if(mytopicsynchronize.getData().size() != 0){
			        		  for(int j = 0; j < mytopicsynchronize.getData().size(); j++){
			        			  MyTopic mytopic = new MyTopic();
			        			  // Integer.valueOf throws NumberFormatException if isma or tpid
			        			  // is not a decimal integer, which stops the loop midway.
			        			  mytopic.properieter = Integer.valueOf(mytopicsynchronize.getData().get(j).getIsma());
			        			  mytopic.socialID = Integer.valueOf(mytopicsynchronize.getData().get(j).getTpid());
			        			  manager.updateupproperieter(mytopic);
			        		  }
			        		  Gson gson = new Gson();
			        		  // The server's list is echoed back as JSON, unchanged, in the
			        		  // completion request.
			        		  serverOwnTopicData = gson.toJson(mytopicsynchronize.getData());
			        		  System.out.println("serverOwnTopicData = " + serverOwnTopicData);
			        		  getTopicComplete();
			        	  }
			          }
			      }
			  }, new Response.ErrorListener() {      
			      @Override
			      public void onErrorResponse(VolleyError error) {               
			          System.out.println("结果" + error.toString());
			      }    
			  }) {  
			      @Override
			      protected Map<String, String> getParams() throws AuthFailureError {  
			          Map<String, String>  map = new HashMap<String, String> ();   
			          map.put("authorityKey","YOUR_AUTHORITY_KEY");  
			          map.put("userID",Constants.userID);
			          map.put("clientOwnTopicData",clientOwnTopicData);
			          map.put("token",Constants.token);
			          return map;   
			      }       
			  }; 
		postRequest.setTag("gettopicinter");
		mQueue.add(postRequest);
	}
	
	private void getTopicComplete() {
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.UrlTopicComplete, 
	            new Response.Listener<String>() {
			      @Override
			      public void onResponse(String response) {
			          // The completion response is only logged; nothing is updated from it.
			          System.out.println("fahui" + response);
			      }
			  }, new Response.ErrorListener() {      
			      @Override
			      public void onErrorResponse(VolleyError error) {               
			          System.out.println("结果" + error.toString());
			      }    
			  }) {  
			      @Override
			      protected Map<String, String> getParams() throws AuthFailureError {  
			          Map<String, String>  map = new HashMap<String, String> ();   
			          map.put("authorityKey","YOUR_AUTHORITY_KEY");  
			          map.put("userID",Constants.userID);
			          map.put("serverOwnTopicData",serverOwnTopicData);
			          map.put("token",Constants.token);
			          return map;   
			      }       
			  }; 
		postRequest.setTag("gettopiccomplete");
		mQueue.add(postRequest);
	}
	
}
