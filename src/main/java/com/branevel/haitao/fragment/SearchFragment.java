/*
 * A search screen that switches between a before-search view, which lists recent keywords from the
 * local database and hot keywords from the server, and an after-search view, which shows one row
 * per result category. Entering or picking a keyword runs searchProcessing. It stores a new
 * keyword, trims the keyword table and rebinds the recent list, then asks SearchHotkey.GetSearch
 * to fill the five result lists and calls processAfterSearch from its callback. Tapping a category
 * row hands that same list object and the current text to a list fragment pushed on the activity's
 * current tab. mKeywordTableList is both the adapter's data and the source for deletes, so any
 * refill or removal must be followed by notifyDataSetChanged or a new adapter.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.db.DatabaseHelper;
import com.branevel.haitao.db.SearchKeywordTable;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.network.object.SearchHotkey;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Holds one of the two Boolean constants below, so the == and != tests elsewhere compare those
     * same values; it starts at the before-search state.
     */
    private Boolean mbCurrentScreen = true;
    /**
     * The two screen states: true means recent and hot keywords are visible, false means result
     * categories are visible.
     */
    private final Boolean BEFORE_SEARCH_STATUS = true;
    private final Boolean AFTER_SEARCH_STATUS = false;
    /**
     * Plain keyword strings of the recent rows; searchProcessing scans it to decide whether a
     * keyword is new, and getKeywordArrayBySearchKeywordTable clears it, so callers reassign it
     * from that method's return value.
     */
    private ArrayList<String> mKeywordList= new ArrayList<String>();
    /**
     * Last non-empty keyword sent to the server; onActivityCreated puts it back into the edit text
     * when the view is rebuilt on the results screen.
     */
    private String mSearchKeyword = "";
    /**
     * The same list object is handed to RecentKeywordListAdapter, so clearing or refilling it here
     * changes what the ListView shows once the adapter is notified or replaced.
     */
    private ArrayList<SearchKeywordTable> mKeywordTableList= new ArrayList<SearchKeywordTable>();
    private EditText mEditTextSearch;
    /**
     * Assigned in onCreateView from the database helper; every insert, delete and query on recent
     * keywords goes through it.
     */
    public Dao<SearchKeywordTable, Integer> mSimpleDao = null;
    private DatabaseHelper databaseHelper = null;
    private TextView mBtnSearch;
    private ImageView mBtnQuxiao;
    private LinearLayout mLayoutRecentKeyword;
    private ListView mListViewRecentKeyword;
    private RecentKeywordListAdapter  mRecentKeywordAdapter;
    private LinearLayout mLayoutBeforeSearch;
    private LinearLayout mLayoutAfterSearch;
    private LinearLayout mLayoutHotKeyword;
    private TextView mBtnClear;
    /**
     * Filled once by the server and kept across view rebuilds; onLoadSearchHotkeyList fetches only
     * while it is empty.
     */
    private ArrayList<SearchHotkey> mSearchHotkeyList = new ArrayList<SearchHotkey>();
    private TextView mTxtSearchResultBiji;
    private TextView mTxtSearchResultBijiMagazine;
    private TextView mTxtSearchResultBijiVideo;
    private TextView mTxtSearchResultProduct;
    private TextView mTxtSearchResultUser;
    private TextView mTxtSearchResultBlank;
    private LinearLayout mLayoutSearchResultBiji;
    private LinearLayout mLayoutSearchResultBijiMagazine;
    private LinearLayout mLayoutSearchResultBijiVideo;
    private LinearLayout mLayoutSearchResultProduct;
    private LinearLayout mLayoutSearchResultUser;
    private LinearLayout mLayoutSearchResultBlank;
    private LinearLayout mLayoutHotKeywordContainer;
    /**
     * Result lists filled by GetSearch and cleared at the start of each search; the click handlers
     * pass these list objects themselves to the list fragments.
     */
    private ArrayList<User> mUserList= new ArrayList<User>();
    private ArrayList<Branch> mBranchList= new ArrayList<Branch>();
    private ArrayList<Branch> mBranchMagazineList= new ArrayList<Branch>();
    private ArrayList<Branch> mBranchVideoList= new ArrayList<Branch>();
    private ArrayList<Product> mProductList= new ArrayList<Product>();


    /**
     * Stores both strings in the argument bundle; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, in which case
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View tView = inflater.inflate(R.layout.fragment_search, container, false);
        mEditTextSearch = (EditText)tView.findViewById(R.id.search_text_edittext);
        mBtnSearch = (TextView)tView.findViewById(R.id.search_search_textview);
        mBtnQuxiao = (ImageView)tView.findViewById(R.id.search_guxiao_imageview);
        mLayoutRecentKeyword = (LinearLayout)tView.findViewById(R.id.search_recent_search_key_linearlayout);
        mBtnClear = (TextView)tView.findViewById(R.id.search_clear_textview);
        mLayoutHotKeyword = (LinearLayout)tView.findViewById(R.id.search_hot_keyword_linearlayout);
        mLayoutHotKeywordContainer = (LinearLayout)tView.findViewById(R.id.search_hot_keyword_container_linearlayout);
        mListViewRecentKeyword = (ListView)tView.findViewById(R.id.search_recent_search_key_listview);

        mLayoutBeforeSearch = (LinearLayout)tView.findViewById(R.id.search_content_before_linearlayout);
        mLayoutAfterSearch = (LinearLayout)tView.findViewById(R.id.search_content_after_linearlayout);

        mTxtSearchResultBiji = (TextView)tView.findViewById(R.id.search_result_biji_textview);
        mTxtSearchResultProduct = (TextView)tView.findViewById(R.id.search_result_product_textview);
        mTxtSearchResultUser = (TextView)tView.findViewById(R.id.search_result_user_textview);
        mTxtSearchResultBlank = (TextView)tView.findViewById(R.id.search_result_blank_textview);
        mLayoutSearchResultUser = (LinearLayout)tView.findViewById(R.id.search_result_user_layout);
        mLayoutSearchResultBiji = (LinearLayout)tView.findViewById(R.id.search_result_biji_layout);
        mLayoutSearchResultProduct = (LinearLayout)tView.findViewById(R.id.search_result_product_layout);
        mLayoutSearchResultBlank = (LinearLayout)tView.findViewById(R.id.search_result_blank_layout);
        mLayoutSearchResultBijiMagazine = (LinearLayout)tView.findViewById(R.id.search_result_biji_magazine_layout);
        mLayoutSearchResultBijiVideo = (LinearLayout)tView.findViewById(R.id.search_result_biji_video_layout);
        mTxtSearchResultBijiMagazine = (TextView)tView.findViewById(R.id.search_result_biji_magazine_textview);
        mTxtSearchResultBijiVideo = (TextView)tView.findViewById(R.id.search_result_biji__video_textview);

        // Each category row opens its own list fragment with the fetched results, a header showing
        // only the left button, and the edit text read at click time, which can differ from
        // mSearchKeyword if the text was changed after the search.
        mLayoutSearchResultProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListFragment fragment1 = new ProductListFragment();
                fragment1.mProductList = mProductList;
                fragment1.search = mEditTextSearch.getText().toString();
                fragment1.mbHeaderLayout = true;
                fragment1.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment1.mbShowLeftBtn = true;
                fragment1.mbShowRightBtn = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment1, true, true);
            }
        });
        // Same pattern as the product row, for the user results.
        mLayoutSearchResultUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserListFragment fragment1 = new UserListFragment();
                fragment1.mUserList = mUserList;
                fragment1.search = mEditTextSearch.getText().toString();
                fragment1.mbHeaderLayout = true;
                fragment1.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment1.mbShowLeftBtn = true;
                fragment1.mbShowRightBtn = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment1, true, true);
            }
        });
        // Same pattern for plain notes.
        mLayoutSearchResultBiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BijiListFragment fragment1 = new BijiListFragment();
                fragment1.mBranchList = mBranchList;
                // Its next page follows all the notes that the search found, of every kind.
                fragment1.mOffset = mBranchList.size() + mBranchMagazineList.size() + mBranchVideoList.size();
                fragment1.search = mEditTextSearch.getText().toString();
                fragment1.mbHeaderLayout = true;
                fragment1.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment1.mbShowLeftBtn = true;
                fragment1.mbShowRightBtn = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment1, true, true);
            }
        });
        // The magazine list starts from the same combined offset as the other note kinds, for
        // example 4 plain, 3 magazine and 2 video notes give an offset of 9.
        mLayoutSearchResultBijiMagazine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BijiListMagazineFragment fragment1 = new BijiListMagazineFragment();
                fragment1.mBranchList = mBranchMagazineList;
                fragment1.mOffset = mBranchList.size() + mBranchMagazineList.size() + mBranchVideoList.size();
                fragment1.search = mEditTextSearch.getText().toString();
                fragment1.mbHeaderLayout = true;
                fragment1.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment1.mbShowLeftBtn = true;
                fragment1.mbShowRightBtn = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment1, true, true);
            }
        });
        mLayoutSearchResultBijiVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BijiListVideoFragment fragment1 = new BijiListVideoFragment();
                fragment1.mBranchList = mBranchVideoList;
                fragment1.mOffset = mBranchList.size() + mBranchMagazineList.size() + mBranchVideoList.size();
                fragment1.search = mEditTextSearch.getText().toString();
                fragment1.mbHeaderLayout = true;
                fragment1.mIntHeaderCategory = MainActivity.MAIN_HEADER;
                fragment1.mbShowLeftBtn = true;
                fragment1.mbShowRightBtn = false;
                mActivity.pushFragments(mActivity.mCurrentTab, fragment1, true, true);
            }
        });

        // Hidden at first because the edit text starts empty; the watcher below shows it as soon
        // as there is text.
        mBtnQuxiao.setVisibility(View.GONE);

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every change, so the clear button is visible exactly while the text is
                // non-empty.
                if(charSequence.toString().isEmpty()){
                    mBtnQuxiao.setVisibility(View.GONE);
                }else{
                    mBtnQuxiao.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        mBtnQuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides this button again.
                mEditTextSearch.setText("");
                mActivity.hideKeyboard();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchProcessing();
            }
        });

        // Gets the DAO, trims and reads the stored keywords into mKeywordTableList, then binds the
        // adapter; the catch still binds an adapter over whatever the list holds so the ListView
        // never lacks one.
        try {
            mSimpleDao = getHelper().getKeywordTableDao();
            // The method clears mKeywordList internally and returns a fresh list, so its result
            // must be assigned here.
            mKeywordList = getKeywordArrayBySearchKeywordTable();
            mRecentKeywordAdapter = new RecentKeywordListAdapter(mActivity, mKeywordTableList);
            mListViewRecentKeyword.setAdapter(mRecentKeywordAdapter);
        } catch (SQLException e) {
            e.printStackTrace();
            mRecentKeywordAdapter = new RecentKeywordListAdapter(mActivity, mKeywordTableList);
            mListViewRecentKeyword.setAdapter(mRecentKeywordAdapter);
        }


        // Deletes every shown row by database id; the lists are cleared only after the whole loop
        // finishes, so if a delete throws, the in-memory lists and the screen stay unchanged.
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    for(int i =0 ; i< mKeywordTableList.size(); i++){
                        mSimpleDao.deleteById(mKeywordTableList.get(i).id);


                    }
                    // Both lists are emptied so the duplicate check and the adapter agree with the
                    // now empty table.
                    mKeywordTableList.clear();
                    mKeywordList.clear();
                    mRecentKeywordAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        });


        mListViewRecentKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes mKeywordTableList because that is the adapter's data; unlike
                // the hot keys, this tap also starts the search.
                mEditTextSearch.setText(mKeywordTableList.get(position).getKeyword());
                searchProcessing();
            }
        });

        return tView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mbCurrentScreen outlives the view. When the view is rebuilt while results were showing,
        // the results screen is restored with the keyword that was searched.
        if(mbCurrentScreen == AFTER_SEARCH_STATUS){
           mEditTextSearch.setText(mSearchKeyword);
            processAfterSearch();
        }


        // Runs on every activity creation; with a cached list it only rebuilds the rows into the
        // new view.
        onLoadSearchHotkeyList();

    }

    @Override
    public boolean onBackPressed() {
        // Returns true after switching from results back to the keyword screen, and false when
        // already there so the caller can handle the press.
        if(mbCurrentScreen != BEFORE_SEARCH_STATUS) {
            mLayoutAfterSearch.setVisibility(View.GONE);
            mLayoutBeforeSearch.setVisibility(View.VISIBLE);
            mbCurrentScreen = BEFORE_SEARCH_STATUS;
            return true;
        }
        return false;
    }


    /**
     * All five result lists are cleared before the keyword is checked, so even an empty keyword
     * wipes the previous results.
     */
    public void searchProcessing(){
        mUserList.clear();
        mBranchList.clear();
        mBranchMagazineList.clear();
        mBranchVideoList.clear();
        mProductList.clear();
         String keyword = mEditTextSearch.getText().toString();
        if(!keyword.isEmpty()) {
            mSearchKeyword = keyword;
            boolean isBeforeSearched = false;
            try {
                // Linear equality scan: a keyword already stored creates no new row, so searching
                // an old keyword does not change its place in the recent list.
                for (int i = 0; i < mKeywordList.size(); i++) {
                    if (keyword.equals(mKeywordList.get(i))) {
                        isBeforeSearched = true;
                    }
                }
                if (!isBeforeSearched) {
                    // Only a new keyword gets a row; the following re-read then trims the table to
                    // five rows.
                    mSimpleDao.create(new SearchKeywordTable(keyword));
                }
                mKeywordList = getKeywordArrayBySearchKeywordTable();
                // A fresh adapter is created over the same refilled mKeywordTableList and set on
                // the ListView.
                mRecentKeywordAdapter = new RecentKeywordListAdapter(mActivity, mKeywordTableList);
                mListViewRecentKeyword.setAdapter(mRecentKeywordAdapter);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The wait dialog is dismissed in the callback whatever isSuccess is, and
            // processAfterSearch also runs on failure, so a failed request with empty lists shows
            // the blank-result row.
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            // Logged-in users send their uid and token; others send empty strings with the same
            // keyword and result lists.
            if(Global.isLogined()){
                SearchHotkey.GetSearch(Global.uid, Global.token, keyword, mUserList, mBranchList, mBranchMagazineList, mBranchVideoList, mProductList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        processAfterSearch();
                        spinner.dismiss();
                    }
                });
            }else{
                SearchHotkey.GetSearch("", "", keyword, mUserList, mBranchList, mBranchMagazineList, mBranchVideoList, mProductList, new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                        processAfterSearch();
                        spinner.dismiss();
                    }
                });
            }
        }else{
            // An empty keyword only shows a toast asking for a keyword; the screen state is left
            // as it was.
            Constant.Toast(mActivity, "请输入搜索关键字");
        }
        // Runs in both branches, so the keyboard closes even when the keyword was empty.
        mActivity.hideKeyboard();
    }

    /**
     * Switches to the results view and shows a category row only when its list has items, each
     * labelled with the edit text in curly quotes.
     */
    public void processAfterSearch(){
        mLayoutAfterSearch.setVisibility(View.VISIBLE);
        mLayoutBeforeSearch.setVisibility(View.GONE);
        mbCurrentScreen = AFTER_SEARCH_STATUS;

        // For example 2 users and no other results show just the user row and hide the blank row.
        if(mUserList.size()>0){
            mTxtSearchResultUser.setText("“"+mEditTextSearch.getText().toString()+"”");
            mLayoutSearchResultUser.setVisibility(View.VISIBLE);
        }else{
            mLayoutSearchResultUser.setVisibility(View.GONE);
        }
        if(mBranchList.size()>0){
            mTxtSearchResultBiji.setText("“"+mEditTextSearch.getText().toString()+"”");
            mLayoutSearchResultBiji.setVisibility(View.VISIBLE);
        }else {
            mLayoutSearchResultBiji.setVisibility(View.GONE);
        }
        if(mBranchMagazineList.size()>0){
            mTxtSearchResultBijiMagazine.setText("“"+mEditTextSearch.getText().toString()+"”");
            mLayoutSearchResultBijiMagazine.setVisibility(View.VISIBLE);
        }else {
            mLayoutSearchResultBijiMagazine.setVisibility(View.GONE);
        }
        if(mBranchVideoList.size()>0){
            mTxtSearchResultBijiVideo.setText("“"+mEditTextSearch.getText().toString()+"”");
            mLayoutSearchResultBijiVideo.setVisibility(View.VISIBLE);
        }else {
            mLayoutSearchResultBijiVideo.setVisibility(View.GONE);
        }
        if(mProductList.size()>0){
            mTxtSearchResultProduct.setText("“"+mEditTextSearch.getText().toString()+"”");
            mLayoutSearchResultProduct.setVisibility(View.VISIBLE);
        }else {
            mLayoutSearchResultProduct.setVisibility(View.GONE);
        }

        // The blank row appears only when all five lists are empty, which is the case after a
        // failed request too.
        if(mUserList.size()==0 && mBranchList.size() == 0 && mProductList.size() == 0 && mBranchMagazineList.size() == 0 && mBranchVideoList.size() == 0){
            mTxtSearchResultBlank.setText("“"+mEditTextSearch.getText().toString()+"”");
            mLayoutSearchResultBlank.setVisibility(View.VISIBLE);
        }else{
            mLayoutSearchResultBlank.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches hot keys only when none are cached; the dialog stays up until the callback.
     */
    public void onLoadSearchHotkeyList(){
        if(mSearchHotkeyList.size() == 0){
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();
            SearchHotkey.GetSearchHotkeyList(mSearchHotkeyList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                    spinner.dismiss();
                    createHotkeyLayout();
                    // An empty reply hides the whole hot-keyword section rather than leaving an
                    // empty heading.
                    if(mSearchHotkeyList.size() == 0){
                        mLayoutHotKeywordContainer.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            // Cached hot keys are laid out again without a request, since a rebuilt view starts
            // with an empty container.
            createHotkeyLayout();
        }
    }
    /**
     * Wraps the hot keys into rows that fill the width: the first pass finds where rows break and
     * the gap for each row, the second builds the rows with those gaps. With validWidth 1000 and
     * widths 300, 300, 300, 200, row one holds the first two with a 400 gap, since 300 + 400 + 300
     * = 1000, and row two holds the last two with a 500 gap.
     */
    public void createHotkeyLayout(){
        ArrayList<TextView> mTextViewList = new ArrayList<TextView>();
        // 15dp of side padding is converted to pixels and taken off both sides of the screen width
        // that the activity supplies.
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, getResources().getDisplayMetrics());
        int validWidth = mActivity.mGWidth - ((int)space)*2;
        ArrayList<Integer> mLeftMarginList = new ArrayList<Integer>();
        int tempWidth = 0;
        int tempCount = 0;
        // First pass: build the hotkey views and compute the left margin that spreads each row evenly
        for(int i=0;i< mSearchHotkeyList.size();i++){
            final TextView mTxtHotkey = new TextView(mActivity);
            mTxtHotkey.setTextColor(Color.parseColor("#9a9a9a"));
            mTxtHotkey.setPadding(35, 15, 35, 15);
            mTxtHotkey.setBackground(getResources().getDrawable(R.drawable.round_border));
            mTxtHotkey.setText(mSearchHotkeyList.get(i).searchword);
            // Passing 0 for both specs measures with UNSPECIFIED, giving the text's natural width
            // for the layout sums below.
            mTxtHotkey.measure(0, 0);
            mTxtHotkey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hot key tap only fills the edit text; the search still needs the search
                    // button.
                    mEditTextSearch.setText(mTxtHotkey.getText());
                }
            });
            mTextViewList.add(mTxtHotkey);
            tempWidth += mTxtHotkey.getMeasuredWidth();
            // A row accepts items while their summed width stays below validWidth minus 150
            // pixels; the item that crosses it starts the next row.
            if(tempWidth<validWidth-150){
                tempCount++;
                // The last item ends its row here because no later item will trigger the break
                // branch.
                if(i == mSearchHotkeyList.size()-1) {
                    mLeftMarginList.add(tempCount > 1 ? (validWidth - tempWidth) / (tempCount - 1) : 0);
                }
            }else{
                // The finished row's gap excludes the current item, which becomes the first of the
                // new row; a row of one item gets a gap of 0.
                mLeftMarginList.add(tempCount > 1 ? (validWidth - (tempWidth-mTxtHotkey.getMeasuredWidth())) / (tempCount - 1) : 0);
                tempWidth = 0;
                tempCount = 1;
                tempWidth += mTxtHotkey.getMeasuredWidth();
            }

        }

        // Second pass: place the hotkey views into rows using the computed margins
        tempWidth = 0;
        tempCount = 0;
        int tempRowCount = 0;
        // Every row layout reuses this one params object, with a 25 pixel top margin between rows.
        LinearLayout mLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 25, 0, 0);
        mLayout.setLayoutParams(params);
        for(int i=0; i< mTextViewList.size();i++){
            TextView mTxtHotkey = mTextViewList.get(i);
            tempWidth += mTxtHotkey.getMeasuredWidth();
            if(tempWidth<validWidth-150){
                tempCount++;
                // The first item of a row gets no margin so the row starts flush left; later items
                // get that row's gap.
                if(tempCount!=1) {
                    LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // tempRowCount counts breaks in the same way as the first pass, so it indexes
                    // that row's gap in mLeftMarginList.
                    paramsTextView.setMargins(mLeftMarginList.get(tempRowCount), 0, 0, 0);
                    mTxtHotkey.setLayoutParams(paramsTextView);
                }
                mLayout.addView(mTxtHotkey);

                // The last row is attached here since no later break will add it.
                if(i== mTextViewList.size()-1){
                    mLayoutHotKeyword.addView( mLayout );
                }
            }else{
                // The finished row is attached and a new row starts with this item, which, being
                // first, keeps no margin.
                tempRowCount++;
                tempWidth = 0;
                tempCount = 0;
                mLayoutHotKeyword.addView(mLayout);
                mLayout = new LinearLayout(mActivity);
                mLayout.setLayoutParams(params);
                mLayout.addView(mTxtHotkey);
                tempCount++;
                tempWidth += mTxtHotkey.getMeasuredWidth();

                if(i== mTextViewList.size()-1){
                    mLayoutHotKeyword.addView( mLayout );
                }
            }

        }
    }
    /**
     * Adapts the recent keyword rows; mList is the fragment's mKeywordTableList itself, so
     * removals there show up after notifyDataSetChanged.
     */
    public class RecentKeywordListAdapter extends BaseAdapter {
        public ArrayList<SearchKeywordTable> mList;
        private Activity activity;

        public RecentKeywordListAdapter(Activity context, ArrayList<SearchKeywordTable> list) {
            mList = list;
            activity = context;
        }

        public class ContentViewHolder{
            public TextView mTxtKeyword;
            public ImageView mImgChart;
            public ImageView mBtnClose;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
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

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View itemView = view;
            final ContentViewHolder holder;

            if (view == null) {
                LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = vi.inflate(R.layout.search_recent_keyword_element, null);
                holder = new ContentViewHolder();
                holder.mTxtKeyword = (TextView)itemView.findViewById(R.id.search_recent_keyword_item_keyword_textview);
                holder.mImgChart = (ImageView)itemView.findViewById(R.id.search_recent_keyword_item_chart_imageview);
                holder.mBtnClose = (ImageView)itemView.findViewById(R.id.search_recent_keyword_item_close_imageview);
                itemView.setTag(holder);
            } else {
                holder = (ContentViewHolder) view.getTag();
            }

            holder.mBtnClose.setTag(position);
            final SearchKeywordTable searchKeywordTable = (SearchKeywordTable)getItem(position);
            holder.mTxtKeyword.setText(searchKeywordTable.getKeyword());

            // Tapping the keyword text only fills the edit text, without running a search.
            holder.mTxtKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEditTextSearch.setText(holder.mTxtKeyword.getText().toString());
                }
            });


            // Deletes one recent keyword from the table and both in-memory lists, then refreshes
            // the fragment's current adapter.
            holder.mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The row is deleted by its database id, then its keyword and the same
                        // position are removed from the lists.
                        mSimpleDao.deleteById(mList.get(position).id);
                        mKeywordList.remove(mList.get(position).getKeyword());
                        // remove(int) drops the row at this position, while the line above removes
                        // the first equal string from mKeywordList.
                        mKeywordTableList.remove(position);
                        mRecentKeywordAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            return itemView;
        }
    }
    /**
     * Creates the helper on first use and reuses it for the life of the fragment.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(mActivity);

        }
        return databaseHelper;
    }

    /**
     * Keeps only the last five rows in queryForAll order: with 7 rows, the rows at indexes 0 and 1
     * are deleted by id.
     */
    public ArrayList<String> arrangeKeywordTable(){
        ArrayList<String> list = new ArrayList<String>();
        try{
            List<SearchKeywordTable> tDBList = mSimpleDao.queryForAll();
            if(tDBList.size()>5){
                for(int i=0;i<tDBList.size()-5;i++){
                    SearchKeywordTable keyword = tDBList.get(i);
                    mSimpleDao.deleteById(keyword.id);
                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Trims the table, then reads it back in reverse query order: rows a, b, c become
     * mKeywordTableList c, b, a and the returned list "c", "b", "a".
     */
    public ArrayList<String> getKeywordArrayBySearchKeywordTable(){

        arrangeKeywordTable();

        ArrayList<String> list = new ArrayList<String>();
        try{
            List<SearchKeywordTable> tDBList = mSimpleDao.queryForAll();
            // The clears come after the query, so if the query throws, both lists keep their old
            // contents and an empty list is returned.
            mKeywordTableList.clear();
            mKeywordList.clear();
            for(int i=0;i<tDBList.size();i++){
                SearchKeywordTable keyword = tDBList.get(tDBList.size() - i - 1);
                mKeywordTableList.add(keyword);
                list.add(keyword.getKeyword());
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
