/*
 * Loads the province list from the server and parses each entry's id and name. getProvinceList
 * posts GetProvinceList with no parameters, appends the parsed provinces to the caller's list and
 * reports through one onResult call. That call carries the count on code 200, the server's code on
 * other retCodes, 1000 on a parse failure, 1001 for a null or array body and the transport status
 * code on failure.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Province {

	/**
	 * Both keys are required, and a JSON null becomes an empty string.
	 */
	public Province(JSONObject jsonObj) throws  JSONException {
		pro_id = getString(jsonObj, "pro_id");
		pro_name = getString(jsonObj, "pro_name");

	}

	/**
	 * dataList is not cleared first, so a second call on the same list adds a second set of
	 * entries after the first.
	 */
	public static void getProvinceList( final List<Province> dataList, final ObjectHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();

		HaitaoHttpClient.post("GetProvinceList", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray data;
						if(response!=null){
							try {
								int retCode = response.getInt("retCode");
								if(retCode==200) {
									data = response.getJSONArray("data");

									// A failing entry reports 1000, with the provinces before it
									// already in dataList.
									responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, data), null);
								}
								else {
									responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								}
							} catch (JSONException e) {
								// exception
								responseHandler.onResult(false, 1000, 0, e);
								e.printStackTrace();
							}
						}
						else {// error
							responseHandler.onResult(false,1001,0,new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int statusCode, final Throwable error){
						responseHandler.onResult(false, statusCode, 0, error);
					}

					@Override
					public void onSuccess(final JSONArray response) {
						responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					}
				});

	}

	public String getString(JSONObject obj, String Key) throws JSONException
	{
		String buf = obj.getString(Key);
		if (buf.equals("null")) {
			buf = "";
		}
		return buf;
	}

	/**
	 * Like getString but maps a JSON null to "0", still returned as text.
	 */
	public String getInt(JSONObject obj, String Key) throws JSONException
	{
		String buf = obj.getString(Key);
		if (buf.equals("null")) {
			buf = "0";
		}
		return buf;
	}

	/**
	 * Non-object entries are skipped, and the return value is the number added, which
	 * getProvinceList passes on as the count.
	 */
	static int parseJsonArrayToList(List<Province> list, JSONArray array) throws JSONException {

		int nLen = 0;
		if(array!=null) {
			for (int i=0;i<array.length();i++)
			{
				JSONObject obj = array.optJSONObject(i);
				if(obj!=null){
					Province baseObj = new Province(obj);
					list.add(baseObj);
					nLen++;
				}
			}
		}

		return nLen;
	}

	public String pro_id;
	public String pro_name;
}
