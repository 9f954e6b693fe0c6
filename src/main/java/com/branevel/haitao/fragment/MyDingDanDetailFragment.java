/*
 * Fills the order detail screen from the OrderHistory set in mOrderHistory. The numeric order
 * status picks the caption and decides which of the tracking, payment, note and review parts are
 * shown. Taps push other fragments onto the current tab with the same order object. The note is
 * sent with UpdateOrderComment, and an existing review is loaded with GetRecommend after the
 * screen is built.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Order;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.network.object.OrderProduct;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One of my orders in detail: its lines, prices, status, address, tracking and my review, and
 * paying or reviewing it when its status allows.
 */
public class MyDingDanDetailFragment extends BaseFragment {
	/**
	 * Must be set by the caller before onActivityCreated, which reads it at once.
	 */
	public OrderHistory mOrderHistory;

	/**
	 * Three rows of five star views, matched by row index to review.mark_tuijian, review.mark and
	 * review.mark_miaoshu in the review callback.
	 */
	private static final int[][] REVIEW_STARS = {
		{ R.id.mydingdan_detail_mypingjia_mark_tuijian1_imageview, R.id.mydingdan_detail_mypingjia_mark_tuijian2_imageview,
			R.id.mydingdan_detail_mypingjia_mark_tuijian3_imageview, R.id.mydingdan_detail_mypingjia_mark_tuijian4_imageview,
			R.id.mydingdan_detail_mypingjia_mark_tuijian5_imageview },
		{ R.id.mydingdan_detail_mypingjia_mark1_imageview, R.id.mydingdan_detail_mypingjia_mark2_imageview,
			R.id.mydingdan_detail_mypingjia_mark3_imageview, R.id.mydingdan_detail_mypingjia_mark4_imageview,
			R.id.mydingdan_detail_mypingjia_mark5_imageview },
		{ R.id.mydingdan_detail_mypingjia_mark_miaoshu1_imageview, R.id.mydingdan_detail_mypingjia_mark_miaoshu2_imageview,
			R.id.mydingdan_detail_mypingjia_mark_miaoshu3_imageview, R.id.mydingdan_detail_mypingjia_mark_miaoshu4_imageview,
			R.id.mydingdan_detail_mypingjia_mark_miaoshu5_imageview },
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mydingdan_detail, container, false);
	}

	/**
	 * Both helpers look ids up in the whole activity, so the first view with that id there is the
	 * one changed.
	 */
	private void setText(int id, String text) {
		((TextView) mActivity.findViewById(id)).setText(text);
	}

	private void show(int id, boolean visible) {
		mActivity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setText(R.id.main_title, "订单详情");
		final OrderHistory order = mOrderHistory;
		// The status is an index into the caption arrays; a sendtype of "1" selects the other
		// caption list.
		int status = Integer.parseInt(order.orderstatus);

		setText(R.id.idOrderTag, order.ordertag);
		// ordertime holds seconds and Date takes milliseconds, hence the factor of 1000.
		setText(R.id.idDate, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(order.ordertime) * 1000)));
		setText(R.id.orderStatus, (order.sendtype.equals("1") ? Constant.ZitiOrderStatusCaptionList : Constant.OrderStatusCaptionList)[status]);

		setText(R.id.idReceiverName, order.realname);
		setText(R.id.idReceiverPhone, order.handphone);
		setText(R.id.mydingdan_detail_receiver_address, order.district + " " + order.address);
		mActivity.findViewById(R.id.mydingdan_receiver_info_linearlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressViewFragment fragment = new AddressViewFragment();
				fragment.mbShowTabBar = false;
				fragment.mOrderHistory = order;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		// shipped and completed orders can be tracked
		show(R.id.mydingdan_detail_kuaidi_linearlayout, status == 4 || status == 5);
		setText(R.id.mydingdan_detail_kuaidi_company_name_textview, order.ship_corp);
		setText(R.id.mydingdan_detail_kuaidi_number_texview, order.ship_id);
		mActivity.findViewById(R.id.mydingdan_detail_kuaidi_company_view_texview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KuaidiCompanyFragment fragment = new KuaidiCompanyFragment();
				fragment.mbShowTabBar = false;
				fragment.mOrderHistory = order;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		((ListView) mActivity.findViewById(R.id.productListView)).setAdapter(new ArrayAdapter<OrderProduct>(mActivity,
				R.layout.mydingdan_detail_list_item, order.orderdetail) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row view when the list offers one.
				View v = convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(R.layout.mydingdan_detail_list_item, null);
				OrderProduct line = getItem(position);
				((TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_name)).setText(line.p_name + " " + line.pu_name);
				((TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_color_textview)).setText(line.pu_color);
				((TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_size_textview)).setText(line.pu_size);
				((TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_price)).setText("￥" + line.pu_price);
				((TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_count)).setText("x" + line.pu_count);
				ImageLoader.getInstance().displayImage(line.p_smallimage, (ImageView) v.findViewById(R.id.my_dingdan_content_list_item_item_image));
				return v;
			}
		});

		// the same totals as the order list: a single points product is paid in points
		boolean bPoints = order.orderdetail.size() == 1 && order.orderdetail.get(0).p_type.equals("2");
		setText(R.id.mydingdan_detail_delivery_price_textview, "￥" + (bPoints ? "0" : Global.mSetting.kuaidi_price));
		// In points the total is mark_price times mark_rate cut to an int, so 12.5 times 10 shows
		// "125积分". Otherwise it is price plus the delivery price from settings with two decimals,
		// so 30 plus 8 shows ￥38.00.
		setText(R.id.mydingdan_detail_totalprice_textview, bPoints
				? (int) (Float.parseFloat(order.mark_price) * Float.parseFloat(order.mark_rate)) + "积分"
				: "￥" + String.format("%.2f", Float.parseFloat(order.price) + Float.parseFloat(Global.mSetting.kuaidi_price)));
		setText(R.id.mydingdan_detail_zhifu_mode_display_textview, PayModeFragment.getPayModeName(Integer.parseInt(order.resttype)));
		// An unpaid order's note can still be written, and is saved when it is done; the others show it.
		show(R.id.mydingdan_detail_request_linearlayout, status == 0);
		show(R.id.mydingdan_detail_request_display_linearlayout, status != 0);
		((TextView) ((ViewGroup) mActivity.findViewById(R.id.mydingdan_detail_request_display_linearlayout)).getChildAt(0)).setText(order.comment);
		setText(R.id.mydingdan_detail_request_text_edittext, order.comment);
		((TextView) mActivity.findViewById(R.id.mydingdan_detail_request_text_edittext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				// A fresh Order carries only uid and token for this request, and oid names the
				// order. The local note changes only after the server accepts it, and returning
				// false leaves the editor's default action handling in place.
				Order note = new Order();
				note.uid = Global.uid;
				note.token = Global.token;
				note.UpdateOrderComment(order.oid, v.getText().toString(), new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
						if (isSuccess)
							order.comment = v.getText().toString();
						else
							Constant.Toast(mActivity, statusCode);
					}
				});
				return false;
			}
		});

		// Paying is offered only for status 0; it pays the stored price with the stored mode,
		// titled by the first line's product name.
		show(R.id.mydingdan_detail_zhifu_linearlayout, status == 0);
		mActivity.findViewById(R.id.mydingdan_detail_zhifu_linearlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayModeFragment fragment = new PayModeFragment();
				fragment.mbShowTabBar = false;
				fragment.mIsGoPayment = true;
				fragment.mPayMode = Integer.parseInt(order.resttype);
				fragment.mSumPrice = order.price;
				fragment.mOrderTag = order.ordertag;
				fragment.mOrderTitle = order.orderdetail.get(0).p_name;
				fragment.mOrderDescription = fragment.mOrderTitle + "(" + order.price + "元)";
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		boolean bReviewed = order.isrecommended.equals("1");
		// A completed order (status 5) that has no review yet offers reviewing; an isrecommended
		// of "1" loads the existing review instead.
		show(R.id.mydingdan_detail_pinglun_linearlayout, status == 5 && !bReviewed);
		mActivity.findViewById(R.id.mydingdan_detail_pinglun_linearlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDingDanCommentFragment fragment = new MyDingDanCommentFragment();
				fragment.mbShowTabBar = false;
				fragment.mOrderHistory = order;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		// Hidden until GetRecommend succeeds, so a failed load leaves no empty review block.
		show(R.id.mydingdan_detail_mypingja_linearlayout, false);
		if (bReviewed) {
			final Recommend review = new Recommend();
			Recommend.GetRecommend("0", "0", order.oid, review, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
					// The answer may arrive after this fragment's view is gone, and then nothing
					// is touched. A mark of 60 lights stars 1 to 3 (thresholds 20, 40 and 60) and
					// leaves 4 and 5 off.
					if (isSuccess && getView() != null) {
						show(R.id.mydingdan_detail_mypingja_linearlayout, true);
						double[] marks = { review.mark_tuijian, review.mark, review.mark_miaoshu };
						for (int i = 0; i < REVIEW_STARS.length; i++)
							for (int star = 0; star < 5; star++)
								mActivity.findViewById(REVIEW_STARS[i][star]).setSelected(marks[i] >= (star + 1) * 20);
					}
				}
			});
		}

		// Closing goes back exactly like the back key.
		mActivity.findViewById(R.id.mydingdan_detail_close_linearlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
	}
}
