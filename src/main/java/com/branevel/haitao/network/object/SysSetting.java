/*
 * Holds the application's server-side settings. GetSystemSettingList posts an empty request, and
 * on retCode 200 getSysSetting copies the reply's data object into this instance's fields before
 * onResult(true, 200, 0, null) fires, so the callback can read them. Failures report the retCode,
 * 1000 for a reply that cannot be parsed, 1001 for a null or array reply, or the HTTP status.
 */
package com.branevel.haitao.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.haitao.network.HaitaoHttpClient;
import com.branevel.haitao.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysSetting {
	public String app_url_yanjiaodongtai;
	public String app_server_version;
	public String app_android_version;
	public String app_ios_version;
	public String app_android_apk_url;
	public String app_ios_url;
	public String app_pay_notify_url;
	public String app_service_phone;
	public String aboutus_path;
	public String aboutshipping_path;
	public String aboutreturn_path;
	public String discovery_path;
	public String service_qq;
	
	public String unit_jifen_value;
	
	
	public String sms_yimei_serial;
	public String sms_yimei_password;
	public String sms_yimei_connecttimeout;
	public String sms_yimei_readtimeout;
	
	public String zhifu_zhifubao_key;
	public String zhifu_zhifubao_partnerid;
	public String zhifu_zhifubao_sellerid;
	public String zhifu_zhifubao_rsakey;
	public String zhifu_zhifubao_publickey;
	public String zhifu_unionpay_id;
	public String zhifu_weixin_appid;
	public String zhifu_weixin_secret;
	public String zhifu_weixin_merchid;
	public String zhifu_weixin_paysignkey;
	
	/**
	 * Stays 0 until a reply sets it.
	 */
	public int is_release=0;
	
	public String order_min_price;
	public String kuaidi_price;
	public String admin_name;
	public String admin_image;
	
	public String login_weixin_appid;
	
	public SysSetting(){}
	
	/**
	 * Each string key is required, so one missing key throws JSONException and leaves the fields
	 * before it already overwritten. A JSON null becomes an empty string.
	 */
	public void getSysSetting(JSONObject jo) throws JSONException{
		app_url_yanjiaodongtai=getString(jo, "app_url_yanjiaodongtai");
		app_server_version=getString(jo, "app_server_version");
		app_android_version=getString(jo, "app_android_version");
		app_ios_version=getString(jo, "app_ios_version");
		app_android_apk_url=getString(jo, "app_android_apk_url");
		app_ios_url=getString(jo, "app_ios_url");
		app_pay_notify_url=getString(jo, "app_pay_notify_url");
		app_service_phone=getString(jo, "app_service_phone");
		// Server-relative paths are prefixed with Constant.getWebRootUrl(), so an empty or null
		// path still yields the root URL by itself.
		aboutus_path=Constant.getWebRootUrl()+getString(jo, "aboutus_path");
		aboutshipping_path=Constant.getWebRootUrl()+getString(jo, "aboutshipping_path");
		aboutreturn_path=Constant.getWebRootUrl()+getString(jo, "aboutreturn_path");
		discovery_path=Constant.getWebRootUrl()+getString(jo, "discovery_path");
		service_qq=getString(jo, "service_qq");
		
		unit_jifen_value=getString(jo, "unit_jifen_value");
		
		
		sms_yimei_serial=getString(jo, "sms_yimei_serial");
		sms_yimei_password=getString(jo, "sms_yimei_password");
		sms_yimei_connecttimeout=getString(jo, "sms_yimei_connecttimeout");
		sms_yimei_readtimeout=getString(jo, "sms_yimei_readtimeout");
		
		zhifu_zhifubao_key=getString(jo, "zhifu_zhifubao_key");
		zhifu_zhifubao_partnerid=getString(jo, "zhifu_zhifubao_partnerid");
		zhifu_zhifubao_sellerid=getString(jo, "zhifu_zhifubao_sellerid");
		zhifu_zhifubao_rsakey=getString(jo, "zhifu_zhifubao_rsakey");
		zhifu_zhifubao_publickey=getString(jo, "zhifu_zhifubao_publickey");
		zhifu_weixin_appid=getString(jo, "zhifu_weixin_appid");
		zhifu_weixin_secret=getString(jo, "zhifu_weixin_secret");
		zhifu_weixin_merchid=getString(jo, "zhifu_weixin_merchid");
		zhifu_weixin_paysignkey=getString(jo, "zhifu_weixin_paysignkey");
		
		// Lenient, unlike the string keys: a missing or non-numeric is_release gives 0 instead of
		// throwing.
		is_release=jo.optInt("is_release");
		
		order_min_price=getString(jo, "order_min_price");
		kuaidi_price=getString(jo, "kuaidi_price");
		// Normalises the price through float: "10" becomes "10.0" and "8.50" becomes "8.5". An
		// empty value stays empty, and a non-numeric one throws NumberFormatException, which is
		// not a JSONException.
		if(!kuaidi_price.isEmpty())kuaidi_price=String.valueOf(Float.parseFloat(kuaidi_price));
		admin_name=getString(jo, "admin_name");
		// Uses the same root-URL prefixing as the path fields.
		admin_image=Constant.getWebRootUrl()+getString(jo, "admin_image");
	}
	
	

	/**
	 * org.json renders a JSON null as the text "null", which is mapped here to "".
	 */
	public String getString(JSONObject jo,String key) throws JSONException{
		String s=jo.getString(key);
		if(s.equals("null"))s="";
		return s;
	}
	
	/**
	 * Results land in this instance rather than in a new object, so calling it again refreshes the
	 * same instance in place.
	 */
	public void GetSystemSettingList(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
	    
	    HaitaoHttpClient.post("GetSystemSettingList", params, new HaitaoHttpClient.SimpleHttpResponseHandler(){
	    	@Override
	        public void onSuccess(JSONObject response) {
	    		if(response!=null){
		    		try {
						int retCode=response.getInt("retCode");
						if(retCode==200){
							JSONObject jo=response.getJSONObject("data");
							// Fields are filled before the success callback. A JSONException
							// inside getSysSetting is reported as 1000, and the fields set so far
							// are kept.
							getSysSetting(jo);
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
