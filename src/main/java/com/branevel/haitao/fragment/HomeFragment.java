/*
 * Builds the home screen of the app's main activity: a looping banner slider with page dots, an
 * advertise strip, a horizontal category bar, a grid of home buttons, a measured filter list and a
 * row of shortcut entries. The fragment inflates its layout in onCreateView, and onActivityCreated
 * then runs the init methods, which look views up through mActivity and keep their data in lists
 * on the fragment or the activity. Each list is fetched over the network only while empty, so a
 * recreated view reuses earlier data. Taps on slides, the advertise banner and buttons parse
 * string link fields and push a product, note or category fragment onto the current tab. A
 * background thread turns the slider every five seconds until onDestroyView interrupts it.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Banner;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.HomeButton;
import com.branevel.haitao.network.object.HomeFilter;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the home tab; its views are found through mActivity, so the layout must already be
 * in the activity's view hierarchy when the init methods run.
 */
public class HomeFragment extends BaseFragment {

    private ScrollView mScrollView;

    /**
     * Top categories for the horizontal bar; a field of the fragment, so it survives a destroyed
     * view and stops a second fetch when the view is rebuilt.
     */
    private ArrayList<Category> mCategoryList = new ArrayList<Category>();
    private HorizontalListView mCategoryListView;

    /**
     * Filled in place by HomeButton.getHomeButtonList; the grid adapter holds this same list, so
     * only notifyDataSetChanged is needed once the request returns.
     */
    private final ArrayList<HomeButton> mHomeButtonList = new ArrayList<HomeButton>();

    MainActivity.FilterListAdapter adapter;

    /**
     * Filled in place by HomeFilter.getHomeFilter; initHomeFilter fetches only while it is empty.
     */
    private final ArrayList<HomeFilter> mHomeFilterList = new ArrayList<HomeFilter>();
    ListView listView;

    /**
     * Index of the slide last selected, always taken modulo the slider image count so it stays
     * within the real image list.
     */
    private int mCurrentTopBannerItem = 0;

    /**
     * The slider's timer thread of the current view, interrupted when the view is destroyed.
     */
    private Thread mSliderThread;

    /**
     * Width in pixels found by the first run of autoSetWidthOfListView; 0 means not measured yet,
     * and any other value is reused without measuring again.
     */
    private int mCategoryWidth = 0;

    /**
     * True while the activity's home header is shown; processScroll flips it so each visibility
     * change is made only once per crossing.
     */
    private boolean mbScrollStatus = true;

    /**
     * Link target of the selected slide, parsed from the matching Banner in onPageSelected and
     * again in the slide click handler before it is used.
     */
    private int link_type = 0;
    private int link_pid = 0;
    private int link_bid = 0;
    private int link_cid = 0;

    /**
     * Shortcut entries bound in onActivityCreated; each one's click calls the matching onClick_
     * method below.
     */
    private LinearLayout guoshufasong;
    private LinearLayout yanjiaodongtai;
    private LinearLayout jinritehui;
    private LinearLayout bianminfuwu;
    private LinearLayout shangjiayouzhi;
    private LinearLayout jingmaowulian;
    private LinearLayout dianhuazhilian;

    //fonts
    private Typeface font;

    public HomeFragment() {
        mbShowRightBtn = true;	// my orders
    }

