/*
 * Represents one user shipping address and wraps the address-book requests sent through
 * HaitaoHttpClient. Instances are built from credentials and filled in by the caller, or parsed
 * from a server JSON object. Their fields become POST parameters, and uaid ties an instance to its
 * server record. Each request reports through ObjectHttpResponseHandler.onResult: 200 on success,
 * the server retCode when the call is rejected, 1000 when the reply cannot be parsed, 1001 for a
 * null or array reply, and the HTTP status on transport failure.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Global;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddress {
	/**
	 * Server id of the record. It is set by parsing, by a successful CreateShippingAddress or by
	 * GetDefaultShippingAddress, and the modify, set-default and delete calls send it to pick the
	 * record.
	 */
	public String uaid;
	public String uid;
	public String token;
	public String handphone;
	public String pro_id;
	public String city_id;
	public String address;
	public String realname;
	public String proof_number;
	/**
	 * Read from JSON only; no request here sends it.
	 */
	public int isdefault;
	
	/**
	 * Only the credentials are set here; the other String fields stay null until the caller fills
	 * them.
	 */
	public ShippingAddress(String userId,String user_token){
		uid=userId;
		token=user_token;
	}
	/**
	 * uid and token come from Global, not from the JSON. Each key is required, or JSONException is
	 * thrown. isdefault must be numeric, so a JSON null there throws.
	 */
	public ShippingAddress(JSONObject jo) throws JSONException{
		uid=Global.uid;
		token=Global.token;
		uaid=getString(jo, "uaid");
		handphone=getString(jo, "handphone");
		pro_id=getString(jo, "pro_id");
		city_id=getString(jo, "city_id");
		address=getString(jo, "address");
		realname=getString(jo, "realname");
		proof_number=getString(jo, "proof_number");
		isdefault=jo.getInt("isdefault");
	}
	/**
	 * org.json renders a JSON null as the text "null", which is mapped here to "". A missing key
	 * still throws JSONException.
	 */
	public String getString(JSONObject jo,String key) throws JSONException{
		String s=jo.getString(key);
		if(s.equals("null"))s="";
		return s;
	}
	public String getInt(JSONObject jo,String key) throws JSONException{
		String s=jo.getString(key);
		if(s.equals("null"))s="0";
		return s;
	}
    /**
     * Lenient lookup for numeric ids: a missing, null or empty value gives "0", so {} yields "0"
     * and {"pro_id":12} yields "12". Because it uses optString, it does not throw.
     */
    public static String optInt(JSONObject item, String key) throws JSONException{
    	String s= item.optString(key);
    	if(s.equals("null"))s="0";
    	if(s.isEmpty())s="0";
		return s;
    }
    /**
     * A missing key and a JSON null both give "".
     */
    public String optString(JSONObject item, String key) throws JSONException{
    	String s= item.optString(key);
    	if(s.equals("null"))s="";
		return s;
    }
    /**
     * Appends one ShippingAddress per object element, without clearing the list, and returns how
     * many were added. So [{...}, 5, {...}] returns 2, and a null array returns 0. If a
     * constructor fails, the exception is thrown after the earlier elements were already added.
     */
    static int parseJsonArrayToList(List<ShippingAddress> list,JSONArray data) throws JSONException{
		int nLen=0;
		if(data!=null){
			for (int i=0;i<data.length();i++){
				JSONObject item = data.optJSONObject(i);
				if(item!=null){
					ShippingAddress baseObj=new ShippingAddress(item);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}
	
	/**
	 * uaid is not sent. On success the server's id is stored, so later modify, set-default or
	 * delete calls on this instance target the new record.
	 */
	public void CreateShippingAddress(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("pro_id", pro_id);
	    params.put("city_id", city_id);
	    params.put("address", address);
	    params.put("handphone", handphone);
	    params.put("realname", realname);
	    params.put("proof_number", proof_number);
	    
	    // Each branch ends in one onResult call, with a count of 0 throughout.
	    HaitaoHttpClient.post("CreateShippingAddress", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							// Stored before onResult so the callback already sees it. A 200 reply
							// that lacks uaid lands in the catch and reports 1000.
							uaid=response.getString("uaid");
							responseHandler.onResult(true,retCode, 0, null);
						}
						else{
							// A non-200 retCode becomes the error code, paired with a generic
							// Throwable; the rest of the reply is not read.
							responseHandler.onResult(false,retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false,1000, 0, e);
						e.printStackTrace();
					}
	    		}else{
	    			responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	    		}
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Throwable e) {
	        	responseHandler.onResult(false,statusCode, 0, e);
	        }
	        @Override
	        public void onSuccess(JSONArray response) {
	        	// A top-level array is rejected with the same 1001 code as a null object.
	        	responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	        }
	    });
	}
	
	/**
	 * Needs uaid already set by creation or parsing. It sends every local field and changes
	 * nothing locally on success.
	 */
	public void ModifyShippingAddress(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uaid", uaid);
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("pro_id", pro_id);
	    params.put("city_id", city_id);
	    params.put("address", address);
	    params.put("handphone", handphone);
	    params.put("realname", realname);
	    params.put("proof_number", proof_number);
	    
	    HaitaoHttpClient.post("ModifyShippingAddress", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							responseHandler.onResult(true,retCode, 0, null);
						}
						else{
							responseHandler.onResult(false,retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false,1000, 0, e);
						e.printStackTrace();
					}
	    		}else{
	    			responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	    		}
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Throwable e) {
	        	responseHandler.onResult(false,statusCode, 0, e);
	        }
	        @Override
	        public void onSuccess(JSONArray response) {
	        	responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	        }
	    });
	}
	
	/**
	 * The local isdefault is not updated by the reply.
	 */
	public void SetDefaultShippingAddress(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
	    params.put("token", token);
	    params.put("uaid", uaid);
	    
	    HaitaoHttpClient.post("SetDefaultShippingAddress", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							responseHandler.onResult(true,retCode, 0, null);
						}
						else{
							responseHandler.onResult(false,retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false,1000, 0, e);
						e.printStackTrace();
					}
	    		}else{
	    			responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	    		}
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Throwable e) {
	        	responseHandler.onResult(false,statusCode, 0, e);
	        }
	        @Override
	        public void onSuccess(JSONArray response) {
	        	responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	        }
	    });
	}
	
	/**
	 * Overwrites this instance's fields and uaid with the server's default address. Fields are
	 * assigned in order, so a JSONException partway leaves the earlier ones updated while 1000 is
	 * reported.
	 */
	public void GetDefaultShippingAddress(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    
	    HaitaoHttpClient.post("GetDefaultShippingAddress", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							JSONObject jo=response.getJSONObject("address");
							// Plain getString keeps a JSON null as the text "null" here, unlike
							// the constructor, which maps it to "".
							uaid=jo.getString("uaid");
							realname=jo.getString("realname");
							handphone=jo.getString("handphone");
						    // A missing or null id becomes "0" instead of throwing.
						    pro_id=ShippingAddress.optInt(jo, "pro_id");
						    city_id=ShippingAddress.optInt(jo, "city_id");
							address=jo.getString("address");
							proof_number=optString(jo, "proof_number");
							isdefault=jo.getInt("isdefault");
							responseHandler.onResult(true,retCode, 0, null);
						}
						else{
							responseHandler.onResult(false,retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false,1000, 0, e);
						e.printStackTrace();
					}
	    		}else{
	    			responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	    		}
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Throwable e) {
	        	responseHandler.onResult(false,statusCode, 0, e);
	        }
	        @Override
	        public void onSuccess(JSONArray response) {
	        	responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	        }
	    });
	}
	
	/**
	 * The given credentials go into the request, but each parsed address takes uid and token from
	 * Global through the JSON constructor. Results are appended to the caller's list.
	 */
	public static void GetShippingAddressList(String userId,String user_token,final List<ShippingAddress> list,final ObjectHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
		    params.put("uid", userId);
		    params.put("token", user_token);
		    
		    HaitaoHttpClient.post("GetShippingAddressList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
		    	@Override
		        public void onSuccess(JSONObject response) {
		    		if(response!=null){
			    		try {
							int retCode=response.getInt("retCode");
							if(retCode==200){
								JSONArray ja=response.getJSONArray("data");
								// The count is the third argument: for example, three objects in
								// data give (true, 200, 3, null). A missing data key reports 1000.
								responseHandler.onResult(true,retCode, ShippingAddress.parseJsonArrayToList(list, ja), null);
							}
							else{
								responseHandler.onResult(false,retCode, 0, new Throwable("Server Response Error"));
							}
						} catch (JSONException e) {
							responseHandler.onResult(false,1000, 0, e);
							e.printStackTrace();
						}
		    		}else{
		    			responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
		    		}
		        }
		        
		        @Override
		        public void onFailure(int statusCode, Throwable e) {
		        	responseHandler.onResult(false,statusCode, 0, e);
		        }
		        @Override
		        public void onSuccess(JSONArray response) {
		        	responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
		        }
		    });
		}
	/**
	 * Removes the record named by uaid on the server; this instance is left unchanged.
	 */
	public void DeleteShippingAddress(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("uaid",uaid);
	    
	    HaitaoHttpClient.post("DeleteShippingAddress", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							responseHandler.onResult(true,retCode, 0, null);
						}
						else{
							responseHandler.onResult(false,retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false,1000, 0, e);
						e.printStackTrace();
					}
	    		}else{
	    			responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	    		}
	        }
	        
	        @Override
	        public void onFailure(int statusCode, Throwable e) {
	        	responseHandler.onResult(false,statusCode, 0, e);
	        }
	        @Override
	        public void onSuccess(JSONArray response) {
	        	responseHandler.onResult(false,1001, 0, new Throwable("Response Object Error"));
	        }
	    });
	}
}
