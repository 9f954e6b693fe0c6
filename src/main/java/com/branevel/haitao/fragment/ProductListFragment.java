/*
 * Lists products in a pull-to-refresh grid, loading them in pages of 100 into mProductList, which
 * the adapter reads by reference. onCreateView starts the first load when the list is empty.
 * onActivityCreated sets up the header, the share popup and the right button, then builds the
 * grid, the sort buttons and last-item paging. onLoadProduct fetches either the plain product list
 * (hf_id 0) or the products of home filter hf_id, advances mOffset by the count received, then
 * refreshes the adapter and toggles the empty view against the content. The sort buttons change
 * mFilterOrder and reload from offset 0.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.HomeFilter;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;
import com.branevel.haitao.wxapi.WeiXinConstants;

import java.util.ArrayList;

public class ProductListFragment extends BaseFragment {
	public int mCType = 1;
	public ArrayList<Product> mProductList = new ArrayList<Product>();
	public ArrayList<HomeFilter> mHomeFilterList = new ArrayList<HomeFilter>();
	
	/**
	 * Category sent with every load; read from the arguments in onCreate, or assigned directly by
	 * the caller, and returned by getCategoryId.
	 */
	public int cid = 0;
	/**
	 * Zero loads through Product.getProductList; any other value loads the relations of that home
	 * filter instead.
	 */
	public int hf_id = 0;
	public String search  = "";
	/**
	 * Passed to getProductList; the value 2 also replaces the title and hides the price sort
	 * button.
	 */
	public int type = 1;
	public static String CATEGORY_ID;
	private PullToRefreshGridView mPullRefreshGridView;
	private RelativeLayout mContentLayout;
	/**
	 * Number of products loaded so far, used as the offset of the next page; reset to 0 only by a
	 * reload.
	 */
	private int mOffset;
	private ContentListAdapter mContentAdapter;
	/**
	 * Sort code passed as the order argument: 0 from the default button, 3 from the amount button,
	 * 1 from the price button.
	 */
	private int mFilterOrder = 0;
	private Button mBtnFilterDefault;
	private Button mBtnFilterAmount;
	private Button mBtnFlilterPrice;
	IWXAPI mWX_msgApi = null;
	
	/**
	 * Stores the id in an arguments bundle that onCreate reads back into cid.
	 */
	public static ProductListFragment newInstance(int category_id){
		Bundle arguments = new Bundle();
		arguments.putInt(CATEGORY_ID, category_id);
		
		ProductListFragment productListFragment = new ProductListFragment();
		productListFragment.setArguments(arguments);
		return productListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null){
			cid = getArguments().getInt(CATEGORY_ID);
        }
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_list, container, false);
		
		mFilterOrder = 0;
		// The list is a field and outlives the view, so a recreated view reuses the loaded
		// products instead of fetching again.
		if(mProductList.size() == 0){
			onLoadProduct(getCategoryId(), search, mFilterOrder, 0, 100, true);
		}

		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.mRightBtn.setImageResource(R.drawable.ic_share);
		// Set before onShowActivityControlByFragment, which receives this fragment and applies its
		// header settings.
		mbShowRightBtn = false;
		
		mActivity.onShowActivityControlByFragment(this);
		((TextView) mActivity.findViewById(R.id.rightBtn_send_textview)).setVisibility(View.GONE);
		
		TextView title = (TextView)mActivity.findViewById(R.id.main_title);
		// A search shows the search text followed by a suffix; type 2 is checked second and
		// overrides it.
		if(!search.isEmpty()){
			title.setText(search + "商品");
		}
		if(type == 2){
			title.setText("积分商品");
		}
		
		// Both share entries create and register the WeChat API with the app id, then close the
		// popup.
		mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                
                mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
        		mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

				mActivity.mPopupShareMenu.dismiss();
			}
		});

		mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
				  mWX_msgApi.registerApp(WeiXinConstants.APP_ID);
				  
				  mActivity.mPopupShareMenu.dismiss();
			}
		});

		// The right button toggles the share popup, dropping it below the button when it is
		// closed.
		mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mActivity.mPopupShareMenu.isShowing()){
					mActivity.mPopupShareMenu.dismiss();	
				}else{
					mActivity.mPopupShareMenu.showAsDropDown(v);
				}
			}
		});
		
		initLoad();
	}
	
	public void initLoad(){
		createContentListView();
	}

	@Override
	public boolean onBackPressed() {
		// Back handling is left to the global category-expand flag.
		return Global.bCategoryExpand;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * With reload true the list is cleared and the passed offset is ignored in favour of 0;
	 * otherwise results are appended after the current items. Each branch shows its own wait
	 * dialog until the callback runs.
	 */
	void onLoadProduct(int cid, String search, int order, int offset, int length, Boolean reload){
		
		if(reload){
			mProductList.clear();
			offset = 0;
			mOffset = offset;
		}
		if(hf_id == 0){
			final WaitDialog spinner = new WaitDialog(mActivity); 
			spinner.show();
			Product.getProductList(cid,type, search, order, offset, length, mProductList, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(final Boolean isSuccess, final int statusCode, final int returnLen, final Throwable throwable) {
					spinner.dismiss(); 
					if(isSuccess){
						// For example, a first page of 100 sets mOffset to 100, so the next scroll
						// asks for offset 100; an empty reply shows the end notice if items exist,
						// otherwise the no-data notice.
						if(returnLen > 0){
							mOffset += returnLen;
						}
						else{
							if(mProductList.size() > 0){
								Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
							}
						}
						
						mContentAdapter.notifyDataSetChanged();
					}else{
						
						// On failure the adapter is not notified, but refreshView still runs, so
						// the empty view reflects the list as it stands.
						Constant.Toast(mActivity, statusCode);

    				}
					refreshView();
				}
			});
		}else{
			final WaitDialog spinner = new WaitDialog(mActivity); 
			spinner.show();
			// Cleared so that index 0 is the entry from this reply.
			mHomeFilterList.clear();

			HomeFilter.getHomeFilter(1,String.valueOf(hf_id), String.valueOf(length), String.valueOf(offset), String.valueOf(order), mHomeFilterList, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(final Boolean isSuccess, final int statusCode, final int returnLen, final Throwable throwable) {									
					// A failed or empty reply only closes the dialog, without a notice, adapter
					// update or refreshView.
					if(!isSuccess || mHomeFilterList.size() == 0){
						spinner.dismiss();
						return;
					}
					// Only the first filter entry is used; its relation count advances mOffset the
					// same way returnLen does above.
					if(mHomeFilterList.get(0).mHomeFilterRelation.size() > 0){
						mOffset += mHomeFilterList.get(0).mHomeFilterRelation.size();
					}
					else{
						if(mProductList.size() > 0){
							Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
						}
					}
					// Each relation's product is appended to the shared list the adapter displays.
					for(int i = 0; i < mHomeFilterList.get(0).mHomeFilterRelation.size(); i++)
					{
						mProductList.add(mHomeFilterList.get(0).mHomeFilterRelation.get(i).mProduct);
					}
					mContentAdapter.notifyDataSetChanged();
					refreshView();
					spinner.dismiss(); 				
				}
			});
		}

	}
	/**
	 * Uses getView(), so it must run after onCreateView; it creates the adapter that the load
	 * callbacks notify.
	 */
	private void createContentListView(){
		mContentLayout = (RelativeLayout) getView().findViewById(R.id.contentLayout);
		mPullRefreshGridView = (PullToRefreshGridView) getView().findViewById(R.id.contentList);
		GridView actualGridView = mPullRefreshGridView.getRefreshableView();
		mContentAdapter = new ContentListAdapter(mActivity, mProductList);
		
		mContentAdapter.SetOnSetHolderClickListener(new HolderClickListener() {
			@Override
            public void onHolderClick (Drawable drawable, int[] start_location, int start_width, int start_height) {
				// Animates the tapped image towards the basket tab.
				View tagetView = mActivity.tHost.getTabWidget().getChildTabViewAt(MainActivity.TAB_INDEX_BUCKET);
				int[] end_location = new int[2];
				tagetView.getLocationInWindow(end_location);
				
				mActivity.doAnim(drawable, start_width, start_height, start_location, end_location, null);
            }
        });
		
		actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				ProductDetailFragment fragment = new ProductDetailFragment();
				fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
				fragment.mbHeaderLayout = true;
				fragment.mbShowLeftBtn = true;
				fragment.mbShowRightBtn = true;
				fragment.mbShowTabBar = false;
				// The position indexes mProductList directly, since the adapter shows that list
				// one item per cell.
				fragment.mProduct = mProductList.get(position);
				
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);

			}
		});
		actualGridView.setAdapter(mContentAdapter);
		
		// 10dp converted to pixels for the current screen, e.g. 20px at a density of 2.0.
		float gridviewSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		actualGridView.setHorizontalSpacing((int)gridviewSpace);

		// Reaching the last item fetches the next 100 from mOffset without clearing the list.
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				onLoadProduct(getCategoryId(), search, mFilterOrder, mOffset, 100, false);
			}
		});
		
		mBtnFilterDefault = (Button) getView().findViewById(R.id.filter_default_button);
		mBtnFilterDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterOrder = 0;
				onLoadProduct(getCategoryId(), search, mFilterOrder, 0, 100, true);
			}});
		
		mBtnFilterAmount = (Button) getView().findViewById(R.id.filter_amount_button);
		mBtnFilterAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterOrder = 3;
				onLoadProduct(getCategoryId(), search, mFilterOrder, 0, 100, true);
			}});
		
		mBtnFlilterPrice = (Button) getView().findViewById(R.id.filter_price_button);
		mBtnFlilterPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilterOrder = 1;
				onLoadProduct(getCategoryId(), search, mFilterOrder, 0, 100, true);
			}});
		// The price sort button is hidden for type 2 and shown otherwise.
		if(type == 2)
			mBtnFlilterPrice.setVisibility(View.GONE);
		else
			mBtnFlilterPrice.setVisibility(View.VISIBLE);
		
        // The content layout takes the activity's mGWidth as its width and fills its parent's
        // height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mActivity.mGWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(layoutParams);
	}
	/**
	 * Shows the empty view and hides the content when the list is empty, and the reverse
	 * otherwise; views are found through the activity, so this must run while this fragment's
	 * layout is on screen.
	 */
	public void refreshView(){
	// check if there is data
        LinearLayout emptyLayout = (LinearLayout)mActivity.findViewById(R.id.emptyView);
        RelativeLayout mLayoutContent = (RelativeLayout)mActivity.findViewById(R.id.contentLayout);
        if(mProductList.size() > 0){
        	emptyLayout.setVisibility(View.GONE);
        	mLayoutContent.setVisibility(View.VISIBLE);
        } else {
        	emptyLayout.setVisibility(View.VISIBLE);
        	mLayoutContent.setVisibility(View.GONE);
        }
	}
	public int getCategoryId(){
		return cid;
	}
	/**
	 * Receives the tapped image with its window position and size, which the fragment uses to
	 * animate towards the basket tab.
	 */
	public interface HolderClickListener {  
        public void onHolderClick (Drawable drawable, int[] start_location, int start_width, int start_height);  
    } 
	/**
	 * Holds the fragment's own list, so items appended by the loads appear after
	 * notifyDataSetChanged.
	 */
	public class ContentListAdapter extends BaseAdapter {
        //ImageLoader for download and decode image
        private ImageLoader imageLoader=ImageLoader.getInstance(); 
        private DisplayImageOptions options;
        
        public ArrayList<Product> mList;
        private Activity activity;
        private HolderClickListener mHolderClickListener;
        
        public ContentListAdapter(Activity context, ArrayList<Product> list) {
            super();
            
            // Shows a placeholder while an image loads and caches images in memory and on disk.
            options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logo_signup_signin)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
            
            mList = list;
            activity = context;
        }
        
        public void SetOnSetHolderClickListener(HolderClickListener holderClickListener){
        	mHolderClickListener = holderClickListener;
        }
        
        public int getCount(){
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();  
        }

        public Object getItem(int position){
            return mList.get(position);  
        }
        
        public long getItemId(int position){
            return position;  
        }
        
        public class ContentViewHolder{
            public TextView title;
            public TextView price;
            public ImageView image;
        }

        public View getView(final int position, View convertView, ViewGroup parent) { 
        	View v = convertView;
            
            ContentViewHolder holder;
            
            // New rows are inflated once and keep their holder in the tag; recycled rows reuse
            // that holder.
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.home_filter_list_item_list_item, null);
                holder=new ContentViewHolder();
                
                holder.title=(TextView)v.findViewById(R.id.home_filter_list_item_list_item_product_name_textview);
                holder.image = (ImageView)v.findViewById(R.id.home_filter_list_item_list_item_product_imageview);
                holder.price=(TextView)v.findViewById(R.id.home_filter_list_item_list_item_product_price_textview);
                
                v.setTag(holder);   
            }
            else{
            	holder=(ContentViewHolder)convertView.getTag();
            }
            
            // Runs for recycled rows too, so every bound row gets the same image sizing.
            autoSizeOfImage(holder.image, 0.67f, 10);
           
            Product product = (Product) getItem(position);
            if(product != null){
            	v.setVisibility(View.VISIBLE);
            	holder.title.setText(product.p_name);
            	// Products with p_type "2" show their points with a points suffix; all others show
            	// their price followed by "yuan".
            	if(product.p_type.equals("2"))
            	{
            		holder.price.setText(product.pu_point+"积分");
            	}
            	else
            	{
            		holder.price.setText(product.pu_price+" " + "yuan");
            	}            	
				// The image loader fetches the small image into the row's image view with the
				// options built in the constructor.
				imageLoader.displayImage(product.p_smallimage, holder.image, options);
            }
            else{
            	v.setVisibility(View.GONE);// hide the row when there is no product
            }
            
            return v;
        }
    }
}
