package com.branevel.haitao.fragment;

import com.branevel.haitao.network.object.OrderHistory;

/**
 * One of my orders in detail.
 */
public class MyDingDanDetailFragment extends BaseFragment {
	public OrderHistory mOrderHistory;
}
