/*
 * Shows four entry rows, three of them with count badges, and loads their data once through
 * NewFeed.GetNewFeeds for Global.uid and Global.token. onActivityCreated looks up the rows and
 * icons, attaches a BadgeView to three of the icons and calls createLayout. createLayout wires
 * each row to push a detail fragment, then starts onLoadData. The callback sets each badge to the
 * size of its list in mNewFeed, or hides the badge when that list is empty. Three of the click
 * handlers pass a list from that same mNewFeed to the pushed fragment, so what they hand over
 * depends on how far the request has got.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.NewFeed;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

public class NewsFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private LinearLayout mFensiLayout;
    private LinearLayout mPinglunLayout;
    private LinearLayout mZanLayout;
    private LinearLayout mSystemInfoLayout;

    private ImageView mImgFensi;
    private ImageView mImgPinglun;
    private ImageView mImgZan;

    /**
     * These stay null until onActivityCreated. onLoadData's callback relies on them existing,
     * which holds because createLayout runs only after they are created.
     */
    private BadgeView mBadgeViewFensi = null;
    private BadgeView mBadgeViewPinglun = null;
    private BadgeView mBadgeViewZan = null;

    /**
     * Replaced at the start of each onLoadData call, before the request begins, so once
     * createLayout has run the click handlers never see null.
     */
    private NewFeed mNewFeed;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)mActivity.findViewById(R.id.main_title)).setText("消息");

        mFensiLayout = (LinearLayout)mActivity.findViewById(R.id.news_fenxi_linearlayout);
        mPinglunLayout = (LinearLayout)mActivity.findViewById(R.id.news_pinglun_linearlayout);
        mZanLayout = (LinearLayout)mActivity.findViewById(R.id.news_zan_linearlayout);
        mSystemInfoLayout = (LinearLayout)mActivity.findViewById(R.id.news_system_infomation);

        mImgFensi = (ImageView)mActivity.findViewById(R.id.news_fenxi_imageview);
        mImgPinglun = (ImageView)mActivity.findViewById(R.id.news_pinglun_imageview);
        mImgZan = (ImageView)mActivity.findViewById(R.id.news_zan_imageview);

        // Each badge is anchored to one icon found by id. The lookups go through the activity, so
        // these ids must be unique in its view tree.
        mBadgeViewFensi = new BadgeView(mActivity, mActivity.findViewById(R.id.news_fenxi_imageview));
        mBadgeViewPinglun = new BadgeView(mActivity, mActivity.findViewById(R.id.news_pinglun_imageview));
        mBadgeViewZan = new BadgeView(mActivity, mActivity.findViewById(R.id.news_zan_imageview));

        createLayout();
    }
    public void createLayout() {
        mFensiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFensiFragment fragment = new MyFensiFragment();
                // The list is passed by reference as it stands at tap time; a tap made before the
                // request returns hands over whatever mNewFeed holds at that moment.
                fragment.mFensiList = mNewFeed.mFensiList;
                fragment.mbHeaderLayout = true;
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbShowTabBar = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });
        mPinglunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPinglunFragment fragment = new MyPinglunFragment();
                // If this list is non-null, MyPinglunFragment shows it directly, even when it is
                // empty; only a null list makes that fragment fetch its own entries.
                fragment.mCommentList = mNewFeed.mRecommendList;
                fragment.mbHeaderLayout = true;
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbShowTabBar = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });
        mZanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLikeFragment fragment = new MyLikeFragment();
                fragment.mLikeList = mNewFeed.mLikeList;
                fragment.mbHeaderLayout = true;
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbShowTabBar = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });
        mSystemInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three rows, this one hands no data to the fragment it opens.
                MySystemNewsFragment fragment = new MySystemNewsFragment();
                fragment.mbHeaderLayout = true;
                fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment.mbShowTabBar = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            }
        });

        // Loading starts only after all the listeners are set, and every call sends a new request.
        onLoadData();
    }
    public void onLoadData() {
        mNewFeed = new NewFeed();
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        // GetNewFeeds fills the passed NewFeed in place. The callback reads its three lists
        // directly without checking isSuccess, so each list must be non-null even after a failed
        // call.
        NewFeed.GetNewFeeds(Global.uid, Global.token, mNewFeed, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                spinner.dismiss();

                // The badge text is the list size as a string: a list of 3 entries shows "3".
                // invalidate redraws the new text before show, and an empty list hides the badge
                // rather than showing 0.
                if (mNewFeed.mFensiList.size() > 0) {
                    mBadgeViewFensi.setText("" + mNewFeed.mFensiList.size());
                    mBadgeViewFensi.invalidate();
                    mBadgeViewFensi.show();
                } else
                    mBadgeViewFensi.hide();

                if (mNewFeed.mLikeList.size() > 0) {
                    mBadgeViewZan.setText("" + mNewFeed.mLikeList.size());
                    mBadgeViewZan.invalidate();
                    mBadgeViewZan.show();
                } else
                    mBadgeViewZan.hide();

                if (mNewFeed.mRecommendList.size() > 0) {
                    mBadgeViewPinglun.setText("" + mNewFeed.mRecommendList.size());
                    mBadgeViewPinglun.invalidate();
                    mBadgeViewPinglun.show();
                } else
                    mBadgeViewPinglun.hide();
            }
        });
    }
}
