/*
 * Holds the app ID, merchant number and API key as shared, reassignable static strings.
 */
package com.branevel.haitao.wxapi;

public class WeiXinConstants {

	public static String APP_ID = "YOUR_APP_ID"; // APPID
	public static String MCH_ID = "YOUR_MCH_ID"; // 商户号
	public static String API_KEY = "YOUR_API_KEY"; // API密钥
						
}
