/*
 * Runs the user-centre screen inside the host activity. When the activity is ready, it sets the
 * shared header and shows either the login panel or the profile panel, depending on
 * Global.isLogined(). It wires every entry on the screen to build a configured child fragment and
 * push it onto the current tab through mActivity.pushFragments. loadUserInfo fetches the profile
 * asynchronously, then fills the text views, avatar, settings button and order badges. The shared
 * state is mUser, which loadUserInfo replaces and the click handlers pass on, and the four badge
 * fields, which must be created before showDisplayCount reads them.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import net.grobas.view.PolygonImageView;

/**
 * Holds no view references from onCreateView. All widgets are looked up later, in
 * onActivityCreated and in the fetch callback.
 */
public class UserFragment extends BaseFragment {
    /**
     * Stays null until loadUserInfo runs, which happens only when logged in at setup or when
     * refresh is tapped. Each call replaces it with a new object, and the handlers read whichever
     * object is current when they are clicked.
     */
    private User mUser;
    private LinearLayout mBtnCallPhone;
    private RelativeLayout mUserInfoView;

    private RelativeLayout layoutLogin;
    private RelativeLayout layoutUserInfo;
    private PolygonImageView mBtnLogin;
    private ImageView mBtnRefresh;
    private PolygonImageView mBtnAdd;
    private LinearLayout btnShuozhang;
    private LinearLayout btnJifenShangcheng;
    private LinearLayout btnCart;

    private ImageView mImgTuijian;

    /**
     * These four fields are null until the first successful fetch creates them. They are reused
     * after that unless the first one is no longer attached to a window.
     */
    private BadgeView mBadgeWeiZhiFu = null;
    private BadgeView mBadgeYiZhiFu = null;
    private BadgeView mBadgeYiWanCheng = null;
    private BadgeView mBadgeTuiHuanHuo = null;


    /**
     * These four count panels are looked up near the end of onActivityCreated. Each one opens a
     * list scoped to Global.uid.
     */
    private LinearLayout mBtnFensiCnt; // 粉丝
    private LinearLayout mBtnGhuanzhuCnt; //关注
    private LinearLayout mBtnBijiCnt; // 笔记
    private LinearLayout mBtnRecommendCnt; // 我的评论

