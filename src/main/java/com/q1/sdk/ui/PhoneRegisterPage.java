/*
 * First step of phone registration: it requests an SMS code for the typed number. When a JSON
 * response arrives it opens the code confirmation dialog with that number and quickMode. A code
 * can be requested only while the agreement checkbox is ticked. The agreement row is hidden unless
 * the remote config turns it on and the protocol URL has at least 4 characters. The other controls
 * open the account-name registration dialog or the protocol web page, or start a quick login with
 * empty credentials.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.LoginListener;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;
import com.q1.sdk.internal.account.DefaultResultListener;

import org.json.JSONObject;

/**
 * 手机号注册界面
 */
class PhoneRegisterPage extends DialogViewHandler {


    /**
     * quickMode shows the quick start button and switches back on and close off. It is also passed
     * on to the phone confirm and register account dialogs.
     */
    private boolean quickMode;
    private EditText mobileInput;
    private View requestCaptchaView;
    private TextView registerAccountView;
    private CheckBox agreeCheck;
    private TextView agreementText;

    private LinearLayout agreementLayout;

    PhoneRegisterPage(boolean quickMode) {
        this.quickMode = quickMode;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_register_phone");
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        mobileInput = view.findViewById(ResourceIds.getIdRes("q1register_mobile"));
        requestCaptchaView = view.findViewById(ResourceIds.getIdRes("q1register_request_captcha"));

        agreementLayout = view.findViewById(ResourceIds.getIdRes("q1agreement_ll"));

        requestCaptchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLog.info("Morgan" + agreeCheck.isChecked());
                // The code request runs only with the box ticked; otherwise a toast asks the user
                // to agree first.
                if(agreeCheck!=null&&agreeCheck.isChecked()){
                    requestCaptcha();
                }else{
                    Toast.makeText(SdkManager.getInstance().getAppContext(), ResourceIds.getStringRes("Q1_Agreement_Toast"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        View quickRegisterView = view.findViewById(ResourceIds.getIdRes("q1register_quickstart"));
        quickRegisterView.setVisibility(quickMode ? View.VISIBLE : View.GONE);
        quickRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty account and password are sent with true as the last flag, while the login
                // page passes false.
                AccountApi.login("", "", new LoginListener(), getCallbacks(), true);
            }
        });

        registerAccountView = view.findViewById(ResourceIds.getIdRes("q1register_register_account"));

        agreementText = view.findViewById(ResourceIds.getIdRes("q1agreement_text"));
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转协议界面
                DialogManager.showWebPage(RemoteConfig.getUserProtocolUrl());
            }
        });

        // agreeCheck is assigned after the request listener above is set. That listener reads it
        // only on click, when bindView has already finished.
        agreeCheck = view.findViewById(ResourceIds.getIdRes("q1agreement_check"));

        registerAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showRegisterAccountDialog(quickMode);
            }
        });

        //仅当配置开启且协议地址长度不少于4时显示协议框
        if (RemoteConfig.getShowUserProtocolUrl() == 1 && RemoteConfig.getUserProtocolUrl().length() >= 4) {
            //保持默认状态
        } else {
            agreementLayout.setVisibility(View.GONE);
        }
    }

    //获取手机短信验证码
    private void requestCaptcha() {
        // Empty input is checked first, then length. For example "12345" has 5 characters, fewer
        // than 11, so it gets the length toast. Longer input is not limited here.
        if (TextUtils.isEmpty(mobileInput.getText())) {
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PhoneRegister"));
            return;
        }else if(mobileInput.getText().length() < 11){
            AccountUtils.showToast(ResourceIds.getStringRes("Q1_Tips_PhoneRegister_len"));
            return;
        }
        final String mobile = mobileInput.getText().toString();
        // The confirm dialog opens only from onJson; an error result gets just the default
        // handling.
        AccountApi.sendPhoneCode(mobile, new DefaultResultListener() {
            @Override
            public void onResult(int code, int resId) {
                super.onResult(code, resId);
            }

            @Override
            public void onJson(JSONObject json) {
                super.onJson(json);
                // The number the code was sent to is passed on.
                DialogManager.showPhoneConfirmDialog(mobile, quickMode);
            }
        }, getCallbacks());
    }

    @Override
    public boolean isBackEnabled() {
        return quickMode;
    }

    @Override
    public boolean isCloseEnabled() {
        return !quickMode;
    }

    @Override
    public int getTitleId() {
        return  ResourceIds.getStringRes("q1_action_register_phone");
    }

    @Override
    protected void onBack() {
        // Back leads to the entry dialog, and isBackEnabled allows it only in quick mode.
        DialogManager.showEntryDialog();
    }
}
