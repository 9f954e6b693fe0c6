/*
 * Parses one product unit from a JSON object into string fields, turning a JSON null into an empty
 * string, and appends units from a JSON array to a list. Product's detail fetch and constructor
 * use that list step to fill the shared Product.product_unit.
 */
package com.branevel.haitao.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductUnit {
	
	public String puid;
    public String pid;
    public String pu_name;
    public String pu_price;
    public String pu_point;
    public String pu_description;
    public String pu_in_amount;
    public String pu_out_amount;
    public String pu_isdefault;
    public String pu_color;
    public String pu_size;
    public String pu_style;
	
	
	/**
	 * Every key is required, and a missing one throws JSONException.
	 */
	public ProductUnit(JSONObject jsonObj) throws JSONException{
		puid = getString(jsonObj,"puid");
        pid = getString(jsonObj,"pid");
        pu_name = getString(jsonObj, "pu_name");
        pu_description = getString(jsonObj, "pu_description");
        pu_price = getString(jsonObj, "pu_price");
        // The float round trip turns "12" into "12.0". A non-numeric price throws
        // NumberFormatException, not JSONException.
        if(!pu_price.isEmpty())
        	pu_price = String.valueOf(Float.parseFloat(pu_price));
        pu_point = getString(jsonObj, "pu_point");
        pu_in_amount = getString(jsonObj, "pu_in_amount");
        pu_out_amount = getString(jsonObj, "pu_out_amount");
        pu_isdefault = getString(jsonObj, "pu_isdefault");
        pu_style = getString(jsonObj, "pu_style");
        pu_color = getString(jsonObj, "pu_color");
        pu_size = getString(jsonObj, "pu_size");
	}

	public String getString(JSONObject obj, String Key) throws JSONException 
	{
		String buf = obj.getString(Key);
	    if (buf.equals("null")) {
	    	buf = "";
	    }
	    return buf;
	}
	public String getInt(JSONObject obj, String Key) throws JSONException 
	{
	    String buf = obj.getString(Key);
	    if (buf.equals("null")) {
	    	buf = "0";
	    }
	    return buf;
	}
	
	/**
	 * Non-object entries are skipped and not counted. An entry that throws stops the loop, leaving
	 * the units before it already added.
	 */
	static int parseJsonArrayToList(List<ProductUnit> list, JSONArray array) throws JSONException {
		
		int nLen = 0;
		if(array!=null) {
			for (int i=0;i<array.length();i++)
			{
				JSONObject obj = array.optJSONObject(i);
				if(obj!=null){
					ProductUnit baseObj = new ProductUnit(obj);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		
		return nLen;
	}
}
