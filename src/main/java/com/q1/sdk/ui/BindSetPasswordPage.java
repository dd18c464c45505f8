package com.q1.sdk.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.ResultListener;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.config.BindMessages;

import org.json.JSONObject;

/**
 * Binding page that shows the account and asks for a new password, sent together with the account
 * and the verify code passed in.
 */
class BindSetPasswordPage extends DialogViewHandler {
    private final String userId;
    private String account;
    private String verifyCode;
    private EditText pwdEdit;

    public BindSetPasswordPage(String userId,String account,String verifyCode) {
        this.userId = userId;
        this.account = account;
        this.verifyCode = verifyCode;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_set_pwd1");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_str_binding_title");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        // The string resource is read through SdkManager.getString before it is used as
        // the label prefix.
        String accountLabelPrefix = SdkManager.getInstance().getString(ResourceIds.getStringRes("q1_str_username"));
        String text = accountLabelPrefix + account;
        TextView accountTextView = findViewByName("q1_tv_account");
        pwdEdit = findViewByName("q1_et_pwd");
        accountTextView.setText(text);

        setClickListener("q1_btn_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the verify code given to the constructor, and the third is
                // the typed one.
                AccountApi.submitVerifyCodeWithPassword(account, verifyCode, getText(pwdEdit), resultListener, new RequestOptions());
            }
        });

    }

    /**
     * Built at construction time, so it exists before bindView assigns pwdEdit. onJson reads the
     * field again when the response arrives.
     */
    ResultListener resultListener = new ResultListener() {
        @Override
        public void onJson(JSONObject json) {
            DialogManager.dismissAll();
            DialogManager.showBoundSuccessDialog(account, getText(pwdEdit));
        }

        @Override
        public void onResult(int code, int status) {
            // Codes 5 and 7 open a password error hint carrying the code. Every other code becomes a
            // toast from BindMessages.getBindConfirmMessage.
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
        // Back is enabled here, unlike the other binding pages, which all return false.
        return true;
    }
}
