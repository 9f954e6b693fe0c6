/*
 * Models one review: three star marks, comment text, author, timestamps and an optional Branch. It
 * also wraps the server calls that read or write reviews. Each static request builds RequestParams
 * and posts to a named HaitaoHttpClient action. Its JSONObject callback then copies fields into a
 * Recommend or list supplied by the caller before calling onResult, so callers should read those
 * objects only after onResult reports success. The callbacks share one convention: retCode 200
 * means success, other retCodes are passed through, 1000 marks a JSON error, and 1001 marks a null
 * or array-shaped body.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommend {
	public static int CHECK_TYPE_LOGIN = 0;
	public static int CHECK_TYPE_REGISTER = 1;
	public static int CHECK_TYPE_FINDPASSWORD = 2;
			
	/**
	 * Set from the server in IsRecommend and forced to true after a successful SetRecommend; stays
	 * false for objects built from JSON or by the no-arg constructor.
	 */
	public boolean isRecommend = false;
	
	/**
	 * Star marks are boxed Doubles, so they stay null until a constructor or callback fills them;
	 * SetRecommendList calls toString on them and needs them set.
	 */
	public Double mark;
	public Double mark_tuijian;
	public Double mark_miaoshu;
	public String comment;

	public String uid;
	public String user_name;
	public String user_avatar;
	
	/**
	 * Like counts are kept as the server's strings; GetRecommend leaves them empty when absent
	 * because it reads them with optString.
	 */
	public String count_like;
	public String count_dislike;
	
	public String bid;
	
	public String inserttime;
	public String updatetime;
	
	public String p_name;
	/**
	 * Only GetRecommendList attaches a Branch here; the JSON constructor leaves it null.
	 */
	public Branch mBranch;
	/**
	 * 构造函数
	 */
	public Recommend() {
		
	}
	
	/**
	 * 构造函数
	 * @param obj
	 * @throws JSONException 
	 */
	public Recommend(JSONObject obj) throws JSONException {
		// getInt maps a JSON null to "0", so a null mark parses as 0.0; a missing key throws
		// JSONException, and a non-numeric or empty string throws NumberFormatException out of the
		// constructor.
		mark =  Double.parseDouble(getInt(obj,"br_mark"));
		mark_tuijian =  Double.parseDouble(getInt(obj,"br_mark_tuijian"));
		mark_miaoshu =  Double.parseDouble(getInt(obj,"br_mark_miaoshu"));
		comment = getString(obj, "br_commendtext");
		// uid and p_name use optString, so they may be absent; the other text fields use getString
		// and make a missing key fail the whole parse.
		uid = optString(obj, "uid");
		user_name = getString(obj, "u_name");
		// The avatar path is appended to the web root, so a missing or null avatar yields the bare
		// root URL rather than an empty string.
		user_avatar =  Constant.getWebRootUrl() + optString(obj, "u_avatar");
		inserttime = getString(obj, "inserttime");
		updatetime = getString(obj, "updatetime");
		p_name = optString(obj, "p_name");
	}
	
	/**
	 * 
	 * @param uid
	 * @param token
	 * @param bid
	 * @param pid
	 * @param recommend
	 * @param responseHandler
	 */
	public static void IsRecommend(final String uid, final String token, String bid, String pid, 
								final Recommend recommend , 
								final ObjectHttpResponseHandler responseHandler) {
		final RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("pid", pid);
		params.put("bid", bid);
		
		// The callback fills the caller's Recommend in place; marks and comment are overwritten
		// only when isrecommend is true, so an item not yet rated keeps whatever values the object
		// already held.
		HaitaoHttpClient.post("IsRecommend", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == 200) {
							recommend.isRecommend = response.getBoolean("isrecommend");
							if (recommend.isRecommend) {
								// If one of these reads throws, isRecommend and any earlier marks
								// are already set on the object when onResult reports code 1000.
								recommend.mark = response.getDouble("mark");
								recommend.mark_tuijian = response.getDouble("mark_tuijian");
								recommend.mark_miaoshu =  response.getDouble("mark_miaoshu");
								recommend.comment = response.getString("comment");
							}
							responseHandler.onResult(true, retCode, 0, null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						// A JSON error is reported as code 1000 and also printed; the Recommend
						// may already be partly updated.
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else {
					responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e) {
				// Transport failures forward the HTTP status code and exception unchanged, so the
				// code given to onResult may be an HTTP status as well as a server retCode or
				// 1000/1001.
				responseHandler.onResult(false, statusCode, 0, e);
			}
			
			@Override
			public void onSuccess(JSONArray response) {
				// A top-level JSON array is not a valid reply for this action and is reported with
				// the same 1001 code as a null object.
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	
	
	/***
	 * 有uid
	 * @param uid
	 * @param token
	 * @param bid
	 * @param pid
	 * @param recommend
	 * @param responseHandler
	 */
	public static void IsBranchRecommend(final String uid, final String token, final String bid, final String pid , 
								final Recommend recommend , 
								final ObjectHttpResponseHandler responseHandler) {
		final RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("pid", pid);
		params.put("bid", bid);
		
		HaitaoHttpClient.post("IsBranchRecommend", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == 200) {
							// Only uid is taken, from the nested data object. getJSONObject throws
							// if data is missing, which gives code 1000. optString turns a missing
							// uid into an empty string.
							recommend.uid = response.getJSONObject("data").optString("uid");
							responseHandler.onResult(true, retCode, 0, null);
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
	 * 打分
	 * @param uid
	 * @param token
	 * @param bid
	 * @param pid
	 * @param recommend
	 * @param responseHandler
	 * mark:总体评价星星
	 * mark_tuijian:推荐指数星星
	 * mark_miaoshu:描述相符星星
	 */
	public static void SetRecommend(final String uid, final String token,final String bid,final String pid, 
			String mark,String mark_tuijian,String mark_miaoshu,String like,String comment,
			final Recommend recommend,final ObjectHttpResponseHandler responseHandler) {
		final RequestParams params = new RequestParams();
		params.put("uid",uid);
		params.put("token",token);
		params.put("pid", pid);
		params.put("bid", bid);
		params.put("mark", mark);
		params.put("mark_tuijian",mark_tuijian);
		params.put("mark_miaoshu",mark_miaoshu);
		params.put("like",like);
		params.put("comment",comment);
		
		HaitaoHttpClient.post("SetRecommend", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response){
				if (response != null){
					try{
						int retCode = response.getInt("retCode");
						if (retCode == 200){
							// Only the overall mark and the like counts come back from this call;
							// mark_tuijian, mark_miaoshu and comment on the object are left
							// unchanged.
							recommend.mark = response.getDouble("mark");
							recommend.count_like = response.getString("count_like");
							recommend.count_dislike = response.getString("count_dislike");
							recommend.isRecommend = true;
							responseHandler.onResult(true, retCode, 0, null);
						} else{
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
						
					}catch (JSONException e){
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				}else{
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
	 * 获取评价
	 * @param bid
	 * @param pid
	 * @param oid
	 * @param recommend
	 * @param responseHandler
	 */
	public static void GetRecommend(String bid, String pid,String oid ,
			final Recommend recommend, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("oid", oid);
		params.put("uid",Global.uid);
		params.put("token",Global.token);
		HaitaoHttpClient.post("GetRecommend", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response){
				if (response != null){
					try{
						int retCode = response.getInt("retCode");
						if (retCode == 200){
							// The three marks are mandatory in the reply, since getDouble throws
							// and gives code 1000. Like counts and comment fall back to empty
							// strings.
							recommend.mark = response.getDouble("mark");
							recommend.mark_tuijian = response.getDouble("mark_tuijian");
							recommend.mark_miaoshu = response.getDouble("mark_miaoshu");
							recommend.count_like = response.optString("count_like");
							recommend.count_dislike = response.optString("count_dislike");
							recommend.comment = response.optString("comment");
							responseHandler.onResult(true, retCode, 0, null);	
						} else {
									responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								}
						} catch (JSONException e){
							responseHandler.onResult(false, 1000, 0, e);
							e.printStackTrace();
					}
			 }else{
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
	 * 添加多个商品评价，最后附加一条 pid 为 "0" 的整单星级评价
	 * @param recommendList
	 * @param orderHistory
	 * @param starMark
	 * @param starMarkTuiJian
	 * @param starMarkMiaoShu
	 * @param resultRecommend
	 * @param responseHandler
	 */
	public static void SetRecommendList(ArrayList<Recommend> recommendList, OrderHistory orderHistory,int starMark,int starMarkTuiJian,int starMarkMiaoShu,Recommend resultRecommend, ObjectHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("uid", Global.uid);
		params.put("token", Global.token);
		// Products are matched to reviews by position. Entry i of recommendList is paired with
		// entry i of orderdetail, so the order must hold at least as many products, in the same
		// order, or get throws IndexOutOfBoundsException.
		ArrayList<OrderProduct> productList = orderHistory.orderdetail;
		List<Map<String,String>> listOfRecommends = new ArrayList<Map<String,String>>();
		for (int i = 0;i < recommendList.size(); i ++){
			Map<String,String> mapRecommend = new HashMap<String,String>();	
			mapRecommend.put("pid",productList.get(i).pid);
			// Every product entry sends bid "0" and empty like/dislike fields.
			mapRecommend.put("bid","0");
			mapRecommend.put("oid", productList.get(i).oid);
			mapRecommend.put("br_like","");
			mapRecommend.put("br_dislike","");
			mapRecommend.put("br_mark",recommendList.get(i).mark.toString());
			mapRecommend.put("br_mark_tuijian", recommendList.get(i).mark_tuijian.toString());
			mapRecommend.put("br_mark_miaoshu", recommendList.get(i).mark_miaoshu.toString());
			mapRecommend.put("br_commendtext", recommendList.get(i).comment);
			listOfRecommends.add(mapRecommend);
			// The whole-order entry is appended inside the loop after the last product, so it is
			// sent once and always last. With an empty recommendList the loop never runs and
			// nothing is added. Example: two product reviews give three maps, with pid values p1,
			// p2, then "0".
			if (i == recommendList.size() - 1){
				Map<String,String> temp = new HashMap<String,String>();
				temp.put("pid","0");
				temp.put("bid","0");
				temp.put("oid", orderHistory.oid);
				temp.put("br_like","");
				temp.put("br_dislike","");
				// Order-level stars are ints turned into strings by concatenation, so 4 becomes
				// "4". Product marks use Double.toString, so 4.0 becomes "4.0".
				temp.put("br_mark",starMark + "");
				temp.put("br_mark_tuijian", starMarkTuiJian + "");
				temp.put("br_mark_miaoshu", starMarkMiaoShu + "");
				temp.put("br_commendtext", "");
				listOfRecommends.add(temp);
			}
		}
		// The whole list of maps goes under one "comments" key; its encoding on the wire is left
		// to RequestParams.
		params.put("comments", listOfRecommends);
		HaitaoHttpClient.post("SetRecommendList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response){
				if (response != null){
					try{
						int retCode = response.getInt("retCode");
						if (retCode == 200){
							// Only the overall mark is copied into resultRecommend; the
							// per-product Recommend objects are not touched.
							resultRecommend.mark = response.getDouble("mark"); //总体评价
							responseHandler.onResult(true, retCode, 0, null);
						} else{
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
						
					}catch (JSONException e){
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				}else{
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
	
	
	/***
	 * 获取 晒单
	 * @param uid
	 * @param recommendList
	 * @param responseHandler
	 */
	public static void GetRecommendList(String uid,ArrayList<Recommend> recommendList, ObjectHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("searchtype", 1);
		HaitaoHttpClient.post("GetRecommendList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response){
				if (response != null){
					try{
						int retCode = response.getInt("retCode");
						if (retCode == 200){
							// Each element is read field by field with optString rather than
							// through the JSON constructor, so missing keys become empty strings
							// instead of failing. Results are appended to recommendList without
							// clearing it first.
							JSONArray array = response.getJSONArray("data");
							for (int i = 0;i < array.length(); i ++){
								JSONObject recommendObject = array.getJSONObject(i);
								Recommend mRecommend = new Recommend();
								mRecommend.comment = optString(recommendObject, "br_commendtext");
								mRecommend.inserttime = optString(recommendObject, "inserttime");
								mRecommend.updatetime = optString(recommendObject, "updatetime");
								
								//分店
								Branch mBranch = new Branch();
								mBranch.cid = optString(recommendObject, "cid");
								mBranch.b_type = optString(recommendObject, "b_type");
								mBranch.b_view = optString(recommendObject, "b_view");
								mBranch.b_like = optString(recommendObject, "b_like");
								mBranch.b_dislike = optString(recommendObject, "b_dislike");
								mBranch.b_detail_text = optString(recommendObject, "b_detail_text");
								// Image paths are prefixed with the web root like the avatar, so
								// absent images become the bare root URL.
								mBranch.b_largeimage = Constant.getWebRootUrl() + optString(recommendObject, "b_largeimage");
								mBranch.b_largeimage2 = Constant.getWebRootUrl() + optString(recommendObject, "b_largeimage2");
								mBranch.b_largeimage3 = Constant.getWebRootUrl() + optString(recommendObject, "b_largeimage3");
								mBranch.b_smallimage = Constant.getWebRootUrl() + optString(recommendObject, "b_smallimage");
								mBranch.b_name = optString(recommendObject, "b_name");
								mBranch.bid = optString(recommendObject, "bid");
								
								mBranch.b_videourl = optString(recommendObject, "b_videourl");
								mBranch.keyword1 = optString(recommendObject, "b_keyword1");
								mBranch.keyword2 = optString(recommendObject, "b_keyword2");
								mBranch.keyword3 = optString(recommendObject, "b_keyword3");
								mBranch.keyword4 = optString(recommendObject, "b_keyword4");
								mBranch.keyword5 = optString(recommendObject, "b_keyword5");
								mBranch.keyword6 = optString(recommendObject, "b_keyword6");
								mBranch.keyword7 = optString(recommendObject, "b_keyword7");
								mBranch.keyword8 = optString(recommendObject, "b_keyword8");
								mBranch.keyword9 = optString(recommendObject, "b_keyword9");
								mBranch.keyword10 = optString(recommendObject, "b_keyword10");
								// optInt turns a missing, empty or null insert time into "0".
								mBranch.inserttime = optInt(recommendObject, "b_inserttime");
								
								//分店用户
								User mUser = new User();
								mUser.uid = optString(recommendObject, "uid");
								mBranch.user = mUser;
								
								mRecommend.mBranch = mBranch;
								
								recommendList.add(mRecommend);
							}
							// The count passed to onResult is the array length, which here equals
							// the number of entries appended.
							responseHandler.onResult(true, retCode, array.length(), null);
						} else{
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
						
					}catch (JSONException e){
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				}else{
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
	
	
	/***
	 * 获取指定JSONObject的String，如果返回为“null”字符串，则用“”代替
	 * @param obj
	 * @param key
	 * @return
	 * @throws JSONException 
	 */
	public static String getString(JSONObject obj, String key) throws JSONException{
		// Android's JSONObject.getString throws when the key is absent and renders a JSON null as
		// "null", which this maps to an empty string.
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
	public static String optString(JSONObject obj, String key) throws JSONException{
		// optString already returns "" for a missing key, so only the "null" rendering needs
		// replacing.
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
	public static String getInt(JSONObject obj, String key) throws JSONException{
		// Used for numeric fields that are later parsed: JSON null becomes "0" so
		// Double.parseDouble succeeds, while an empty string is returned as is.
		String ret = obj.getString(key);
		if(ret.equals("null")){
			ret = "0";
		}
		return ret;
	}
	
	/***
	 * 获取指定JSONObject的String，如果返回为“null”或无字符串，则用“0”代替
	 * @param obj
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static String optInt(JSONObject obj, String key) throws JSONException {
		String ret = obj.optString(key);
		if (ret.equals("null")) {
			ret = "0";
		}
		// Unlike getInt, an empty result is mapped as well, so a missing key also ends up as "0".
		if(ret.isEmpty()){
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
	static int parseJsonArrayToList(ArrayList<Recommend> list, JSONArray array) throws JSONException {
		// Returns how many object elements were added, and 0 for a null array. Null and non-object
		// elements are skipped. A JSONException from one element's constructor stops the loop,
		// leaving the earlier entries already in list.
		int nLen = 0;
		if(null != array){
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.optJSONObject(i);
				if(null == obj){
					continue;
				}
				Recommend baseObj = new Recommend(obj);
				list.add(baseObj);
				nLen++;
			}
		}
		return nLen;
	}
}
