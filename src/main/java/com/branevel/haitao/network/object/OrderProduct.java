/*
 * Holds one line item of an order, built from one element of the orderdetail array that
 * OrderHistory.copyMember passes to parseJsonArrayToList. The constructor reads every key with
 * getString, so a missing key throws JSONException. It normalizes the price and turns the three
 * image and detail paths into full URLs.
 */
package com.branevel.haitao.network.object;

import com.branevel.haitao.utils.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProduct {
    public String odid;
    public String oid;
    public String pid;
    public String od_price;
    public String pu_count;
    public String pu_name;
    public String pu_description;
    public String pu_price;
    public String pu_amount;
    public String pu_style;
    public String pu_color;
    public String pu_size;
    public String p_name;
    public String p_type;
    public String p_detail_text;
    public String p_imageurl;
    public String p_smallimage;
    
	public OrderProduct(JSONObject obj) throws JSONException{
		odid = getString(obj, "odid");
		oid = getString(obj, "oid");
		pid = getString(obj, "pid");
		od_price = getString(obj, "od_price");
		pu_count = getString(obj, "pu_count");
		pu_name = getString(obj, "pu_name");
		pu_description = getString(obj, "pu_description");
		pu_price = getString(obj, "pu_price");
		// The price goes through Float, so "8" becomes "8.0". An empty price is left as it is.
		if(!pu_price.isEmpty())
			pu_price = String.valueOf(Float.parseFloat(pu_price));
		pu_amount = getString(obj, "pu_amount");
		pu_style = getString(obj, "pu_style");
		pu_color = getString(obj, "pu_color");
		pu_size = getString(obj, "pu_size");
		p_name = getString(obj, "p_name");
		p_type = getString(obj, "p_type");
		// The web root is prepended even when the value is empty, so an empty path gives the root
		// URL alone.
		p_detail_text = Constant.getWebRootUrl() + getString(obj, "p_detail_text");
		p_imageurl = Constant.getWebRootUrl() + getString(obj, "p_imageurl");
		p_smallimage = Constant.getWebRootUrl() + getString(obj, "p_smallimage");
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
	 * Like getString, except that "null" becomes "0". The value stays a String.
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
	 * Skips elements that are not objects, appends the rest to objList, and returns how many it
	 * added; a null array gives 0.
	 */
	static int parseJsonArrayToList(List<OrderProduct> objList, JSONArray jsonArray) throws JSONException {
        int nLen = 0;
        if(jsonArray != null){
            for (int index = 0; index < jsonArray.length(); index++) {
            	JSONObject object = jsonArray.optJSONObject(index);
                if (object != null) {
                	OrderProduct baseObj = new OrderProduct(object);
                	objList.add(baseObj);
                	nLen ++;
                }
            }
        }
        return nLen;
    }

}
