/*
 * Models a home-screen button with an image URL and link fields, and fetches the button list from
 * the server's GetHomeButtonList action, sending no parameters. On retCode 200,
 * parseJsonArrayToList builds a HomeButton from each object in "data" and appends it to the
 * caller's list, and the number added is reported as the count. Failures use the same codes as
 * Guanzhu: the server code on non-200, 1000 for JSON errors and 1001 for a null object or an array
 * reply.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeButton {
	public String hb_imageurl;
	public String hb_name;
	
	public String link_type;
	public String link_pid;
	public String link_bid;
	public String link_cid;

	public String hb_id;
	
	/**
	 * Every key is required. getString throws when any key is missing, which aborts the whole list
	 * parse into a 1000 result; "null" values become empty strings.
	 */
	public HomeButton(JSONObject o) throws JSONException
	{
		hb_id 		= getString(o, "hb_id");
		hb_name     = getString(o, "hb_name");
		// The web root is always prepended, so a missing or "null" image gives the root URL alone.
		hb_imageurl = Constant.getWebRootUrl() +getString(o, "hb_imageurl");    
		link_type	= getString(o, "link_type"); 
		link_pid 	= getString(o, "link_pid");  
		link_bid 	= getString(o, "link_bid");  
		link_cid 	= getString(o, "link_cid"); 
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
	
	public static void getHomeButtonList(final List<HomeButton> dataList,final ObjectHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		HaitaoHttpClient.post("GetHomeButtonList", params,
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
	 * Skips non-object entries and returns only the number appended; a null array returns 0. The
	 * caller's list is appended to, never cleared.
	 */
	static int parseJsonArrayToList(List<HomeButton> lst,JSONArray jsonArray) throws JSONException  {
		int nLen = 0;
		if (jsonArray != null) { 		   
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					HomeButton obj = new HomeButton(jsonObject);
					 lst.add(obj);
					 nLen ++;
				}
			}
		} 
		return nLen;
	}
}
