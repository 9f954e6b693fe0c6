/*
 * Models a shop product parsed from the server's JSON and wraps the product calls that fill it: a
 * list query, a single product, a basket lookup and a detail fetch. Each request posts through
 * HaitaoHttpClient and reports back with one onResult(success, code, count, error) call. A retCode
 * of 200 is the only success code; other retCodes pass through, 1000 means a parse failure and
 * 1001 means a null or array body. The constructor and parseJsonObject read the same keys, and a
 * missing required key fails as JSONException. The detail fetch writes static lists shared by
 * every instance, and the constructor reads one of them, so the parse order inside that call
 * matters.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values stay as the server's text, and getString and optString turn a JSON null into an empty
 * string.
 */
public class Product {

	public String pid = null;
	public String cid = null;
	public String p_type = null;
	public String p_name = null;
	public String p_imageurl = null;
	public String p_imageurl2 = null;
	public String p_imageurl3 = null;
	public String p_imageurl4 = null;
	public String p_imageurl5 = null;
	public String p_imageurl6 = null;
	public String p_smallimage = null;
	public String p_detail_text = null;
	public String p_like = null;
	public String p_dislike = null;
	public String p_view = null;
	public String p_recommends = null;
	public String p_totalbuycount = null;
	public String pu_price = null;
	public String pu_point = null;
	public String puid;
	public String pu_name;
	public String pu_description;
	
	/**
	 * Neither the constructor nor parseJsonObject reads these three fields, so they keep these
	 * defaults until something assigns them.
	 */
	public Double p_recommend = 0.0;
	public String p_recommendcount = "0";
	public boolean isSelected = true;
	
    public int pu_count;
    public String pu_in_amount;
    public String pu_out_amount;
    public String pu_isdefault;
    public String pu_style;
	public String pu_color;
	public String pu_size;
    public int bt_id;    
	
	public Product(){
    }
		
	/**
	 * Requires pid, cid, p_type, p_name, p_imageurl, p_smallimage, p_detail_text, p_like,
	 * p_dislike, p_view, p_recommends and p_totalbuycount, and any missing one throws
	 * JSONException. The pu_* keys and image keys 2 to 6 are optional.
	 */
	public Product(JSONObject jsonObj) throws JSONException{        
        pid = getString(jsonObj,"pid");
        cid = getString(jsonObj,"cid");
        p_type = getString(jsonObj, "p_type");
        p_name = getString(jsonObj, "p_name");
        // Each image path gets the web root as a prefix. A missing optional image, through
        // optString returning "", leaves just the web root.
        p_imageurl =  Constant.getWebRootUrl() + getString(jsonObj, "p_imageurl");
        p_imageurl2 = Constant.getWebRootUrl() + optString(jsonObj, "p_imageurl2");
        p_imageurl3 = Constant.getWebRootUrl() + optString(jsonObj, "p_imageurl3");
        p_imageurl4 = Constant.getWebRootUrl() + optString(jsonObj, "p_imageurl4");
        p_imageurl5 = Constant.getWebRootUrl() + optString(jsonObj, "p_imageurl5");
        p_imageurl6 = Constant.getWebRootUrl() + optString(jsonObj, "p_imageurl6");
        p_smallimage = Constant.getWebRootUrl() + getString(jsonObj, "p_smallimage");
        p_detail_text = getString(jsonObj, "p_detail_text");
        p_like = getString(jsonObj, "p_like");
        p_dislike = getString(jsonObj, "p_dislike");
        p_view = getString(jsonObj, "p_view");
        p_recommends = getString(jsonObj, "p_recommends");
        p_totalbuycount = getString(jsonObj, "p_totalbuycount");
        pu_price = optString(jsonObj, "pu_price");
        // Reformats the price exactly, e.g. "12" becomes "12.0" and "12.50" becomes "12.5". A
        // non-numeric price fails the parse as a JSONException, as a missing key does.
        if(!pu_price.isEmpty()) {
        	try {
        		// Traces: "100" strips to 1E+2 with scale -2, so setScale(1) gives "100.0", and
        		// "3.125" keeps scale 3. The scale is only ever raised, so setScale needs no
        		// rounding mode.
        		BigDecimal price = new BigDecimal(pu_price).stripTrailingZeros();
        		pu_price = price.setScale(Math.max(price.scale(), 1)).toPlainString();
        	} catch (NumberFormatException e) {
        		throw new JSONException("pu_price: " + pu_price);
        	}
        }
        pu_point = optString(jsonObj,"pu_point");
        puid = optString(jsonObj, "puid");
        pu_name = optString(jsonObj, "pu_name");
        pu_description = optString(jsonObj, "pu_description");
        
        // A product_unit array here fills the shared static Product.product_unit only while it
        // is unset, so a related or basket product never replaces the units of a detail fetch.
        JSONArray product_unit = jsonObj.optJSONArray("product_unit");
		if(product_unit != null && Product.product_unit == null)
		{
			Product.product_unit = new ArrayList<ProductUnit>();
			ProductUnit.parseJsonArrayToList(Product.product_unit, product_unit);
		}
	}
    
