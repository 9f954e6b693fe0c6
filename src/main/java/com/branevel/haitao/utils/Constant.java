/*
 * Holds the app's fixed tables and the server address. getWebRootUrl is read on each call, so a
 * change to webRootUrl applies to the next request built from it. Toast(context, code) turns an
 * answer code into a message through CODE_MESSAGES, and falls back to unknown_error for a code
 * missing from the table.
 */
package com.branevel.haitao.utils;

import android.content.Context;

import com.branevel.haitao.R;

public class Constant {
	/**
	 * The server's web root, without a trailing slash. By default the server on this machine.
	 */
	public static String webRootUrl = "http://localhost:8686";

	public static String getWebRootUrl() {
		return webRootUrl;
	}

	/**
	 * Captions for the two tabs of the points list.
	 */
	public static final String[] Jifen_Title_List = { "积分获得", "积分消费" };

	// captions by orderstatus, for delivery and for self-pickup (sendtype "1")
	public static final String[] OrderStatusCaptionList = {
		"未付款", "已付款", "备货中", "配送中", "已发货", "已完成", "", "", "", "退货申请中", "已退"
	};
	/**
	 * Indexed by orderstatus like the list above; indices 6 to 8 hold empty captions in both
	 * lists.
	 */
	public static final String[] ZitiOrderStatusCaptionList = {
		"未付款", "已付款", "备货中", "待自提", "待自提", "已自提", "", "", "", "退货申请中", "已退"
	};

	public static final String[] settingKeyList = {
		"app_service_phone", "service_qq", "aboutus_path", "kuaidi_price", "order_min_price"
	};

	// answer codes and their messages; -1 : network failure, 1000 : bad answer, 1001 : no object
	private static final int[][] CODE_MESSAGES = {
		{ -1, R.string.network_error },
		{ 401, R.string.server_auth_error },
		{ 500, R.string.signin_failure },
		{ 501, R.string.not_found_phone_error },
		{ 502, R.string.name_conflict_error },
		{ 503, R.string.phone_conflict_error },
		{ 504, R.string.modify_password_fail },
		{ 505, R.string.already_recommended_shop },
		{ 506, R.string.overflow_shipping_address },
		{ 507, R.string.dingdan_product_no_found },
		{ 510, R.string.dingdan_insufficient_user_point },
		{ 511, R.string.sms_timeout_error },
		{ 512, R.string.sms_no_macth_error },
		{ 513, R.string.signin_password_no_match },
		{ 515, R.string.signin_user_name_no_found },
		{ 516, R.string.refund_no_found_order },
		{ 517, R.string.refund_progressing_order },
		{ 518, R.string.refund_completed_order },
		{ 519, R.string.refund_requested_order },
		{ 520, R.string.cant_modify_user_name },
		{ 521, R.string.incorrect_district },
		{ 1000, R.string.http_response_parse_error },
		{ 1001, R.string.http_response_error },
	};

	/**
	 * Shows a short toast with the given text.
	 */
	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Looks the code up in CODE_MESSAGES, falling back to unknown_error; e.g. 503 gives
	 * phone_conflict_error, and 404 gives unknown_error. The -1 entry matches the code
	 * HaitaoHttpClient reports when a request got no answer.
	 */
	public static void Toast(Context context, int code) {
		int message = R.string.unknown_error;
		// The loop does not stop at a match, so with duplicate codes the last entry would win;
		// each code in the table appears once.
		for (int[] codeMessage : CODE_MESSAGES)
			if (codeMessage[0] == code)
				message = codeMessage[1];
		Toast(context, context.getString(message));
	}
}
