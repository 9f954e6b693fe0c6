/*
 * Shows a pageable list of users in one of two modes, chosen by public fields the creator sets
 * before the view is built. With search non-empty it shows users already in mUserList and pages
 * more in through onLoadUser, tracking mOffset. Otherwise onLoadFensiAndGhuanzhu loads follow
 * relations into mGuanzhuList, tracking first, and sortList rebuilds mUserList from them. Both
 * modes load another page when the last row becomes visible. ContentListAdapter keeps a reference
 * to mUserList, so the loaders change that list in place and then notify the adapter; tapping a
 * row opens TaDeHomeFragment for that user.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.Guanzhu;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.util.ArrayList;

public class UserListFragment extends BaseFragment  {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	public PullToRefreshListView mListViewUser;

    public ContentListAdapter mContentAdapter;
	private String mParam1;
	private String mParam2;

	public String search = "";// 搜索

	/**
	 * uid through order are the filters sent as strings to GetGuanzhuList; type 3 also changes the
	 * title and the row layout.
	 */
	public int uid = 0;
	public int type = 0;
	public int btype = 0;
	public int friendid = 0;
	public int begintime = 0;
	public int endtime = 0;
	public String sort = "gz_id";
	public String order = "desc";
	/**
	 * Start offset of the next follow page; advanced by each page's returned count and reset to 0
	 * on reload.
	 */
	public int first = 0;

	/**
	 * Start offset of the next search page, kept the same way as first.
	 */
	public int mOffset = 0;
	/**
	 * Page size for search requests; follow requests send the same 100 as a string.
	 */
	private final int mLength = 100;
    public ArrayList<User> mUserList = new ArrayList<User>();
    public ArrayList<Guanzhu> mGuanzhuList = new ArrayList<Guanzhu>();


	public static UserListFragment newInstance(String param1, String param2) {
		UserListFragment fragment = new UserListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public UserListFragment() {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_list, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
		viewTitle.setText(search+"用户");
		// For type 3 the title depends on whether uid is 0, replacing the search title.
		if(type==3){
			if(uid==0){
				viewTitle.setText("我的粉丝");
			}else{
				viewTitle.setText("我关注的人");
			}
		}

		mListViewUser = (PullToRefreshListView) mActivity.findViewById(R.id.userlist_listview);
        mContentAdapter = new ContentListAdapter(mActivity, mUserList);
		mListViewUser.setAdapter(mContentAdapter);
		// Search mode starts no load here. It shows the search's users, and the first scroll to the
		// end loads the ones after them.
		if(!search.isEmpty()){
			// The next page starts after the users already shown; with 20 shown, the first scroll
			// load asks from offset 20.
			mOffset = mUserList.size();
			mListViewUser.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					onLoadUser(Global.uid,Global.token, search, mOffset, mLength, false);
				}
			});
		}else{
			mListViewUser.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					onLoadFensiAndGhuanzhu(false);
				}
			});
			// Follow mode loads its first page now, clearing any earlier relations.
			onLoadFensiAndGhuanzhu(true);
		}

		ListView actualListView = mListViewUser.getRefreshableView();

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaDeHomeFragment fragment = new TaDeHomeFragment();
                // Row positions run one ahead of mUserList, so position 1 opens mUserList index 0.
                fragment.mUser = mUserList.get(position - 1);
				fragment.mbHeaderLayout = true;
				fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
				fragment.mbShowTabBar = false;
				fragment.mbShowRightBtn = false;
				fragment.mbShowLeftBtn = true;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
	}

	// 获取用户列表
	void onLoadUser(String uid,String token,String search, int offset, int length, Boolean reload) {
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		// A reload empties the list and starts at offset 0; otherwise the request continues from
		// the offset passed in.
		if(reload) {
			this.mUserList.clear();
            offset = 0;
            mOffset = offset;
		}
		// The page goes into mUserList, the same list the adapter shows, and is requested with the
		// global uid and token.
		User.GetUserList(Global.uid, Global.token, search, offset, length, this.mUserList,new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.dismiss();
				if (isSuccess) {
					// A non-empty page advances mOffset, e.g. 100 plus 40 returned gives 140; an
					// empty page shows end-of-list if rows exist, or no-data if none do.
					if (returnLen > 0) {
						mOffset += returnLen;
					} else {
						if (mUserList.size() > 0) {
							Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
						}
					}
					mContentAdapter.notifyDataSetChanged();
				} else {
                    Constant.Toast(mActivity, statusCode);
				}
			}
		});
	}

	// 获取粉丝列表或关注列表
	void onLoadFensiAndGhuanzhu(Boolean reload) {
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
		if(reload) {
			this.mGuanzhuList.clear();
			first = 0;
		}
        // Every filter is sent as a string; the page starts at first, asks for 100 relations and
        // is added into mGuanzhuList.
        Guanzhu.GetGuanzhuList(""+uid,""+Global.token,""+type,""+btype,""+friendid,""+begintime,""+endtime,sort,order,""+first,"100",this.mGuanzhuList, new ObjectHttpResponseHandler() {
            @Override
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.dismiss();
                if (isSuccess) {
					if(returnLen>0) {
						first += returnLen;
					}else{
						if(mGuanzhuList.size()>0){
							Toast.makeText(mActivity,mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
						}
					}

					// mUserList is rebuilt from every relation loaded so far after each page.
					sortList();

					mContentAdapter.notifyDataSetChanged();
                } else {
                    Constant.Toast(mActivity,statusCode);
                }
				// Runs on both success and failure so the empty view matches mUserList either way.
				refreshView();
            }
        });
    }

	/**
	 * Clears and refills mUserList in place rather than replacing it, since the adapter holds this
	 * same list. With type 3 and friendid 0 each relation yields the followed user; any other
	 * combination yields the follower.
	 */
	public void sortList(){
		mUserList.clear();
		for(int i=0;i<mGuanzhuList.size();i++){
			if(type==3&&friendid==0){//是否是我关注的人
				mUserList.add(mGuanzhuList.get(i).mGuanzhuedUser);
			}else{
				mUserList.add(mGuanzhuList.get(i).mFensiedUser);
			}
		}
	}



	/**
	 * Binds User rows into list elements, reusing views through a ContentViewHolder stored as each
	 * view's tag.
	 */
	public class ContentListAdapter extends BaseAdapter {
		private Activity activity;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		public ArrayList<User> mList;

		public ContentListAdapter(Activity context, ArrayList<User> list) {
			mList = list;
			activity = context;
			// Avatars show the logo drawable while loading and are cached in memory and on disk.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_signup_signin)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ContentViewHolder holder;
			if (v == null) {
				v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.userlist_list_element, null);
				holder = new ContentViewHolder();
				holder.mImgImage = (ImageView) v.findViewById(R.id.userlist_list_item_image_imageview);
				holder.mTxtName = (TextView) v.findViewById(R.id.userlist_list_item_name_textview);
                holder.mTxtBijiCnt = (TextView) v.findViewById(R.id.userlist_list_item_biji_count_textview);
                holder.mTxtFensiCnt = (TextView) v.findViewById(R.id.userlist_list_item_fensi_count_textview);
				holder.mImgGuanzhu = (ImageView) v.findViewById(R.id.userlist_list_item_guanzhu_icon_imageview);
				holder.mTxtGuanzhu = (TextView) v.findViewById(R.id.userlist_list_item_guanzhu_textview);
				v.setTag(holder);
			} else {
				holder = (ContentViewHolder) v.getTag();
			}

            final User user = (User) getItem(position);
            imageLoader.displayImage(user.u_avatar, holder.mImgImage, options);
            holder.mTxtName.setText(user.u_name);

            holder.mTxtBijiCnt.setText(""+user.biji_cnt+"个笔记");
            holder.mTxtFensiCnt.setText(""+user.fensi_cnt+"个粉丝");

            // Both branches set the follow text, listener and icon, so a recycled row does not
            // keep the state of the user it showed before.
            if(user.isGuanzued){
                holder.mTxtGuanzhu.setText("已关注");
                holder.mTxtGuanzhu.setOnClickListener(null);
				holder.mImgGuanzhu.setVisibility(View.GONE);
            }else{
                holder.mTxtGuanzhu.setText("+关注");
                holder.mImgGuanzhu.setVisibility(View.VISIBLE);
				// Final copy of the holder so the response handler can update this row's views.
				final ContentViewHolder holder1=holder;
                holder.mTxtGuanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens unless the activity reports a login; Global.uid and
                        // user.uid must be numeric strings, or parseInt throws.
                        if (mActivity.isLogined()) {
		                    final WaitDialog spinner = new WaitDialog(mActivity);
                            spinner.show();
                            Guanzhu mGuanzhu = new Guanzhu();
                            Guanzhu.SetGuanzhu(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(user.uid), mGuanzhu, new ObjectHttpResponseHandler() {
                                @Override
                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                    // Only a follow that succeeded changes the row's views, and
                                    // user.isGuanzued stays as it was.
                                    if (isSuccess) {
                                        holder1.mTxtGuanzhu.setText("已关注");
                                        holder1.mTxtGuanzhu.setOnClickListener(null);
                                        holder1.mImgGuanzhu.setVisibility(View.GONE);
                                    }
                                    spinner.dismiss();
                                }
                            });
                        }
                    }
                });
            }

			// For type 3 the follow controls are hidden and the two count fields show a signature
			// label and the user's description, overriding what was set above.
			if(type==3){//是否是我关注的人
				holder.mTxtGuanzhu.setVisibility(View.GONE);
                holder.mImgGuanzhu.setVisibility(View.GONE);
                holder.mTxtBijiCnt.setText("个性签名：");
                holder.mTxtFensiCnt.setText(user.u_description);
			}

			return v;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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
			public ImageView mImgImage;
			public TextView mTxtName;
			public TextView mTxtBijiCnt,mTxtFensiCnt;
			public ImageView mImgGuanzhu;
			public TextView mTxtGuanzhu;
		}
	}

	/**
	 * Swaps between the list and the emptyView layout by whether mUserList has any users.
	 */
	public void refreshView(){
		if (mUserList.size() == 0) {
			mListViewUser.setVisibility(View.GONE);
			((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
		} else {
			mListViewUser.setVisibility(View.VISIBLE);
			((LinearLayout) mActivity.findViewById(R.id.emptyView)).setVisibility(View.GONE);
		}
	}
}
