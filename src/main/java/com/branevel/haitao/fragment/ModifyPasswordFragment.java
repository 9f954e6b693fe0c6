/*
 * Lets a signed-in user change their password from three fields: current, new and confirmation.
 * Pressing the button first runs isVerify, which checks the fields locally and leaves a message in
 * errMsg when they fail. Only a passing check sends the new and old passwords, with the session's
 * Global.uid and Global.token, through User.ModifyPassword. A successful response leaves the
 * screen through the activity's back handling, while a failure maps the status code to a toast.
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
import android.widget.Toast;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.WaitDialog;

public class ModifyPasswordFragment extends BaseFragment {
    private EditText idOldPassword;
    private EditText idNewPassword;
    private EditText idConfirmPassword;
    private Button btnModifyPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modifypassword, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView textTitle = (TextView) mActivity.findViewById(R.id.main_title);
        textTitle.setText("修改密码");

        idOldPassword = (EditText) mActivity.findViewById(R.id.idOldPassword);
        idNewPassword = (EditText) mActivity.findViewById(R.id.idNewPassword);
        idConfirmPassword = (EditText) mActivity.findViewById(R.id.idConfirmPassword);

        btnModifyPassword = (Button) mActivity.findViewById(R.id.btnModifyPassword);
        btnModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isVerify must run before errMsg is read: it is the only place errMsg is
                // assigned, so the else branch shows the message from this very check.
                if (isVerify()) {
                    final WaitDialog spinner = new WaitDialog(mActivity);
                    spinner.show();
                    // The new password is passed before the old one.
                    User.ModifyPassword(Global.uid, Global.token, idNewPassword.getText().toString(),
                            idOldPassword.getText().toString(), new ObjectHttpResponseHandler() {
                                @Override
                                public void onResult(Boolean isSuccess, int status, int returnLen, Throwable throwable) {
                                    spinner.hide();
                                    if (isSuccess) {
                                        // Success leaves this screen by delegating to the
                                        // activity's back navigation.
                                        mActivity.onBackPressed();
                                    } else {
                                        // Three statuses have their own strings (-1, 504 and 513,
                                        // mapped to unknown_from_server_error,
                                        // modify_password_fail and modify_password_no_match); any
                                        // other code goes to Constant.Toast.
                                        switch (status) {
                                            case -1:
                                                Toast.makeText(mActivity,
                                                        mActivity.getString(R.string.unknown_from_server_error),
                                                        Toast.LENGTH_SHORT).show();
                                                break;
                                            case 504:
                                                Toast.makeText(mActivity,
                                                        mActivity.getString(R.string.modify_password_fail),
                                                        Toast.LENGTH_SHORT).show();
                                            break;
                                            case 513:
                                                Toast.makeText(mActivity,
                                                        mActivity.getString(R.string.modify_password_no_match),
                                                        Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Constant.Toast(mActivity, status);
                                                break;
                                        }
                                    }
                                }
                            });
                } else {
                    Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds the reason from the most recent failed isVerify call; it is not cleared when a later
     * check passes.
     */
    private String errMsg;


    protected boolean isVerify() {
        String old_password = idOldPassword.getText().toString();
        String password = idNewPassword.getText().toString();
        String confirm_password = idConfirmPassword.getText().toString();

        boolean res = false;
        // Both the current and the new password must be at least 6 characters, so a 5-character
        // entry in either fails with password_length_error before the confirmation is compared.
        if (old_password.length() < 6 || password.length() < 6) {
            errMsg = mActivity.getString(R.string.password_length_error);
        } else if (!password.equals(confirm_password)) {
            errMsg = mActivity.getString(R.string.password_confirm_invalid);
        } else {
            res = true;
        }
        return res;
    }

}
