/*
 * Lets the user skip, go to email sign-in or sign-up, or log in with QQ. A QQ tap runs LoginQQ,
 * which shows a wait dialog and starts the Tencent login with mListener. The login activity's
 * result comes back through onActivityResult to BaseUiListener, which stores the token and openId
 * and then asks for the QQ user profile. The profile is posted to mHandler, which signs in to the
 * app's server with the openId and profile fields, then logs in and goes back on success or shows
 * a toast on failure. The spinner field is shared by these steps, and each ending path shown
 * dismisses it.
 */
package com.branevel.haitao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.qqapi.AppConstant;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TiaoguoFragment extends BaseFragment {
    public static String TAG = "TiaoGuoFragment";

    private ImageView mImgWeiboLogin;
    private ImageView mImgWeixinLogin;
    private ImageView mImgQQLogin;

    /**
     * A single listener serves both the login call and onActivityResult. It is created in
     * onActivityCreated, so it must exist before LoginQQ runs.
     */
    public BaseUiListener mListener;
    public static QQAuth mQQAuth;
    private Tencent mTencent;
    public static String mAppid;

    public String u_nickname;      // 用户昵称
    public String u_sex;           // 用户性别
    public String u_avatar;
    /**
     * Filled from the login response and read later by mHandler as the id sent to the server
     * sign-in.
     */
    public String qq_id;           // QQ的 openId
    public String weixin_id;
    public String weibo_id;

    /**
     * A new dialog is made on each LoginQQ call, and the callbacks dismiss whichever dialog was
     * made last.
     */
    public WaitDialog spinner;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiaoguo, container, false);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Built before the click listeners are set, so a QQ tap can never pass a null listener to
        // login.
        mListener = new BaseUiListener();
        mImgQQLogin = (ImageView)mActivity.findViewById(R.id.tiaoguo_qq_imageview);
        mImgQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginQQ();
            }
        });

        LinearLayout mSkipLayout = (LinearLayout)mActivity.findViewById(R.id.tiaoguo_skip_layout);
        mSkipLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Skipping just leaves this screen the same way the back button does.
                mActivity.onBackPressed();
            }
        });

        ImageView mLoginImage = (ImageView)mActivity.findViewById(R.id.tiaoguo_login_imageview);
        mLoginImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Pops the current tab's stack before pushing, so the sign-in fragment takes the
                // place of the top entry instead of stacking above it.
                mActivity.mStacks.get(mActivity.mCurrentTab).pop();

                UserSignInFragment mFragment = new UserSignInFragment();
                mFragment.mbHeaderLayout = false;
                mActivity.pushFragments(mActivity.mCurrentTab, mFragment, true, true);
            }
        });

        ImageView mSignUpImage = (ImageView)mActivity.findViewById(R.id.tiaoguo_signup_imageview);
        mSignUpImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Same pop-then-push as the sign-in button, here for sign-up.
                mActivity.mStacks.get(mActivity.mCurrentTab).pop();

                UserSignUpFragment mFragment = new UserSignUpFragment();
                mFragment.mbHeaderLayout = false;
                mActivity.pushFragments(mActivity.mCurrentTab, mFragment, true, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The Tencent SDK needs the login activity's result passed back in; without this,
        // BaseUiListener is never called after login.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    public void LoginQQ() { 
        spinner = new WaitDialog(mActivity);
        spinner.show();

        mAppid = AppConstant.APP_ID; 
        // Each tap makes a new Tencent instance. BaseUiListener.onComplete reads mTencent, so it
        // relies on this having run first.
        mTencent = Tencent.createInstance(mAppid, mActivity);
        mTencent.login(mActivity, "all", mListener);
    } 

    private class BaseUiListener implements IUiListener { 
        @Override 
        public void onComplete(Object response){
            try{
                JSONObject jsonObject = (JSONObject)response;
                String token = jsonObject.getString(AppConstant.PARAM_ACCESS_TOKEN);
                String expires = jsonObject.getString(AppConstant.PARAM_EXPIRES_IN);
                String openId = jsonObject.getString(AppConstant.PARAM_OPEN_ID);

                // Stored before the emptiness check, so an empty openId still lands in qq_id and
                // goes to the server.
                qq_id = openId;

                // The token and openId go to the SDK only when all three values are non-empty;
                // otherwise mTencent keeps whatever session state it already had.
                if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)){
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }

            // The user-info request uses the token from mTencent, which is the one set just above
            // when the response was complete.
            QQToken qqToken = mTencent.getQQToken();
            UserInfo info = new UserInfo(mActivity, qqToken);
            info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                        Message msg = new Message();
                        msg.obj = o;
                        // what = 0 is the only value handleMessage acts on; any other value would
                        // be dropped.
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onCancel() {

                        // Cancelling or failing the profile request just closes the dialog, with
                        // no message and no sign-in.
                        spinner.dismiss();
                    }

                    @Override
                    public void onError(UiError uiError) {

                        spinner.dismiss();
                    }
                });
        } 

        @Override 
        public void onError(UiError e) {
            // A failed or cancelled QQ login ends quietly: the dialog closes and nothing else
            // changes.
            spinner.dismiss();
        } 

        @Override 
        public void onCancel() {
            spinner.dismiss();
        }
    }

    // Receives the QQ user info and signs in with it on the main thread
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            // Messages with any other what are ignored.
            if(msg.what == 0){
                JSONObject response = (JSONObject)msg.obj;

                try {
                    // If any of the three keys is missing, getString throws, and the catch below
                    // closes the dialog without signing in.
                    u_nickname = response.getString("nickname");
                    u_avatar = response.getString("figureurl_qq_1");
                    u_sex = response.getString("gender");

                    // A fresh User is handed to Signin to fill in, and on success its uid and
                    // token are read for mActivity.login.
                    mActivity.mUser = new User();
                    // The "login_qq" mode pairs the QQ openId with the profile fields, and the
                    // other credential arguments are sent as empty strings.
                    User.Signin("", "", "login_qq", qq_id, "", "", u_nickname, u_avatar,u_sex, mActivity.mUser,
                            new ObjectHttpResponseHandler() {
                                @Override
                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                    // Dismissed before the branch, so the dialog closes whether
                                    // sign-in succeeds or fails.
                                    spinner.dismiss();

                                    if (isSuccess) {
                                        mActivity.login(mActivity.mUser.uid, mActivity.mUser.token);
                                        // After login, going back leaves this screen, as the skip
                                        // button does.
                                        mActivity.onBackPressed();
                                    } else {
                                        // Codes 513, 515, 500 and -1 each map to a fixed string
                                        // resource; any other code goes to Constant.Toast with the
                                        // raw status.
                                        switch (statusCode) {
                                            case 513:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.signin_password_no_match), Toast.LENGTH_SHORT).show();
                                                break;
                                            case 515:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.signin_user_name_no_found), Toast.LENGTH_SHORT).show();
                                                break;
                                            case 500:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.signin_failure), Toast.LENGTH_SHORT).show();
                                                break;
                                            case -1:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Constant.Toast(mActivity, statusCode);
                                                break;
                                        }
                                    }
                                }
                            });
                }catch(JSONException e){
                    e.printStackTrace();

                    // Without this call the dialog would stay open, since no sign-in result
                    // arrives to close it.
                    spinner.dismiss();
                }
            }
        }
    };
}
