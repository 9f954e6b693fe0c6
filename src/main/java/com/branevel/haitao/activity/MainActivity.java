/*
 * Runs the app's single screen: a TabHost with a home tab and a user tab, whose shared content
 * area shows whichever fragment is on top of the active stack in mStacks. The home tab holds two
 * stacks, "homehaitao" and "homebiji", and the toggle button picks between them. The other screens
 * go through pushFragments and popFragments, and both apply the fragment's BaseFragment flags to
 * the header, side buttons and tab bar. Separately it keeps a local basket table through an
 * ORMLite Dao, stores login ids in AppConfig and Global, plays a fly-to-basket animation on an
 * overlay layer, and supplies list adapters for home categories and filters. onCreate must build
 * mStacks and find the toggle before createTabs runs, because adding the first tab already calls
 * the tab listener that reads both.
 */
package com.branevel.haitao.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.branevel.haitao.R;
import com.branevel.haitao.app.HaitaoApp;
import com.branevel.haitao.db.BusketTable;
import com.branevel.haitao.db.DatabaseHelper;
import com.branevel.haitao.fragment.BaseFragment;
import com.branevel.haitao.fragment.BijiBianjiFragment;
import com.branevel.haitao.fragment.BijiFragment;
import com.branevel.haitao.fragment.HomeFragment;
import com.branevel.haitao.fragment.PaySuccessFragment;
import com.branevel.haitao.fragment.ProductDetailFragment;
import com.branevel.haitao.fragment.ProductListFragment;
import com.branevel.haitao.fragment.SearchFragment;
import com.branevel.haitao.fragment.UserFragment;
import com.branevel.haitao.fragment.UserSignInFragment;
import com.branevel.haitao.network.object.Banner;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.HomeFilter;
import com.branevel.haitao.network.object.HomeFilterRelation;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.AppConfig;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;
import com.branevel.haitao.wxapi.WeiXinConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity {
	/**
	 * Persistent key/value store shared by loadLoginInfo, login, logOut and isFirstLaunch.
	 */
	public final AppConfig appConfig 	= HaitaoApp.config();
	
	public static final int HAITAO_BANNER	= 0;
	public static final int BIJI_BANNER		= 1;
	
	/**
	 * Tab positions. TAB_LABEL and the tab widget hold two entries, at 0 (home) and 1 (user).
	 */
	public static final int TAB_INDEX_HOME 		= 0;
	public static final int TAB_INDEX_CATEGORY 	= 1;
	public static final int TAB_INDEX_FIND 		= 2;
	public static final int TAB_INDEX_BUCKET 	= 3;
	public static final int TAB_INDEX_USER 		= 1;
	/**
	 * Created on first use by getHelper and kept for the activity's lifetime.
	 */
	private DatabaseHelper databaseHelper 		= null;
	public TabHost tHost = null;
	/**
	 * Static, so it is shared by every instance; onCreate resets it to 0.
	 */
	static int tabcount = 0;
	/**
	 * Screen width in pixels, read once in onCreate; FilterContentListAdapter divides it to size
	 * product images.
	 */
	public int mGWidth = 0;
	public int mLeftBtnMode = 0;	// 0 : back, 1: QQ service chat
	public boolean mIsHome = false;	// true while the home fragment shows
	

	public ImageView mRightBtn;
	public RelativeLayout mHeaderLayout;
	public RelativeLayout mHomeHeaderLayout;
	public LinearLayout  mHeaderGroupLayout;
	
	public ArrayList<String> mDistrictList = null;
	/**
	 * Set in onCreate from the helper. It stays null if that lookup throws, and every basket
	 * method below depends on it.
	 */
	public Dao<BusketTable, Integer> mSimpleDao = null;
	
	public boolean mbHomeMainMenu = true;
	public final ArrayList<String>   sliderImageList 	= new ArrayList<String>();
	public final ArrayList<Banner> mBannerList = new ArrayList<Banner>();
	public String mAdvertiseBanner = "";
	public Banner mAdvertise;
	
	public ImageView mLeftBtn;
	public ImageView mBtnSearch;

	public PopupWindow mPopupShareMenu;
	
	/**
	 * Tab tags. The home tab's stacks use "home" plus the suffix "haitao" or "biji" as their
	 * mStacks key, and the user tab uses "user" alone.
	 */
	public static final String[] TAB_LABEL = {
		"home", "user"
	};
	


	/**
	 * Key of the stack now in use, one of "homehaitao", "homebiji" or "user". It is set by the tab
	 * listener and the toggle, and every push, pop and back step reads it.
	 */
	public String mCurrentTab;
	/**
	 * Divider above the tab bar; onShowTabBar shows and hides it together with the tab widget.
	 */
	public static RelativeLayout mTabSeperate;
	

	public User mUser;
	
	/**
	 * Static copy of the running activity, set in onCreate and used by FilterListAdapter to show a
	 * toast.
	 */
	static Context mContext = null;
	
	public static final int CATEGORY_TYPE_HAITAO = 1;
	public static final int CATEGORY_TYPE_BIJI = 2;
	

	ViewPager contentPager;
	IntroducePagerAdapter introAdater;
	
	/**
	 * Values for BaseFragment.mIntHeaderCategory. onChangeHeader shows the home header for
	 * HOME_HEADER and the main header for any other value.
	 */
	public static final int HOME_HEADER 	= 0;
	public static final int MAIN_HEADER 	= 1;
	
	private Typeface font;

    public ToggleButton btnHomeMainMenu;
    
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);   
		
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.activity_main);
        
        mContext = this;
       
        // The field is static, so it is reset here each time the activity is created.
        tabcount = 0;
        
        font = Typeface.createFromAsset(getAssets(), "fonts/Decomart FF 4F.ttf");
    	TextView mTxtSchoolgirl = (TextView) (findViewById(R.id.main_schoolgirl_textview));
    	// Bold variant of the asset font for the title text view.
    	Typeface bold = Typeface.create(font, Typeface.BOLD);
    	mTxtSchoolgirl.setTypeface(bold);
        
        // If the DAO lookup throws, the stack trace is printed and mSimpleDao stays null.
        try {
        	mSimpleDao 	= getHelper().getBusketTableDao();
        } catch (SQLException e) {
        	e.printStackTrace();
        }
        
   
        btnHomeMainMenu = (ToggleButton) findViewById(R.id.home_main_menu_togglebutton);
        // Checked shows the "homehaitao" stack and unchecked shows "homebiji". An existing top
        // fragment is shown again without being pushed a second time. An empty stack gets a fresh
        // root fragment with the home header.
        btnHomeMainMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if(checked)
				{
					// Load HomeFragment
					if(mStacks.get(TAB_LABEL[TAB_INDEX_HOME] + "haitao").size()>0) {
						// shouldAdd is false, so the top fragment is only shown again and the
						// stack size stays the same.
						pushFragments(TAB_LABEL[TAB_INDEX_HOME] + "haitao", mStacks.get(TAB_LABEL[TAB_INDEX_HOME]+ "haitao").lastElement(),false,false);
					} else {
						HomeFragment fragment	= new HomeFragment();
						fragment.mIntHeaderCategory = HOME_HEADER;
						fragment.mbHeaderLayout = true;
						pushFragments(TAB_LABEL[TAB_INDEX_HOME] +"haitao", fragment,false,true);
					}
					// mCurrentTab is updated after the push, so pushFragments works on the tag
					// passed in and not on mCurrentTab.
					mCurrentTab = TAB_LABEL[TAB_INDEX_HOME]+"haitao";
				}
				else
				{
					// Load BijiFragment
					if(mStacks.get(TAB_LABEL[TAB_INDEX_HOME] + "biji").size()>0) {
						pushFragments(TAB_LABEL[TAB_INDEX_HOME] + "biji", mStacks.get(TAB_LABEL[TAB_INDEX_HOME]+ "biji").lastElement(),false,false);
					} else {
						BijiFragment fragment	= new BijiFragment();
						fragment.mIntHeaderCategory = HOME_HEADER;
						fragment.mbHeaderLayout = true;
						pushFragments(TAB_LABEL[TAB_INDEX_HOME] + "biji", fragment,false,true);
					}
					mCurrentTab = TAB_LABEL[TAB_INDEX_HOME]+"biji";
				}
			}
		});

        mTabSeperate = (RelativeLayout) findViewById(R.id.tabSeperate);
        // The stacks must exist before createTabs. The plain "home" key is registered too,
        // although the tab listener always maps the home tab to a suffixed key.
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put(TAB_LABEL[TAB_INDEX_HOME], new Stack<Fragment>());
        mStacks.put(TAB_LABEL[TAB_INDEX_HOME] + "haitao", new Stack<Fragment>());
        mStacks.put(TAB_LABEL[TAB_INDEX_HOME] + "biji", new Stack<Fragment>());
        mStacks.put(TAB_LABEL[TAB_INDEX_USER], new Stack<Fragment>());
       
        tHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before adding tabs when the TabHost is found with findViewById
        // rather than hosted by a TabActivity.
        tHost.setup();
        // This is registered before createTabs. The first addTab makes TabHost select tab 0 and
        // call this listener, and that call pushes the home root fragment.
        tHost.setOnTabChangedListener(listener);
        tHost.getTabWidget().setStripEnabled(false);

		mLeftBtn = (ImageView) findViewById(R.id.leftBtn);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mLeftBtnMode is set by other code: 0 sends a back press, 1 opens a chat with the
				// service account.
				if(mLeftBtnMode == 0)	// back
					MainActivity.this.onBackPressed();
				else if(mLeftBtnMode == 1){	// open QQ chat with service
					try {
						// The account number from the settings is appended to a chat URL scheme.
						// If no installed app handles the URL, startActivity throws
						// ActivityNotFoundException and a long toast is shown instead.
						String qq = Global.mSetting.service_qq;
						String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, "没有QQ安装的. 请安装QQ", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		});
		mRightBtn = (ImageView) findViewById(R.id.rightBtn);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.activity_main_header_layout);
		mHomeHeaderLayout = (RelativeLayout) findViewById(R.id.activity_home_header_layout);
		mHeaderGroupLayout = (LinearLayout) findViewById(R.id.activity_main_header_group_linearlayout);
		
		createTabs();

		// Transparent full-window layer that the fly-to-basket images are drawn on; see
		// createAnimLayout.
		animation_viewGroup = createAnimLayout();
		
		
		//WeiXin share menu
		View view = LayoutInflater.from(this).inflate(R.layout.weixin_share_menu, null);
		// A popup that is not focusable at construction is then made focusable and
		// outside-touchable. The bitmap background is set so outside touches can dismiss it on
		// older platform versions.
		mPopupShareMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupShareMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mPopupShareMenu.setOutsideTouchable(true);
		mPopupShareMenu.setFocusable(true);

		
		
		ImageView mBijiBianjiBtn = (ImageView)findViewById(R.id.main_bijibianji_imageview);
		mBijiBianjiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLogined pushes the sign-in fragment itself when the user is not logged in, so
				// only the logged-in case needs handling here.
				if(isLogined())
				{
					BijiBianjiFragment fragment	= new BijiBianjiFragment();
					fragment.mIntHeaderCategory = MAIN_HEADER;
					fragment.mbShowTabBar = false;
					// Pushed onto the current stack without animation and with the tab bar hidden.
					pushFragments(mCurrentTab, fragment, false, true);
				}
			}
		});
		
		// Width in raw pixels from the default display.
		mGWidth			= getWindowManager().getDefaultDisplay().getWidth();
		// This must run before refreshOrderCountBadge, which builds its User from the Global.uid
		// and Global.token loaded here.
		loadLoginInfo();	// 로그인정보읽기
		
		mBtnSearch = (ImageView)findViewById(R.id.activity_main_search_imageview);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFragment fragment	= new SearchFragment();
				fragment.mbHeaderLayout = false;
				fragment.mbShowTabBar = false;
				// push to fragments stack
				pushFragments(mCurrentTab, fragment, true ,true);				
			}
		});
		
		refreshOrderCountBadge();
	}
	
	/**
	 * Does nothing unless Global reports a login. Otherwise it shows a wait dialog and requests
	 * user info into mUser. The dialog is dismissed on every result, and on failure a toast shows
	 * the status code.
	 */
	public void refreshOrderCountBadge() {
		if(Global.isLogined()) {
			final WaitDialog spinner	= new WaitDialog(MainActivity.this);
			spinner.show();
			mUser	= new User(Global.uid, Global.token);
			mUser.GetUserInfo(new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess,
							int statusCode, int returnLen, Throwable throwable) {
						spinner.dismiss();
	
						if(!isSuccess)
						{
							Constant.Toast(MainActivity.this, statusCode);	// errors
							return;
						}			
					}		
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Copied from the server settings on every resume, so the static pay constants follow the
		// latest settings before any pay call.
		WeiXinConstants.MCH_ID		= Global.mSetting.zhifu_weixin_merchid;
		WeiXinConstants.API_KEY		= Global.mSetting.zhifu_weixin_paysignkey;
		/*
		 * WeiXin Pay
		 */
		if(Global.bWeiXinPayState)
		{
			// show pay result fragment
			PaySuccessFragment fragment	= new PaySuccessFragment();
			fragment.mbShowTabBar = false;
			fragment.mOrderTag	= Global.orderTag;
			fragment.bSuccess	= (Global.nWeiXinPayReturnCode == 0);
			pushFragments(mCurrentTab, fragment, false,true);

			Global.bWeiXinPayState	= false;
		}
		
	}
	/*
	 * update badget view
	 */
	public void updateBadgetView(){
		// Recomputes the basket total from the database and passes it to viewBucketPadge.
		float price		= sumBusketTotalPrice();
		viewBucketPadge(price);
		
	}
	/*
	 * result	: type: float, totalprice from sum
	 * purpose	: sum of totalprice	busket array
	 */
	public float sumBusketTotalPrice()
	{
		// Adds count × price over all rows; for example, rows (2, "10.5") and (1, "3") give 24.0.
		// If the query throws SQLException the result is 0.0. A price string that is not a number
		// throws NumberFormatException, which is not caught here.
		float TotalPrice = 0.0f;
		try {
			List<BusketTable> list = mSimpleDao.queryForAll();
			for(int i= 0; i< list.size(); i++){
				BusketTable elem	= list.get(i);
				int pu_count		= elem.getCount();
				float pu_price		= Float.parseFloat(elem.getPrice());
				TotalPrice += pu_count * pu_price;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return TotalPrice;
	}	
			
	/*
	 * param	: pid, p_type, name, description, image, puid, price, color, size, pu_name (the unit's)
	 * purpose	: Push in activity's busket database
	 */
	public void pushInBusket(String pid, String p_type, String name, String description, String image, String puid, String price, String color, String size, String pu_name){
		try {
			// puid is the lookup key. A new puid gets a new row, and an existing one has its count
			// raised by one, so each puid keeps a single row.
			List<BusketTable> list = mSimpleDao.queryForEq("puid", puid);
			if(list.size() == 0){
				BusketTable busket			= new BusketTable(pid, p_type, name,  description, image, puid, price, color, size, pu_name);
				mSimpleDao.create(busket);
			} else {
				BusketTable busket		= list.get(0);
				busket.changeValue(busket.getCount() + 1);
				mSimpleDao.update(busket);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * param	: puid
	 * purpose	: decrease count in busket database, remove the entry at the last one
	 */
	public void popInBusket(String puid)
	{
		try {
			// A count of 1 deletes the row; for example, a count of 3 becomes 2. An unknown puid
			// changes nothing.
			List<BusketTable> list = mSimpleDao.queryForEq("puid", puid);
			if(list.size() != 0){
				BusketTable busket		= list.get(0);
				if(busket.getCount() == 1)
					mSimpleDao.delete(busket);
				else{
					busket.changeValue(busket.getCount()-1);
					mSimpleDao.update(busket);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	
	/*
	 * param	: product's pu_id, puid
	 * return	: type: int, order count
	 */
	public int getProductOrderCountInBasket(String puid)
	{
		// Returns 0 when the puid has no row or the query fails.
		int i	= 0;
		try {
			List<BusketTable> list = mSimpleDao.queryForEq("puid", puid);
			if(list.size() != 0)
			{	
				BusketTable busket		= list.get(0);
				i = busket.getCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;		
	}
	
	/*
	 * param	: number, type: float
	 * purpose	: show badget from total amount of sum
	 */
	public void viewBucketPadge(float number){
		
	}
	
	/**
	 * Adds the home and user tabs. Both return the same realtabcontent view, so TabHost never
	 * swaps content itself, and fragments are replaced into that container by pushFragments. Each
	 * indicator stores its index as a tag; on touch-up the tab is selected, and returning false
	 * lets normal click handling continue.
	 */
	void createTabs() {
        	LayoutInflater inflater = getLayoutInflater();
        	// home tab
        	TabHost.TabSpec homeSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_HOME]).
        			setIndicator(inflater.inflate(R.layout.tab_home, null)).
        			setContent(new TabHost.TabContentFactory() {

						@Override
						public View createTabContent(String tag) {
							// Same container for every tab; only the fragment inside it changes.
							return findViewById(R.id.realtabcontent);
						}
					});
        	tHost.addTab(homeSpec);
        	
        	// user tab
        	TabHost.TabSpec userSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_USER]).
        			setIndicator(inflater.inflate(R.layout.tab_user, null)).
        			setContent(new TabHost.TabContentFactory() {

						@Override
						public View createTabContent(String tag) {
							return findViewById(R.id.realtabcontent);
						}
					});
        	tHost.addTab(userSpec);

	        
	        int numberOfTabs = tHost.getTabWidget().getChildCount();
			for(int t = 0; t < numberOfTabs; t++) {
				View v = tHost.getTabWidget().getChildAt(t);
				v.setTag(t);
				
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							int curTab = (Integer) v.getTag();
							tHost.setCurrentTab(curTab);
							if(mStacks.get(mCurrentTab).size() > 1)
							{

							}
						}
						return false;
					}
				});
			}
		// This selects home explicitly. If home is already current, TabHost treats it as no
		// change.
		tHost.setCurrentTab(TAB_INDEX_HOME);
	}
	
	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Maps the home tab to the stack chosen by the toggle; for example, home with the
			// toggle unchecked becomes "homebiji". An empty stack gets a root fragment, and a
			// filled one has its top fragment shown again without a push.
			if(tabId.equals(TAB_LABEL[TAB_INDEX_HOME])){
				if(btnHomeMainMenu.isChecked())
					tabId	= tabId+ "haitao";
				else
					tabId	= tabId+ "biji";
			}
			mCurrentTab = tabId;
			if(mStacks.get(tabId).size() == 0)
			{
				
				if(tabId.equals(TAB_LABEL[TAB_INDEX_HOME]+"haitao")|| tabId.equals(TAB_LABEL[TAB_INDEX_HOME]+"biji")) {
					if(btnHomeMainMenu.isChecked())
					{
						// Load HomeFragment
						HomeFragment fragment	= new HomeFragment();
						fragment.mbHeaderLayout = true;
						fragment.mIntHeaderCategory = HOME_HEADER;
						pushFragments(tabId, fragment,false,true);
					}
					else
					{
						// Load BijiFragment
						BijiFragment fragment	= new BijiFragment();
						fragment.mbHeaderLayout = true;
						fragment.mIntHeaderCategory = HOME_HEADER;
						pushFragments(tabId, fragment,false,true);
					}
				} else if(tabId.equals(TAB_LABEL[TAB_INDEX_USER])) {
					UserFragment fragment	= new UserFragment();
					fragment.mIntHeaderCategory = MAIN_HEADER;	// root fragment needs header
					pushFragments(tabId, fragment,false,true);
				}
			}else{
				// Shows the top fragment again without pushing, so the stack keeps its depth when
				// the user returns to a tab.
				pushFragments(tabId, mStacks.get(tabId).lastElement(),false,false);
			}
		}
	};
	
	
	@Override
	public void finish()
	{
		super.finish();
	}
	public void onClick(View v) {
		v.getId();
	}
	

	public void setCurrentTab(int val){
		tHost.setCurrentTab(val);
	}
	
	/*
	 *  Fragment management functions
	 *  tag : tab tag, clip number
	 *  fragment : new fragment need to push, including current fragment
	 */
	public HashMap<String, Stack<Fragment>> mStacks;
	/**
	 * Pushes (when shouldAdd) and shows a fragment on the stack named by tag. The fragment must
	 * extend BaseFragment, because its flags are applied to the activity views before the swap,
	 * and any other type throws ClassCastException. replace() keeps one fragment in the container.
	 * Nothing goes on the FragmentManager back stack, because back navigation is driven by
	 * mStacks.
	 */
	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd){
		// add new fragment to stack
		if(shouldAdd) {
			mStacks.get(tag).push(fragment);
		}
		
		// Header, buttons and tab bar are set before the transaction, so they match the incoming
		// fragment.
		onShowActivityControlByFragment((BaseFragment)fragment);
		
		// fragment transaction
		FragmentManager manager 	= getSupportFragmentManager();
		FragmentTransaction ft 		= manager.beginTransaction();
		if(shouldAnimate)
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		ft.replace(R.id.realtabcontent, fragment);
		// commit() is applied asynchronously, and it throws IllegalStateException if called after
		// the activity has saved its state.
		ft.commit();
	}

	public void popFragmentsWithoutAnimation(){
		// Removes the top entry from the stack only. No transaction runs, so the container keeps
		// showing that fragment until the next push or pop replaces it.
		mStacks.get(mCurrentTab).pop(); // without animation
	}
	/*
	 * load auth info from app config
	 */
	public void loadLoginInfo() {
		// Missing keys give empty strings.
		Global.uid		= appConfig.getString("user_id", "");
		Global.token	= appConfig.getString("token_id", "");	
	}
	
	/**
	 * Stores the ids in Global for this run and in AppConfig for later launches, then raises
	 * Global.isRefresh.
	 */
	public void login(String user_id, String token_id) {
		Global.uid		= user_id;
		Global.token	= token_id;
		appConfig.setString("user_id", Global.uid);
		appConfig.setString("token_id", Global.token);
		Global.isRefresh		= true;
	}
	
	/**
	 * Empties only the current tab's stack before switching to home. The values saved afterwards
	 * are whatever Global.logOut left in Global.uid and Global.token.
	 */
	public void logOut() {
		// remove auth info
		Global.logOut();
		// clear fragments stack

		while(mStacks.get(mCurrentTab).size() >0)
			mStacks.get(mCurrentTab).pop();
		// return root of home tab		
		tHost.setCurrentTab(TAB_INDEX_HOME);
		// save cleared login info to config
		appConfig.setString("user_id", Global.uid);
		appConfig.setString("token_id", Global.token);
		Global.isRefresh		= true;
	}
	
	// Clear stack of current tab until deep
	public void clearTabHistory(int deep){
		// Pops until the stack holds at most deep fragments; for example, size 5 with deep 2 pops
		// 3. Only the stack changes, not what is on screen.
		while(mStacks.get(mCurrentTab).size()>deep)
			mStacks.get(mCurrentTab).pop();
	}
	// goto root of current tab
	public void goCurTabToRoot(){
		// Empties the current stack without a transaction, then selects the home tab, whose
		// listener shows or creates that tab's top fragment.
		while(mStacks.get(mCurrentTab).size()>0)
			mStacks.get(mCurrentTab).pop();
		setCurrentTab(TAB_INDEX_HOME);
	}
	
	// goto root of current tab with animation
	public void goCurTabToRootWithAnimation(){
		// Trims the stack to two, then popFragments shows the bottom one and leaves one entry; for
		// example, size 4 becomes 2 and then 1. The stack needs at least two entries, because
		// popFragments reads index size-2.
		while(mStacks.get(mCurrentTab).size() > 2)
			mStacks.get(mCurrentTab).pop();
		popFragments();
	}
	
	// trigger the pop of the fragment
	public void popFragments() {
		Fragment fragment = null;
		// remove top fragment at mStacks
		// get the previous fragments from mStacks		
		fragment	= mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
		onShowActivityControlByFragment((BaseFragment)fragment);
		
		mStacks.get(mCurrentTab).pop();
		
		
		FragmentManager manager 	= getSupportFragmentManager();
		FragmentTransaction ft 		= manager.beginTransaction();
		// The reverse of the push animation: the new view slides in from the left and the old one
		// slides out to the right.
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	
	/**
	 * Shows or hides the tab widget and its divider, and sets the content's bottom margin to
	 * match. The visibility check skips a layout pass when nothing changes.
	 */
	public void onShowTabBar(boolean flag) {
		FrameLayout layoutRealTabContent	= (FrameLayout)findViewById(R.id.realtabcontent);
		RelativeLayout.LayoutParams params	= (RelativeLayout.LayoutParams) layoutRealTabContent.getLayoutParams();
		
		if(flag) {
			if(tHost.getTabWidget().getVisibility() != View.VISIBLE) {
				tHost.getTabWidget().setVisibility(View.VISIBLE);	
				mTabSeperate.setVisibility(View.VISIBLE);
				
				// 37dp is reserved under the content for the tab bar; at density 2.0 this is 74
				// px.
				float val	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
				params.setMargins(0, 0, 0,(int)val);
				layoutRealTabContent.setLayoutParams(params);
			}
		} else {
			if(tHost.getTabWidget().getVisibility() == View.VISIBLE) {
				tHost.getTabWidget().setVisibility(View.GONE);
				mTabSeperate.setVisibility(View.GONE);
				params.setMargins(0, 0, 0,0);
				layoutRealTabContent.setLayoutParams(params);
				
			}
		}
	}
	
	public void onShowHeader(boolean flag){
		if(flag)
			mHeaderGroupLayout.setVisibility(View.VISIBLE);
		else
			mHeaderGroupLayout.setVisibility(View.GONE);
	}

	/**
	 * Exactly one of the two header layouts is visible at any time.
	 */
	public void onChangeHeader(int header) {
		if(header == HOME_HEADER)  {
			mHeaderLayout.setVisibility(View.GONE);
			mHomeHeaderLayout.setVisibility(View.VISIBLE);
		} else {
			mHeaderLayout.setVisibility(View.VISIBLE);
			mHomeHeaderLayout.setVisibility(View.GONE);
		}
	}
	/*
	 * check logined or not
	 * State		: true: Logined, 	false : Not Logined
	 * if not logined, opens sign-in fragment and returns false
	 */
	public boolean isLogined() {
		// Besides returning the state, this pushes the sign-in fragment onto the current stack,
		// with animation, when the user is not logged in.
		boolean state	= false;
		
		if(!Global.isLogined())	// 登录
		{
			// open UserSignInFragment
			UserSignInFragment fragment	= new UserSignInFragment();
			fragment.mbShowTabBar = false;
			// push to fragments stack
			pushFragments(mCurrentTab, fragment, true,true);
		}
		else
			state	= true;
		
		return state;
	}
	/**
	 * INVISIBLE rather than GONE keeps the button's space in the header layout.
	 */
	public void onShowLeftBtn(boolean flag){
		if(flag) {
			if(mLeftBtn.getVisibility() != View.VISIBLE)
				mLeftBtn.setVisibility(View.VISIBLE);
		}else {
			if(mLeftBtn.getVisibility() == View.VISIBLE)
				mLeftBtn.setVisibility(View.INVISIBLE);
		}
	}
	public void onShowRightBtn(boolean flag){
		if(flag) {
			if(mRightBtn.getVisibility() != View.VISIBLE)
				mRightBtn.setVisibility(View.VISIBLE);
		}else {
			if(mRightBtn.getVisibility() == View.VISIBLE)
				mRightBtn.setVisibility(View.INVISIBLE);
		}
	}
	/*
	 * call onShowTabBar or onChangeHeader function
	 */
	public void onShowActivityControlByFragment(BaseFragment fragment){
		// Every push and pop calls this, so each screen's chrome comes from its own BaseFragment
		// flags.
		onShowTabBar(fragment.mbShowTabBar);
		onShowLeftBtn(fragment.mbShowLeftBtn);
		onShowRightBtn(fragment.mbShowRightBtn);
		onChangeHeader(fragment.mIntHeaderCategory);
		onShowHeader(fragment.mbHeaderLayout);
	}
	
	public void hideKeyboard(){
		// The keyboard is hidden only when some view has focus; otherwise there is no window token
		// to pass.
		View view = this.getCurrentFocus();
	    if (view != null) {  

	    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }		
	}
	
	
	@Override
	public void onBackPressed() {
		hideKeyboard();
		
		// The top fragment handles back first, and true means it consumed the press. The current
		// stack must not be empty, because lastElement throws NoSuchElementException on an empty
		// stack.
		if(!((BaseFragment)mStacks.get(mCurrentTab).lastElement()).onBackPressed()) {
			// identify if we were in the root of current tab
			// if we were in the root, we would finish the activity
			if(mStacks.get(mCurrentTab).size() == 1)
			{
				if(mCurrentTab.equals(TAB_LABEL[TAB_INDEX_HOME] + "biji"))
				{
					super.onBackPressed();
				}
				else if(mCurrentTab.equals(TAB_LABEL[TAB_INDEX_HOME] + "haitao"))
				{
					super.onBackPressed();
				}
				else{
					setCurrentTab(TAB_INDEX_HOME);
				}
			}else {
				// we are not in the root, so pop the fragment and remove the top fragment at our mStacks list
				 popFragments();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the top fragment of the current stack; with an empty stack they are
		// dropped.
		if(!(mStacks.get(mCurrentTab).size() == 0)){
			/*
			 *  pass the result to the top fragment
			 */
			mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
		}
    }	
	
	private void onTouchPager(){
		// On the last intro page it builds the tabs and hides the pager; on any other page it
		// scrolls to the next page. With 26 pages, the last index is 25.
		if(contentPager.getCurrentItem() == introAdater.getCount()-1){
			createTabs();
			contentPager.setVisibility(View.GONE);
		} else {
			contentPager.setCurrentItem(contentPager.getCurrentItem()+1, true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/* 点击增加商品一下子飞进购物车动画效果
	 * @param	drawable		used image for animation
	 * @param	start_width		image's start drawing width
	 * @param	start_height	image's start drawing height
	 * @param	start_location	image's start drawing location
	 * @param	end_location	image's end drawing location
	 * @param	target			badge showing the total price, may be null
	 */
	public void doAnim(Drawable drawable, int start_width, int start_height, int[] start_location, int[] end_location, BadgeView target) {
		// isClean true means a clear of the overlay is pending. In that case the leftover views
		// are removed now, before the new image is added.
		if(!isClean) {
			setAnim(drawable, start_width, start_height, start_location, end_location, target);
		} else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(drawable, start_width, start_height, start_location, end_location, target);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isClean = true;
			}
		}
	}
	 // 创建动画层
    public FrameLayout animation_viewGroup;
    /**
     * Adds a full-size transparent FrameLayout to the window's decor view. Images drawn on it
     * appear above the header and tab bar, and their margins are measured from the window's
     * top-left corner.
     */
    public FrameLayout createAnimLayout() {
            ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView(); 
            FrameLayout animLayout = new FrameLayout(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(lp);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            return animLayout;
    }
	// 向动画层中添加组件
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
	                int[] location, int start_width, int start_height) {
	        // location holds x at index 0 and y at index 1; they become the view's left and top
	        // margins on the overlay.
	        int x = location[0];
	        int y = location[1];
	        vg.addView(view);
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(start_width, start_height);
	        lp.leftMargin = x;
	        lp.topMargin = y;
	        view.setLayoutParams(lp);
	        return view;
	}
	// 将dp转化为px，用于控制图片大小
	private int dip2px(Context context, float dpValue) {
	        // Rounds to the nearest pixel; for example, 10dp at density 1.5 gives 15.5, which
	        // becomes 15.
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Number of fly animations still running. When it returns to 0, the overlay is cleared.
	 */
	private int number = 0;
	private boolean isClean = false;
	/**
	 * What 0, sent by the last animation to end, removes every view from the overlay on the main
	 * thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
				case 0:
					try {
						animation_viewGroup.removeAllViews();
					}catch (Exception e) {}
					isClean = false;
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Length in milliseconds of both the scale and the move.
	 */
	private int AnimationDuration = 1000;
	private void setAnim(Drawable drawable, int start_width, int start_height, int[] start_location, int[] end_location, final BadgeView target) {
        // Shrinks from full size to nothing around a pivot at 10% of the view's width and height.
        Animation mScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        // Fill-after keeps the shrunken end state, so the image does not snap back before the
        // overlay is cleared.
        mScaleAnimation.setFillAfter(true);
        final ImageView iview = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (start_width, start_height);
        iview.setLayoutParams(layoutParams);
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location, start_width, start_height);
        
        view.setAlpha(0.8f);
        // The move is end minus start plus 20 px on each axis; for example, start (100, 800) and
        // end (600, 1200) give (520, 420).
        int endX = end_location[0] - start_location[0] + 20;
        int endY = end_location[1] - start_location[1] + 20;
        Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
        mTranslateAnimation.setDuration(AnimationDuration);
        // true makes both animations share one interpolator.
        AnimationSet mAnimationSet = new AnimationSet(true); 
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                        number++;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                        number--;
                        // The last animation to end marks a clear as pending and queues it on
                        // myHandler.
                        if (number == 0) {
                                isClean = true;
                                myHandler.sendEmptyMessage(0);
                        }   
                        // The total is read from the database after each flight; for example, 24.0
                        // is shown as "￥24.0" when a badge is given.
                        float nPrice = sumBusketTotalPrice();
                        viewBucketPadge(nPrice);
                        if (target != null) {	// show total price on the badge
                        	target.setText(String.format("￥%.1f", nPrice));
                        	target.show();
                        }   
                }
        });
    	view.startAnimation(mAnimationSet);
	}

	@Override
	public void onLowMemory() {
	        // Empties the overlay when memory is low. isClean is raised during the removal and
	        // lowered again after it.
	        isClean = true;
	        try {
	                animation_viewGroup.removeAllViews();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        isClean = false;
	        super.onLowMemory();
	}

	public DatabaseHelper getHelper() {
		// Created lazily with the application context, so it does not hold a reference to this
		// activity.
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(getApplicationContext());
		}
		return databaseHelper;
	}
	
	// erase busket table
	public void clearDB(){
		try {
			// Deletes each row by id, then refreshes the total with updateBadgetView. A query
			// failure leaves the table unchanged.
			List<BusketTable> list = mSimpleDao.queryForAll();
			for(int i= 0; i< list.size(); i++) {
				BusketTable elem		= list.get(i);
				mSimpleDao.deleteById(elem.id);
			}
			updateBadgetView();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// open dialer with number
	public void callPhone(String phoneNumber){
		// An empty number does nothing, and a null one throws. ACTION_DIAL only opens the dialer
		// with the number filled in, so it needs no call permission.
		if(!phoneNumber.isEmpty())
		try {
			String telephoneNumber = "tel:" + phoneNumber;
			Intent i 	= new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse(telephoneNumber));
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.e("MainActivity", "Call failed", e);
		}
	}
	
	public boolean isFirstLaunch(){
		return isFirstLaunch("is_launched");
	}
	
	// true only the first time that it is asked for this key
	public boolean isFirstLaunch(String key){
		// Reads the flag, then always stores false. The first call for a key returns true, and
		// every later call returns false, including calls in later launches.
		boolean isFirsted	= appConfig.getBoolean(key, true);
		appConfig.setBoolean(key, false);
		return isFirsted;
	}
	
	
	// removes entries without puid
	public ArrayList<String> arangeBusketTable(){
		// Deletes every row whose puid is empty. A SQLException stops the loop part-way.
		ArrayList<String> list = new ArrayList<String>();

		try {
			List<BusketTable> tDBList = mSimpleDao.queryForAll();
			for(int i =0; i<tDBList.size(); i++){
				BusketTable elem	= tDBList.get(i);
				if(elem.getPUId().isEmpty()){
					mSimpleDao.deleteById(elem.id);
				
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return list;
	}
	
	// return type : puids array
	public ArrayList<String> getPUIDArrayByBusketTable(){
		// Empty-puid rows are pruned first, so the list holds one puid per remaining row in query
		// order. It is empty when the query fails.
		arangeBusketTable();
			ArrayList<String> list1 = new ArrayList<String>();

			try {
				List<BusketTable> tDBList = mSimpleDao.queryForAll();
				for(int i =0; i<tDBList.size(); i++){
					BusketTable elem	= tDBList.get(i);
					list1.add(elem.getPUId());
				
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		return list1;
	
	}
	
	// return type : just product's array
		public List<BusketTable> getProductArrayByBusketTable(){
			// Pruned the same way. An empty list is returned when the query fails.
			arangeBusketTable();
				List<BusketTable> tDBList = new ArrayList<BusketTable>();
				try {
					tDBList = mSimpleDao.queryForAll();
				} catch (SQLException e) {
					e.printStackTrace();
				} 
				return tDBList;
		}
	

	public CategoryListAdapter initCategoryListAdapter(ArrayList<Category> categoryList) {
		CategoryListAdapter adapter	= new CategoryListAdapter(this, categoryList);	
		return adapter;
	}
	/**
	 * Category names for a list. Row views are reused through a holder stored in the view tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	public class CategoryListAdapter extends BaseAdapter {
		public	ArrayList<Category> mList;
		private Activity activity;

		public CategoryListAdapter(Activity context, ArrayList<Category> list) {
			mList		= list;
			this.activity	= context;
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v			= convertView;
		
			ContentViewHolder holder;
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v	= vi.inflate(R.layout.home_categroy_list_item, null);
				
				holder				= new ContentViewHolder();
				holder.title		= (TextView)v.findViewById(R.id.home_category_list_item_textview);
				
				v.setTag(holder);
			}
			else {
				holder					= (ContentViewHolder)v.getTag();		
			}
			
			Category category		= (Category)getItem(position);
			holder.title.setText(category.c_name);
			
			return v;			
		}	
		public class ContentViewHolder	{
			public TextView title;
		}
	}
	
	public FilterListAdapter getFilterListAdapter(ArrayList<HomeFilter> homeFilters) {
		FilterListAdapter adapter	= new FilterListAdapter(MainActivity.this, homeFilters);	
		return adapter;
	}

	/**
	 * One row per home filter: a title, a "more" button that opens that filter's product list, and
	 * a grid of related items from FilterContentListAdapter.
	 */
	public class FilterListAdapter extends BaseAdapter {
		public	ArrayList<HomeFilter> mList;
		private Activity activity;
		
		public FilterListAdapter(Activity context, ArrayList<HomeFilter> list) {
			mList		= list;
			this.activity	= context;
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v			= convertView;
		
			ContentViewHolder holder;
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v	= vi.inflate(R.layout.home_filter_list_item, null);
				
				holder				= new ContentViewHolder();
				holder.txtTitle		= (TextView)v.findViewById(R.id.home_filter_list_item_name_textview);
				holder.btnMore		= (ImageView)v.findViewById(R.id.home_filter_list_item_gengduo_imageview);
				holder.contentGridView	= (GridView)v.findViewById(R.id.home_filter_list_item_content_gridview);
				v.setTag(holder);
			}
			else {
				holder					= (ContentViewHolder)v.getTag();		
			}
			
			final HomeFilter homeFilter		= (HomeFilter)getItem(position);
			holder.txtTitle.setText(homeFilter.hf_name);

			// Listeners are set again on each call, so a recycled row always acts on the filter
			// now shown in it.
			holder.btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// open product list of this filter
					ProductListFragment fragment	= new ProductListFragment();
					fragment.mIntHeaderCategory = MAIN_HEADER;	// root fragment needs header
					
					((TextView)(findViewById(R.id.main_title))).setText(homeFilter.hf_name);
					fragment.mbShowTabBar		= true;
					fragment.mbHeaderLayout		= true;
					fragment.mbShowLeftBtn		= true;
					fragment.search				= homeFilter.hf_name;
					// hf_id must be a decimal string, or parseInt throws NumberFormatException.
					fragment.hf_id				= Integer.parseInt(homeFilter.hf_id);

					// push to fragments stack
					pushFragments(mCurrentTab, fragment, true,true);
				}				
			});
			FilterContentListAdapter adapter	= new FilterContentListAdapter(MainActivity.this, homeFilter.mHomeFilterRelation);
			holder.contentGridView.setAdapter(adapter);
			
			// fixed listview height
			autoSetHeight(holder.contentGridView);
			// Final copy of the holder, so the anonymous click listener can read it.
			final ContentViewHolder holder1			= holder;	
			holder.contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HomeFilterRelation mHomeFilterRelation	= (HomeFilterRelation)holder1.contentGridView.getAdapter().getItem(position);
					if(mHomeFilterRelation.hfr_type != null){
						// hfr_type "1" opens the product's detail screen and "2" shows a toast. A
						// null type is ignored, and a non-numeric one throws
						// NumberFormatException.
						if(Integer.parseInt(mHomeFilterRelation.hfr_type) == 1){	// products
							
							ProductDetailFragment fragment	= new ProductDetailFragment();
							fragment.mIntHeaderCategory = MAIN_HEADER;	// root fragment needs header

							fragment.mbHeaderLayout			= true;
							fragment.mbShowLeftBtn			= true;
							fragment.mbShowRightBtn			= true;
							fragment.mbShowTabBar			= false;
							// pass the selected product
							fragment.mProduct				= mHomeFilterRelation.mProduct;
							pushFragments(mCurrentTab, fragment, true, true);
						} else if(Integer.parseInt(mHomeFilterRelation.hfr_type) == 2){
							Constant.Toast(mContext, "Coming soon");
						}
					}
				}
			});
			return v;			
		}	
		
		public class ContentViewHolder	{
			public TextView txtTitle;
			public GridView contentGridView;
			public ImageView btnMore;
		}

	    /**
	     * Measures the item at indices 0, 3, 6, … (one per row of three columns) and adds up their
	     * heights; for example, 7 items measure indices 0, 3 and 6, giving three rows. The width
	     * limit is the grid's current width.
	     */
	    public void autoSetHeight(AdapterView listView) {
	        Adapter listAdapter = listView.getAdapter();
	        int totalHeight = 0;
	        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
	        // one measured item per row of three
	        for (int i = 0; i < listAdapter.getCount(); i+=3) {
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	            totalHeight += listItem.getMeasuredHeight();
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        int devidedRow	= (listAdapter.getCount()/3) -1;	// set horizontal space

	        params.height = totalHeight + devidedRow*0;
	        listView.setLayoutParams(params);
	        listView.requestLayout();
	    }
	}

	/**
	 * Grid cells for a filter's related products. Each cell has an image sized from the screen
	 * width, a name, and a price in yuan or points.
	 */
	public class FilterContentListAdapter extends BaseAdapter {
		public	ArrayList<HomeFilterRelation> mList;
		private Activity activity;
		
		public FilterContentListAdapter(Activity context, ArrayList<HomeFilterRelation> list) {
			mList		= list;
			this.activity	= context;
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v			= convertView;
		
			ContentViewHolder holder;
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v	= vi.inflate(R.layout.home_filter_list_item_list_item, null);
				
				holder				= new ContentViewHolder();
				holder.txtTitle		= (TextView)v.findViewById(R.id.home_filter_list_item_list_item_product_name_textview);
				holder.productImage	= (ImageView)v.findViewById(R.id.home_filter_list_item_list_item_product_imageview);
				holder.iconBaoyou	= (ImageView)v.findViewById(R.id.home_filter_list_item_list_item_baoyou_imageview);
				holder.iconHotest	= (ImageView)v.findViewById(R.id.home_filter_list_item_list_item_hotest_imageview);
				holder.txtPrice		= (TextView)v.findViewById(R.id.home_filter_list_item_list_item_product_price_textview);
				v.setTag(holder);
			}
			else {
				holder					= (ContentViewHolder)v.getTag();		
			}
			
			Resources r						= getResources();
			float spaceWithElements 	= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			float spaceWithMargin		= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());

			// Three cells share the screen width minus two 10dp gaps and two 6dp margins, and the
			// height is width / 0.67. For example, 1080 px at density 3 gives (1080 − 60 − 36) / 3
			// = 328 wide and about 489 high.
			float elementWidth		= (mGWidth - 2 * spaceWithElements- 2 * spaceWithMargin)/3;
			float elementHeight		= elementWidth / 0.67f;
			
			holder.productImage.getLayoutParams().width	= (int)elementWidth;
			holder.productImage.getLayoutParams().height= (int)elementHeight;
			holder.productImage.requestLayout();
			
			// An hfr_id of "-1" marks an entry with no product, so text and image are not filled
			// in.
			if(!((HomeFilterRelation)getItem(position)).hfr_id.equals("-1")) {
				Product product		= ((HomeFilterRelation)getItem(position)).mProduct;
				holder.txtTitle.setText(product.p_name);
				// p_type 1 shows the price in yuan; any other type shows the price in points.
				if(Integer.parseInt(product.p_type) == 1)
					holder.txtPrice.setText(product.pu_price + " yuan");
				else	
					holder.txtPrice.setText(product.pu_point + "积分");
				// load product image
				ImageLoader imageLoader 		= ImageLoader.getInstance();
				// Shows the logo while loading and caches the image in memory and on disk.
				DisplayImageOptions options 	= new DisplayImageOptions.Builder()
															.showImageOnLoading(R.drawable.logo_signup_signin)
															.cacheInMemory(true)
															.cacheOnDisk(true)
															.build();

				imageLoader.displayImage(product.p_smallimage, holder.productImage, options);
			}

			return v;			
		}	
		
		public class ContentViewHolder	{
			public TextView txtTitle;
			public ImageView productImage;
			public ImageView iconBaoyou;
			public ImageView iconHotest;
			
			public TextView txtPrice;
		}
    }

	/**
	 * Intro pager. Page n shows the drawable named "intro" + (n + 1), and tapping a page advances
	 * through onTouchPager.
	 */
	class IntroducePagerAdapter extends PagerAdapter {
	    Context mContext = null;

	    public IntroducePagerAdapter(Context cxt) {
	        mContext = cxt;
	    }

	    @Override
	    public int getCount() {
	        // Fixed page count, so drawables "intro1" to "intro26" must all exist.
	        return 26;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	ImageView imv = new ImageView(mContext);
	        Resources resources = mContext.getResources();
	        // getIdentifier returns 0 for a missing name, and getDrawable(0) then throws
	        // Resources.NotFoundException.
	        int resourceId = resources.getIdentifier("intro" + (position + 1), "drawable", mContext.getPackageName());
	        imv.setImageDrawable(resources.getDrawable(resourceId));
	        imv.setScaleType(ImageView.ScaleType.FIT_XY);
	        imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					onTouchPager();
				}
			});
	        ((ViewPager) container).addView(imv, 0);
	        // The ImageView itself is the page key, which is why isViewFromObject compares
	        // identity.
	        return imv;
	    }
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	}
}
