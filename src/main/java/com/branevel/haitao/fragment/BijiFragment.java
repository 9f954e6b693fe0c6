/*
 * Builds a scrolling screen made of a looping banner carousel, two copies of a horizontal category
 * strip, a child BijiCategoryFragment for the chosen category, and a list of sections whose cells
 * open detail or list fragments. onActivityCreated either pushes TiaoguoFragment on first launch
 * or calls initCategory and initBanner. Choosing a category runs onShowSubCategory, which swaps
 * the child fragment, sets hf_type from the category's c_type and reloads the sections through
 * initHomeFilter. A scroll listener calls precessScroll, which shows one strip near the top and
 * the other once the banner has scrolled away. The inner adapters read fragment state directly
 * (font, mIntCurrentCategory, mLargeCategory, hf_type and mActivity.mGWidth), so those must be set
 * before their lists are drawn.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Banner;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.HomeFilter;
import com.branevel.haitao.network.object.HomeFilterRelation;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Data lives in fields of the fragment instance rather than of its view, so when the view is built
 * again for the same instance the banner URLs and categories are reused instead of fetched. Every
 * widget lookup goes through mActivity.findViewById, so each id resolves to the first matching
 * view anywhere in the activity, not only inside this fragment.
 */
public class BijiFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key or the values come back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Image URLs of the banners whose sb_topbanner is "0", in the order the server returned them.
     * Because the field is final, the list object itself never changes: SimplePagerAdapter holds
     * this same object, and initBanner treats a non-empty list as already loaded and skips the
     * request.
     */
    public final ArrayList<String> sliderImageList = new ArrayList<String>();
    /**
     * Holds mCategoryListView; precessScroll makes it visible only while the banner is scrolled
     * away, that is while mbScrollStatus is false.
     */
    LinearLayout categoryLayout;
    /**
     * Holds mCategoryListView1; visible while the top of the screen is shown (mbScrollStatus
     * true), and hidden together with the activity header once the collapse point is passed.
     */
    LinearLayout categoryLayout1;
    /**
     * Sections of the lower list. The same list object is handed to HomeFilter.getHomeFilter and
     * to FilterListAdapter, and initHomeFilter fetches only when it is empty or Global.isRefresh
     * is set, which is why onShowSubCategory clears it to force a reload.
     */
    ArrayList<HomeFilter> mHomeFilterList = new ArrayList<HomeFilter>();
    /**
     * Looked up again by initHomeFilter on each call.
     */
    ListView listView;
    /**
     * Replaced on every load; initHomeFilter assigns it before the request and again in the
     * response callback.
     */
    FilterListAdapter adapter;
    /**
     * Both strips show the same categories and are always given adapters together, so the
     * highlighted item stays the same in both.
     */
    private HorizontalListView mCategoryListView;
    private HorizontalListView mCategoryListView1;
    /**
     * Created in onCreateView and applied by FilterListAdapter and CategoryListAdapter1 on every
     * bind, so those adapters must not draw before onCreateView has run.
     */
    private Typeface font;
    /**
     * 大分类
     */
    private ArrayList<Category> mLargeCategory = new ArrayList<Category>();
    /**
     * Found in onCreateView; precessScroll, initAnimation and onShowSubCategory all dereference
     * it, so it must be set before any of them runs.
     */
    private ScrollView mScrollView;

    /**
     * Every banner from the last fetch, including those not shown in the slider; the slider click
     * handler searches it by image URL to find the link target.
     */
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
    /**
     * Index into sliderImageList of the selected page, always a page position modulo the list
     * size; onPageSelected writes it and the banner click reads it.
     */
    private int mCurrentTopBannerItem = 0;
    /**
     * Background ticker that advances the carousel; onDestroyView interrupts it.
     */
    private Thread mSliderThread;
    private String mParam1;
    private String mParam2;
    /**
     * Container into which onShowSubCategory places the BijiCategoryFragment of the chosen
     * category.
     */
    public FrameLayout mLayoutSubCategoryContainer;
    private int mCategoryWidth = 0;
    /**
     * Index into mLargeCategory of the selected category. CategoryListAdapter1 reads it in getView
     * to draw the highlight, and initCategory restores it when the categories are already loaded.
     */
    private int mIntCurrentCategory = 0;
    /**
     * True while the banner area is in view and categoryLayout1 is shown; false after
     * precessScroll has collapsed the header. It keeps each switch from repeating on every scroll
     * event and tells onShowSubCategory whether to jump back to the collapse point.
     */
    private boolean mbScrollStatus = true;
    /**
     * Section type requested from getHomeFilter. onShowSubCategory sets it to 2, 3 or 4 from
     * c_type, and FilterContentMagazineVideoListAdapter reads it to choose keyword chips (3) or
     * like and view counts (any other value).
     */
    private int hf_type = 2;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so arguments
     * travel in the bundle set by newInstance rather than through constructor parameters.
     */
    public BijiFragment() {
    }

    /**
     * Stores both strings in the argument bundle so they survive re-creation; onCreate copies them
     * into mParam1 and mParam2.
     */
    public static BijiFragment newInstance(String param1, String param2) {
        BijiFragment fragment = new BijiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the view, then wires scrolling. mScrollView is looked up first because precessScroll
     * and initAnimation both read it. precessScroll runs once here so the header state matches the
     * current scroll position before any scroll event; at scrollY 0 with mbScrollStatus true
     * neither branch changes anything. Categories, banner and sections are not loaded here but in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_biji, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView_Home);

        // The typeface is loaded from the app's assets on each view creation and replaces font;
        // adapters that bind afterwards pick up the new object.
        font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/huawon.ttf");
        precessScroll();
        initAnimation();
        return view;
    }

    /**
     * Work that finds views through mActivity.findViewById is done here, after onCreateView has
     * returned the fragment's view, rather than while that view is still being built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first launch the home content is not loaded at all: TiaoguoFragment is pushed on the
        // current tab without tab bar or header, and the right button keeps whatever listener it
        // had before.
        if (mActivity.isFirstLaunch()) {
            TiaoguoFragment newFragment = new TiaoguoFragment();
            newFragment.mbShowTabBar = false;
            newFragment.mbHeaderLayout = false;
            mActivity.pushFragments(mActivity.mCurrentTab, newFragment, false, true);
        } else {
            // Marks the activity as showing the home screen and sets its left button mode before
            // the content loads.
            mActivity.mLeftBtnMode = 1;
            mActivity.mIsHome = true;
            initCategory();
            initBanner();

            // Replaces the activity's right-button listener. A logged-in user gets
            // MyDingDanFragment listing every order except completed ones, without the tab bar;
            // when isLogined returns false the click pushes nothing.
            mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.isLogined()) {
                        MyDingDanFragment newFragment = new MyDingDanFragment();
                        newFragment.mbShowTabBar = false;
                        newFragment.mId = MyDingDanFragment.GET_ALL_ORDER_EXCEPT_FOR_COMPLETED;
                        mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true, true);
                    }
                }
            });
        }
    }

    /**
     * Stops the carousel ticker together with the view, so it no longer posts page changes for a
     * pager that is gone. The banner and category data stay in fields and are reused if the view
     * is built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSliderThread != null) {
            mSliderThread.interrupt();
        }
    }

    /**
     * Sizes the banner box to the screen width divided by 1.7, then shows cached slider images or
     * fetches them. Example: mGWidth 1080 gives 1080 / 1.7f = 635.29, stored as 635 px.
     * precessScroll and onShowSubCategory use the same expression, so the box height is also the
     * collapse point of the header.
     */
    protected void initBanner() {
        RelativeLayout mLayoutContainer = (RelativeLayout) mActivity
                .findViewById(R.id.fragment_home_banner_container);
        mLayoutContainer.getLayoutParams().height = (int) (mActivity.mGWidth * 1 / 1.7f);
        mLayoutContainer.requestLayout();

        // Images already fetched by this instance are shown directly, without a spinner or
        // request.
        if (sliderImageList.size() > 0) {
            showBanner();
        } else {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            // Cleared before the request, since the callback reads mBannerList as the request's
            // result and the slider click handler searches it later.
            mBannerList.clear();
            Banner.getBannerList(MainActivity.BIJI_BANNER, mBannerList, new ObjectHttpResponseHandler() {

                // isSuccess is not checked: whatever mBannerList holds when the call returns is
                // split and shown, and an empty result leaves the slider empty while showBanner
                // still hides the advertise layout.
                @Override
                public void onResult(Boolean isSuccess, int status_code, int length,
                        Throwable error) {

                    sliderImageList.clear();
                    for (int i = 0; i < mBannerList.size(); i++) {

                        // sb_topbanner "0" puts the image in the slider; any other value makes it
                        // the activity's advertise banner, and if several banners qualify the last
                        // one in the list wins.
                        if (mBannerList.get(i).sb_topbanner.equals("0")) {
                            sliderImageList.add(mBannerList.get(i).sb_imageurl);
                        } else {
                            mActivity.mAdvertiseBanner = mBannerList.get(i).sb_imageurl;
                        }
                    }
                    showBanner();
                    spinner.dismiss();
                }
            });
        }
    }

    /**
     * Finds both strips and the sub-category container, then fills the strips with the large
     * categories, fetched once per fragment instance. Both strips get the same adapter and both
     * click listeners do the same work, so a choice made in either strip highlights it in both and
     * reloads the content below.
     */
    protected void initCategory() {
        categoryLayout = (LinearLayout) mActivity
                .findViewById(R.id.home_category_listview_linearlayout);
        categoryLayout1 = (LinearLayout) mActivity
                .findViewById(R.id.home_category_listview_linearlayout1);

        mCategoryListView = (HorizontalListView) mActivity.findViewById(R.id.home_category_listview);
        mCategoryListView1 = (HorizontalListView) mActivity.findViewById(R.id.home_category_listview1);
        mLayoutSubCategoryContainer = (FrameLayout) mActivity
                .findViewById(R.id.biji_subcategory_framelayout);
        // Shown on both paths; the cached path dismisses it straight away, the fetch path when the
        // response arrives.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // An empty list means this instance has not loaded categories yet. After a fetch the first
        // category is shown, matching mIntCurrentCategory, which is still 0 on a new instance. If
        // the fetch returns nothing, onShowSubCategory(0) finds the list empty and leaves the
        // content below as it was.
        if (mLargeCategory.size() == 0) {
            mLargeCategory.clear();
            Category.getLargeCategoryList(MainActivity.CATEGORY_TYPE_BIJI, mLargeCategory, new ObjectHttpResponseHandler() {

                @Override
                public void onResult(Boolean isSuccess, int status_code, int length,
                        Throwable error) {
                    CategoryListAdapter1 mAdapter = new CategoryListAdapter1(mActivity,
                            mLargeCategory);
                    mCategoryListView1.setAdapter(mAdapter);
                    mCategoryListView.setAdapter(mAdapter);
                    onShowSubCategory(0);
                    spinner.dismiss();
                }
            });
        } else {
            // Reuse path: rebinds both strips and restores the last selected category, which also
            // reloads that category's sections.
            CategoryListAdapter1 mAdapter = new CategoryListAdapter1(mActivity, mLargeCategory);
            mCategoryListView1.setAdapter(mAdapter);
            mCategoryListView.setAdapter(mAdapter);
            onShowSubCategory(mIntCurrentCategory);
            spinner.dismiss();
        }

        // mIntCurrentCategory is updated before the new adapters are set, because
        // CategoryListAdapter1.getView reads it to pick the highlighted item; replacing both
        // adapters forces both strips to redraw with the new highlight.
        mCategoryListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mIntCurrentCategory = position;
                mCategoryListView1.setAdapter(new CategoryListAdapter1(mActivity, mLargeCategory));
                mCategoryListView.setAdapter(new CategoryListAdapter1(mActivity, mLargeCategory));
                onShowSubCategory(position);
            }
        });

        // Same handling as the other strip, with the two adapters set in the opposite order; the
        // end state is the same.
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mIntCurrentCategory = position;
                mCategoryListView.setAdapter(new CategoryListAdapter1(mActivity, mLargeCategory));
                mCategoryListView1.setAdapter(new CategoryListAdapter1(mActivity, mLargeCategory));
                onShowSubCategory(position);
            }
        });
    }

    /**
     * 显示小分类
     *
     * @param postion
     */
    public void onShowSubCategory(int postion) {

        // Shows the category at postion: replaces the child fragment and, for c_type 2, 3 or 4,
        // reloads the sections of that type. postion must be below mLargeCategory.size(),
        // otherwise get throws IndexOutOfBoundsException; an empty list skips everything except
        // the scroll step at the end.
        Category mCategory = null;
        if (mLargeCategory.size() > 0) {
            // The child fragment manager makes BijiCategoryFragment owned by this fragment, and
            // replace leaves a single child in the container; commit schedules the change rather
            // than running it at once.
            BijiCategoryFragment mBijiCategoryFragment = new BijiCategoryFragment();
            mBijiCategoryFragment.mCategory = mLargeCategory.get(postion);
            mCategory = mLargeCategory.get(postion);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.biji_subcategory_framelayout, mBijiCategoryFragment);
            ft.commit();
        }
        if (mCategory != null) {
            // c_type picks the section type. Clearing mHomeFilterList is what makes initHomeFilter
            // fetch again, since it skips the request for a non-empty list unless Global.isRefresh
            // is set. Any other c_type leaves hf_type and the current sections in place.
            if (mCategory.c_type.equals("2")) {
                hf_type = 2;
                mHomeFilterList.clear();
                initHomeFilter();
            } else if (mCategory.c_type.equals("3")) {
                hf_type = 3;
                mHomeFilterList.clear();
                initHomeFilter();
            } else if (mCategory.c_type.equals("4")) {
                hf_type = 4;
                mHomeFilterList.clear();
                initHomeFilter();
            }
        }

        // When the header is collapsed, jumps back to 10 px past the banner so the new content
        // starts just under the sticky strip. Example: mGWidth 1080 scrolls to 635 + 10 = 645,
        // which is at least 635, so precessScroll keeps the collapsed state.
        if (!mbScrollStatus) {
            mScrollView.scrollTo(0, (int) (mActivity.mGWidth * 1 / 1.7f) + 10);
        }
    }

    /**
     * Calls precessScroll on every scroll change of mScrollView; each call to initAnimation adds
     * one more listener to that view's tree observer.
     */
    public void initAnimation() {
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        precessScroll();
                    }
                });
    }

    /**
     * Switches between the expanded layout (activity header and categoryLayout1) and the collapsed
     * one (categoryLayout only). Example: mGWidth 1080 collapses at scrollY 635 and restores below
     * 450; mGWidth 720 collapses at 423 and restores below 423, a single point for both.
     */
    public void precessScroll() {
        int scrollY = mScrollView.getScrollY();

        // Collapse once the scroll reaches the banner height, the same value initBanner gives the
        // banner box.
        if (scrollY >= (int) (mActivity.mGWidth * 1 / 1.7f)) {
            if (mbScrollStatus) {
                mActivity.mHomeHeaderLayout.setVisibility(View.GONE);
                categoryLayout1.setVisibility(View.GONE);
                categoryLayout.setVisibility(View.VISIBLE);
                mbScrollStatus = false;
            }
        }

        // The restore point is 450 px, or the collapse point on screens narrower than 765 px, so
        // no scroll position both collapses and restores the layout. On wider screens scrolling
        // between the two values does not flip the layout. mbScrollStatus makes each switch
        // happen once per crossing instead of on every scroll event.
        if (scrollY < 450 && scrollY < (int) (mActivity.mGWidth * 1 / 1.7f)) {
            if (!mbScrollStatus) {
                mActivity.mHomeHeaderLayout.setVisibility(View.VISIBLE);
                categoryLayout1.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                mbScrollStatus = true;
            }
        }
    }

    /**
     * Binds the section list and fetches sections of hf_type when needed. There are three cases:
     * an empty list fetches; a non-empty list with Global.isRefresh set is cleared and fetched;
     * otherwise the current sections are reused. In every case the adapter is set and the height
     * recomputed right away, and a fetch sets them again when its response arrives.
     */
    protected void initHomeFilter() {
        listView = (ListView) mActivity.findViewById(R.id.home_filter_listview);
        adapter = new FilterListAdapter(mActivity, mHomeFilterList);

        String uid = "0";

        // Global.uid must not be null here, since isEmpty is called on it; an empty uid is sent as
        // "0".
        if (!Global.uid.isEmpty()) {
            uid = Global.uid;
        }
        if (mHomeFilterList.size() == 0) {
            mHomeFilterList.clear();
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            // hf_type and uid are the only values that vary; the other string arguments are the
            // same for every call made here. The callback does not check isSuccess, and it resets
            // Global.isRefresh.
            HomeFilter.getHomeFilter(hf_type, "0", "9", uid, "0", "0", mHomeFilterList,
                    new ObjectHttpResponseHandler() {

                        @Override
                        public void onResult(Boolean isSuccess, int status_code, int length, Throwable error) {
                            // A new adapter over the filled list, then the height is recalculated
                            // so the ListView is as tall as all of its rows together.
                            adapter = new FilterListAdapter(mActivity, mHomeFilterList);
                            listView.setAdapter(adapter);
                            autoSetHeightOfListView(listView);

                            spinner.dismiss();
                            Global.isRefresh = false;
                        }
                    });
        } else {
            // Global.isRefresh is set outside this code; a completed fetch sets it back to false
            // so the next visit reuses the list.
            if (Global.isRefresh) {
                mHomeFilterList.clear();
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                HomeFilter.getHomeFilter(hf_type, "0", "9", uid, "0", "0", mHomeFilterList,
                        new ObjectHttpResponseHandler() {

                            @Override
                            public void onResult(Boolean isSuccess, int status_code, int length, Throwable error) {
                                adapter = new FilterListAdapter(mActivity, mHomeFilterList);
                                listView.setAdapter(adapter);
                                autoSetHeightOfListView(listView);

                                spinner.dismiss();
                                Global.isRefresh = false;
                            }
                        });
            }
        }
        // Runs before any response: with a fetch just started the list may still be empty here, so
        // the list can be sized for zero rows until the callback resizes it.
        listView.setAdapter(adapter);
        autoSetHeightOfListView(listView);
    }

    /**
     * Gives an AdapterView an explicit height equal to the sum of its rows plus 100 px. Each row
     * is built through getView with no convertView, then measured with the view's current width as
     * an upper bound and no height limit. Example: rows measuring 300, 420 and 280 px give 1000 +
     * 100 = 1100 px. Every row is inflated once more for this, on top of its normal binding.
     */
    public void autoSetHeightOfListView(AdapterView listView) {
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + 100;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Builds the carousel only when there is at least one slider image, and always hides
     * home_advertise_layout. That view is found through getView(), so this must run while the
     * fragment's view exists.
     */
    protected void showBanner() {
        if (sliderImageList.size() > 0) {
            ViewPager viewPager = (ViewPager) mActivity.findViewById(R.id.fragment_home_vp_slider);
            LinearLayout dotImageListLinearLayout = (LinearLayout) mActivity
                    .findViewById(R.id.fragment_home_ll_dot_list);

            setViewPagerAdapter(viewPager, dotImageListLinearLayout);
        }

        LinearLayout advertiselayout = (LinearLayout) getView().findViewById(
                R.id.home_advertise_layout);
        advertiselayout.setVisibility(View.GONE);
    }

    /**
     * Adds one dot per image when there are two or more, attaches the looping pager, and starts a
     * ticker that advances it every five seconds. Each call creates a new adapter, page listener,
     * handler and thread.
     */
    private void setViewPagerAdapter(final ViewPager viewPager,
            LinearLayout dotImageListLinearLayout) {

        final List<ImageView> dotImageList = new ArrayList<ImageView>();

        // With a single image no dots are made, so dotImageList stays empty and onPageSelected
        // skips the highlight.
        if (sliderImageList.size() > 1) {
            for (int i = 0; i < sliderImageList.size(); i++) {

                ImageView dotImageView = new ImageView(mActivity);
                dotImageView.setAdjustViewBounds(true);

                LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                dotImageView.setLayoutParams(dotLayoutParams);

                // The first dot starts active and has no left margin; each later one gets 20 px on
                // its left to space the row.
                if (i == 0) {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_active);
                    dotLayoutParams.setMargins(0, 0, 0, 0);
                    dotImageList.add(dotImageView);
                } else {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
                    dotLayoutParams.setMargins(20, 0, 0, 0);
                    dotImageList.add(dotImageView);
                }
            }
        }

        for (ImageView dotImageView : dotImageList) {
            dotImageListLinearLayout.addView(dotImageView);
        }

        // Pager adapter over the URL list that presents an endless row of pages; each page maps to
        // an image by its position modulo the list size.
        final class SimplePagerAdapter extends PagerAdapter {

            private List<String> sliderImageList;

            public SimplePagerAdapter(List<String> sliderImageList) {
                this.sliderImageList = sliderImageList;
            }

            /**
             * Removes the ImageView that instantiateItem added for this page, which is the same
             * object used as the page key.
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public int getCount() {
                // Integer.MAX_VALUE pages let the user keep swiping in either direction without
                // reaching an end; the real images repeat every size pages.
                return Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                ImageView imageView = new ImageView(container.getContext());
                imageView.setAdjustViewBounds(true);

                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The click does not use this page's own position but
                        // mCurrentTopBannerItem, the selected page's image index. It searches
                        // mBannerList for the entry with that image URL, and if several match the
                        // last one wins. With no match all four values stay 0 and nothing opens.
                        int link_type = 0;
                        int link_pid = 0;
                        int link_bid = 0;
                        int link_cid = 0;

                        for (int i = 0; i < mBannerList.size(); i++) {
                            if (mBannerList.get(i).sb_imageurl.equals(sliderImageList
                                    .get(mCurrentTopBannerItem))) {
                                // The link fields are strings; a value that is not a whole number
                                // makes parseInt throw NumberFormatException.
                                link_type = Integer.parseInt(mBannerList.get(i).link_type);
                                link_pid = Integer.parseInt(mBannerList.get(i).link_pid);
                                link_bid = Integer.parseInt(mBannerList.get(i).link_bid);
                                link_cid = Integer.parseInt(mBannerList.get(i).link_cid);
                            }
                        }

                        // link_type 1 opens a product by link_pid, 2 a BijiDetailFragment by
                        // link_bid, 3 a CategoryFragment by link_cid; an id of 0, or any other
                        // type, opens nothing.
                        if (link_type == 1) {
                            if (link_pid != 0) {
                                ProductDetailFragment newFragment = new ProductDetailFragment();
                                newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                newFragment.mbHeaderLayout = true;
                                newFragment.mbShowLeftBtn = true;
                                newFragment.mbShowRightBtn = true;
                                newFragment.mbShowTabBar = false;
                                newFragment.pid = link_pid;

                                mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true,
                                        true);
                            }
                        } else if (link_type == 2) {
                            if (link_bid != 0) {
                                BijiDetailFragment newFragment = new BijiDetailFragment();
                                newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                newFragment.mbHeaderLayout = true;
                                newFragment.mbShowLeftBtn = true;
                                newFragment.mbShowRightBtn = true;
                                newFragment.mbShowTabBar = false;
                                newFragment.bid = link_bid;

                                mActivity
                                        .pushFragments(mActivity.mCurrentTab, newFragment, false,
                                                true);
                            }
                        } else if (link_type == 3) {
                            if (link_cid != 0) {
                                CategoryFragment newFragment = new CategoryFragment();
                                newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                newFragment.mbHeaderLayout = true;
                                newFragment.mbShowTabBar = false;
                                newFragment.mbShowLeftBtn = true;
                                newFragment.mbShowRightBtn = false;
                                newFragment.cid = link_cid;
                                mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true,
                                        true);
                            }
                        }
                    }
                });
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // showBanner only reaches this adapter with a non-empty list, and the check also
                // keeps the modulo below from dividing by zero. When it fails, the ImageView is
                // returned without being added to the container.
                if (sliderImageList.size() > 0) {
                    ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageViewLayoutParams);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.banner0).cacheInMemory(true)
                            .cacheOnDisk(true).build();
                    // Example: with 3 images, page 301 shows image 301 % 3 = 1, the second URL.
                    imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()),
                            imageView, options);
                    ((ViewPager) container).addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }

                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page's view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }
        }

        // The adapter keeps a reference to the same sliderImageList object, not a copy of it.
        viewPager.setAdapter(new SimplePagerAdapter(sliderImageList));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (ImageView dotImageView : dotImageList) {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
                }
                if (dotImageList.size() > 0)
                    dotImageList.get(position % sliderImageList.size()).setImageResource(
                            R.drawable.icon_common_dot_active);

                mCurrentTopBannerItem = position % sliderImageList.size();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts 100 full rounds in, so the user can also swipe backwards. Example: 4 images start
        // at page 400, and 400 % 4 = 0 is the first image.
        viewPager.setCurrentItem(sliderImageList.size() * 100);

        // Bound to the looper of the thread that calls setViewPagerAdapter, so handleMessage runs
        // there rather than on the ticker thread; the ticker only sends empty messages and never
        // touches the pager itself. Each message moves one page forward from the current one.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        };

        // Posts one message every 5000 ms, moving the carousel one page forward each time. It
        // ends when onDestroyView interrupts it.
        mSliderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop test also ends the thread if the interrupt lands while the message is
                // being sent rather than during sleep.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(5000);
                        handler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        mSliderThread.start();
    }

    /**
     * Adapter for the section list: each row is one HomeFilter with a title, a more button, a
     * header chosen by type and position, and a GridView of its relations. The section's hf_type,
     * parsed as an integer, picks the grid adapter, its column count and the height routine.
     */
    public class FilterListAdapter extends BaseAdapter {

        public ArrayList<HomeFilter> mList;
        private Activity activity;

        public FilterListAdapter(Activity a, ArrayList<HomeFilter> _list) {
            mList = _list;
            activity = a;
        }

        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            final ContentViewHolder holder;

            // Holder pattern: views are looked up once when a row is inflated and cached in the
            // tag, so a recycled row reuses the same holder.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the inflater does not apply layout params from
                // the row's root element.
                v = vi.inflate(R.layout.biji_filter_list_item, null);
                holder = new ContentViewHolder();

                holder.txtTitle = (TextView) v.findViewById(R.id.home_filter_list_item_name_textview);
                holder.mLayoutHeader = (LinearLayout) v.findViewById(R.id.home_filter_header_layout);
                holder.btnMore = (ImageView) v.findViewById(R.id.home_filter_list_item_gengduo_imageview);
                holder.mLayoutTopHeader = (RelativeLayout) v.findViewById(R.id.biji_filter_list_item_top_header_relativelayout);
                holder.mLayoutCoordinate = (RelativeLayout) v.findViewById(R.id.biji_filter_list_item_coordinate_header_relativelayout);
                holder.mLayoutCosmetic = (RelativeLayout) v.findViewById(R.id.biji_filter_list_item_cosmetic_header_relativelayout);
                holder.mLayoutLiving = (RelativeLayout) v.findViewById(R.id.biji_filter_list_item_living_header_relativelayout);

                holder.mTxtCoordinate = (TextView) v.findViewById(R.id.biji_filter_list_item_coordinate_header_coordinate_textview);
                holder.mTxtCoordinateBest = (TextView) v.findViewById(R.id.biji_filter_list_item_coordinate_header_best_textview);
                holder.mTxtCoordinateItem = (TextView) v.findViewById(R.id.biji_filter_list_item_coordinate_header_item_textview);
                holder.mTxtCoordinateBottom = (TextView) v.findViewById(R.id.biji_filter_list_item_coordinate_header_bottom_textview);

                holder.mTxtCosmetic = (TextView) v.findViewById(R.id.biji_filter_list_item_cosmetic_header_cosmetic_textview);
                holder.mTxtCosmeticItem = (TextView) v.findViewById(R.id.biji_filter_list_item_cosmetic_header_item_textview);
                holder.mTxtCosmeticBest = (TextView) v.findViewById(R.id.biji_filter_list_item_cosmetic_header_best_textview);
                holder.mTxtCosmeticBottom = (TextView) v.findViewById(R.id.biji_filter_list_item_cosmetic_header_bottom_textview);

                holder.mTxtLiving = (TextView) v.findViewById(R.id.biji_filter_list_item_living_header_living_textview);
                holder.mTxtLivingBest = (TextView) v.findViewById(R.id.biji_filter_list_item_living_header_best_textview);
                holder.mTxtLivingItem = (TextView) v.findViewById(R.id.biji_filter_list_item_living_header_item_textview);
                holder.mTxtLivingBottom = (TextView) v.findViewById(R.id.biji_filter_list_item_living_header_bottom_textview);

                holder.contentGridView = (GridView) v.findViewById(R.id.home_filter_list_item_content_gridview);

                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            final HomeFilter homeFilter = (HomeFilter) getItem(position);

            // The font is set on every bind, so a row always carries the typeface loaded by the
            // latest onCreateView.
            holder.mTxtCoordinate.setTypeface(font);
            holder.mTxtCoordinateBest.setTypeface(font);
            holder.mTxtCoordinateItem.setTypeface(font);
            holder.mTxtCoordinateBottom.setTypeface(font);

            holder.mTxtCosmetic.setTypeface(font);
            holder.mTxtCosmeticBest.setTypeface(font);
            holder.mTxtCosmeticItem.setTypeface(font);
            holder.mTxtCosmeticBottom.setTypeface(font);

            holder.mTxtLiving.setTypeface(font);
            holder.mTxtLivingBest.setTypeface(font);
            holder.mTxtLivingItem.setTypeface(font);
            holder.mTxtLivingBottom.setTypeface(font);

            holder.txtTitle.setText(homeFilter.hf_name);

            // The more button opens the full list for the section: hf_type 1 opens
            // ProductListFragment, 2 BijiListFragment, 3 BijiListMagazineFragment and 4
            // BijiListVideoFragment. Each sets the activity title to hf_name and passes it as
            // search; types 2 to 4 also pass hf_id as an int. Any other type does nothing, and a
            // non-numeric hf_type or hf_id throws NumberFormatException.
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (Integer.parseInt(homeFilter.hf_type) == 1) {
                        ProductListFragment mProductListFragment = new ProductListFragment();
                        mProductListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        ((TextView) mActivity.findViewById(R.id.main_title))
                                .setText(homeFilter.hf_name);
                        mProductListFragment.mbShowTabBar = false;
                        mProductListFragment.mbHeaderLayout = true;
                        mProductListFragment.mbShowLeftBtn = true;
                        mProductListFragment.search = homeFilter.hf_name;

                        mActivity.pushFragments(mActivity.mCurrentTab, mProductListFragment, true,
                                true);
                    } else if (Integer.parseInt(homeFilter.hf_type) == 2) {
                        BijiListFragment mBijiListFragment = new BijiListFragment();
                        mBijiListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        ((TextView) mActivity.findViewById(R.id.main_title))
                                .setText(homeFilter.hf_name);
                        mBijiListFragment.mbShowTabBar = false;
                        mBijiListFragment.mbHeaderLayout = true;
                        mBijiListFragment.mbShowLeftBtn = true;
                        mBijiListFragment.search = homeFilter.hf_name;
                        mBijiListFragment.hf_id = Integer.parseInt(homeFilter.hf_id);
                        mActivity.pushFragments(mActivity.mCurrentTab, mBijiListFragment, true,
                                true);
                    } else if (Integer.parseInt(homeFilter.hf_type) == 3) {
                        BijiListMagazineFragment mBijiListMagazineFragment = new BijiListMagazineFragment();
                        mBijiListMagazineFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        ((TextView) mActivity.findViewById(R.id.main_title))
                                .setText(homeFilter.hf_name);
                        mBijiListMagazineFragment.mbShowTabBar = false;
                        mBijiListMagazineFragment.mbHeaderLayout = true;
                        mBijiListMagazineFragment.mbShowLeftBtn = true;
                        mBijiListMagazineFragment.search = homeFilter.hf_name;
                        mBijiListMagazineFragment.hf_id = Integer.parseInt(homeFilter.hf_id);
                        mActivity.pushFragments(mActivity.mCurrentTab, mBijiListMagazineFragment, true,
                                true);
                    } else if (Integer.parseInt(homeFilter.hf_type) == 4) {
                        BijiListVideoFragment mBijiListVideoFragment = new BijiListVideoFragment();
                        mBijiListVideoFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        ((TextView) mActivity.findViewById(R.id.main_title))
                                .setText(homeFilter.hf_name);
                        mBijiListVideoFragment.mbShowTabBar = false;
                        mBijiListVideoFragment.mbHeaderLayout = true;
                        mBijiListVideoFragment.mbShowLeftBtn = true;
                        mBijiListVideoFragment.search = homeFilter.hf_name;
                        mBijiListVideoFragment.hf_id = Integer.parseInt(homeFilter.hf_id);
                        mActivity.pushFragments(mActivity.mCurrentTab, mBijiListVideoFragment, true,
                                true);
                    }
                }
            });

            // Both grid adapters are built over the same relation list on every bind; only the one
            // matching hf_type is attached.
            FilterContentListAdapter adapter = new FilterContentListAdapter(mActivity,
                    homeFilter.mHomeFilterRelation);

            FilterContentMagazineVideoListAdapter mMagazineVideoListAdapter = new FilterContentMagazineVideoListAdapter(mActivity,
                    homeFilter.mHomeFilterRelation);

            // For type 2 the header depends on the row position: 0 top header, 1 coordinate, 2
            // cosmetic, 3 living, and any later row the top header again. Example: the third row
            // (position 2) shows the cosmetic header. The grid has 3 columns and is sized by
            // autoSetHeight.
            if (Integer.parseInt(homeFilter.hf_type) == 2) {

                switch (position) {
                    case 0:
                        holder.mLayoutTopHeader.setVisibility(View.VISIBLE);
                        holder.mLayoutCoordinate.setVisibility(View.GONE);
                        holder.mLayoutCosmetic.setVisibility(View.GONE);
                        holder.mLayoutLiving.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.mLayoutTopHeader.setVisibility(View.GONE);
                        holder.mLayoutCoordinate.setVisibility(View.VISIBLE);
                        holder.mLayoutCosmetic.setVisibility(View.GONE);
                        holder.mLayoutLiving.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.mLayoutTopHeader.setVisibility(View.GONE);
                        holder.mLayoutCoordinate.setVisibility(View.GONE);
                        holder.mLayoutCosmetic.setVisibility(View.VISIBLE);
                        holder.mLayoutLiving.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.mLayoutTopHeader.setVisibility(View.GONE);
                        holder.mLayoutCoordinate.setVisibility(View.GONE);
                        holder.mLayoutCosmetic.setVisibility(View.GONE);
                        holder.mLayoutLiving.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.mLayoutTopHeader.setVisibility(View.VISIBLE);
                        holder.mLayoutCoordinate.setVisibility(View.GONE);
                        holder.mLayoutCosmetic.setVisibility(View.GONE);
                        holder.mLayoutLiving.setVisibility(View.GONE);
                        break;
                }

                holder.contentGridView.setAdapter(adapter);

                holder.contentGridView.setNumColumns(3);
                autoSetHeight(holder.contentGridView);

            } else if (Integer.parseInt(homeFilter.hf_type) == 3) {

                // Types 3 and 4 share the two-column adapter and hide the whole header block;
                // autoSetHeight1 and autoSetHeight2 compute the same height.
                holder.contentGridView.setAdapter(mMagazineVideoListAdapter);
                holder.contentGridView.setNumColumns(2);
                holder.mLayoutHeader.setVisibility(View.GONE);
                autoSetHeight1(holder.contentGridView);

            } else if (Integer.parseInt(homeFilter.hf_type) == 4) {

                holder.contentGridView.setAdapter(mMagazineVideoListAdapter);
                holder.contentGridView.setNumColumns(2);
                holder.mLayoutHeader.setVisibility(View.GONE);
                autoSetHeight2(holder.contentGridView);
            }

            // Looks the item up through the grid's current adapter, so it matches whichever
            // adapter the bind attached. hfr_type 1 opens the product detail with mProduct; 2, 3
            // and 4 all open BijiDetailFragment with mBranch; a null hfr_type or any other value
            // does nothing.
            holder.contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    HomeFilterRelation mHomeFilterRelation = (HomeFilterRelation) holder.contentGridView
                            .getAdapter().getItem(position);
                    if (mHomeFilterRelation.hfr_type != null) {

                        if (Integer.parseInt(mHomeFilterRelation.hfr_type) == 1) {
                            ProductDetailFragment newFragment = new ProductDetailFragment();

                            newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                            newFragment.mbHeaderLayout = true;
                            newFragment.mbShowLeftBtn = true;
                            newFragment.mbShowRightBtn = true;
                            newFragment.mbShowTabBar = false;
                            newFragment.mProduct = mHomeFilterRelation.mProduct;

                            mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true, true);
                        } else if (Integer.parseInt(mHomeFilterRelation.hfr_type) == 2) {

                            BijiDetailFragment newFragment = new BijiDetailFragment();
                            newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                            newFragment.mbHeaderLayout = true;
                            newFragment.mbShowLeftBtn = true;
                            newFragment.mbShowRightBtn = true;
                            newFragment.mbShowTabBar = false;
                            newFragment.mBranch = mHomeFilterRelation.mBranch;

                            mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true, true);
                        } else if (Integer.parseInt(mHomeFilterRelation.hfr_type) == 3) {

                            BijiDetailFragment newFragment = new BijiDetailFragment();
                            newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                            newFragment.mbHeaderLayout = true;
                            newFragment.mbShowLeftBtn = true;
                            newFragment.mbShowRightBtn = true;
                            newFragment.mbShowTabBar = false;
                            newFragment.mBranch = mHomeFilterRelation.mBranch;

                            mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true, true);
                        } else if (Integer.parseInt(mHomeFilterRelation.hfr_type) == 4) {

                            BijiDetailFragment newFragment = new BijiDetailFragment();
                            newFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                            newFragment.mbHeaderLayout = true;
                            newFragment.mbShowLeftBtn = true;
                            newFragment.mbShowRightBtn = true;
                            newFragment.mbShowTabBar = false;
                            newFragment.mBranch = mHomeFilterRelation.mBranch;

                            mActivity.pushFragments(mActivity.mCurrentTab, newFragment, true, true);
                        }

                    }
                }
            });
            return v;
        }

        /**
         * Sets a 3-column grid's height by measuring the first cell of each row (indices 0, 3, 6
         * and so on) and adding 10 px, which assumes the cells of a row share one height. Example:
         * 7 items measure indices 0, 3 and 6; three rows of 490 px give 1470 + 10 = 1480 px.
         */
        public void autoSetHeight(AdapterView gridview) {
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(gridview.getWidth(),
                    View.MeasureSpec.AT_MOST);
            for (int i = 0; i < gridview.getAdapter().getCount(); i += 3) {
                View listItem = gridview.getAdapter().getView(i, null, gridview);
                if (listItem != null) {
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight() / 1;
                }
            }
            ViewGroup.LayoutParams params = gridview.getLayoutParams();
            params.height = totalHeight + 10;
            gridview.setLayoutParams(params);

            gridview.requestLayout();
        }

        /**
         * Two-column version: measures indices 0, 2, 4 and so on, one cell per row. Example: 5
         * items give three rows; at 400 px each the grid becomes 1210 px.
         */
        public void autoSetHeight1(AdapterView gridview) {
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(gridview.getWidth(),
                    View.MeasureSpec.AT_MOST);
            for (int i = 0; i < gridview.getAdapter().getCount(); i += 2) {
                View listItem = gridview.getAdapter().getView(i, null, gridview);
                if (listItem != null) {
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight() / 1;
                }
            }
            ViewGroup.LayoutParams params = gridview.getLayoutParams();
            params.height = totalHeight + 10;
            gridview.setLayoutParams(params);

            gridview.requestLayout();
        }

        /**
         * Identical to autoSetHeight1; used for hf_type 4 rows while autoSetHeight1 serves type 3.
         */
        public void autoSetHeight2(AdapterView gridview) {
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(gridview.getWidth(),
                    View.MeasureSpec.AT_MOST);
            for (int i = 0; i < gridview.getAdapter().getCount(); i += 2) {
                View listItem = gridview.getAdapter().getView(i, null, gridview);
                if (listItem != null) {
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight() / 1;
                }
            }
            ViewGroup.LayoutParams params = gridview.getLayoutParams();
            params.height = totalHeight + 10;
            gridview.setLayoutParams(params);

            gridview.requestLayout();
        }

        /**
         * Views of one section row, filled once at inflation and reused through the row's tag.
         */
        public class ContentViewHolder {
            public TextView txtTitle;
            public ImageView btnMore;

            public GridView contentGridView;

            public LinearLayout mLayoutHeader;
            public RelativeLayout mLayoutTopHeader;
            public RelativeLayout mLayoutCoordinate;
            public RelativeLayout mLayoutCosmetic;
            public RelativeLayout mLayoutLiving;

            private TextView mTxtCoordinate;
            private TextView mTxtCoordinateBest;
            private TextView mTxtCoordinateItem;
            private TextView mTxtCoordinateBottom;

            private TextView mTxtCosmetic;
            private TextView mTxtCosmeticBest;
            private TextView mTxtCosmeticItem;
            private TextView mTxtCosmeticBottom;

            private TextView mTxtLiving;
            private TextView mTxtLivingBest;
            private TextView mTxtLivingItem;
            private TextView mTxtLivingBottom;
        }

    }

    /**
     * Three-column tiles of a type 2 section: image, author, like and view counts, and a like
     * image that sends a recommendation.
     */
    public class FilterContentListAdapter extends BaseAdapter {

        public ArrayList<HomeFilterRelation> mList;
        private Activity activity;

        public FilterContentListAdapter(Activity a, ArrayList<HomeFilterRelation> list) {
            mList = list;
            activity = a;
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ContentViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.biji_filter_list_item_list_item, null);
                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_image_imageview);
                holder.mImgLike = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_like_imageview);
                holder.mImgUser = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_user_imageview);
                holder.mTxtUsername = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_username_textview);
                holder.mImgLikeSmall = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_like_small_imageview);
                holder.mTxtLikeCount = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_like_number_textview);
                holder.mTxtViewCount = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_view_number_textview);

                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            // Tile size follows the screen: width = (mGWidth - 2 x 10dp - 2 x 6dp) / 3 and height
            // = width / 0.67. Example: at 3 px per dp, mGWidth 1080 gives (1080 - 60 - 36) / 3 =
            // 328 px wide and 328 / 0.67 = 489.55, stored as 489 px high.
            Resources r = getResources();
            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, r.getDisplayMetrics());
            float spaceWithMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    6, r.getDisplayMetrics());
            float elementWidth = ((mActivity.mGWidth - (2 * spaceWitElements)
                    - (2 * spaceWithMargin)) / 3);
            float elementHeight = (1.0f * elementWidth) / 0.67f;

            holder.mImgBiji.getLayoutParams().width = (int) elementWidth;
            holder.mImgBiji.getLayoutParams().height = (int) elementHeight;
            holder.mImgBiji.requestLayout();

            // An hfr_id of "-1" skips the content binding; the image keeps its computed size, but
            // nothing else on the tile is set here.
            if (!((HomeFilterRelation) getItem(position)).hfr_id.equals("-1")) {
                final Branch branch = ((HomeFilterRelation) getItem(position)).mBranch;

                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.logo_signup_signin).cacheInMemory(true)
                        .cacheOnDisk(true).build();
                imageLoader.displayImage(branch.b_smallimage, holder.mImgBiji, options);

                holder.mImgLike.setImageResource(R.drawable.ic_biji_like);
                // Items with branch.uid "0" show the name and avatar from Global.mSetting; others
                // take them from branch.user, which must then be non-null.
                if (branch.uid.equals("0")) {
                    holder.mTxtUsername.setText(Global.mSetting.admin_name);
                    imageLoader.displayImage(Global.mSetting.admin_image, holder.mImgUser, options);
                } else {
                    imageLoader.displayImage(branch.user.u_avatar, holder.mImgUser, options);
                    holder.mTxtUsername.setText(branch.user.u_name);
                }

                // The off icons are set first, so the isMeRecommended check only has to switch to
                // the on state.
                holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
                holder.mTxtLikeCount.setText(branch.b_like);
                holder.mTxtViewCount.setText(branch.b_view + " views");

                // An item the user already recommended shows the on state and disables the large
                // like image, so it cannot be sent again from this tile.
                if (branch.isMeRecommended) {
                    holder.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                    holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                    holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                    holder.mImgLike.setEnabled(false);
                } else {
                    holder.mImgLike.setEnabled(true);
                    // Final copy of the holder so the click listener and its response callback can
                    // reach the tile's views.
                    final ContentViewHolder holder1 = holder;
                    holder.mImgLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a login nothing is sent.
                            if (mActivity.isLogined()) {
                                final WaitDialog spinner = new WaitDialog(mActivity);
                                spinner.show();

                                final Recommend recommend = new Recommend();

                                // recommend receives the server's result, and the callback reads
                                // count_like from it.
                                Recommend.SetRecommend(Global.uid, Global.token, branch.bid, "", "",
                                        "", "", "1", "", recommend,
                                        new ObjectHttpResponseHandler() {

                                            @Override
                                            public void onResult(Boolean isSuccess, int status_code, int length, Throwable error) {

                                                // The spinner closes on both outcomes, before the
                                                // success check.
                                                spinner.dismiss();
                                                // A failed like leaves the tile as it was.
                                                if (!isSuccess) {
                                                    return;
                                                }
                                                holder1.mImgLike
                                                        .setImageResource(R.drawable.ic_biji_like_on);
                                                holder1.mImgLikeSmall
                                                        .setImageResource(R.drawable.ic_biji_like_small_on);
                                                holder1.mTxtLikeCount
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        R.color.button_default_color));

                                                // Shows the count returned by the server and marks
                                                // the branch, so later binds of this item take the
                                                // isMeRecommended path.
                                                holder1.mTxtLikeCount.setText(recommend.count_like);
                                                holder1.mImgLike.setEnabled(false);
                                                branch.isMeRecommended = true;
                                            }
                                        });
                            }
                        }
                    });
                }
            }
            return v;
        }

        public class ContentViewHolder {
            public ImageView mImgBiji;
            public ImageView mImgLike;
            public ImageView mImgUser;
            public TextView mTxtUsername;
            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;
        }
    }

    /**
     * Two-column tiles for section types 3 and 4: a large image, its name, the admin as author,
     * then either keyword chips or like and view counts depending on the fragment's hf_type.
     */
    public class FilterContentMagazineVideoListAdapter extends BaseAdapter {

        public ArrayList<HomeFilterRelation> mList;
        private Activity activity;

        public FilterContentMagazineVideoListAdapter(Activity a, ArrayList<HomeFilterRelation> list) {
            mList = list;
            activity = a;
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ContentViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.biji_filter_list_list_item_zazivideo, null);
                holder = new ContentViewHolder();

                holder.mImgUser = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_user_imageview);
                holder.mTxtUsername = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_username_textview);
                holder.mImgBiji = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_image_imageview);
                holder.mTxtName = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_name_textview);
                holder.mTxtLikeCount = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_like_textview);
                holder.mImgLikeSmall = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_heart_imageview);
                holder.mTxtViewCount = (TextView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_view_textview);
                holder.mLayoutKeyword = (LinearLayout) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_keyword_container_linearlayout);
                holder.mLayoutLikeView = (LinearLayout) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_likeview_linearlayout);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            Resources r = getResources();
            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, r.getDisplayMetrics());
            float spaceWithMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    7, r.getDisplayMetrics());
            // Width = (mGWidth - 10dp - 2 x 7dp) / 2 and height = width / 1.65. Example: at 3 px
            // per dp, (1080 - (30 + 42)) / 2 = 504 px wide and 504 / 1.65 = 305.45, stored as 305
            // px high.
            float elementWidth = ((mActivity.mGWidth - ((1.0f * spaceWitElements) + (2.0f * spaceWithMargin))) / 2);
            float elementHeight = (1.0f * elementWidth) / 1.65f;

            holder.mImgBiji.getLayoutParams().width = (int) elementWidth;
            holder.mImgBiji.getLayoutParams().height = (int) elementHeight;
            holder.mImgBiji.requestLayout();

            // As in the three-column tiles, an hfr_id of "-1" leaves the tile's content unbound.
            if (!((HomeFilterRelation) getItem(position)).hfr_id.equals("-1")) {
                final Branch branch = ((HomeFilterRelation) getItem(position)).mBranch;
                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.logo_signup_signin).cacheInMemory(true)
                        .cacheOnDisk(true).build();
                imageLoader.displayImage(branch.b_largeimage, holder.mImgBiji, options);

                holder.mTxtName.setText(branch.b_name);
                // The author shown is always the admin name and image from Global.mSetting,
                // whatever the branch's uid.
                holder.mTxtUsername.setText(Global.mSetting.admin_name);
                imageLoader.displayImage(Global.mSetting.admin_image, holder.mImgUser, options);

                // Reads the fragment's hf_type, set when the category was chosen, not the
                // section's own hf_type: 3 shows keyword chips, any other value the like and view
                // counts.
                if (hf_type == 3) {
                    holder.mLayoutKeyword.setVisibility(View.VISIBLE);
                    holder.mLayoutLikeView.setVisibility(View.GONE);

                    addKeyword(holder.mLayoutKeyword, branch);
                } else {
                    holder.mLayoutKeyword.setVisibility(View.GONE);
                    holder.mLayoutLikeView.setVisibility(View.VISIBLE);
                    holder.mTxtLikeCount.setText(branch.b_like);
                    holder.mTxtViewCount.setText(branch.b_view);

                    // The small heart starts off and turns on only for items the user has
                    // recommended.
                    holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
                    holder.mTxtViewCount.setText(branch.b_view + " views");

                    if (branch.isMeRecommended) {
                        holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                        holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                    }
                }
            }
            return v;
        }

        /**
         * Rebuilds the keyword chips from keyword1 to keyword10 in order. A slot is skipped when
         * it is null, the text "null", or empty. Example: keyword1 "a", keyword2 "null" and
         * keyword3 "b" give two chips, a then b. Every chip shares one LayoutParams object with a
         * 20 px right margin.
         */
        public void addKeyword(LinearLayout container, Branch branch) {
            // Clearing first keeps a recycled row from adding chips to those of the item it showed
            // before.
            container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 20, 0);

            if (branch.keyword1 != null && !branch.keyword1.equals("null")
                    && !branch.keyword1.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                // setTextSize(float) takes scaled pixels, so chips follow the user's font scale,
                // while the padding below is in raw pixels.
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword1);
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                container.addView(mTxtKeyword);
            }

            // The remaining slots repeat the same chip and differ only in the field read; setting
            // the background before the layout params does not change the result.
            if (branch.keyword2 != null && !branch.keyword2.equals("null")
                    && !branch.keyword2.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword2);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword3 != null && !branch.keyword3.equals("null")
                    && !branch.keyword3.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword3);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword4 != null && !branch.keyword4.equals("null")
                    && !branch.keyword4.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword4);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword5 != null && !branch.keyword5.equals("null")
                    && !branch.keyword5.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword5);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword6 != null && !branch.keyword6.equals("null")
                    && !branch.keyword6.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword6);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword7 != null && !branch.keyword7.equals("null")
                    && !branch.keyword7.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword7);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword8 != null && !branch.keyword8.equals("null")
                    && !branch.keyword8.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword8);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            if (branch.keyword9 != null && !branch.keyword9.equals("null")
                    && !branch.keyword9.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword9);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }

            // Tenth and last slot; no keyword field past keyword10 is shown.
            if (branch.keyword10 != null && !branch.keyword10.equals("null")
                    && !branch.keyword10.isEmpty()) {
                TextView mTxtKeyword = new TextView(mActivity);
                mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
                mTxtKeyword.setTextSize(16.0f);
                mTxtKeyword.setText(branch.keyword10);
                mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mTxtKeyword.setLayoutParams(params);
                mTxtKeyword.setPadding(15, 5, 15, 5);
                container.addView(mTxtKeyword);
            }
        }

        public class ContentViewHolder {
            public ImageView mImgUser;
            public TextView mTxtUsername;
            public ImageView mImgBiji;
            public TextView mTxtName;
            public TextView mTxtLikeCount;
            public ImageView mImgLikeSmall;
            public TextView mTxtViewCount;
            public LinearLayout mLayoutKeyword;
            public LinearLayout mLayoutLikeView;
        }
    }

    /**
     * Tabs of the category strips: each tab is one Category, the width is split evenly across the
     * screen, and the tab at mIntCurrentCategory is drawn in the button color with a colored
     * divider.
     */
    public class CategoryListAdapter1 extends BaseAdapter {

        public ArrayList<Category> mList;
        public ArrayList<View> mViewList = new ArrayList<View>();
        private Activity activity;

        public CategoryListAdapter1(Activity a, ArrayList<Category> list) {
            mList = list;
            activity = a;
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.home_category_list_item1, null);
                holder = new ContentViewHolder();
                holder.title = (TextView) v
                        .findViewById(R.id.home_category_list_item1_name_textview);
                holder.mDividerLayout = (LinearLayout) v
                        .findViewById(R.id.home_category_list_item1_divider_linearlayout);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            final Category category = (Category) getItem(position);
            // Each tab gets mGWidth / size pixels by integer division: 1080 across 4 categories
            // gives 270 each, across 7 gives 154 with 2 px left over. Every adapter here is built
            // over mLargeCategory, and getView runs only when getCount is above zero, so the
            // divisor is never 0.
            holder.title.getLayoutParams().width = (mActivity.mGWidth / mLargeCategory.size());
            holder.title.requestLayout();
            holder.title.setText(category.c_name);
            holder.title.setTypeface(font);

            // The highlight follows the fragment field, not any selection kept by the list, which
            // is why the click handlers replace the adapters after changing it.
            if (mIntCurrentCategory == position) {
                holder.mDividerLayout.setBackgroundColor(getResources().getColor(
                        R.color.button_default_color));
                holder.title
                        .setTextColor(getResources().getColor(R.color.button_default_color));
            } else {
                holder.mDividerLayout.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                // Unselected tabs go back to the transparent divider and grey text, so a recycled
                // tab does not keep an old highlight.
                holder.title.setTextColor(Color.parseColor("#555555"));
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
