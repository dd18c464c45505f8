/*
 * Second step of phone binding: the user types the SMS code sent to the phone number given to the
 * constructor, adds an ID card number when the account status asks for one, and confirms. bindView
 * finds the fields, starts a 60-second resend lockout at once and sets both button handlers.
 * resendCode and release both use the timer that bindView creates, so they must only run after it.
 * A confirmed bind updates AccountPrefs and closes every SDK dialog.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.q1.sdk.internal.AccountPrefs;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

class BindPhoneConfirmPage extends DialogViewHandler {

    private EditText codeEdit;
    private Button resendButton;
    private CountDownTimer countDown;
    private String phone;
    private EditText idCardEdit;

    /**
     * mobile is stored as given and is sent with the bind request and with every resend.
     */
    BindPhoneConfirmPage(String mobile) {
        this.phone = mobile;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_bind_phone_confirm");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_title_binding_phone");
    }

    @Override
    public void bindView(View setupView) {
        super.bindView(setupView);
        codeEdit = findView(setupView, "q1phoneconfirm_code");
        idCardEdit = findView(setupView, "q1bindphone_idauth_id");
        resendButton = findView(setupView, "q1bindphoneconfirm_resend");

        Log.e("Q1SDK", "edtIdcard:" + AccountPrefs.getInstance().getStatus());

        // the ID card field is only shown for a non-zero status
        int status = AccountPrefs.getInstance().getStatus();
        idCardEdit.setVisibility( (status != 0)? View.VISIBLE : View.GONE);

        // The lockout starts as soon as the page is bound, because the code was already sent
        // before this page opens. At the first tick about 60050 ms remain, which integer division
        // shows as 60. Each tick keeps the button disabled until onFinish enables it again.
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

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        findView(setupView, "q1bind_phone_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirm
                String code = codeEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                // An empty ID card passes, so the field is optional. A non-empty one shorter than
                // 15 characters, for example 14, gets a toast and no request is made, while 15 or
                // 18 characters pass.
                if (!TextUtils.isEmpty(idCard) && idCard.length() < 15) {
                    AccountUtils.showToast(ResourceIds.getStringRes("q1_Tips_id_card_number_check"));
                    return;
                }
                AccountApi.bindPhone(phone, code, idCard, new DefaultResultListener() {
                    @Override
                    public void onJson(JSONObject response) {
                        super.onJson(response);
                        // On success the phone counts as bound and the account no longer as a guest,
                        // then every SDK dialog is closed.
                        AccountPrefs.getInstance().setPhoneBound(true);
                        AccountPrefs.getInstance().setGuest(false);
                        DialogManager.dismissAll();
                        Toast.makeText(SdkManager.getInstance().getActivity(),"绑定手机成功", Toast.LENGTH_SHORT).show();
                    }
                }, getCallbacks());
            }
        });
    }

    @Override
    public void release() {
        super.release();
        countDown.cancel();
        countDown = null;
    }

    private void resendCode() {
        AccountApi.sendBindPhoneCode(phone, new DefaultResultListener(), getCallbacks());
        // The lockout restarts as soon as the request is made, without waiting for its answer. The
        // button stays disabled until the lockout finishes again.
        countDown.start();
    }

}
