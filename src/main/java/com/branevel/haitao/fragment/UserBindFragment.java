/*
 * Shows which accounts are linked to the logged-in user and starts linking a phone number or a QQ
 * account. initUI reads the user held by the host activity and fills each row: a linked row shows
 * its value, and an unlinked row shows a label and gets a click handler. A QQ link runs as a
 * chain. bindQQ shows a wait dialog and starts the SDK login, and onActivityResult hands the
 * result to a BaseUiListener. That listener stores the open ID and requests the QQ profile, which
 * is posted to mHandler, and mHandler then asks the server to bind the ID. The wait dialog is
 * shared across these steps, and the cancel, error and bind-result callbacks each dismiss it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.branevel.haitao.qqapi.AppConstant;
import com.branevel.haitao.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindFragment extends BaseFragment
{
    public static String TAG = "UserSignInFragment";

    /**
     * These view fields are filled in onCreateView from the inflated layout; onActivityCreated
     * runs later and calls initUI, which relies on them being set.
     */
    TextView mTxtShouji;
    TextView mTxtWeixin;
    TextView mTxtWeibo;
    TextView mTxtQQ;
    RelativeLayout mLayoutShouji;
    LinearLayout mLayoutWeixin;
    LinearLayout mLayoutWeibo;
    LinearLayout mLayoutQQ;
    LinearLayout mLayoutModifyPassword;
    // QQ登录参数
    public static QQAuth mQQAuth;
    /**
     * Created anew on each bindQQ call; BaseUiListener.onComplete sets the token on this same
     * instance and reads it back for the profile request.
     */
    private Tencent mTencent;
    public static String mAppid;
    /**
     * Set from the open ID when the QQ login completes, then sent to the server by mHandler and
     * copied into the user object on a successful bind.
     */
    public String qq_id;
    public String u_nickname;
    public String u_avatar;
    public String u_sex;
    /**
     * Created in bindQQ; every listener that dismisses it assumes bindQQ has already run.
     */
    public WaitDialog spinner;
    public String weixin_id;
    public String weibo_id;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * profile results posted from the SDK callback are handled on that thread, where the QQ text
     * view is updated.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only message code 0, the QQ profile response, is handled; any other code is ignored.
            if (msg.what == 0)
            {
                JSONObject response = (JSONObject) msg.obj;
                try
                {
                    // getString throws if a key is missing, which skips the bind and lands in the
                    // catch below, where only the wait dialog is closed.
                    u_nickname = response.getString("nickname");//昵称
                    u_avatar = response.getString("figureurl_qq_1");//空间30*30头像
                    u_sex = response.getString("gender");//性别
                    // Binds with type qq and the open ID as the last argument; the three middle
                    // arguments are empty strings here, while the phone flow passes the number in
                    // the first of them.
                    mActivity.mUser.BindUser("qq", "", "", "", qq_id, new ObjectHttpResponseHandler()
                    {
                        @Override
                        public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
                        {
                            spinner.dismiss();
                            // Any failed bind is reported as an already existing user, whatever
                            // the status code; qq_id stays set on the fragment but the user object
                            // is left unchanged.
                            if (isSuccess)
                            {
                                mActivity.mUser.qq_id = qq_id;
                                mTxtQQ.setText(qq_id);
                            }
                            else
                                Toast.makeText(mActivity, "用户已经存在", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (org.json.JSONException e)
                {
                    e.printStackTrace();
                    spinner.dismiss();
                }
            }
        }
    };

    public static UserBindFragment newInstance(String param1, String param2)
    {
        UserBindFragment fragment = new UserBindFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_user_bind, container, false);
        mTxtShouji = (TextView) view.findViewById(R.id.shouji_textview);
        mTxtWeixin = (TextView) view.findViewById(R.id.weixin_textview);
        mTxtWeibo = (TextView) view.findViewById(R.id.weibo_textview);
        mTxtQQ = (TextView) view.findViewById(R.id.qq_textview);
        mLayoutShouji = (RelativeLayout) view.findViewById(R.id.shouji_relatativelayout);
        mLayoutWeixin = (LinearLayout) view.findViewById(R.id.weixin_linearlayout);
        mLayoutWeibo = (LinearLayout) view.findViewById(R.id.weibo_linearlayout);
        mLayoutQQ = (LinearLayout) view.findViewById(R.id.qq_linearlayout);
        mLayoutModifyPassword = (LinearLayout) view.findViewById(R.id.idModifyPassword);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        TextView ttitle = (TextView) mActivity.findViewById(R.id.main_title);
        ttitle.setText("账户安全");

        initUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards the result of the QQ login screen to the SDK, which delivers it to a fresh
        // BaseUiListener; without this, the login started in bindQQ never reaches onComplete.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
    }

    public void initUI()
    {
        // Nothing is set up for a guest, so no row gets a click handler.
        if (mActivity.isLogined())
        {
            //用户账号手机号绑定
            if (mActivity.mUser.u_phone != null)
            {
                // An empty phone is treated like a missing one (the else branch below). Tapping
                // the row opens the password-recovery fragment in phone-verify mode, with the tab
                // bar flag cleared, and that fragment writes the confirmed number back to the user
                // on success.
                if (mActivity.mUser.u_phone.isEmpty())
                {
                    mTxtShouji.setText("未绑定");
                    mLayoutShouji.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            UserForgetPasswordFragment fragment = new UserForgetPasswordFragment();
                            fragment.isOnlyPhoneVerify = true;
                            fragment.mbShowTabBar = false;
                            mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                        }
                    });
                }
                else
                    mTxtShouji.setText(mActivity.mUser.u_phone);
            }
            else
            {
                mTxtShouji.setText("未绑定");
                mLayoutShouji.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        UserForgetPasswordFragment fragment = new UserForgetPasswordFragment();
                        fragment.isOnlyPhoneVerify = true;
                        fragment.mbShowTabBar = false;
                        mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                });
            }

            // 微信绑定
            if (mActivity.mUser.weixin_id != null)
            {

            }

            if (mActivity.mUser.weibo_id != null)
            {

            }

            //qq绑定
            if (mActivity.mUser.qq_id != null)
            {
                // As with the phone row, null and empty IDs both leave the row tappable; a linked
                // account shows a fixed bound label rather than the ID itself.
                if (mActivity.mUser.qq_id.isEmpty())
                {
                    mTxtQQ.setText("未绑定");
                    mLayoutQQ.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            bindQQ();
                        }
                    });
                }
                else
                    mTxtQQ.setText("已绑定");
            }
            else
            {
                mTxtQQ.setText("未绑定");
                mLayoutQQ.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        bindQQ();
                    }
                });
            }

            // The change-password row is wired for every logged-in user, whatever is linked.
            mLayoutModifyPassword.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ModifyPasswordFragment fragment = new ModifyPasswordFragment();
                    fragment.mbShowTabBar = false;
                    mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);

                }
            });
        }
    }

    /**
     * Each call creates a new wait dialog and SDK instance; the dialog is closed later by
     * whichever listener callback ends the flow.
     */
    public void bindQQ()
    {
        spinner = new WaitDialog(mActivity);
        spinner.show();
        mAppid = AppConstant.APP_ID;
        mTencent = Tencent.createInstance(mAppid, mActivity);
        mTencent.login(mActivity, "all", new BaseUiListener());
    }

    private class BaseUiListener  implements IUiListener
    {
        @Override
        public void onCancel()
        {
            spinner.dismiss();
        }

        @Override
        public void onComplete(Object response)
        {
            try
            {
                // The token, expiry and open ID are read by the keys in AppConstant; a missing key
                // throws and skips the session setup below.
                JSONObject jsonObject = (JSONObject)response;
                String token = jsonObject.getString(AppConstant.PARAM_ACCESS_TOKEN);
                String expires = jsonObject.getString(AppConstant.PARAM_EXPIRES_IN);
                String openId = jsonObject.getString(AppConstant.PARAM_OPEN_ID);
                // qq_id takes the open ID even when the token or expiry is empty; only the SDK
                // session setup requires all three to be non-empty.
                qq_id = openId;
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId))
                {
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Requests the QQ profile with the session held by mTencent; the response is handed to
            // mHandler so that the bind runs on the handler's thread.
            QQToken qqToken = mTencent.getQQToken();
            UserInfo info = new UserInfo(mActivity, qqToken);
            info.getUserInfo(new IUiListener()
            {
                @Override
                public void onComplete(Object response)
                {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onCancel() { spinner.dismiss(); }
                @Override
                public void onError(UiError error)
                {
                    spinner.dismiss();
                }
            });
        }

        @Override
        public void onError(UiError error)
        {
            spinner.dismiss();
        }
    }
}
