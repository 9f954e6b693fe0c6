/*
 * Builds a new order from public fields and posts it to the server's "CreateOrder" call, and can
 * also post a comment change for an existing order. A caller builds it with uid and token, which
 * also creates an empty products list, then fills address and the delivery fields and calls
 * CreateOrder. CreateOrder turns the province and city ids into names through the Global lists and
 * sends each product as a map of strings. Replies come back later on a callback that reports to
 * ObjectHttpResponseHandler.onResult and may set orderTag or err_pids on this instance first.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

	public static final int ORDER_SEND_TYPE_SHIPPING = 0;
	public static final int ORDER_SEND_TYPE_SELF = 1;
	
	public String uid;
	public String token;

	public String orderTag;		// from server
	/**
	 * Defaults to "0", so the request still carries a reservetype value if the caller never sets
	 * one.
	 */
	public String reservetype = "0";
	public long reservetime;
	public String ttype;
	public String comment;
	public String password;
	public String sendtype;
	public String receivername;
	public String receiverphone;
	public String stoid;
	/**
	 * Null by default; CreateOrder reads its handphone, ids, address and realname, so it must be
	 * set before that call.
	 */
	public ShippingAddress address = null;
	/**
	 * Only the (uid, token) constructor creates this list; the other constructors leave it null,
	 * and CreateOrder walks it.
	 */
	public ArrayList<Product> products = null;

	public Order(){
	}

	public Order(JSONObject obj) throws JSONException{
	}

	/**
	 * A value that reads as the text "null" becomes "", so {"k":null} gives "". A missing key
	 * makes obj.getString throw JSONException.
	 */
	public String getString(JSONObject obj, String key)throws JSONException{
		String str;
		str = obj.getString(key);
		if(str.equals("null")){
			str = "";
		}
		return str;
	}

	/**
	 * Returns a String even though the name says int. A "null" value becomes "0", and any other
	 * value passes through without being parsed, so "abc" comes back as "abc".
	 */
	public String getInt(JSONObject obj, String key) throws JSONException{
		String str;
		str = obj.getString(key);
		if(str.equals("null")){
			str = "0";
		}
		return str;
	}

	public Order(String uid, String token){
		this.uid = uid;
		this.token = token;
		this.products = new ArrayList<Product>();
	}

	public void CreateOrder(final ObjectHttpResponseHandler responseHandler){
	    RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("handphone", address.handphone);
	    
	    String tempAddress = "";
	    // The district is built only when both ids parse to positive ints. For pro_id "3" and
	    // city_id "12" it is the province name, a space, then the city name. If either id is "0",
	    // the district is sent empty. A non-numeric id makes parseInt throw NumberFormatException.
	    if(Integer.parseInt(address.pro_id) > 0 && Integer.parseInt(address.city_id) > 0){
		    // The loop has no break, so if several provinces share the id, the last one wins. The
		    // city loop below appends once for each match.
		    for(int i = 0; i < Global.mProvinceList.size(); i ++){	    	
		    	if(Global.mProvinceList.get(i).pro_id.equals(address.pro_id)){
		    		tempAddress = Global.mProvinceList.get(i).pro_name;
		    	}
			}
		    for(int i = 0; i < Global.mCityList.size(); i ++){	    	
		    	if(Global.mCityList.get(i).city_id.equals(address.city_id)){
		    		tempAddress = tempAddress + " " + Global.mCityList.get(i).city_name;
		    	}
			}
	    }
	    params.put("district", tempAddress);
	    params.put("address", address.address);
	    params.put("realname", address.realname);
	    params.put("reservetype", reservetype);
	    params.put("reservetime", reservetime);
	    params.put("ttype", ttype);
	    params.put("comment", comment);
	    params.put("password", password);
	    params.put("sendtype", sendtype);
	    params.put("receivername", receivername);
	    params.put("receiverphone", receiverphone);
	    params.put("stoid", stoid);
	    // Each product becomes one map with seven entries. pu_count is the only one turned into a
	    // String with String.valueOf; the rest are sent as they are.
	    List<Map<String, String>> listOfMaps = new ArrayList<Map<String, String>>();
		for(int i = 0; i < products.size(); i ++){
			Map<String, String> mapProduct = new HashMap<String, String>();
			mapProduct.put("pid", products.get(i).pid);
			mapProduct.put("puid", products.get(i).puid);
			mapProduct.put("pu_count", String.valueOf(products.get(i).pu_count));
			mapProduct.put("pu_name", products.get(i).pu_name);
			mapProduct.put("pu_description", products.get(i).pu_description);
			mapProduct.put("pu_price", products.get(i).pu_price);
			mapProduct.put("pu_point", products.get(i).pu_point);
			listOfMaps.add(mapProduct);
		}
	    params.put("products", listOfMaps);
		
	    // The post is asynchronous and CreateOrder returns at once, so read orderTag and err_pids
	    // inside onResult, not after this call.
	    HaitaoHttpClient.post("CreateOrder", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			if(jsonObj != null){
					try {
						// A reply without retCode, or with a 200 but no ordertag, throws here and
						// is reported as code 1000.
						int retCode = jsonObj.getInt("retCode");
						if(retCode == 200){
							// Set before onResult, so the handler can already read the new tag.
							orderTag = jsonObj.getString("ordertag");
		    				responseHandler.onResult(true, retCode, 0, null);
						}else{
							// error 507 returns the ids of the failing products
							if( retCode == 507){
								JSONArray pidArray = jsonObj.getJSONArray("pids");
								// Each 507 replaces the list. Other failures leave whatever list
								// an earlier 507 stored.
								err_pids = new ArrayList<String>();
								parseJsonArrayToList(err_pids, pidArray);
							}
		    				responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
    			}else{
    				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
    			}
    		}
    		@Override
    		public void onFailure(int statusCode, Throwable error){
    			responseHandler.onResult(false, statusCode, 0, error);
    		}
    		@Override
    		public void onSuccess(JSONArray jsonArray){
				// A reply whose body is a JSON array counts as a failure with code 1001, the same
				// code as a null object.
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
    		}
	    });
	}
	
	/**
	 * Holds the product ids from the latest 507 reply to either request, and stays null until the
	 * first one.
	 */
	public ArrayList<String> err_pids;
	/**
	 * Sends the comment passed in, not the comment field. On success it overwrites orderTag from
	 * the reply's ordertag, so a 200 without that key is reported as 1000.
	 */
	public void UpdateOrderComment(String oid, String comment, final ObjectHttpResponseHandler responseHandler){
	    RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("oid", oid);
	    params.put("comment", comment);
	    HaitaoHttpClient.post("UpdateOrderComment", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			if(jsonObj != null){
					try {
						int retCode = jsonObj.getInt("retCode");
						if(retCode == 200){
							orderTag = jsonObj.getString("ordertag");
		    				responseHandler.onResult(true, retCode, 0, null);
						}else{
							// error 507 returns the ids of the failing products
							if( retCode == 507){
								JSONArray pidArray = jsonObj.getJSONArray("pids");
								err_pids = new ArrayList<String>();
								parseJsonArrayToList(err_pids, pidArray);
							}
		    				responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
    			}else{
    				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
    			}
    		}
    		@Override
    		public void onFailure(int statusCode, Throwable error){
    			responseHandler.onResult(false, statusCode, 0, error);
    		}
    		@Override
    		public void onSuccess(JSONArray jsonArray){
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
    		}		    	
	    });
	}

	/**
	 * Appends each element's optString text to objList without clearing it first, and returns how
	 * many were added. A null array adds nothing and returns 0.
	 */
	static int parseJsonArrayToList(List<String> objList, JSONArray jsonArray) throws JSONException {
        int nLen = 0;
        if(jsonArray != null){
            for (int index = 0; index < jsonArray.length(); index++) {
            	String str = jsonArray.optString(index);
                if (str != null) {
                	objList.add(str);
                	nLen ++;
                }
            }
        }
        return nLen;
    }
}
