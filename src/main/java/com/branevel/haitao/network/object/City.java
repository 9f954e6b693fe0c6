/*
 * Models a city record parsed from server JSON and fetches the cities for one pro_id, appending
 * them to a caller's list. getCityList posts pro_id to GetCityList and, when retCode is 200, reads
 * the "data" array. It then builds each City through the JSON constructor by way of
 * parseJsonArrayToList. The outcome reaches the caller only through onResult, using the same codes
 * as the other request classes.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City {
	public String city_id;
	public String pro_id;
	public String city_name;
	
	/**
	 * All three keys must exist or a JSONException is thrown; JSON nulls become empty strings
	 * through getString.
	 */
	public City(JSONObject jsonObject) throws JSONException {

		city_id = getString(jsonObject, "city_id");
		pro_id = getString(jsonObject, "pro_id");
		city_name = getString(jsonObject, "city_name");
	}

	/**
	 * Throws JSONException for an absent key; the text "null", which is how a JSON null reads
	 * back, becomes an empty string.
	 */
	public String getString(JSONObject jsonObject, String name) throws JSONException {
		String strJson = jsonObject.getString(name);
		if (strJson.equals("null"))
			strJson = "";
		return strJson;
	}
	
	/**
	 * Returns the field as text and maps "null" to "0"; the value is not parsed as a number.
	 */
	public String getInt(JSONObject jsonObject, String name) throws JSONException {
		String strJson = jsonObject.getString(name);
		if (strJson.equals("null"))
			strJson = "0";
		return strJson;
	}
	
	public static void getCityList(int	pro_id, final List<City> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("pro_id", pro_id);
		
		HaitaoHttpClient.post("GetCityList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							// Unlike the category calls, this list sits under the "data" key.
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
	 * Returns the number of City objects appended. Non-object elements are skipped, a null array
	 * yields 0, and dataList is not cleared beforehand.
	 */
	static int parseJsonArrayToList(List<City> dataList, JSONArray jsonArray) throws JSONException {
		
		int	nLen = 0;
		if (jsonArray != null) {
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if(jsonObject != null) {
					City cityObj = new City(jsonObject);
					dataList.add(cityObj);
					nLen++;
				}
			}
		}
		
		return nLen;
	}
}
