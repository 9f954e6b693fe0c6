/*
 * Builds the checkout screen around mOrder: onActivityCreated fills it once from mBusket and
 * Global's uid and token, then initAddress, initSendType, initTime and showTotals each bind their
 * part of the screen and write the user's choices back into mOrder. The address and pay mode
 * screens are pushed on the current tab with this fragment as orginalFragment, and when it is
 * shown again onActivityCreated works on the same mOrder. submit checks the choices, sends
 * CreateOrder, deletes the ordered rows from the cart database and pushes PayModeFragment to pay.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Order;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.network.object.ShippingAddress;
import com.branevel.haitao.network.object.Store;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Checkout: the chosen products, the delivery address or the store to pick them up at, the time,
 * the pay mode and the totals. Submitting creates the order and opens its payment.
 */
public class DingDanJieSuanFragment extends BaseFragment {
	/**
	 * mOrder gathers every choice that submit sends; because it lives in the field, its values
	 * outlast the screens pushed on top.
	 */
	public Order mOrder = new Order();
	/**
	 * Must be set by the caller before the fragment is shown; it is both the list's data and the
	 * order's products.
	 */
	public ArrayList<Product> mBusket;

	/**
	 * Filled by Store.GetStoreList the first time pickup is chosen; its indices match the store
	 * spinner's rows.
	 */
	private final ArrayList<Store> mStoreList = new ArrayList<Store>();
	private boolean mbPoints;	// a points product: paid with points, no delivery price