	// The JSON literal "null" is returned as an empty string
	static public String getString(JSONObject obj, String Key) throws JSONException 
    {
        String buf = obj.getString(Key);
        if (buf.equals("null")) {
            buf = "";
        }
        return buf;
    }	
	
	/**
	 * Works like getString, except that a missing key gives an empty string instead of throwing,
	 * because JSONObject.optString defaults to "".
	 */
	static public String optString(JSONObject obj, String Key) throws JSONException 
    {
        String buf = obj.optString(Key);
        if (buf.equals("null")) {
            buf = "";
        }
        return buf;
    }	
	// The JSON literal "null" is returned as "0"
	public String getInt(JSONObject obj, String Key) throws JSONException 
    {
        String buf = obj.getString(Key);
        if (buf.equals("null")) {
            buf = "0";
        }
        return buf;
    }
	
	/**
	 * Switches this product to the given unit by copying pid, puid and every pu_* string field.
	 * The product's own name, images, pu_count and bt_id stay as they were.
	 */
	public void getProductFromProductUnit(ProductUnit unit) {
		this.puid = unit.puid;
		this.pid = unit.pid;
    	this.pu_name = unit.pu_name;
    	this.pu_description = unit.pu_description;
    	this.pu_price = unit.pu_price;
    	this.pu_point = unit.pu_point;
    	this.pu_in_amount = unit.pu_in_amount;
    	this.pu_out_amount = unit.pu_out_amount;
    	this.pu_isdefault = unit.pu_isdefault;
    	this.pu_style = unit.pu_style;
        this.pu_color = unit.pu_color;
        this.pu_size = unit.pu_size;
	}
	
