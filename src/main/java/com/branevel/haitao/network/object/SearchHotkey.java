/*
 * Holds one hot search keyword with its id and count, and posts the two search requests.
 * GetSearchHotkeyList parses the data array into the caller's list through parseJsonArrayToList,
 * which builds each item with the JSON constructor. GetSearch fills five lists supplied by the
 * caller from the users, branches and products arrays. Both callbacks use retCode 200 for success,
 * 1000 for a JSON error and 1001 for a null or array body. They append to the given lists without
 * clearing them.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotkey {
	
	public String shid;
	public String searchword;
	public String count;
	
	/**
	 * 以下用作搜索返回的数据
	 */
	public ArrayList<Product> mProductList = new ArrayList<Product>();
	public ArrayList<Branch> mBranchList = new ArrayList<Branch>();
	public ArrayList<User> mUserList = new ArrayList<User>();
	
	/**
	 * 构造函数
	 * @param obj
	 * @throws JSONException 
	 */
	public SearchHotkey(JSONObject obj) throws JSONException{
		// shid and count go through getInt, so a JSON null becomes "0", while a missing key throws
		// and aborts parsing of the whole list.
		shid = getInt(obj, "shid");
		searchword = getString(obj, "searchword");
		count = getInt(obj, "count");
	}
	
	/***
	 * 获取指定JSONObject的String，如果返回为“null”字符串，则用“”代替
	 * @param obj
	 * @param key
	 * @return
	 * @throws JSONException 
	 */
	public String getString(JSONObject obj, String key) throws JSONException{
		// Android's getString renders a JSON null as "null", mapped here to an empty string; a
		// missing key throws JSONException.
		String ret = obj.getString(key);
		if(ret.equals("null")){
			ret = "";
		}
		return ret;
	}
	
	/***
	 * 获取指定JSONObject的String，如果返回为“null”或无字符串，则用“”代替
	 * @param obj
	 * @param key
	 * @return
	 * @throws JSONException 
	 */
	public String optString(JSONObject obj, String key) throws JSONException{
		String ret = obj.optString(key);
		if(ret.equals("null")){
			ret = "";
		}
		return ret;
	}
	
	/***
	 * 获取指定JSONObject的String，如果返回为“null”字符串，则用“0”代替
	 * @param obj
	 * @param key
	 * @return
	 * @throws JSONException 
	 */
	public String getInt(JSONObject obj, String key) throws JSONException{
		String ret = obj.getString(key);
		if(ret.equals("null")){
			ret = "0";
		}
		return ret;
	}
	
	/***
	 * parseJsonArrayToList
	 * @param list
	 * @param array
	 * @return
	 * @throws JSONException 
	 */
	static int parseJsonArrayToList(ArrayList<SearchHotkey> list, JSONArray array) throws JSONException{
		// Returns how many object elements were added, and 0 for a null array; elements that are
		// not JSON objects are skipped.
		int nLen = 0;
		if(null != array){
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.optJSONObject(i);
				if(null == obj){
					continue;
				}
				SearchHotkey baseObj = new SearchHotkey(obj);
				list.add(baseObj);
				nLen++;
			}
		}
		return nLen;
	}
	
	/**
	 * 热搜关键词
	 * @param hotkeyList
	 * @param responseHandler
	 */
	public static void GetSearchHotkeyList(final ArrayList<SearchHotkey> hotkeyList,
			final ObjectHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		HaitaoHttpClient.post("GetSearchHotkeyList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == 200) {
							JSONArray array = response.getJSONArray("data");
							
							// The count given to onResult is the number of hotkeys appended, not
							// the raw array length. A constructor failure partway leaves earlier
							// items in hotkeyList and reports 1000.
							responseHandler.onResult(true, retCode, SearchHotkey.parseJsonArrayToList(hotkeyList, array), null);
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
			public void onFailure(int statusCode, Throwable e) {
				responseHandler.onResult(false, statusCode, 0, e);
			}

			@Override
			public void onSuccess(JSONArray response) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * 热搜关键词搜索
	 * @param uid
	 * @param token
	 * @param search
	 * @param mUserList
	 * @param mBranchList
	 * @param mBranchListMagazine 
	 * @param mBranchListVideo 
	 * @param mProductList
	 * @param responseHandler
	 */
	public static void GetSearch(String uid, String token, String search,
			final ArrayList<User> mUserList,
			final ArrayList<Branch> mBranchList,
			final ArrayList<Branch> mBranchListMagazine,
			final ArrayList<Branch> mBranchListVideo,
			final ArrayList<Product> mProductList,
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("search", search);
		HaitaoHttpClient.post("GetSearch", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == 200) {
							// All three arrays are required: getJSONArray throws if one is
							// missing, giving code 1000 before any list is filled.
							JSONArray arrayUser = response.getJSONArray("users");
							JSONArray arrayBranch = response.getJSONArray("branches");
							JSONArray arrayProduct = response.getJSONArray("products");
							
							User.parseJsonArrayToList(mUserList, arrayUser);
							/**
							 * 区分 图片，杂志，视频
							 */
							JSONArray arrayBranchTupian = new JSONArray();
							JSONArray arrayBranchMagazine = new JSONArray();
							JSONArray arrayBranchVideo = new JSONArray();
							
							for(int i = 0; i < arrayBranch.length(); i++){
								JSONObject objBranch = arrayBranch.getJSONObject(i);
								// Branches are split by b_type: the string "1" goes to
								// mBranchList, "2" to mBranchListMagazine and any other value to
								// mBranchListVideo. get returns the raw value, so a numeric 1 does
								// not equal the string "1" and lands in the video list. A missing
								// b_type throws.
								if(objBranch.get("b_type").equals("1")){
									arrayBranchTupian.put(objBranch);
								}else if(objBranch.get("b_type").equals("2")){
									arrayBranchMagazine.put(objBranch);
								}else{
									arrayBranchVideo.put(objBranch);
								}
							}
							
							Branch.parseJsonArrayToList(mBranchList, arrayBranchTupian);
							Branch.parseJsonArrayToList(mBranchListMagazine, arrayBranchMagazine);
							Branch.parseJsonArrayToList(mBranchListVideo, arrayBranchVideo);
							Product.parseJsonArrayToList(mProductList, arrayProduct);
							// The count argument is fixed at 1 on success; callers learn result
							// sizes from the filled lists themselves.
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
			public void onFailure(int statusCode, Throwable e) {
				responseHandler.onResult(false, statusCode, 0, e);
			}

			@Override
			public void onSuccess(JSONArray response) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
}
