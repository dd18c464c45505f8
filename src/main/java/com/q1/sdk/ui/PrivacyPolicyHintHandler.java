/*
 * Asks the user to accept the privacy policy shown in a WebView and reports the choice to the
 * supplied callback. Refusing or agreeing clears every dialog, and agreeing also calls
 * SdkManager.setPrivacyPolicy(false). The callback may be null, and each use checks for that.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.q1.sdk.R;
import com.q1.sdk.callback.IQ1PriPolicyCallback;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkManager;

public class PrivacyPolicyHintHandler extends DialogViewHandler {
    private final IQ1PriPolicyCallback callback;

    public PrivacyPolicyHintHandler(IQ1PriPolicyCallback callback) {
        this.callback = callback;
    }

    @Override public int getLayoutId() {
        return R.layout.dialog_pri_policay_hint;
    }

    @Override public void bindView(View view) {
        super.bindView(view);
        WebView mWebView = findViewByName("wv_content");
        WebSettings setting = mWebView.getSettings();
        setting.setDomStorageEnabled(true);
        AccountUtils.configureWebView(mWebView);
        setting = mWebView.getSettings();
        setting.setSavePassword(false);
        mWebView.loadUrl(RemoteConfig.getPrivacyPolicyUrl());
        // On refuse, the callback runs first and dismissAll second, so it runs while the dialogs
        // are still on screen.
        setClickListener("btn_refuse", new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (null != callback) callback.onRefused();
                DialogManager.dismissAll();
            }
        });
        setClickListener("btn_agree_pri_policy", new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (null != callback) callback.onAgreed();
                SdkManager.getInstance().setPrivacyPolicy(false);
                DialogManager.dismissAll();
            }
        });
    }

    @Override public int getTitleId() {
        return ResourceIds.getStringRes("str_privacy_policy_hint");
    }

    /**
     * The toolbar close counts as a refusal. The stack is cleared first and onRefused comes after,
     * the reverse of btn_refuse's order.
     */
    @Override protected void close() {
        super.close();
        if (null != callback) callback.onRefused();
    }

    @Override public boolean isBackEnabled() {
        return false;
    }

    @Override public boolean isCloseEnabled() {
        return true;
    }
}
