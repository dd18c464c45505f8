/*
 * Last step of phone registration: it checks that both password fields hold the same 6 to 16
 * character value. It then registers the phone with the SMS code and bind flag from the confirm
 * step. On a JSON response it either saves the account, closes the dialogs and reports register
 * success, or, in the login flow, logs in with the new password. Results that arrive through
 * onResult go to CallbackRegistry as register errors.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.CallbackRegistry;
import com.q1.sdk.internal.RegisterListener;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

/**
 * 手机号验证码设置密码界面
 */
public class PhoneSetPwdPage extends DialogViewHandler {

    /**
     * Fields from the constructor; userBind and code go to registerByPhone unchanged.
     */
    private Q1PasswordInput passwordInput, confirmPasswordInput;
    private String phone, code;
    private int userBind;
    private boolean fromLogin;


    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_phone_setpwd");
    }

    PhoneSetPwdPage(String phone, String code, int userBind, boolean fromLogin) {
        this.phone = phone;
        this.userBind = userBind;
        this.fromLogin = fromLogin;
        this.code = code;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        passwordInput = view.findViewById(ResourceIds.getIdRes("q1register_pwd"));
        confirmPasswordInput = view.findViewById(ResourceIds.getIdRes("q1register_pwd1"));
        passwordInput.setHint(ResourceIds.getStringRes("q1_hint_pwd"));
        confirmPasswordInput.setHint(ResourceIds.getStringRes("q1_hint_pwd_again"));
        View confirmButton = view.findViewById(ResourceIds.getIdRes("q1register_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    //提交密码
    private void submitPassword() {
        // The phone number serves as the username for the registration request.
        String username = phone;
        String pwd1 = passwordInput.getText().toString();
        String pwd2 = confirmPasswordInput.getText().toString();

        // The checks stop at the first failure. For example, a first password "abc12" (5
        // characters) fails the length rule before the second field is read, and a 17-character
        // value fails the same rule.
        if (TextUtils.isEmpty(pwd1)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        if (pwd1.length() < 6 || pwd1.length() > 16 ) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt1"));
            return;
        }
        if (pwd2.length() < 6 || pwd2.length() > 16) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        // The two values are compared only after both pass the length rule, so a mismatch always
        // involves two valid-length values.
        if (!pwd1.equals(pwd2)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PWInfo_Equals"));
            return;
        }

        // The password is read from the field again; it holds the same text as pwd1 here, since
        // nothing runs in between.
        AccountApi.registerByPhone(username, code, passwordInput.getText().toString(), userBind, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                // Outside the login flow, the account is saved and every dialog closed. Register
                // success then carries the JSON text, or "" when it is null. From the login flow, a
                // normal login follows using the new password and RegisterListener.
                if(!fromLogin){
                    // The account is saved with the text in the password field at the moment the
                    // response arrives.
                    AccountPrefs.getInstance().saveAccount(phone, passwordInput.getText().toString(), false);
                    DialogManager.dismissAll();
                    CallbackRegistry.getInstance().dispatchRegisterSuccess(json == null ? "" : json.toString());
                }else{
                     AccountApi.login(phone, passwordInput.getText().toString(), new RegisterListener(), getCallbacks(), true);
                }
            }

            @Override
            public void onResult(int code, int resId) {
                super.onResult(code, resId);
                // Runs after the default handling, so both handle the same result.
                CallbackRegistry.getInstance().dispatchRegisterError(code, resId);
            }
        }, getCallbacks());
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_setpwd");
    }

    @Override
    protected void onBack() {
        // Back returns to the phone register dialog with the same fromLogin value.
        DialogManager.showPhoneRegisterDialog(fromLogin);
    }

    @Override
    public boolean isCloseEnabled() {
        return false;
    }
}
