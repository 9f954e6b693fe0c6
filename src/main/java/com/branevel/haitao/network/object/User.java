/*
 * Holds one user's profile fields as strings and wraps the account endpoints of the backend. The
 * JSON constructor, GetUserInfo and assignUserValue each fill those fields from a server object;
 * they turn text "null" into empty or "0" and put the web root in front of relative avatar paths.
 * Every request method builds RequestParams, posts them by endpoint name through HaitaoHttpClient
 * and reports back through a handler. In that report retCode 200 means success and other server
 * codes are passed on, while 1000 marks a JSON parse failure and 1001 a null or array-shaped
 * reply. Signin and Signup write uid and token into the User they are given before reporting, and
 * the instance methods send this object's own uid and token, so those two fields need to be filled
 * first.
 */
package com.branevel.haitao.network.object;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.branevel.haitao.app.HaitaoApp;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.network.HaitaoHttpClient.SimpleHttpResponseHandler;
import com.branevel.haitao.utils.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	/**
	 * uid and token identify the session: every instance request sends them, and GetUserInfo,
	 * Signin and Signup overwrite them from the server reply.
	 */
	public String   uid;
	public String   token;
	
	public String   u_name;
	public String   u_description;
	public String   u_sex;
	public String   u_nickname;
	public String   u_phone;
	public String   u_avatar;
	public String   deviceid;
	public String   devicetoken;
	
	public String   u_point;
	public String   uaid;
	
	/**
	 * Counters are kept as the server's text with no numeric parsing. The JSON constructor falls
	 * back to an empty string when one is missing, while GetUserInfo reads them from the top level
	 * of its reply and fails if one is absent.
	 */
	public String fensi_cnt;
	public String guanzhu_cnt;
	public String biji_cnt;
	public String pinglun_cnt;
	public String shouzang_cnt;
	public String ready_order_cnt;
	public String process_order_cnt;
	public String complete_order_cnt;
	public String refund_order_cnt;
	
	public String weixin_id;
	public String qq_id;
	public String weibo_id;
	public String u_friendcode;
	/**
	 * Filled only by GetUserInfo, not by the JSON constructor or assignUserValue.
	 */
	public String u_owncode;
	public String processcnt;
	public String completecnt;
	public String readycnt;
	public String friend_name;
	
	/**
	 * Set by the JSON constructor from u_isfavority: any value other than the exact text "0" makes
	 * it true.
	 */
	public boolean isGuanzued;
	
	/**
	 * Leaves every field null, so uid and token must be assigned before any instance request is
	 * made, because those requests send them as parameters.
	 */
	public User () {}
	
	public User (String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	/**
	 * Keys read with getString are required and throw JSONException when absent, while keys read
	 * with optString fall back to an empty string. An entry lacking, say, u_phone therefore aborts
	 * the whole parse.
	 */
	public User (JSONObject userObj) throws JSONException {			
		uid             = getString(userObj, "uid");
		weixin_id       = getString(userObj, "weixin_id");
		qq_id           = getString(userObj, "qq_id");
		weibo_id        = getString(userObj, "weibo_id");
		token           = getString(userObj, "token");
		u_name          = getString(userObj, "u_name");
		u_description   = getString(userObj, "u_description");
		u_sex           = optString(userObj, "u_sex");
		u_nickname      = optString(userObj, "u_nickname");
		u_phone         = getString(userObj, "u_phone");
		u_avatar        = getString(userObj, "u_avatar");
		if(!u_avatar.startsWith("http://") && !u_avatar.startsWith("https://")) 
		    u_avatar    = Constant.getWebRootUrl() + u_avatar;
		deviceid        = getString(userObj, "deviceid");
		devicetoken     = getString(userObj, "devicetoken");
		
		u_point         = getString(userObj, "u_point");
		uaid            = getString(userObj, "uaid");
		
		fensi_cnt       = optString(userObj, "fensi_cnt");
		guanzhu_cnt     = optString(userObj, "guanzhu_cnt");
		biji_cnt        = optString(userObj, "biji_cnt");
		pinglun_cnt     = optString(userObj, "pinglun_cnt");
		shouzang_cnt    = optString(userObj, "shouzang_cnt");
		
		ready_order_cnt = optString(userObj, "ready_order_cnt");
		process_order_cnt  = optString(userObj, "process_order_cnt");
		complete_order_cnt = optString(userObj, "complete_order_cnt");
		refund_order_cnt   = optString(userObj, "refund_order_cnt");
		
		isGuanzued = !optString(userObj, "u_isfavority").equals("0");
	}
	
	/**
	 * Required read: throws JSONException when the key is absent, and turns a value that reads as
	 * "null" into an empty string so callers can use string methods without null checks.
	 */
	public String getString(JSONObject object, String key) throws JSONException {
		String ret = object.getString(key);
		if(ret.equals("null")) ret = "";
		return ret;
	}
	
	/**
	 * Optional read: a missing key yields an empty string, and a value that reads as "null" is
	 * also mapped to empty.
	 */
	public String optString(JSONObject object, String key) throws JSONException {
		String ret = object.optString(key);
		if(ret.equals("null")) ret = "";
		return ret;
	}
	
	/**
	 * Reads an id or count as text with "0" as the default: "null" gives "0", a missing key or ""
	 * gives "0", and "17" stays "17". It is static, so parsing code without an instance can call
	 * it too.
	 */
	public static String optInt(JSONObject object, String key) throws JSONException {
		String ret = object.optString(key);
		if(ret.equals("null")) ret = "0";
		if(ret.isEmpty()) ret = "0";
		return ret;
	}

	/**
	 * Like getString, but maps "null" to "0"; a missing key still throws.
	 */
	public String getInt(JSONObject object, String key) throws JSONException {
		String ret = object.getString(key);
		if(ret.equals("null")) ret = "0";
		return ret;
	}

	/**
	 * Plain account login: delegates with login type "0" and empty third-party ids, nickname,
	 * avatar and sex.
	 */
	public static void Signin(String uid, String password, final User user, 
		final ObjectHttpResponseHandler responseHandler) {
		Signin(uid, password, "0", "", "", "", "", "", "", user, responseHandler);
	}
	
	/**
	 * Sends every argument unchanged as a request parameter and adds the device's push client id.
	 * On success the server's uid and token are copied into user.
	 */
	public static void Signin(String uid, String password, String u_loginType,
		String qq_id, String weixin_id, String weibo_id, 
		String u_nickname, String u_avatar, String u_sex, 
		final User user,
		final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("username", uid);
		params.put("password", password);
		params.put("u_loginType", u_loginType);
		params.put("qq_id", qq_id);
		params.put("weixin_id", weixin_id);
		params.put("weibo_id", weibo_id);
		params.put("u_nickname", u_nickname);
		params.put("u_avatar", u_avatar);
		params.put("u_sex", u_sex);
		
		// The push client id is read from PushManager for the application context and sent as
		// devicecid.
		String devicecid    = PushManager.getInstance().getClientid(HaitaoApp.mApp);
		params.put("devicecid", devicecid);
		
		HaitaoHttpClient.post("Signin", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						// A reply without retCode throws here and is reported as code 1000 by the
						// catch below.
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							// uid and token are written into the caller's User before onResult, so
							// the handler can read them there; user therefore must not be null.
							user.uid = object.getString("uid");
							user.token = object.getString("token");
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						// 1000 marks a reply that did not have the expected JSON shape; the
						// exception itself is handed on as the error.
						responseHandler.onResult( false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
			// Transport or HTTP failure: the client's status code is passed through unchanged, so
			// HTTP codes and server retCodes share the same int argument.
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}
			// A top-level JSON array is never accepted as a reply here and is reported like a null
			// object, with code 1001.
			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Registers by phone number with the check code and the tuiguangma value. On success it
	 * behaves like Signin and fills uid and token of user.
	 */
	public static void Signup(String phonenum, String password, String checkcode, String tuiguangma,
			final User user, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		params.put("password", password);
		params.put("checkcode", checkcode);
		params.put("tuiguangma", tuiguangma);
		String devicecid = PushManager.getInstance().getClientid(HaitaoApp.mApp);
		params.put("devicecid", devicecid);
		
		HaitaoHttpClient.post("Signup", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							user.uid = object.getString("uid");
							user.token = object.getString("token");
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult( false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	
    public static int CHECK_TYPE_LOGIN        = 0;
	public static int CHECK_TYPE_REGISTER     = 1;
	public static int CHECK_TYPE_FINDPASSWORD = 2;
	/**
	 * checktype is meant to be one of the CHECK_TYPE values (0, 1 or 2) and is sent as a number.
	 * The returned check code reaches the handler as a string, which is null on every failure
	 * path.
	 */
	public static void GetCheckCode(String phonenum, int checktype, 
		final StringHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phonenum",  phonenum);
		params.put("checktype", checktype);
		
		HaitaoHttpClient.post("GetCheckCode", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							String checkcode = object.getString("checkcode");
							responseHandler.onResult(checkcode, retCode, null);
						} else responseHandler.onResult(null, retCode, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(null, 1000, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(null, 1001, new Throwable("Response Object Error"));
			}
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(null, statusCode, throwable);
			}
			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(null, 1001, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Sends only the phone number and check code. user is not touched, and success is reported as
	 * a boolean.
	 */
	public static void FindPassword(String phonenum, String checkcode, final User user, 
		final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		params.put("checkcode", checkcode);
		
		HaitaoHttpClient.post("FindPassword", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult( false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * Static: the caller passes uid and token explicitly instead of using an instance.
	 */
	public static void ModifyPassword(String uid, String token, String password, String oldpassword,
		final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",         uid);
		params.put("token",       token);
		params.put("password",    password);
		params.put("oldpassword", oldpassword);
		
		HaitaoHttpClient.post("ModifyPassword", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * Refreshes this instance in place using its own uid and token. On success every listed field
	 * is overwritten, including token, which takes whatever value the server returns.
	 */
	public void GetUserInfo(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",   uid);
		params.put("token", token);
		
		HaitaoHttpClient.post("GetUserInfo", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {							
							// Profile fields come from the nested "user" object, but the counters
							// further down are read from the top-level reply.
							JSONObject userObj = object.getJSONObject("user");
							uid             = getString(userObj, "uid");
							weixin_id       = getString(userObj, "weixin_id");
							qq_id           = getString(userObj, "qq_id");
							weibo_id        = getString(userObj, "weibo_id");
							token           = getString(userObj, "token");
							u_name          = getString(userObj, "u_name");
							u_description   = getString(userObj, "u_description");
							u_nickname      = optString(userObj, "u_nickname");
							u_sex           = optString(userObj, "u_sex");
							u_owncode       = optString(userObj, "u_owncode");
							friend_name     = optString(userObj, "friend_name");
							u_phone         = getString(userObj, "u_phone");
							u_avatar        = getString(userObj, "u_avatar");
							if(!u_avatar.startsWith("http://") && !u_avatar.startsWith("https://")) 
							    u_avatar    = Constant.getWebRootUrl() + u_avatar;
							deviceid        = getString(userObj, "deviceid");
							devicetoken     = getString(userObj, "devicetoken");
							
							u_point         = getString(userObj, "u_point");
							uaid            = getString(userObj, "uaid");
	
							// These use getString on the outer object, so a missing counter
							// throws. The refresh is then reported as 1000, even though the
							// profile fields above were already overwritten.
							fensi_cnt       = getString(object, "fensi_cnt");
							guanzhu_cnt     = getString(object, "guanzhu_cnt");
							biji_cnt        = getString(object, "biji_cnt");
							pinglun_cnt     = getString(object, "pinglun_cnt");
							shouzang_cnt    = getString(object, "shouzang_cnt");
							
							ready_order_cnt = getString(object, "ready_order_cnt");
							process_order_cnt  = getString(object, "process_order_cnt");
							complete_order_cnt = getString(object, "complete_order_cnt");
							refund_order_cnt   = getString(object, "refund_order_cnt");
							// Success is reported only after every field has been assigned.
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * Sends the new profile values but does not change this instance's fields; locally stored
	 * values stay stale until GetUserInfo runs again.
	 */
	public void SetUserInfo(String name, String nickname, String sex, String description,
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",           uid);
		params.put("token",         token);
		params.put("name",          name);
		params.put("u_nickname",    nickname);
		params.put("u_sex",         sex);
		params.put("u_description", description);
		
		HaitaoHttpClient.post("SetUserInfo", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * bindType is sent together with every id argument, each passed through exactly as given.
	 */
	public void BindUser(String bindType, String phonenum, String weixin_id, String weibo_id, String qq_id, 
		final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",       uid);
		params.put("token",     token);
		params.put("bindType",  bindType);
		params.put("phonenum",  phonenum);
		params.put("weixin_id", weixin_id);
		params.put("weibo_id",  weibo_id);
		params.put("qq_id",     qq_id);
		
		HaitaoHttpClient.post("BindUser", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * Uploads the stream as a file named after the uid, e.g. uid "42" gives "42.jpg". u_avatar on
	 * this instance is not updated.
	 */
	public void UploadUserImage(InputStream is,
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",             uid);
		params.put("token",           token);
		params.put("user_avatar",     is, uid + ".jpg");
		
		HaitaoHttpClient.post("UploadUserImage", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * key indexes Constant.settingKeyList, so an index outside its bounds throws
	 * ArrayIndexOutOfBoundsException before any request is made. On success the setting's "value"
	 * string is passed to the handler.
	 */
	@SuppressWarnings("deprecation")
	public static void GetSystemSetting(int key, final StringHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("key", Constant.settingKeyList[key]);
		
		HaitaoHttpClient.post("GetSystemSetting", params, new SimpleHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(object.getString("value"), retCode, null);
						} else responseHandler.onResult(null, retCode, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(null, 1000, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(null, 1001, new Throwable("Response Object Error"));
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(null, statusCode, throwable);
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(null, 1001, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Posts a new status for order oid; the account password is included among the parameters.
	 */
	public static void UpdateOrderStatus(String uid, String token, String oid, String orderstatus, String password,
			final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",         uid);
		params.put("token",       token);
		params.put("oid",         oid);
		params.put("orderstatus", orderstatus);
		params.put("password",    password);
		
		HaitaoHttpClient.post("UpdateOrderStatus", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode = object.getInt("retCode");
						if(retCode == 200) {
							responseHandler.onResult(true, retCode, 0, null);
						} else responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * Fills only a subset of fields and leaves the rest untouched; a null object changes nothing.
	 * Ids go through optInt, so a missing uid becomes "0".
	 */
	public void assignUserValue(JSONObject object) throws JSONException {
		if(object != null) {		
			uid          = optInt(object, "uid");
			weixin_id    = optInt(object, "weixin_id");
			weibo_id     = optInt(object, "weibo_id");
			qq_id        = optInt(object, "qq_id");
			// These plain optString reads fall back to empty for a missing key, but a "null" value
			// stays as the text "null". u_description instead uses getString and throws if it is
			// absent.
			u_name       = object.optString("u_name");
			u_description= getString(object, "u_description");
			u_phone      = object.optString("u_phone");
			u_avatar     = object.optString("u_avatar");
			// Same avatar rule as the constructor; a missing u_avatar reads as "", so the result
			// is the web root alone.
			if(!u_avatar.startsWith("http://") && !u_avatar.startsWith("https://"))
			    u_avatar = Constant.getWebRootUrl() + u_avatar;
			token        = object.optString("token");
			u_point      = object.optString("u_point");
		}
	}
	
	/**
	 * Requests one page of users: offset is sent as first and length as count. Parsed users are
	 * appended to mList rather than replacing its contents, and the number added is passed as the
	 * third onResult argument.
	 */
	public static void GetUserList(String uid, String token, String search, int offset, int length, 
			final ArrayList<User> mList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid",             uid);
		params.put("token",           token);
		params.put("search",          search);
		params.put("first",           offset);
		params.put("count",           length);
		
		HaitaoHttpClient.post("GetUserList", params, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				if(object != null) {
					try {
						int retCode  = object.getInt("retCode");
						if(retCode == 200) {
							JSONArray userArray = object.getJSONArray("users");
							// parseJsonArrayToList throws if an entry lacks a required key. The
							// catch then reports 1000, while entries parsed before it stay in
							// mList.
							responseHandler.onResult(true, retCode, parseJsonArrayToList(mList, userArray), null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
				} else responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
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
	 * Appends a User for each element that is a JSON object and returns how many were added.
	 * Non-object elements are skipped, so [obj, 5, obj] yields 2, and a null array yields 0.
	 */
	static int parseJsonArrayToList(List<User> list, JSONArray array) throws JSONException {
		int nLen = 0;
		if(array != null) {
			for (int i = 0; i < array.length(); i ++) {
				JSONObject obj = array.optJSONObject(i);
				if(obj != null) {
					// The constructor throws on a missing required key, which ends the loop. Users
					// already added remain in the list.
					User baseObj = new User(obj);
					list.add(baseObj);
					nLen ++;
				}
			}
		}
		return nLen;
	}

}
