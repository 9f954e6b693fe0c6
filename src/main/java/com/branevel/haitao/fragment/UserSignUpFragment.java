/*
 * Runs the phone-number sign-up screen and a QQ sign-in shortcut from it. The sign-up button
 * checks the fields with isVerifyForSignUp, calls User.Signup and, on success, logs in and goes
 * back. The verify-code button checks only the phone and asks the server for a registration code.
 * The QQ image starts LoginQQ, whose result comes back through onActivityResult into
 * BaseUiListener; that listener fetches the QQ profile and hands it to mHandler, which calls
 * User.Signin. The check methods leave their message in errMsg for the click handlers to toast,
 * and LoginQQ sets spinner and mTencent, which the later callbacks use.
 */
package com.branevel.haitao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.StringHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.qqapi.AppConstant;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.VerifyButton;
import com.branevel.haitao.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignUpFragment  extends BaseFragment {
	public static String TAG                = "UserSignUpFragment";
	
	public EditText     idPhone             ;
	public EditText     idCheckCode         ;
	public EditText     idPassword          ;
	public EditText     idPasswordConfirm   ;
	public EditText     idTuiguangma        ;

	private ImageView mImgQQLogin;
	private ImageView mImgWeixinLogin;
	private ImageView mImgWeiboLogin;

	/**
	 * Created anew on each LoginQQ call; the listener callbacks read it, so they depend on LoginQQ
	 * having run first.
	 */
	private Tencent mTencent;
	public static QQAuth mQQAuth;
	public static String mAppid;
	/**
	 * Created and shown by LoginQQ; each end of the QQ flow (cancel, error, JSON failure or
	 * sign-in reply) dismisses it.
	 */
	public WaitDialog   spinner;

	
	/**
	 * Reason for the last failed check. It is set only by the isVerify methods just before they
	 * return false, and the click handlers toast it.
	 */
	public String errMsg ;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup,container,false);
	}

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.onShowTabBar(false);
		
		TextView  mTitle = (TextView)mActivity.findViewById(R.id.main_title);
		mTitle.setText("注册");
		
        idPhone             = (EditText) mActivity.findViewById(R.id.idPhone);
        idCheckCode         = (EditText) mActivity.findViewById(R.id.idCheckCode);
        idPassword          = (EditText) mActivity.findViewById(R.id.idPassword);
        idPasswordConfirm   = (EditText) mActivity.findViewById(R.id.idPasswordConfirm);
        idTuiguangma        = (EditText) mActivity.findViewById(R.id.idTuiguangma);
		
		View viewButton = (View)mActivity.findViewById(R.id.idSignUplinearLayout);
		viewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When a check fails, errMsg already holds the reason and is toasted instead of
				// sending anything.
				if(isVerifyForSignUp()){
					// The sign-up handler fills this object, so its uid and token are read only
					// after isSuccess.
					final User user = new User();
					User.Signup(idPhone.getText().toString(), 
								idPassword.getText().toString(), 
								idCheckCode.getText().toString(), 
								idTuiguangma.getText().toString(),
								user,
								new ObjectHttpResponseHandler(){
									// On success the new session is kept as a sign-in keeps it,
									// and the screen is closed with a back press.
									public void onResult(Boolean isSuccess, int iRetCode, int dataLen, Throwable error) {
										if(isSuccess){
											mActivity.login(user.uid, user.token);
											mActivity.onBackPressed();
										}else{
											// Known server codes get their own messages, -1 means
											// an unknown server error, and any other code is
											// passed to Constant.Toast.
											switch(iRetCode){ 
												case 502:
													Toast.makeText(mActivity, mActivity.getString(R.string.name_conflict_error), Toast.LENGTH_SHORT).show();
													break;
												case 503:
													Toast.makeText(mActivity, mActivity.getString(R.string.phone_conflict_error), Toast.LENGTH_SHORT).show();
													break;
												case 511:
													Toast.makeText(mActivity, mActivity.getString(R.string.sms_timeout_error), Toast.LENGTH_SHORT).show();
													break;
												case 512:
													Toast.makeText(mActivity, mActivity.getString(R.string.sms_no_macth_error), Toast.LENGTH_SHORT).show();
													break;
												case -1:
													Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
													break;
												default:
													Constant.Toast(mActivity, iRetCode);
											}
										}
									}
							}
						);
				}else{
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			};
		});
		
		final  VerifyButton  verifyCode     = (VerifyButton) mActivity.findViewById(R.id.idRequestVerifyCode);
		verifyCode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isVerifyForCheckCode()){
					mActivity.hideKeyboard();
					// The countdown starts before the request is sent, so it runs whatever the
					// reply turns out to be.
					verifyCode.startCountDown();
					// Only the phone field is needed here, and CHECK_TYPE_REGISTER marks the code
					// as one for registration.
					User.GetCheckCode(
							idPhone.getText().toString(), 
							User.CHECK_TYPE_REGISTER, 
							new StringHttpResponseHandler(){
								public void onResult(String bsRetBody, int iRetCode, Throwable error) {
									// 200 means the code was sent, while 501 and 503 report
									// problems with the phone number.
									switch (iRetCode) {
									case 200:
										Toast.makeText(mActivity, mActivity.getString(R.string.send_checkcode_succesfull), Toast.LENGTH_SHORT).show();
										break;
									case 501:
										Toast.makeText(mActivity, mActivity.getString(R.string.not_found_phone_error), Toast.LENGTH_SHORT).show();
										break;
									case 503:
										Toast.makeText(mActivity, mActivity.getString(R.string.phone_conflict_error), Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
										break;
									default:
										Constant.Toast(mActivity, iRetCode);
									}
								}
								
							});
				}else{
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mImgQQLogin = (ImageView) mActivity.findViewById(R.id.signup_qq_logn_imageview);
		mImgQQLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginQQ();
			}
		});

		mImgWeixinLogin = (ImageView) mActivity.findViewById(R.id.signup_weixin_logn_imageview);
		mImgWeiboLogin  = (ImageView) mActivity.findViewById(R.id.signup_weibo_logn_imageview);

	}

	/**
	 * QQ login returns through the activity result, and Tencent.onActivityResultData routes it to
	 * a fresh BaseUiListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Tencent.onActivityResultData(requestCode,resultCode,data,new BaseUiListener());
	}
	
	/**
	 * Receives the QQ login result. Cancel and error only dismiss the spinner, while completion
	 * stores the session and starts a profile fetch.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			spinner.dismiss();
		}
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = ((JSONObject) response);
				String token  = jsonObject.getString(AppConstant.PARAM_ACCESS_TOKEN);
				String expires= jsonObject.getString(AppConstant.PARAM_EXPIRES_IN);
				String openId = jsonObject.getString(AppConstant.PARAM_OPEN_ID);
				// qq_id is set before the emptiness check, so it holds the open id even when the
				// token or expiry is empty and the session is not stored.
				qq_id = openId;
				if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)){
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}

			// The profile request uses whatever token mTencent holds at this point.
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(mActivity, qqToken);
			info.getUserInfo(new IUiListener() {
				@Override
				public void onComplete(Object response) {
					// The profile goes to mHandler as message 0 instead of being used here, so the
					// sign-in runs on the thread that created mHandler.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				@Override
				public void onCancel() {
					spinner.dismiss();
				}
				@Override
				public void onError(UiError uiError) {
					spinner.dismiss();
				}
			});
		}

		@Override
		public void onError(UiError error) {
			spinner.dismiss();
		}
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled, and any other message is ignored.
			if(msg.what == 0){
				JSONObject response = (JSONObject)msg.obj;
				try {
					// A missing key throws JSONException, which skips the sign-in and dismisses
					// the spinner.
					u_nickname = response.getString("nickname");
					u_avatar   = response.getString("figureurl_qq_1");
					u_sex      = response.getString("gender") ;
					mActivity.mUser = new User();
					// Signs in with the type "login_qq", the QQ open id and the profile fields,
					// and sends the phone, password and other slots empty.
					User.Signin("",
									"",
									"login_qq",
									qq_id,
									"",
									"",
									u_nickname,
									u_avatar,
									u_sex,
									mActivity.mUser,
									new ObjectHttpResponseHandler(){
										@Override
										public void onResult(Boolean isSuccess, int iRetCode, int dataLen, Throwable error) {
											// Dismissed first, so the spinner closes on every
											// reply, whether or not it succeeds.
											spinner.dismiss();
											if(isSuccess){
												// Unlike the phone sign-up path, the signed-in user is
												// kept in the activity, not in a local object.
												mActivity.login(mActivity.mUser.uid, mActivity.mUser.token);
												mActivity.onBackPressed();
											}else {
												switch (iRetCode) {
													case -1:
														Toast.makeText(mActivity,
																mActivity.getString(R.string.unknown_from_server_error),
																Toast.LENGTH_SHORT).show();
														break;
													case 500:
														Toast.makeText(mActivity,
																mActivity.getString(R.string.signin_failure),
																Toast.LENGTH_SHORT).show();
														break;
													case 513:
														Toast.makeText(mActivity,
																mActivity.getString(R.string.signin_password_no_match),
																Toast.LENGTH_SHORT).show();
														break;
													case 515:
														Toast.makeText(mActivity,
																mActivity.getString(R.string.signin_user_name_no_found),
																Toast.LENGTH_SHORT).show();
														break;
													default:
														Constant.Toast(mActivity, iRetCode);
												}
											}
										}
									}
					);
				} catch (JSONException e) {
					e.printStackTrace();
					spinner.dismiss();
				}
			}
		}
	};

    public  String qq_id    ; // qq ID
    public  String weibo_id ;
    public  String weixin_id;
    public  String u_nickname; // 昵称
    public  String u_avatar ; // 头像地址
    public  String u_sex    ; // 性别

	/**
	 * Must run before any BaseUiListener callback, because it creates the spinner and mTencent
	 * that they use; the QQ login asks for the "all" scope.
	 */
	public void LoginQQ(){
		spinner = new WaitDialog(mActivity);
		spinner.show();

		mAppid   = AppConstant.APP_ID;
		mTencent = Tencent.createInstance(mAppid, mActivity);

		mTencent.login(mActivity, "all", new BaseUiListener());
	}

	/**
	 * Accepts phone text whose length is 9 to 14 characters inclusive, so an 11-digit number
	 * passes and 8 digits fail. Only the length is checked, not the characters.
	 */
	protected boolean isVerifyForCheckCode(){
		boolean  isVerifyOK = false;
		String s = idPhone.getText().toString();
		if(s.length() >= 9 && s.length() <= 14){

		}else {
			errMsg = mActivity.getString(R.string.phone_number_invalid);
			return isVerifyOK;
		}
		isVerifyOK = true ;
		return isVerifyOK;
	}
	
	/**
	 * Runs the checks in order and stops at the first failure, so errMsg names only that one. The
	 * order is phone length, a non-empty check code, a password of at least 6 characters, a
	 * confirmation equal to the password, then idTuiguangma text of at most 20 characters. For
	 * example, the password "12345" fails before the confirmation is compared.
	 */
	protected boolean isVerifyForSignUp(){
		boolean  isVerifyOK = false;
		
		if(!isVerifyForCheckCode()) return isVerifyOK;
		
		String checkCode   = idCheckCode.getText().toString();
		String password    = idPassword.getText().toString();
		String passwordCfm = idPasswordConfirm.getText().toString();
		String tuiguangma  = idTuiguangma.getText().toString();

		if(checkCode.length() == 0){
			errMsg = mActivity.getString(R.string.checkcode_invalid);
			return isVerifyOK;
		}
		
		if(password.length() < 6){
			errMsg = mActivity.getString(R.string.password_length_error);
			return isVerifyOK;
		}
		
		if(!passwordCfm.equals(password)){
			errMsg = mActivity.getString(R.string.password_confirm_invalid);
			return isVerifyOK;
		}

		// An empty idTuiguangma passes, since only the upper bound is checked.
		if(tuiguangma.length() > 20){
			errMsg = mActivity.getString(R.string.friendcode_value_error);
			return isVerifyOK;
		}
		
		isVerifyOK = true ;
		return isVerifyOK;
	}
}
