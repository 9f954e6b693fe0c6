/*
 * Base for the app's fragments: it caches the hosting MainActivity, resets that activity's home
 * state and left button whenever a fragment is created, and holds display flags that callers set
 * before pushing a fragment.
 */
package com.branevel.haitao.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.widget.ImageView;

import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;

public class BaseFragment extends Fragment
{
    /**
     * Assigned in onCreate by casting getActivity(), so every subclass must be hosted by
     * MainActivity.
     */
    public MainActivity mActivity;

    public Boolean mbShowTabBar = true;
    public Boolean mbShowLeftBtn = true;
    public Boolean mbShowRightBtn = false;
    public Boolean mbHeaderLayout = true;
    public int mIntHeaderCategory = MainActivity.MAIN_HEADER;

    /**
     * The fragment that pushed this one; AddressListFragment casts it to DingDanJieSuanFragment
     * when an address is picked.
     */
    public BaseFragment orginalFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity) getActivity();

        mActivity.mIsHome = false;
        mActivity.mLeftBtnMode = 0;
        if (mActivity.mLeftBtn != null)
        {
            mActivity.mLeftBtn.setImageResource(R.drawable.icon_return);
        }

        if (mActivity.mIsHome)
        {
        }
    }

    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Sizes the image for three per row across mGWidth with two gaps of space dp, giving width =
     * (mGWidth - 2*gap)/3 and height = width/rate; for example 1080 px and a 30 px gap with rate
     * 1.5 give 340 by 226, and the unrounded width is returned.
     */
    public float autoSizeOfImage(ImageView image, float rate, int space)
    {
        Resources r = getResources();
        float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, r.getDisplayMetrics());
        float elementWidth = (mActivity.mGWidth - (spaceWitElements * 2.0f)) / 3.0f;
        float elementHeight = elementWidth * 1.0f / rate;

        image.getLayoutParams().width = (int) elementWidth;
        image.getLayoutParams().height = (int) elementHeight;
        image.requestLayout();
        return elementWidth;
    }
}
