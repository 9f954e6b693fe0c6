/*
 * Holds one store record and loads the store list from the GetStoreList endpoint. The request
 * sends uid and token from Global. On retCode 200, each object in the reply's data array becomes a
 * Store appended to the caller's list, and the onResult count is the number appended. Failures
 * report the retCode, 1000 for an unparsable reply, 1001 for a null or array reply, or the HTTP
 * status.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Global;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public String stoid;
	public String stoname;
	public String stoaddress;
	public String stophone;
	public String sto_feyin_host;
	public String sto_feyin_port;
	public String sto_feyin_key;
	public String sto_feyin_deviceno;
	public String sto_feyin_membercode;
	
	/**
	 * Every key is required: a missing one throws JSONException, while a JSON null becomes an
	 * empty string through getString. All values, the port included, stay Strings.
	 */
	public Store(JSONObject jo) throws JSONException{
		stoid=getString(jo, "stoid");
		stoname=getString(jo, "stoname");
		stoaddress=getString(jo, "stoaddress");
		stophone=getString(jo, "stophone");
		sto_feyin_host=getString(jo, "sto_feyin_host");
		sto_feyin_port=getString(jo, "sto_feyin_port");
		sto_feyin_key=getString(jo, "sto_feyin_key");
		sto_feyin_deviceno=getString(jo, "sto_feyin_deviceno");
		sto_feyin_membercode=getString(jo, "sto_feyin_membercode");
	}
	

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
	 * Credentials are read from Global at call time, so they must be set before calling. The list
	 * is appended to, not cleared.
	 */
	public static void GetStoreList(final List<Store> list,final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", Global.uid);
	    params.put("token", Global.token);
	    
	    HaitaoHttpClient.post("GetStoreList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							JSONArray ja=response.getJSONArray("data");
							responseHandler.onResult(true,retCode, parseJsonArrayToList(list,ja), null);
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
	 * Skips non-object elements and returns how many Stores were appended, so [{...}, null, {...}]
	 * returns 2. A null array returns 0.
	 */
	static int parseJsonArrayToList(List<Store> list,JSONArray data) throws JSONException{
		int nLen=0;
		if(data!=null){
			for (int i=0;i<data.length();i++){
				JSONObject item = data.optJSONObject(i);
				if(item!=null){
					Store baseObj=new Store(item);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}
}
