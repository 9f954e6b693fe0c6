/*
 * Shows one branch item in detail, laid out as a note, a magazine or a video according to
 * mBranch.b_type (1, 2 or 3). The item is either handed in ready-made through mBranch or fetched
 * by bid in onActivityCreated, after which initUI binds the views and createView fills them.
 * createView then starts the like, favorite and follow checks and a second detail fetch that
 * refreshes comments, liked-user avatars and related items. mBranch is the state shared by every
 * listener and async callback, and each network call shows a WaitDialog that its callback
 * dismisses. For notes with several images, a ViewPager slider is advanced by a background thread
 * every 5 seconds until onDestroyView interrupts it.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.Favority;
import com.branevel.haitao.network.object.Guanzhu;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;
import com.branevel.haitao.wxapi.WeiXinConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Callers set either mBranch, with numeric b_type, uid and bid strings, or bid before the fragment
 * is attached. The lifecycle methods pick their path by whether mBranch is null. Views are bound
 * lazily by initUI, so every view field stays null until a branch is available.
 */
public class BijiDetailFragment extends BaseFragment {

    /**
     * Bundle keys used by newInstance to store its two strings and by onCreate to read them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The item on screen, read by every listener and callback. It is replaced in place by
     * getBranchDetail results and mutated locally, for example isMeFavorited, isMeRecommended and
     * an empty inserttime rewritten to "0".
     */
    public Branch mBranch;
    /**
     * Id used only when mBranch is still null in onActivityCreated. It becomes mBranch.bid, so the
     * default of 0 requests branch "0".
     */
    public int bid = 0;
    /**
     * Adapter over mBranch.branch_comment. After a comment is posted it is replaced by a new
     * instance rather than notified.
     */
    public CommentListAdapter commentListAdapter;
    public ArrayList<Favority> mFavorityArray;
    /**
     * Up to three large-image URLs for the note slider, rebuilt by createView. SimplePagerAdapter
     * and the page listener index into this same list with position modulo its size.
     */
    public ArrayList<String> sliderImageList = new ArrayList<String>();
    /**
     * Index of the selected slider image, kept in 0..size-1 by taking the pager position modulo
     * sliderImageList.size().
     */
    public int mCurrentTopBannerItem = 0;
    private ImageView mImgImage;
    private WebView mWebView;
    private VideoView mVideoView;
    private ImageView mImgLike;
    private TextView mTxtLikeCount;
    private TextView mTxtViewCount;
    private TextView mTxtNameForVideo;
    private LinearLayout mLayoutKeywordContainer;
    private TextView mTxtDetail;
    private TextView mBtnLike;
    private TextView mTxtLikeCount1;
    private TextView mBtnMore;
    private HorizontalScrollView mScrollviewUserList;
    private LinearLayout mLayoutUserListFirstRow;
    private LinearLayout mLayoutUserListSecondRow;
    private ListView mListViewComment;
    private EditText mEditTextPinglun;
    private TextView mBtnTiJiao;
    private ImageView mImgUser;
    private TextView mTxtUserName;
    private TextView mBtnGuanzhu;
    private TextView mTxtDate;
    private HorizontalListView mListViewRelatedBiji;
    private GridView mGridViewRelative;
    private String mParam1;
    private String mParam2;
    private LinearLayout mLayoutEmpty;
    private TextView mTxtName;
    private LinearLayout mLayoutNameForMagazine;
    private TextView mTxtNameForMagazine;
    private TextView mTxtDateForMagazine;
    private LinearLayout mLayoutKeywordContainerForMagazine;
    private RelativeLayout mLayoutUserNameForTupian;
    private LinearLayout mLayoutDetailContentForTupianAdnVideo;
    private TextView mBtnShouzang;
    private RelativeLayout mLayoutContainer;
    private ScrollView scrollView;
    private TextView mTxtDateForBiji;
    private TextView mTxtDateForVideo;
    private LinearLayout mLayoutKeywordContainerForVideo;
    private LinearLayout dotImageListLinearLayout;
    private ViewPager viewPager;
    /**
     * Auto-advance thread for the slider, started in setViewPagerAdapter and interrupted in
     * onDestroyView so its sleep loop ends.
     */
    private Thread mSliderThread;
    /**
     * Created and registered anew on each share click, just before WechatShare reads it.
     * WechatShare therefore needs one of the share listeners to have run first.
     */
    IWXAPI mWX_msgApi = null;
    /**
     * Follow listener. When the request succeeds, the button switches to the unfollow label and
     * CloseGuanzhuClickLister, so the button alternates between the two listeners. Global.uid and
     * mBranch.uid must be numeric strings or parseInt throws.
     */
    public View.OnClickListener GuanzhuClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When mActivity.isLogined() returns false the click does nothing here. uid and the
            // branch author are parsed to int only after this check passes.
            if (mActivity.isLogined()
                    ) {
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                final Guanzhu mGuanzhu = new Guanzhu();
                // The spinner shown above is dismissed in the callback on both outcomes. On
                // failure the label and listener stay as they were, so the user can tap again.
                mGuanzhu.SetGuanzhu(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mBranch.uid), mGuanzhu, new ObjectHttpResponseHandler(){
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        if (isSuccess) {
                            mBtnGuanzhu.setText("取消关注");
                            mBtnGuanzhu.setOnClickListener(CloseGuanzhuClickLister);
                        }
                        spinner.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Unfollow listener. It is the mirror of GuanzhuClickLister and restores the follow label and
     * listener when the request succeeds.
     */
    public View.OnClickListener CloseGuanzhuClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same login gate as the follow listener applies. Only a successful CloseGuanzhu
            // call swaps the button back.
            if (mActivity.isLogined()
                ) {
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                final Guanzhu mGuanzhu = new Guanzhu();
                mGuanzhu.CloseGuanzhu(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mBranch.uid), mGuanzhu, new ObjectHttpResponseHandler(){
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        if (isSuccess) {
                            mBtnGuanzhu.setText("关注");
                            mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
                        }
                        spinner.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Favorite listener, shaped like the follow pair. A successful SetFavority switches the button
     * to the remove-favorite label and listener and records isMeFavorited on mBranch. The 0
     * argument and the bid parsed to int match those passed by IsFavorited and RemoveFavority.
     * Both result branches dismiss the spinner.
     */
    public View.OnClickListener mSetFavorityClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity.isLogined()
                ) {
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                final Favority mFavority = new Favority();
                mFavority.SetFavority(Integer.parseInt(Global.uid), Global.token, 0, Integer.parseInt(mBranch.bid), mFavority, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        if (isSuccess)
                        {
                            spinner.dismiss();
                            mBtnShouzang.setText("取消收藏");
                            mBtnShouzang.setOnClickListener(mRemoveFavorityClickListner);
                            mBranch.isMeFavorited = true;
                            return;
                        }
                        else {
                            spinner.dismiss();
                        }
                    }
                });

            }
        }
    };
    /**
     * Remove-favorite listener, the mirror of mSetFavorityClickListner. It restores the favorite
     * label and listener and clears isMeFavorited only when the request succeeds. A failed request
     * leaves the button as it was.
     */
    public View.OnClickListener mRemoveFavorityClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity.isLogined()
                ) {
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                final Favority mFavority = new Favority();
                mFavority.RemoveFavority(Integer.parseInt(Global.uid), Global.token, 0, Integer.parseInt(mBranch.bid), mFavority, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        if (isSuccess)
                        {
                            spinner.dismiss();
                            mBtnShouzang.setText("收藏");
                            mBtnShouzang.setOnClickListener(mSetFavorityClickListner);
                            mBranch.isMeFavorited = false;
                            return;
                        }
                        else {
                            spinner.dismiss();
                        }
                    }
                });

            }
        }
    };

    public BijiDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Only the two strings are stored. mBranch and bid are not set here, so a caller must still
     * assign one of them before the view is created. Otherwise the fetch in onActivityCreated runs
     * with bid 0.
     */
    public static BijiDetailFragment newInstance(String param1, String param2) {
        BijiDetailFragment fragment = new BijiDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when created by the public constructor as the listeners
        // in this class do, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_biji_detail, container, false);

        mFavorityArray = new ArrayList<Favority>();
        // The scroll view is looked up here, not in initUI, because both the preset path and the
        // fetch callback in onActivityCreated toggle its visibility.
        scrollView = (ScrollView) view.findViewById(R.id.biji_detail_scrollview);
        // With a preset branch the views are filled now. Otherwise initUI runs later from the
        // getBranchDetail callback with getView().
        if (mBranch != null) {
            initUI(view);
        }
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title view belongs to the activity layout. It is captured as final so the async
        // callback below can set it.
        final TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        // With no preset branch, a new Branch is created whose only known field is bid, and it is
        // filled by getBranchDetail. The scroll view is revealed only when that result arrives, so
        // the half-built layout stays hidden. A failed fetch, or a result that arrives after the
        // view is gone, only closes the spinner.
        if (mBranch == null) {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            mBranch = new Branch();
            // Branch keeps bid as a string, so for example bid 57 is sent as "57".
            mBranch.bid = String.valueOf(bid);
            mBranch.getBranchDetail(new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                    if (!isSuccess || getView() == null) {
                        spinner.dismiss();
                        return;
                    }
                    scrollView.setVisibility(View.VISIBLE);
                    // b_type selects the title: 1 note, 2 magazine, 3 video. Any other number
                    // leaves the title untouched, and a non-numeric b_type makes parseInt throw.
                    if (Integer.parseInt(mBranch.b_type) == 1) {
                        viewTitle.setText("笔记详情");
                    } else if (Integer.parseInt(mBranch.b_type) == 2)
                    {
                        viewTitle.setText("杂志详情");
                    }
                    else if (Integer.parseInt(mBranch.b_type) == 3)
                    {
                        viewTitle.setText("视频详情");
                    }
                    initUI(getView());
                    spinner.dismiss();
                }
            });

        }
        else {
            // Preset path: initUI already ran in onCreateView, so only the title and the scroll
            // view's visibility remain to set.
            if (Integer.parseInt(mBranch.b_type) == 1) {
                viewTitle.setText("笔记详情");
            } else if (Integer.parseInt(mBranch.b_type) == 2)
            {
                viewTitle.setText("杂志详情");
            }
            else if (Integer.parseInt(mBranch.b_type) == 3)
            {
                viewTitle.setText("视频详情");
            }
            scrollView.setVisibility(View.VISIBLE);
        }
        // The flag is set before onShowActivityControlByFragment(this) is called, so that call
        // receives the fragment with the share button enabled.
        this.mActivity.mRightBtn.setImageResource(R.drawable.ic_share);
        this.mbShowRightBtn = true;
        mActivity.onShowActivityControlByFragment(this);

        TextView shareText = (TextView)this.mActivity.findViewById(R.id.rightBtn_send_textview);
        shareText.setVisibility(View.GONE);
        // The popup buttons are shared through the activity, and each detail fragment re-binds
        // them to its own mBranch. For example, with bid "57" the shared page is the web root URL
        // plus "/index.php/home/index/branch.html?pid=57".
        mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
                mWX_msgApi.registerApp(WeiXinConstants.APP_ID);
                String vWebPageURL = Constant.getWebRootUrl() + "/index.php/home/index/branch.html?pid=" + mBranch.bid;
                String vTitle = mBranch.b_name;
                String vDescription = mBranch.b_detail_text;
                // Flag 0 selects a chat session in WechatShare. The popup is closed right after
                // the request is handed off.
                WechatShare(vWebPageURL, vTitle, vDescription, 0);
                mActivity.mPopupShareMenu.dismiss();
            }
        });
        mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
                mWX_msgApi.registerApp(WeiXinConstants.APP_ID);
                String vWebPageURL = Constant.getWebRootUrl() + "/index.php/home/index/branch.html?pid=" + mBranch.bid;
                String vTitle = mBranch.b_name;
                String vDescription = mBranch.b_detail_text;
                // Flag 1, or any value other than 0, sends the same page to the timeline scene.
                WechatShare(vWebPageURL, vTitle, vDescription, 1);
                mActivity.mPopupShareMenu.dismiss();
            }
        });
        // The share button toggles the popup: a tap while it is showing closes it, otherwise the
        // popup drops down under the button.
        mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.mPopupShareMenu.isShowing())
                {
                    mActivity.mPopupShareMenu.dismiss();
                }
                else {
                    mActivity.mPopupShareMenu.showAsDropDown(v);

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // For videos the WebView is pointed at a blank page so the embedded player stops when the
        // fragment pauses. The isEmpty check keeps parseInt from seeing an empty b_type. onStart
        // loads the video URL again.
        if (mBranch != null && !mBranch.b_type.isEmpty() && Integer.parseInt(mBranch.b_type) == 3) {
            mWebView.loadUrl("about:blank");
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSliderThread != null) {
            // The slider thread is sleeping most of the time. The interrupt makes sleep throw
            // InterruptedException, and run returns.
            mSliderThread.interrupt();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // On the preset path mWebView was bound in onCreateView, which precedes onStart. On the
        // fetch path mBranch already exists with an empty or unfilled b_type until the result
        // arrives, and the isEmpty check skips it.
        if (mBranch != null && !mBranch.b_type.isEmpty()){
            if (Integer.parseInt(mBranch.b_type) == 3) {
                mWebView.loadUrl(mBranch.b_videourl);
            }
        }
    }
    /**
     * Builds a webpage message with the given title and description and a thumbnail decoded from
     * share_logo on each call. The transaction id is the current time in milliseconds as a string.
     * Flag 0 posts to a chat session and any other flag posts to the timeline. mWX_msgApi must
     * already be set.
     */
    private void WechatShare(String vWebPageURL, String vTitle, String vDescription, int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = vWebPageURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = vTitle;
        msg.description = vDescription;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
        mWX_msgApi.sendReq(req);
    }
    /**
     * Requires mBranch with a numeric b_type and scrollView already bound by onCreateView. It
     * binds all view fields from the given root, hides the parts that do not belong to this
     * b_type, makes touches on the scroll view drop focus and hide the keyboard, then fills
     * content through createView.
     */
    public void initUI(View view) {

        mTxtNameForMagazine = (TextView) view.findViewById(R.id.biji_detail_nameformagazine_name_textveiw);
        mLayoutKeywordContainerForMagazine = (LinearLayout) view.findViewById(R.id.biji_detail_nameformagazine_keyword_container_linaearlayout);
        mTxtDateForMagazine = (TextView) view.findViewById(R.id.biji_detail_created_dateformagazine_textview);
        mImgImage = (ImageView) view.findViewById(R.id.imageView);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mVideoView = (VideoView) view.findViewById(R.id.videoView);
        mImgLike = (ImageView) view.findViewById(R.id.biji_detail_like_imageview);
        mTxtLikeCount = (TextView) view.findViewById(R.id.biji_detail_like_count_textview);
        mTxtViewCount = (TextView) view.findViewById(R.id.biji_detail_view_count_textview);
        mTxtNameForVideo = (TextView) view.findViewById(R.id.biji_detail_nameforvideo_textview);
        mLayoutKeywordContainer = (LinearLayout) view.findViewById(R.id.biji_detail_keyword_container_linearlayout);
        mTxtDetail = (TextView) view.findViewById(R.id.biji_detail_text_textview);
        mBtnLike = (TextView) view.findViewById(R.id.biji_detail_like_button_textview);
        mTxtLikeCount1 = (TextView) view.findViewById(R.id.biji_detail_like_count_textview1);
        mBtnMore = (TextView) view.findViewById(R.id.biji_detail_more_textview);
        mScrollviewUserList = (HorizontalScrollView) view.findViewById(R.id.biji_detail_liked_users_horizontalscrollview);
        mLayoutUserListFirstRow = (LinearLayout) view.findViewById(R.id.biji_detail_liked_users_firstrow_linearlayout);
        mLayoutUserListSecondRow = (LinearLayout) view.findViewById(R.id.biji_detail_liked_users_secondrow_linearlayout);
        mListViewComment = (ListView) view.findViewById(R.id.biji_detail_recommend_listview);
        mEditTextPinglun = (EditText) view.findViewById(R.id.biji_detail_pinglun_edittext);
        mBtnTiJiao = (TextView) view.findViewById(R.id.biji_detail_pinglun_tijiao_textview);
        mImgUser = (ImageView) view.findViewById(R.id.biji_detail_created_user_image_imageview);
        mTxtUserName = (TextView) view.findViewById(R.id.biji_detail_created_user_name_textview);
        mBtnGuanzhu = (TextView) view.findViewById(R.id.biji_detail_created_user_quanzu_textview);
        mTxtDateForBiji = (TextView) view.findViewById(R.id.biji_detail_created_user_createdtime_textview);
        mTxtDateForVideo = (TextView) view.findViewById(R.id.biji_detail_dateforvideo_textview);
        mLayoutNameForMagazine = (LinearLayout) view.findViewById(R.id.biji_detail_nameformagazine_linaearlayout);
        mListViewRelatedBiji = (HorizontalListView) view.findViewById(R.id.biji_detail_relative_horizontallistview);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.emptyView);
        mLayoutUserNameForTupian = (RelativeLayout) view.findViewById(R.id.biji_detail_created_user_relativelayout);
        mLayoutDetailContentForTupianAdnVideo = (LinearLayout) view.findViewById(R.id.biji_detail_content_linearlayout);
        mBtnShouzang = (TextView) view.findViewById(R.id.biji_detail_shouzang_button_textview);
        mLayoutKeywordContainerForVideo = (LinearLayout) view.findViewById(R.id.biji_detail_keyword_containerforvideo_linearlayout);
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.fragment_biji_detail_slider_container);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_biji_detail_vp_slider);
        dotImageListLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_biji_detail_ll_dot_list);
        // Note (1): the magazine header, web view, video view and video name and date are hidden,
        // and the image slider and author row stay.
        if (Integer.parseInt(mBranch.b_type) == 1) {
            mLayoutNameForMagazine.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mTxtDateForVideo.setVisibility(View.GONE);
            mTxtNameForVideo.setVisibility(View.GONE);
        } else if (Integer.parseInt(mBranch.b_type) == 2) {
            mWebView.setVisibility(View.VISIBLE);
            mImgImage.setVisibility(View.GONE);
            mLayoutContainer.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mTxtDateForVideo.setVisibility(View.GONE);
            mTxtNameForVideo.setVisibility(View.GONE);
            mLayoutUserNameForTupian.setVisibility(View.GONE);
            mTxtDetail.setVisibility(View.GONE);
            mLayoutDetailContentForTupianAdnVideo.setVisibility(View.GONE);
        }
        else if (Integer.parseInt(mBranch.b_type) == 3){

            mLayoutUserNameForTupian.setVisibility(View.GONE);
            mLayoutNameForMagazine.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mLayoutContainer.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
        }
        // With focus taken before descendants and focusable in touch mode, requestFocusFromTouch
        // in the listener pulls focus off the comment EditText. Returning false lets the
        // ScrollView still handle the touch and scroll.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                mActivity.hideKeyboard();
                return false;
            }
        });

        createView();

    }

    /**
     * Fills the views bound by initUI. It first runs the b_type-specific part, then the shared
     * parts: like button, comment list, related list, a refreshing getBranchDetail call, the
     * comment submit button and finally the favorite check.
     */
    public void createView() {
        if (Integer.parseInt(mBranch.b_type) == 1) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // uid "0" is handled as an admin-authored item. Name and avatar come from
            // Global.mSetting, and the follow button is hidden further below.
            if (mBranch.uid.equals("0")) {
                mTxtUserName.setText(Global.mSetting.admin_name);
                imageLoader.displayImage(Global.mSetting.admin_image, mImgUser);

            } else {
                imageLoader.displayImage(mBranch.user.u_avatar, mImgUser, options);
                mTxtUserName.setText(mBranch.user.u_name);
            }
            imageLoader.displayImage(mBranch.b_largeimage, mImgImage, options);
            // The slider container is set just under square. For example, mGWidth 1080 gives 1080
            // / 1.02 = 1058.8, truncated to 1058 px.
            mLayoutContainer.getLayoutParams().height = (int) (mActivity.mGWidth / 1.02f);
            mImgImage.requestLayout();
            // The list is cleared first so a repeated createView does not stack images. Each large
            // image is kept unless it equals the placeholder image URL or the bare web root URL.
            sliderImageList.clear();
            if (!mBranch.b_largeimage.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png") && !mBranch.b_largeimage.equals(Constant.getWebRootUrl() ))
            {
                sliderImageList.add(mBranch.b_largeimage);
            }

            if (!mBranch.b_largeimage2.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png") && !mBranch.b_largeimage2.equals(Constant.getWebRootUrl() ))
            {
                sliderImageList.add(mBranch.b_largeimage2);
            }

            if (!mBranch.b_largeimage3.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png") && !mBranch.b_largeimage3.equals(Constant.getWebRootUrl()))
            {
                sliderImageList.add(mBranch.b_largeimage3);
            }
            // With two or three images the pager and dots take over and the single image is made
            // INVISIBLE, not GONE, so it still holds its layout space. With zero or one image the
            // static image is shown.
            if (sliderImageList.size() > 1){

                setViewPagerAdapter(viewPager, dotImageListLinearLayout);
                mImgImage.setVisibility(View.INVISIBLE);
            }
            else{
                mImgImage.setVisibility(View.VISIBLE);
            }
            addKeyword(mLayoutKeywordContainer, mBranch);


            mTxtLikeCount.setText(mBranch.b_like);
            mTxtViewCount.setText(mBranch.b_view + " views");
            mTxtDetail.setText(mBranch.b_detail_text);
            // An empty inserttime is rewritten to "0" on mBranch itself, so getDate formats the
            // epoch date in the device time zone instead of parseLong throwing.
            if (mBranch.inserttime.equals("")) {
                mBranch.inserttime = "0";
            }
            mTxtDateForBiji.setText(getDate(Long.parseLong(mBranch.inserttime)));

            // The follow check runs only for a signed-in viewer and a non-admin author. Otherwise
            // the button starts in the follow state without a request.
            if (Global.isLogined() && !mBranch.uid.equals("0")) {
                final Guanzhu mGuanzhu = new Guanzhu();
                final WaitDialog spinner = new WaitDialog(mActivity);
                spinner.show();
                mGuanzhu.IsGuanzhued(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mBranch.uid), mGuanzhu, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        if (isSuccess) {
                            // The button shows the followed state only when the reply's gz_uid
                            // equals the signed-in uid. A successful reply for another uid starts
                            // the button in the follow state, as a failed check does.
                            if (Global.uid.equals(mGuanzhu.gz_uid)) {
                                mBtnGuanzhu.setText("取消关注");
                                mBtnGuanzhu.setOnClickListener(CloseGuanzhuClickLister);
                                spinner.dismiss();
                            } else {
                                mBtnGuanzhu.setText("关注");
                                mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
                                spinner.dismiss();
                            }

                        } else {
                            mBtnGuanzhu.setText("关注");
                            mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);
                            spinner.dismiss();
                        }
                    }
                });
            } else {
                mBtnGuanzhu.setText("关注");
                mBtnGuanzhu.setOnClickListener(GuanzhuClickLister);

            }

            // Admin-authored items get neither a follow button nor a tap target on the author row.
            if (mBranch.uid.equals("0"))
            {
                mBtnGuanzhu.setVisibility(View.GONE);
            }
            else
            {
                mBtnGuanzhu.setVisibility(View.VISIBLE);
                // Tapping the author opens their home fragment with mBranch.user, pushed onto the
                // current tab.
                mLayoutUserNameForTupian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaDeHomeFragment fragment = new TaDeHomeFragment();
                        fragment.mUser = mBranch.user;
                        fragment.mbHeaderLayout = true;
                        fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                        fragment.mbShowTabBar = true;
                        fragment.mbShowRightBtn = false;
                        fragment.mbShowLeftBtn = true;

                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                });
            }
        } else if (Integer.parseInt(mBranch.b_type) == 2) {
            WebSettings wbset = mWebView.getSettings();
            wbset.setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadDataWithBaseURL("",mBranch.html, "text/html", "UTF-8", "");
            mWebView.loadUrl(mBranch.html);
            // The magazine header shows the name, keyword chips and date, and the like and view
            // counts are filled as for the other types.
            mTxtNameForMagazine.setText(mBranch.b_name);
            addKeyword(mLayoutKeywordContainerForMagazine, mBranch);
            if (!mBranch.inserttime.isEmpty()) {
                mTxtDateForMagazine.setText(getDate(Long.parseLong(mBranch.inserttime)));
            } else {
                // An empty inserttime falls back to now. The milliseconds are divided by 1000
                // because getDate multiplies its seconds argument by 1000.
                mTxtDateForMagazine.setText(getDate(Calendar.getInstance().getTimeInMillis() / 1000));

            }
            mTxtLikeCount.setText(mBranch.b_like);
            mTxtViewCount.setText(mBranch.b_view + " views");
        } else if (Integer.parseInt(mBranch.b_type) == 3) {

            WebSettings wbset = mWebView.getSettings();
            wbset.setJavaScriptEnabled(true);
            // A WebChromeClient is installed for the video page, and the player is sized to 4:3 of
            // the screen width. For example, 1080 * 3 / 4 = 810 px.
            mWebView.setWebChromeClient(new WebChromeClient());
            String url = mBranch.b_videourl;

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(url);
            mWebView.getLayoutParams().height = mActivity.mGWidth * 3 / 4;
            mWebView.requestLayout();

            // Unlike the note branch, an empty inserttime leaves the video date blank rather than
            // showing the epoch.
            if (!mBranch.inserttime.isEmpty()) {
                mTxtDateForVideo.setText(getDate(Long.parseLong(mBranch.inserttime)));
            } else {
                mTxtDateForVideo.setText("");

            }
            mTxtLikeCount.setText(mBranch.b_like);
            mTxtViewCount.setText(mBranch.b_view + " views");
            mTxtNameForVideo.setText(mBranch.b_name);
            addKeyword(mLayoutKeywordContainerForVideo, mBranch);
            mTxtDetail.setText(mBranch.b_detail_text);
        }

        initRecommend();

        // The like total is shown with a suffix here and as a bare number in mTxtLikeCount. The
        // like callbacks in initRecommend update both.
        mTxtLikeCount1.setText(mBranch.b_like + "人已赞");

        commentListAdapter = new CommentListAdapter(mActivity, mBranch.branch_comment);
        mListViewComment.setAdapter(commentListAdapter);
        // The comment list sits inside the ScrollView, so its height is set from the measured rows
        // instead of scrolling on its own.
        autoSetHeightofListView(mListViewComment);
        // Position i indexes mBranch.branch_comment directly, the same list the adapter reads. A
        // User is built from the comment's uid, name and avatar for the profile fragment.
        mListViewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            TaDeHomeFragment fragment = new TaDeHomeFragment();
            User mUser = new User();
            mUser.uid = mBranch.branch_comment.get(i).uid;
            mUser.u_name = mBranch.branch_comment.get(i).user_name;
            mUser.u_avatar = mBranch.branch_comment.get(i).user_avatar;
            fragment.mUser = mUser;
            fragment.mbHeaderLayout = true;
            fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
            fragment.mbShowTabBar = true;
            fragment.mbShowRightBtn = false;
            fragment.mbShowLeftBtn = true;

            mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
        }
    });

        // A null or empty related list shows the empty view and hides the horizontal list. The
        // same check is repeated after the refresh below.
        if (mBranch.branch_related == null) {

            mLayoutEmpty.setVisibility(View.VISIBLE);
            mListViewRelatedBiji.setVisibility(View.GONE);
        } else if (mBranch.branch_related.size() == 0) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mListViewRelatedBiji.setVisibility(View.GONE);
        } else {
            mLayoutEmpty.setVisibility(View.GONE);
            mListViewRelatedBiji.setVisibility(View.VISIBLE);
        }
        // All three adapters wrap the same branch_related list, but only the one for this b_type
        // is attached. The refresh callback notifies all three.
        final BijiDetailFragment.BijiRelatedListAdapter bijiRelatedListAdapter = new BijiDetailFragment.BijiRelatedListAdapter(mActivity, mBranch.branch_related);
        final BijiDetailFragment.MagazineRelatedListAdapter magazineRelatedListAdapter = new BijiDetailFragment.MagazineRelatedListAdapter(mActivity, mBranch.branch_related);
        final BijiDetailFragment.VideoRelatedListAdapter videoRelatedListAdapter = new BijiDetailFragment.VideoRelatedListAdapter(mActivity, mBranch.branch_related);

        if (Integer.parseInt(mBranch.b_type) == 1) {
            mListViewRelatedBiji.setAdapter(bijiRelatedListAdapter);
        } else if (Integer.parseInt(mBranch.b_type) == 2) {
            mListViewRelatedBiji.setAdapter(magazineRelatedListAdapter);
        } else if (Integer.parseInt(mBranch.b_type) == 3) {
            mListViewRelatedBiji.setAdapter(videoRelatedListAdapter);
        }
        // The tapped related branch is handed over as mBranch, so the new fragment takes the
        // preset path in onActivityCreated. It hides the tab bar and shows the share button.
        mListViewRelatedBiji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Branch mRelatedBranch = mBranch.branch_related.get(i);
                final BijiDetailFragment fragment = new BijiDetailFragment();
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbHeaderLayout = true;
                fragment.mbShowLeftBtn = true;
                fragment.mbShowRightBtn = true;
                fragment.mbShowTabBar = false;
                fragment.mBranch = mRelatedBranch;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, false, true);
            }
        });


        // set the spacing between horizontal list view items
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // 10 dp is converted to pixels for the current density. For example, at density 3.0 the
        // divider is 30 px.
        mListViewRelatedBiji.setDividerWidth((int) space);

        // A second detail fetch runs after the views are built, so comments, liked users and
        // related items are refreshed from the reply. Its refresh steps run on both success and
        // failure, and the spinner is closed at the end.
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        mBranch.getBranchDetail(new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                // For magazines the HTML is loaded again from the refreshed mBranch.html.
                if (mBranch.b_type.equals("2")) {
                    mWebView.loadDataWithBaseURL("",mBranch.html, "text/html", "UTF-8", "");
                    mWebView.loadUrl(mBranch.html);
                }
                commentListAdapter.notifyDataSetChanged();
                autoSetHeightofListView(mListViewComment);
                displayLikedUsers();
                bijiRelatedListAdapter.notifyDataSetChanged();
                magazineRelatedListAdapter.notifyDataSetChanged();
                videoRelatedListAdapter.notifyDataSetChanged();
                autoSetHeightofHorizontalListView(mListViewRelatedBiji);
                if (mBranch.branch_related == null) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListViewRelatedBiji.setVisibility(View.GONE);
                } else if (mBranch.branch_related.size() == 0) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListViewRelatedBiji.setVisibility(View.GONE);
                } else {
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListViewRelatedBiji.setVisibility(View.VISIBLE);
                }
                for(int i = 0; i < mBranch.branch_comment.size(); i++)
                {
                    if (mBranch.branch_comment.get(i).uid.equals(Global.uid))
                    {
                    }
                }


                spinner.dismiss();
            }
        });

        // The keyboard is hidden first. A signed-out tap does nothing, and empty text only shows a
        // prompt toast. The comment is sent through SetRecommend with "0" where the like calls
        // pass "1".
        mBtnTiJiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                if (mActivity.isLogined()
                    ) {

                    String text = mEditTextPinglun.getText().toString();
                    if (text.isEmpty()) {
                        Constant.Toast(mActivity,"请输入评论");
                    }
                    else {
                        final WaitDialog spinner = new WaitDialog(mActivity);
                        spinner.show();
                        final Recommend recommend = new Recommend();
                        recommend.SetRecommend(Global.uid, Global.token, mBranch.bid, "", "", "", "", "0", text, recommend, new
                                ObjectHttpResponseHandler() {
                                    @Override
                                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                        // The input is cleared whatever the result. The branch is
                                        // then fetched again so the new comment appears in the
                                        // list.
                                        mEditTextPinglun.setText("");
                                        mBranch.getBranchDetail(new ObjectHttpResponseHandler(){
                                            @Override
                                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                // A fresh adapter is built over whatever list
                                                // mBranch.branch_comment now holds, and the list
                                                // height is recomputed for the new row count.
                                                commentListAdapter = new CommentListAdapter(mActivity,mBranch.branch_comment);
                                                mListViewComment.setAdapter(commentListAdapter);
                                                autoSetHeightofListView(mListViewComment);
                                                spinner.dismiss();
                                            }
                                        });
                                    }
                                });

                    }

                }
            }
        });

        initFavority();

    }

    /**
     * Sets up the like button. For a signed-in user whose like is already recorded (the returned
     * uid matches Global.uid), the button is disabled. Otherwise a click posts a like and, once it
     * succeeds, refetches the branch to update counts and the avatar rows.
     */
    public void initRecommend() {
        if (Global.isLogined()) {
            final Recommend recommend = new Recommend();
            // The "0" argument matches the comment submit, while the like post uses "1". The
            // button's state depends on whether the returned record's uid equals the viewer's.
            recommend.IsBranchRecommend(Global.uid, Global.token, mBranch.bid, "0", recommend, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                    if (isSuccess) {
                        // Disabling is the only change here, so a previously attached listener
                        // cannot fire while the button is disabled.
                        if (recommend.uid.equals(Global.uid)) {
                            mBtnLike.setEnabled(false);
                        } else {
                            mBtnLike.setEnabled(true);
                            mBtnLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mActivity.isLogined()) {
                                        final WaitDialog spinner = new WaitDialog(mActivity);
                                        spinner.show();
                                        final Recommend recommend = new Recommend();
                                        recommend.SetRecommend(Global.uid, Global.token, mBranch.bid, "", "", "", "", "1", "", recommend, new
                                                ObjectHttpResponseHandler() {
                                                    @Override
                                                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                        if (!isSuccess) {
                                                            spinner.dismiss();
                                                            return;
                                                        }
                                                        // Only a successful like disables the button. The
                                                        // follow-up fetch then updates both count views and
                                                        // the avatar rows from the refreshed branch.
                                                        mBranch.isMeRecommended = true;
                                                        mBtnLike.setEnabled(false);
                                                        mBranch.getBranchDetail(new ObjectHttpResponseHandler(){
                                                            @Override
                                                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                                spinner.dismiss();
                                                                mTxtLikeCount1.setText(mBranch.b_like + "人已赞");
                                                                mTxtLikeCount.setText(mBranch.b_like);
                                                                displayLikedUsers();
                                                            }
                                                        });

                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed check leaves the button enabled with the same like flow as the
                        // non-matching case above.
                        mBtnLike.setEnabled(true);
                        mBtnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mActivity.isLogined()
                                    ) {
                                    final WaitDialog spinner = new WaitDialog(mActivity);
                                    spinner.show();
                                    final Recommend recommend = new Recommend();
                                    recommend.SetRecommend(Global.uid, Global.token, mBranch.bid, "", "", "", "", "1", "", recommend, new
                                            ObjectHttpResponseHandler() {
                                                @Override
                                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                    if (!isSuccess) {
                                                        spinner.dismiss();
                                                        return;
                                                    }
                                                    mBranch.isMeRecommended = true;
                                                    mBtnLike.setEnabled(false);
                                                    mBranch.getBranchDetail(new ObjectHttpResponseHandler(){
                                                        @Override
                                                        public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                                            spinner.dismiss();
                                                            mTxtLikeCount1.setText(mBranch.b_like + "人已赞");
                                                            mTxtLikeCount.setText(mBranch.b_like);
                                                            displayLikedUsers();
                                                        }
                                                    });

                                                }
                                            });
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Signed out: the listener still checks isLogined at tap time. Its success path only
            // disables the button and marks isMeRecommended, with no refetch, so the counts stay
            // as first shown.
            mBtnLike.setEnabled(true);
            mBtnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.isLogined()) {
                        final WaitDialog spinner = new WaitDialog(mActivity);
                        spinner.show();
                        final Recommend recommend = new Recommend();
                        recommend.SetRecommend(Global.uid, Global.token, mBranch.bid, "", "", "", "", "1", "", recommend, new
                                ObjectHttpResponseHandler() {
                                    @Override
                                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                        spinner.dismiss();
                                        if (!isSuccess) {
                                            return;
                                        }
                                        mBranch.isMeRecommended = true;
                                        mBtnLike.setEnabled(false);
                                    }
                                });
                    }
                }
            });
        }
    }
    /**
     * Sets the favorite button to match the server state for a signed-in viewer. The returned uid
     * equal to Global.uid means favorited. A failure or another uid starts in the plain favorite
     * state, and a signed-out viewer gets that state without a request.
     */
    public void initFavority() {
        if (Global.isLogined()
                ) {
            final Favority mFavority = new Favority();
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            mFavority.IsFavorited(Integer.parseInt(Global.uid), Global.token, 0, Integer.parseInt(mBranch.bid), mFavority, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                    if (isSuccess) {
                        if (Global.uid.equals(mFavority.uid)) {
                            mBtnShouzang.setText("取消收藏");
                            mBtnShouzang.setOnClickListener(mRemoveFavorityClickListner);
                            spinner.dismiss();
                        } else {
                            mBtnShouzang.setText("收藏");
                            mBtnShouzang.setOnClickListener(mSetFavorityClickListner);
                            spinner.dismiss();
                        }

                    } else {
                        mBtnShouzang.setText("收藏");
                        mBtnShouzang.setOnClickListener(mSetFavorityClickListner);
                        spinner.dismiss();
                    }
                }
            });
        }
        else
        {
            mBtnShouzang.setText("收藏");
            mBtnShouzang.setOnClickListener(mSetFavorityClickListner);
        }
    }
    /**
     * Rebuilds the avatar rows from mBranch.branch_recommend, clearing both rows first so repeated
     * calls do not duplicate avatars. Each avatar is square, sized so seven fit across with 5 dp
     * gaps, and has 5 dp padding.
     */
    public void displayLikedUsers() {
        mLayoutUserListFirstRow.removeAllViews();
        mLayoutUserListSecondRow.removeAllViews();
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_signup_signin)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        if (mBranch.branch_recommend.size() > 0)
            for (int i = 0; i < mBranch.branch_recommend.size(); i++) {
                ImageView image = new ImageView(mActivity);
                image.setPadding((int) (spaceWitElements), (int) (spaceWitElements), (int) (spaceWitElements), (int) (spaceWitElements));
                // For example, mGWidth 1080 at density 3.0 gives a 15 px space, so the side is
                // (1080 - 90) / 7 = 141 px.
                int width = (mActivity.mGWidth - (int) (spaceWitElements * 6)) / 7;
                int height = (mActivity.mGWidth - (int) (spaceWitElements * 6)) / 7;
                image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                image.requestLayout();
                imageLoader.displayImage(mBranch.branch_recommend.get(i).user_avatar, image, options);
                // Fewer than 8 users all go in the first row. With 8 or more, even indices go to
                // the second row and odd ones to the first, so 9 users split 4 on top and 5 below.
                if (mBranch.branch_recommend.size() < 8) {
                    mLayoutUserListFirstRow.addView(image);
                    continue;
                }
                if (i % 2 == 0)
                    mLayoutUserListSecondRow.addView(image);
                else
                    mLayoutUserListFirstRow.addView(image);
            }
    }
    /**
     * Clears the container and adds one grey chip for each of keyword1 to keyword10 in order. A
     * keyword is skipped when it is null, the literal text "null" or empty. All chips share one
     * LayoutParams with a 20 px right margin, and padding and margin are raw pixels, not dp.
     */
    public void addKeyword(LinearLayout container, Branch branch) {
        container.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);
        if (!(branch.keyword1 == null || branch.keyword1.equals("null") || branch.keyword1.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword1);
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15,5,15,5);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword2 == null || branch.keyword2.equals("null") || branch.keyword2.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword2);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword3 == null || branch.keyword3.equals("null") || branch.keyword3.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword3);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword4 == null || branch.keyword4.equals("null") || branch.keyword4.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword4);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword5 == null || branch.keyword5.equals("null") || branch.keyword5.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword5);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword6 == null || branch.keyword6.equals("null") || branch.keyword6.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword6);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword7 == null || branch.keyword7.equals("null") || branch.keyword7.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword7);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword8 == null || branch.keyword8.equals("null") || branch.keyword8.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword8);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword9 == null || branch.keyword9.equals("null") || branch.keyword9.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword9);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
        if (!(branch.keyword10 == null || branch.keyword10.equals("null") || branch.keyword10.isEmpty())) {
            TextView mTxtKeyword = new TextView(mActivity);
            mTxtKeyword.setTextColor(getResources().getColor(R.color.grey_text_color));
            mTxtKeyword.setTextSize(16.0F);
            mTxtKeyword.setText(branch.keyword10);
            mTxtKeyword.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mTxtKeyword.setLayoutParams(params);
            mTxtKeyword.setPadding(15, 5, 15, 5);
            container.addView(mTxtKeyword);
        }
    }
    /**
     * Takes seconds since the epoch, multiplies by 1000 and formats as yyyy-MM-dd in the default
     * time zone. For example, 86400 becomes 86400000 ms. "xx" is returned only if formatting
     * throws.
     */
    private String getDate(long timeStamp) {
        long timestamp = timeStamp * 1000;
        String date = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date netDate = (new Date(timestamp));
            date = sdf.format(netDate);
        } catch (Exception ex) {


        }

        return date;
    }
    /**
     * Measures every row with at most the list's current width and unbounded height, sums the
     * heights and sets the total as the list height. 1 px is added per gap between rows, plus 30
     * px. For example, three 100 px rows give 300 + 2 + 30 = 332, and an empty adapter gives -1 +
     * 30 = 29.
     */
    public void autoSetHeightofListView(AdapterView view) {

        int totalHeight = 0;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < view.getAdapter().getCount(); i++) {

            View listItem = view.getAdapter().getView(i, null, view);

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += listItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = totalHeight + ((view.getAdapter().getCount() - 1) * 1) + 30;

        view.setLayoutParams(params);
        view.requestLayout();


    }

    /**
     * Sizes a horizontal list to its first item only, since all items sit in one row: the first
     * item's measured height plus 30 px. An empty adapter leaves the height unchanged.
     */
    public void autoSetHeightofHorizontalListView(AdapterView view) {

        int totalHeight = 0;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.AT_MOST);

        if (view.getAdapter().getCount() > 0) {
            for (int i = 0; i < 1; i++) {

                View listItem = view.getAdapter().getView(i, null, view);

                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                totalHeight += listItem.getMeasuredHeight();

            }
            ViewGroup.LayoutParams params = view.getLayoutParams();

            params.height = totalHeight + 30;

            view.setLayoutParams(params);
            view.requestLayout();
        }

    }
    /**
     * Binds branch comment records to rows. A record with an empty comment keeps its row but sets
     * all four views GONE, so it still counts in getCount and in the height from
     * autoSetHeightofListView.
     */
    public class CommentListAdapter extends BaseAdapter {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_signup_signin)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        public ArrayList<Recommend> mList;
        private Activity activity;

        public CommentListAdapter(Activity context, ArrayList<Recommend> list) {
            this.mList = list;
            this.activity = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder = null;

            // Standard holder pattern: views are looked up once per inflated row and recovered
            // from the tag when the row is recycled.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.product_detail_recommend_list_item, null);

                holder = new ContentViewHolder();
                holder.userName = (TextView) v.findViewById(R.id.product_detail_recommend_list_item_user_name_textview);
                holder.image = (ImageView) v.findViewById(R.id.product_detail_recommend_list_item_user_imageview);
                holder.date = (TextView) v.findViewById(R.id.product_detail_recommend_list_item_date_textview);
                holder.content = (TextView) v.findViewById(R.id.product_detail_recommend_list_item_user_comment_textview);
                v.setTag(holder);

            } else {
                holder = (ContentViewHolder) v.getTag();

            }

            Recommend recommend = (Recommend) this.getItem(position);
            // Visibility is set on both branches because a recycled row may have been hidden by an
            // earlier empty-comment record.
            if (!recommend.comment.isEmpty()) {
                holder.userName.setVisibility(View.VISIBLE);
                holder.date.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.userName.setText(recommend.user_name);

                imageLoader.displayImage(recommend.user_avatar, holder.image, options);

                // updatetime is parsed as seconds for the outer getDate. A null value shows a
                // blank date.
                if (recommend.updatetime != null) {
                    holder.date.setText(getDate(Long.parseLong(recommend.updatetime)));
                } else {
                    holder.date.setText("");
                }

                holder.content.setText(recommend.comment);
            } else {
                holder.userName.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            }

            return v;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is only called for valid positions of a
            // non-null list.
            return this.mList == null ? 0 : this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {
            public TextView date;
            public TextView userName;
            public ImageView image;
            public TextView content;
        }
    }

    /**
     * Related notes in a horizontal list. Each card is a third of the screen width minus two 10 dp
     * gaps, with a portrait height of width / 0.67. For example, 1080 px at density 3.0 gives
     * (1080 - 60) / 3 = 340 by 507 px.
     */
    public class BijiRelatedListAdapter extends BaseAdapter {
        public ArrayList<Branch> mList;
        private Activity activity;

        public BijiRelatedListAdapter(Activity context, ArrayList<Branch> list) {
            this.mList = list;
            this.activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final BijiDetailFragment.BijiRelatedListAdapter.ContentViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.biji_relative_list_item, null);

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
                holder = (BijiDetailFragment.BijiRelatedListAdapter.ContentViewHolder) v.getTag();
            }
            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            float elementWidth = (mActivity.mGWidth - 2f * spaceWitElements) / 3f;
            float elementHeight = 1f * elementWidth / 0.67f;
            holder.mImgBiji.getLayoutParams().width = (int) elementWidth;
            holder.mImgBiji.getLayoutParams().height = (int) elementHeight;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch) this.getItem(position);
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(branch.b_smallimage, holder.mImgBiji, options);
            // The like icons and color are reset to the off state before the liked check, so a
            // recycled row does not keep the previous item's highlight.
            holder.mImgLike.setImageResource(R.drawable.ic_biji_like);
            imageLoader.displayImage(branch.user.u_avatar, holder.mImgUser, options);
            holder.mTxtUsername.setText(branch.user.u_name);
            holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
            holder.mTxtLikeCount.setText(branch.b_like);
            holder.mTxtViewCount.setText(branch.b_view + " views");

            if (branch.isMeRecommended) {
                holder.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                // Liked cards disable the heart instead of removing its listener. Unliked ones get
                // a listener that posts a like for this card's bid.
                holder.mImgLike.setEnabled(false);
            } else {
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
                holder.mImgLike.setEnabled(true);
                final BijiDetailFragment.BijiRelatedListAdapter.ContentViewHolder holder1 = holder;
                holder.mImgLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity.isLogined()
                            ) {
                            final WaitDialog spinner = new WaitDialog(mActivity);
                            spinner.show();
                            final Recommend recommend = new Recommend();
                            recommend.SetRecommend(Global.uid, Global.token, branch.bid, "", "", "", "", "1", "", recommend, new
                                    ObjectHttpResponseHandler() {
                                        @Override
                                        public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                            spinner.dismiss();
                                            if (!isSuccess) {
                                                return;
                                            }
                                            holder1.mImgLike.setImageResource(R.drawable.ic_biji_like_on);
                                            holder1.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                                            holder1.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
                                            // On success the count comes from the reply's
                                            // count_like, and isMeRecommended is set on the list
                                            // item so later rebinds draw it as liked.
                                            holder1.mTxtLikeCount.setText(recommend.count_like);
                                            holder1.mImgLike.setEnabled(false);
                                            branch.isMeRecommended = true;
                                        }
                                    });
                        }
                    }
                });
            }
            return v;
        }

        @Override
        public int getCount() {
            return this.mList == null ? 0 : this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {

            public ImageView mImgBiji;
            public ImageView mImgUser;
            public TextView mTxtUsername;
            public ImageView mImgLike;
            public ImageView mImgLikeSmall;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;

        }
    }

    /**
     * Related magazines: each card image spans the full screen width at a 1.77 aspect ratio. For
     * example, 1080 / 1.77 = 610 px high. The card's keyword row is filled with the outer
     * addKeyword.
     */
    public class MagazineRelatedListAdapter extends BaseAdapter {
        public ArrayList<Branch> mList;
        private Activity activity;

        public MagazineRelatedListAdapter(Activity context, ArrayList<Branch> list) {
            this.mList = list;
            this.activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final BijiDetailFragment.MagazineRelatedListAdapter.ContentViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.biji_list_item_magazine_item, null);

                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) v.findViewById(R.id.biji_list_item_magazine_item_image_imageview);
                holder.mTxtName = (TextView) v.findViewById(R.id.biji_list_item_magazine_item_name_textview);
                holder.mLayoutKeyword = (LinearLayout) v.findViewById(R.id.biji_list_item_magazine_item_keyword_linearlayout);

                v.setTag(holder);

            } else {
                holder = (BijiDetailFragment.MagazineRelatedListAdapter.ContentViewHolder) v.getTag();
            }
            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            float elementWidth = (mActivity.mGWidth - 0f * spaceWitElements) / 1f;
            float elementHeight = 1f * elementWidth / 1.77f;
            holder.mImgBiji.getLayoutParams().width = (int) elementWidth;
            holder.mImgBiji.getLayoutParams().height = (int) elementHeight;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch) this.getItem(position);
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(branch.b_largeimage, holder.mImgBiji, options);
            holder.mTxtName.setText(branch.b_name);

            addKeyword(holder.mLayoutKeyword, branch);

            return v;
        }

        @Override
        public int getCount() {
            return this.mList == null ? 0 : this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {

            public ImageView mImgBiji;
            public TextView mTxtName;
            public LinearLayout mLayoutKeyword;

        }
    }

    /**
     * Related videos: two cards per screen width with one 10 dp gap, each at a 1.66 aspect ratio.
     * For example, (1080 - 30) / 2 = 525 by 316 px at density 3.0. The like count turns to the
     * highlight color when isMeRecommended is set.
     */
    public class VideoRelatedListAdapter extends BaseAdapter {
        public ArrayList<Branch> mList;
        private Activity activity;

        public VideoRelatedListAdapter(Activity context, ArrayList<Branch> list) {
            this.mList = list;
            this.activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final BijiDetailFragment.VideoRelatedListAdapter.ContentViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.biji_list_item_video_item, null);

                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) v.findViewById(R.id.biji_filter_list_item_list_item_zazivideo_image_imageview);
                holder.mImgPlay = (ImageView) v.findViewById(R.id.biji_list_item_video_play_imageview);
                holder.mTxtName = (TextView) v.findViewById(R.id.biji_list_item_video_name_textview);
                holder.mImgLikeSmall = (ImageView) v.findViewById(R.id.biji_list_item_video_like_small_imageview);
                holder.mTxtLikeCount = (TextView) v.findViewById(R.id.biji_list_item_video_like_textview);
                holder.mTxtViewCount = (TextView) v.findViewById(R.id.biji_list_item_video_view_textview);
                v.setTag(holder);

            } else {
                holder = (BijiDetailFragment.VideoRelatedListAdapter.ContentViewHolder) v.getTag();
            }
            float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            float elementWidth = (mActivity.mGWidth - 1f * spaceWitElements) / 2f;
            float elementHeight = 1f * elementWidth / 1.66f;
            holder.mImgBiji.getLayoutParams().width = (int) elementWidth;
            holder.mImgBiji.getLayoutParams().height = (int) elementHeight;
            holder.mImgBiji.requestLayout();

            final Branch branch = (Branch) this.getItem(position);
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_signup_signin)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(branch.b_smallimage, holder.mImgBiji, options);
            holder.mTxtName.setText(branch.b_name);
            holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_off);
            holder.mTxtLikeCount.setText(branch.b_like);
            holder.mTxtViewCount.setText(branch.b_view + " views");

            if (branch.isMeRecommended) {
                holder.mImgLikeSmall.setImageResource(R.drawable.ic_biji_like_small_on);
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.button_default_color));
            } else {
                holder.mTxtLikeCount.setTextColor(getResources().getColor(R.color.grey_text_color));
            }

            return v;
        }

        @Override
        public int getCount() {
            return this.mList == null ? 0 : this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {

            public ImageView mImgBiji;
            public ImageView mImgPlay;
            public ImageView mImgLikeSmall;
            public TextView mTxtName;
            public TextView mTxtLikeCount;
            public TextView mTxtViewCount;

        }
    }


    /**
     * Builds the note image slider. One dot per image is added, the first active and the rest with
     * a 20 px left margin. The pager then gets an effectively endless adapter, starts in the
     * middle and is advanced every 5 seconds by mSliderThread through a main-thread Handler.
     */
    private void setViewPagerAdapter(ViewPager viewPager, LinearLayout dotImageListLinearLayout) {

        final List<ImageView> dotImageList = new ArrayList<>();

        if (sliderImageList.size()>1){
            for (int i = 0; i<sliderImageList.size(); i++) {
                final ImageView dotImageView = new ImageView(mActivity);
                dotImageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dotImageView.setLayoutParams(dotLayoutParams);
                if (i == 0) {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_active);
                    dotLayoutParams.setMargins(0, 0, 0, 0);
                    dotImageList.add(dotImageView);
                }
                else {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
                    dotLayoutParams.setMargins(20, 0, 0, 0);
                    dotImageList.add(dotImageView);
                }
            }
        }

        for (ImageView dotImageView: dotImageList){
            dotImageListLinearLayout.addView(dotImageView);
        }

        // Reports Integer.MAX_VALUE pages and maps each position onto the list with modulo, so the
        // slider wraps both ways. With 3 images, position 301 shows image 301 % 3 = 2.
        class SimplePagerAdapter extends PagerAdapter {

            private List<String> sliderImageList;

            public SimplePagerAdapter(List<String> sliderImageList) {
                this.sliderImageList = sliderImageList;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {


                ImageView imageView = new ImageView(container.getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // The image is added to the pager only when there are at least two images. Callers
                // reach this adapter only in that case.
                if (sliderImageList.size()>1) {

                    ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageViewLayoutParams);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.logo_signup_signin)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();

                    imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()), imageView, options);

                    ((ViewPager) container).addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews themselves, so the object returned by instantiateItem
                // is compared by identity.
                return view == object;
            }
        }

        viewPager.setAdapter(new SimplePagerAdapter(sliderImageList));

        // listen the change event of view pager
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to normal before one is activated, so exactly one dot stays
                // highlighted. The index is wrapped with modulo like the pages, for example 301 %
                // 3 = 2.
                for (ImageView dotImageView : dotImageList) {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
                }
                if (dotImageList.size()>0) {
                    dotImageList.get(position % sliderImageList.size()).setImageResource(R.drawable.icon_common_dot_active);
                }
                mCurrentTopBannerItem = position % sliderImageList.size();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        //start away from position 0 so that we can scroll to the left as well as to the right
        viewPager.setCurrentItem(sliderImageList.size() * 100);

        //Create handler for UI Thread
        //this is required because the thread responsible for showing the next item is not the UI thread, so it cannot update views
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message moves the pager one page right. Since the count is effectively
                // unbounded, it never reaches an end in practice.
                int position = viewPager.getCurrentItem();

                viewPager.setCurrentItem(position + 1);
            }
        };

        //thread for sliding images, until onDestroyView interrupts it
        mSliderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop sleeps 5000 ms and then posts an empty message to the Handler, which
                // was created on the UI thread and so runs handleMessage there. An interrupt
                // during sleep returns from run, and one set between sleeps ends the loop at its
                // check.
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
        // Started once per setViewPagerAdapter call and stopped only by the interrupt in
        // onDestroyView.
        mSliderThread.start();
    }
}
