/*
 * Shows the result of a payment. The caller sets bSuccess before the fragment is displayed, and it
 * picks the success or failure layout in onCreateView and the branch taken at every later step. On
 * success, onActivityCreated fetches the detail for mOrderTag behind a wait dialog and calls
 * createControl from the callback. On failure, createControl runs at once. createControl fills the
 * success fields from mOrderHistory and wires the buttons. Each button leaves the screen by
 * pushing the order list, or by popping fragments and pushing either the home screen or the
 * payment-mode screen again.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

public class PaySuccessFragment extends BaseFragment {
	/**
	 * Filled by GetOrderDetail on the success path; on the failure path its ordertag and comment
	 * are handed unchanged to the retry payment screen.
	 */
	public OrderHistory mOrderHistory = new OrderHistory();
	/**
	 * Must be set before onCreateView, because the inflated layout is fixed there while later
	 * steps look up views that exist in only one of the two layouts.
	 */
	public boolean bSuccess = true;
	public String mOrderTag = "";
	/**
	 * Only decides which success heading createControl shows.
	 */
	public int mPayMode = PayModeFragment.PAY_WEIXIN;
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View view;
    	if(bSuccess){
	        view = inflater.inflate(R.layout.fragment_pay_success, container, false);
    	}
        else{
        	view = inflater.inflate(R.layout.fragment_pay_fail, container, false);
        }
        return view;
    }
    
    @Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)mActivity.findViewById(R.id.main_title)).setText("支付结果");
        // The left header button is hidden, so the screen is left through the buttons wired in
        // createControl.
        mActivity.mLeftBtn.setVisibility(View.GONE);
        if(bSuccess){
	        final WaitDialog spinner = new WaitDialog(mActivity); 
	    	spinner.show();
	        // The success fields come from mOrderHistory, so createControl waits for the detail
	        // request. If the request fails, a toast is shown and the buttons still get their
	        // listeners, with the order's fields left as the layout has them.
	        mOrderHistory.GetOrderDetail(Global.uid, Global.token, mOrderTag, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, final int returnLen, final Throwable throwable) {
					spinner.dismiss(); 
					if(isSuccess){
						createControl();
					}else{
						Constant.Toast(mActivity, statusCode);
						createControl();
					}
				}
			});
	    }
        else{
        	createControl();
        }
    }
    
    /**
     * Looks views up through mActivity.findViewById, so it must run after this fragment's view is
     * attached; it runs once per onActivityCreated, either directly or from the detail callback.
     */
    protected void createControl() {
    	if(bSuccess){
    		// Pay on delivery gets the "submitted" heading instead of the "paid" one.
    		if(mPayMode == PayModeFragment.PAY_DAOHUO){
    			((TextView)mActivity.findViewById(R.id.textView1)).setText("提交成功");
    		}else{
    			((TextView)mActivity.findViewById(R.id.textView1)).setText("支付成功");
    		}
            
            ((TextView)mActivity.findViewById(R.id.txtOrderTag)).setText(mOrderTag);
    	}
    	
    	// A failed detail request leaves sendtype null, and these fields keep their layout text.
    	if(bSuccess && null != mOrderHistory.sendtype){
            // When sendtype is "1" only the label changes and name and address keep their layout
            // text; any other value fills the name and builds the address as a fixed prefix, then
            // district, then address.
            if(mOrderHistory.sendtype.equals("1")){
            	((TextView)mActivity.findViewById(R.id.labelAddressView)).setText("分售点 :");
            }else{
            	((TextView)mActivity.findViewById(R.id.txtName)).setText(mOrderHistory.realname);
            	((TextView)mActivity.findViewById(R.id.labelAddressView)).setText("地　址 :");
            	((TextView)mActivity.findViewById(R.id.txtAddress)).setText("燕郊开发区"+mOrderHistory.district + mOrderHistory.address);
            }
            ((TextView)mActivity.findViewById(R.id.txtPrice)).setText(mOrderHistory.price + "元");
    	}
        
    	if(bSuccess){
	        // Opens the order list on the current tab with the tab bar hidden.
	        Button btnGoMyDingDan = (Button)mActivity.findViewById(R.id.btnGoMyDingDan);
	        btnGoMyDingDan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyDingDanFragment myDingDanFrag = new MyDingDanFragment();
		        	myDingDanFrag.mbShowTabBar = false;
		        	mActivity.pushFragments(mActivity.mCurrentTab, myDingDanFrag, true, true);
				}
	        });
	        
	        Button btnOK = (Button)mActivity.findViewById(R.id.btnOK);
	        btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Pops the stack before pushing home under the home tab's label plus "haitao",
					// then switches the tab host to that tab.
					mActivity.popFragmentsWithoutAnimation();
					
					HomeFragment homeFragment = new HomeFragment();
		            homeFragment.mIntHeaderCategory = MainActivity.HOME_HEADER;
		            homeFragment.mbHeaderLayout = true;
		            homeFragment.mbShowTabBar = true;
		        	mActivity.pushFragments(MainActivity.TAB_LABEL[MainActivity.TAB_INDEX_HOME] + "haitao", homeFragment, true, true);
		        	mActivity.setCurrentTab(MainActivity.TAB_INDEX_HOME);	
				}
			});
    	}else{
    		Button btnHome = (Button)mActivity.findViewById(R.id.pay_fail_return_home_button);
    		btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.popFragmentsWithoutAnimation();
					
					HomeFragment homeFragment = new HomeFragment();
		            homeFragment.mIntHeaderCategory = MainActivity.HOME_HEADER;
		            homeFragment.mbHeaderLayout = true;
		            homeFragment.mbShowTabBar = true;
		        	mActivity.pushFragments(MainActivity.TAB_LABEL[MainActivity.TAB_INDEX_HOME] + "haitao", homeFragment, true, true);
		        	mActivity.setCurrentTab(MainActivity.TAB_INDEX_HOME);	
				}
			});
			
			// Retry reopens the payment-mode screen in payment mode for the same order tag, taking
			// the title and description from mOrderHistory, which on this path was never fetched
			// and holds whatever the caller left there.
			Button btnNewPay = (Button)mActivity.findViewById(R.id.pay_fail_return_newpay_button);
			btnNewPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.popFragmentsWithoutAnimation();
					
					PayModeFragment payModeFragment = new PayModeFragment();
					payModeFragment.mbShowTabBar = false;
					payModeFragment.mIsGoPayment = true;
					payModeFragment.mOrderTag = mOrderTag;
					payModeFragment.mOrderTitle = mOrderHistory.ordertag;
					payModeFragment.mOrderDescription = mOrderHistory.comment;	
					mActivity.pushFragments(mActivity.mCurrentTab, payModeFragment, true, true);
				}
			});
    	}
	}
}
