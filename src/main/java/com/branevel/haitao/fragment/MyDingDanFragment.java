/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by a group of order-status
 * codes, and offers each order's actions: view details, pay, delete or return, confirm receipt,
 * comment and courier tracking. The three status radio buttons and the initial mId go through
 * onTypeCheck, which rebuilds mTType and reloads through onLoadOrderHistory. Pages of up to 100
 * orders are fetched into mOrderHistoryList, and mOffset advances by each page's length. After
 * each successful load, mUpdateClockTask starts a once-a-second setTime loop that rebuilds
 * mZhifuButtonLabelList. ContentListAdapter shares mOrderHistoryList and reads the label at the
 * same index for each row's pay button. Paying stages the tapped order's values in fields that the
 * HolderClickListener then copies into a PayModeFragment.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.network.object.OrderProduct;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Order-list screen; its views are looked up through mActivity in createControl rather than
 * through the fragment's own inflated view.
 */
public class MyDingDanFragment extends BaseFragment {

	/**
	 * Public so a caller can change it before onActivityCreated writes it into the activity's main
	 * title view.
	 */
	public String mTitle = "我的订单";
	
    private View mEmptyDingDan;
    private PullToRefreshListView mMyDingDanListView;
    private ContentListAdapter mContentAdapter;
	
	/**
	 * Number of orders fetched so far for the current filter, used as the offset of the next page;
	 * a reload resets it to 0.
	 */
	private int mOffset;
	/**
	 * The same instance is passed to GetOrderList to be filled and to ContentListAdapter as its
	 * mList, so a removal made through either name is seen by both.
	 */
	private final ArrayList<OrderHistory> mOrderHistoryList = new ArrayList<OrderHistory>();
	/**
	 * Order-status codes, as strings, sent as the list filter; onTypeCheck replaces its contents,
	 * and createControl reuses them unchanged when they are already set.
	 */
	private final ArrayList<String> mTType = new ArrayList<String>();
	
	/**
	 * Payment values staged by a row's pay button from the tapped order and copied into
	 * PayModeFragment by the holder click listener.
	 */
	private int mPayMode = PayModeFragment.PAY_WEIXIN;
	private String mSumPrice = "";
	private String mOrderTag = "";
	private String mOrderTitle = "";
	private String mOrderDescription = "";
    
