/*
 * First step of binding an email: it reads the address, checks that it is non-empty and well
 * formed, and asks the server to send a bind code. On success it opens the confirm dialog for that
 * address and shows a toast saying the code was sent.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

class BindEmailPage extends DialogViewHandler {
    private EditText emailInput;
    /**
     * Set on each click and read later by the success callback, so the confirm dialog and the
     * toast use the address from the latest click.
     */
    String email = "";
    @Override
    public int getLayoutId(){
        return ResourceIds.getLayoutRes("q1_layout_bind_email");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_binding_email");
    }
    @Override
    public void bindView(View view) {
        super.bindView(view);
        emailInput = findView(view, "q1bind_email");
        findView(view, "q1bind_email_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailInput.getText().toString().trim();
                // Empty input shows a toast and stops before the format check, so nothing is sent.
                if(TextUtils.isEmpty(email)) {
                    AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PhoneRegister"));
                    return;
                }

                if (!AccountUtils.isValidEmail(email)) {
                    AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_binding_email_check"));
                    return;
                }

                // The field is read and trimmed again here. At this moment it matches email, which
                // is what the callback uses.
                AccountApi.requestEmailBind(emailInput.getText().toString().trim(), new DefaultResultListener() {

                    @Override
                    public void onResult(int code, int subCode) {
                        // Only defers to the default handling of error codes.
                        super.onResult(code, subCode);
                    }
                    @Override
                    public void onJson(JSONObject data) {
                        super.onJson(data);
                        // 显示验证码界面
                        DialogManager.showBindEmailConfirmDialog(email);
                        // The sent message is formatted from the activity's resources with the
                        // address filled in.
                        AccountUtils.showToast(SdkManager.getInstance().getActivity().getResources()
                                .getString(ResourceIds.getStringRes("q1_Tips_binding_email_send"), email));
                    }

                }, getCallbacks());
            }
        });

    }
}
