/*
 * Models a product category parsed from server JSON and provides static calls that post a request
 * to a named server action and append the returned categories to a caller's list. Each request
 * method builds RequestParams and passes them to HaitaoHttpClient.post with an anonymous handler.
 * That handler reads retCode and, when it is 200, passes the "categories" array to
 * parseJsonArrayToList, which builds each Category through the JSON constructor. The methods
 * return nothing; results reach the caller only through ObjectHttpResponseHandler.onResult as
 * success flag, code, count and error.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	public String cid;
	public String c_type;
	public String c_cat_lg;
	public String c_cat_sm;
	public String c_name;
	public String c_icon;
	public String c_largeimage;
	/**
	 * Child categories; neither constructor shown here fills this field, so it stays null unless
	 * something else sets it.
	 */
	public ArrayList<Category> categories;
	
	/**
	 * Leaves every field null, for callers that fill the fields by hand.
	 */
	public Category() {
		
	}
	/**
	 * Every key read through getString must be present, or a JSONException is thrown and no object
	 * is built; a JSON null value is stored as an empty string.
	 */
	public Category(JSONObject jsonObject) throws JSONException {

		cid = getString(jsonObject, "cid");
		c_type = getString(jsonObject, "c_type");
		c_cat_lg = getString(jsonObject, "c_cat_lg");
		c_cat_sm = getString(jsonObject, "c_cat_sm");
		c_name = getString(jsonObject, "c_name");
		// Image paths are prefixed with the web root: root R with "img/a.png" gives R +
		// "img/a.png", and a null field gives R alone because the helper returns an empty string.
		c_icon = Constant.getWebRootUrl() + getString(jsonObject, "c_icon");
		c_largeimage = Constant.getWebRootUrl() + getString(jsonObject, "c_largeimage");
	}

	/**
	 * Returns the field as text and replaces the text "null" (how org.json's getString renders a
	 * JSON null) with an empty string; throws JSONException when the key is absent.
	 */
	public String getString(JSONObject jsonObject, String name) throws JSONException {
		String strJson = jsonObject.getString(name);
		if (strJson.equals("null"))
			strJson = "";
		return strJson;
	}
	
	/**
	 * Same as getString but maps "null" to "0"; the result stays a String and is never parsed as a
	 * number.
	 */
	public String getInt(JSONObject jsonObject, String name) throws JSONException {
		String strJson = jsonObject.getString(name);
		if (strJson.equals("null"))
			strJson = "0";
		return strJson;
	}
	
	/**
	 * Posts c_type to GetTopCategoryList; parsed categories are appended to dataList, which is not
	 * cleared first, so repeated calls on one list accumulate entries.
	 */
	public static void getTopCategoryList(int	c_type, final List<Category> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("c_type", c_type);
		
		HaitaoHttpClient.post("GetTopCategoryList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Outcome codes shared by every request here: a non-200 retCode is passed through
				// with "Server Response Error", 1000 means a JSONException while reading the body,
				// and 1001 means a null body or a JSON array body.
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("categories");
							// The count passed on is the number of entries appended, not the raw
							// array length.
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList,jsonArray), null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
						
					} catch (JSONException e) {
						// If parsing fails partway, categories already appended stay in dataList
						// even though success is reported as false.
						responseHandler.onResult(false, 1000, 0, e);
						e.printStackTrace();
					}
					
				} else {
					responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				// Transport failures pass the HTTP status code and error straight through with a
				// count of 0.
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
		});
		
	}

	/**
	 * Same flow as the top list, with c_cat_lg added to the parameters.
	 */
	public static void getSmallCategoryList(int	c_type, int	c_cat_lg, final List<Category> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("c_type", c_type);
		params.put("c_cat_lg", c_cat_lg);
		
		HaitaoHttpClient.post("GetSmallCategoryList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("categories");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList,jsonArray), null);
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
			public void onSuccess(JSONArray jsonArray) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
		});
		
	}
	
	/**
	 * Same flow against GetLargeCategoryList, sending only c_type.
	 */
	public static void getLargeCategoryList(int	c_type, final List<Category> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("c_type", c_type);
		
		HaitaoHttpClient.post("GetLargeCategoryList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("categories");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList,jsonArray), null);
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
			public void onSuccess(JSONArray jsonArray) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
		});
		
	}
	
	/**
	 * Requests by cid, but the reply is still read as a "categories" array, so the result arrives
	 * as zero or more entries appended to dataList.
	 */
	public static void getCategory(int 	cid, final List<Category> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		params.put("cid", cid);
		
		HaitaoHttpClient.post("GetCategory", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("categories");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList,jsonArray), null);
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
			public void onSuccess(JSONArray jsonArray) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
		});
		
	}
	
	/**
	 * Sends an empty parameter set; the handling of the reply matches the other requests.
	 */
	public static void getBranchCategoryList(final List<Category> dataList, final ObjectHttpResponseHandler responseHandler) {
		RequestParams	params = new RequestParams();
		
		HaitaoHttpClient.post("GetBranchCategoryList", params, new HaitaoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						int retCode = jsonObject.getInt("retCode");
						if (retCode == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("categories");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList,jsonArray), null);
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
			public void onSuccess(JSONArray jsonArray) {
				responseHandler.onResult(false, 1001, 0, new Throwable("Response Object Error"));
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
		});
		
	}
	
	/**
	 * Appends one Category per array element that is a JSON object and returns how many it added.
	 * A null array returns 0, and optJSONObject skips non-object elements: [{...}, 5, {...}] adds
	 * 2 and returns 2. A JSONException from the constructor stops the loop and propagates to the
	 * caller.
	 */
	static int parseJsonArrayToList(List<Category> dataList, JSONArray jsonArray) throws JSONException {
		
		int	nLen = 0;
		if (jsonArray != null) {
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if(jsonObject != null) {
					Category categorObj = new Category(jsonObject);
					dataList.add(categorObj);
					nLen++;
				}
			}
		}
		
		return nLen;
	}
}
