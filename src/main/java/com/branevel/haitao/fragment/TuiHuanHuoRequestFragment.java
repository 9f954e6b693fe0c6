/*
 * Lets the user send a return or exchange request, with a typed reason, for the single order held
 * in mOrderHistory. When the activity is created, the title and the amount shown are chosen from
 * that order. The submit button copies the reason into the order and sends it through
 * OrderHistory.ReturnOrder, then steps back on success or shows a message for the failure code.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.OrderHistory;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

public class TuiHuanHuoRequestFragment extends BaseFragment {
	private EditText mReasonTuiHuan;
	/**
	 * Must be set by the caller before the fragment is shown; onActivityCreated reads its
	 * orderstatus, so a null order fails there.
	 */
	public OrderHistory mOrderHistory;
	
	public TuiHuanHuoRequestFragment(){
		super();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tuihuanhuorequest, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
		// Status 0 gets a different title from every other status; a non-numeric orderstatus
		// throws here.
		if(Integer.parseInt(mOrderHistory.orderstatus) == 0){
			viewTitle.setText("销售订单");
		}else{
			viewTitle.setText("退换货");
		}
		
		createControl();
	}
	
	private void createControl(){
		mReasonTuiHuan = (EditText)mActivity.findViewById(R.id.idReasonTuiHuan);
		TextView idMoney = (TextView)mActivity.findViewById(R.id.idMoney);
		// Same amount rule as the order list: price plus delivery price, or, for a lone product
		// with p_type "2", mark_price times mark_rate cast to int.
		Float tempPrice =  Float.parseFloat(mOrderHistory.price) + Float.parseFloat(Global.mSetting.kuaidi_price);
		idMoney.setText("￥" + tempPrice);
		if(mOrderHistory.orderdetail.size() == 1 && mOrderHistory.orderdetail.get(0).p_type.equals("2")){
			idMoney.setText(String.valueOf((int)(Float.parseFloat(mOrderHistory.mark_price) * Float.parseFloat(mOrderHistory.mark_rate))) + "积分");
		}
		
		Button btnSubmit = (Button)mActivity.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final WaitDialog spinner = new WaitDialog(mActivity);
				spinner.show();
				// The reason is written into the shared order object before the request, so the
				// list row that opened this page sees it too.
				mOrderHistory.reason = mReasonTuiHuan.getText().toString();
				mOrderHistory.ReturnOrder(Global.uid, Global.token,
						new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
						spinner.hide();
						if(isSuccess) {
							// Back handling runs twice on success, so two steps are taken back
							// rather than one.
							mActivity.onBackPressed();
							mActivity.onBackPressed();
						}else {
							// Failure codes map to messages the same way as in the order list's
							// delete flow.
							switch(statusCode){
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
		});
	}
	
}
