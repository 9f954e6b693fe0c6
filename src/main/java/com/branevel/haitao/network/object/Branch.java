/*
 * Holds one shared post (images, text, up to ten keywords, author, recommends, comments and
 * related posts) and the server calls that read and write it. The no-argument constructor makes a
 * draft for the logged-in user; the JSON constructor parses a list entry. The static getBranchList
 * overloads append pages to a caller's list, getBranchDetail refreshes this object in place,
 * addBranch submits a new post and UploadImage stores an uploaded image's path in this object.
 * Every call reports through ObjectHttpResponseHandler.onResult(success, code, count, error), with
 * 1000 for a JSON error and 1001 for a null or array reply.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
	public String  bid;
	public String  cid ;
	public String  uid;
	public String  b_type;
	public String  b_name;
	public String  b_smallimage ;
	public String  b_largeimage ;
	public String  b_largeimage2;
	public String  b_largeimage3;
	public String  b_videourl ;
	public String  html ;
	public String 	b_detail_text ;
	public String  b_like ;
	public String  b_dislike ;
	public String  b_view ;
	public String inserttime;
	public User user;
	public boolean isMeRecommended; //登陆用户和这篇据是否已经底过赞了
	public boolean isMeFavorited; //登陆用户和这篇据是否已经收藏了
	public String keyword1 ;
	public String keyword2;
	public String keyword3;
	public String keyword4;
	public String keyword5;
	public String keyword6;
	public String keyword7;
	public String keyword8;
	public String keyword9;
	public String keyword10;
	
	public ArrayList<Recommend> branch_recommend; //赞 红人堂
	public ArrayList<Recommend> branch_comment; //吐曹 黑人堂
	public ArrayList<Branch> branch_related; //相关分享
	
	/**
	 * Draft defaults: bid, inserttime and the keywords stay null, and the image slots start as ""
	 * because UploadImage calls isEmpty on them to find a free slot.
	 */
	public Branch() {
		user = new User();
		branch_recommend = new ArrayList<Recommend>();
		branch_comment=  new ArrayList<Recommend>();
		branch_related = new ArrayList<Branch>();
		
		cid = "0";
		uid = Global.uid;
		b_type = "";
		b_name ="";
		b_smallimage = "";
		b_largeimage = "";
		b_largeimage2 = "";
		b_largeimage3 = "";
		b_videourl = "";
		html = "";
		b_detail_text = "";

		b_like = "";
		b_dislike = "";
		b_view = "";
		
		user = new User();
		isMeRecommended = false;
		isMeFavorited  = false;
	}
	/**
	 * Uses the opt helpers, so missing keys give "" (or "0" for ids) instead of throwing. Image
	 * and html paths get the web root in front even when empty. inserttime is read from
	 * "updatetime".
	 */
	public Branch(JSONObject object) throws JSONException {
		user = new User();
		branch_recommend = new ArrayList<Recommend>();
		branch_comment=  new ArrayList<Recommend>();
		branch_related = new ArrayList<Branch>();
		
		bid = optInt(object,"bid");
		cid = optInt(object,"cid");
		uid = optInt(object,"uid");
		b_type = optString(object,"b_type");
		b_name = optString(object,"b_name");
		b_smallimage = Constant.getWebRootUrl() + optString(object,"b_smallimage");
		b_largeimage = Constant.getWebRootUrl() + optString(object,"b_largeimage");
		b_largeimage2 = Constant.getWebRootUrl() + optString(object,"b_largeimage2");
		b_largeimage3 = Constant.getWebRootUrl() + optString(object,"b_largeimage3");
		b_videourl = optString(object,"b_videourl");
		html = Constant.getWebRootUrl() +optString(object,"html");
		b_detail_text = optString(object,"b_detail_text");

		b_like = optString(object,"b_like");
		b_dislike = optString(object,"b_dislike");
		b_view = optString(object,"b_view");
		inserttime = optString(object,"updatetime");
		
		user.assignUserValue(object.optJSONObject("user"));	
		
		// True only when br_like is exactly "1"; a missing or other value gives false.
		if(object.optJSONObject("me_recommend") != null) {
			isMeRecommended = object.optJSONObject("me_recommend").optString("br_like").equals("1");
		}else {
			isMeRecommended = false;
		}		
		
		if(object.optJSONObject("me_favority") != null) {
			// Compares gz_uid with this post's uid, parsed above, not with Global.uid, so it must
			// run after uid is set. Example: with uid missing it is "0", and only a gz_uid of "0"
			// matches.
			isMeFavorited = object.optJSONObject("me_favority").optString("gz_uid").equals(uid);
		}else {
			isMeFavorited = false;
		}		
		
		// A JSON null keyword becomes empty, as the other fields do.
		keyword1 = optString(object, "keyword1");
		keyword2 = optString(object, "keyword2");
		keyword3 = optString(object, "keyword3");
		keyword4 = optString(object, "keyword4");
		keyword5 = optString(object, "keyword5");
		keyword6 = optString(object, "keyword6");
		keyword7 = optString(object, "keyword7");
		keyword8 = optString(object, "keyword8");
		keyword9 = optString(object, "keyword9");
		keyword10 = optString(object, "keyword10");
	}
	
    /**
     * Same null mapping as optString, but a missing key throws.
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
     * org.json's optString gives "" for a missing key and the text "null" for JSON null; both end
     * up as "".
     */
    public String optString(JSONObject object, String key) 
    		throws JSONException {
    	String ret = object.optString(key);
		if (ret.equals("null")) {
			ret = "";
		}
		
		return ret;
    }
    
    /**
     * Returns text, not a parsed number: {"bid": null} and a missing bid both give "0", {"bid":
     * 12} gives "12", and non-numeric text passes through unchanged.
     */
    public static String optInt(JSONObject object, String key)
    		throws JSONException {
    	String ret = object.optString(key);
		if (ret.equals("null")) {
			ret = "0";
		}
		if (ret.isEmpty()) {
			ret = "0";
		}
		
		return ret;
    }
    
    /**
     * Throws on a missing key; JSON null becomes "0".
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
	 * Sends no "uid", unlike the overload below. first and count select the page; results are
	 * appended to dataList, which is not cleared here.
	 */
	public static void getBranchList(String user_uid, int categoryId, String search, int disporder, 
			int first, int count, final List<Branch> dataList, 
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("user_uid", user_uid);
		params.put("cid", categoryId);
		params.put("search", search);
		params.put("disporder", disporder);
		params.put("first", first);
		params.put("count", count);
		
		HaitaoHttpClient.post("GetBranchList", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override   
			public void onSuccess(JSONObject object) {
				if (object != null) {					
					try {
						int retCode = object.getInt("retCode");
						if (retCode == 200) {
							JSONArray array = object.getJSONArray("data");
							// The count is the number of object entries added by this reply.
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, array), null);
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}
			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Same as the overload above, plus the viewer's id sent as "uid".
	 */
	public static void getBranchList(String me_uid, String user_uid, int categoryId, String search, int disporder, 
			int first, int count, final List<Branch> dataList, 
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", me_uid);
		params.put("user_uid", user_uid);
		params.put("cid", categoryId);
		params.put("search", search);
		params.put("disporder", disporder);
		params.put("first", first);
		params.put("count", count);
		
		HaitaoHttpClient.post("GetBranchList", params,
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
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * bid must already be set, since it is the only key sent besides Global.uid. Fields change
	 * only when the callback runs, so reads made right after this call still see the old values.
	 */
	public void getBranchDetail(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("uid", Global.uid);
		
		HaitaoHttpClient.post("GetBranchDetailAll", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override   
			public void onSuccess(JSONObject object) {
				if (object != null) {					
					try {
						int retCode = object.getInt("retCode");
						if (retCode == 200) {
							JSONObject jsonObject = object.getJSONObject("data");
							
							b_like = optString(jsonObject,"b_like");
							b_view = optString(jsonObject,"b_view");
							html = Constant.getWebRootUrl() +optString(jsonObject,"html");
							
							// Uses optString, not optInt, so a JSON null id becomes "" here, while
							// the JSON constructor gives "0".
							bid = optString(jsonObject,"bid");
							cid = optString(jsonObject,"cid");
							uid = optString(jsonObject,"uid");
							b_type = optString(jsonObject,"b_type");
							b_name = optString(jsonObject,"b_name");
							b_smallimage = Constant.getWebRootUrl() + optString(jsonObject,"b_smallimage");
							b_largeimage = Constant.getWebRootUrl() + optString(jsonObject,"b_largeimage");
							b_largeimage2 = Constant.getWebRootUrl() + optString(jsonObject,"b_largeimage2");
							b_largeimage3 = Constant.getWebRootUrl() + optString(jsonObject,"b_largeimage3");
							b_videourl = optString(jsonObject,"b_videourl");
							html = Constant.getWebRootUrl() + optString(jsonObject,"html");
							b_detail_text = optString(jsonObject,"b_detail_text");

							b_like = optString(jsonObject,"b_like");
							b_dislike = optString(jsonObject,"b_dislike");
							b_view = optString(jsonObject,"b_view");
							inserttime = optString(jsonObject,"updatetime");
							keyword1 = optString(jsonObject, "keyword1");
							keyword2 = optString(jsonObject, "keyword2");
							keyword3 = optString(jsonObject, "keyword3");
							keyword4 = optString(jsonObject, "keyword4");
							keyword5 = optString(jsonObject, "keyword5");
							keyword6 = optString(jsonObject, "keyword6");
							keyword7 = optString(jsonObject, "keyword7");
							keyword8 = optString(jsonObject, "keyword8");
							keyword9 = optString(jsonObject, "keyword9");
							keyword10 = optString(jsonObject, "keyword10");
							
							user.assignUserValue(jsonObject.optJSONObject("user"));	
							
							
							JSONArray array_branch_recommend = jsonObject.optJSONArray("recommend"); //赞 红人堂
							// An existing list is cleared and refilled in place, so a view holding
							// that list sees the new rows. A missing array swaps in a new empty
							// list, leaving any holder of the old one with stale rows.
							if(array_branch_recommend != null) {
								if(branch_recommend == null) {
									branch_recommend = new ArrayList<Recommend>();
								}else {
									branch_recommend.clear();
								}
								
								Recommend.parseJsonArrayToList(branch_recommend ,array_branch_recommend);
							}else {
								branch_recommend = new ArrayList<Recommend>();
							}
							

							JSONArray array_branch_comment = jsonObject.optJSONArray("comment"); //吐曹 黑人堂
							if(array_branch_comment != null) {
								if(branch_comment == null) {
									branch_comment = new ArrayList<Recommend>();
								}else {
									branch_comment.clear();
								}
								
								Recommend.parseJsonArrayToList(branch_comment ,array_branch_comment);
							}else {
								branch_comment = new ArrayList<Recommend>();
							}

							JSONArray array_branch_related = jsonObject.optJSONArray("related"); //相关分享
							if(array_branch_related != null) {
								if(branch_related == null) {
									branch_related = new ArrayList<Branch>();
								}else {
									branch_related.clear();
								}
								
								// Related posts go through the JSON constructor, so their paths
								// get the web root too.
								Branch.parseJsonArrayToList(branch_related ,array_branch_related);
							}else {
								branch_related = new ArrayList<Branch>();
							}
							
							// Success reports a count of 0; the data lives in this object, not in
							// a list.
							responseHandler.onResult(true, retCode, 0, null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						// Fields assigned before the failing read keep their new values, so the
						// object can be partly updated.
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
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
    
    /**
     * Entries that are not JSON objects are skipped and not counted.
     */
    static int parseJsonArrayToList(List<Branch> list, JSONArray array)
    		throws JSONException {
		int nLen = 0;
		
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				
				if (obj != null) {
					Branch baseObj = new Branch(obj);

					list.add(baseObj);
					nLen ++;
				}
			}
		}
		
		return nLen;
	}
    
    /**
     * The image values are sent as given, with no web root added. The detail text goes under the
     * key "b_detailtext". mList must not be null, since its size is read.
     */
    public static void addBranch (String uid, String token, String cid, 
    			String b_type, String b_name, String b_largeimage, 
			    String b_largeimage2, String b_largeimage3, String b_smallimage, 
			    String b_detail_text, ArrayList<String> mList,
			    final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("cid", cid);
		params.put("b_type", b_type);
		params.put("b_name", b_name);
		params.put("b_largeimage", b_largeimage);
		params.put("b_largeimage2", b_largeimage2);
		params.put("b_largeimage3", b_largeimage3); 
		params.put("b_smallimage", b_smallimage); 
		params.put("b_detailtext", b_detail_text);
		// Keywords are numbered from 1 in list order: ["a","b"] sends keyword1=a and keyword2=b,
		// and nothing is sent for the rest.
		for(int i = 0; i < mList.size(); i ++){
			int num = i + 1;
			String keyword = "keyword"+num;
			params.put(keyword, mList.get(i));
		}
		
		
		HaitaoHttpClient.post("AddBranch", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override   
			public void onSuccess(JSONObject object) {
				if (object != null) {					
					try {
						int retCode = object.getInt("retCode");
						if (retCode == 200) {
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}
			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}

	public void UploadImage (InputStream is, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", Global.uid);
		params.put("token", Global.token);

		// The file name uses this object's uid field, which a draft takes from Global.uid, while
		// the login fields come from Global directly.
		params.put("user_avatar", is, uid + ".jpg");
		
		HaitaoHttpClient.post("UploadBranchImage", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler(){
			@Override   
			public void onSuccess(JSONObject object) {
				if (object != null) {					
					try {
						int retCode = object.getInt("retCode");
						// Only a 200 reply fills a slot, so a refused upload stores nothing and
						// reports the server's code; a 200 reply without img_avatar throws and
						// reports 1000. With all three slots taken, the URL is dropped. The stored
						// value has no web root in front.
						if (retCode == 200) {
							// fill the first free image slot with the uploaded image
							if (b_largeimage.isEmpty()) {
								b_largeimage = object.getString("img_avatar");
							} else if (b_largeimage2.isEmpty()) {
								b_largeimage2 = object.getString("img_avatar");
							} else if (b_largeimage3.isEmpty()) {
								b_largeimage3 = object.getString("img_avatar");
							}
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
			public void onFailure(int statusCode, Throwable throwable) {
				// Transport failures pass the HTTP status through as the code.
				responseHandler.onResult(false, statusCode, 0, throwable);
			}
			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
}
