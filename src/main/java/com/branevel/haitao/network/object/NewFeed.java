/*
 * Fetches a user's feed and fills a caller-supplied NewFeed with three lists: follow items, likes
 * and recommendations. GetNewFeeds posts uid and token. On a retCode 200 reply it walks the
 * "fensies", "likes" and "recommends" arrays in that order, building each item from one flat JSON
 * object whose keys hold product, branch and user fields side by side. Image paths become full
 * URLs by prefixing Constant.getWebRootUrl(). Results reach the caller only through
 * ObjectHttpResponseHandler.onResult, with the server code, 1000 for a parse error, or 1001 for a
 * missing or array-shaped body.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFeed {
	/**
	 * Filled from the "fensies" array, one Guanzhu per element.
	 */
	public ArrayList<Guanzhu>	  mFensiList  = new ArrayList<Guanzhu>();
	public ArrayList<Recommend>	  mLikeList  = new ArrayList<Recommend>();
	public ArrayList<Recommend>	  mRecommendList  = new ArrayList<Recommend>();
	

	/**
	 * The lists are new at this point, so the clear calls leave them empty as they already were.
	 */
	public NewFeed(){
		mFensiList.clear();
		mLikeList.clear();
		mRecommendList.clear();
	}

	/**
	 * The three lists of mNewFeed are appended to, not reset, so a reused instance keeps the items
	 * from earlier calls.
	 */
	public static void GetNewFeeds(String uid,String token,
			final NewFeed mNewFeed,
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("uid", uid);
		params.put("token", token);

		HaitaoHttpClient.post("GetNewFeeds", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {

					@Override
					public void onSuccess(JSONArray array) {
						// A body that parses as an array is treated as malformed and reported with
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

								// A missing retCode throws JSONException, which is reported below
								// as 1000.
								int retCode = object.getInt("retCode");

								if (retCode == 200) {

									// getJSONArray throws if "fensies" is absent, and that stops
									// the parse before likes and recommends are read.
									JSONArray array = object.getJSONArray("fensies");

									for( int i = 0; i < array.length(); i++){
										Guanzhu mGuanzhu = new Guanzhu();
										JSONObject object1 = array.getJSONObject(i);		
										
										// Each follow item reads its follow record, a product, a
										// branch, the branch author and two users, all from the
										// same flat object.
										mGuanzhu.gz_id       = optString(object1, "gz_id");
										mGuanzhu.gz_type      = optString(object1, "gz_type");
										mGuanzhu.gz_uid 		= optString(object1, "gz_uid");
				              		    mGuanzhu.gz_friendid 	= optString(object1, "gz_friendid");
				              		    mGuanzhu.gz_pid		= optString(object1, "gz_pid");
				              		    mGuanzhu.gz_bid		= optString(object1, "gz_bid");
								        
				              		    Product mProdcut = new Product();
										mProdcut.pid       			= optString(object1, "pid");
										mProdcut.cid       			= optString(object1, "cid");
										mProdcut.p_type       		= optString(object1, "p_type");
										mProdcut.p_name       		= optString(object1, "p_name");
										// optString gives "" for a missing key, so an absent image
										// still yields the bare root URL rather than null.
										mProdcut.p_imageurl       		= Constant.getWebRootUrl() + optString(object1, "p_imageurl");
										mProdcut.p_imageurl2       	= Constant.getWebRootUrl() + optString(object1, "p_imageurl2");
										mProdcut.p_imageurl3       	= Constant.getWebRootUrl() + optString(object1, "p_imageurl3");
										mProdcut.p_smallimage       = Constant.getWebRootUrl() + optString(object1, "p_smallimage");
										mProdcut.p_detail_text       = optString(object1, "p_detail_text");
										mProdcut.p_like       		= optString(object1, "p_like");
										mProdcut.p_dislike      	= optString(object1, "p_dislike");
										mProdcut.p_view       		= optString(object1, "p_view");
										mProdcut.p_recommends      	= optString(object1, "p_recommends");
										mProdcut.p_totalbuycount    = optString(object1, "p_totalbycount");
										mProdcut.pu_price       	= optString(object1, "pu_price");
										mProdcut.pu_point       	= optString(object1, "pu_point");
										mGuanzhu.mProduct   = mProdcut;
										
										Branch mBranch = new Branch();
										// Branch keywords here come from the b_keyword keys, while
										// the likes and recommends arrays use plain keyword keys.
										mBranch.bid		            	= optString(object1, "bid");//分享编号
										mBranch.cid		            	= optString(object1, "cid");//分享类别编号
										mBranch.uid		            	= optString(object1, "uid");//分享者user编号
										mBranch.b_type		        = optString(object1, "b_type");//标签
										mBranch.b_name		        = optString(object1, "b_name");//分享标题
										mBranch.b_largeimage		= Constant.getWebRootUrl() + optString(object1, "b_largeimage");//大图
										mBranch.b_smallimage		= Constant.getWebRootUrl() + optString(object1, "b_smallimage");//小图 
										mBranch.b_videourl	        = optString(object1, "b_videourl");//视频连接
										mBranch.b_detail_text		= optString(object1, "b_detail_text");//详细文本
										mBranch.b_like		        = optString(object1, "b_like");//分享赞数
										mBranch.b_dislike		    = optString(object1, "b_dislike");//分享踩数
										mBranch.b_view		        = optString(object1, "b_view");//分享浏览数
										mBranch.keyword1	        = optString(object1, "b_keyword1");//自定义关键字1
										mBranch.keyword2		    = optString(object1, "b_keyword2");//自定义关键字2
										mBranch.keyword3		    = optString(object1, "b_keyword3");//自定义关键字3
										mBranch.keyword4	        = optString(object1, "b_keyword4");//自定义关键字4
										mBranch.keyword5	        = optString(object1, "b_keyword5");//自定义关键字5
										mBranch.keyword6	        = optString(object1, "b_keyword6");//自定义关键字6
										mBranch.keyword7	        = optString(object1, "b_keyword7");//自定义关键字7
										mBranch.keyword8	        = optString(object1, "b_keyword8");//自定义关键字8
										mBranch.keyword9	        = optString(object1, "b_keyword9");//自定义关键字9
										mBranch.keyword10	        = optString(object1, "b_keyword10");//自定义关键字10
										mBranch.inserttime	        = optString(object1, "inserttime");//插入date/time
										// True only when br_like is exactly "1"; "0", "" or any
										// other text gives false.
										mBranch.isMeRecommended	= optString(object1, "br_like").equals("1");
										
										// The branch author carries only a name and an avatar,
										// read from the b_u_ keys.
										User tempUser = new User();
										tempUser.u_name = optString(object1, "b_u_name");
										tempUser.u_avatar = Constant.getWebRootUrl() + optString(object1, "b_u_avatar");
										mBranch.user = tempUser;

										mGuanzhu.mBranch = mBranch;
										
										// First user, built from the unprefixed user keys, with
										// its uid taken from gz_uid, the same value stored in
										// gz_uid above.
										User mUser = new User();
										
										mUser.uid       			= optString(object1, "gz_uid");//用户编码/账号
										mUser.weixin_id 			= optString(object1, "weixin_id");//微信账号
										mUser.qq_id  				= optString(object1, "qq_id");//qq帐号
										mUser.weibo_id  			= optString(object1, "weibo_id");//新浪微博账号
										mUser.u_name  				= optString(object1, "u_name");//用户名称
										mUser.u_description       	= optString(object1, "u_description");//用户个性签名
										mUser.u_phone  				= optString(object1, "u_phone");//电话
										mUser.u_avatar  			= Constant.getWebRootUrl() + optString(object1, "u_avatar");//用户头像
										mUser.deviceid  			= optString(object1, "deviceid");//设备ID
										mUser.u_point  				= optString(object1, "u_point");//用户积分
										mGuanzhu.mFensiedUser = mUser;
										
										// Second user, read from the f_-prefixed keys; it carries
										// only id, name, description and avatar.
										User mUser1 = new User();
										
										mUser1.uid       			= optString(object1, "f_uid");//用户编码/账号
										mUser1.u_name       		= optString(object1, "f_u_name");//用户名称
										mUser1.u_description       	= optString(object1, "f_u_description");//用户个性签名
										mUser1.u_avatar    			= Constant.getWebRootUrl() + optString(object1, "f_u_avatar");//用户头像
                                        mGuanzhu.mGuanzhuedUser = mUser1;
                                        
                                        // Items are added as they are built, so a JSONException in
                                        // a later element leaves the earlier items in the list.
                                        mNewFeed.mFensiList.add(mGuanzhu);
									}
									
									
									// getJSONArray throws if "likes" is absent, after all follow
									// items are already added. Each like pairs the liking user
									// with a branch.
									JSONArray arrayLikes = object.getJSONArray("likes");

									for( int i = 0; i < arrayLikes.length(); i++){
										Recommend mLike = new Recommend();
										Branch mBranch = new Branch();
										JSONObject object1 = arrayLikes.getJSONObject(i);		
										
										mLike.uid       			= optString(object1, "uid");//赞用户user编号
										mLike.user_name       		= optString(object1, "u_name");//赞用户名称
										mLike.user_avatar       	= Constant.getWebRootUrl() + optString(object1, "u_avatar");//赞用户头像
										// The branch id is kept both on the Recommend and in its
										// nested Branch.
										mLike.bid      			    = optString(object1, "bid"); //shareid
										mLike.inserttime			= optString(object1, "inserttime");
										
										mBranch.bid		            	= optString(object1, "bid");//分享编号
										mBranch.b_name		        = optString(object1, "b_name");//分享标题
										mBranch.b_type		        = optString(object1, "b_type");//标签
										mBranch.b_detail_text		= optString(object1, "b_detail_text");//详细文本
										mBranch.b_like		        = optString(object1, "b_like");//赞数
										mBranch.b_view		        = optString(object1, "b_view");//浏览数
										mBranch.b_smallimage		= Constant.getWebRootUrl() + optString(object1, "b_smallimage");//小图
										mBranch.b_largeimage		= Constant.getWebRootUrl() + optString(object1, "b_largeimage");//大图
										// The second and third large images are read only for
										// likes and recommends, not for follow items.
										mBranch.b_largeimage2		= Constant.getWebRootUrl() + optString(object1, "b_largeimage2");
										mBranch.b_largeimage3		= Constant.getWebRootUrl() + optString(object1, "b_largeimage3");
										mBranch.inserttime	        = optString(object1, "inserttime");//插入date/time
										mBranch.keyword1	        = optString(object1, "keyword1");//自定义关键字1
										mBranch.keyword2		    = optString(object1, "keyword2");//自定义关键字2
										mBranch.keyword3		    = optString(object1, "keyword3");//自定义关键字3
										mBranch.keyword4	        = optString(object1, "keyword4");//自定义关键字4
										mBranch.keyword5	        = optString(object1, "keyword5");//自定义关键字5
										mBranch.keyword6	        = optString(object1, "keyword6");//自定义关键字6
										mBranch.keyword7	        = optString(object1, "keyword7");//自定义关键字7
										mBranch.keyword8	        = optString(object1, "keyword8");//自定义关键字8
										mBranch.keyword9	        = optString(object1, "keyword9");//自定义关键字9
										mBranch.keyword10	        = optString(object1, "keyword10");//自定义关键字10
										mLike.mBranch		= mBranch;
										
                                        mNewFeed.mLikeList.add(mLike);
									}
									
									// Recommendations reuse the Recommend type and add the comment
									// text from br_commendtext; a missing array throws after the
									// first two lists are filled.
									JSONArray arrayRecommends = object.getJSONArray("recommends");

									for( int i = 0; i < arrayRecommends.length(); i++){
										Recommend mRecommend = new Recommend();
										Branch mBranch = new Branch();
										JSONObject object1 = arrayRecommends.getJSONObject(i);		
										
										mRecommend.uid       		= optString(object1, "uid");//推荐用户user编号
										mRecommend.user_name       	= optString(object1, "u_name");//推荐用户名称
										mRecommend.user_avatar 		= Constant.getWebRootUrl()  + optString(object1, "u_avatar");//推荐用户头像
										mRecommend.comment     		= optString(object1, "br_commendtext");//推荐文本
										mRecommend.bid      	    = optString(object1, "bid"); //shareid
										mRecommend.inserttime		= optString(object1, "inserttime");
										
										mBranch.bid		            	= optString(object1, "bid");//分享编号
										mBranch.b_name		        = optString(object1, "b_name");//分享标题
										mBranch.b_type		        = optString(object1, "b_type");//标签
										mBranch.b_detail_text		= optString(object1, "b_detail_text");//详细文本
										mBranch.b_like		        = optString(object1, "b_like");//赞数
										mBranch.b_view		        = optString(object1, "b_view");//浏览数
										mBranch.b_smallimage		= Constant.getWebRootUrl() + optString(object1, "b_smallimage");//小图
										mBranch.b_largeimage		= Constant.getWebRootUrl() + optString(object1, "b_largeimage");//大图
										mBranch.b_largeimage2		= Constant.getWebRootUrl() + optString(object1, "b_largeimage2");
										mBranch.b_largeimage3		= Constant.getWebRootUrl() + optString(object1, "b_largeimage3");
										mBranch.inserttime	        = optString(object1, "inserttime");//插入date/time
										mBranch.keyword1	        = optString(object1, "keyword1");//自定义关键字1
										mBranch.keyword2		    = optString(object1, "keyword2");//自定义关键字2
										mBranch.keyword3		    = optString(object1, "keyword3");//自定义关键字3
										mBranch.keyword4	        = optString(object1, "keyword4");//自定义关键字4
										mBranch.keyword5	        = optString(object1, "keyword5");//自定义关键字5
										mBranch.keyword6	        = optString(object1, "keyword6");//自定义关键字6
										mBranch.keyword7	        = optString(object1, "keyword7");//自定义关键字7
										mBranch.keyword8	        = optString(object1, "keyword8");//自定义关键字8
										mBranch.keyword9	        = optString(object1, "keyword9");//自定义关键字9
										mBranch.keyword10	        = optString(object1, "keyword10");//自定义关键字10
										mRecommend.mBranch		= mBranch;
										
                                        mNewFeed.mRecommendList.add(mRecommend);
									}
									
									
									// totalCount is the length of the fensies array only; likes
									// and recommends are not counted in it.
									responseHandler.onResult(true, retCode, array.length(), null);
								} else {

									responseHandler.onResult(false, retCode, 0,
											new Throwable(
													"Server Response Error"));
								}

							} catch (JSONException e) {
								// The lists may already hold items parsed before the failure.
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

	/**
	 * A missing key throws JSONException; the text "null" becomes "".
	 */
	public static String getString(JSONObject object, String key)
			throws JSONException {
		String ret = object.getString(key);

		if (ret.equals("null"))
			ret = "";

		return ret;
	}

	/**
	 * Unlike getString, a missing key gives "" instead of throwing, and the text "null" also
	 * becomes "".
	 */
	public static String optString(JSONObject object, String key)
			throws JSONException {
		String ret = object.optString(key);

		if (ret.equals("null"))
			ret = "";

		return ret;
	}

	/**
	 * Returns a String, with "0" in place of the text "null".
	 */
	public static String getInt(JSONObject object, String key)
			throws JSONException {
		String ret = object.getString(key);

		if (ret.equals("null"))
			ret = "0";

		return ret;
	}
}
