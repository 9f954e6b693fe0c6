/*
 * A rating screen for one order. Three top rows of five stars each record a mark of 20 to 100, and
 * a scrollable list gives each product in mOrderHistory its own star row and comment box. Each
 * product entry is a Recommend object that its row's listeners edit in place. Tapping OK sends
 * those Recommend objects and the three top marks to Recommend.SetRecommendList. On success the
 * form pane gives way to a success pane that shows the returned mark. mOrderHistory must be
 * assigned before onActivityCreated starts the background build that reads it.
 */
package com.branevel.haitao.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.network.object.OrderProduct;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class MyDingDanCommentFragment extends BaseFragment {

    /**
     * Shows the mark from the submit result once a submit succeeds.
     */
    private TextView mTxtCount;
    /**
     * The order being rated. It is read by the background build started from onActivityCreated, so
     * it must be set before then. If it is null or has no orderdetail, the form has no product
     * rows.
     */
    public OrderHistory mOrderHistory;
    /**
     * Holds one Recommend per product row, each changed in place by its row's listeners and handed
     * to SetRecommendList on OK. The field is final, so a rebuild clears it rather than replacing
     * it.
     */
    private final ArrayList<Recommend> mRecommendList = new ArrayList<Recommend>();
    /**
     * Vertical container for the product rows. It is attached to mScrollRecommendPart only after
     * building ends.
     */
    private LinearLayout mBodyView;

    /**
     * Holds the row holders in the same order as mRecommendList. Here they are only appended and
     * cleared.
     */
    private ArrayList<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    /**
     * Stars of the first top row; tapping them sets mStarMark.
     */
    private ImageView mImgStar01;
    private ImageView mImgStar02;
    private ImageView mImgStar03;
    private ImageView mImgStar04;
    private ImageView mImgStar05;
    /**
     * Submit control; each tap sends the current marks and comments.
     */
    private View mViewOk;

    /**
     * Form and success panes. A successful submit hides the first and shows the second, and a
     * failure leaves both as they are.
     */
    private View mViewMain;
    private View mViewSuccess;

    private Button mGoHomeBtn;

    /**
     * Scroll area that receives mBodyView as its single child.
     */
    private ScrollView mScrollRecommendPart;

    // 推荐
    private ImageView mImgStarTuiJian01;
    private ImageView mImgStarTuiJian02;
    private ImageView mImgStarTuiJian03;
    private ImageView mImgStarTuiJian04;
    private ImageView mImgStarTuiJian05;

    // 描述
    private ImageView mImgStarMiaoShu01;
    private ImageView mImgStarMiaoShu02;
    private ImageView mImgStarMiaoShu03;
    private ImageView mImgStarMiaoShu04;
    private ImageView mImgStarMiaoShu05;


    /**
     * Marks for the three top rows. Each stays 0 until a star in its row is tapped, then holds 20
     * times that star's position, so the third star gives 60. The values are sent as they stand
     * when OK is tapped.
     */
    private int mStarMark = 0;
    private int mStarMarkTuiJian = 0;
    private int mStarMarkMiaoShu = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mydingdan_comment, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false in every case; what the caller does with that value is decided outside
        // this class.
        return false;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView)mActivity.findViewById(R.id.main_title)).setText("\u8bc4\u4ef7");

        // These lookups go through the activity rather than the fragment's root view. They rely on
        // the layout from onCreateView already being attached, which holds by the time
        // onActivityCreated runs.
        mViewMain = mActivity.findViewById(R.id.view_main);
        mViewSuccess = mActivity.findViewById(R.id.view_success);

        // Top
        mTxtCount = (TextView)mActivity.findViewById(R.id.idCount);
        // The same five ids appear again inside every product row layout. These lookups run before
        // any row has been added, so they resolve to the top row only.
        mImgStar01 = (ImageView)mActivity.findViewById(R.id.idImgStar01);
        mImgStar02 = (ImageView)mActivity.findViewById(R.id.idImgStar02);
        mImgStar03 = (ImageView)mActivity.findViewById(R.id.idImgStar03);
        mImgStar04 = (ImageView)mActivity.findViewById(R.id.idImgStar04);
        mImgStar05 = (ImageView)mActivity.findViewById(R.id.idImgStar05);

        mImgStarTuiJian01 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_tuijian_start1_imageview);
        mImgStarTuiJian02 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_tuijian_start2_imageview);
        mImgStarTuiJian03 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_tuijian_start3_imageview);
        mImgStarTuiJian04 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_tuijian_start4_imageview);
        mImgStarTuiJian05 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_tuijian_start5_imageview);

        mImgStarMiaoShu01 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_miaoshu_start1_imageview);
        mImgStarMiaoShu02 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_miaoshu_start2_imageview);
        mImgStarMiaoShu03 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_miaoshu_start3_imageview);
        mImgStarMiaoShu04 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_miaoshu_start4_imageview);
        mImgStarMiaoShu05 = (ImageView)mActivity.findViewById(R.id.mydingdan_comment_miaoshu_start5_imageview);

        mScrollRecommendPart = (ScrollView)mActivity.findViewById(R.id.idScrollRecommendPart);

        // Each star listener stores its row's mark and then redraws the row. Star n gives a mark
        // of 20*n: for example, the fourth star sets 80 and selects stars one to four.
        mImgStar01.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMark = 20;
                        setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 1);
                    }
                }
        );

        mImgStar02.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMark = 40;
                        setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 2);
                    }
                }
        );

        mImgStar03.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMark = 60;
                        setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 3);

                    }
                }
        );

        mImgStar04.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMark = 80;
                        setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 4);

                    }
                }
        );

        mImgStar05.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMark = 100;
                        setStarView(mImgStar01, mImgStar02, mImgStar03, mImgStar04, mImgStar05, 5);
                    }
                }
        );

        // The mStarMarkTuiJian row follows the same rule: 20 per star, up to 100 for the fifth.
        mImgStarTuiJian01.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkTuiJian = 20;
                        setStarView(mImgStarTuiJian01, mImgStarTuiJian02, mImgStarTuiJian03, mImgStarTuiJian04, mImgStarTuiJian05, 1);
                    }
                }
        );
        mImgStarTuiJian02.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkTuiJian = 40;
                        setStarView(mImgStarTuiJian01, mImgStarTuiJian02, mImgStarTuiJian03, mImgStarTuiJian04, mImgStarTuiJian05, 2);
                    }
                }
        );
        mImgStarTuiJian03.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkTuiJian = 60;
                        setStarView(mImgStarTuiJian01, mImgStarTuiJian02, mImgStarTuiJian03, mImgStarTuiJian04, mImgStarTuiJian05, 3);
                    }
                }
        );
        mImgStarTuiJian04.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkTuiJian = 80;
                        setStarView(mImgStarTuiJian01, mImgStarTuiJian02, mImgStarTuiJian03, mImgStarTuiJian04, mImgStarTuiJian05, 4);
                    }
                }
        );
        mImgStarTuiJian05.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkTuiJian = 100;
                        setStarView(mImgStarTuiJian01, mImgStarTuiJian02, mImgStarTuiJian03, mImgStarTuiJian04, mImgStarTuiJian05, 5);
                    }
                }
        );

        // The mStarMarkMiaoShu row follows the same 20-per-star rule.
        mImgStarMiaoShu01.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkMiaoShu = 20;
                        setStarView(mImgStarMiaoShu01, mImgStarMiaoShu02, mImgStarMiaoShu03,
                                mImgStarMiaoShu04, mImgStarMiaoShu05, 1);
                    }
                }
        );
        mImgStarMiaoShu02.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkMiaoShu = 40;
                        setStarView(mImgStarMiaoShu01, mImgStarMiaoShu02, mImgStarMiaoShu03,
                                mImgStarMiaoShu04, mImgStarMiaoShu05, 2);
                    }
                }
        );
        mImgStarMiaoShu03.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkMiaoShu = 60;
                        setStarView(mImgStarMiaoShu01, mImgStarMiaoShu02, mImgStarMiaoShu03,
                                mImgStarMiaoShu04, mImgStarMiaoShu05, 3);
                    }
                }
        );
        mImgStarMiaoShu04.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkMiaoShu = 80;
                        setStarView(mImgStarMiaoShu01, mImgStarMiaoShu02, mImgStarMiaoShu03,
                                mImgStarMiaoShu04, mImgStarMiaoShu05, 4);
                    }
                }
        );
        mImgStarMiaoShu05.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStarMarkMiaoShu = 100;
                        setStarView(mImgStarMiaoShu01, mImgStarMiaoShu02, mImgStarMiaoShu03,
                                mImgStarMiaoShu04, mImgStarMiaoShu05, 5);
                    }
                }
        );


        mViewOk = mActivity.findViewById(R.id.idOK);
        mViewOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new dialog is made for each tap. The response callback is the only
                        // place it is dismissed.
                        final WaitDialog spinner = new WaitDialog(mActivity);
                        spinner.show();

                        // Passed to SetRecommendList together with the callback. On success, its
                        // mark is the value the success pane shows.
                        final Recommend resultRecommend = new Recommend();

                        // Sends the per-product list with the three top marks. Each product entry
                        // carries whatever comment text and star mark its row holds at the moment
                        // of the tap, and any mark never tapped is sent as 0.
                        Recommend.SetRecommendList(mRecommendList, mOrderHistory, mStarMark,
                                mStarMarkTuiJian, mStarMarkMiaoShu, resultRecommend,
                                new ObjectHttpResponseHandler() {
                                    @Override
                                    public void onResult(Boolean isSuccess, int statusCode,
                                                         int returnLen, Throwable error) {

                                        // Dismissed before branching, so the dialog closes on
                                        // failure as well as success.
                                        spinner.dismiss();

                                        if (isSuccess) {
                                            // mark is a boxed Double, so toString gives text such
                                            // as "80.0" for a mark of 80.
                                            mTxtCount.setText(resultRecommend.mark.toString());
                                            mTxtCount.setTextColor(getResources().getColor(R.color.button_default_color));
                                            mViewMain.setVisibility(View.GONE);
                                            mViewSuccess.setVisibility(View.VISIBLE);
                                        } else {
                                            // On failure only a message built from statusCode is
                                            // shown. The form stays visible with its entries, so
                                            // OK can be tapped again.
                                            Constant.Toast(mActivity, statusCode);
                                        }
                                    }
                                }
                        );
                    }
                }
        );

        mGoHomeBtn = (Button)mActivity.findViewById(R.id.btnGoHome);
        mGoHomeBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The home header is set before the push, so the fragment has it when it
                        // is shown.
                        HomeFragment fragment = new HomeFragment();

                        fragment.mIntHeaderCategory = MainActivity.HOME_HEADER;

                        // The tag is the home tab's label followed by the fixed text "haitao"; the
                        // two boolean flags are handled by pushFragments.
                        mActivity.pushFragments(MainActivity.TAB_LABEL[MainActivity.TAB_INDEX_HOME] + "haitao",
                                fragment, true, true);
                        // The tab bar is switched to home after the push.
                        mActivity.setCurrentTab(MainActivity.TAB_INDEX_HOME);
                    }
                }
        );

        // A ScrollView accepts a single direct child, so all product rows go into this one
        // vertical container. A new view builds its rows afresh.
        mRecommendList.clear();
        mHolderList.clear();
        // The container is created before initUI, because the background build adds rows to it.
        mBodyView = new LinearLayout(mActivity);
        mBodyView.setOrientation(LinearLayout.VERTICAL);

        // Rows are built last, after every listener above is set. initUI returns at once, and the
        // rows appear only when its background task finishes.
        initUI();
    }

    /**
     * References to one product row's widgets, kept so that row's listeners can redraw its own
     * five stars.
     */
    public class ViewHolder {
        public TextView productName;
        public TextView productUnit;
        public TextView productCount;
        public EditText everyComment;

        public ImageView imgStar01;
        public ImageView imgStar02;
        public ImageView imgStar03;
        public ImageView imgStar04;
        public ImageView imgStar05;
    }

    /**
     * Shows a wait dialog while generateScrollPart runs in AsyncTask's doInBackground.
     * onPostExecute then dismisses the dialog and attaches mBodyView. The container goes into the
     * scroll view in one step after the loop, whether the loop finished or stopped early.
     */
    private void initUI() {
        final WaitDialog spinner = new WaitDialog(mActivity);

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                spinner.show();
            }
            @Override
            protected Object doInBackground(Object... params) {
                generateScrollPart();

                return null;
            }

            @Override
            protected void onPostExecute(Object res) {
                // onPostExecute runs only after doInBackground has returned, so every row that was
                // built is already in mBodyView when it is attached.
                spinner.dismiss();
                mScrollRecommendPart.addView(mBodyView);
            }
        }.execute();


    }

    /**
     * Builds one Recommend and one inflated row for each orderdetail entry. Both are appended in
     * the same loop, so entry i of mRecommendList, mHolderList and the rows in mBodyView refer to
     * the same product. If mOrderHistory or its orderdetail is null, nothing is added and the
     * submitted list is empty.
     */
    private void generateScrollPart() {
        try {
            if (mOrderHistory != null && mOrderHistory.orderdetail != null) {

                for (int i = 0; i< mOrderHistory.orderdetail.size(); i++) {
                    OrderProduct orderProductItem = mOrderHistory.orderdetail.get(i);

                    final Recommend recommend = new Recommend();
                    // A fresh entry starts with an empty comment and 0 for all three marks. Only
                    // mark is changed later, by this row's stars, so mark_tuijian and mark_miaoshu
                    // stay 0 for product entries.
                    recommend.isRecommend = true;
                    recommend.comment = "";
                    // If mUser is null, this line throws and the catch below ends the loop.
                    recommend.user_name = mActivity.mUser.u_name;
                    recommend.p_name = orderProductItem.p_name;
                    recommend.mark = 0d;
                    recommend.mark_tuijian = 0d;
                    recommend.mark_miaoshu = 0d;
                    recommend.count_like   = "";
                    recommend.count_dislike  = "";

                    mRecommendList.add(recommend);

                    LayoutInflater inflater = (LayoutInflater) mActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // With a null parent, the row root's XML layout params are dropped.
                    // mBodyView.addView then applies a vertical LinearLayout's defaults: full
                    // width, wrapped height.
                    View view = inflater.inflate(R.layout.order_recommend_item, null);

                    // holder and recommend are final locals, so each row's listeners below capture
                    // this row's pair and not the last pair built.
                    final ViewHolder holder = new ViewHolder();

                    holder.productName = (TextView)view.findViewById(R.id.idTxtProName);
                    holder.productUnit = (TextView)view.findViewById(R.id.idTxtUnit);
                    holder.productCount = (TextView)view.findViewById(R.id.idTxtCount);
                    holder.everyComment  = (EditText) view.findViewById(R.id.idEdtComment);

                    holder.imgStar01 = (ImageView)view.findViewById(R.id.idImgStar01);
                    holder.imgStar02 = (ImageView)view.findViewById(R.id.idImgStar02);
                    holder.imgStar03 = (ImageView)view.findViewById(R.id.idImgStar03);
                    holder.imgStar04 = (ImageView)view.findViewById(R.id.idImgStar04);
                    holder.imgStar05 = (ImageView)view.findViewById(R.id.idImgStar05);

                    holder.productName.setText(orderProductItem.p_name);
                    // The unit and the count fill two separate text views, and the unit text
                    // carries the " * " joiner between them.
                    holder.productUnit.setText(orderProductItem.pu_name + " * ");
                    holder.productCount.setText(orderProductItem.pu_count);

                    // Only afterTextChanged does work. It copies the whole current text into this
                    // row's recommend, so the latest edit is what OK sends, and clearing the box
                    // leaves an empty string.
                    holder.everyComment.addTextChangedListener(
                            new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }
                                @Override
                                public void afterTextChanged(Editable s) {
                                    recommend.comment = (s.toString());
                                }
                            }
                    );

                    // Row stars use the top rows' rule: star n selects stars 1 to n and sets this
                    // product's mark to 20*n, so the second star gives 40d.
                    holder.imgStar01.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setStarView(holder.imgStar01,
                                                holder.imgStar02,
                                                holder.imgStar03,
                                                holder.imgStar04,
                                                holder.imgStar05,
                                                1);
                                    recommend.mark = 20d;
                                }
                            }
                    );


                    holder.imgStar02.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setStarView(holder.imgStar01,
                                                holder.imgStar02,
                                                holder.imgStar03,
                                                holder.imgStar04,
                                                holder.imgStar05,
                                                2);
                                    recommend.mark = 40d;
                                }
                            }
                    );
                    holder.imgStar03.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setStarView(holder.imgStar01,
                                                holder.imgStar02,
                                                holder.imgStar03,
                                                holder.imgStar04,
                                                holder.imgStar05,
                                                3);
                                    recommend.mark = 60d;
                                }
                            }
                    );
                    holder.imgStar04.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    setStarView(holder.imgStar01,
                                                holder.imgStar02,
                                                holder.imgStar03,
                                                holder.imgStar04,
                                                holder.imgStar05,
                                            4);
                                    recommend.mark = 80d;
                                }
                            }
                    );
                    holder.imgStar05.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setStarView(holder.imgStar01,
                                                holder.imgStar02,
                                                holder.imgStar03,
                                                holder.imgStar04,
                                                holder.imgStar05,
                                            5);

                                    recommend.mark = 100d;
                                }
                            }
                    );


                    // The holder is appended in the same pass as its recommend and its view, which
                    // keeps index i aligned across all three.
                    mHolderList.add(holder);
                    mBodyView.addView(view);
                }
            }
        } catch (Exception ex) {
            String tString = ex.toString();
            tString += " ";

        }
    }

    /**
     * Selects stars 1 to starIndex of one row and clears the rest, so a lower tap after a higher
     * one shrinks the selection: tapping 4 and then 2 leaves only v1 and v2 selected. A starIndex
     * outside 1 to 5 matches no case and leaves all five unchanged. Only the selected state is set
     * here; each caller stores the mark itself.
     */
    private void setStarView(ImageView v1, ImageView v2, ImageView v3, ImageView v4, ImageView v5, int starIndex) {
        switch (starIndex) {
            case 1:
                v1.setSelected(true);
                v2.setSelected(false);
                v3.setSelected(false);
                v4.setSelected(false);
                v5.setSelected(false);
                break;
            case 2:
                v1.setSelected(true);
                v2.setSelected(true);
                v3.setSelected(false);
                v4.setSelected(false);
                v5.setSelected(false);
                break;
            case 3:
                v1.setSelected(true);
                v2.setSelected(true);
                v3.setSelected(true);
                v4.setSelected(false);
                v5.setSelected(false);
                break;
            case 4:
                v1.setSelected(true);
                v2.setSelected(true);
                v3.setSelected(true);
                v4.setSelected(true);
                v5.setSelected(false);
                break;
            case 5:
                v1.setSelected(true);
                v2.setSelected(true);
                v3.setSelected(true);
                v4.setSelected(true);
                v5.setSelected(true);
                break;
        }
    }

}
