/*
 * Holds one order as the server returns it, with every field kept as a String. copyMember fills
 * all the fields from a JSON object. Both the JSON constructor and GetOrderDetail use it, and
 * GetOrderDetail refreshes the current instance in place. The static GetOrderList fetches a page
 * of orders and builds a new instance for each. JifenDaohuoPay pays for an order by its ordertag,
 * and ReturnOrder asks for a return using this instance's oid and reason. Each network call posts
 * through HaitaoHttpClient and reports through onResult with the same codes: true with 200, the
 * server's retCode on any other code, 1000 when the JSON can't be parsed, 1001 for a null or array
 * body, and the transport status when the request fails.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory {
    public String oid;
    public String uid;
    public String adminid;
    public String phone;
    public String handphone;
    public String district;
    public String address;
    public String realname;
    public String tid;
    public String resttype;
    public String reservetype;
    public String reservetime;
    public String ordertag;
    public String comment;
    public String price;
    public String mark_price;
    public String mark_rate;
    public String shipprice;
    public String orderstatus;
    public String reason;
    public String ordertime;
    public String sendtype;
    public String committime;
    public String processtime;
    public String shiptime;
    public String completetime;
    public String returnreqtime;
    public String returntime;
    public String isrecommended;
    public String ship_corp;
    public String ship_id;

    /**
     * copyMember replaces this with a new list each time, so repeated refreshes don't pile up
     * items.
     */
    public ArrayList<OrderProduct> orderdetail;
    
	/**
	 * Leaves every field null; GetOrderDetail can then fill this instance once the reply arrives.
	 */
	public OrderHistory(){
		
	}
	
	public OrderHistory(JSONObject obj) throws JSONException{
		copyMember(obj);
	}

	/**
	 * Every key read here must be present: getString and getJSONArray throw JSONException on a
	 * missing key. A field set before the throw keeps its new value, so the instance can be left
	 * partly updated.
	 */
	public void copyMember(JSONObject obj) throws JSONException{
		oid = getString(obj, "oid");
		uid = getString(obj, "uid");
		adminid = getString(obj, "adminid");
		ordertag = getString(obj, "ordertag");
		phone = getString(obj, "phone");
		handphone = getString(obj, "handphone");
		district = getString(obj, "district");
		address = getString(obj, "address");
		realname = getString(obj, "realname");
		comment = getString(obj, "comment");
		tid = getString(obj, "tid");
		resttype = getString(obj, "resttype");
		// The price is normalized through Float, so "12" becomes "12.0" and "12.50" becomes
		// "12.5". A non-numeric price throws NumberFormatException, which is not a JSONException.
		price = getString(obj, "price");
		   // set price format
		if(!price.isEmpty())
			price = String.valueOf(Float.parseFloat(price));
		mark_price = getString(obj, "mark_price");
		mark_rate = getString(obj, "mark_rate");
		shipprice = getString(obj, "shipprice");
		orderstatus = getString(obj, "orderstatus");
		reason = getString(obj, "reason");
		ordertime = getString(obj, "ordertime");
		sendtype = getString(obj, "sendtype");
		reservetype = getString(obj, "reservetype");
		reservetime = getString(obj, "reservetime");
		committime = getString(obj, "committime");
		processtime = getString(obj, "processtime");
		shiptime = getString(obj, "shiptime");
		completetime = getString(obj, "completetime");
		returnreqtime = getString(obj, "returnreqtime");
		returntime = getString(obj, "returntime");
		isrecommended = getString(obj, "isrecommended");
		ship_corp = getString(obj, "ship_corp");
		ship_id = getString(obj, "ship_id");
		// Each element of the array is parsed by OrderProduct's constructor.
		JSONArray jsonArray = obj.getJSONArray("orderdetail");
		orderdetail = new ArrayList<OrderProduct>();
		OrderProduct.parseJsonArrayToList(orderdetail, jsonArray);		
	}

	public String getString(JSONObject obj, String key)throws JSONException{
		String str;
		str = obj.getString(key);
		if(str.equals("null")){
			str = "";
		}
		return str;
	}

	/**
	 * Works like getString above, except that "null" becomes "0". The value stays a String and is
	 * never parsed.
	 */
	public String getInt(JSONObject obj, String key) throws JSONException{
		String str;
		str = obj.getString(key);
		if(str.equals("null")){
			str = "0";
		}
		return str;
	}
	
	/**
	 * Sends statuses as a list, with first as the start offset and count as the page size. The
	 * parsed orders are appended to dataList without clearing it, and the number appended is
	 * passed as onResult's third argument.
	 */
	public static void GetOrderList(String uid, String token, ArrayList<String> statuses, int first, int count, final List<OrderHistory> dataList, final ObjectHttpResponseHandler responseHandler){
	    RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("statuses", statuses);
	    params.put("first", first);
	    params.put("count", count);
	    HaitaoHttpClient.post("GetOrderList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			if(jsonObj != null){
					try {
						int retCode = jsonObj.getInt("retCode");
						if(retCode == 200){
							JSONArray jsonArray = jsonObj.getJSONArray("data");
		    				// Orders are parsed before onResult is called. If a later entry
		    				// throws, the error is reported as 1000, but the entries added before
		    				// it stay in dataList.
		    				responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, jsonArray), null);
						}else{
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
	    } );
	}


	/**
	 * Skips elements that are not objects, appends the rest, and returns how many it added; a null
	 * array gives 0.
	 */
	static int parseJsonArrayToList(List<OrderHistory> objList, JSONArray jsonArray) throws JSONException {
        int nLen = 0;
        if(jsonArray != null){
            for (int index = 0; index < jsonArray.length(); index++) {
            	JSONObject object = jsonArray.optJSONObject(index);
                if (object != null) {
                	OrderHistory baseObj = new OrderHistory(object);
                	objList.add(baseObj);
                	nLen ++;
                }
            }
        }
        return nLen;
    }

    /**
     * Static and carries no order data back; success only means retCode 200. The passwd argument
     * is sent under the key "password".
     */
    public static void JifenDaohuoPay(String uid, String token, String ordertag, String paytype, String passwd, ObjectHttpResponseHandler responseHandler){
	    RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("ordertag", ordertag);
	    params.put("paytype", paytype);
	    params.put("password", passwd);
	    HaitaoHttpClient.post("JifenDaohuoPay", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			if(jsonObj != null){
					try {
						int retCode = jsonObj.getInt("retCode");
						if(retCode == 200){
		    				responseHandler.onResult(true, retCode, 0, null);
						}else{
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
	    } );
    }
    
    /**
     * Uses this instance's oid, sent as "orderid", and its reason field, so set reason before
     * calling. The uid and token come from the arguments, not from the fields.
     */
    public void ReturnOrder(String uid, String token, ObjectHttpResponseHandler responseHandler){
	    RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("orderid", oid);
	    params.put("reason", reason);
	    HaitaoHttpClient.post("ReturnOrder", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			if(jsonObj != null){
					try {
						int retCode = jsonObj.getInt("retCode");
						if(retCode == 200){
		    				responseHandler.onResult(true, retCode, 0, null);
						}else{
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
	    } );
    }

    /**
     * Looks the order up by ordertag while oid is sent as "0". On a 200 reply, copyMember
     * overwrites this instance before onResult runs, so the handler sees the new values.
     */
    public void GetOrderDetail(String uid, String token, String ordertag, final ObjectHttpResponseHandler responseHandler){
	    RequestParams params = new RequestParams();
	    params.put("uid", uid);
	    params.put("token", token);
	    params.put("oid", "0");
	    params.put("ordertag", ordertag);
		HaitaoHttpClient.post("GetOrderDetail", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject jsonObj) {
    			if(jsonObj != null){
					try {
						int retCode = jsonObj.getInt("retCode");
						if(retCode == 200){
							JSONObject orderObject = jsonObj.getJSONObject("order");
							copyMember(orderObject);
		    				responseHandler.onResult(true, retCode, 0, null);
						}else{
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
	    } );
    }
    
    
}
