/*
 * Turns one home-filter JSON entry into an object with its id, type, product id and branch id,
 * plus a nested Product or Branch when the entry carries one. It also pads a parsed list with
 * placeholder entries so the list fills whole grid rows. The JSON constructor builds each entry,
 * and parseJsonArrayToList runs it over an array and picks the row width from the last parsed
 * type.
 */
package com.branevel.haitao.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFilterRelation {
	public String	hfr_id;
	public String	hfr_type;
	public String	hfr_pid;
	public String	hfr_bid;

	public Product mProduct;
	public Branch  mBranch;

	public HomeFilterRelation( JSONObject object ) throws JSONException
	{
		hfr_id 		= getString(object, "hfr_id");
		hfr_type 	= getString(object, "hfr_type");
		hfr_pid 	= getString(object, "hfr_pid");
		hfr_bid		= getString(object, "hfr_bid");

		// optJSONObject gives null for a missing or non-object key, so either nested part may stay
		// null.
		JSONObject jsonObjectProduct = object.optJSONObject("product");
		JSONObject jsonObjectBranch = object.optJSONObject("branch");

		if(jsonObjectProduct != null) {
			mProduct = new Product(jsonObjectProduct);
			// Price data comes from the product's own product_unit object and is copied into the
			// Product after it is built.
			ProductUnit mProductUnit = new ProductUnit(jsonObjectProduct.optJSONObject("product_unit"));
			mProduct.getProductFromProductUnit(mProductUnit);
		}

		if(jsonObjectBranch != null)
			mBranch  = new Branch(jsonObjectBranch);

	}
	
	/**
	 * Placeholder used as grid padding; the "-1" id marks it as not a real entry.
	 */
	public HomeFilterRelation()
	{
		hfr_id = "-1";
	}

	/**
	 * A missing key throws JSONException; a value that reads as the text "null" becomes "".
	 */
	public String getString(JSONObject object, String key ) throws JSONException
	{
		String ret = object.getString(key);
		
		if( ret.equals("null") )
			ret = "";
		
		return ret;
	}
	
	/**
	 * Returns a String, with "0" in place of the text "null".
	 */
	public String getInt(JSONObject object, String key ) throws JSONException
	{
		String ret = object.getString(key);
		
		if( ret.equals("null") )
			ret = "0";
		
		return ret;
	}
	
	
	static int parseJsonArrayToList(List<HomeFilterRelation> list, JSONArray array ) throws JSONException
	{
		int		nLen = 0;	
		// The row width comes from the last parsed entry's type; with no parsed entries it stays
		// 1, which gives three per row.
		int hfr_type = 1;
		
		if( array != null ){
			
			for ( int i = 0; i < array.length(); i++) {
			 
				JSONObject obj = array.optJSONObject(i);
	               
				if( obj != null ){                                                                                                                                                                                                                                                                                                                 
	    		   HomeFilterRelation baseObj = new HomeFilterRelation(obj);
	               list.add(baseObj);
	               // An empty or non-numeric hfr_type fails the parse as a JSONException, as a
	               // missing key does.
	               try {
	            	   hfr_type = Integer.parseInt(baseObj.hfr_type);
	               } catch (NumberFormatException e) {
	            	   throw new JSONException("hfr_type: " + baseObj.hfr_type);
	               }
	               nLen++; 
				}
	        }
			//hfr_type=1/2时保证每行为三个，不足则手动添加空项到list
			if((hfr_type == 1)||(hfr_type == 2))
			{
	        // Padding goes by the raw array length, not by nLen. For example, 4 elements give
	        // 4%3=1, so two placeholders are added to reach 6; 5 give one; any multiple of 3,
	        // including 0, adds none.
	        switch(array.length()%3)
			{
		        case 2:
		        	list.add(new HomeFilterRelation());
		        	nLen++;
		        	break;
	        	case 1:
	        		list.add(new HomeFilterRelation());
		        	nLen++;
		        	
	        		list.add(new  HomeFilterRelation());
		        	nLen++;
		        	break;
			}

			}
			else  //其他hfr_type，保证每一行为两个
			{
				// For example, 5 elements give one placeholder, and even lengths add none.
				switch(array.length()%2)
				{
				case 1:
					list.add(new HomeFilterRelation());
			    	nLen++;
					break;
				}
			}
		}
		
		// The count includes the placeholders.
		return nLen;
	}
}
