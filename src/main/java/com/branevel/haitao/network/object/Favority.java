/*
 * Models a record whose JSON holds gz_-prefixed ids plus nested user, product and branch objects,
 * and wraps four server actions around it. The list call appends parsed records to a caller's list
 * through parseJsonArrayToList. The check, set and remove calls share one parameter scheme and
 * write the reply's id fields into a caller-supplied Favority rather than creating a new one.
 * Every call reports through ObjectHttpResponseHandler.onResult: a non-200 retCode passed through,
 * 1000 for a JSONException, 1001 for a null or array body, or the HTTP status on failure.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favority {
	public String favid;
	public String uid;
	public String pid;
	public String bid;
	/**
	 * The JSON constructor always creates these three nested objects, even when the matching key
	 * is absent; what they then hold depends on User, Product and Branch.
	 */
	public User mUser;
	public Product mProduct;
	public Branch mBranch;
	
	/**
	 * Leaves all fields null; this suits the target that IsFavorited, SetFavority and
	 * RemoveFavority fill in place.
	 */
	public Favority() {
		
	}
	/**
	 * gz_id and gz_uid are required and map a JSON null to "0". gz_pid and gz_bid use optString,
	 * so an absent key does not throw.
	 */
	public Favority(JSONObject jsonObject) throws JSONException {
		favid = getInt(jsonObject, "gz_id");
		uid = getInt(jsonObject, "gz_uid");
		pid = jsonObject.optString("gz_pid");
		bid = jsonObject.optString("gz_bid");

		mUser = new User();
		// optJSONObject gives null when "user" is absent or is not an object, and that null is
		// passed on as is.
		mUser.assignUserValue(jsonObject.optJSONObject("user"));
		mProduct = new Product(jsonObject.optJSONObject("product"));
		mBranch = new Branch(jsonObject.optJSONObject("branch"));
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
	 * Appends one Favority per JSON object element and returns how many it added. A null array
	 * gives 0 and non-object elements are skipped. A JSONException from any record stops the loop,
	 * and earlier records stay in the list.
	 */
	static int parseJsonArrayToList(List<Favority> FavorityList, JSONArray jsonArray) throws JSONException {
		
		int	nLen = 0;
		
		if (jsonArray != null) {
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if(jsonObject != null) {
					Favority FavorityObj = new Favority(jsonObject);
					FavorityList.add(FavorityObj);
					nLen++;
				}
			}
		}
		return nLen;
	}
	
	/**
	 * Posts uid and type to GetGuanzhuList and appends the records in the "data" array to dataList
	 * without clearing it.
	 */
	public static void GetFavorityList(int uid,	int type,	final List<Favority> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("uid", uid);
		params.put("type", type);
		
		HaitaoHttpClient.post("GetGuanzhuList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							responseHandler.onResult(true, retCode, Favority.parseJsonArrayToList(dataList,jsonArray), null);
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
	 * pid and bid choose what is checked: each is sent as "0" when it is not positive, and
	 * gz_friendid is always "0".
	 */
	public static void IsFavorited(int uid, String token, int pid, int bid, final Favority data, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("gz_friendid", "0");
		// gz_type is sent only when pid or bid is positive. When both are, the bid branch runs
		// second and its put replaces the first, so pid 5 and bid 7 send gz_type "2" with both
		// ids.
		if (pid > 0) {
			params.put("gz_type", "1");
			params.put("gz_pid", pid);
		} else {
			params.put("gz_pid","0");
		}
		if (bid > 0) {
			params.put("gz_type", "2");
			params.put("gz_bid", bid);
		} else {
			params.put("gz_bid","0");
		}
		HaitaoHttpClient.post("IsGuanzhued", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONObject jsonObj = jsonObject.getJSONObject("data");
							// On success the reply's ids overwrite data's fields in place, without
							// the helpers' "null" mapping. gz_id and gz_uid are read with
							// getString, so a missing key throws into the 1000 path, possibly
							// after favid has already been set.
							data.favid = jsonObj.getString("gz_id");
							data.uid = jsonObj.getString("gz_uid");
							data.pid = jsonObj.optString("gz_pid");
							data.bid = jsonObj.optString("gz_bid");
							// A count of 1 signals that one record was written into data; it is
							// not a list size.
							responseHandler.onResult(true, retCode, 1, null);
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
	 * Same parameters and type selection as IsFavorited, posted to SetGuanzhu; the returned
	 * record's ids are copied into data.
	 */
	public static void SetFavority(int uid, String token, int pid, int bid, final Favority data, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("gz_friendid", "0");
		if (pid > 0) {
			params.put("gz_type", "1");
			params.put("gz_pid", pid);
		} else {
			params.put("gz_pid","0");
		}
		if (bid > 0) {
			params.put("gz_type", "2");
			params.put("gz_bid", bid);
		} else {
			params.put("gz_bid","0");
		}
		HaitaoHttpClient.post("SetGuanzhu", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONObject jsonObj = jsonObject.getJSONObject("data");
							data.favid = jsonObj.getString("gz_id");
							data.uid = jsonObj.getString("gz_uid");
							data.bid = jsonObj.optString("gz_bid");
							data.pid = jsonObj.optString("gz_pid");
							responseHandler.onResult(true, retCode, 1, null);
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
	 * Same parameters posted to CloseGuanzhu; on success the reply's ids are still copied into
	 * data before onResult reports a count of 1.
	 */
	public static void RemoveFavority(int uid, String token, int pid, int bid, final Favority data, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("gz_friendid", "0");
		if (pid > 0) {
			params.put("gz_type", "1");
			params.put("gz_pid", pid);
		} else {
			params.put("gz_pid","0");
		}
		if (bid > 0) {
			params.put("gz_type", "2");
			params.put("gz_bid", bid);
		} else {
			params.put("gz_bid","0");
		}
		HaitaoHttpClient.post("CloseGuanzhu", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONObject jsonObj = jsonObject.getJSONObject("data");
							data.favid = jsonObj.getString("gz_id");
							data.uid = jsonObj.getString("gz_uid");
							data.pid = jsonObj.optString("gz_pid");
							data.bid = jsonObj.optString("gz_bid");
							responseHandler.onResult(true, retCode, 1, null);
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
}
