/*
 * Second step of password recovery: shows the number the code was sent to, takes the typed code,
 * and asks AccountApi.verifyUserCode to check it for the account. A 60-second CountDownTimer,
 * created and started in bindView, keeps the resend button disabled and shows the remaining
 * seconds on it; resendCaptcha requests a new code and restarts the same timer. When the server
 * returns check equal to 1, the dialog is dismissed and the reset-password dialog opens with the
 * account and the typed code.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.task.RequestOptions;

import org.json.JSONObject;

public class FindPwdConfirmHandler extends DialogViewHandler {
    private CheckBox bindCheckBox;
    private Button resendButton;
    private EditText captchaInput;
    private String mobile;
    private String account;

    /**
     * Created in bindView and set to null in release, so resendCaptcha and release rely on
     * bindView having run.
     */
    private CountDownTimer countDownTimer;


    FindPwdConfirmHandler(String account,String mobile) {
        this.mobile = mobile;
        this.account = account;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_findpwd_cofirm");
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
       // 验证码已经发送到:
        String htmlString = "验证码已经发到:<font color='#FF0000'>" + mobile + "</font>";

        TextView phoneView = v.findViewById(ResourceIds.getIdRes("q1findpwdconfirm_mobile"));
        phoneView.setText(Html.fromHtml(htmlString));
        captchaInput = v.findViewById(ResourceIds.getIdRes("q1findpwdconfirm_captcha"));
        bindCheckBox = v.findViewById(ResourceIds.getIdRes("q1findpwdconfirm_bind"));
        resendButton = v.findViewById(ResourceIds.getIdRes("q1findpwdconfirm_resend"));

        v.findViewById(ResourceIds.getIdRes("q1findpwdconfirm_confirm")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        verifyCaptcha();
                    }
                }
        );

        // The extra 50 ms keep the first label at 60. onTick fires right after start with about
        // 60050 ms left, and 60050 / 1000 gives 60, while a value just under 60000 would give 59.
        // Each tick disables the button again, so it stays off until onFinish.
        countDownTimer = new CountDownTimer(60 * 1000 + 50, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(SdkManager.getInstance().getAppContext().getString(ResourceIds.getStringRes("Q1_ResendCountDown"),
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(ResourceIds.getStringRes("q1_action_captcha"));
            }
        };
        countDownTimer.start();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCaptcha();
            }
        });

    }

    private void resendCaptcha() {
        AccountApi.sendResetPasswordCode(account, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject response) {
                super.onJson(response);
            }
        }, new RequestOptions());
        // The timer restarts as soon as the request is sent, without waiting for its result.
        countDownTimer.start();
    }

    @Override
    public void release() {
        super.release();
        countDownTimer.cancel();
        countDownTimer = null;
    }

    private void verifyCaptcha() {
        // Only emptiness is checked locally; the format of the code is left to the server.
        if (TextUtils.isEmpty(captchaInput.getText())) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_InputVerifyCode"));
            return;
        }

        AccountApi.verifyUserCode(account, captchaInput.getText().toString(), new DefaultResultListener() {
            @Override
            public void onJson(JSONObject response) {
                // Any value other than the exact string 1, including a missing check field, goes
                // to the else branch, which hides the loading indicator and toasts the server
                // message.
                String status = response.optString("check");
                String msg = response.optString("message");
                if(status.equals("1")) {
                    dismissDialog();
                    // The code is read from the input again here and handed on, so the reset step
                    // reuses the code that was just verified.
                    DialogManager.showResetPwdDialog(account,captchaInput.getText().toString());
                } else {
                    DialogManager.dismissLoading();
                    Toast.makeText(SdkManager.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new RequestOptions());
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_action_findpwd");
    }

    @Override
    public boolean isCloseEnabled() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
