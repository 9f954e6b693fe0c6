/*
 * Shows the pay mode buttons allowed for the order, keeps the chosen one in mPayMode and acts on
 * the confirm button. Callers set the public fields before pushing it. The checkout sets mPayMode
 * and orginalFragment to choose a mode. The checkout after CreateOrder and the order detail set
 * mIsGoPayment with the order's tag, price and title to pay. showPayMode marks the selected button
 * after every change.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;
import com.branevel.haitao.wxapi.WeiXinConstants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;
import java.util.TreeMap;

/**
 * The choice of how to pay. For a new or unpaid order (mIsGoPayment) it pays: WeChat Pay through
 * WeChat, whose answer comes back through wxapi.WXPayEntryActivity; points and pay on delivery
 * through JifenDaohuoPay. Otherwise it hands the chosen mode back to the checkout.
 */
public class PayModeFragment extends BaseFragment {
	public static final int PAY_WEIXIN = 1;
	public static final int PAY_DAOHUO = 4;	// on delivery
	public static final int PAY_JIFEN = 5;	// points

	/**
	 * When false, the fragment only chooses a mode, and orginalFragment must then be a
	 * DingDanJieSuanFragment, because confirm casts it.
	 */
	public boolean mIsGoPayment = false;
	public int mPayMode = PAY_WEIXIN;
	public String mSumPrice;
	public String mOrderTag;
	public String mOrderTitle;
	public String mOrderDescription;

	/**
	 * Parallel by index to MODES: the middle button stands for pay on delivery.
	 */
	private static final int[] MODE_VIEWS = { R.id.btnPaymode_WeiXin, R.id.btnPaymode_Card, R.id.btnPaymode_JiFen };
	private static final int[] MODES = { PAY_WEIXIN, PAY_DAOHUO, PAY_JIFEN };

	/**
	 * Any value other than PAY_JIFEN or PAY_DAOHUO gets the WeChat Pay name.
	 */
	public static String getPayModeName(int payMode) {
		return payMode == PAY_JIFEN ? "积分支付" : payMode == PAY_DAOHUO ? "货到付款" : "微信支付";
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_paymode, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) mActivity.findViewById(R.id.main_title)).setText("支付方式");

		// a points order (its mode starts at points) pays with points only; the others never do
		final boolean bPoints = mPayMode == PAY_JIFEN;
		for (int i = 0; i < MODES.length; i++) {
			final int payMode = MODES[i];
			mActivity.findViewById(MODE_VIEWS[i]).setVisibility((payMode == PAY_JIFEN) == bPoints ? View.VISIBLE : View.GONE);
			mActivity.findViewById(MODE_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPayMode = payMode;
					showPayMode();
				}
			});
		}
		showPayMode();

		Button btnSetPaymode = (Button) mActivity.findViewById(R.id.btnSetPaymode);
		btnSetPaymode.setText(mIsGoPayment ? "确认支付" : "确定");
		btnSetPaymode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsGoPayment) {
					((DingDanJieSuanFragment) orginalFragment).setPayMode(mPayMode);
					mActivity.onBackPressed();
				} else if (mPayMode == PAY_WEIXIN) {
					payByWeiXin();
				} else {
					payByJifenOrDaohuo();
				}
			}
		});
	}

	private void showPayMode() {
		for (int i = 0; i < MODES.length; i++)
			mActivity.findViewById(MODE_VIEWS[i]).setSelected(MODES[i] == mPayMode);
	}

	/*
	 * WeChat answers through wxapi.WXPayEntryActivity; MainActivity.onResume then shows the result
	 */
	private void payByWeiXin() {
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
		api.registerApp(WeiXinConstants.APP_ID);

		PayReq req = new PayReq();
		req.appId = WeiXinConstants.APP_ID;
		req.partnerId = WeiXinConstants.MCH_ID;
		// The order tag is sent both as prepayId and as extData.
		req.prepayId = mOrderTag;
		req.packageValue = "Sign=WXPay";
		// The nonce is a random non-negative int in decimal, and the timestamp is in seconds.
		req.nonceStr = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = mOrderTag;

		// TreeMap iterates keys in sorted order, so the signed text always lists the parameters
		// the same way, with the same values as req.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		req.sign = sign(params);

		api.sendReq(req);
	}

	// WeChat Pay's signature: the MD5 of the sorted parameters and the merchant's key, upper case
	private static String sign(TreeMap<String, String> params) {
		// Builds "appid=…&noncestr=…&…&timestamp=…&key=" followed by the API key. %032x pads with
		// leading zeros, so a digest that starts with zero bits still gives 32 hex digits. A
		// failure of MD5 or UTF-8 is rethrown unchecked.
		StringBuilder text = new StringBuilder();
		for (String key : params.keySet())
			text.append(key).append('=').append(params.get(key)).append('&');
		text.append("key=").append(WeiXinConstants.API_KEY);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest)).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void payByJifenOrDaohuo() {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		// The mode is sent as its number in text and the last argument as the empty string. On
		// success the order count badge is refreshed and the success screen gets the tag and mode.
		OrderHistory.JifenDaohuoPay(Global.uid, Global.token, mOrderTag, String.valueOf(mPayMode), "", new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.hide();
				if (!isSuccess) {
					Constant.Toast(mActivity, statusCode);
					return;
				}
				// the points may have been spent
				mActivity.refreshOrderCountBadge();
				PaySuccessFragment fragment = new PaySuccessFragment();
				fragment.mbShowTabBar = false;
				fragment.bSuccess = true;
				fragment.mOrderTag = mOrderTag;
				fragment.mPayMode = mPayMode;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
			}
		});
	}
}
