/*
 * Binding page for an account confirmed by its password instead of an SMS code. It shows the
 * account name, submits the typed password, and on success closes every dialog and shows the
 * bound-success dialog with that account and password. Error codes lead to one of the password
 * hints or to a toast. A second button restarts binding for another account.
 */
package com.q1.sdk.ui;

import android.text.Html;
import android.text.Spanned;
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

class VerifyPasswordPage extends DialogViewHandler {
    private final String userId;
    private String account;
    private EditText pwdEdit;

    public VerifyPasswordPage(String userId,String account) {
        this.userId = userId;
        this.account = account;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_verify_pwd");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_str_binding_title");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        TextView accountTextView = findViewByName("q1_tv_account");
        pwdEdit = findViewByName("q1_et_pwd");
        // The account is wrapped in a black font tag after a fixed label and then rendered as
        // HTML.
        String text = "账号名: " + "<font color='#000000'>" + account+"</font>";
        Spanned textSpan = Html.fromHtml(text);
        accountTextView.setText(textSpan);

        setClickListener("q1_btn_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verify code argument is an empty string, and the password is the only typed
                // input sent.
                AccountApi.submitVerifyCodeWithPassword(account,"", getText(pwdEdit), resultListener, new RequestOptions());
            }
        });

        setClickListener("q1_btn_bind_other", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissAll();
                DialogManager.showBindingDialog();
            }
        });

    }

    ResultListener resultListener = new ResultListener() {
        @Override
        public void onJson(JSONObject json) {
            DialogManager.dismissAll();
            // The password is read from the field again when the answer arrives.
            DialogManager.showBoundSuccessDialog(account, getText(pwdEdit));
        }

        @Override
        public void onResult(int code, int status) {
            // Code 12 is checked before the 5 and 7 password-error codes and opens the password verify hint
            // instead.
            if (code == 12) {
                DialogManager.showPasswordVerifyHint();
            } else if (code == 5) {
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
        // Back is disabled. The bind-other button leads back to the start of binding.
        return false;
    }
}
