package com.branevel.haitao.fragment;

import com.branevel.haitao.network.object.Order;
import com.branevel.haitao.network.object.Product;

import java.util.ArrayList;

/**
 * Checkout: the chosen products, the delivery address and the order's totals.
 */
public class DingDanJieSuanFragment extends BaseFragment {
	public Order mOrder = new Order();
	public ArrayList<Product> mBusket;

	/*
	 * purpose	: fill the checkout's list with the products to order
	 */
	public void createBusketList(ArrayList<Product> products, ArrayList<Product> busket) {
		busket.addAll(products);
	}
}
