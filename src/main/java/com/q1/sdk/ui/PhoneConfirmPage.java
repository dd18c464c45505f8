/*
 * Screen where the user types the SMS code sent to a phone number. bindView shows the number,
 * starts the resend countdown and sets up the bind checkbox. Confirm verifies the code through
 * AccountApi, and when the response's check field is "1" it moves on to the set-password dialog
 * with the phone, the code and a bind flag. The fromLogin flag, fixed at construction, switches
 * resend, the checkbox and the bind value between the login flow and plain registration. The
 * countdown lives from bindView until release, which cancels it.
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

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.internal.account.ResponseParser;

import org.json.JSONObject;

/**
 * 手机短信验证码确认界面
 */
class PhoneConfirmPage extends DialogViewHandler {

    private EditText captchaInput;
    private CheckBox bindCheck;
    private Button resendButton;
    private CountDownTimer countDown;
    private boolean fromLogin;
    private String phone;

    PhoneConfirmPage(String phone, boolean fromLogin) {
        this.phone = phone;
        this.fromLogin = fromLogin;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_register_phone_confirm");
    }


    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The phone number is wrapped in a red font tag and rendered through Html.fromHtml.
        String tips = "验证码已经发到:" +"<font color='"+ "#FF0000" +"'>"+phone+"</font>";

        TextView captchaTipsView = view.findViewById(ResourceIds.getIdRes("q1phoneconfirm_mobile"));
        captchaTipsView.setText(Html.fromHtml(tips));

        captchaInput = view.findViewById(ResourceIds.getIdRes("q1phoneconfirm_captcha"));
        bindCheck = view.findViewById(ResourceIds.getIdRes("q1phoneconfirm_bind"));
        resendButton = view.findViewById(ResourceIds.getIdRes("q1phoneconfirm_resend"));

        View confirmButton = view.findViewById(ResourceIds.getIdRes("q1phoneconfirm_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCode();
            }
        });

        // Each tick shows whole seconds left by integer division. With 60050 ms, a tick that fires
        // a little late still rounds down to the expected second, for example 59040 / 1000 = 59.
        countDown = new CountDownTimer(60050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button off for the whole run, including after
                // a restart from resendCode.
                resendButton.setEnabled(false);
                // Q1_ResendCountDown is a format string filled with the whole seconds left.
                String tips = SdkManager.getInstance().getAppContext().getString(ResourceIds.getStringRes("Q1_ResendCountDown"), millisUntilFinished / 1000);
                resendButton.setText(tips);
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(ResourceIds.getStringRes("Q1_Resend"));
            }
        };
        // The callers shown in this package send a code before opening this dialog, so the
        // countdown starts as soon as the page binds.
        countDown.start();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the login flow, resend opens the no-register dialog instead of sending a
                // new code.
                if(!fromLogin) {
                    resendCode();
                }else {
                    DialogManager.showNoRegisterDialog(phone,fromLogin);
                }
            }
        });

        // From the login flow, the checkbox keeps its layout default until the config arrives.
        // After that it is shown and checked only when canBind is 1. Otherwise it is hidden,
        // checked and disabled, so a bind value of 1 is always sent.
        if (fromLogin) {
            AccountApi.checkCanBind(new DefaultResultListener() {
                @Override
                public void onJson(JSONObject json) {
                    super.onJson(json);
                    // Only a parsed value of exactly 1 counts as bindable; any other value hides
                    // and unchecks the box.
                    boolean canBindAccount = ResponseParser.parseCanBind(json) == 1;
                    bindCheck.setVisibility(canBindAccount ? View.VISIBLE : View.GONE);
                    bindCheck.setChecked(canBindAccount);
                }
            }, getCallbacks());
        } else {
            bindCheck.setVisibility(View.GONE);
            bindCheck.setChecked(true);
            bindCheck.setEnabled(false);
        }
    }

    @Override
    public void release() {
        super.release();
        // Cancelling stops ticks from touching resendButton after the page is released.
        countDown.cancel();
        countDown = null;
    }

    private void resendCode() {
        // The timer restarts at once, without waiting for the send result.
        AccountApi.sendPhoneCode(phone, new DefaultResultListener(), getCallbacks());
        countDown.start();
    }

    /**
     * bind is 1 outside the login flow; otherwise it follows the checkbox.
     */
    private void confirmCode() {
        // An empty code is rejected on the device and no request is sent.
        if (TextUtils.isEmpty(captchaInput.getText())) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_InputSMSPassword"));
            return;
        }
        int bind = 0;
        if(!fromLogin){
            bind = 1;
        }else{
            if(bindCheck.isChecked()){
                bind = 1;
            }
        }
        // Declared final so the response listener can pass the same code on.
        final String captcha = captchaInput.getText().toString();
        AccountApi.verifyPhoneCode(phone, captcha, bind, new DefaultResultListener() {
            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                // optString returns "" for a missing field, so a response without check goes to
                // the failure branch and toasts message, which may be empty.
                String check = json.optString("check");
                String msg = json.optString("message");
                if(check.equals("1")){
                    // The captcha that was verified is passed on.
                    DialogManager.showPhoneSetPwdDialog(phone,captcha, bindCheck.isChecked() ? 1 : 0 ,fromLogin);
                }else {
                    // On failure the page stays open so the user can type the code again.
                    DialogManager.dismissLoading();
                    Toast.makeText(SdkManager.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, getCallbacks());
    }

    @Override
    public int getTitleId() {
        return  ResourceIds.getStringRes("q1_action_register_phone");
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isCloseEnabled() {
        return true;
    }
}
