/*
 * Shows the user's return and exchange orders in a pull-to-refresh list, with two radio buttons
 * that switch which order-status codes are requested. Choosing a button fills mTType and calls
 * onLoadOrderHistory, which resets mOrderHistoryList and mOffset, calls OrderHistory.GetOrderList,
 * and then notifies ContentListAdapter, which reads that same list object. Reaching the last row
 * asks for another page. Each order row nests a ProductListAdapter for its products, sized by
 * autoSetHeight. Each row's action button either deletes the order after a confirmation dialog or
 * pushes TuiHuanHuoRequestFragment for that order.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.network.object.OrderProduct;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class TuiHuanHuoFragment extends BaseFragment {
	private View mEmptyTuiHuan;
	/**
	 * Shared by reference with ContentListAdapter.mList, so orders loaded into or removed from
	 * this list are exactly what the list view shows.
	 */
	private final ArrayList<OrderHistory> mOrderHistoryList = new ArrayList<OrderHistory>();
	/**
	 * Status codes, as strings, sent with each load; onTypeCheck empties and refills it, and
	 * paging reuses it.
	 */
	private final ArrayList<String> mTType = new ArrayList<String>();
	private PullToRefreshListView mTuiHuanListView;
	private ContentListAdapter mContentAdapter;
	/**
	 * Offset of the next page; a reload sets it to 0, and each successful page with rows adds the
	 * count it returned.
	 */
	private int mOffset;
	
	private final ImageLoader imageLoader = ImageLoader.getInstance();	
	/**
	 * Product thumbnails show the logo drawable while loading and are cached in memory and on
	 * disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.logo_signup_signin)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();	

	public TuiHuanHuoFragment(){
		super();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tuihuanhuo, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
		viewTitle.setText("退换货");	
		createControl();
	}
	
	/**
	 * Loads one page of orders for ttypes from offset, with a wait dialog shown until the response
	 * arrives. With reload true the list is emptied and both the passed offset and mOffset become
	 * 0 before the request, so a new type choice always starts from the first page; with false the
	 * given offset is used and held orders are kept. The handler updates the empty view and
	 * notifies the adapter on both success and failure.
	 */
	private void onLoadOrderHistory(ArrayList<String> ttypes, int offset, int length, Boolean reload){
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		
		if(reload == true){
			mOrderHistoryList.clear();
			offset = 0;
			mOffset = offset;
		}
		OrderHistory.GetOrderList(Global.uid, Global.token, ttypes, offset, length, mOrderHistoryList, new ObjectHttpResponseHandler() {
		    @Override
		    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.dismiss();
		    	if(isSuccess) {
		    		if(returnLen > 0){
		    			// mOffset grows only by what came back: a reload that returns 100 rows
		    			// leaves it at 100, so the next page is requested from 100.
		    			mOffset += returnLen;
		    		}else if(mOrderHistoryList.size() > 0){
		    			// nothing more to load
		    		}
		    		// The adapter is notified even when nothing came back, because a reload may
		    		// already have emptied the list.
		    		updateContentView();
					mContentAdapter.notifyDataSetChanged();
		    	}else{
		    		// On failure the list shows what is held, which a reload has emptied.
		    		Constant.Toast(mActivity, statusCode);
		    		updateContentView();
					mContentAdapter.notifyDataSetChanged();
		    	}
		    }
		});
	}
	
	/**
	 * Exactly one of the placeholder and the list is visible after each call: the placeholder when
	 * no orders are held, the list otherwise.
	 */
	protected void updateContentView() {
		if(mOrderHistoryList.size() > 0){
			mEmptyTuiHuan.setVisibility(View.GONE);
			mTuiHuanListView.setVisibility(View.VISIBLE);
		}else{
			mEmptyTuiHuan.setVisibility(View.VISIBLE);
			mTuiHuanListView.setVisibility(View.GONE);
		}
	}


	/**
	 * Wires the list, its adapter, paging and both type buttons, then starts the first load. Views
	 * are looked up through mActivity rather than this fragment's own view. When the empty view is
	 * not found, nothing is wired and mContentAdapter stays null.
	 */
	private void createControl(){
		mEmptyTuiHuan = mActivity.findViewById(R.id.emptyTuiHuan);
		if(mEmptyTuiHuan != null){
			mTuiHuanListView = (PullToRefreshListView)mActivity.findViewById(R.id.tuiHuanList);
			mContentAdapter = new ContentListAdapter(mActivity, mOrderHistoryList);
			// The adapter goes on the inner ListView that PullToRefreshListView wraps.
			ListView actualListView = mTuiHuanListView.getRefreshableView();
			actualListView.setAdapter(mContentAdapter); 
			mTuiHuanListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					// A further page is requested once a full page of 100 rows or more is held.
					if(mOrderHistoryList.size() >= 100)
						onLoadOrderHistory(mTType, mOffset,  100, false);
				}
			});
			
			RadioButton idPreTuiHuan = (RadioButton)mActivity.findViewById(R.id.idPreTuiHuan);
			idPreTuiHuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTypeCheck(R.id.idPreTuiHuan);
				}
			});

			RadioButton idHistoryTuiHuan = (RadioButton)mActivity.findViewById(R.id.idHistoryTuiHuan);
			idHistoryTuiHuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTypeCheck(R.id.idHistoryTuiHuan);
				}
			});
			// With no types chosen yet, the history button's codes are used; when the controls are
			// built again with types already chosen, that earlier choice is reloaded from the
			// first page.
			if(mTType.size() == 0)
			{
				onTypeCheck(R.id.idHistoryTuiHuan);				
			}else
			{
				onLoadOrderHistory(mTType, mOffset,  100, true);				
			}
		}
	}
	
	/**
	 * Replaces the requested status codes for the chosen button and reloads from offset 0: the
	 * pre-return button sends "0", "1" and "2", the history button "9" and "10". Any other id
	 * leaves mTType empty but still starts a load.
	 */
	protected void onTypeCheck(int checkedId) {
		mTType.clear();
		switch(checkedId){
		case R.id.idPreTuiHuan:
			mTType.add(String.valueOf(0));
			mTType.add(String.valueOf(1));
			mTType.add(String.valueOf(2));
			break;
		case R.id.idHistoryTuiHuan:
			mTType.add(String.valueOf(9));
			mTType.add(String.valueOf(10));
			break;
		}
		onLoadOrderHistory(mTType, mOffset,  100, true);
	}
	/**
	 * Only notifies the adapter; the empty placeholder is not re-evaluated here.
	 */
	protected void refresh() {
		mContentAdapter.notifyDataSetChanged();
	}
	
    /**
     * Sets the view's height to 85dp per adapter row rather than to each row's measured height,
     * though every row is still built and measured. The dp value is a float added into an int, so
     * each addition truncates: at density 1.5 a row is 127.5px, and two rows give 127 then 254,
     * not 255. An empty adapter gives height 0.
     */
    public void autoSetHeight(AdapterView view) {
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View listItem = view.getAdapter().getView(i, null, view);
            listItem.measure(desiredWidth, 0);
            totalHeight += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());

        }
        
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height =  totalHeight;

        view.setLayoutParams(params);
        view.requestLayout();
    }

	
	public interface HolderClickListener{
		void onHolderClick();
	}
	
	/**
	 * Binds each OrderHistory in the shared list to an order row holding a nested product list and
	 * action buttons; rows are recycled, so every bind resets the buttons' visibility and position
	 * tags.
	 */
	public class ContentListAdapter extends BaseAdapter {
		public ArrayList<OrderHistory> mList;
		private Activity activity;
		private HolderClickListener mHolderClickListener;
		public void SetOnSetHolderClickListener(HolderClickListener holderClickListener){
			mHolderClickListener = holderClickListener;
		}
 
		/**
		 * Cached child views of one inflated order row, stored as the row's tag so a recycled row
		 * skips the view lookups.
		 */
		public class ContentViewHolder {
			public TextView idPhoneNumber;
			public TextView idDate;
			public TextView idState;
			public TextView idPrice;
			public TextView idCount;
			public TextView txtKuaidiView;
			public RelativeLayout layoutOther;
			public RelativeLayout layoutPay;
			public RelativeLayout layoutHeader;
			public LinearLayout btnRemove;
			public TextView idKuaidiPrice;
			public Button btnDetail;
			public Button btnTuiHuan;
			public Button btnYitui;
			public Button btnAcceptConfirm;
			public Button btnComment;
			public Button btnPay;
			public ListView busketListView;
			public ProductListAdapter adapter;
		}
		
		public ContentListAdapter(Activity context, ArrayList<OrderHistory> list) {
			mList = list;
			activity = context;
		}  
		@Override  
		public int getCount() {  
			// A null list counts as empty.
			return mList == null ? 0 : mList.size();
		}  
		@Override  
		public Object getItem(int position) {  
			return mList.get(position);  
		}  
		  
		@Override  
		public long getItemId(int position) {  
			return position;  
		} 
	
		/**
		 * A row is inflated and its listeners attached only when no recycled view is passed in;
		 * those listeners find their order through the position tag, which is set again on each
		 * bind.
		 */
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) { 
			ContentViewHolder holder;  
			View v = convertView;
			if (v == null)  
			{  
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mydingdan_content_list_item, null);
				  
				holder = new ContentViewHolder();
				
				holder.idPhoneNumber = ((TextView)v.findViewById(R.id.idPhoneNumber));  
				holder.idDate = ((TextView)v.findViewById(R.id.idDate));  
				holder.idState = ((TextView)v.findViewById(R.id.idState));  
				holder.idPrice = ((TextView)v.findViewById(R.id.idPrice));  
				holder.idCount = ((TextView)v.findViewById(R.id.count_textview));  
				holder.idKuaidiPrice = ((TextView)v.findViewById(R.id.mydingdan_content_list_item_kuaidi_price_textview));
				holder.txtKuaidiView = ((TextView)v.findViewById(R.id.mydingdan_content_list_item_kuaidi_view_textview));
				holder.layoutPay = ((RelativeLayout)v.findViewById(R.id.mydingdan_content_list_item_paybutton_relativelayout));
				holder.layoutOther = ((RelativeLayout)v.findViewById(R.id.mydingdan_content_list_item_otherbutton_relativelayout));
				holder.btnRemove = ((LinearLayout)v.findViewById(R.id.mydingdan_content_list_item_remove_linearlayout));
				holder.btnYitui = ((Button)v.findViewById(R.id.mydingdan_content_list_item_yitui_button));
				holder.btnTuiHuan = ((Button)v.findViewById(R.id.btnTuiHuan));
				holder.btnAcceptConfirm = ((Button)v.findViewById(R.id.btnAcceptConfirm));
				holder.btnComment = ((Button)v.findViewById(R.id.btnComment));
				holder.btnPay = ((Button)v.findViewById(R.id.btnPay));
				holder.layoutHeader = ((RelativeLayout)v.findViewById(R.id.mydingdan_content_list_item_header));
				holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				holder.btnTuiHuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position comes from the tag set at bind time, so a recycled row acts
						// on the order it currently shows.
						final int pos = (Integer) v.getTag();
						// unpaid orders are deleted after confirmation; others open the return request page
						if(mList.get(pos).orderstatus.equals(String.valueOf(0))){
							new AlertDialog.Builder(mActivity)
							.setTitle(mActivity.getString(R.string.alert_title))
							.setMessage(mActivity.getString(R.string.alert_confirm_dingdan_delete))
							.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									final WaitDialog spinner = new WaitDialog(mActivity);
									spinner.show();
									OrderHistory tOrderHistory = mList.get(pos);
									// Deletion goes through the same ReturnOrder request as a
									// return, with a fixed reason string.
									tOrderHistory.reason = "删除";
									tOrderHistory.ReturnOrder(Global.uid, Global.token,
											new ObjectHttpResponseHandler() {
										@Override
										public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
											spinner.dismiss();
											if(isSuccess) {
												// mList is the fragment's mOrderHistoryList, so the
												// removed order is dropped from the fragment's data
												// as well.
												mList.remove(pos);
												refresh();
											}else {
												// Codes 516 to 519 each get their own message
												// resource; any other code goes to Constant.Toast as
												// the raw number.
												switch(statusCode){
													case 516:
														Constant.Toast(mActivity, mActivity.getString(R.string.refund_no_found_order));
														break;
													case 517:
														Constant.Toast(mActivity, mActivity.getString(R.string.refund_progressing_order));
														break;
													case 518:
														Constant.Toast(mActivity, mActivity.getString(R.string.refund_completed_order));
														break;
													case 519:
														Constant.Toast(mActivity, mActivity.getString(R.string.refund_requested_order));
														break;
													default:
														Constant.Toast(mActivity, statusCode);
														break;
												}
											}
										}
									});
								}
							}
							)
							.setNegativeButton(R.string.alert_cancel, null).show();
						}else{
							TuiHuanHuoRequestFragment fragment = new TuiHuanHuoRequestFragment();
							// The request page is pushed with the tab bar hidden and is given this
							// same order object, so its changes to reason land on the object held
							// here.
							fragment.mbShowTabBar = false;
							fragment.mOrderHistory = mList.get(pos);

							mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
						}
					}
				});
				holder.busketListView = ((ListView)v.findViewById(R.id.busketListView));
				holder.adapter = new ProductListAdapter(mActivity);
				holder.busketListView.setAdapter(holder.adapter);
				// At this point the nested adapter has no product list, so this sizes the nested
				// list to height 0; the bind below sizes it again.
				autoSetHeight(holder.busketListView);				
				v.setTag(holder);  
			}  
			else  
			{  
				holder = (ContentViewHolder)v.getTag();  
			}
			// Tags are set on every bind since a recycled row may have shown another position.
			holder.btnTuiHuan.setTag(position);
			holder.btnYitui.setTag(position);
			// All action views are hidden first so a recycled row keeps none from its previous
			// order; one of the two buttons is shown again at the end.
			holder.btnTuiHuan.setVisibility(View.GONE);
			holder.btnPay.setVisibility(View.GONE);
			holder.btnAcceptConfirm.setVisibility(View.GONE);
			holder.btnComment.setVisibility(View.GONE);
			holder.txtKuaidiView.setVisibility(View.GONE);
			holder.btnRemove.setVisibility(View.GONE);
			holder.btnYitui.setVisibility(View.GONE);
			OrderHistory order = (OrderHistory) getItem(position);
			holder.idPhoneNumber.setText(order.ordertag);  
			// The nested adapter reads the order's own product list, then is notified and resized
			// below.
			holder.adapter.mList = order.orderdetail;
			// The shown total is the order price plus the global delivery price, both parsed from
			// strings: "12.5" and "10" give "￥22.5".
			Float tempPrice =  Float.parseFloat(order.price) + Float.parseFloat(Global.mSetting.kuaidi_price);
			holder.idPrice.setText("￥" + tempPrice);  
			holder.idCount.setText("共" + order.orderdetail.size() + "件商品");  
			holder.idKuaidiPrice.setText("￥" + Global.mSetting.kuaidi_price);
			// A single-product order whose product has p_type "2" instead shows mark_price times
			// mark_rate cast to int, so "12.5" and "8" give "100" plus the suffix 积分, and the
			// delivery price reads ￥0.0.
			if(order.orderdetail.size() == 1 && order.orderdetail.get(0).p_type.equals("2")){
				holder.idPrice.setText(String.valueOf((int)(Float.parseFloat(order.mark_price) * Float.parseFloat(order.mark_rate))) + "积分");
				holder.idCount.setText("共1 件商品");  
				holder.idKuaidiPrice.setText("￥0.0");
			}
			holder.adapter.notifyDataSetChanged();
			// Height is recomputed from the new product count: 3 products give 3 × 85dp.
			autoSetHeight(holder.busketListView);
			// orderstatus is parsed and used as an index into ZitiOrderStatusCaptionList when
			// sendtype is "1", or OrderStatusCaptionList otherwise; a value outside the array's
			// range throws.
			if(order.sendtype.equals("1"))
				holder.idState.setText(Constant.ZitiOrderStatusCaptionList[Integer.valueOf(order.orderstatus)]);
			else
				holder.idState.setText(Constant.OrderStatusCaptionList[Integer.valueOf(order.orderstatus)]);
			// Status "10" shows btnYitui; every other status shows btnTuiHuan.
			if(order.orderstatus.equals(String.valueOf(10)))
				holder.btnYitui.setVisibility(View.VISIBLE);
			else
				holder.btnTuiHuan.setVisibility(View.VISIBLE);
			return v;  
		} 
	}
	/**
	 * Binds one order's products into a nested list; ContentListAdapter assigns mList directly,
	 * and until it does the null list counts as empty.
	 */
	public class ProductListAdapter extends BaseAdapter {
		public ArrayList<OrderProduct> mList;
		private Activity activity;
		
		
		public class ContentViewHolder {
			public ImageView image;
			public TextView name;
			public TextView pu_price;
			public TextView pu_count;
			public TextView pu_size;
			public TextView pu_color;
		}
		
		public ProductListAdapter(Activity context) {
			activity = context;
		}  
		@Override  
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}  
		@Override  
		public Object getItem(int position) {
			return mList.get(position);  
		}  
		  
		@Override  
		public long getItemId(int position) {  
			return position;  
		} 
	
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) { 
			ContentViewHolder holder;
			View v = convertView;
			
			if (v == null)  
			{
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mydingdang_content_list_item_item, null);
				  
				holder = new ContentViewHolder();
				
				holder.image = ((ImageView)v.findViewById(R.id.my_dingdan_content_list_item_item_image));
				holder.name = ((TextView)v.findViewById(R.id.my_dingdan_content_list_item_item_name));  
				holder.pu_price = ((TextView)v.findViewById(R.id.my_dingdan_content_list_item_item_price));  
				holder.pu_count = ((TextView)v.findViewById(R.id.my_dingdan_content_list_item_item_count));  
				holder.pu_size = ((TextView)v.findViewById(R.id.my_dingdan_content_list_item_item_size_textview));
				holder.pu_color = ((TextView)v.findViewById(R.id.my_dingdan_content_list_item_item_color_textview));
				v.setTag(holder);  
			}  
			else  
			{
				holder = (ContentViewHolder)v.getTag();  
			}
			OrderProduct product = (OrderProduct) getItem(position);
			// The thumbnail loads through the shared loader with the placeholder and caching set
			// in options.
			imageLoader.displayImage(product.p_smallimage, holder.image, options);
			holder.name.setText(product.p_name);
			holder.pu_price.setText("￥" + product.pu_price);		
			holder.pu_count.setText("x" + product.pu_count);
			// Products with p_type "2" hide the price and show a count of one whatever pu_count
			// holds.
			if(product.p_type.equals("2")){
				holder.pu_price.setVisibility(View.GONE);
				// quantity
				holder.pu_count.setText("x1");
			}else{
				holder.pu_price.setVisibility(View.VISIBLE);
			}

			holder.pu_size.setText(product.pu_size);
			holder.pu_color.setText(product.pu_color);
			return v;
		} 
	}
}
