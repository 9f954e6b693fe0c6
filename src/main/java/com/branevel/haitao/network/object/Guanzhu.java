/*
 * Models one follow record and wraps the server calls that check, create, remove and list follows.
 * Each call puts its arguments into RequestParams, posts them by action name through
 * HaitaoHttpClient, and reads retCode from the JSON reply in an anonymous
 * SimpleHttpResponseHandler. On 200 it either copies fields from "data" into a Guanzhu the caller
 * passed in, or appends new Guanzhu objects to the caller's list, and then calls
 * ObjectHttpResponseHandler.onResult(success, code, count, error). A non-200 code is passed
 * through unchanged, a JSONException is reported as 1000, and a null object or an array reply is
 * reported as 1001, so callers can tell server, parse and shape failures apart.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guanzhu {
	public String gz_id;
	public String gz_type;
	public String gz_uid;
	public String gz_friendid;
	public String gz_pid;
	public String gz_bid;
	public String gz_time;
		
	public Guanzhu(){
		
	}
	
	/**
	 * Related records are filled only by GetGuanzhuList, from the columns of each flat list item;
	 * the JSON constructor and the three single-record calls leave them null.
	 */
	public Product mProduct;
	public Branch mBranch;
	public User mFensiedUser;
	public User mGuanzhuedUser;
	/**
	 * Uses JSONObject.optString, so a missing key gives an empty string instead of an exception;
	 * gz_id and gz_time are not set here, and unlike the static optString helper below, no "null"
	 * to empty mapping is applied.
	 */
	public Guanzhu(JSONObject o) throws JSONException
	{
		gz_type     = o.optString("gz_type");
		gz_uid      = o.optString("gz_uid");
		gz_friendid = o.optString("gz_friendid");
		gz_pid      = o.optString("gz_pid");
		gz_bid      = o.optString("gz_bid");
	}
	
	/**
	 * Appends one Guanzhu per object entry and skips anything else, so the returned count can be
	 * lower than the array length: for [{...}, 5, {...}] it adds 2 and returns 2. A null array
	 * adds nothing and returns 0.
	 */
	static int parseJsonArrayToList(List<Guanzhu> lst,JSONArray jsonArray) throws JSONException  {
		int nLen = 0;
		if (jsonArray != null) { 		   
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					Guanzhu obj = new Guanzhu(jsonObject);
					lst.add(obj);
					nLen ++;
				}
			}
		} 
		return nLen;
	}
	
	/**
	 * Strict lookup: getString throws JSONException when the key is absent, and a value whose text
	 * is "null" is returned as an empty string.
	 */
	public static String getString(JSONObject json,String key) throws JSONException
	{
		String value = json.getString(key);
		return value.equals("null")?"":value;
	}
	
	/**
	 * Lenient lookup used throughout GetGuanzhuList: JSONObject.optString gives an empty string
	 * for a missing key, and the text "null" is also turned into an empty string, so the result is
	 * never null.
	 */
	public static String optString(JSONObject json,String key) throws JSONException
	{
		String value = json.optString(key);
		return value.equals("null")?"":value;
	}
	
	/**
	 * Returns the value as text, not as a number; only the text "null" is replaced, by "0", and
	 * any other value comes back unchanged. A missing key throws, as in getString.
	 */
	public static String getInt(JSONObject json,String key) throws JSONException
	{
		String value = json.getString(key);
		return value.equals("null")?"0":value;
	}
	
	/***
	 * 是否已关注
	 */
	public static void IsGuanzhued(int uid,String token,int friendid,Guanzhu data,final ObjectHttpResponseHandler responseHandler)
	{
		// Copied into a final local so that the anonymous handler can capture it; the handler
		// writes the server's values into this caller-supplied object before it reports success.
		final Guanzhu object = data;
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		// The single-record calls in this class (IsGuanzhued, SetGuanzhu and CloseGuanzhu) all
		// send the fixed gz_type "3".
		params.put("gz_type", "3");
		params.put("gz_friendid", friendid);
		HaitaoHttpClient.post("IsGuanzhued", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int retCode = -1;
						if (jsonObject != null) {
							try {
								 // getInt throws when retCode is missing or not numeric; the catch
								 // below then reports 1000.
								 retCode = jsonObject.getInt("retCode");
								 if(retCode == 200)
								 {
									 // A 200 reply must carry a "data" object. If it does not,
									 // getJSONObject throws, and the caller gets 1000 instead of
									 // success.
									 JSONObject jObject = jsonObject.getJSONObject("data");
									 object.gz_type = jObject.optString("gz_type");
									 object.gz_uid = jObject.optString("gz_uid");
									 object.gz_friendid = jObject.optString("gz_friendid");

									 // The count is 1 for a single-record result; the caller reads
									 // the values from the object it passed in.
									 responseHandler.onResult(true, retCode, 1, null);
								 }else{
									 // The server's own non-200 retCode is forwarded as the error
									 // code, with a count of 0.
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
						// Transport failures keep the client's own fail code and throwable.
						responseHandler.onResult(false, aFailCode, 0, throwable);
					}
					
					@Override
				    public void onSuccess(JSONArray response) {
						// A top-level array is not the expected reply shape, so it is reported
						// with the same 1001 as a null object.
						responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
				    }
				});

	}
	
	
	/***
	 * 关注
	 */
	public static void SetGuanzhu(int uid,String token,int friendid,Guanzhu data,final ObjectHttpResponseHandler responseHandler)
	{
		final Guanzhu object = data;
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("gz_friendid", friendid);
		params.put("gz_type", "3");
		
		HaitaoHttpClient.post("SetGuanzhu", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int retCode = -1;
						if (jsonObject != null) {
							try {
								 retCode = jsonObject.getInt("retCode");
								 if(retCode == 200)
								 {
									 JSONObject jObject = jsonObject.getJSONObject("data");
									 // Only uid and friend id are copied back here, so gz_type
									 // keeps whatever the caller's object held; IsGuanzhued also
									 // copies gz_type.
									 object.gz_uid = jObject.optString("gz_uid");
									 object.gz_friendid = jObject.optString("gz_friendid");
									 responseHandler.onResult(true, retCode, 1, null);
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
	
	/***
	 * 取消关注
	 */
	public static void CloseGuanzhu(int uid,String token,int friendid,Guanzhu data,final ObjectHttpResponseHandler responseHandler)
	{
		final Guanzhu object = data;
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("gz_type", "3");
		params.put("gz_friendid", friendid);
		HaitaoHttpClient.post("CloseGuanzhu", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int retCode = -1;
						if (jsonObject != null) {
							try {
								 retCode = jsonObject.getInt("retCode");
								 if(retCode == 200)
								 {
									 JSONObject jObject = jsonObject.getJSONObject("data");
									 // As in SetGuanzhu, only uid and friend id are written into
									 // the caller's object on success.
									 object.gz_uid = jObject.optString("gz_uid");
									 object.gz_friendid = jObject.optString("gz_friendid");
									 responseHandler.onResult(true, retCode, 1, null);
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
	
	/***
	 * 获取关注
	 * @param uid
	 * @param token
	 * @param type   
	 * @param btype  
	 * @param friendid
	 * @param order
	 * @param first  列表的起始位置
	 * @param count  需要的数据数
	 * @param responseHandler
	 */
	public static void GetGuanzhuList(String uid,String token,String type,String btype,String friendid,String begintime,String endtime,String sort,String order,String first,String count,final ArrayList<Guanzhu> mGuanzhuList, final ObjectHttpResponseHandler responseHandler)
	{
		// All arguments are sent as the strings given. The friend id is sent under gz_friendid,
		// while the filter type is sent as "type", not "gz_type".
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("type",type);
		params.put("btype", btype);
		params.put("gz_friendid", friendid);
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		params.put("sort", sort);
		params.put("order", order);
		params.put("first", first);
		params.put("count", count);
				
		HaitaoHttpClient.post("GetGuanzhuList", params,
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
									 int j = jsonArray.length();
									 // Each entry is a flat object that holds the follow fields
									 // alongside the product, branch and both users' columns; this
									 // loop splits them into nested objects by key name.
									 for(int i=0;i<j;i++){
										Guanzhu  mGuanzhu = new Guanzhu();
										// getJSONObject throws on a non-object entry. The catch
										// then reports 1000, and the items already appended stay
										// in mGuanzhuList.
										JSONObject item = jsonArray.getJSONObject(i);
										mGuanzhu.gz_id = optString(item, "gz_id");
										mGuanzhu.gz_type = optString(item, "gz_type");
										mGuanzhu.gz_uid = optString(item, "gz_uid");
										mGuanzhu.gz_friendid = optString(item, "gz_friendid");
										mGuanzhu.gz_pid = optString(item, "gz_pid");
										mGuanzhu.gz_bid = optString(item, "gz_bid");	
										//look in the product
										Product mProdcut = new Product();
										mProdcut.pid = optString(item, "pid");
										mProdcut.cid =optString(item, "cid");
										mProdcut.p_type = optString(item, "p_type");
										mProdcut.p_name = optString(item, "p_name");
										// The web root is prepended even when the field is missing
										// or "null", in which case the URL is the root alone; the
										// same holds for every image and avatar URL below.
										mProdcut.p_imageurl = Constant.getWebRootUrl()+optString(item, "p_imageurl");
										mProdcut.p_imageurl2 = Constant.getWebRootUrl()+optString(item, "p_imageurl2");
										mProdcut.p_imageurl3 = Constant.getWebRootUrl()+optString(item, "p_imageurl3");
										mProdcut.p_imageurl4 = Constant.getWebRootUrl()+optString(item, "p_imageurl4");
										mProdcut.p_imageurl5 = Constant.getWebRootUrl()+optString(item, "p_imageurl5");
										mProdcut.p_imageurl6 = Constant.getWebRootUrl()+optString(item, "p_imageurl6");		
										mProdcut.p_smallimage = Constant.getWebRootUrl()+optString(item, "p_smallimage");
										mProdcut.p_detail_text = optString(item, "p_detail_text");         
										mProdcut.p_like = optString(item, "p_like");				
										mProdcut.p_dislike= optString(item, "p_dislike");				
										mProdcut.p_view = optString(item, "p_view");
										mProdcut.p_recommends = optString(item, "p_recommends");
										mProdcut.p_totalbuycount = optString(item, "p_totalbycount");	
										mProdcut.pu_price = optString(item, "pu_price");	
										mProdcut.pu_point  = optString(item, "pu_point");		
										
										mGuanzhu.mProduct = mProdcut;

										//展宝
										Branch mBranch = new Branch();
										mBranch.bid = optString(item, "bid");
										// The product and the branch read cid from the same key,
										// so both always get the same value.
										mBranch.cid =optString(item, "cid");
										mBranch.uid = optString(item, "uid");	
										mBranch.b_type = optString(item, "b_type");
										mBranch.b_name = optString(item, "b_name");
										mBranch.b_largeimage = Constant.getWebRootUrl()+optString(item, "b_largeimage");
										mBranch.b_largeimage2 = Constant.getWebRootUrl()+optString(item, "b_largeimage2");
										mBranch.b_largeimage3 = Constant.getWebRootUrl()+optString(item, "b_largeimage3");
										mBranch.b_smallimage = Constant.getWebRootUrl()+optString(item, "b_smallimage");
										mBranch.b_videourl = optString(item, "b_videourl");
										mBranch.b_detail_text = optString(item, "b_detail_text");         
										mBranch.b_like = optString(item, "b_like");				
										mBranch.b_dislike= optString(item, "b_dislike");				
										mBranch.b_view = optString(item, "b_view");
										mBranch.inserttime = optString(item, "updatetime");				
										mBranch.keyword1 = optString(item, "b_keyword1");         
										mBranch.keyword2 = optString(item, "b_keyword2");				
										mBranch.keyword3= optString(item, "b_keyword3");				
										mBranch.keyword4 = optString(item, "b_keyword4");
										mBranch.keyword5 = optString(item, "b_keyword5");
										mBranch.keyword6 = optString(item, "b_keyword6");         
										mBranch.keyword7 = optString(item, "b_keyword7");				
										mBranch.keyword8= optString(item, "b_keyword8");				
										mBranch.keyword9 = optString(item, "b_keyword9");
										mBranch.keyword10 = optString(item, "b_keyword10");
										mBranch.inserttime = optString(item, "inserttime");
										// True only when br_like is exactly the text "1"; "0", an
										// empty value or a missing key all give false.
										mBranch.isMeRecommended = optString(item, "br_like").equals("1");//我是否点赞过
										//展宝里面的用户
										User tempUser = new User();
										// The branch owner's name and avatar come from keys with a
										// b_u_ prefix, kept apart from the follower's u_ keys
										// below.
										tempUser.u_name =optString(item, "b_u_name");												
										tempUser.u_avatar = Constant.getWebRootUrl()+optString(item, "b_u_avatar");
										mBranch.user = tempUser;
										mGuanzhu.mBranch = mBranch;
										
										//粉丝用户
										User mUser = new User();
										// The follower's uid comes from gz_uid, so it always
										// equals the record's own gz_uid.
										mUser.uid = optString(item, "gz_uid");
										mUser.weixin_id = optString(item, "weixin_id");
										mUser.qq_id = optString(item, "qq_id");
										mUser.weibo_id = optString(item, "weibo_id");
										mUser.u_name = optString(item, "u_name");
										mUser.u_description = optString(item, "u_description");
										mUser.u_phone = optString(item, "u_phone");
										mUser.u_avatar = Constant.getWebRootUrl()+optString(item, "u_avatar");
										mUser.deviceid = optString(item, "deviceid");	
										mUser.u_point = optString(item, "u_point");	
										mGuanzhu.mFensiedUser = mUser;
										
										//关注用户
										User mUser2= new User();
										// The followed user's columns carry an f_ prefix; only id,
										// name, description and avatar are filled.
										mUser2.uid = optString(item, "f_uid");
										mUser2.u_name = optString(item, "f_u_name");
										mUser2.u_description = optString(item, "f_u_description");
										mUser2.u_avatar = Constant.getWebRootUrl()+optString(item, "f_u_avatar");
										mGuanzhu.mGuanzhuedUser = mUser2;
										// Items are appended and the list is never cleared here,
										// so fetching successive pages with different first values
										// accumulates them.
										mGuanzhuList.add(mGuanzhu);							
									 }
									 // This count equals the number of items appended, because any
									 // non-object entry would already have jumped to the catch.
									 responseHandler.onResult(true, retCode, jsonArray.length(), null);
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

}
