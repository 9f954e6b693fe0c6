/*
 * Shows a horizontal strip of sub categories for one parent category, and opens a list screen for
 * the entry the user taps. onCreateView finds the strip and calls onLoadSubCategory. That method
 * either fetches the sub categories into mSubCategory or reuses the ones already there. Both paths
 * bind a SubCategoryListAdapter over that same list and install a click handler that chooses the
 * next fragment by c_type. They then resize the parent BijiFragment's container and close the wait
 * dialog. The adapter sizes every image through autoSizeOfImage, which works from the screen width
 * mGWidth.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

/**
 * Use the {@link BijiCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BijiCategoryFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Bundle key shared by newInstance, which writes the category id, and onCreate, which reads it
     * back; both sides use this one static field.
     */
    public static String CATEGORY_ID;
    /**
     * Parent category, assigned from outside. When the list is empty, its c_type and c_cat_lg are
     * parsed with Integer.parseInt, so it must be set and both values must be numeric strings
     * before the view is created.
     */
    public Category mCategory;
    public HorizontalListView mListView;
    private String mParam1;
    private String mParam2;
    /**
     * Filled in place by the network request and kept for the fragment's lifetime; a non-empty
     * list lets a recreated view skip the request. The adapter holds this same list object.
     */
    public ArrayList<Category> mSubCategory = new ArrayList<Category>();
    public SubCategoryListAdapter mAdapter;

    /**
     * Stores the id in the argument bundle; onCreate copies it into cid.
     */
    public static BijiCategoryFragment newInstance(int cate_id) {
        BijiCategoryFragment fragment = new BijiCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY_ID, cate_id);
        fragment.setArguments(args);
        fragment.setArguments(args);
        return fragment;
    }

    public BijiCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Category id taken from the arguments; it stays 0 when the fragment was built without
     * arguments.
     */
    private int cid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cid = getArguments().getInt(CATEGORY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_biji_category, container, false);
        // The strip of this view, for a list already loaded that is shown again at once.
        mListView = (HorizontalListView) view.findViewById(R.id.biji_category_listview);
        // Runs only after mListView is assigned, because both loading paths set the adapter and
        // click listener on it.
        onLoadSubCategory();

        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = (HorizontalListView)mActivity.findViewById(R.id.biji_category_listview) ;
    }

    protected void onLoadSubCategory() {
        // Shown on both paths; each path dismisses it at its end, on the request path only once
        // the callback has run.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // An empty list means nothing has been loaded yet, so the sub categories are fetched;
        // otherwise the list held from before is shown at once.
        if(mSubCategory.size()==0) {
            // The request adds results straight into mSubCategory and then calls onResult, where
            // the filtering, binding and sizing happen.
            Category.getSmallCategoryList(Integer.parseInt(mCategory.c_type), Integer.parseInt(mCategory.c_cat_lg), mSubCategory, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                    // drop entries that are not real sub categories
                    for (int j = 0; j < mSubCategory.size(); j++) {
                        // An entry whose c_cat_sm is "0" is removed, and j is stepped back so the
                        // element that slides into index j is checked too. For [A "0", B "0", C
                        // "5"]: A is removed and j returns to 0, B is now at 0 and is removed, and
                        // C is kept.
                        if (mSubCategory.get(j).c_cat_sm.equals("0")) {
                            mSubCategory.remove(j);
                            j--;
                        }
                    }
                    // The adapter wraps the filtered list itself, so its count matches what
                    // remains after the removals.
                    mAdapter = new SubCategoryListAdapter(mActivity, mSubCategory);
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The tapped entry's c_type picks the screen: 2 opens
                            // BijiListFragment, 3 BijiListMagazineFragment, 4
                            // BijiListVideoFragment, and any other value does nothing. Each screen
                            // gets the main header, a left button, no right button and no tab bar,
                            // plus the entry's cid, c_name and c_type. It is then pushed onto the
                            // activity's current tab.
                            if(Integer.parseInt(mSubCategory.get(position).c_type)==2){
                                BijiListFragment fragment = new BijiListFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = false;
                                fragment.mbShowTabBar = false;
                                fragment.cid = Integer.parseInt(mSubCategory.get(position).cid);
                                fragment.c_name=mSubCategory.get(position).c_name;
                                fragment.c_type=Integer.parseInt(mSubCategory.get(position).c_type);
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                            }else if(Integer.parseInt(mSubCategory.get(position).c_type)==3){

                                // Magazine screen for c_type 3, set up with the same header,
                                // button and id fields as the list screen.
                                BijiListMagazineFragment fragment = new BijiListMagazineFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = false;
                                fragment.mbShowTabBar = false;
                                fragment.cid = Integer.parseInt(mSubCategory.get(position).cid);
                                fragment.c_name=mSubCategory.get(position).c_name;
                                fragment.c_type=Integer.parseInt(mSubCategory.get(position).c_type);
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);

                            }else if(Integer.parseInt(mSubCategory.get(position).c_type)==4){
                                // Video screen for c_type 4, set up with the same fields again.
                                BijiListVideoFragment fragment = new BijiListVideoFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = false;
                                fragment.mbShowTabBar = false;
                                fragment.cid = Integer.parseInt(mSubCategory.get(position).cid);
                                fragment.c_name=mSubCategory.get(position).c_name;
                                fragment.c_type=Integer.parseInt(mSubCategory.get(position).c_type);
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                            }
                        }
                    });
                    // The container is sized only after the adapter is bound, on this path and on
                    // the reuse path below.
                    initContainerOfSubCategory();
                    spinner.dismiss();
                }
            });
        }else {
            // Reuse path: binds the list already held, with the same c_type dispatch as the
            // request path, and no network call.
            mAdapter = new SubCategoryListAdapter(mActivity, mSubCategory);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if(Integer.parseInt(mSubCategory.get(position).c_type)==2){
                        BijiListFragment fragment = new BijiListFragment();
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbShowLeftBtn = true;
                        fragment.mbShowRightBtn = false;
                        fragment.mbShowTabBar = false;
                        fragment.cid = Integer.parseInt(mSubCategory.get(position).cid);
                        fragment.c_name=mSubCategory.get(position).c_name;
                        fragment.c_type=Integer.parseInt(mSubCategory.get(position).c_type);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }else if(Integer.parseInt(mSubCategory.get(position).c_type)==3){

                        BijiListMagazineFragment fragment = new BijiListMagazineFragment();
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbShowLeftBtn = true;
                        fragment.mbShowRightBtn = false;
                        fragment.mbShowTabBar = false;
                        fragment.cid = Integer.parseInt(mSubCategory.get(position).cid);
                        fragment.c_name=mSubCategory.get(position).c_name;
                        fragment.c_type=Integer.parseInt(mSubCategory.get(position).c_type);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);

                    }else if(Integer.parseInt(mSubCategory.get(position).c_type)==4){
                        BijiListVideoFragment fragment = new BijiListVideoFragment();
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbShowLeftBtn = true;
                        fragment.mbShowRightBtn = false;
                        fragment.mbShowTabBar = false;
                        fragment.cid = Integer.parseInt(mSubCategory.get(position).cid);
                        fragment.c_name=mSubCategory.get(position).c_name;
                        fragment.c_type=Integer.parseInt(mSubCategory.get(position).c_type);
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                }
            });
            initContainerOfSubCategory();
            spinner.dismiss();
        }
    }

    /**
     * Whatever the number of sub categories, the container height becomes the screen width divided
     * by 3.5. For mGWidth 1080 this is 308.57, cast down to 308 px.
     */
    public void initContainerOfSubCategory(){
        // The parent fragment must be a BijiFragment; any other parent makes this cast throw.
        FrameLayout mLayout = ((BijiFragment)getParentFragment()).mLayoutSubCategoryContainer;
        if(mSubCategory.size()>3){
            mLayout.getLayoutParams().height=(int)(mActivity.mGWidth/3.5);
            mLayout.requestLayout();
        }else {
            mLayout.getLayoutParams().height=(int)(mActivity.mGWidth/3.5);
            mLayout.requestLayout();
        }
    }
    /**
     * Converts space from dp to px, then makes the image width two sevenths of the screen width
     * less three gaps, and the height that width divided by rate. For mGWidth 1080, 10 dp at
     * density 3 (30 px) and rate 1: (1080 - 90) * 2 / 7 = 282.86, so both sides become 282 px. The
     * unrounded width is returned.
     */
    public float autoSizeOfImage(ImageView image, float rate, int space) {
        Resources r = getResources();
        float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space,
                r.getDisplayMetrics());
        float elementWidth = (mActivity.mGWidth - (3 * spaceWitElements)) * 2F / 7F;
        float elementHeight = (1 * elementWidth) / rate;
        image.getLayoutParams().width = (int) elementWidth;
        image.getLayoutParams().height = (int) elementHeight;
        image.requestLayout();
        return elementWidth;
    }
    /**
     * Adapter for the strip. Each cell shows a sub category's name and its c_largeimage.
     */
    public class SubCategoryListAdapter extends BaseAdapter {
        public ArrayList<Category> mList;
        private Activity activity;
        private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        /**
         * A placeholder drawable shows while an image loads, and loaded images are cached in
         * memory and on disk so scrolling back does not fetch them again.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_signup_signin)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        public SubCategoryListAdapter(Activity context, ArrayList<Category> list) {
            super();
            mList = list;
            activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ContentViewHolder holder;
            // A new cell is inflated only when no recycled view is passed in; recycled views carry
            // their holder as a tag.
            if (vi == null) {
                LayoutInflater vf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vf.inflate(R.layout.biji_subcategory_list_item, null);

                holder = new ContentViewHolder();
                holder.title = (TextView) vi.findViewById(R.id.biji_category_list_item_name_textview);
                holder.image = (ImageView) vi.findViewById(R.id.biji_category_list_item_image_imageview);

                vi.setTag(holder);
            } else {
                holder = (ContentViewHolder) vi.getTag();
            }
            // Runs on every bind, new or recycled, so each image gets the size worked out from the
            // screen width with a 10 dp gap and a square ratio.
            autoSizeOfImage(holder.image,1f,10);
            Category category = (Category) getItem(position);
            holder.title.setText(category.c_name);
            // Loads the image asynchronously into the view; when a view is recycled, it is given
            // the image for its new position.
            imageLoader.displayImage(category.c_largeimage, holder.image, options);

            return vi;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the strip shows no cells instead of throwing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row id is the position itself; the click handler looks entries up by position.
            return position;
        }

        /**
         * Caches the two child views found at inflation so binding skips findViewById.
         */
        public class ContentViewHolder {
            public TextView title;
            public ImageView image;
        }
    }
}
