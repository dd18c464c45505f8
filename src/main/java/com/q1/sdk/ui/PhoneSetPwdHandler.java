/*
 * Sets a new password after phone verification. Two password fields are checked locally, then
 * AccountApi.resetPassword is called with the user name, the verification code from the
 * constructor and the new password. On a successful JSON response it logs in straight away with
 * the same user name and new password through a new LoginListener, so the reset ends in a login.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.LoginListener;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

public class PhoneSetPwdHandler extends DialogViewHandler {
    private Q1PasswordInput newPwdInput, confirmPwdInput;
    private String userName,verifyCode;


    PhoneSetPwdHandler(String userName,String verifyCode) {
        this.userName = userName;
        this.verifyCode = verifyCode;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_phone_setpwd");
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        newPwdInput = v.findViewById(ResourceIds.getIdRes("q1register_pwd"));
        confirmPwdInput =  v.findViewById(ResourceIds.getIdRes("q1register_pwd1"));

        // These hints are literal strings here, not resource ids.
        newPwdInput.setHint("请输入密码");
        confirmPwdInput.setHint("请再次输入密码");

        v.findViewById(ResourceIds.getIdRes("q1register_confirm")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPassword();
                    }
                });

    }
    private void submitPassword() {
        final String userName = this.userName;
        final String newPwd = newPwdInput.getText().toString();
        final String againPwd = confirmPwdInput.getText().toString();
        // The checks run in the same order as for changing a password: each field for emptiness,
        // then for a length of 6 to 16 inclusive, and the match last. The first failure toasts and
        // stops, so a 20-character password never reaches the equality check.
        if (TextUtils.isEmpty(newPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        if (TextUtils.isEmpty(againPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt1"));
            return;
        }
        if (againPwd.length() < 6 || againPwd.length() > 16) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        if (!newPwd.equals(againPwd)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Equals"));
            return;
        }
        AccountApi.resetPassword(userName, verifyCode, newPwdInput.getText().toString(),  new DefaultResultListener() {
            @Override
            public void onJson(JSONObject response) {
                super.onJson(response);
                // The password is read from the input again when the response arrives, not taken
                // from the newPwd captured earlier.
                AccountApi.login(userName,newPwdInput.getText().toString(),new LoginListener(),getCallbacks(),false);
            }
        }, getCallbacks());
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_setpwd");
    }

    @Override
    public boolean isCloseEnabled() {
        // No close button is offered, while back stays enabled.
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
