/*
 * Shows a web page inside the main screen. onActivityCreated sets the title from mTitle and loads
 * mUrl in the WebView, with JavaScript on and UTF-8 as the default text encoding. Both fields are
 * read only at that step, so they must be set before the fragment's activity is created.
 */
package com.branevel.haitao.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branevel.haitao.R;

public class WebViewFragment extends BaseFragment implements View.OnTouchListener, Handler.Callback{
	private final static int CLICK_ON_WEBVIEW = 1;
	private final static int CLICK_ON_URL = 2;
	private final Handler handler = new Handler(this);
	private WebView mView;
	
	public String  mTitle;
	public String  mUrl;
	private WebViewClient client = new WebViewClient();
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview,container,false);
	}

	public boolean onBackPressed() {
		return false;
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView  viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
		viewTitle.setText(mTitle);
		
		mView = (WebView) mActivity.findViewById(R.id.dongtaiUrl);
		mView.setOnTouchListener(this);
		
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mView.setWebViewClient(client);
		mView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = mView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);	
		mView.loadUrl(mUrl);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false tells the Handler the message was not handled by this callback.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the WebView still scrolls and follows
		// taps.
		return false;
	}

}
