/*
 * Shows the shopping cart. When the activity is created, it copies the activity's stored cart rows
 * into Product objects in mBusketList, then wires up the list, the pay button and the empty-cart
 * views. mBusketList is shared by the fragment and its inner BacketAdapter. The row controls
 * change the list and the database DAO together, then call refresh(), which redraws the list,
 * updates the badge and, through HolderClickListener, recomputes the total with calculateSum().
 * calculateSum also enables or disables the pay button against the minimum order price.
 * createControl must run before any row action, because refresh relies on mAdapter, mListView and
 * the listener it installs.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.db.BusketTable;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.utils.Global;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BucketFragment extends BaseFragment {
	
	private ListView mListView;
	/**
	 * The same instance is handed to BacketAdapter and refilled in place by
	 * assignBucketTableToProduct, so the adapter's reference stays valid and both always see the
	 * same items.
	 */
	private final ArrayList<Product> mBusketList = new ArrayList<>();
	private BacketAdapter mAdapter;
	private TextView mTotalSumPrice;
	private Button mBtnPay;
	private List<BusketTable> mDBList;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bucket, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView viewTitle=(TextView)mActivity.findViewById(R.id.main_title);
		viewTitle.setText("购物车");
		
		// The list is filled before createControl so that the empty-cart check, the DB lookup loop
		// and the first total all see the cart contents.
		assignBucketTableToProduct(mActivity.getProductArrayByBusketTable(), mBusketList);
		createControl();
	}
	
	/**
	 * Clears products first, so repeated calls never duplicate entries; an empty dbList leaves
	 * products empty. Each row is copied field by field; isSelected and bt_id are not set here,
	 * and bt_id is filled in later by createControl.
	 */
	protected void assignBucketTableToProduct(List<BusketTable> dbList, List<Product> products)
	{
		products.clear();
		if(dbList.size()>0)
		{
			Product product;
			
			for(int i=0;i<dbList.size();i++)
			{
				product = new Product();
				product.pid = dbList.get(i).getPid();
				product.p_name = dbList.get(i).getName();
				product.p_detail_text = dbList.get(i).getDescription();
				product.p_smallimage = dbList.get(i).getImage();
				product.pu_price = dbList.get(i).getPrice();
				product.pu_count = dbList.get(i).getCount();
				product.pu_size = dbList.get(i).getSize();
				product.pu_color = dbList.get(i).getColor();
				product.pu_name = dbList.get(i).getPuName();
				product.puid = dbList.get(i).getPUId();
				product.p_type = dbList.get(i).getPtype();
				products.add(product);
			}
		}
	}
	
	protected void createControl() {
		
		// All wiring happens only if the total view exists in the activity layout; otherwise
		// mBtnPay stays null and no listeners are attached.
		mTotalSumPrice=(TextView)mActivity.findViewById(R.id.totalSumPrice);
		if(mTotalSumPrice!=null)
		{
			mListView=(ListView)mActivity.findViewById(R.id.bucketListView);
			mAdapter=new BacketAdapter(mActivity, mBusketList);
			// This callback is the only path by which changes made in the adapter's rows reach the
			// total price text.
			mAdapter.SetOnSetHolderClickListener(new HolderClickListener() {
				@Override
				public void onHolderClick() {
					mTotalSumPrice.setText(calculateSum());
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ProductDetailFragment fragment=new ProductDetailFragment();
					fragment.mbShowTabBar=false;
					// pid is held as a string, so a non-numeric value makes Integer.parseInt throw
					// NumberFormatException here.
					fragment.pid= Integer.parseInt(mBusketList.get(position).pid);
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
				}
			});
			mListView.setAdapter(mAdapter);
			
			mBtnPay=(Button)mActivity.findViewById(R.id.btnPay);
			mBtnPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When isLogined() returns false, the click does nothing further here.
					if(!mActivity.isLogined())
						return;
					
					DingDanJieSuanFragment fragment=new DingDanJieSuanFragment();
					fragment.mbShowTabBar=false;
					fragment.mBusket=new ArrayList<>();
					fragment.createBusketList(mBusketList, fragment.mBusket);
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
				}
			});
			
			final View emptyBucket=mActivity.findViewById(R.id.emptyBucket);
			final View idDingdanBar=mActivity.findViewById(R.id.idDingdanBar);
			// With items, the order bar and list are shown and the empty view is hidden. With
			// none, the reverse applies and the go-shopping button simply goes back; refresh
			// repeats this same toggle after deletions.
			if(mBusketList.size()>0)
			{
				idDingdanBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				emptyBucket.setVisibility(View.GONE);
			}
			else
			{
				idDingdanBar.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				emptyBucket.setVisibility(View.VISIBLE);
				
				Button btnGoShopping=(Button)mActivity.findViewById(R.id.btnGoShopping);
				btnGoShopping.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.onBackPressed();
					}
				});
			}
			
			try
			{
				// For each product, the DB row with the same puid supplies the current count and
				// the row id bt_id, which the delete, plus and minus handlers use. Only the first
				// match is used, and a product with no match keeps its previous values. A
				// SQLException ends the loop for all remaining items.
				for(int i=0;i<mBusketList.size();i++)
				{
					Product busket;
					busket=mBusketList.get(i);
					
					List<BusketTable> list = mActivity.mSimpleDao.queryForEq("puid", busket.puid);
					if(list.size()>0)
					{
						busket.pu_count=list.get(0).getCount();
						busket.bt_id=list.get(0).id;
					}
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			
			final TextView mTxtKuaidiPrice=(TextView)mActivity.findViewById(R.id.bucket_delivery_fee);
			mTxtKuaidiPrice.setText("￥"+Global.mSetting.kuaidi_price);
			// Runs after the DB loop so the first total uses the refreshed counts; it also sets
			// the pay button's initial state.
			mTotalSumPrice.setText(calculateSum());
		}
	}

	/**
	 * Sums price times count over selected items only and counts them. Example: "12.50" x2 and "5"
	 * x1, both selected, give sum 30.0. With order_min_price "50", the button reads 还差20.00元 and
	 * is disabled. With kuaidi_price "8", the result is ￥38.00. The delivery fee is added even
	 * when nothing is selected, so the result is ￥8.00.
	 */
	protected String calculateSum() {
		float sum = 0;
		int nSumCount=0;
		for(int i=0;i<mBusketList.size();i++)
		{
			Product busket;
			busket=mBusketList.get(i);
			
			if(busket.isSelected)
			{
				sum += Float.parseFloat(busket.pu_price) * busket.pu_count;
				nSumCount++;
			}
		}
		
		// Parsed as an int, so a decimal string here throws; zero or a negative value means there
		// is no minimum and the button is always enabled.
		int order_min_price=Integer.parseInt(Global.mSetting.order_min_price);
		if(order_min_price>0)
		{
			if(sum<order_min_price)
			{
				mBtnPay.setText("还差"+String.format("%.2f", order_min_price-sum)+"元");
				mBtnPay.setEnabled(false);
			}
			else
			{
				mBtnPay.setText("结 算");
				mBtnPay.setEnabled(true);
			}
		}
		else
		{
			mBtnPay.setText("结 算");
			mBtnPay.setEnabled(true);
		}
		
		TextView view;
		view=(TextView)mActivity.findViewById(R.id.totalCountProduct);
		view.setText("共计"+nSumCount+"件商品");
		
		return "￥"+String.format("%.2f", (Float.parseFloat(Global.mSetting.kuaidi_price)+sum));
	}
	
	/**
	 * Binds each Product to a row and handles the row's check, delete, plus and minus controls.
	 * The handlers act on the outer mBusketList, which is the same instance as mList here, and
	 * each one ends with refresh().
	 */
	public class BacketAdapter extends BaseAdapter {

		public List<Product> mList;
		private Activity activity;
		private HolderClickListener mHolderClickListener;
		
		/**
		 * The loader shows the p_01 placeholder while an image loads and caches images both in
		 * memory and on disk.
		 */
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.p_01)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		public class ViewHolder {
			public ToggleButton toggleCheck;
			public Button btnDel;
			public TextView plus;
			public TextView minus;
			public TextView title;
			public TextView price;
			public ImageView imagePreview;
			public TextView size;
			public TextView color;
			public TextView count;
			public TextView amount;
		}
		
		public BacketAdapter(Activity context, List<Product> list) {
			mList = list;
			activity = context;
		}
		
		public void SetOnSetHolderClickListener(HolderClickListener holderClickListener){
			mHolderClickListener = holderClickListener;
		}

		@Override
		public int getCount() {
			return (mList == null ? 0 : mList.size());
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;

			// Listeners are attached only when a row is first inflated. Recycled rows reuse them,
			// and they find their item through the position tag set on every bind below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.bucket_list_item, null);
				
				holder = new ViewHolder();
				holder.toggleCheck=(ToggleButton)v.findViewById(R.id.btnCheck);
				holder.toggleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag is set before setChecked on each bind, so a listener fired by
						// the binding itself still reads this row's current position.
						int pos=(Integer)buttonView.getTag();
						mBusketList.get(pos).isSelected=isChecked;
						refresh();
					}
				});
				
				holder.btnDel=(Button)v.findViewById(R.id.btnDel);
				holder.btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int pos=(Integer)v.getTag();
						// The item is deleted only after the user confirms. The DB row is removed
						// by bt_id and then the list entry is removed; the list entry is removed
						// even if the DB delete throws.
						new AlertDialog.Builder(mActivity)
							.setTitle(mActivity.getString(R.string.alert_title))
							.setMessage(mActivity.getString(R.string.alert_content_confirm_busket_delete))
							.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										mActivity.mSimpleDao.deleteById(mBusketList.get(pos).bt_id);
									}
									catch (SQLException e) {
										e.printStackTrace();
									}
									mBusketList.remove(pos);
									refresh();
								}
							}).setNegativeButton(R.string.alert_cancel, null).show();
					}
				});
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.price = (TextView) v.findViewById(R.id.price);
				holder.color = (TextView) v.findViewById(R.id.color);
				holder.size = (TextView) v.findViewById(R.id.size);
				
				holder.plus=(TextView)v.findViewById(R.id.btnPlus);
				holder.plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos=(Integer)v.getTag();
						int order_count=mBusketList.get(pos).pu_count;
						
						// The count is raised only when isExistBalance returns true for this
						// product.
						if(mBusketList.get(pos).isExistBalance(order_count, mBusketList.get(pos).pu_count))
						{
							order_count++;
							// The DB row is reloaded by bt_id, its count changed and saved. If
							// that throws, the in-memory count below is still updated.
							try {
								BusketTable busket=mActivity.mSimpleDao.queryForId(mBusketList.get(pos).bt_id);
								busket.setCount(order_count);
								mActivity.mSimpleDao.update(busket);
							}
							catch (SQLException e) {
								e.printStackTrace();
							}
							mBusketList.get(pos).pu_count=order_count;
							refresh();
						}
					}
				});
				
				holder.minus=(TextView)v.findViewById(R.id.btnMinus);
				holder.minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos=(Integer)v.getTag();
						int order_count=mBusketList.get(pos).pu_count;
						// The count never drops below 1; removing an item is done only through the
						// delete button.
						if(order_count>1)
						{
							order_count--;
							try {
								BusketTable busket=mActivity.mSimpleDao.queryForId(mBusketList.get(pos).bt_id);
								busket.setCount(order_count);
								mActivity.mSimpleDao.update(busket);
							}
							catch (SQLException e) {
								e.printStackTrace();
							}
							mBusketList.get(pos).pu_count=order_count;
							refresh();
						}
					}
				});
				
				holder.count=(TextView)v.findViewById(R.id.txtSelectedAmount);
				holder.imagePreview = (ImageView) v.findViewById(R.id.imagePreview);
				holder.amount = (TextView) v.findViewById(R.id.amount);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Positions are re-tagged on every bind because a recycled row may now show a
			// different item.
			holder.toggleCheck.setTag(position);
			holder.btnDel.setTag(position);
			holder.minus.setTag(position);
			holder.plus.setTag(position);

			Product busket = (Product) getItem(position);
			holder.title.setText(busket.p_name);
			holder.price.setText("￥"+busket.pu_price);
			holder.color.setText(busket.pu_color);
			holder.size.setText(busket.pu_size);
			holder.count.setText(String.valueOf(busket.pu_count));
			holder.toggleCheck.setChecked(busket.isSelected);
			holder.amount.setText("("+busket.pu_name+")");
			imageLoader.displayImage(busket.p_smallimage, holder.imagePreview, options);
			return v;
		}
		
		/**
		 * Order matters: redraw the rows, update the activity badge, then recompute the total
		 * through the listener. The listener must already be set via SetOnSetHolderClickListener.
		 * The empty-cart toggle repeats the one in createControl, so deleting the last item
		 * switches to the empty view.
		 */
		protected void refresh()
		{
			mAdapter.notifyDataSetChanged();
			mActivity.updateBadgetView();
			
			mHolderClickListener.onHolderClick();
			
			final View emptyBucket=mActivity.findViewById(R.id.emptyBucket);
			final View idDingdanBar=mActivity.findViewById(R.id.idDingdanBar);
			if(mBusketList.size()>0)
			{
				idDingdanBar.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				emptyBucket.setVisibility(View.GONE);
			}
			else
			{
				idDingdanBar.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				emptyBucket.setVisibility(View.VISIBLE);
				
				Button btnGoShopping=(Button)mActivity.findViewById(R.id.btnGoShopping);
				btnGoShopping.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.onBackPressed();
					}
				});
			}
		}
	}

	/**
	 * Fired by BacketAdapter.refresh() after any row change; BucketFragment uses it to rewrite the
	 * total price.
	 */
	public interface HolderClickListener {
		public void onHolderClick();
	}
	
}
