/*
 * Shows a horizontal row of category labels above a frame that holds one ShouzangListFragment,
 * which is swapped through the child fragment manager whenever a label is tapped.
 * onActivityCreated finds the list and the frame, then initCategory fills mLabelList from
 * mLabelArray, binds a CategoryListAdapter and shows the category at mIntCurrentCategory.
 * mIntCurrentCategory is state shared by the tap handler and the adapter. A tap updates it and
 * rebuilds the adapter, so getView repaints the selected label in the button colour and the rest
 * in grey.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.widget.HorizontalListView;

import java.util.ArrayList;

public class MyShouzhangFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private HorizontalListView mListView;

    /**
     * Order matters: each label's index is the position that onShowSubCategory maps to type and
     * btype values, and the number of labels sets each label's width.
     */
    private String[] mLabelArray = {"笔记", "杂志", "视频", "商品"};
    private ArrayList<String> mLabelList = new ArrayList<>();
    private FrameLayout mLayoutContainer;
    /**
     * Index of the selected label. It starts at the first label and is read by getView to pick the
     * highlight.
     */
    private int mIntCurrentCategory = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyShouzhangFragment.
     */
    public static MyShouzhangFragment newInstance(String param1, String param2) {
        MyShouzhangFragment fragment = new MyShouzhangFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MyShouzhangFragment() {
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
        View view = inflater.inflate(R.layout.fragment_my_shouzhang, container, false);
        ((TextView)mActivity.findViewById(R.id.main_title)).setText("我的收藏");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView = (HorizontalListView)mActivity.findViewById(R.id.myshouzang_listview);
        mLayoutContainer = (FrameLayout)mActivity.findViewById(R.id.myshouzang_framelayout);

        initCategory();
    }
    protected void initCategory() {
        // Cleared first because the field outlives the view. If onActivityCreated runs again on
        // the same instance, the four labels would otherwise be appended a second time, giving
        // eight.
        mLabelList.clear();
        for (int i = 0; i < mLabelArray.length; i++) {
            mLabelList.add(mLabelArray[i]);
        }
        CategoryListAdapter mAdapter = new CategoryListAdapter(mActivity, mLabelList);
        mListView.setAdapter(mAdapter);

        // Uses the retained mIntCurrentCategory, so a rebuilt view reopens the last selected label
        // rather than the first.
        onShowSubCategory(mIntCurrentCategory);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntCurrentCategory = position;
                // A fresh adapter makes every label redraw against the new mIntCurrentCategory,
                // which moves the highlight.
                mListView.setAdapter(new CategoryListAdapter(mActivity, mLabelList));
                onShowSubCategory(position);
            }
        });
    }
    /**
     * Positions 0, 1 and 2 set type 2 with btype 1, 2 and 3. Position 3 sets type 1 and leaves
     * btype at the fragment's default. The new fragment replaces whatever sits in the frame, so
     * only one list is shown at a time.
     */
    public void onShowSubCategory(int position) {
        if (mLabelArray.length > 0) {
            ShouzangListFragment fragment = new ShouzangListFragment();
            switch (position) {
                case 0:
                    fragment.type = 2;
                    fragment.btype = 1;
                    break;
                case 1:
                    fragment.type = 2;
                    fragment.btype = 2;
                    break;
                case 2:
                    fragment.type = 2;
                    fragment.btype = 3;
                    break;
                case 3:
                    fragment.type = 1;
                    break;
            }
            // The child fragment manager ties the nested list to this fragment's lifecycle. commit
            // is asynchronous, so the swap takes effect on a later pass of the main thread.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.myshouzang_framelayout, fragment);
            ft.commit();
        }
    }
    /**
     * Draws each label as a fixed-width cell whose colours depend on whether its position equals
     * mIntCurrentCategory.
     */
    public class CategoryListAdapter extends BaseAdapter {
        public ArrayList<String> mList;
        public ArrayList<View> mViewList = new ArrayList<>();
        private Activity activity;

        public CategoryListAdapter(Activity context, ArrayList<String> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {
            public TextView title;
            public LinearLayout mDividerLayout;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ContentViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.home_category_list_item1, null);
                holder = new ContentViewHolder();
                holder.title = (TextView) v
                        .findViewById(R.id.home_category_list_item1_name_textview);
                holder.mDividerLayout = (LinearLayout)v.findViewById(R.id.home_category_list_item1_divider_linearlayout);
                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            String label = (String)getItem(position);
            // Each label gets an equal share of mActivity.mGWidth: with four labels and a width of
            // 1080, each label is 270 wide. requestLayout applies the changed params.
            holder.title.getLayoutParams().width = mActivity.mGWidth / mLabelArray.length;
            holder.title.requestLayout();

            holder.title.setText(label);

            // The selected label gets the button colour on both its text and its divider; the
            // others get a transparent divider and grey text.
            if(mIntCurrentCategory == position) {
                holder.mDividerLayout.setBackgroundColor(getResources().getColor(R.color.button_default_color));
                holder.title.setTextColor(getResources().getColor(R.color.button_default_color));
            } else {
                holder.mDividerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                holder.title.setTextColor(Color.parseColor("#555555"));
            }

            mViewList.add(v);
            return v;
        }
    }
}
