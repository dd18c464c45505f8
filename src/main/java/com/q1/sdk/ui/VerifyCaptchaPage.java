/*
 * Second step of account binding: shows the mobile number the code went to, submits the typed code
 * for the account and acts on the answer. A correct code moves on, and a wrong one uses up one of
 * three attempts. The resend button is locked for 60 seconds from bind time and again after each
 * successful resend. resendCode and release rely on the timer that bindView creates.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.ResultListener;
import com.q1.sdk.internal.task.RequestOptions;
import com.q1.sdk.config.BindMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks an SMS code. mode picks the next dialog: 0 leads to BindSetPasswordPage, 1 to
 * BindOptionalPasswordPage, and any other value leads nowhere.
 */
class VerifyCaptchaPage extends DialogViewHandler {
    private String mobile;
    private int mode;
    private EditText codeEdit;
    /**
     * Attempts left for this page instance; only wrong-code answers lower it.
     */
    private int retryCount = 3;
    private CountDownTimer countDown;
    private String account;

    public VerifyCaptchaPage(String mobile, String account, int mode) {
        this.mobile = mobile;
        this.mode = mode;
        this.account = account;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_binding_verify");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_str_binding_title");
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        TextView accountTextView = findViewByName("q1_tv_account");
        codeEdit = findViewByName("q1_et_captcha");
        final Button resendButton = findViewByName("q1_btn_resend");
        String prefixText = SdkManager.getInstance().getString(ResourceIds.getStringRes("q1_str_mobile_text"));
        // The number is wrapped in a red font tag and rendered with Html.fromHtml, so only the
        // number shows in red after the plain prefix.
        String text = prefixText + "<font color='#FF0000'>%s</font>";
        text = String.format(text, mobile);
        accountTextView.setText(Html.fromHtml(text));

        setClickListener("q1_btn_next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyListener handles both kinds of answer: the JSON check and an error code.
                AccountApi.submitVerifyCode(account, getText(codeEdit), verifyListener, new RequestOptions());
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        // Same lockout as on the phone confirm page: it shows about 60 seconds through integer
        // division and enables the button again in onFinish.
        countDown = new CountDownTimer(60050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(SdkManager.getInstance().getAppContext().getString(ResourceIds.getStringRes("Q1_ResendCountDown"), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(ResourceIds.getStringRes("Q1_Resend"));
            }
        }.start();
    }

    private ResultListener verifyListener = new ResultListener() {
        @Override
        public void onJson(JSONObject json) {
            try {
                // getInt throws if check is missing or not a number. The catch below only logs the
                // error, so no dialog changes.
                int check = json.getInt("check");
                if (check == 1) {
                    if (mode == 0) {
                        // The code is read from the field again when the answer arrives and is
                        // handed to the next page, which sends it with the password.
                        DialogManager.showBindSetPasswordDialog(mobile, account, getText(codeEdit));
                    } else if (mode == 1) {
                        DialogManager.showBindOptionalPasswordDialog(account, getText(codeEdit));
                    }
                } else {
                    // wrong code: count down the remaining attempts
                    retryCount --;
                    // Starting from 3, the first and second wrong codes show the hint with 2 and
                    // then 1. The third wrong code reaches 0, closes every dialog and shows the
                    // failure hint.
                    if (retryCount == 0) {
                        DialogManager.dismissAll();
                        DialogManager.showVerifyFailHint();
                    } else {
                        DialogManager.showRetryTimesHint(retryCount);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResult(int code, int status) {

            // An error-code answer only shows a toast and leaves retryCount unchanged.
            AccountUtils.showToast(BindMessages.getBindCheckMessage(code));
        }
    };

    private void resendCode() {
        // The resend is requested for the account rather than for the shown mobile number. The
        // lockout restarts only after a JSON answer.
        AccountApi.sendUserBindCode(account, new ResultListener() {
            @Override
            public void onJson(JSONObject json) {
                countDown.start();
            }

            @Override
            public void onResult(int code, int status) {
                // Code 11 ends the flow: all dialogs close and the bind-other hint opens.
                if (code == 11) {
                    DialogManager.dismissAll();
                    DialogManager.showBindOtherHint();
                } else {
                    AccountUtils.showToast(BindMessages.getBindMessage(code));
                }
            }
        }, new RequestOptions());
    }

    @Override
    public void release() {
        super.release();
        // Stops the lockout so that its callbacks no longer update the released view.
        countDown.cancel();
        countDown = null;
    }

}
