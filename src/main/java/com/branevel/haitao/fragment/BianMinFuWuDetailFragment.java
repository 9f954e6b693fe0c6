/*
 * Shows one branch's name, like count and banner, and lets a logged-in user recommend it once. For
 * logged-in users, onActivityCreated first asks the server whether this branch is already
 * recommended, filling mRecommend, and builds the screen only if that succeeds; otherwise the
 * screen is built at once with mRecommend at its defaults. The recommend icon checks
 * mRecommend.isRecommend before sending SetRecommend, which updates the same object, so the new
 * like count is read from it.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

public class BianMinFuWuDetailFragment extends BaseFragment
{
    /**
     * Header text shown by createControl; a caller may replace it before the fragment is
     * displayed.
     */
    public String mTitle = "商家详情";
    /**
     * Must be set before onActivityCreated, because both the request and createControl read it
     * without checks.
     */
    public Branch mBranch;
    /**
     * False removes the recommend icon and count with GONE, so they take no space.
     */
    public boolean mbCanRecommend = true;
    /**
     * Shared by the IsRecommend check, the click handler and SetRecommend, which all read or fill
     * this one object.
     */
    private Recommend mRecommend = new Recommend();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bianminfuwu_detail, container, false);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (Global.isLogined())
        {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            Recommend.IsRecommend(Global.uid, Global.token, mBranch.bid, "0", mRecommend, new ObjectHttpResponseHandler()
            {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
                {
                    spinner.hide();
                    // If the check fails the screen is never built, so title, name and banner stay
                    // unset.
                    if (isSuccess)
                    {
                        createControl();
                    }
                    else
                    {
                        Constant.Toast(mActivity, statusCode);
                    }
                }
            });
        }
        else
        {
            createControl();
        }
    }

    private void createControl()
    {
        final TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        viewTitle.setText(mTitle);

        TextView idTitle = (TextView) mActivity.findViewById(R.id.idTitle);
        idTitle.setText(mBranch.b_name);

        final TextView idAddress = (TextView) mActivity.findViewById(R.id.idAddress);

        final TextView recommendCount = (TextView) mActivity.findViewById(R.id.recommendCount);
        recommendCount.setText(mBranch.b_like);

        final ImageView imageViewRecomend = (ImageView) mActivity.findViewById(R.id.imageViewRecomend);
        imageViewRecomend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Already recommended: a toast only, with no request sent.
                if(mRecommend.isRecommend)
                {
                    //already recommended
                    Constant.Toast(mActivity, mActivity.getString(R.string.already_recommended_shop));
                }
                else if (mActivity.isLogined())
                {
                    final WaitDialog spinner = new WaitDialog(mActivity);
                    spinner.show();

                    Recommend.SetRecommend(Global.uid, Global.token, mBranch.bid, "0", "0", "0", "0", "1", "", mRecommend, new ObjectHttpResponseHandler()
                    {
                        @Override
                        public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
                        {
                            spinner.hide();
                            if (isSuccess)
                            {
                                // The new count comes from mRecommend as filled by the response,
                                // not from mBranch.
                                recommendCount.setText(mRecommend.count_like);
                            }
                            else
                            {
                                switch (statusCode)
                                {
                                    // Status 505 is shown with the same already-recommended
                                    // message as the local check.
                                    case 505:
                                        Constant.Toast(mActivity, mActivity.getString(R.string.already_recommended_shop));
                                        break;
                                    default:
                                        Constant.Toast(mActivity, statusCode);
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        });

        ImageView banner = (ImageView) mActivity.findViewById(R.id.idBmfw_banner_imageView);
        // The banner height is two thirds of the screen width using integer division, for example
        // 1000 gives 666.
        int nHeight = mActivity.mGWidth * 2 / 3;

        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = nHeight;
        banner.setLayoutParams(params);
        banner.requestLayout();

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Memory and disk caching let the banner reload without downloading again when the screen
        // is opened again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

        imageLoader.displayImage(mBranch.b_largeimage, banner, options);

        if (mbCanRecommend == true)
        {
            imageViewRecomend.setVisibility(View.VISIBLE);
            recommendCount.setVisibility(View.VISIBLE);
        }
        else
        {
            imageViewRecomend.setVisibility(View.GONE);
            recommendCount.setVisibility(View.GONE);
        }
    }
}
