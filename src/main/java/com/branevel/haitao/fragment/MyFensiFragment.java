/*
 * Shows a list of followers from the `Guanzhu` entries the caller places in `mFensiList` before
 * the fragment's activity is created. `onActivityCreated` sets the shared title and finds the
 * count label and pull-to-refresh list in the activity's view tree. It then calls `onCreateUI`,
 * which copies each entry's user into a separate list, binds it to `ContentListAdapter` and writes
 * the count text. Tapping a row builds a `TaDeHomeFragment` for that user and pushes it onto the
 * activity's current tab. The empty view is shown when the list is null or holds no entries.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Guanzhu;
import com.branevel.haitao.network.object.User;

import java.util.ArrayList;

public class MyFensiFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView mTxtFensiCount;
    private PullToRefreshListView mListView;
    private ContentListAdapter adapter;

    /**
     * Must be assigned before `onActivityCreated` runs. `onCreateUI` reads it once into a new user
     * list, so later changes to it are not shown unless `onCreateUI` is called again.
     */
    public ArrayList<Guanzhu> mFensiList;
    /**
     * Stores the two strings in the fragment's arguments bundle, and `onCreate` reads them back
     * into `mParam1` and `mParam2`. The arguments bundle is kept when the system recreates the
     * fragment.
     */
    public static MyFensiFragment newInstance(String param1, String param2) {
        MyFensiFragment fragment = new MyFensiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyFensiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the plain constructor, and the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_fensi, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView)mActivity.findViewById(R.id.main_title)).setText("新粉丝");
        // Views are looked up through the hosting activity rather than the inflated fragment view,
        // so these ids must be unique within the activity's whole layout at this point.
        mTxtFensiCount = (TextView)mActivity.findViewById(R.id.my_fensi_count_textview);
        mListView = (PullToRefreshListView)mActivity.findViewById(R.id.my_fensi_listview);

        onCreateUI();
    }

    public void onCreateUI(){
        if (mFensiList != null){
            // Built fresh on each call from `mFensiedUser` of every entry, in the same order, so
            // adapter row i matches entry i of `mFensiList`. The click handler reads from this
            // final copy.
            final ArrayList<User> mUserList = new ArrayList<User>();
            for (int i = 0; i < mFensiList.size(); i++) {
                mUserList.add(mFensiList.get(i).mFensiedUser);
            }

            adapter = new ContentListAdapter(mActivity, mUserList);
            mListView.setAdapter(adapter);

            // The number comes from the size of `mFensiList`, so with 3 entries the label reads
            // with 3 in it.
            mTxtFensiCount.setText("你最近涨了" + mFensiList.size() + "个粉丝");

            ListView actualListView = mListView.getRefreshableView();
            actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TaDeHomeFragment fragment = new TaDeHomeFragment();
                    // Subtracts one so that clicked position 1 maps to index 0 of `mUserList`,
                    // position 2 to index 1, and so on.
                    fragment.mUser = mUserList.get(position-1);
                    fragment.mbHeaderLayout = true;
                    fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                    fragment.mbShowTabBar = false;
                    fragment.mbShowRightBtn = false;
                    fragment.mbShowLeftBtn = true;
                    // The flags set above ask for the main header, with only the left button and
                    // no tab bar. The fragment is then pushed onto the stack of the activity's
                    // current tab.
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                }
            });

            //for empty view.
            if (mFensiList.size() == 0)
                ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
        } else {
            ((LinearLayout)mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a list of users to `userlist_list_element` rows. Recycled rows are reused through a
     * `ContentViewHolder` stored as the row's tag.
     */
    public class ContentListAdapter extends BaseAdapter {

        public ArrayList<User> mList;
        private ImageLoader imageLoader=ImageLoader.getInstance();
        /**
         * Rows show the signup logo while an avatar loads. Loaded images are cached both in memory
         * and on disk.
         */
        private DisplayImageOptions options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_signup_signin)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        private Activity activity;

        public ContentListAdapter(Activity context, ArrayList<User> list) {
            mList = list;
            activity = context;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list contents shift.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ContentViewHolder holder;
            // Only a fresh row is inflated and has its child views looked up. A recycled row gets
            // its holder back from the tag set on it here.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.userlist_list_element, null);

                holder = new ContentViewHolder();
                holder.mImgImage = (ImageView)v.findViewById(R.id.userlist_list_item_image_imageview);
                holder.mTxtName = (TextView)v.findViewById(R.id.userlist_list_item_name_textview);
                holder.mTxtBijiCnt = (TextView)v.findViewById(R.id.userlist_list_item_biji_count_textview);
                holder.mTxtFensiCnt = (TextView)v.findViewById(R.id.userlist_list_item_fensi_count_textview);
                holder.mImgGuanzhu = (ImageView)v.findViewById(R.id.userlist_list_item_guanzhu_icon_imageview);
                holder.mTxtGuanzhu = (TextView)v.findViewById(R.id.userlist_list_item_guanzhu_textview);

                v.setTag(holder);
            } else
                holder = (ContentViewHolder) v.getTag();

            User user = (User) getItem(position);
            imageLoader.displayImage(user.u_avatar, holder.mImgImage, options);
            holder.mTxtName.setText(user.u_name);

            holder.mTxtBijiCnt.setText(user.biji_cnt + "个笔记");
            holder.mTxtFensiCnt.setText(user.fensi_cnt + "个粉丝");

            // The follow icon and label are hidden for every row in this list.
            holder.mTxtGuanzhu.setVisibility(View.GONE);
            holder.mImgGuanzhu.setVisibility(View.GONE);

            // The two count fields are then given a signature label and the user's description.
            // These are what each row finally shows, in place of the counts written above.
            holder.mTxtBijiCnt.setText("个性签名：");
            holder.mTxtFensiCnt.setText(user.u_description);

            return v;
        }

        public class ContentViewHolder {
            public ImageView mImgImage;
            public TextView mTxtName;
            public TextView mTxtBijiCnt;
            public TextView mTxtFensiCnt;
            public ImageView mImgGuanzhu;
            public TextView mTxtGuanzhu;
        }
    }
}