	/**
	 * Appends each parsed product to dataList without clearing it first, and onResult gets the
	 * number appended. Paging with first and count into one list therefore accumulates pages, and
	 * a caller wanting a fresh list must clear it.
	 */
	static public void getProductList(int cid,int type, String searchKey, int disporder, int first,int count,	
			final List<Product> dataList, final ObjectHttpResponseHandler responseHandler){
		
		RequestParams params = new RequestParams();
		params.put("cid", cid);
	    params.put("type",	type);
	    params.put("search", searchKey);
	    params.put("disporder", disporder);
	    params.put("first", first);
	    params.put("count", count); 	    
	    
	    HaitaoHttpClient.post("GetProductList", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(final JSONObject response) {
						JSONArray data;
						if(response!=null){
							try {
								// A missing retCode throws here and is reported as code 1000.
								int retCode = response.getInt("retCode");
								if(retCode==200) {
									data = response.getJSONArray("data");

							    	// If one entry fails to parse, the products before it stay in
							    	// dataList while the call reports 1000.
							    	responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, data), null);
								}
								else {
									responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								}
							} catch (JSONException e) {
			                    // exception
								responseHandler.onResult(false, 1000, 0, e);
			                    e.printStackTrace();
			                }
						}
						else {// error
							responseHandler.onResult(false,1001,0,new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int statusCode, final Throwable error){
						// Transport failures pass their status code through as the result code.
						responseHandler.onResult(false, statusCode, 0, error);
					}

					@Override
					public void onSuccess(final JSONArray response) {
						// A top-level JSON array is not an accepted body shape and is reported as
						// 1001.
						responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					}
				});
	    
	}
	
	/**
	 * Skips array entries that are not objects, so the count can be lower than array.length(); a
	 * null array gives 0.
	 */
	static int parseJsonArrayToList(List<Product> list, JSONArray array) throws JSONException {
		
		int nLen = 0;
		if(array!=null) {
			for (int i=0;i<array.length();i++)
			{
				JSONObject obj = array.optJSONObject(i);
				if(obj!=null){
					Product baseObj = new Product(obj);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		
		return nLen;
	}
		
	// Stock is always reported as available
	public boolean isExistBalance(int order_count, int nAmount) {
		return true;
	}
	
	/**
	 * Filled by getProductDetail, and by the constructor while unset. Null when the last detail
	 * response lacked the matching array.
	 */
	static public ArrayList<ProductUnit> product_unit;
	static public ArrayList<Recommend> product_recommend;
	static public ArrayList<Product> product_related;
	/**
	 * Needs pid set on this instance. Results go to the three static lists, not to this object,
	 * and onResult reports a count of 0.
	 */
	public void getProductDetail(final ObjectHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("pid", pid);
		
	    HaitaoHttpClient.post("GetProductDetailAll", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(final JSONObject response) {
						if(response!=null){
							try {
								int retCode = response.getInt("retCode");
								if(retCode==200) {
									JSONArray product_unit = response.optJSONArray("product_unit");
									if(product_unit != null)
									{
										// Clearing an existing list in place keeps any reference a
										// caller already holds pointing at the new contents. A
										// missing array instead sets the static field to null.
										if(Product.product_unit == null)
											Product.product_unit = new ArrayList<ProductUnit>();
										else
											Product.product_unit.clear();
											
										ProductUnit.parseJsonArrayToList(Product.product_unit, product_unit);
									}
									else Product.product_unit = null;
									
									JSONArray product_recommend = response.optJSONArray("product_recommend");
									if(product_recommend != null)
									{
										if(Product.product_recommend == null)
											Product.product_recommend = new ArrayList<Recommend>();
										else
											Product.product_recommend.clear();
											
										Recommend.parseJsonArrayToList(Product.product_recommend, product_recommend);
									}
									else Product.product_recommend = null;
									
									// A related product that carries its own product_unit array
									// leaves the units parsed just above as they are.
									JSONArray product_related = response.optJSONArray("product_related");
									// If the response had no product_unit array, that field was
									// set to null just above, so the first related product
									// carrying its own array becomes the source of
									// Product.product_unit.
									if(product_related != null)
									{
										if(Product.product_related == null)
											Product.product_related = new ArrayList<Product>();
										else
											Product.product_related.clear();
											
										Product.parseJsonArrayToList(Product.product_related, product_related);
									}
									else Product.product_related = null;
									
							    	responseHandler.onResult(true, retCode, 0, null);
								}
								else {
									responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								}
							} catch (JSONException e) {
			                    // exception
								responseHandler.onResult(false, 1000, 0, e);
			                    e.printStackTrace();
			                }
						}
						else {// error
							responseHandler.onResult(false,1001,0,new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int statusCode, final Throwable error){
						responseHandler.onResult(false, statusCode, 0, error);
					}

					@Override
					public void onSuccess(final JSONArray response) {
						responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					}
				});
	}
	
	
	/**
	 * Fills the given data object in place from the "product" object. On success the count passed
	 * on is always 1.
	 */
	static public void getProduct(int pid, final Product data, final ObjectHttpResponseHandler responseHandler){
		
 	    RequestParams params = new RequestParams();
		params.put("pid", pid);	    		        
	    
	    HaitaoHttpClient.post("GetProduct", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(final JSONObject response) {
						JSONObject jsonObject;
						if(response!=null){
							try {
								int retCode = response.getInt("retCode");
								if(retCode==200) {
									jsonObject = response.getJSONObject("product");
									
							    	responseHandler.onResult(true, retCode, parseJsonObject(data, jsonObject), null);
								}
								else {
									responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								}
							} catch (JSONException e) {
			                    // exception
								responseHandler.onResult(false, 1000, 0, e);
			                    e.printStackTrace();
			                }
						}
						else {// error
							responseHandler.onResult(false,1001,0,new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int statusCode, final Throwable error){
						responseHandler.onResult(false, statusCode, 0, error);
					}

					@Override
					public void onSuccess(final JSONArray response) {
						responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					}
				});
	    
	}
	
	static public void getBasketProduct(ArrayList<String> pIdList, final List<Product> dataList, final ObjectHttpResponseHandler responseHandler){
		
		RequestParams params = new RequestParams();
		params.put("puids", pIdList);		
	    
		// Emptied when the request is sent, before any response, so the list stays empty if the
		// call fails.
		dataList.clear();
	    HaitaoHttpClient.post("GetBasketProduct", params,
				new HaitaoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(final JSONObject response) {
						JSONArray data;
						if(response!=null){
							try {
								int retCode = response.getInt("retCode");
								if(retCode==200) {
									data = response.getJSONArray("data");

							    	responseHandler.onResult(true, retCode, parseJsonArrayToBusketList(dataList, data), null);
								}
								else {
									responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
								}
							} catch (JSONException e) {
			                    // exception
								responseHandler.onResult(false, 1000, 0, e);
			                    e.printStackTrace();
			                }
						}
						else {// error
							responseHandler.onResult(false,1001,0,new Throwable("Response Object Error"));
						}
					}

					@Override
					public void onFailure(int statusCode, final Throwable error){
						responseHandler.onResult(false, statusCode, 0, error);
					}

					@Override
					public void onSuccess(final JSONArray response) {
						responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
					}
				});
	    
	}
	
	/**
	 * Parses entries the same way as parseJsonArrayToList, so basket items also go through the
	 * constructor and can fill the static product_unit while it is unset.
	 */
	static int parseJsonArrayToBusketList(List<Product> list, JSONArray array) throws JSONException {
		
		int nLen = 0;
		if(array!=null) {
			for (int i=0;i<array.length();i++)
			{
				JSONObject obj = array.optJSONObject(i);
				if(obj!=null){
					Product baseObj = new Product(obj);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		
		return nLen;
	}
	
	/**
	 * Overwrites an existing product using the same required and optional keys as the constructor.
	 * It keeps pu_price as received, without the decimal reformatting, and reads no product_unit
	 * array. Returns 1 as the number of products filled.
	 */
	static int parseJsonObject(Product product, JSONObject object) throws JSONException {
		
        product.pid = getString(object,"pid");
        product.cid = getString(object,"cid");
        product.p_type = getString(object, "p_type");
        product.p_name = getString(object, "p_name");
        product.p_imageurl =  Constant.getWebRootUrl() + getString(object, "p_imageurl");
        product.p_imageurl2 = Constant.getWebRootUrl() + optString(object, "p_imageurl2");
        product.p_imageurl3 = Constant.getWebRootUrl() + optString(object,	"p_imageurl3");
        product.p_imageurl4 = Constant.getWebRootUrl() + optString(object,	"p_imageurl4");
        product.p_imageurl5 = Constant.getWebRootUrl() + optString(object,	"p_imageurl5");
        product.p_imageurl6 = Constant.getWebRootUrl() + optString(object, "p_imageurl6");
        product.p_smallimage = Constant.getWebRootUrl() + getString(object, "p_smallimage");
        product.p_detail_text = getString(object, "p_detail_text");
        product.p_like = getString(object, "p_like");
        product.p_dislike = getString(object, "p_dislike");
        product.p_view = getString(object, "p_view");
        product.p_recommends = getString(object, "p_recommends");
        product.p_totalbuycount = getString(object, "p_totalbuycount");
        product.pu_price = optString(object, "pu_price");
        product.pu_point = optString(object,"pu_point");
        product.puid = optString(object, "puid");
        product.pu_name = optString(object, "pu_name");
        product.pu_description = optString(object, "pu_description");        
		
		return 1;
		
	}

}
