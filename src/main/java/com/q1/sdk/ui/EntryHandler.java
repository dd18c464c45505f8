/*
 * Builds the login entry dialog with quick start, login and register actions, all gated by a
 * policy checkbox. The checkbox state is kept in PrefsCache under cb_pri_policy, so it survives
 * reopening the dialog. Login and register open their own dialogs through DialogManager, while
 * quick start calls AccountApi.login with an empty user name and password. Two links open the
 * terms and privacy pages whose addresses come from RemoteConfig, and a scrolling news line
 * appears only when RemoteConfig supplies text. Closing the dialog reports a cancelled login
 * through CallbackRegistry, and release cancels requests tied to getCallbacks.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.q1.sdk.config.PrefsCache;
import com.q1.sdk.config.ToastHelper;
import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.internal.CallbackRegistry;
import com.q1.sdk.internal.LoginListener;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.account.AccountApi;

/**
 * 登录入口选择，包含快速开始、登录和注册
 */
class EntryHandler extends DialogViewHandler {
    private View quickStartView;
    private View loginView;
    private CheckBox agreePolicyBox;
    private ScrollTextView newsContent;
    private View horseRaceLamp;
    private Button registerButton;

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_entry");
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        agreePolicyBox = findViewByName("cb_agree_pri_policy");
        // The box starts from the saved value, and every toggle writes the new value back
        // immediately.
        agreePolicyBox.setChecked(PrefsCache.getBoolean("cb_pri_policy"));
        agreePolicyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsCache.putBoolean("cb_pri_policy",isChecked);
            }
        });
        horseRaceLamp = view.findViewById(ResourceIds.getIdRes("q1_horse_race_lamp"));
        quickStartView = view.findViewById(ResourceIds.getIdRes("q1entry_quickstart"));
        loginView = view.findViewById(ResourceIds.getIdRes("q1entry_login"));
        registerButton = view.findViewById(ResourceIds.getIdRes("btn_register"));
        // Quick start is hidden rather than removed when no trial is active, so its listener below
        // is still attached to the view.
        if (!AppConfig.isTrialActive()) {
            quickStartView.setVisibility(View.GONE);
        }
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPolicyAgreed())
                    return;
                DialogManager.showLoginDialog();
            }
        });
        quickStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuickStartClick();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPolicyAgreed())
                    return;
                DialogManager.showRegisterDialog();
            }
        });
        setClickListener("tv_term_of_service", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkManager.getInstance().showTip(RemoteConfig.getUserProtocolUrl(),true);
            }
        });
        setClickListener("tv_pri_policy", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkManager.getInstance().showTip(RemoteConfig.getPrivacyPolicyUrl(),true);
            }
        });
        // Any exception while setting up the news line is only printed; because this is the last
        // step of bindView, the buttons above are already wired. An empty or null text hides the
        // whole lamp container.
        try {
            newsContent = view.findViewById(ResourceIds.getIdRes("q1_news_content"));
            String newsTxt = RemoteConfig.getScrollNews();
            if (!TextUtils.isEmpty(newsTxt)) {
                horseRaceLamp.setVisibility(View.VISIBLE);
                newsContent.setText(newsTxt);
            }else {
                horseRaceLamp.setVisibility(View.GONE);
            }
            newsContent.setHorizontal(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the checkbox state and, when it is unchecked, also shows the agreement toast, so
     * callers can simply return on false.
     */
    private boolean isPolicyAgreed() {
        boolean isSelected = agreePolicyBox.isChecked();
        if (!isSelected) {
            ToastHelper.showToast("请先阅读并同意《服务条款》和《隐私政策》");
        }
        return isSelected;
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    private void onQuickStartClick() {
        if (!isPolicyAgreed())
            return;
        // Empty credentials are passed with false as the last argument, and the outcome goes to a
        // new LoginListener.
        AccountApi.login("", "", new LoginListener(), getCallbacks(), false);
    }

    @Override
    protected void close() {
        super.close();
        // super.close runs first; then a login error with code 5 and the q1_hint_cancel_login text
        // is dispatched to the registered callbacks.
        CallbackRegistry.getInstance().dispatchLoginError(5, ResourceIds.getStringRes("q1_hint_cancel_login"));
    }

    @Override
    public void release() {
        getCallbacks().cancel();
    }
}
