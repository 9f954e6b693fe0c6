/*
 * Holds one transaction record and fetches a user's transactions through the GetTransactionList
 * endpoint. The request carries the credentials, the list of types, and the first and count values
 * as given. On retCode 200, each object in the data array becomes a Transaction appended to the
 * caller's list, and the number appended is the onResult count.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
	public String tid;
	public String uid;
	public String ttype;
	public String t_mark;
	public String t_markrate;
	public String t_price;
	public String t_readyprice;
	public String t_tag;
	public String t_time;
	public String u_name;
	public String ordertag;
	
	/**
	 * All eleven keys are required and kept as Strings, with a JSON null mapped to "". The amounts
	 * and time are not parsed.
	 */
	public Transaction(JSONObject jo) throws JSONException{
		tid=getString(jo, "tid");
		uid=getString(jo, "uid");
		ttype=getString(jo, "ttype");
		t_mark=getString(jo, "t_mark");
		t_markrate=getString(jo, "t_markrate");
		t_price=getString(jo, "t_price");
		t_readyprice=getString(jo, "t_readyprice");
		t_tag=getString(jo, "t_tag");
		t_time=getString(jo, "t_time");
		u_name=getString(jo, "u_name");
		ordertag=getString(jo, "ordertag");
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
	 * dataList is appended to and never cleared, so passing the same list for successive first
	 * values accumulates results. Failures report the retCode, 1000, 1001 or the HTTP status, each
	 * with a count of 0.
	 */
	public static void GetTransactionList(String userId,String user_token,ArrayList<String> ttypes,int firstpos,int count,final List<Transaction> dataList,final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
	    params.put("uid", userId);
	    params.put("token", user_token);
	    params.put("types", ttypes);
	    params.put("first", firstpos);
	    params.put("count", count);
	    
	    HaitaoHttpClient.post("GetTransactionList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							JSONArray ja=response.getJSONArray("data");
							responseHandler.onResult(true,retCode, parseJsonArrayToList(dataList,ja), null);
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
	 * Non-object elements are skipped, so an array of four entries with one null returns 3. A null
	 * array returns 0.
	 */
	static int parseJsonArrayToList(List<Transaction> list,JSONArray data) throws JSONException{
		int nLen=0;
		if(data!=null){
			for (int i=0;i<data.length();i++){
				JSONObject item = data.optJSONObject(i);
				if(item!=null){
					Transaction baseObj=new Transaction(item);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}
}
