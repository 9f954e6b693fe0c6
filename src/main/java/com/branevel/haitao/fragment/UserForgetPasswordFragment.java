/*
 * Serves two flows on one screen, chosen by isOnlyPhoneVerify before the fragment is shown:
 * recovering a password by phone, and confirming a phone number to link it to the logged-in user.
 * Both flows start with the request button, which validates the number, starts the button's
 * countdown and asks the server for a check code. On status 200 the returned code and the phone it
 * was sent to are kept. The confirm row then does one of two things. In phone-verify mode it
 * compares the typed code with the kept one locally and binds the kept phone. Otherwise it sends
 * the typed phone and code to the server to recover the password. The validation helpers leave
 * their message in errMsg for the toast.
 */
package com.branevel.haitao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.StringHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.VerifyButton;
import com.branevel.haitao.widget.WaitDialog;

public class UserForgetPasswordFragment extends BaseFragment
{
    private EditText idPhoneNumber;
    private EditText idVerifyCode;
    /**
     * Holds the message from the last failed validation; callers toast it right after a helper
     * returns false.
     */
    private String errMsg;
    /**
     * The check code returned by the server on a 200 reply. It starts empty, and a typed code is
     * never empty when compared, so the phone-verify flow cannot pass before a code arrives.
     */
    private String verifyCode = "";
    private String verifyPhone = "";
    /**
     * Set by the creator before the fragment is pushed; onActivityCreated reads it for the title,
     * and the confirm handler reads it at click time to pick the flow.
     */
    public boolean isOnlyPhoneVerify = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_forgetpassword, container, false);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mActivity.onShowTabBar(false);
        TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
        viewTitle.setText("找回密码");
        if (isOnlyPhoneVerify)
            viewTitle.setText("验证");

        idPhoneNumber = (EditText) mActivity.findViewById(R.id.idPhoneNumber);
        idVerifyCode = (EditText) mActivity.findViewById(R.id.idVerifyCode);
        final VerifyButton idRequestVerifyCode = (VerifyButton) mActivity.findViewById(R.id.idRequestVerifyCode);
        idRequestVerifyCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The countdown starts before the request is sent, so it runs even if the server
                // call fails.
                if ( isVerifyForCheckCode() )
                {
                    mActivity.hideKeyboard();
                    idRequestVerifyCode.startCountDown();
                    final String phone = idPhoneNumber.getText().toString();
                    User.GetCheckCode(phone, User.CHECK_TYPE_FINDPASSWORD, new StringHttpResponseHandler()
                    {
                        @Override
                        public void onResult(String retString, int statusCode, Throwable throwable)
                        {
                            // Only a 200 stores the code and phone; -1 and 501 get their own
                            // messages, and any other status is passed to Constant.Toast.
                            switch (statusCode)
                            {
                                case 200:
                                    verifyCode  = retString;
                                    verifyPhone = phone;
                                    Toast.makeText(mActivity, mActivity.getString(R.string.send_checkcode_succesfull), Toast.LENGTH_SHORT).show();
                                    break;

                                case -1:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
                                    break;

                                case 501:
                                    Toast.makeText(mActivity, mActivity.getString(R.string.not_found_phone_error), Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    Constant.Toast(mActivity, statusCode);
                                    break;
                            }
                        }
                    });
                }
                else
                    Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout forgetPassword = (LinearLayout) mActivity.findViewById(R.id.idForgetPasswordlinearLayout);
        forgetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 验证电话号码绑定
                if (isOnlyPhoneVerify)
                {
                    if ( isVerifyForForgetPassword() )
                    {
                        // The typed code is compared with the kept one on the device, without
                        // asking the server.
                        if (verifyCode.equals(idVerifyCode.getText().toString()))
                        {
                            final WaitDialog spinner = new WaitDialog(mActivity);
                            spinner.show();
                            // the phone that the code was sent to, whatever the field holds now
                            mActivity.mUser.BindUser("phone", verifyPhone, "", "", "", new ObjectHttpResponseHandler()
                            {
                                @Override
                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
                                {
                                    spinner.dismiss();
                                    if (isSuccess)
                                    {
                                        mActivity.mUser.u_phone = verifyPhone;
                                        mActivity.onBackPressed();
                                    }
                                    else
                                    {
                                        Toast.makeText(mActivity, "用户已经存在", Toast.LENGTH_SHORT).show();
                                        // Clearing the kept code after a failed bind forces a new
                                        // code request before the next attempt, since an empty
                                        // kept code cannot match a non-empty typed one.
                                        verifyCode = "";
                                    }
                                }
                            });
                        }
                        else
                        {
                            Toast.makeText(mActivity, "验证码是错误的", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
                else // 找回密码
                {
                    if ( isVerifyForForgetPassword() )
                    {
                        // Sends the phone and code as currently typed, not the kept verifyPhone,
                        // and the server reports a mismatch or expiry by status; the third
                        // argument is passed as null.
                        User.FindPassword(idPhoneNumber.getText().toString(),idVerifyCode.getText().toString(),null,new ObjectHttpResponseHandler()
                        {
                            @Override
                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable)
                            {
                                if (isSuccess)
                                {
                                    // On success the screen returns to the previous one without a
                                    // message.
                                    mActivity.onBackPressed();
                                }
                                else
                                {
                                    switch (statusCode)
                                    {
                                        case 503: // 该电话已经存在, 必须唯一
                                            Toast.makeText(mActivity, mActivity.getString(R.string.phone_conflict_error), Toast.LENGTH_SHORT).show();
                                            break;

                                        case 511: // 验证码过期
                                            Toast.makeText(mActivity, mActivity.getString(R.string.sms_timeout_error), Toast.LENGTH_SHORT).show();
                                            break;

                                        case 512: // 验证码不匹配
                                            Toast.makeText(mActivity, mActivity.getString(R.string.sms_no_macth_error), Toast.LENGTH_SHORT).show();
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
                    }
                    else
                        Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected boolean isVerifyForCheckCode()
    {
        boolean bRet = true;

        // Check for a valid phone number length.
        String phone_number = idPhoneNumber.getText().toString();
        // Only the length is checked, 9 to 14 characters inclusive: an 11-digit number passes,
        // while 8 or 15 characters set the invalid-phone message. Non-digit characters are not
        // rejected here.
        if ( phone_number.length() < 9 || phone_number.length() > 14 )
        {
            errMsg = mActivity.getString(R.string.phone_number_invalid);
            bRet = false;
        }

        return bRet;
    }

    protected boolean isVerifyForForgetPassword()
    {
        // Starts false so that a failed phone check, which has already set errMsg, is returned
        // unchanged.
        boolean bRet = false;

        // Requires a valid phone number and a non-empty check code.
        if ( isVerifyForCheckCode() )
        {
            String checkCode = idVerifyCode.getText().toString();
            // An empty code sets its own message; the phone error takes precedence, because this
            // check is only reached once the phone passes.
            if ( checkCode.length() == 0 )
            {
                errMsg = mActivity.getString(R.string.checkcode_invalid);
            }
            else
            {
                bRet = true;
            }
        }

        return bRet;
    }
}
