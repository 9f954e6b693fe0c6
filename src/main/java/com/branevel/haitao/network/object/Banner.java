/*
 * Fetches banner records from the server and parses each JSON record into a Banner. getBannerList
 * posts sb_type to GetBannerList, and on a reply with retCode 200 appends the parsed "data" array
 * to the caller's list and reports the count through ObjectHttpResponseHandler.onResult. Other
 * outcomes report false with the server code, 1000 for a parse error, 1001 for a null or array
 * reply, or the HTTP status on failure.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	public String sb_id;
	public String sb_type;
	public String sb_topbanner;
	public String sb_imageurl;
	public String link_type;
	public String link_pid;
	public String link_bid;
	public String link_cid;
	
	/**
	 * Uses getString, so every key must be present: one missing key throws and stops the whole
	 * list parse; JSON null becomes "". An empty image path leaves sb_imageurl as the web root
	 * alone.
	 */
	public Banner(JSONObject object) throws JSONException {
		sb_id = getString(object, "sb_id");
		sb_type = getString(object, "sb_type");
		sb_topbanner = getString(object, "sb_topbanner");
		sb_imageurl = Constant.getWebRootUrl() + getString(object, "sb_imageurl");
		link_type = getString(object, "link_type");
		link_pid = getString(object, "link_pid");
		link_bid = getString(object, "link_bid");
		link_cid = getString(object, "link_cid");
	}

	/**
	 * dataList is appended to, never cleared, so the caller clears it before a reload.
	 */
	public static void getBannerList(int sb_type, final List<Banner> dataList, 
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("sb_type", sb_type);
		
		HaitaoHttpClient.post("GetBannerList", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override   
			public void onSuccess(JSONObject object) {
				if (object != null) {					
					try {
						int retCode = object.getInt("retCode");
						if (retCode == 200) {
							JSONArray array = object.getJSONArray("data");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, array), null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						// Banners parsed before the failing record stay in dataList.
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else {
					responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}
			@Override
			public void onSuccess(JSONArray array) {
				// A top-level JSON array is not the expected envelope, so it is reported like a
				// null object.
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
    /**
     * org.json reads a JSON null as the text "null", which is mapped to "" here; a missing key
     * throws.
     */
    public String getString(JSONObject object, String key) 
    		throws JSONException {
    	String ret = object.getString(key);
		if (ret.equals("null")) {
			ret = "";
		}
		
		return ret;
    }
    
    /**
     * Returns the text, not a number, with JSON null mapped to "0".
     */
    public String getInt(JSONObject object, String key)
    		throws JSONException {
    	String ret = object.getString(key);
		if (ret.equals("null")) {
			ret = "0";
		}
		
		return ret;
    }
    
    /**
     * Counts only entries that are JSON objects; other entries are skipped, so the count can be
     * lower than array.length().
     */
    static int parseJsonArrayToList(List<Banner> list, JSONArray array)
    		throws JSONException {
		int nLen = 0;
		
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				
				if (obj != null) {
					Banner baseObj = new Banner(obj);

					list.add(baseObj);
					nLen ++;
				}
			}
		}
		
		return nLen;
	}
}
