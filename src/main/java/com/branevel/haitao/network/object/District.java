/*
 * Fetches the district list and reduces it to plain names. GetDistrictList posts no parameters and
 * reads the "data" array when retCode is 200. parseJsonArrayToList then appends each entry's
 * "name" string to a List<String>. The District constructor is not used on that path; it builds an
 * id and name pair from a single JSON object.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class District {
	public String id;
	public String name;
	
	/**
	 * Both keys are required; a JSON null in either is stored as an empty string.
	 */
	public District(JSONObject jsonObject) throws JSONException {

		id = getString(jsonObject, "id");
		name = getString(jsonObject, "name");
	}

	public String getString(JSONObject jsonObject, String name) throws JSONException {
		String strJson = jsonObject.getString(name);
		if (strJson.equals("null"))
			strJson = "";
		return strJson;
	}
	
	public String getInt(JSONObject jsonObject, String name) throws JSONException {
		String strJson = jsonObject.getString(name);
		if (strJson.equals("null"))
			strJson = "0";
		return strJson;
	}
	
	/**
	 * Errors use the same codes as the other request classes: 1000 for a JSON error, 1001 for a
	 * null or array body, otherwise the retCode or the HTTP status.
	 */
	public static void GetDistrictList(final List<String> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		
		HaitaoHttpClient.post("GetDistrictList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList,jsonArray), null);
						} else {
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
			public void onSuccess(JSONArray jsonArray) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
		});
		
	}
	
	/**
	 * Returns how many names it appended; a null array gives 0 and non-object elements are
	 * skipped.
	 */
	static int parseJsonArrayToList(List<String> dataList, JSONArray jsonArray) throws JSONException {
		
		int	nLen = 0;
		if (jsonArray != null) {
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if(jsonObject != null) {
					// Read with JSONObject.getString directly, so a missing name throws and stops
					// the loop, leaving earlier names in dataList. A JSON null name is added as
					// the text "null".
					String strObj = jsonObject.getString("name");
					dataList.add(strObj);
					nLen++;
				}
			}
		}
		
		return nLen;
	}

}
