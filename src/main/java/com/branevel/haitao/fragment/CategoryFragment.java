/*
 * Shows one category's subcategories as a horizontal tab strip above a child area that holds a
 * ProductListFragment for the chosen tab. If no Category was supplied, one is fetched by cid
 * first. onLoadSubCategory then fetches subcategories only while mSubCategory is empty, computes
 * tab padding, builds the adapter and shows the product list. mIntCurrentCategory is shared by the
 * click handler, the adapter's highlighting and the cached reload path. The strip is hidden when
 * there is one subcategory or none.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {

	public Category mCategory;
	/**
	 * Used only when mCategory is null, as the id passed to Category.getCategory.
	 */
	public int cid = -1;
	public ArrayList<Category> mSubCategory = new ArrayList<>();
	
	private LinearLayout mLayoutCategoryContainer;
	private HorizontalListView mCategoryListView;
	public FrameLayout mLayoutProductListContainer;
	
	/**
	 * Kept on the instance, so when the view is rebuilt with cached subcategories, the same tab is
	 * highlighted and shown again.
	 */
	private int mIntCurrentCategory = 0;
	
	//标题资源数组
	private String[] mLabelArray = {};
	private ArrayList<String> mLabelList = new ArrayList<>();

	private int paddingOfCategory = 0;

	/**
	 * The category is stored only in the field; the Bundle set as arguments is empty.
	 */
	public static CategoryFragment newInstance(Category category) {
		CategoryFragment f = new CategoryFragment();
		f.mCategory = category;
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);
		//标题显示分类名称
		final TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
		TextView mTxtMessage = (TextView) mActivity.findViewById(R.id.rightBtn_send_textview);
        mTxtMessage.setVisibility(View.GONE);
		
		mLayoutCategoryContainer = (LinearLayout) mActivity.findViewById(R.id.category_listview_linearlayout);

		// Must run before loading, because both load paths set an adapter on mCategoryListView.
		initCategory();
		if (mCategory == null) {
			viewTitle.setText("");
			final WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();
			final List<Category> mTempCategoryList = new ArrayList<>();
			// Only the first returned category is used. If none comes back, the spinner closes,
			// the title stays empty and no subcategories are loaded.
			Category.getCategory(cid, mTempCategoryList, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
					spinner.dismiss();
                    if (mTempCategoryList.size() != 0){
						mCategory = mTempCategoryList.get(0);
						viewTitle.setText(mCategory.c_name);
						onLoadSubCategory();
					}
				}
			});
		} else {
			viewTitle.setText(mCategory.c_name);
			onLoadSubCategory();
		}
	}
	
	public void refreshView(){
		if (mSubCategory.size() <= 1) {
			mLayoutCategoryContainer.setVisibility(View.GONE);
		} else {
			mLayoutCategoryContainer.setVisibility(View.VISIBLE);
		}
	}

	protected void onLoadSubCategory() {

		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		
		// Subcategories are fetched only once per instance. Later calls reuse the cached list and
		// reopen the last selected tab instead of tab 0.
		if (mSubCategory.size() == 0) {
			mSubCategory.clear();
			
			Category.getSmallCategoryList(MainActivity.CATEGORY_TYPE_HAITAO, Integer.parseInt(mCategory.c_cat_lg), mSubCategory, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
					//若子分类为0则填个自己进去
					if(mSubCategory.size()==0){
						mSubCategory.add(mCategory);
					}
					refreshCategoryView();
					CategoryListAdapter mAdapter = new CategoryListAdapter(mActivity, mSubCategory);
					mCategoryListView.setAdapter(mAdapter);
					onShowProductList(0);
					refreshView();
					spinner.dismiss();
				}
			});
		}else{
			refreshCategoryView();
			CategoryListAdapter mAdapter = new CategoryListAdapter(mActivity, mSubCategory);
			mCategoryListView.setAdapter(mAdapter);
			onShowProductList(mIntCurrentCategory);
			refreshView();
			spinner.dismiss();
		}
	}

	protected void initCategory() {
		mCategoryListView = (HorizontalListView) mActivity.findViewById(R.id.category_listview);
		mLayoutProductListContainer = (FrameLayout) mActivity.findViewById(R.id.category_product_list_framelayout);
		// A new adapter is set so every row re-checks mIntCurrentCategory and the highlight moves;
		// then the child product list is replaced.
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mIntCurrentCategory = position;
				mCategoryListView.setAdapter(new CategoryListAdapter(mActivity, mSubCategory));
				onShowProductList(position);
			}
		});
	}
	/**
	 * Measures "全部" plus each non-"all" name (c_cat_sm "0" marks the all entry) and spreads the
	 * leftover screen width as padding on each side. Example: mGWidth 1080, total 480, 4 entries
	 * gives (1080-480)/4/2 = 75. When the total reaches the screen width, the padding is 20. Both
	 * callers ensure mSubCategory is non-empty first, so the division never divides by zero.
	 */
	public void refreshCategoryView(){
		/**
		 * 计算像素，需要做左右留白
		 */
		//首先像素宽度=第一个 全部
		TextView mTxtALL = new TextView(mActivity);
		mTxtALL.setText("全部");
		mTxtALL.measure(0, 0);
		int tempWidth = mTxtALL.getMeasuredWidth();
		for(int i = 0; i < mSubCategory.size(); i++){
			//非全部
			if(!mSubCategory.get(i).c_cat_sm.equals("0")){
				TextView mTxtCategory = new TextView(mActivity);
				mTxtCategory.setText(mSubCategory.get(i).c_name);
				mTxtCategory.measure(0, 0);
				tempWidth = tempWidth + mTxtCategory.getMeasuredWidth();
			}
		}
		if(tempWidth < mActivity.mGWidth){
			paddingOfCategory = (mActivity.mGWidth - tempWidth)/mSubCategory.size()/2;
		} else {
			paddingOfCategory = 20;
		}
		
	}

	/**
	 * Swaps the child fragment inside the product container. cid is parsed from a string, and an
	 * empty mSubCategory shows nothing.
	 */
	public void onShowProductList(int postion) {
		if (mSubCategory.size() > 0) {
			ProductListFragment fragment = new ProductListFragment();
			fragment.cid = Integer.parseInt(mSubCategory.get(postion).cid);
			fragment.mbShowTabBar = false;
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.category_product_list_framelayout, fragment);
			ft.commit();
		}
	}

	public class CategoryListAdapter extends BaseAdapter {

		public ArrayList<Category> mList;
		private Activity activity;

		public CategoryListAdapter(Activity context, ArrayList<Category> list) {
			mList = list;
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

		/**
		 * Every view returned by getView is appended, so a recycled view can appear more than
		 * once.
		 */
		public ArrayList<View> mViewList = new ArrayList<>();

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder = null;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.home_category_list_item1, null);

				holder = new ContentViewHolder();
				holder.title = (TextView) v.findViewById(R.id.home_category_list_item1_name_textview);
				holder.mDividerLayout = (LinearLayout) v.findViewById(R.id.home_category_list_item1_divider_linearlayout);
				v.setTag(holder);
			} else {
				holder = (ContentViewHolder) v.getTag();
			}

			Category category = (Category) getItem(position);
			// The padding computed by refreshCategoryView is applied on every bind, so recycled
			// rows pick up the current value.
			holder.title.setPadding(paddingOfCategory, 0, paddingOfCategory, 0);
			holder.title.requestLayout();

			// An entry with c_cat_sm "0" is always labelled 全部, whatever its name.
			if (category.c_cat_sm.equals("0")) {
				holder.title.setText("全部");
			} else {
				holder.title.setText(category.c_name);
			}
			// The selected tab gets the button colour on both text and divider; the others get
			// grey text and a transparent divider.
			if (mIntCurrentCategory == position) {
				holder.mDividerLayout.setBackgroundColor(getResources().getColor(R.color.button_default_color));
				holder.title.setTextColor(getResources().getColor(R.color.button_default_color));
			} else {
				holder.mDividerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				holder.title.setTextColor(Color.parseColor("#5b5b5b"));
			}

			mViewList.add(v);
			return v;
		}

		public class ContentViewHolder {
			public TextView title;
			public LinearLayout mDividerLayout;
		}
	}
}
