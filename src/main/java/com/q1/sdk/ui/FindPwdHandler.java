/*
 * First step of password recovery: takes an account, prefilled from the constructor, checks it
 * locally, and asks AccountApi.sendResetPasswordCode to send a code. A successful JSON response
 * opens the confirm dialog with the account and the server's binddata field as the mobile text.
 * Result code 9 shows the no-find-password dialog instead of the default error handling.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.task.RequestOptions;

import org.json.JSONObject;

/**
 * 找回密码：输入账号并校验格式，通过后请求找回密码接口
 */
class FindPwdHandler extends DialogViewHandler {
    private EditText accountInput;
    private View confirmButton;

    private String prefillAccount;

    private CountDownTimer countDownTimer;

    FindPwdHandler(String account) {
        prefillAccount = account;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_findpwd");
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
        accountInput = v.findViewById(ResourceIds.getIdRes("q1findpwd_mobile"));
        confirmButton = v.findViewById(ResourceIds.getIdRes("q1findpwd_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAccount();
            }
        });
        accountInput.setText(prefillAccount);
        // Places the cursor after the prefilled text so that typing continues at the end.
        accountInput.setSelection(accountInput.getText().length());
    }

    private void checkAccount() {
        final String account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_UserInfo_Edit"));
            return;
        }
        // Lengths from 4 to 30 inclusive pass; for example, a 3-character account gets the same
        // toast as an empty one, and only after this does isValidAccount run.
        if (account.length() < 4 || account.length() > 30) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_UserInfo_Edit"));
            return;
        }
        if (!AccountUtils.isValidAccount(account)) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_Account_Error"));
            return;
        }

                AccountApi.sendResetPasswordCode(account, new DefaultResultListener() {
                    @Override
                    public void onResult(int code, int statusCode) {
                        // Code 9 skips super.onResult, so the loading indicator is dismissed here
                        // before the other dialog opens; every other code gets the default
                        // handling.
                        if(code == 9) {
                            DialogManager.dismissLoading();
                            DialogManager.showNoFindPwdDialog("");
                        } else {
                            super.onResult(code,statusCode);
                        }
                    }

                    @Override
                    public void onJson(JSONObject response) {
                        super.onJson(response);
                        // binddata becomes the mobile argument of FindPwdConfirmHandler, which
                        // shows it as the number the code was sent to.
                        String binddata = response.optString("binddata");
                        DialogManager.showFindPwdConfirmDialog(account,binddata);
                    }
                }, new RequestOptions());
    }


    @Override
    public void release() {
        super.release();
        // The null check lets release run when no timer was created.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_findpwd");
    }
}