    /**
     * Inflates the home layout and loads the typeface that HomeButtonListAdapter applies to button
     * titles, so the adapter needs this method to have run first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Typeface.createFromAsset reads the font file from the app's assets each time the view is
        // created.
        font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/huawon.ttf");

        mScrollView = (ScrollView) view.findViewById(R.id.scrollView_Home);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sizes the banner container and then shows the slider, fetching the banners first when the
     * activity has no slider images yet.
     */
    protected void initBanner() {
        RelativeLayout mLayoutContainer = (RelativeLayout) mActivity.findViewById(R.id.fragment_home_banner_container);
        // Keeps the banner at a width-to-height ratio of 2.19; for a screen width of 1080 the
        // height is (int)(1080 / 2.19) = 493 pixels.
        mLayoutContainer.getLayoutParams().height = (int) (mActivity.mGWidth * 1 / 2.19F);
        mLayoutContainer.requestLayout();

        // A non-empty sliderImageList means banners were loaded before, so showBanner reuses them
        // along with the advertise banner stored on the activity.
        if (mActivity.sliderImageList.size() > 0) {
            showBanner();
        } else {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();

            mActivity.mBannerList.clear();
            // The spinner stays up until the callback runs; the callback does not read isSuccess,
            // so it splits and shows whatever the request left in mBannerList.
            Banner.getBannerList(MainActivity.HAITAO_BANNER, mActivity.mBannerList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                    mActivity.sliderImageList.clear();
                    for (int i = 0; i < mActivity.mBannerList.size(); i++) {
                        // Banners with sb_topbanner "0" become slides in list order; any other
                        // banner becomes the advertise banner, and when several do, the last one
                        // in the list wins.
                        if (mActivity.mBannerList.get(i).sb_topbanner.equals("0")) {
                            mActivity.sliderImageList.add(mActivity.mBannerList.get(i).sb_imageurl);
                        } else {
                            mActivity.mAdvertiseBanner = mActivity.mBannerList.get(i).sb_imageurl;
                            mActivity.mAdvertise = mActivity.mBannerList.get(i);
                        }
                    }

                    // The slide list is complete here, so showBanner builds the pager and the
                    // advertise strip from it.
                    showBanner();
                    spinner.dismiss();
                }
            });
        }
    }

    /**
     * Registers processScroll on the scroll view's tree observer so the header reacts to every
     * scroll change.
     */
    public void initAnimation() {
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                processScroll();
            }
        });
    }

    /**
     * Hides the header past 200 pixels of scroll and shows it again only under 50; between the two
     * the state stays. For example, scrolling to 250 hides it, back to 120 keeps it hidden, and
     * back to 40 shows it.
     */
    public void processScroll() {
        int scrollY = mScrollView.getScrollY();

        // The flag check makes each threshold act only on the first crossing, not on every scroll
        // event past it.
        if (scrollY > 200 && mbScrollStatus == true) {
            mActivity.mHomeHeaderLayout.setVisibility(View.GONE);
            mbScrollStatus = false;
        }

        if (scrollY < 50 && mbScrollStatus == false) {
            mActivity.mHomeHeaderLayout.setVisibility(View.VISIBLE);
            mbScrollStatus = true;
        }
    }

    /**
     * Sets up the horizontal category bar: sizes its container, binds the adapter from the
     * activity with cached or freshly fetched categories, then sets the bar's width to fit its
     * items.
     */
    protected void initCategory() {
        mCategoryListView = (HorizontalListView) mActivity.findViewById(R.id.home_category_listview);
        mCategoryListView.setDividerWidth(0);

        LinearLayout categoryLayout = (LinearLayout) mActivity.findViewById(R.id.home_category_listview_linearlayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) categoryLayout.getLayoutParams();
        // The container takes the full screen width, since mGWidth * 7 / 7 is just mGWidth.
        params.width = mActivity.mGWidth * 7 / 7;
        categoryLayout.setLayoutParams(params);

        // Only an empty list starts a request; the adapter and width are set inside the callback
        // because the categories arrive later.
        if (mCategoryList.size() == 0) {
            Category.getTopCategoryList(MainActivity.CATEGORY_TYPE_HAITAO, mCategoryList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                    MainActivity.CategoryListAdapter mAdapter = mActivity.initCategoryListAdapter(mCategoryList);
                    mCategoryListView.setAdapter(mAdapter);

                    autoSetWidthOfListView(mCategoryListView);
                }
            });
        } else {
            MainActivity.CategoryListAdapter mAdapter = mActivity.initCategoryListAdapter(mCategoryList);
            mCategoryListView.setAdapter(mAdapter);

            autoSetWidthOfListView(mCategoryListView);
        }

        // The position indexes mCategoryList directly, as the adapter was built from that same
        // list.
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                CategoryFragment fragment = new CategoryFragment();
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout = true;
                fragment.mbShowTabBar = false;
                fragment.mbShowLeftBtn = true;
                fragment.mbShowRightBtn = false;
                fragment.mCategory = mCategoryList.get(position);

                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });
    }

    /**
     * Measures every adapter item once to make the bar as wide as its content, and caches the
     * result in mCategoryWidth so later calls reuse it.
     */
    public void autoSetWidthOfListView(AdapterView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is measured only once per fragment; a later call with a different item count
        // still gets the cached width.
        if (mCategoryWidth == 0) {
            int totalWidth = 0;
            // Each item may be as wide as the view at most; a view not yet laid out has width 0,
            // which makes this bound 0.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                View listItem = view.getAdapter().getView(i, null, view);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalWidth += listItem.getMeasuredWidth();
            }

            // Adds one pixel for each gap between items; three items of 200, 180 and 220 pixels
            // give 600 + 2 = 602.
            params.width = totalWidth + ((view.getAdapter().getCount() - 1) * 1) + 0;
            mCategoryWidth = params.width;
        } else {
            params.width = mCategoryWidth;
        }

        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Sizes the button area and binds the grid adapter to mHomeButtonList, then fetches the
     * buttons if the list is empty.
     */
    protected void initHomeButton() {
        LinearLayout mLayoutHomeButton = (LinearLayout) mActivity.findViewById(R.id.home_button_layout);
        mLayoutHomeButton.getLayoutParams().width = mActivity.mGWidth;
        // The area's height is 0.3125 of the screen width; for a width of 1080 that is (int) 337.5
        // = 337 pixels.
        mLayoutHomeButton.getLayoutParams().height = (int) (mActivity.mGWidth * 0.3125F);
        mLayoutHomeButton.requestLayout();

        GridView homeButtonGridView = (GridView) mActivity.findViewById(R.id.home_button_gridview);
        homeButtonGridView.setVerticalSpacing(0);

        final HomeButtonListAdapter homeButtonListAdapter = new HomeButtonListAdapter(mActivity, mHomeButtonList);
        homeButtonGridView.setAdapter(homeButtonListAdapter);
        // link_type is parsed on each click, so a non-numeric value throws NumberFormatException;
        // unlike the banner handlers, this path does not check whether the id is 0.
        homeButtonGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                if (Integer.parseInt(mHomeButtonList.get(position).link_type) == 1) {
                    ProductDetailFragment fragment = new ProductDetailFragment();
                    fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    fragment.mbHeaderLayout = true;
                    fragment.mbShowLeftBtn = true;
                    fragment.mbShowRightBtn = true;
                    fragment.mbShowTabBar = false;
                    fragment.pid = Integer.parseInt(mHomeButtonList.get(position).link_pid);
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                } else if (Integer.parseInt(mHomeButtonList.get(position).link_type) == 2) {
                    // link type 2 opens nothing from the home buttons
                } else if (Integer.parseInt(mHomeButtonList.get(position).link_type) == 3) {
                    CategoryFragment fragment = new CategoryFragment();
                    fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    fragment.mbHeaderLayout = true;
                    fragment.mbShowTabBar = false;
                    fragment.mbShowLeftBtn = true;
                    fragment.mbShowRightBtn = false;
                    fragment.cid = Integer.parseInt(mHomeButtonList.get(position).link_cid);
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                }
            }
        });

        // The adapter is bound before the request, so the grid starts empty and fills when
        // notifyDataSetChanged runs in the callback.
        if (mHomeButtonList.size() == 0) {
            mHomeButtonList.clear();

            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            HomeButton.getHomeButtonList(mHomeButtonList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                    homeButtonListAdapter.notifyDataSetChanged();
                    spinner.dismiss();
                }
            });
        }
    }

    /**
     * Binds the filter list and grows its height to show every row; while the list is empty a
     * request fills it and the callback binds and measures again.
     */
    protected void initHomeFilter() {
        listView = (ListView) mActivity.findViewById(R.id.home_filter_listview);
        adapter = mActivity.getFilterListAdapter(mHomeFilterList);

        // The code after this block also runs on the empty path, so the list is first bound and
        // measured with no rows, and the callback later repeats both with the fetched data.
        if (mHomeFilterList.size() == 0) {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            HomeFilter.getHomeFilter(1, "", "", "", "", mHomeFilterList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                    adapter = mActivity.getFilterListAdapter(mHomeFilterList);
                    listView.setAdapter(adapter);

                    autoSetHeightOfListView(listView);
                    spinner.dismiss();
                }
            });
        }

        listView.setAdapter(adapter);
        autoSetHeightOfListView(listView);
    }

    /**
     * Sums the measured height of every row, so the list shows all of them at once inside the
     * scroll view.
     */
    public void autoSetHeightOfListView(AdapterView view) {
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View listItem = view.getAdapter().getView(i, null, view);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Adds nothing between rows and a fixed 50 pixels at the end; rows of 120, 130 and 110
        // pixels give 360 + 0 + 50 = 410.
        params.height = totalHeight + ((view.getAdapter().getCount() - 1) * 0) + 50;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Builds the slider when there are images, then sizes the advertise strip and either shows and
     * wires the advertise image or hides the strip.
     */
    protected void showBanner() {
        if (mActivity.sliderImageList.size() > 0) {
            ViewPager viewPager = (ViewPager) mActivity.findViewById(R.id.fragment_home_vp_slider);
            LinearLayout dotImageListLinearLayout = (LinearLayout) mActivity.findViewById(R.id.fragment_home_ll_dot_list);
            setViewPagerAdapter(viewPager, dotImageListLinearLayout);
        }

        LinearLayout advertiseLayout = (LinearLayout) mActivity.findViewById(R.id.home_advertise_layout);
        // The strip keeps a width-to-height ratio of 4.47; for a width of 1080 the height is
        // (int)(1080 / 4.47) = 241.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mActivity.mGWidth, (int) (mActivity.mGWidth * 1 / 4.47F));
        advertiseLayout.setLayoutParams(params);

        // An empty advertise URL hides the strip; otherwise the image loads with a placeholder and
        // caching in memory and on disk.
        if (!mActivity.mAdvertiseBanner.equals("")) {
            ImageView advertiseImageview = (ImageView) mActivity.findViewById(R.id.home_advertise_banner_imageview);
            advertiseImageview.setAdjustViewBounds(true);
            advertiseImageview.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoader imageLoader = ImageLoader.getInstance();

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bg_home_advertise)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(mActivity.mAdvertiseBanner, advertiseImageview, options);

            advertiseLayout.setVisibility(View.VISIBLE);

            // The handler reads mAdvertise only when clicked, so it uses whatever banner the
            // activity holds at that moment.
            advertiseImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link type and ids come from mAdvertise. If an id is 0, nothing opens.
                    if (mActivity.mAdvertise != null) {
                        if (Integer.parseInt(mActivity.mAdvertise.link_type) == 1) {
                            if (Integer.parseInt(mActivity.mAdvertise.link_pid) != 0) {
                                ProductDetailFragment fragment = new ProductDetailFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbHeaderLayout = true;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = true;
                                fragment.mbShowTabBar = false;
                                fragment.pid = Integer.parseInt(mActivity.mAdvertise.link_pid);
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                            }
                        } else if (Integer.parseInt(mActivity.mAdvertise.link_type) == 2) {
                            if (Integer.parseInt(mActivity.mAdvertise.link_bid) != 0) {
                                BijiDetailFragment fragment = new BijiDetailFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbHeaderLayout = true;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = true;
                                fragment.mbShowTabBar = false;
                                fragment.bid = Integer.parseInt(mActivity.mAdvertise.link_bid);
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
                            }
                        } else if (Integer.parseInt(mActivity.mAdvertise.link_type) == 3) {
                            if (Integer.parseInt(mActivity.mAdvertise.link_cid) != 0) {
                                CategoryFragment fragment = new CategoryFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbHeaderLayout = true;
                                fragment.mbShowTabBar = false;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = false;
                                fragment.cid = Integer.parseInt(mActivity.mAdvertise.link_cid);
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                            }
                        }
                    }
                }
            });
        } else {
            advertiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dots, an endless pager adapter, the page listener that syncs dots and link
     * fields, and the timer that moves the pager.
     */
    private void setViewPagerAdapter(final ViewPager viewPager, LinearLayout dotImageListLinearLayout) {
        final List<ImageView> dotImageList = new ArrayList<ImageView>();
        // Dots are built only for two or more images. With a single image the list stays empty.
        if (mActivity.sliderImageList.size() > 1) {
            for (int i = 0; i < mActivity.sliderImageList.size(); i++) {
                ImageView dotImageView = new ImageView(mActivity);
                dotImageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dotImageView.setLayoutParams(dotLayoutParams);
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

        // Pager adapter that loops over the images by taking the position modulo the image count.
        class SimplePagerAdapter extends PagerAdapter {
            private List<String> sliderImageList;

            public SimplePagerAdapter(List<String> sliderImageList) {
                this.sliderImageList = sliderImageList;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            /**
             * The huge count lets the pager scroll on in either direction without running out of
             * pages.
             */
            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            /**
             * Creates an image page for any position; position 301 with three images shows image
             * 301 % 3 = 2.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setAdjustViewBounds(true);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link of the slide in view of this pager: an older pager's timer
                        // may have set the fields to another slide's link.
                        Banner slide = slideBanner(viewPager.getCurrentItem() % sliderImageList.size());
                        link_type = Integer.parseInt(slide.link_type);
                        link_pid = Integer.parseInt(slide.link_pid);
                        link_bid = Integer.parseInt(slide.link_bid);
                        link_cid = Integer.parseInt(slide.link_cid);
                        if (link_type == 1) {
                            if (link_pid != 0) {
                                ProductDetailFragment fragment = new ProductDetailFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbHeaderLayout = true;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = true;
                                fragment.mbShowTabBar = false;
                                fragment.pid = link_pid;
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                            }
                        } else if (link_type == 2) {
                            if (link_bid != 0) {
                                BijiDetailFragment fragment = new BijiDetailFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbHeaderLayout = true;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = true;
                                fragment.mbShowTabBar = false;
                                fragment.bid = link_bid;
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
                            }
                        } else if (link_type == 3) {
                            if (link_cid != 0) {
                                CategoryFragment fragment = new CategoryFragment();
                                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                fragment.mbHeaderLayout = true;
                                fragment.mbShowTabBar = false;
                                fragment.mbShowLeftBtn = true;
                                fragment.mbShowRightBtn = false;
                                fragment.cid = link_cid;
                                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                            }
                        }
                    }
                });

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // A page view is added to the container for every image.
                ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                imageView.setLayoutParams(imageViewLayoutParams);

                ImageLoader imageLoader = ImageLoader.getInstance();

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.banner0)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                // The same modulo is used for the image here, for the dots and for slideBanner, so
                // the image, the dot and the link stay in step.
                imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()), imageView, options);

                ((ViewPager) container).addView(imageView, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);

                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }
        viewPager.setAdapter(new SimplePagerAdapter(mActivity.sliderImageList));

        // Reacts only to page selection; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int stateOfPos, float offset, int nItemShowOffsetInWidth) {

            }

            @Override
            public void onPageSelected(int nPos) {
                for (ImageView imageView : dotImageList) {
                    imageView.setImageResource(R.drawable.icon_common_dot_normal);
                }
                if (dotImageList.size() > 0) {
                    // The dot index and the slide index are both nPos % size.
                    dotImageList.get(nPos % mActivity.sliderImageList.size()).setImageResource(R.drawable.icon_common_dot_active);
                }
                // The link_* fields then hold the target of the visible slide; the slide click
                // sets them again from its own pager. A non-numeric link field makes parseInt throw.
                mCurrentTopBannerItem = nPos % mActivity.sliderImageList.size();
                Banner slide = slideBanner(mCurrentTopBannerItem);
                link_type = Integer.parseInt(slide.link_type);
                link_pid = Integer.parseInt(slide.link_pid);
                link_bid = Integer.parseInt(slide.link_bid);
                link_cid = Integer.parseInt(slide.link_cid);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Starts at a multiple of the image count, so the first image shows and the user can still
        // swipe backwards; with three images the start is 300, and 300 % 3 = 0.
        viewPager.setCurrentItem(mActivity.sliderImageList.size() * 100);

        // Handler() binds to the looper of the thread running this method, so the timer's message
        // moves the pager on that thread and not on the sleeping one.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }

        };

        // Every 5000 ms this advances the pager by one page, until onDestroyView interrupts the
        // thread.
        mSliderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // An interrupt during the sleep ends the loop through the catch; one arriving
                // between sleeps is seen by this check.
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
     * Stops the slider thread so it sends no more page moves once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSliderThread != null) {
            mSliderThread.interrupt();
        }
    }

    /**
     * Runs the home setup after the view exists, or pushes TiaoguoFragment on first launch and
     * does no home setup at all.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first launch none of the init methods run, so the lists and listeners stay unset
        // until the fragment sets up again.
        if (mActivity.isFirstLaunch()) {
            TiaoguoFragment tiaoguoFragment = new TiaoguoFragment();
            tiaoguoFragment.mbShowTabBar = false;
            tiaoguoFragment.mbHeaderLayout = false;

            mActivity.pushFragments(mActivity.mCurrentTab, tiaoguoFragment, false, true);
        } else {
            // Sets the activity's left button mode and home flag before the home views are set up.
            mActivity.mLeftBtnMode = 1;
            mActivity.mIsHome = true;

            // The first processScroll call brings the header in line with the current scroll
            // position before the listener is added in initAnimation.
            processScroll();
            initCategory();
            initBanner();
            initHomeButton();
            initHomeFilter();
            initAnimation();

            // The right button opens the orders list only for a logged-in user; otherwise a tap
            // does nothing.
            mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity.isLogined()) {
                        MyDingDanFragment fragment = new MyDingDanFragment();
                        fragment.mbShowTabBar = false;
                        fragment.mId = MyDingDanFragment.GET_ALL_ORDER_EXCEPT_FOR_COMPLETED;
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                }
            });

            // Each shortcut is found through the activity, so these ids must exist in the inflated
            // home layout.
            guoshufasong = (LinearLayout) mActivity.findViewById(R.id.guoshufasong);
            guoshufasong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_GuoShuFaSong();
                }
            });

            yanjiaodongtai = (LinearLayout) mActivity.findViewById(R.id.yanjiaodongtai);
            yanjiaodongtai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_BraneVelDongTai();
                }
            });

            jinritehui = (LinearLayout) mActivity.findViewById(R.id.jinritehui);
            jinritehui.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_JinRiTeHui();
                }
            });

            bianminfuwu = (LinearLayout) mActivity.findViewById(R.id.bianminfuwu);
            bianminfuwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_BianMinFuWu();
                }
            });

            shangjiayouzhi = (LinearLayout) mActivity.findViewById(R.id.shangjiayouzhi);
            shangjiayouzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_ShangJiaYouZhi();
                }
            });

            jingmaowulian = (LinearLayout) mActivity.findViewById(R.id.jingmaowulian);
            jingmaowulian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_JingMaoWuLian();
                }
            });

            dianhuazhilian = (LinearLayout) mActivity.findViewById(R.id.dianhuazhilian);
            dianhuazhilian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_DianHuaZhiLian();
                }
            });
        }
    }

    // the banner of the slide at the index, among the banners whose sb_topbanner is "0"
    private Banner slideBanner(int index) {
        // Counts down index only on matching banners and returns the one at which it reaches zero,
        // giving the same order as sliderImageList; it returns null when fewer banners match than
        // index needs.
        for (Banner banner : mActivity.mBannerList) {
            if (banner.sb_topbanner.equals("0") && index-- == 0) {
                return banner;
            }
        }
        return null;
    }

    protected void onClick_GuoShuFaSong() {
        // Switches the activity's tab host to the user tab.
        mActivity.tHost.setCurrentTab(MainActivity.TAB_INDEX_USER);
    }

    /**
     * Opens the configured URL with ACTION_VIEW so any app that handles it can show it.
     */
    protected void onClick_BraneVelDongTai() {
        try {
            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.mSetting.app_url_yanjiaodongtai));
            startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有浏览器安装的. 请安装浏览器", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the product list with mCType set to 99, pushed on the current tab.
     */
    protected void onClick_JinRiTeHui() {
        ProductListFragment fragment = new ProductListFragment();
        fragment.mCType = 99;

        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
    }

    protected void onClick_BianMinFuWu() {
        mActivity.pushFragments(mActivity.mCurrentTab, new BianMinFuWuFragment(), true, true);
    }

    protected void onClick_ShangJiaYouZhi() {
        mActivity.pushFragments(mActivity.mCurrentTab, new YouZhiShangJiaFragment(), true, true);
    }

    protected void onClick_JingMaoWuLian() {

    }

    protected void onClick_DianHuaZhiLian() {
        mActivity.callPhone(Global.mSetting.app_service_phone);
    }

    /**
     * Grid adapter for the home buttons; it shows the title in the fragment's typeface, loads the
     * icon, and sets a top margin from the screen width.
     */
    public class HomeButtonListAdapter extends BaseAdapter {
        private Activity activity;
        public ArrayList<HomeButton> mList;

        public HomeButtonListAdapter(Activity context, ArrayList<HomeButton> list) {
            mList = list;
            activity = context;
        }

        /**
         * Holds the item's views so a recycled view skips findViewById.
         */
        public class ContentViewHolder {
            public TextView title = null;
            public ImageView image = null;
            public LinearLayout mLayout = null;
        }

        /**
         * A null list counts as empty, so the grid shows no cells.
         */
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Reuses convertView and its stored holder when given one; otherwise it inflates the item
         * and stores a new holder in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.home_button_list_item, null);

                holder = new ContentViewHolder();

                holder.title = (TextView) v.findViewById(R.id.home_button_list_item_textview);
                holder.image = (ImageView) v.findViewById(R.id.home_button_list_item_imageview);
                holder.mLayout = (LinearLayout) v.findViewById(R.id.home_button_list_item_layout);

                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            // getItem returns mList.get(position), so the position must be below getCount.
            HomeButton homeButton = (HomeButton) getItem(position);
            holder.title.setText(homeButton.hb_name);
            holder.title.setTypeface(font);

            ImageLoader imageLoader = ImageLoader.getInstance();

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_shangyi1)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(homeButton.hb_imageurl, holder.image, options);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Item height is half the button area's height plus one pixel; for a width of 1080 it
            // is (int)(1080 * 0.3125 / 2) + 1 = 168 + 1 = 169.
            int height = (int) (mActivity.mGWidth * 0.3125F / 2.0F) + 1;

            // The fixed 48 dp of item content converted to pixels; at a density of 3.0 that is
            // 144.
            float heightOfElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

            // Two thirds of the spare height go above the content; with 169 and 144 that is 25 * 2
            // / 3 = 16 pixels.
            int paddingTop = (height - (int) heightOfElements) * 2 / 3;
            params.setMargins(0, paddingTop, 0, 0);
            holder.mLayout.setLayoutParams(params);
            holder.mLayout.requestLayout();

            return v;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * The id is the position itself, so ids are not stable when the list changes.
         */
        @Override
        public long getItemId(int id) {
            return id;
        }
    }
}
