/*
 * Models a home filter with an id, a type, a name and its HomeFilterRelation entries, and loads
 * filters from the server's GetHomeFilter action. The two getHomeFilter overloads differ only in
 * that one also sends uid. On retCode 200, both pass each object in "data" through the
 * constructor, which also fills mHomeFilterRelation from that entry's "relation" array. Failures
 * are reported as in HomeButton: the server code on non-200, 1000 for JSON errors, and 1001 for a
 * null object or an array reply.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFilter {
	public String hf_id;
	public String hf_type;
	public String hf_name;
	
	/**
	 * Initialised at declaration, which runs before the constructor body, so the relation parser
	 * always receives an existing list to append to.
	 */
	public ArrayList<HomeFilterRelation> mHomeFilterRelation = new ArrayList<HomeFilterRelation>();
	
	public HomeFilter(JSONObject o) throws JSONException
	{
		// id, type and name are required: getString throws when any is missing, which turns the
		// whole fetch into a 1000 result.
		hf_id 	  	    = getString(o, "hf_id");
		hf_type         = getString(o, "hf_type"); 
		hf_name			= getString(o, "hf_name");
		// relation is optional: optJSONArray returns null instead of throwing when the key is
		// absent or is not an array.
		HomeFilterRelation.parseJsonArrayToList(mHomeFilterRelation, o.optJSONArray("relation")); 

	}
	public String getString(JSONObject json,String key) throws JSONException
	{
		String value = json.getString(key);
		return value.equals("null")?"":value;
	}
	
	public String getInt(JSONObject json,String key) throws JSONException
	{
		String value = json.getString(key);
		return value.equals("null")?"0":value;
	}
	
	/**
	 * hf_type is sent as an int, and the other filters are sent as the strings given.
	 */
	public static void getHomeFilter(int hf_type,String hf_id,String hf_limit,String hf_start,String disporder,final List<HomeFilter> dataList,final ObjectHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		params.put("hf_type", hf_type);
		params.put("hf_id", hf_id);
		params.put("hf_limit", hf_limit);
		params.put("hf_start", hf_start);
		params.put("disporder", disporder);
		HaitaoHttpClient.post("GetHomeFilter", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int retCode = -1;
						if (jsonObject != null) {
							try {
								 retCode = jsonObject.getInt("retCode");
								 if(retCode == 200)
								 {
									 JSONArray jsonArray = jsonObject.getJSONArray("data");
									 // dataList is appended to, not cleared, and the count covers
									 // only the filters added by this reply.
									 int nCount = parseJsonArrayToList(dataList,jsonArray);
									 responseHandler.onResult(true, retCode, nCount, null);
								 }else{
									 responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								 }
							} catch (JSONException e) {
								responseHandler.onResult(false, 1000, 0, e);
								e.printStackTrace();
							}
						} else {
							responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int aFailCode, Throwable throwable) {
						responseHandler.onResult(false, aFailCode, 0, throwable);
					}
					
					 @Override
					    public void onSuccess(JSONArray response) {
						 responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					    }
				});

	}
	
	/**
	 * Same request as the overload above, plus uid. uid comes between hf_limit and hf_start, so
	 * positional string arguments must follow that order.
	 */
	public static void getHomeFilter(int hf_type,String hf_id,String hf_limit,String uid,String hf_start,String disporder,final List<HomeFilter> dataList,final ObjectHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		params.put("hf_type", hf_type);
		params.put("hf_id", hf_id);
		params.put("hf_limit", hf_limit);
		params.put("uid", uid);
		params.put("hf_start", hf_start);
		params.put("disporder", disporder);
		HaitaoHttpClient.post("GetHomeFilter", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int retCode = -1;
						if (jsonObject != null) {
							try {
								 retCode = jsonObject.getInt("retCode");
								 if(retCode == 200)
								 {
									 JSONArray jsonArray = jsonObject.getJSONArray("data");
									 int nCount = parseJsonArrayToList(dataList,jsonArray);
									 responseHandler.onResult(true, retCode, nCount, null);
								 }else{
									 responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								 }
							} catch (JSONException e) {
								responseHandler.onResult(false, 1000, 0, e);
								e.printStackTrace();
							}
						} else {
							responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int aFailCode, Throwable throwable) {
						responseHandler.onResult(false, aFailCode, 0, throwable);
					}
					
					 @Override
					    public void onSuccess(JSONArray response) {
						 responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					    }
				});

	}
	
	/**
	 * Skips non-object entries and returns only the number of filters appended; a null array adds
	 * none and returns 0.
	 */
	static int parseJsonArrayToList(List<HomeFilter> lst,JSONArray jsonArray) throws JSONException  {
		int nLen = 0;
		if (jsonArray != null) { 		   
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					HomeFilter obj = new HomeFilter(jsonObject);
					 lst.add(obj);
					 nLen ++;
				}
			}
		} 
		return nLen;
	}
}
