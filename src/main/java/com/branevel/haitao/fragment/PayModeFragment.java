package com.branevel.haitao.fragment;

/**
 * The choice of how to pay an order.
 */
public class PayModeFragment extends BaseFragment {
	public boolean mIsGoPayment = false;
	public int mPayMode = 0;
	public String mSumPrice;
	public String mOrderTag;
	public String mOrderTitle;
	public String mOrderDescription;
}
