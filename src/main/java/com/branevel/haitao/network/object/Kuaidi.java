/*
 * Holds courier-tracking data for one order: company, receiver address, tracking tag and a list of
 * dated status entries. GetKuaidiCompany posts the order tag with the user's uid and token. On a
 * retCode 200 reply it fills these fields from the response's "data" object and appends the parsed
 * "status" array to mStatusArray, then reports success through the handler. Other outcomes report
 * the server code, 1000 for a parse error, or 1001 for a missing or array-shaped body.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据实体类
 */

public class Kuaidi {

	public String company_name;
	public String receiver_address;
	public String order_tag;
	public String kuaid_tag;
	/**
	 * Each successful GetKuaidiCompany call appends to this list; nothing here clears it.
	 */
	public ArrayList<KauidiStatus> mStatusArray = new ArrayList<KauidiStatus>();

	/**
	 * Only the order tag is set here; the other fields stay null until GetKuaidiCompany succeeds.
	 */
	public Kuaidi(String order_tag) {
		this.order_tag = order_tag;
	}

	/**
	 * A missing key throws JSONException; the text "null" becomes "".
	 */
	public String getString(JSONObject object, String key) throws JSONException {
		String ret = object.getString(key);

		if (ret.equals("null"))
			ret = "";

		return ret;
	}

	/**
	 * Returns a String, substituting "0" for the text "null".
	 */
	public String getInt(JSONObject object, String key) throws JSONException {
		String ret = object.getString(key);

		if (ret.equals("null"))
			ret = "0";

		return ret;
	}

	static int parseJsonArrayToList(List<KauidiStatus> list, JSONArray array)
			throws JSONException {
		int nLen = 0;
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException on a non-object element, which aborts the
				// rest of the parse.
				JSONObject obj = array.getJSONObject(i);
				if (obj != null) {
					// optString yields "" for a missing key, so a status entry never fails on
					// absent fields.
					String date = obj.optString("date");
					String status_name = obj.optString("status_name");
					KauidiStatus baseObj = new KauidiStatus(date, status_name);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}

	/**
	 * The constructor takes (date, status), in the opposite order to the fields.
	 */
	public static class KauidiStatus {
		private String status;
		private String date;

		public KauidiStatus(String date, String status) {
			this.date = date;
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		public String getDate() {
			return date;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setDate(String date) {
			this.date = date;
		}

	}

	public void GetKuaidiCompany(String uid, String token,
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("uid", uid);
		params.put("token", token);
		params.put("ordertag", order_tag);

		HaitaoHttpClient.post("GetKuaidiCompany", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {

					@Override
					public void onSuccess(JSONArray array) {
						// A body that parses as an array counts as malformed and is reported with
						// code 1001.
						responseHandler.onResult(false, 1001, 0,
								new Throwable("Response Object Error"));
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable) {
						responseHandler.onResult(false, statusCode, 0,
								throwable);
					}

					@Override
					public void onSuccess(JSONObject object) {

						if (object != null) {
							try {

								// A missing or non-integer retCode throws and ends in the 1000
								// branch below.
								int retCode = object.getInt("retCode");

								if (retCode == 200) {

									JSONObject objectData = object
											.getJSONObject("data");
									company_name = getString(objectData,
											"company_name");
									receiver_address = getString(objectData,
											"receiver_address");
									// The stored order tag is replaced by the value the server
									// sends back.
									order_tag = getString(objectData,
											"order_tag");
									kuaid_tag = getString(objectData,
											"kuaidi_tag");
									// optJSONArray gives null when "status" is absent, and
									// parseJsonArrayToList then adds nothing.
									JSONArray stausArray = objectData
											.optJSONArray("status");
									parseJsonArrayToList(
											mStatusArray, stausArray);

									responseHandler.onResult(true, retCode, 0,
											null);
								} else {

									responseHandler.onResult(false, retCode, 0,
											new Throwable(
													"Server Response Error"));
								}

							} catch (JSONException e) {
								// Code 1000 marks a parse failure; fields assigned before the
								// exception keep their new values.
								responseHandler.onResult(false, 1000, 0, e);
								e.printStackTrace();
							}

						} else {
							responseHandler.onResult(false, 1001, 0,
									new Throwable("Response Object Error"));
						}

					}
				});
	}
}