	/*
	 * purpose	: fill the checkout's list with the products to order: the selected cart rows, or
	 * 			  the points product, which is ordered once
	 */
	public void createBusketList(ArrayList<Product> products, ArrayList<Product> busket) {
		// Only selected products are added to busket, in their list order, and a zero count
		// becomes 1 so each ordered product has at least one unit. The same Product objects are
		// added, so the count change is also visible in the products list.
		for (Product product : products) {
			if (product.isSelected) {
				if (product.pu_count == 0)
					product.pu_count = 1;
				busket.add(product);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dingdan_jiesuan, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) mActivity.findViewById(R.id.main_title)).setText("确认订单");

		// The order keeps its choices while the address and pay mode screens are on top.
		if (mOrder.products == null) {
			mOrder.uid = Global.uid;
			mOrder.token = Global.token;
			mOrder.products = mBusket;
			mOrder.sendtype = String.valueOf(Order.ORDER_SEND_TYPE_SHIPPING);
			// reservetime is kept in seconds; it starts at now.
			mOrder.reservetime = System.currentTimeMillis() / 1000;
			// One points product makes the whole order a points order. mbPoints is only computed
			// on this first pass and is kept in the field afterwards; its pay mode then starts at
			// points, and any other order starts at WeChat Pay.
			for (Product product : mBusket)
				mbPoints |= product.p_type.equals("2");
			mOrder.ttype = String.valueOf(mbPoints ? PayModeFragment.PAY_JIFEN : PayModeFragment.PAY_WEIXIN);
		}

		((ListView) mActivity.findViewById(R.id.busketListView)).setAdapter(new BusketAdapter(mActivity, mBusket));
		initAddress();
		initSendType();
		initTime();
		showTotals();

		((TextView) mActivity.findViewById(R.id.idPaymodeResult)).setText(PayModeFragment.getPayModeName(Integer.parseInt(mOrder.ttype)));
		mActivity.findViewById(R.id.idPaymodeSettingLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PayModeFragment gets the current mode and this fragment; on confirm it calls
				// setPayMode and goes back.
				PayModeFragment fragment = new PayModeFragment();
				fragment.mbShowTabBar = false;
				fragment.mPayMode = Integer.parseInt(mOrder.ttype);
				fragment.orginalFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		mActivity.findViewById(R.id.btnPayDingDan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void initAddress() {
		// Tapping the shown address opens the address list with the current address marked; the
		// add layout opens the add form instead.
		View.OnClickListener pickAddress = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressListFragment fragment = new AddressListFragment();
				fragment.mbShowTabBar = false;
				fragment.mbShowRightBtn = true;
				fragment.isGlobalSetting = true;
				fragment.mAddress = mOrder.address;
				fragment.orginalFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		};
		mActivity.findViewById(R.id.idAddressSettingLayout).setOnClickListener(pickAddress);
		mActivity.findViewById(R.id.idAddressAddLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressAddFragment fragment = new AddressAddFragment();
				fragment.mbShowTabBar = false;
				fragment.bBackReturn = true;
				fragment.orginalFragment = DingDanJieSuanFragment.this;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		// An address picked earlier is shown as it is; only the first pass asks the server for the
		// default one.
		if (mOrder.address != null) {
			showAddress();
			return;
		}
		// The request fills this object itself, which then becomes the order's address on success.
		final ShippingAddress address = new ShippingAddress(Global.uid, Global.token);
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		address.GetDefaultShippingAddress(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.hide();
				// Without a default address the user adds or picks one.
				if (isSuccess)
					mOrder.address = address;
				showAddress();
			}
		});
	}

	private void showAddress() {
		ShippingAddress address = mOrder.address;
		// Exactly one of the add and the show layouts is visible, depending on whether the order
		// has an address.
		mActivity.findViewById(R.id.idAddressAddLayout).setVisibility(address == null ? View.VISIBLE : View.GONE);
		mActivity.findViewById(R.id.idAddressSettingLayout).setVisibility(address == null ? View.GONE : View.VISIBLE);
		if (address == null)
			return;
		((TextView) mActivity.findViewById(R.id.addressName)).setText(address.realname);
		((TextView) mActivity.findViewById(R.id.dingdan_jiesuan_address_handphone)).setText(address.handphone);
		((TextView) mActivity.findViewById(R.id.addressDescription)).setText(getDistrict(address) + " " + address.address);
		mActivity.findViewById(R.id.addressDefault).setVisibility(address.isdefault == 1 ? View.VISIBLE : View.INVISIBLE);
		EditText name = (EditText) mActivity.findViewById(R.id.idTxtUserName);
		EditText phone = (EditText) mActivity.findViewById(R.id.idTxtUserPhone);
		// The pickup name and phone fields are prefilled only while empty, so text the user typed
		// survives a return to this screen.
		if (name.length() == 0)
			name.setText(address.realname);
		if (phone.length() == 0)
			phone.setText(address.handphone);
	}

	// "province city" of the address, from the lists loaded at the start
	private String getDistrict(ShippingAddress address) {
		// Takes the name of the last province whose pro_id matches, then appends each matching
		// city's name after a space. With no match at all the result is the empty string.
		String district = "";
		for (int i = 0; i < Global.mProvinceList.size(); i++)
			if (Global.mProvinceList.get(i).pro_id.equals(address.pro_id))
				district = Global.mProvinceList.get(i).pro_name;
		for (int i = 0; i < Global.mCityList.size(); i++)
			if (Global.mCityList.get(i).city_id.equals(address.city_id))
				district = district + " " + Global.mCityList.get(i).city_name;
		return district;
	}

	/*
	 * sendtype 0 : delivery to the address, 1 : picked up at a store
	 */
	private void initSendType() {
		final TextView ship = (TextView) mActivity.findViewById(R.id.idTxtShip);
		final TextView self = (TextView) mActivity.findViewById(R.id.idTxtSelf);
		// One listener serves both views: the pickup view chooses pickup and the other chooses
		// delivery. The totals are redone because the delivery price depends on the choice.
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrder.sendtype = String.valueOf(v == self ? Order.ORDER_SEND_TYPE_SELF : Order.ORDER_SEND_TYPE_SHIPPING);
				showSendType();
				showTotals();
			}
		};
		ship.setOnClickListener(choose);
		self.setOnClickListener(choose);
		showSendType();
	}

	private void showSendType() {
		boolean bSelf = mOrder.sendtype.equals(String.valueOf(Order.ORDER_SEND_TYPE_SELF));
		mActivity.findViewById(R.id.idTxtShip).setSelected(!bSelf);
		mActivity.findViewById(R.id.idTxtSelf).setSelected(bSelf);
		mActivity.findViewById(R.id.idViewSelfPart).setVisibility(bSelf ? View.VISIBLE : View.GONE);
		// Stores are fetched only while the list is empty; a failed fetch leaves it empty, so
		// choosing pickup again retries.
		if (bSelf && mStoreList.size() == 0) {
			final WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();
			Store.GetStoreList(mStoreList, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
					spinner.hide();
					if (isSuccess)
						showStores();
					else
						Constant.Toast(mActivity, statusCode);
				}
			});
		} else if (bSelf) {
			showStores();
		}
	}

	private void showStores() {
		// Each spinner row shows a store's name and address, at the same index as in mStoreList.
		ArrayList<String> names = new ArrayList<String>();
		for (Store store : mStoreList)
			names.add(store.stoname + " " + store.stoaddress);
		Spinner stores = (Spinner) mActivity.findViewById(R.id.idSingleSpinnerStore);
		stores.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item_store, names));
		stores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// submit refuses a pickup order while stoid is null.
				mOrder.stoid = mStoreList.get(position).stoid;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mOrder.stoid = null;
			}
		});
	}

	/*
	 * reservetype 1 : as soon as possible; 0 : within the hour that ends at reservetime
	 */
	private void initTime() {
		showTime();
		mActivity.findViewById(R.id.idDatePickerLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the next eight hours, each ending on the hour
				final long firstEnd = (System.currentTimeMillis() / 3600000 + 2) * 3600;
				// Index 0 is the as-soon-as-possible entry; indices 1 to 8 are the windows, and
				// the chosen index maps back through the same offset.
				String[] times = new String[9];
				times[0] = "尽快送达";
				for (int i = 1; i < times.length; i++)
					times[i] = getWindow(firstEnd + (i - 1) * 3600);
				new AlertDialog.Builder(mActivity).setTitle("送货时间").setItems(times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOrder.reservetype = which == 0 ? "1" : "0";
						// The first entry sets reservetype "1" and reservetime to now; window i
						// sets "0" and that window's end, firstEnd + (i - 1) * 3600.
						mOrder.reservetime = which == 0 ? System.currentTimeMillis() / 1000 : firstEnd + (which - 1) * 3600;
						showTime();
					}
				}).show();
			}
		});
	}

	private static String getWindow(long end) {
		// end is in seconds; the text shows the start, one hour earlier, with its date and the end
		// with its time only, for example an end at 12:00 gives "MM-dd 11:00 - 12:00".
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date((end - 3600) * 1000))
				+ " - " + new SimpleDateFormat("HH:mm").format(new Date(end * 1000));
	}

	private void showTime() {
		boolean bUrgent = mOrder.reservetype.equals("1");
		((TextView) mActivity.findViewById(R.id.idDatePickerResult)).setText(bUrgent ? "尽快送达" : getWindow(mOrder.reservetime));
		((TextView) mActivity.findViewById(R.id.idDatePickerHours)).setText(bUrgent ? "" : "1小时");
	}

	// the products' sum in yuan, or in points for a points order
	private float getSum() {
		// Multiplies each unit's points or price by its count. For example, 2 units at "12.50" add
		// 25.0. Float.parseFloat throws on a null or non-numeric value.
		float sum = 0;
		for (Product product : mBusket)
			sum += Float.parseFloat(mbPoints ? product.pu_point : product.pu_price) * product.pu_count;
		return sum;
	}

	// a pickup at a store, like a points order, has no delivery price
	private void showTotals() {
		boolean bSelf = mOrder.sendtype.equals(String.valueOf(Order.ORDER_SEND_TYPE_SELF));
		// Delivery comes from the server settings unless the order is for points or pickup. For
		// example, products at 25.00 with a delivery price of 8 show a total of ￥33.00.
		float delivery = mbPoints || bSelf ? 0 : Float.parseFloat(Global.mSetting.kuaidi_price);
		// A points sum is cut to a whole number, so 150.0 shows as "150积分".
		String sum = mbPoints ? (int) getSum() + "积分" : "￥" + String.format("%.2f", getSum());
		String total = mbPoints ? sum : "￥" + String.format("%.2f", getSum() + delivery);
		((TextView) mActivity.findViewById(R.id.priceSum)).setText(sum);
		((TextView) mActivity.findViewById(R.id.dingdan_jiesuan_delivery_price)).setText("￥" + String.format("%.2f", delivery));
		((TextView) mActivity.findViewById(R.id.dingdan_jiesuan_real_total_price)).setText(total);
		((TextView) mActivity.findViewById(R.id.totalPriceSum)).setText(total);
	}

	// called by PayModeFragment with the chosen mode
	public void setPayMode(int payMode) {
		// Only stores the mode; the label is updated when onActivityCreated runs again.
		mOrder.ttype = String.valueOf(payMode);
	}

	protected void submit() {
		// Checks run in order (address, store for pickup, points balance), and the first failure
		// shows its message and stops.
		boolean bSelf = mOrder.sendtype.equals(String.valueOf(Order.ORDER_SEND_TYPE_SELF));
		// CreateOrder sends the address's contact for both kinds, so one is needed either way.
		if (mOrder.address == null) {
			Toast.makeText(mActivity, mActivity.getString(R.string.dingdan_address_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		if (bSelf && mOrder.stoid == null) {
			Toast.makeText(mActivity, mActivity.getString(R.string.dingdan_store_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing user or unknown balance counts as too few points, as does a balance of 100
		// against a sum of 150.
		if (mbPoints && (mActivity.mUser == null || mActivity.mUser.u_point == null
				|| Float.parseFloat(mActivity.mUser.u_point) < getSum())) {
			Toast.makeText(mActivity, mActivity.getString(R.string.dingdan_insufficient_user_point), Toast.LENGTH_SHORT).show();
			return;
		}
		// Pickup sends the name and phone typed on this screen; delivery sends the address's
		// contact.
		mOrder.receivername = bSelf ? ((EditText) mActivity.findViewById(R.id.idTxtUserName)).getText().toString() : mOrder.address.realname;
		mOrder.receiverphone = bSelf ? ((EditText) mActivity.findViewById(R.id.idTxtUserPhone)).getText().toString() : mOrder.address.handphone;
		mOrder.comment = "";
		// Clearing stoid keeps a store chosen before switching back to delivery out of the
		// request.
		if (!bSelf)
			mOrder.stoid = null;

		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		mOrder.CreateOrder(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.hide();
				if (!isSuccess) {
					Constant.Toast(mActivity, statusCode);
					return;
				}
				// the ordered rows leave the cart
				for (Product product : mBusket) {
					try {
						if (product.bt_id != 0)
							mActivity.mSimpleDao.deleteById(product.bt_id);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				mActivity.updateBadgetView();

				// With three products the title is the first one's name followed by "外2个"; a
				// single product gives its name alone.
				String title = mBusket.get(0).p_name + (mBusket.size() > 1 ? "外" + (mBusket.size() - 1) + "个" : "");
				PayModeFragment fragment = new PayModeFragment();
				fragment.mbShowTabBar = false;
				fragment.mIsGoPayment = true;
				fragment.mPayMode = Integer.parseInt(mOrder.ttype);
				// The amount comes from getSum, with two decimals, and the description adds the
				// points or yuan unit.
				fragment.mSumPrice = String.format("%.2f", getSum());
				fragment.mOrderTag = mOrder.orderTag;
				fragment.mOrderTitle = title;
				fragment.mOrderDescription = title + "(" + fragment.mSumPrice + (mbPoints ? "积分)" : "元)");
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
	}

	// a row of the products to order
	private class BusketAdapter extends ArrayAdapter<Product> {
		/**
		 * The placeholder image shows while loading, and the images are cached in memory and on
		 * disk.
		 */
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.p_01)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		BusketAdapter(Activity context, ArrayList<Product> list) {
			super(context, R.layout.dingdan_busket_list_item, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when the list offers one, inflating a new one only
			// otherwise.
			View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.dingdan_busket_list_item, null);
			Product product = getItem(position);
			((TextView) v.findViewById(R.id.busket_product_name)).setText(product.p_name);
			((TextView) v.findViewById(R.id.busket_product_color)).setText(product.pu_color);
			((TextView) v.findViewById(R.id.busket_product_size)).setText(product.pu_size);
			((TextView) v.findViewById(R.id.busket_product_price)).setText(product.p_type.equals("2")
					? product.pu_point + "积分" : "￥" + product.pu_price);
			((TextView) v.findViewById(R.id.busket_product_count)).setText("x" + product.pu_count);
			ImageLoader.getInstance().displayImage(product.p_smallimage,
					(ImageView) v.findViewById(R.id.busket_product_image), options);
			return v;
		}
	}
}