    /**
     * Universal Image Loader's process-wide singleton instance, used here only to load the avatar.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shows user_photo_default while the avatar loads. With memory and disk caching both off, a
     * loaded avatar is not kept in either cache, so each display fetches it again.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user_photo_default)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();

    /**
     * Inflates with attachToRoot false, so the container only supplies layout parameters and the
     * framework adds the view itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    /**
     * Returns false for every back press and keeps no back-handling state of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Every lookup in this method goes through mActivity.findViewById, so it searches the
     * activity's whole view tree rather than only this fragment's view. The header ids main_title
     * and rightBtn_send_textview are resolved the same way.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // call super onActivityCreated
        super.onActivityCreated(savedInstanceState);


        // The title is written each time this runs. The cart handler below overwrites it just
        // before pushing its fragment.
        TextView txtTitle = (TextView) mActivity.findViewById(R.id.main_title);
        txtTitle.setText("个人中心");

        // Hides the text right button. loadUserInfo later shows mRightBtn, a separate view, but
        // only after a successful fetch.
        TextView txtRightButton = (TextView) mActivity.findViewById(R.id.rightBtn_send_textview);
        txtRightButton.setVisibility( View.GONE);

        layoutLogin = (RelativeLayout) mActivity.findViewById(R.id.user_login_relativelayout);
        layoutUserInfo = (RelativeLayout) mActivity.findViewById(R.id.user_userinfo_relativelayout);

        // The two panels are mutually exclusive. The profile fetch starts only in the logged-in
        // branch, and it is asynchronous, so the listeners below are wired before its callback
        // runs.
        if ( Global.isLogined()) {
            layoutLogin.setVisibility( View.GONE);
            layoutUserInfo.setVisibility( View.VISIBLE);
            loadUserInfo();
        } else {
            layoutLogin.setVisibility( View.VISIBLE);
            layoutUserInfo.setVisibility( View.GONE);
        }

        // Has no login check. The login panel that holds this button is shown only when not logged
        // in.
        mBtnLogin = (PolygonImageView)mActivity.findViewById( R.id.user_login_imageview);
        mBtnLogin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSignInFragment userSignInFragment = new UserSignInFragment();
                userSignInFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                userSignInFragment.mbShowTabBar = false;
                mActivity.pushFragments( mActivity.mCurrentTab, userSignInFragment, true, true);
            }
        });

        // Every tap creates a new WaitDialog and a new User and starts a fresh request.
        // Overlapping taps each get their own spinner and callback.
        mBtnRefresh = (ImageView) mActivity.findViewById( R.id.user_refresh_imageview);
        mBtnRefresh.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserInfo();
            }
        });

        // The avatar view is also the target of the avatar image in loadUserInfo. The tap passes
        // the current mUser by reference to UserInfoFragment, and does nothing unless
        // Global.isLogined() is true.
        mBtnAdd = (PolygonImageView) mActivity.findViewById( R.id.idAddImageView1);
        mBtnAdd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( Global.isLogined())
                {
                    UserInfoFragment userInfoFragment = new UserInfoFragment();
                    userInfoFragment.mUser = mUser;
                    userInfoFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    userInfoFragment.mbShowTabBar = false;
                    mActivity.pushFragments( mActivity.mCurrentTab, userInfoFragment, true, true);
                }
            }
        });

        // Opens with no login check. It is configured with cid 0, type 2 and an empty search
        // string, and its tab bar is left visible, unlike most other entries here.
        btnJifenShangcheng = (LinearLayout) mActivity.findViewById( R.id.user_jifenshangcheng_linearlayout);
        btnJifenShangcheng.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListFragment productListFragment = new ProductListFragment();
                productListFragment.cid = 0;
                productListFragment.type = 2;
                productListFragment.search = "";
                productListFragment.mbHeaderLayout = true;
                productListFragment.mbShowTabBar = true;
                productListFragment.mbShowRightBtn = false;
                productListFragment.mbShowLeftBtn = true;
                productListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                mActivity.pushFragments( mActivity.mCurrentTab, productListFragment, true, true);
            }
        });


        // Pushes its fragment only when mActivity.isLogined() returns true; otherwise the tap does
        // nothing in this handler.
        btnShuozhang = (LinearLayout) mActivity.findViewById( R.id.user_myshouzhang_linearlayout);
        btnShuozhang.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    MyShouzhangFragment shouzhangFragment = new MyShouzhangFragment();
                    shouzhangFragment.mbHeaderLayout = true;
                    shouzhangFragment.mbShowRightBtn = false;
                    shouzhangFragment.mbShowLeftBtn = true;
                    shouzhangFragment.mbShowTabBar = false;
                    mActivity.pushFragments( mActivity.mCurrentTab, shouzhangFragment, true, true);
                }
            }
        });

        // Sets tab_tuijian_on only when logged in at setup. Otherwise the image keeps whatever the
        // layout defines.
        mImgTuijian = (ImageView)mActivity.findViewById( R.id.img_tuijian);
        if ( Global.isLogined()) {
            mImgTuijian.setImageResource(R.drawable.tab_tuijian_on);
        }
        // Passes the current mUser, which may still be a request in flight if loadUserInfo was
        // called recently.
        mImgTuijian.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    TuijianFragment tuijianFragment = new TuijianFragment();
                    tuijianFragment.mUser = mUser;
                    tuijianFragment.mbShowTabBar = false;
                    mActivity.pushFragments( mActivity.mCurrentTab, tuijianFragment, true, true);
                }
            }
        });



        // The all-orders entry passes mUser and leaves mId unset. The three status entries below
        // set mId instead and do not pass mUser.
        mActivity.findViewById( R.id.idMyDingDan).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    MyDingDanFragment myDingDanFragment = new MyDingDanFragment();
                    myDingDanFragment.mUser = mUser;
                    myDingDanFragment.mbShowTabBar = false;
                    myDingDanFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    myDingDanFragment.mTitle = "全部订单";
                    mActivity.pushFragments( mActivity.mCurrentTab, myDingDanFragment, true, true);
                }
            }
        });

        // The status entries differ only in mId, which takes one of the view ids idWaiting,
        // idProcessing or idCompleted, and in mTitle.
        mActivity.findViewById( R.id.user_weizhifu_linearlayout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    MyDingDanFragment myDingDanFragment = new MyDingDanFragment();
                    myDingDanFragment.mbShowTabBar = false;
                    myDingDanFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;

                    myDingDanFragment.mId = R.id.idWaiting;
                    myDingDanFragment.mTitle = "未付款";

                    mActivity.pushFragments(mActivity.mCurrentTab, myDingDanFragment, true, true);
                }
            }
        });

        mActivity.findViewById( R.id.user_yizhifu_linearlayout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    MyDingDanFragment myDingDanFragment = new MyDingDanFragment();
                    myDingDanFragment.mbShowTabBar = false;
                    myDingDanFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;

                    myDingDanFragment.mId = R.id.idProcessing;
                    myDingDanFragment.mTitle = "已付款";

                    mActivity.pushFragments( mActivity.mCurrentTab, myDingDanFragment, true, true);
                }
            }
        });

        mActivity.findViewById( R.id.user_yiwangcheng_linearlayout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    MyDingDanFragment myDingDanFragment = new MyDingDanFragment();
                    myDingDanFragment.mbShowTabBar = false;
                    myDingDanFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;

                    myDingDanFragment.mId = R.id.idCompleted;
                    myDingDanFragment.mTitle = "已完成";

                    mActivity.pushFragments( mActivity.mCurrentTab, myDingDanFragment, true, true);
                }
            }
        });

        // Returns and exchanges open a separate fragment, not MyDingDanFragment, although its
        // badge is filled alongside the three order badges.
        mActivity.findViewById( R.id.user_tuihuanhuo_linearlayout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    TuiHuanHuoFragment tuiHuanHuoFragment = new TuiHuanHuoFragment();
                    tuiHuanHuoFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    tuiHuanHuoFragment.mbShowTabBar = false;

                    mActivity.pushFragments( mActivity.mCurrentTab, tuiHuanHuoFragment, true, true);
                }
            }
        });

        // Unlike the sibling entries, the address list is pushed with its right header button
        // enabled.
        mActivity.findViewById( R.id.idShippingAddress).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    AddressListFragment addressListFragment = new AddressListFragment();
                    addressListFragment.mbShowTabBar = false;
                    addressListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    addressListFragment.mbShowRightBtn = true;

                    mActivity.pushFragments( mActivity.mCurrentTab, addressListFragment, true, true);
                }
            }
        });

        // Pushes only when mActivity.isLogined() is true, with the tab bar hidden and the main
        // header.
        mActivity.findViewById( R.id.idModifyPassword).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    ModifyPasswordFragment modifyPasswordFragment = new ModifyPasswordFragment();
                    modifyPasswordFragment.mbShowTabBar = false;
                    modifyPasswordFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;

                    mActivity.pushFragments( mActivity.mCurrentTab, modifyPasswordFragment, true, true);
                }
            }
        });

        // Pushes only when mActivity.isLogined() is true, with the tab bar hidden and the main
        // header.
        mActivity.findViewById( R.id.idNews).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    NewsFragment newsFragment = new NewsFragment();
                    newsFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    newsFragment.mbShowTabBar = false;

                    mActivity.pushFragments( mActivity.mCurrentTab, newsFragment, true, true);
                }
            }
        });

        // Reads mUser.u_point at click time, so it relies on loadUserInfo having already assigned
        // mUser. A refresh in progress leaves a new, not yet filled object there.
        mActivity.findViewById( R.id.idMyPoint).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mActivity.isLogined()) {
                    MyJiFenFragment jiFenFragment = new MyJiFenFragment();
                    jiFenFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    jiFenFragment.mbShowTabBar = false;
                    jiFenFragment.mJifenValue = mUser.u_point;

                    mActivity.pushFragments( mActivity.mCurrentTab, jiFenFragment, true, true);
                }
            }
        });

        // Needs no login. It sets the shared header title to its own text before pushing, because
        // that title is set in this handler and not by the pushed fragment here.
        btnCart = (LinearLayout)mActivity.findViewById( R.id.user_cart_linearlayout);
        btnCart.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BucketFragment bucketFragment = new BucketFragment();

                TextView txtTitle = (TextView) mActivity.findViewById(R.id.main_title);
                txtTitle.setText( "我的购物车");

                bucketFragment.mbShowTabBar = false;
                bucketFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;

                mActivity.pushFragments(mActivity.mCurrentTab, bucketFragment, true, true);
            }
        });


        // Dials the same Global.mSetting.app_service_phone value that is displayed just below.
        // Both read the global setting at different times: the call at tap time, the label once at
        // setup.
        mActivity.findViewById(R.id.user_client_phone_linearlayout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.callPhone( Global.mSetting.app_service_phone);
            }
        });

        TextView txtPhoneNumber = (TextView)mActivity.findViewById( R.id.user_client_phone_number_textview);
        txtPhoneNumber.setText( Global.mSetting.app_service_phone);

        // These four panels mirror the count text views filled in loadUserInfo. Their click
        // handlers share the same login gate and header flags.
        mBtnFensiCnt = (LinearLayout) mActivity.findViewById( R.id.user_friend_cnt_linearlayout);
        mBtnGhuanzhuCnt = (LinearLayout) mActivity.findViewById( R.id.user_favorite_cnt_linearlayout);
        mBtnBijiCnt = (LinearLayout) mActivity.findViewById( R.id.user_bisi_cnt_linearlayout);
        mBtnRecommendCnt = (LinearLayout) mActivity.findViewById( R.id.user_recommend_cnt_linearlayout);

        // 粉丝
        mBtnFensiCnt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( mActivity.isLogined()) {
                    // Followers and following both use type 3 and swap which id is set. Followers
                    // passes friendid set to the own uid and uid 0; following passes friendid 0
                    // and uid set to the own uid.
                    UserListFragment userListFragment = new UserListFragment();
                    userListFragment.type = 3;
                    // Global.uid must hold a decimal integer string here. Integer.parseInt throws
                    // NumberFormatException for anything else, such as an empty string.
                    userListFragment.friendid = Integer.parseInt(Global.uid);
                    userListFragment.uid = 0;

                    userListFragment.mbHeaderLayout = true;
                    userListFragment.mbShowTabBar = false;
                    userListFragment.mbShowRightBtn = false;
                    userListFragment.mbShowLeftBtn = true;
                    userListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    mActivity.pushFragments( mActivity.mCurrentTab, userListFragment, true, true);
                }
            }
        });

        // 关注
        mBtnGhuanzhuCnt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( mActivity.isLogined()) {
                    UserListFragment userListFragment = new UserListFragment();
                    userListFragment.type = 3;
                    userListFragment.friendid = 0;
                    // Uses the same parse of Global.uid as the followers handler, with the same
                    // requirement that it be a decimal integer string.
                    userListFragment.uid = Integer.parseInt(Global.uid);

                    userListFragment.mbHeaderLayout = true;
                    userListFragment.mbShowTabBar = false;
                    userListFragment.mbShowRightBtn = false;
                    userListFragment.mbShowLeftBtn = true;
                    userListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    mActivity.pushFragments( mActivity.mCurrentTab, userListFragment, true, true);
                }
            }
        });

        // 笔记
        mBtnBijiCnt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( mActivity.isLogined()) {
                    BijiListFragment bijiListFragment = new BijiListFragment();
                    // This list takes the uid as the raw string, with no integer parse.
                    bijiListFragment.user_uid = Global.uid;
                    bijiListFragment.mbHeaderLayout = true;
                    bijiListFragment.mbShowTabBar = false;
                    bijiListFragment.mbShowLeftBtn = true;
                    bijiListFragment.mbShowRightBtn = false;
                    bijiListFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    mActivity.pushFragments( mActivity.mCurrentTab, bijiListFragment, true, true);
                }
            }
        });

        // 我的评论
        mBtnRecommendCnt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( mActivity.isLogined()) {
                    // Pushes only when logged in, with the header layout and left button on and
                    // the tab bar and right button off.
                    MyPinglunFragment myPinglunFragment = new MyPinglunFragment();
                    myPinglunFragment.mbHeaderLayout = true;
                    myPinglunFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    myPinglunFragment.mbShowTabBar = false;
                    myPinglunFragment.mbShowLeftBtn = true;
                    myPinglunFragment.mbShowRightBtn = false;
                    mActivity.pushFragments( mActivity.mCurrentTab, myPinglunFragment, true, true);
                }
            }
        });
    }

    /**
     * Shows a blocking spinner, builds a User from Global.uid and Global.token, and asks it to
     * fetch its own fields. The callback reads the results back from that same mUser object.
     */
    private void loadUserInfo() {
        final WaitDialog spinner = new WaitDialog( mActivity);
        spinner.show();

        // mUser is replaced before the response arrives. Any handler clicked while the request is
        // pending sees this new, not yet filled object.
        mUser = new User( Global.uid, Global.token);
        mUser.GetUserInfo( new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                // The dialog is dismissed before the outcome is checked, so it closes on success
                // and on failure alike.
                spinner.dismiss();
                try {
                    // Only the success branch touches the views. On failure the status code goes
                    // to Constant.Toast and every view keeps its previous content.
                    if ( isSuccess) {
                        TextView idUserName = (TextView) mActivity.findViewById( R.id.user_username_textview);
                        idUserName.setText( mUser.u_name);

                        TextView mTxtUserDescription = (TextView) mActivity.findViewById( R.id.user_description_textview);
                        mTxtUserDescription.setText( mUser.u_description);

                        PolygonImageView idAddImageView = (PolygonImageView) mActivity.findViewById( R.id.idAddImageView1);
                        // Appends a fixed query string to the avatar URL. Combined with the
                        // cache-free options, the image is re-requested on every successful fetch.
                        imageLoader.displayImage( mUser.u_avatar + "?cache=13", idAddImageView, options);

                        // 关注
                        ((TextView) mActivity.findViewById( R.id.user_favorite_cnt_textview)).setText( mUser.guanzhu_cnt);
                        // 粉丝
                        ((TextView) mActivity.findViewById( R.id.user_friend_cnt_textview)).setText( mUser.fensi_cnt);
                        // 笔记
                        ((TextView) mActivity.findViewById( R.id.user_bisi_cnt_textview)).setText( mUser.biji_cnt);
                        // 评论
                        ((TextView) mActivity.findViewById( R.id.user_recommend_cnt_textview)).setText( mUser.pinglun_cnt);

                        // The settings button appears only after a successful fetch. Its listener
                        // captures the field mUser, so it opens with whatever object is current at
                        // tap time.
                        mActivity.mRightBtn.setImageResource(R.drawable.icon_setting);
                        mActivity.mRightBtn.setVisibility( View.VISIBLE);
                        mActivity.mRightBtn.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MoreSettingFragment moreSettingFragment = new MoreSettingFragment();
                                moreSettingFragment.mbShowTabBar = false;
                                moreSettingFragment.mUser = mUser;
                                moreSettingFragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                                moreSettingFragment.mbShowTabBar = false;
                                mActivity.pushFragments( mActivity.mCurrentTab, moreSettingFragment, true, true);
                            }
                        });

                        // Shows the user's points; the points entry in onActivityCreated passes
                        // this same u_point on at tap time.
                        TextView idJifenValue = (TextView) mActivity.findViewById( R.id.user_point_textview);
                        idJifenValue.setText( mUser.u_point);


                        // Badges are created once for the order icons on the screen, and a
                        // refresh reuses them. They must exist before showDisplayCount runs,
                        // which dereferences all four.
                        if (mBadgeWeiZhiFu == null || !mBadgeWeiZhiFu.isAttachedToWindow()) {
                            // Only mBadgeWeiZhiFu is tested, so all four badges are always
                            // replaced together. For example, if the screen's views have been
                            // rebuilt, the old badge is detached, isAttachedToWindow returns
                            // false, and four new badges are bound to the new image views.
                            mBadgeWeiZhiFu = new BadgeView(mActivity, mActivity.findViewById( R.id.user_weizhifu_imageview));
                            mBadgeYiZhiFu = new BadgeView(mActivity, mActivity.findViewById( R.id.user_yizhifu_imageview));
                            mBadgeYiWanCheng = new BadgeView(mActivity, mActivity.findViewById( R.id.user_yiwancheng_imageview));
                            mBadgeTuiHuanHuo = new BadgeView(mActivity, mActivity.findViewById( R.id.user_tuihuanhuo_imageview));

                            // BadgeView inherits TextView.setTextSize(float), which takes scaled
                            // pixels, so 10 means 10sp on every badge.
                            mBadgeWeiZhiFu.setTextSize( 10);
                            mBadgeYiZhiFu.setTextSize( 10);
                            mBadgeYiWanCheng.setTextSize( 10);
                            mBadgeTuiHuanHuo.setTextSize( 10);
                        }

                        // Badges are updated before the loaded user is handed to the activity.
                        // mActivity.mUser then holds the same object this fragment keeps.
                        showDisplayCount();
                        mActivity.mUser = mUser;
                    } else {
                        Constant.Toast( mActivity, statusCode);
                    }
                } catch ( Exception e) {
                }
            }
        });
    }

    /**
     * Each of the four order counts is handled the same way. A badge is hidden when its string
     * equals "0" exactly; otherwise the string becomes its text and it is shown. For example, "3"
     * shows a badge reading 3, and "00" does not equal "0", so it shows 00. It requires all four
     * badges to be created and all four count strings to be non-null, since equals is called on
     * them. In this file it is called only from the success path of loadUserInfo.
     */
    protected void showDisplayCount() {
        if ( mUser.ready_order_cnt.equals( "0")) {
            mBadgeWeiZhiFu.hide();
        } else {
            mBadgeWeiZhiFu.setText( mUser.ready_order_cnt);
            mBadgeWeiZhiFu.show();
        }

        // Paid-order count drives mBadgeYiZhiFu, using the same exact comparison with "0".
        if ( mUser.process_order_cnt.equals( "0")) {
            mBadgeYiZhiFu.hide();
        } else {
            mBadgeYiZhiFu.setText( mUser.process_order_cnt);
            mBadgeYiZhiFu.show();
        }

        // Completed-order count drives mBadgeYiWanCheng, using the same exact comparison with "0".
        if ( mUser.complete_order_cnt.equals( "0")) {
            mBadgeYiWanCheng.hide();
        } else {
            mBadgeYiWanCheng.setText( mUser.complete_order_cnt);
            mBadgeYiWanCheng.show();
        }

        // Refund count drives mBadgeTuiHuanHuo, the badge on the returns entry, which opens
        // TuiHuanHuoFragment rather than the order list.
        if ( mUser.refund_order_cnt.equals( "0")) {
            mBadgeTuiHuanHuo.hide();
        } else {
            mBadgeTuiHuanHuo.setText( mUser.refund_order_cnt);
            mBadgeTuiHuanHuo.show();
        }
    }
}
