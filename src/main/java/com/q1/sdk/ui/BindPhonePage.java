/*
 * First step of phone binding: checks the typed number and asks AccountApi to send a bind code to
 * it. When the request answers with JSON, it opens the confirm page for that number, and that page
 * runs the resend lockout and the bind itself.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

class BindPhonePage extends DialogViewHandler {

    private EditText mobileEdit;

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_bind_phone");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_binding_phone");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        mobileEdit = findView(rootView, "q1bind_mobile");
        findView(rootView, "q1bind_phone_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. Empty text gives one toast, and fewer than 11
                // characters, such as a 10-digit number, gives another. Only 11 or more characters
                // send the code.
                if (TextUtils.isEmpty(mobileEdit.getText())) {
                    AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PhoneRegister"));
                } else if (mobileEdit.getText().length() < 11) {
                    AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PhoneRegister_len"));
                } else {
                    // The number sent is trimmed, but the length check above counts the raw text,
                    // spaces included.
                    AccountApi.sendBindPhoneCode(mobileEdit.getText().toString().trim(), new DefaultResultListener() {
                        @Override
                        public void onResult(int code, int status) {
                            // Adds nothing to DefaultResultListener, so failures are left to its
                            // handling.
                            super.onResult(code, status);
                        }

                        @Override
                        public void onJson(JSONObject response) {
                            super.onJson(response);
                            // Shows the confirm page with the untrimmed field text, read again when the
                            // response arrives.
                            DialogManager.showBindPhoneConfirmDialog(mobileEdit.getText().toString());
                        }
                    }, getCallbacks());
                }
            }
        });
    }

}
