/*
 * Signs a user in, either with an id and password or through QQ, and on success stores the session
 * and leaves this screen. The password path checks input with isVerify and then calls User.Signin
 * directly. The QQ path starts in LoginQQ. Its SDK callback, BaseUiListener, saves the open id in
 * qq_id and asks for the QQ profile, which is posted to mHandler to sign in. Both paths end in
 * signedIn. LoginQQ must run before any QQ callback, since it creates the mTencent and spinner
 * instances those callbacks use.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.branevel.haitao.R;
import com.branevel.haitao.activity.MainActivity;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.qqapi.AppConstant;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignInFragment extends BaseFragment {

	private EditText idUserId;
	private EditText idPassword;

	/**
	 * Set by isVerify only when it returns false, and shown by the sign-in click handler.
	 */
	private String errMsg;

	private Tencent mTencent;
	public static QQAuth mQQAuth;
	/**
	 * Reassigned from AppConstant.APP_ID on every LoginQQ call.
	 */
	public static String mAppid;

	private ImageView mImgQQLogin;
	private ImageView mImgWeixinLogin;
	private ImageView mImgWeiboLogin;

	public static String TAG = "UserSignInFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signin, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.onShowTabBar(false);
		
		
		idUserId = (EditText) mActivity.findViewById(R.id.idUserId);
		idPassword = (EditText) mActivity.findViewById(R.id.idPassword);

		TextView tv = (TextView) mActivity.findViewById(R.id.main_title);
		tv.setText("登录");

		LinearLayout layoutSignUp = (LinearLayout) mActivity.findViewById(R.id.idSignUp);
		layoutSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Unlike the forget-password link, this pops the fragment stack before pushing the
				// sign-up screen.
				mActivity.popFragmentsWithoutAnimation();
				UserSignUpFragment fragment = new UserSignUpFragment();
				fragment.mbShowTabBar = false;
				fragment.mIntHeaderCategory = MainActivity.MAIN_HEADER;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		LinearLayout layoutForgetPassword = (LinearLayout) mActivity.findViewById(R.id.idForgetPassword);
		layoutForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserForgetPasswordFragment fragment = new UserForgetPasswordFragment();
				fragment.mbShowTabBar = false;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});



		LinearLayout layoutSignIn = (LinearLayout) mActivity.findViewById(R.id.idSignInlinearLayout);
		layoutSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invalid input sends no request and only toasts the errMsg that isVerify just
				// set.
				if (isVerify()) {
					final WaitDialog spinner = new WaitDialog(mActivity);
					spinner.show();
					// A fresh User is placed on the activity before the call so that Signin fills
					// it; signedIn later reads uid and token from this same object.
					mActivity.mUser = new User();
					User.Signin(idUserId.getText().toString(), idPassword.getText().toString(), mActivity.mUser, new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean success, int errCode, int returnLen, Throwable error) {
							// Dismissed before branching, so the spinner closes on success and on
							// every error.
							spinner.dismiss();
							if (success) {
								signedIn();
							} else {
								// The codes 500, 513, 515 and -1 each map to their own string
								// resource, and any other code is passed to Constant.Toast.
								switch (errCode) {
								case 500:
									Toast.makeText(mActivity, mActivity.getString(R.string.signin_failure), Toast.LENGTH_SHORT).show();
									break;
								case 513:
									Toast.makeText(mActivity, mActivity.getString(R.string.signin_password_no_match), Toast.LENGTH_SHORT).show();
									break;
								case 515:
									Toast.makeText(mActivity, mActivity.getString(R.string.signin_user_name_no_found), Toast.LENGTH_SHORT).show();
									break;
								case -1:
									Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
									break;
								default:
									Constant.Toast(mActivity, errCode);
								}
							}
						}
					});
				} else {
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mImgQQLogin = (ImageView) mActivity.findViewById(R.id.signin_qq_logn_imageview);
		mImgQQLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoginQQ();
			}
		});

		mImgWeixinLogin = (ImageView) mActivity.findViewById(R.id.signin_weixin_logn_imageview);
		// The Weixin and Weibo images are only looked up here; no click listener is set on them.
		mImgWeiboLogin = (ImageView) mActivity.findViewById(R.id.signin_weibo_logn_imageview);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns the QQ login result to the Tencent SDK, which reports it through a new
		// BaseUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
	}

	/**
	 * Lengths are raw character counts with no trimming. For example, "ab" fails the 3 to 20 id
	 * rule, "alice" with "12345" fails the minimum of 6 for the password, and "alice" with
	 * "123456" passes.
	 */
	protected boolean isVerify() {
		String userId = idUserId.getText().toString();
		String password = idPassword.getText().toString();
		if (userId.length() < 3 || userId.length() > 20) {
			errMsg = mActivity.getString(R.string.userid_length_error);
		} else if (password.length() < 6) {
			errMsg = mActivity.getString(R.string.password_length_error);
		} else {
			return true;
		}
		return false;
	}

	// Keeps the session and loads the user's info (points), as a start with a saved session does,
	// before the screen below reads it.
	private void signedIn() {
		// The session is stored at once, but the screen is left only after the info request
		// returns, whether it succeeded or failed.
		mActivity.login(mActivity.mUser.uid, mActivity.mUser.token);
		mActivity.mUser.GetUserInfo(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean success, int errCode, int returnLen, Throwable error) {
				mActivity.onBackPressed();
			}
		});
	}

	public void LoginQQ() {
		// Kept in a field rather than a local because BaseUiListener, the profile listener and
		// mHandler's sign-in result each dismiss it on their own outcome.
		spinner = new WaitDialog(mActivity);
		spinner.show();
		mAppid = AppConstant.APP_ID;
		mTencent = Tencent.createInstance(mAppid, mActivity);
		// Requests the "all" scope; the result arrives in BaseUiListener, directly or through
		// onActivityResult.
		mTencent.login(mActivity, "all", new BaseUiListener());
	}

	/**
	 * Filled from the QQ profile inside mHandler before the QQ sign-in call.
	 */
	public String u_nickname;
	public String u_avatar;
	public String u_sex;
	public String qq_id;
	public String weixin_id;
	public String weibo_id;
	public WaitDialog  spinner;


	// Receives the QQ user info and signs in with it on the main thread
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only what 0 is handled, and it is the only value the profile listener sends.
			if (msg.what == 0) {
			 
				JSONObject response = (JSONObject) msg.obj;
				try {
					u_nickname  = response.getString("nickname");
					u_avatar  =   response.getString("figureurl_qq_1"); 
					u_sex  =  response.getString("gender");
					mActivity.mUser = new User(); 
					// The QQ sign-in passes empty strings in place of the account fields and sends
					// "login_qq" with the open id and the profile values. Failures use the same
					// code-to-message mapping as the password path.
					User.Signin("","","login_qq",qq_id,"","",u_nickname,u_avatar,u_sex,mActivity.mUser, new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean success, int errCode, int returnLen, Throwable error) {
							spinner.dismiss();
							if (success) {
								signedIn();
							} else {
								switch (errCode) {
								case 500:
									Toast.makeText(mActivity, mActivity.getString(R.string.signin_failure), Toast.LENGTH_SHORT).show();
									break;
								case 513:
									Toast.makeText(mActivity, mActivity.getString(R.string.signin_password_no_match), Toast.LENGTH_SHORT).show();
									break;
								case 515:
									Toast.makeText(mActivity, mActivity.getString(R.string.signin_user_name_no_found), Toast.LENGTH_SHORT).show();
									break;
								case -1:
									Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
									break;
								default:
									Constant.Toast(mActivity, errCode);
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					spinner.dismiss();
				}
			}


		};
	};

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonResponse = (JSONObject) response;
				String accessToken = jsonResponse.getString( AppConstant.PARAM_ACCESS_TOKEN);
				String expires_in = jsonResponse.getString( AppConstant.PARAM_EXPIRES_IN);
				String openId = jsonResponse.getString( AppConstant.PARAM_OPEN_ID);
				// Assigned before the emptiness check, so qq_id keeps the open id even when the
				// token or expiry is empty.
				qq_id = openId;

				// The token and open id are set on the SDK only when all three values are
				// non-empty; otherwise they are not set here.
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(accessToken, expires_in);
					mTencent.setOpenId(openId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(mActivity, qqToken);
			info.getUserInfo(new IUiListener() {
				@Override
				public void onComplete(Object response) {
					// The profile JSON travels as msg.obj with what set to 0.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
					// The spinner is dismissed here, so a cancelled or failed profile request ends
					// the flow without signing in.
					spinner.dismiss();
				}

				@Override
				public void onError(UiError arg0) {
					spinner.dismiss();
				}
			});
		}

		@Override
		public void onError(UiError e) {
			spinner.dismiss();
		}

		@Override
		public void onCancel() {
			spinner.dismiss();
		}
	}
	@Override
	public boolean onBackPressed() {
		// Always returns false and adds no back handling of its own.
		return false;
	}
}
