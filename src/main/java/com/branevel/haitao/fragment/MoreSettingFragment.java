/*
 * Builds the settings screen: a button that calls the activity's logOut, a confirm button that
 * goes back, a cache row that shows and clears cached data, and rows that open the user-info,
 * about-us and account-binding screens. Each row that opens a screen creates the next fragment,
 * sets its header and tab-bar flags, and pushes it onto the current tab through the activity.
 * mUser is only passed along to the user-info screen. getCacheValue turns the size from
 * Global.getCacheSize into a short label.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Global;

public class MoreSettingFragment extends BaseFragment {
    public User mUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_setting, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button BtnBack = (Button) mActivity.findViewById(R.id.btnBackRegister);
        BtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button with id btnBackRegister logs out rather than navigating back.
                mActivity.logOut();
            }
        });

        Button BtnOK = (Button) mActivity.findViewById(R.id.btnOK);
        BtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        TextView textTitle = (TextView) mActivity.findViewById(R.id.main_title);
        textTitle.setText("更多");

        // Final so the click handler below can update this same label after clearing.
        final TextView idClearCacheValue = (TextView) mActivity.findViewById(R.id.idClearCacheValue);
        idClearCacheValue.setText(getCacheValue(Global.getCacheSize(mActivity)));
        LinearLayout idClearCache = (LinearLayout) mActivity.findViewById(R.id.idClearCache);
        idClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputes the size after deleting rather than assuming zero, so any remainder
                // is shown.
                Global.deleteCache(mActivity);
                idClearCacheValue.setText(getCacheValue(Global.getCacheSize(mActivity)));
            }
        });

        LinearLayout mBtnMyInfo = (LinearLayout) mActivity.findViewById(R.id.setting_my_info_linearlayout);
        mBtnMyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in the click does nothing; mUser is passed through unchanged to
                // the next screen.
                if (Global.isLogined()) {
                    UserInfoFragment next = new UserInfoFragment();
                    next.mUser = mUser;
                    // header with back button
                    next.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    next.mbShowTabBar = false;
                    mActivity.pushFragments(mActivity.mCurrentTab, next, true, true);
                }
            }
        });

        LinearLayout idAboutUs = (LinearLayout) mActivity.findViewById(R.id.idAboutUs);
        idAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewFragment next = new WebViewFragment();
                next.mbShowTabBar = false;
                next.mTitle = "关于我们";
                // The page address comes from Global.mSetting, so that setting must be loaded
                // before this row is tapped.
                next.mUrl = Global.mSetting.aboutus_path;
                mActivity.pushFragments(mActivity.mCurrentTab, next, true, true);
            }
        });
        LinearLayout mLayoutUserBind = (LinearLayout) mActivity.findViewById(R.id.setting_account_linearlayout);
        mLayoutUserBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBindFragment next = new UserBindFragment();
                // header with back button
                next.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                next.mbShowTabBar = false;
                mActivity.pushFragments(mActivity.mCurrentTab, next, true, true);
            }
        });
    }

    /**
     * Thresholds are strict and values are truncated by integer division: 3145728 gives "3M", 2048
     * gives "2K", exactly 1048576 gives "1024K", and exactly 1024 gives "1024" with no unit.
     */
    private String getCacheValue(long cache)
    {
        String str;
        if (cache > 1024 * 1024) {
            str = String.valueOf(cache / (1024 * 1024)) + "M";
        }else if (cache > 1024){
            str = String.valueOf(cache / (1024)) + "K";
        }else
        {
            str = String.valueOf(cache);
        }

        return str;
    }
}
