/*
 * Collects an account to bind, requires the terms box to be checked and asks the server for a bind
 * code. A single listener then reads the response. For a successful reply it opens the
 * set-password, verify-password or verify-captcha dialog, based on the data and user types. For an
 * error code it shows the bind-other hint or a toast with the bind message. Back is disabled, so
 * the user must go forward or close.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.ResultListener;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.config.BindMessages;

import org.json.JSONException;
import org.json.JSONObject;

class BindingPage extends DialogViewHandler {

    /**
     * Read again by the listener when the response arrives, so the dialogs get whatever the field
     * holds at that time.
     */
    EditText accountInput;

    /**
     * One listener is shared by every request this page sends.
     */
    ResultListener apiListener = new ResultListener() {
        @Override
        public void onJson(JSONObject json) {
            try {
                // All three keys are read strictly. A missing or wrongly typed key throws
                // JSONException, which is caught below, so no dialog opens.
                int dataType = json.getInt("datatype");
                int userType = json.getInt("usertype");
                String bindData = json.getString("binddata");
                // datatype 0 with usertype 0 opens the bind set-password dialog. datatype 0 with
                // another usertype replaces all dialogs with the verify password dialog. Any other
                // datatype opens the verify captcha dialog with usertype.
                if (dataType == 0) {
                    if (userType == 0) {
                        // The third argument is always an empty string from this page.
                        DialogManager.showBindSetPasswordDialog(bindData, getText(accountInput), "");
                    } else {
                        DialogManager.dismissAll();
                        DialogManager.showVerifyPasswordDialog(bindData, getText(accountInput));
                    }
                } else {
                    DialogManager.showVerifyCaptchaDialog(bindData, getText(accountInput), userType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResult(int code, int subCode) {
            // Code 11 replaces all dialogs with the bind-other hint. Other codes show their bind
            // message as a toast.
            if (code == 11) {
                DialogManager.dismissAll();
                DialogManager.showBindOtherHint();
            } else {
                // 显示错误码对应的错误原因
                AccountUtils.showToast(BindMessages.getBindMessage(code));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_str_binding_title");
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        accountInput = findViewByName("q1_et_account");

        // 用户协议
        final CheckBox tosCheck = findViewByName("q1_cb_tos");
        setClickListener("q1_btn_next", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms check comes first. Unchecked shows a hint and sends no request.
                if (!tosCheck.isChecked()) {
                    AccountUtils.showToast(ResourceIds.getStringRes("q1_str_tos_hint"));
                    return;
                }

                // The account text is sent as typed, with no trimming or local check, and a new
                // RequestOptions is used for each request.
                AccountApi.sendUserBindCode(accountInput.getText().toString(), apiListener, new RequestOptions());
            }
        });

        setClickListener("q1_tv_agreement", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement link opens the remote protocol URL in the SDK web page.
                DialogManager.showWebPage(RemoteConfig.getUserProtocolUrl());
            }
        });
    }

	// 阻止返回
    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