	/**
	 * Only inflates the layout; nothing is wired here because createControl finds the views
	 * through the activity after it is created.
	 */
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mydingdan, container, false);
    }
	
	/**
	 * Always returns false; this fragment takes no back-press action of its own.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title is set and controls wired here because mActivity.findViewById can only find
        // this fragment's views once they are attached to the activity.
        super.onActivityCreated(savedInstanceState);
        
        TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        viewTitle.setText(mTitle);
        
        createControl();
    }
    
    // public
    public User mUser;
    
    /**
     * Radio-button id that picks the first filter when mTType is empty. The default 0 matches no
     * case in onTypeCheck, because Android resource ids are nonzero, so it selects all statuses 0
     * to 5; GET_ALL_ORDER_EXCEPT_FOR_COMPLETED selects 0 to 4.
     */
    public int mId = 0;
    
    /**
     * One pay-button label per order, at the same index as mOrderHistoryList; setTime rebuilds it
     * every second.
     */
    public ArrayList<String> mZhifuButtonLabelList = new ArrayList<String>();
    // end public
    
	public static final int GET_ALL_ORDER_EXCEPT_FOR_COMPLETED = 1;
	
	// Get data
    private void onLoadOrderHistory(ArrayList<String> t_types, int offset, int limit, Boolean reload) {
        final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        
    	if (reload) {
    		mOrderHistoryList.clear();
    		// Both the local argument and the field are reset, so this request and the next page's
    		// offset count from zero.
    		offset = mOffset = 0;
    	}	
        
        // mOrderHistoryList is handed to the request for the fetched orders, and returnLen reports
        // how many this page brought.
        OrderHistory.GetOrderList(Global.uid, Global.token, t_types, offset, limit, mOrderHistoryList, 
                new ObjectHttpResponseHandler() {
                    @Override
                    public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                        // Dismissed before branching, so the dialog closes on success and on
                        // failure alike.
                        spinner.dismiss();
                        if (isSuccess) {
                            if (returnLen > 0) {
                                // Example: a first page of 100 orders makes mOffset 100, so the
                                // next page is requested from offset 100.
                                mOffset += returnLen;
                            } else {
                                // An empty page means either the end of a list that already has
                                // rows or no orders at all, and each case gets its own toast.
                                if (mOrderHistoryList.size() > 0) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_end), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_no_data), Toast.LENGTH_SHORT).show();
                                }
                            }
                            updateContentView();
                            mContentAdapter.notifyDataSetChanged();
                            // Run at once rather than after a second, so setTime builds one label
                            // per loaded order; the task then keeps reposting itself.
                            mUpdateClockTask.run();
                            
                        } else {
                            // The failure path shows the status code's message and still refreshes
                            // the views, but does not start the label clock.
                            Constant.Toast(mActivity, statusCode);
                            updateContentView();
                            mContentAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }
	
	/**
	 * Shows the empty-orders placeholder when no orders are loaded and the list otherwise, so only
	 * one of the two is ever visible.
	 */
	protected void updateContentView() {
		if (mOrderHistoryList.size() > 0) {
			mEmptyDingDan.setVisibility(View.GONE);
			mMyDingDanListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyDingDan.setVisibility(View.VISIBLE);
			mMyDingDanListView.setVisibility(View.GONE);
		}
	}
	
   /**
    * Wires the list, its paging, the pay callback and the status buttons, then triggers the first
    * load. All of it is skipped when the emptyDingDan view is not found in the activity's layout.
    * The adapter goes on the inner ListView returned by getRefreshableView.
    */
   private void createControl() {
        mEmptyDingDan = mActivity.findViewById(R.id.emptyDingDan);
        if (null != mEmptyDingDan) {
        	mMyDingDanListView = (PullToRefreshListView) mActivity.findViewById(R.id.myDingDanList);
            mContentAdapter = new ContentListAdapter(mActivity, mOrderHistoryList);
            ListView actualListView = mMyDingDanListView.getRefreshableView();
            actualListView.setAdapter(mContentAdapter);
            mMyDingDanListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                	// More pages are requested only once at least 100 orders are loaded. Example:
                	// a first page of 40 never triggers another load, while 100 or 200 loaded
                	// orders request the next 100 from mOffset.
                	if (mOrderHistoryList.size() >= 100) {
            			onLoadOrderHistory(mTType, mOffset, 100, false);
                	}	
                }
            });
            
            // Called by a row's pay button after it has set mPayMode, mSumPrice, mOrderTag,
            // mOrderTitle and mOrderDescription from that order; this listener copies those values
            // into a new PayModeFragment and pushes it.
            mContentAdapter.SetOnSetHolderClickListener(new HolderClickListener() {
                @Override
				public void onHolderClick() {
            		PayModeFragment payModeFragment = new PayModeFragment();
            		payModeFragment.mbShowTabBar = false;
            		payModeFragment.mIsGoPayment = true;
            		payModeFragment.mPayMode = mPayMode;
            		payModeFragment.mSumPrice = mSumPrice;
            		payModeFragment.mOrderTag = mOrderTag;
            		payModeFragment.mOrderTitle = mOrderTitle;
            		payModeFragment.mOrderDescription = mOrderDescription;
            		mActivity.pushFragments(mActivity.mCurrentTab, payModeFragment, true, false);
                }
            });
            
            // Each status button replaces the filter and reloads from offset 0 through
            // onTypeCheck.
            RadioButton idWaiting = (RadioButton) mActivity.findViewById(R.id.idWaiting);
            idWaiting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTypeCheck(R.id.idWaiting);
                }
            });
            
            RadioButton idProcessing = (RadioButton) mActivity.findViewById(R.id.idProcessing);
            idProcessing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTypeCheck(R.id.idProcessing);
                }
            });

            RadioButton idCompleted = (RadioButton) mActivity.findViewById(R.id.idCompleted);
            idCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTypeCheck(R.id.idCompleted);
                }
            });
            
            // An empty filter means the first setup, so mId picks one; otherwise the saved filter
            // reloads from the start, as when this view is built again for the same fragment.
            if (0 == mTType.size()) {
                onTypeCheck(mId); 
            } else {
            	onLoadOrderHistory(mTType, mOffset, 100, true);
            }
        }
    }	
	
    /**
     * Maps a radio-button id or pseudo id to the status codes to request, then always reloads.
     * Example: idProcessing gives "1","2","3","4", and any unmatched id gives all six codes from
     * "0" to "5". Because reload is true, the mOffset argument is ignored.
     */
    protected void onTypeCheck(final int id) {
    	mTType.clear();
        switch (id) {
        case R.id.idWaiting:
        	mTType.add(String.valueOf(0));
            break;
        case R.id.idProcessing:
        	mTType.add(String.valueOf(1));
        	mTType.add(String.valueOf(2));
        	mTType.add(String.valueOf(3));
        	mTType.add(String.valueOf(4));
            break;
        case R.id.idCompleted:
        	mTType.add(String.valueOf(5));
            break;
        case GET_ALL_ORDER_EXCEPT_FOR_COMPLETED:
        	mTType.add(String.valueOf(0));
        	mTType.add(String.valueOf(1));
        	mTType.add(String.valueOf(2));
        	mTType.add(String.valueOf(3));
        	mTType.add(String.valueOf(4));
            break;
        default:
        	mTType.add(String.valueOf(0));
        	mTType.add(String.valueOf(1));
        	mTType.add(String.valueOf(2));
        	mTType.add(String.valueOf(3));
        	mTType.add(String.valueOf(4));
        	mTType.add(String.valueOf(5));
        	break;
        }
        onLoadOrderHistory(mTType, mOffset, 100, true);
    }	
    
	/**
	 * Created with the fragment, so its runnables run on the looper of the thread that constructs
	 * the fragment.
	 */
	private final Handler mClockHandler = new Handler();
	/**
	 * Each run refreshes the labels and then reposts itself one second later in place of any run
	 * still pending, so the countdown keeps ticking without further calls. onDestroyView stops it.
	 */
	private Runnable mUpdateClockTask = new Runnable() {
		@Override
		public void run() {
			setTime();
			mClockHandler.removeCallbacks(this);
			mClockHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the pending run here ends the one-second chain, so setTime stops notifying the
		// adapter once its views are gone.
		mClockHandler.removeCallbacks(mUpdateClockTask);
	}

	/**
	 * Rebuilds one pay label per order from the seconds elapsed since its ordertime. Within 1800
	 * seconds the label counts down the rest as mm:ss; after that it reads as a plain
	 * continue-payment label. Example: 125 seconds elapsed leaves 1675, so minute 27 and second 55
	 * give "27:55"; exactly 1800 gives "00:00". Ordertime must parse as a decimal long in seconds.
	 */
	public void setTime() {
		mZhifuButtonLabelList.clear();
		
		Calendar cal = Calendar.getInstance();
        long timemills = cal.getTimeInMillis();

		for(int i = 0 ; i < mOrderHistoryList.size(); ++i){
			// Current time is converted from milliseconds to seconds to match ordertime's unit.
			long bargain_elapsed_time = (timemills/1000) - Long.parseLong(mOrderHistoryList.get(i).ordertime);
			if (bargain_elapsed_time <= 1800) {
				int minute = (int)((1800 - bargain_elapsed_time) / 60);
			 	int second = (1800 - (int)bargain_elapsed_time)%60;
				mZhifuButtonLabelList.add("抢先支付 " + ((minute < 10)? ("0" + minute) : (minute)) + ":" + ((second < 10)? ("0" + second) :(second)));
			} else {
				mZhifuButtonLabelList.add("继续支付");
			}
		}
		
		// Rebinds the visible rows each tick so their pay buttons show the new countdown text.
		mContentAdapter.notifyDataSetChanged();
	}
	
    /**
     * One row per order; the row shows the order's products in a nested list, a total price, a
     * date range, a status caption and the action buttons allowed for its status.
     */
    public class ContentListAdapter extends BaseAdapter {
		private HolderClickListener mHolderClickListener;
		private Activity activity;
    	
    	/**
    	 * Set to mOrderHistoryList by createControl, so the fragment's own removals and reloads
    	 * change what this adapter shows.
    	 */
    	public ArrayList<OrderHistory> mList;
    	
    	public ContentListAdapter(Activity a, ArrayList<OrderHistory> d) {
    		mList = d;
    		activity = a;
    	}
    	
    	/**
    	 * Stores the callback that the pay button calls after it stages the order's payment
    	 * fields.
    	 */
    	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
    		mHolderClickListener = holderClickListener;
    	}
    	
    	@Override
    	public int getCount() {
    		// A null list counts as zero rows.
    		return (null == mList)? 0 : mList.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return mList.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		// Row ids are positions, so they change when an order before them is removed.
    		return position;
    	}
    	
        /**
         * Caches one order row's views. The listeners set on its buttons when the row is inflated
         * read the row's position from the tapped view's tag, so a recycled row acts on the order
         * it currently shows.
         */
        public class ContentViewHolder {
        	public TextView idPhoneNumber;
            public TextView idDate;
            public TextView idState;
            public TextView idPrice;
        	public TextView idCount;
            public TextView idKuaidiPrice;
            public TextView txtKuaidiView;

            public RelativeLayout layoutPay;
            public RelativeLayout layoutOther;
        	public RelativeLayout layoutHeader;
            public LinearLayout mLayoutRemove;

        	public Button btnTuiHuan;
        	public Button btnYitui;
        	public Button btnRemove;
        	public Button btnDetail;
        	public Button btnPay;
        	public Button btnComment;
        	public Button btnAcceptConfirm;
        	
            public ListView busketListView;
            public ProductListAdapter adapter;
        }

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ContentViewHolder holder;
    		if (v == null) {
    			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = inflater.inflate(R.layout.mydingdan_content_list_item, null);
    			
                holder = new ContentViewHolder();

    			holder.idPhoneNumber = (TextView) v.findViewById(R.id.idPhoneNumber);
    			holder.idDate = (TextView) v.findViewById(R.id.idDate);
    			holder.idState = (TextView) v.findViewById(R.id.idState);
    			holder.idPrice = (TextView) v.findViewById(R.id.idPrice);
                holder.idCount = (TextView) v.findViewById(R.id.count_textview);
                holder.idKuaidiPrice = (TextView) v.findViewById(R.id.mydingdan_content_list_item_kuaidi_price_textview);
                holder.txtKuaidiView = (TextView) v.findViewById(R.id.mydingdan_content_list_item_kuaidi_view_textview);

                holder.layoutPay = (RelativeLayout) v.findViewById(R.id.mydingdan_content_list_item_paybutton_relativelayout);
                holder.layoutOther = (RelativeLayout) v.findViewById(R.id.mydingdan_content_list_item_otherbutton_relativelayout);
                holder.layoutHeader = (RelativeLayout) v.findViewById(R.id.mydingdan_content_list_item_header);

                holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the Integer position set on every bind below; the cast
                        // unboxes it.
                        int pos = (int)view.getTag();
                		MyDingDanDetailFragment myDingDanDetailFragment = new MyDingDanDetailFragment();
                		myDingDanDetailFragment.mbShowTabBar = false;
                		myDingDanDetailFragment.mOrderHistory = mList.get(pos);
                		mActivity.pushFragments(mActivity.mCurrentTab, myDingDanDetailFragment, true, true);
                    }
                });		
                
                holder.btnYitui = (Button) v.findViewById(R.id.mydingdan_content_list_item_yitui_button);
                
    			holder.btnTuiHuan = (Button) v.findViewById(R.id.btnTuiHuan);
    			
    			holder.mLayoutRemove = (LinearLayout) v.findViewById(R.id.mydingdan_content_list_item_remove_linearlayout);
    			holder.btnRemove = (Button) v.findViewById(R.id.btnRemove);
    			// For an order with status "0" the button confirms and then deletes it through
    			// ReturnOrder. For any other status it opens a return request screen for that
    			// order.
    			holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pos = (int)view.getTag();
                        if (mList.get(pos).orderstatus.equals(String.valueOf(0))) {
                        	new AlertDialog.Builder(mActivity)
                			.setTitle(mActivity.getString(R.string.alert_title))
                			.setMessage(mActivity.getString(R.string.alert_confirm_dingdan_delete))
                			.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                			    public void onClick(DialogInterface dialog, int whichButton) {
                    				final WaitDialog spinner = new WaitDialog(mActivity);
                    				spinner.show();
                    				OrderHistory tOrderHistory = mList.get(pos);
                    				// The reason is written onto the shared order object before
                    				// the request is sent.
                    				tOrderHistory.reason = "删除";
                    				tOrderHistory.ReturnOrder(Global.uid, Global.token, new ObjectHttpResponseHandler() {
                    					@Override
                    					public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
                    						spinner.dismiss();
                    						if (isSuccess) {
                    							// pos was captured when the button was tapped;
                    							// because mList is the fragment's order list,
                    							// refresh redraws the rows and shows the placeholder
                    							// if this was the last order.
                    							mList.remove(pos);
                    							refresh();
                    						} else {
                    							// Codes 516 to 519 each get their own refund
                    							// message; any other code goes to Constant.Toast
                    							// with the code itself.
                    							switch (statusCode) {
                                        			case 516:
                                                        Constant.Toast(mActivity, mActivity.getString(R.string.refund_no_found_order));
                                        				break;
                                        			case 517:
                                                        Constant.Toast(mActivity, mActivity.getString(R.string.refund_progressing_order));
                                            			break;
                                        			case 518:
                                                        Constant.Toast(mActivity, mActivity.getString(R.string.refund_completed_order));
                                            			break;
                                        			case 519:
                                                        Constant.Toast(mActivity, mActivity.getString(R.string.refund_requested_order));
                                            			break;
                                        			default:
                                        				Constant.Toast(mActivity, statusCode);
                                        				break;
                                        		}															
                    						}
                    					}
                    				});
                			    }	
                			})
                			.setNegativeButton(R.string.alert_cancel, null)
                			.show();	
                        } else {
        				    TuiHuanHuoRequestFragment tuiHuanHuoFragment = new TuiHuanHuoRequestFragment();
    					    tuiHuanHuoFragment.mbShowTabBar = false;
    					    tuiHuanHuoFragment.mOrderHistory = mList.get(pos);
    					    mActivity.pushFragments(mActivity.mCurrentTab, tuiHuanHuoFragment, true, true);
                        }    	
            		}
                });    			
    			
    			// Opens the same detail screen as a tap on the row header.
    			holder.btnDetail = (Button) v.findViewById(R.id.btnDetail);
    			holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int)view.getTag();
                		MyDingDanDetailFragment myDingDanDetailFragment = new MyDingDanDetailFragment();
                		myDingDanDetailFragment.mbShowTabBar = false;
                		myDingDanDetailFragment.mOrderHistory = mList.get(pos);
                		mActivity.pushFragments(mActivity.mCurrentTab, myDingDanDetailFragment, true, true);
                    }
                });
    			
    			holder.btnPay = (Button) v.findViewById(R.id.btnPay);
    			// Stages the order's payment values and then hands off to the holder click
    			// listener. mSumPrice must be set before getProductTitleAndDesc, which builds the
    			// description from it; resttype must parse as an integer pay mode.
    			holder.btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pos = (int)view.getTag();

                        OrderHistory order = mList.get(pos);
        				mPayMode = Integer.valueOf(order.resttype).intValue();
        			    mSumPrice = order.price;
        			    mOrderTag = order.ordertag;
        			    getProductTitleAndDesc(order.orderdetail);
        			    mHolderClickListener.onHolderClick(); 
                    }
                });
    			
    			// Opens the comment screen for this order; for an order already commented on, the
    			// bind below makes the button unclickable.
    			holder.btnComment = (Button) v.findViewById(R.id.btnComment);
    			holder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int)view.getTag();
                		MyDingDanCommentFragment myDingDanCommentFragment = new MyDingDanCommentFragment();
                		myDingDanCommentFragment.mbShowTabBar = false;
                		myDingDanCommentFragment.mOrderHistory = mList.get(pos);
                		mActivity.pushFragments(mActivity.mCurrentTab, myDingDanCommentFragment, true, false);
                    }
                });
    			
    			holder.btnAcceptConfirm = (Button) v.findViewById(R.id.btnAcceptConfirm);
    			// After a confirmation dialog, sends status "5" for the order with an empty
    			// password string. On success the order is removed from the shared list; code 513
    			// shows the password-mismatch message, and any other code shows its generic
    			// message.
    			holder.btnAcceptConfirm.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("static-access")
                    @Override
                    public void onClick(View view) {
                        final int pos = (int)view.getTag();
                        
                		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                		
                		builder.setTitle("学院少女");
                		builder.setMessage("您确定确认收货吗？");
                		
                		builder.setPositiveButton(mActivity.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
            					String password = "";
                        		final WaitDialog spinner = new WaitDialog(mActivity);
                        		spinner.show();
                        		String oid = mList.get(pos).oid;
            					User.UpdateOrderStatus(Global.uid, Global.token, oid, String.valueOf(5), password, new ObjectHttpResponseHandler() { 
            						@Override
            						public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable error) {
            							spinner.dismiss();
            							if (isSuccess) {
            								// mOrderHistoryList is the same list as mList, so this
            								// removes the row the user confirmed.
            								mOrderHistoryList.remove(pos);
            								mContentAdapter.notifyDataSetChanged();
            							} else {
            								switch (statusCode) {
                                        		case 513:
                                                    Constant.Toast(mActivity, mActivity.getString(R.string.signin_password_no_match));
                                        			break;
                                        		default:
                                					Constant.Toast(mActivity, statusCode);
                                					break;
                                        	}	
            							}
            						}	
            					});
                			}	
                		});
                		
                		// Cancel only closes the dialog and sends nothing.
                		builder.setNegativeButton(mActivity.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
                		});
                		builder.show();
                    }
                });
    			
    			// Each row owns a product adapter for the nested list; its height is set from the
    			// item count, both here and after each bind.
    			holder.busketListView = (ListView) v.findViewById(R.id.busketListView);
                holder.adapter = new ProductListAdapter(mActivity);
    			holder.busketListView.setAdapter(holder.adapter);
    			autoSetHeight(holder.busketListView);
    			
    			v.setTag(holder);
    		} else {
    			holder = (ContentViewHolder)v.getTag();
    		}
    		
    		// Positions are tagged on every bind because a recycled row would otherwise still
    		// carry the position of the order it last showed.
    		holder.btnTuiHuan.setTag(position);
    		holder.btnDetail.setTag(position);
    		holder.btnPay.setTag(position);
    		holder.btnAcceptConfirm.setTag(position);
    		holder.btnComment.setTag(position);
    		holder.txtKuaidiView.setTag(position);
    		holder.layoutOther.setTag(position);
            holder.btnRemove.setTag(position);
            holder.btnYitui.setTag(position);
            holder.layoutHeader.setTag(position);

    		// Every action starts hidden, so a recycled row never keeps buttons from its previous
    		// order; the status checks below re-show the ones that apply.
    		holder.btnTuiHuan.setVisibility(View.GONE);
    		holder.btnDetail.setVisibility(View.GONE);
    		holder.btnPay.setVisibility(View.GONE);
    		holder.btnAcceptConfirm.setVisibility(View.GONE);
    		holder.btnComment.setVisibility(View.GONE);
    		holder.txtKuaidiView.setVisibility(View.GONE);
            holder.mLayoutRemove.setVisibility(View.GONE);
    		holder.btnYitui.setVisibility(View.GONE);
    		
			OrderHistory order = (OrderHistory)getItem(position);
			
			// The label comes from the same index in mZhifuButtonLabelList, which setTime fills
			// with one entry per order.
			holder.btnPay.setText(mZhifuButtonLabelList.get(position));
			
			holder.idPhoneNumber.setText(order.ordertag);
			// Points the nested adapter at this order's products before it is notified and
			// measured below.
			holder.adapter.mList = order.orderdetail;
			
			// The shown total is the order price plus the shipping price from Global.mSetting,
			// both parsed as floats. Example: "99.5" and "10" display as "￥109.5".
			float total_price = (Float.parseFloat(order.price) + Float.parseFloat(Global.mSetting.kuaidi_price));
			holder.idPrice.setText("￥" + total_price);
	        holder.idCount.setText("共" + order.orderdetail.size() + "件商品");
	        holder.idKuaidiPrice.setText("￥" + Global.mSetting.kuaidi_price);
	        // An order holding a single product of p_type 2 instead shows mark_price times
	        // mark_rate truncated to an integer, as points, with shipping 0. Example: "10" and
	        // "1.5" show "15积分".
	        if ((1 == order.orderdetail.size()) && (Integer.parseInt(order.orderdetail.get(0).p_type) == 2)) {
	            holder.idPrice.setText((int)(Float.parseFloat(order.mark_price) * Float.parseFloat(order.mark_rate)) + "积分");
	            holder.idCount.setText("共" + order.orderdetail.size() + "件商品");
	            holder.idKuaidiPrice.setText("￥" + 0);
	        }
			holder.adapter.notifyDataSetChanged();
	        // Measured again because the product count for this row may differ from that of the
	        // recycled view's previous order.
	        autoSetHeight(holder.busketListView);
			
			// date
			String strDate;
			// Reservetime is in seconds; both branches show a start one hour (3600 s) before it,
			// formatted in the device's default time zone. For reservetype "1" only the date is
			// shown, with a suffix chosen by sendtype. Otherwise a range such as "… 14:00 - 15:00"
			// is shown, ending at reservetime itself.
			if(order.reservetype.equals("1")){

				Date start_date = new Date((Long.valueOf(order.reservetime) - 3600 )*1000);
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");

			    strDate = dateformat1.format(start_date);
			    
			    if(order.sendtype.equals("1")){
			            strDate += " (" + mActivity.getString(R.string.urgent_get) + ")";
			    } else {
			    		strDate += " (" + mActivity.getString(R.string.urgent_send) + ")";

			    }
			} else {
				Date start_date = new Date((Long.valueOf(order.reservetime) - 3600 )*1000);
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			    strDate = dateformat1.format(start_date);
			    
			    Date end_date = new Date(Long.valueOf(order.reservetime)*1000);
				SimpleDateFormat dateformat2 = new SimpleDateFormat("HH:mm");
			    strDate += " - " + dateformat2.format(end_date);
			}
			holder.idDate.setText(strDate);
			// end date
			
			// order status
			
			if(order.sendtype.equals("1")) 
				holder.idState.setText(Constant.ZitiOrderStatusCaptionList[Integer.valueOf(order.orderstatus)]);
			else
				holder.idState.setText(Constant.OrderStatusCaptionList[Integer.valueOf(order.orderstatus)]);
				
			// Checked in this order: an order already commented on shows a disabled "已评论" button;
			// otherwise status 5 shows an active "评价" button; otherwise the comment button stays
			// hidden. Both shown cases also reveal the courier link.
			if (order.isrecommended.equals("1")) {
				holder.btnComment.setVisibility(View.VISIBLE);
				holder.txtKuaidiView.setVisibility(View.VISIBLE);
				// The courier listener is set again on each bind, and it reads the row position
				// from the tag rather than capturing it.
				holder.txtKuaidiView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
            			int pos = (int) view.getTag(); 
                        
            			KuaidiCompanyFragment kuaidiCompanyFragment = new KuaidiCompanyFragment();
            			kuaidiCompanyFragment.mbShowTabBar = false;
            			kuaidiCompanyFragment.mOrderHistory = mList.get(pos);
            			mActivity.pushFragments(mActivity.mCurrentTab, kuaidiCompanyFragment, true, true);
                    }
                });
				holder.btnComment.setText("已评论");
				holder.btnComment.setClickable(false); 
			} else if (order.orderstatus.equals(String.valueOf(5))) {
				holder.btnComment.setText("评价");
				holder.btnComment.setClickable(true);
				holder.btnComment.setVisibility(View.VISIBLE);
				holder.txtKuaidiView.setVisibility(View.VISIBLE);
				holder.txtKuaidiView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int)view.getTag();
                        
                		KuaidiCompanyFragment kuaidiCompanyFragment = new KuaidiCompanyFragment();
                		kuaidiCompanyFragment.mbShowTabBar = false;
                		kuaidiCompanyFragment.mOrderHistory = mList.get(pos);
                		mActivity.pushFragments(mActivity.mCurrentTab, kuaidiCompanyFragment, true, true);
                    }
                });
			} else {
				holder.btnComment.setVisibility(View.GONE);
			}	
            // Only unpaid orders (status "0") show the pay button, the remove area and the pay
            // layout.
            if (order.orderstatus.equals(String.valueOf(0))) {
                holder.btnPay.setVisibility(View.VISIBLE);
                holder.mLayoutRemove.setVisibility(View.VISIBLE);
                holder.layoutPay.setVisibility(View.VISIBLE);
            } else {
                holder.btnPay.setVisibility(View.GONE);
                holder.mLayoutRemove.setVisibility(View.GONE);
                holder.layoutPay.setVisibility(View.GONE);
            }
            
            // Statuses 1, 2 and 3 hide every action, overriding whatever the earlier checks
            // showed.
            if (order.orderstatus.equals(String.valueOf(3)) ||
            	order.orderstatus.equals(String.valueOf(2)) ||
            	order.orderstatus.equals(String.valueOf(1))) {
            	holder.btnTuiHuan.setVisibility(View.GONE);
            	holder.btnDetail.setVisibility(View.GONE);
            	holder.btnPay.setVisibility(View.GONE);
            	holder.btnAcceptConfirm.setVisibility(View.GONE);
            	holder.btnComment.setVisibility(View.GONE);
            	holder.txtKuaidiView.setVisibility(View.GONE);
                holder.mLayoutRemove.setVisibility(View.GONE);
            	holder.btnYitui.setVisibility(View.GONE);
                holder.layoutPay.setVisibility(View.GONE);
            }
            
            // Status 4 is checked last; it shows the confirm-receipt button and the courier link,
            // and any other status hides the confirm button.
            if (Integer.parseInt(order.orderstatus) == 4) {
        		holder.btnAcceptConfirm.setVisibility(View.VISIBLE);
        		holder.txtKuaidiView.setVisibility(View.VISIBLE);
				holder.txtKuaidiView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int)view.getTag();
                        
                		KuaidiCompanyFragment kuaidiCompanyFragment = new KuaidiCompanyFragment();
                		kuaidiCompanyFragment.mbShowTabBar = false;
                		kuaidiCompanyFragment.mOrderHistory = mList.get(pos);
                		mActivity.pushFragments(mActivity.mCurrentTab, kuaidiCompanyFragment, true, true);
                    }
                });
            }
            else {
            	holder.btnAcceptConfirm.setVisibility(View.GONE);
            }			
			return v;
		}
    }
	
    /**
     * Lists one order's products inside its row; ContentListAdapter assigns mList on each bind
     * before notifying it.
     */
    public class ProductListAdapter extends BaseAdapter {
		private Activity activity;
    	
    	public ArrayList<OrderProduct> mList;
	    
	    public ProductListAdapter(Activity a) {
	    	activity = a;
	    }
	    
        public class ContentViewHolder {
            public ImageView image;
            public TextView name;
        	public TextView pu_price;
            public TextView pu_count;
            public TextView pu_color;
            public TextView pu_size;
        }
        
	    @Override
	    public int getCount() {
	    	return (null == mList)? 0 : mList.size();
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
        public View getView(int position, View v, ViewGroup parent) {
        	ContentViewHolder holder;

    		if (v == null) {
    			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = inflater.inflate(R.layout.mydingdang_content_list_item_item, null);
    			
                holder = new ContentViewHolder();
                holder.image = (ImageView) v.findViewById(R.id.my_dingdan_content_list_item_item_image);
                holder.name = (TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_name);
    			holder.pu_price = (TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_price);
                holder.pu_count = (TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_count);
                holder.pu_color = (TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_color_textview);
                holder.pu_size = (TextView) v.findViewById(R.id.my_dingdan_content_list_item_item_size_textview);
    			
    			v.setTag(holder);
    		} else {
    			holder = (ContentViewHolder)v.getTag();
    		}
    		
            OrderProduct product = (OrderProduct)getItem(position);

            // Loads the product image through the shared loader, showing the placeholder while it
            // loads and caching it in memory and on disk.
            imageLoader.displayImage(product.p_smallimage, holder.image, options);
            
            holder.name.setText(product.p_name);
            holder.pu_price.setText("￥" + product.pu_price);
            holder.pu_count.setText("x" + product.pu_count);
            
            // For p_type 2 the count always reads "x1" and the price is made invisible while
            // keeping its space. Other products make it visible again, since a recycled row may
            // have hidden it.
            if(Integer.parseInt(product.p_type) == 2){
            	holder.pu_count.setText("x1");
            	holder.pu_price.setVisibility(View.INVISIBLE);
            } else {
            	holder.pu_price.setVisibility(View.VISIBLE);
            }
            
            holder.pu_color.setText(product.pu_color);
            holder.pu_size.setText(product.pu_size);
            
    		return v;
        }
        
    }
    
	
    // Sizes the list to its item count, taking every row as 85dp high.
    public void autoSetHeight(AdapterView listView) {
		// The measure call does not affect the height; each row adds 85dp converted to pixels.
		// Because += on an int truncates the float each time, at density 1.5 two rows give 127,
		// then (int)(127 + 127.5) = 254 px.
		int totalHeight = 0;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
		  View listItem = listView.getAdapter().getView(i, null, listView);
		  listItem.measure(desiredWidth, 0);
		  totalHeight += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
    }
    
    /**
     * A single callback used by the row adapter to hand a staged payment back to the fragment.
     */
    public interface HolderClickListener {
		public void onHolderClick(); 
	}
    
    /**
     * One shared loader and one set of display options serve every product image row.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.p_01)
        .cacheInMemory(true)
        .cacheOnDisk(true)
    	.build();
    	
    /**
     * Builds the payment title and description from the order's products and mSumPrice. Example:
     * three products, the first named "A", and a price of "59" give the title "A外3个" and the
     * description "A外3个(59元)". With no products both fields keep the values left by an earlier
     * order.
     */
    protected void getProductTitleAndDesc(final ArrayList<OrderProduct> orderdetail) {
        int nCount = orderdetail.size();
        if(nCount > 0) {
            mOrderTitle = orderdetail.get(0).p_name;
            if(nCount > 1) {
            	mOrderTitle=mOrderTitle + "外" + nCount + "个";
            }
            mOrderDescription = mOrderTitle + "(" + mSumPrice + "元)";
        }
    }

	/**
	 * Called after a delete, so the rows are redrawn and the placeholder appears if the list is
	 * now empty.
	 */
	protected void refresh() {
		mContentAdapter.notifyDataSetChanged();
		updateContentView();
	}

}
