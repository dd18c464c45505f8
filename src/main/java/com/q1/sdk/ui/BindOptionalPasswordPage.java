/*
 * Final step of binding an account once its code is verified. The page shows the account name and
 * submits the account, code and a password through AccountApi. Both buttons send the same request
 * and share resultListener. The password field keeps what was sent, so a success can pass it to
 * the bound-success dialog.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.ResultListener;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.config.BindMessages;

import org.json.JSONObject;

/**
 * Password page keyed by account. It allows either a new password or sending with no password.
 */
class BindOptionalPasswordPage extends DialogViewHandler {
    private String account;
    private String verifyCode;
    private EditText pwdEdit;
    /**
     * Set by the button pressed last, just before its request; onJson reads it when the answer
     * comes.
     */
    private String password;

    public BindOptionalPasswordPage(String account, String verifyCode) {
        this.account = account;
        this.verifyCode = verifyCode;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_set_pwd2");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_str_binding_title");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        pwdEdit = findViewByName("q1_et_pwd");

        String text = "账号名: " + this.account;
        TextView accountTextView = findViewByName("q1_tv_account");
        accountTextView.setText(text);

        setClickListener("q1_btn_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are the account, the verified code and the typed password.
                password = getText(pwdEdit);
                // Each click builds a new RequestOptions and sends a new request, so two clicks
                // send two requests.
                AccountApi.submitVerifyCodeWithPassword(account, verifyCode, password, resultListener, new RequestOptions());
            }
        });

        setClickListener("q1_btn_unset_pwd", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same request with an empty password string, so one listener handles both
                // buttons.
                password = "";
                AccountApi.submitVerifyCodeWithPassword(account, verifyCode, password, resultListener, new RequestOptions());
            }
        });

    }

    ResultListener resultListener = new ResultListener() {
        @Override
        public void onJson(JSONObject json) {
            // All open dialogs close before the success page opens, so it does not stack on this
            // page.
            DialogManager.dismissAll();
            // On success the bound success page gets the account and the password that was sent.
            DialogManager.showBoundSuccessDialog(account, password);
        }

        @Override
        public void onResult(int code, int status) {
            // Codes 5 and 7 are password problems and go to DialogManager as a hint; any other
            // code becomes a toast with BindMessages' text. This method closes no dialog itself.
            if (code == 5) {
                // 密码格式错误

                DialogManager.showPasswordErrorHint(code);
            } else if (code == 7) {
                // 密码不一致

                DialogManager.showPasswordErrorHint(code);
            } else {
                AccountUtils.showToast(BindMessages.getBindConfirmMessage(code));
            }
        }
    };

    @Override
    public boolean isBackEnabled() {
        // Back is disabled, so leaving this page needs one of the two buttons or a result.
        return false;
    }
}
