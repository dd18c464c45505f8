/*
 * Shows the privacy policy from RemoteConfig's URL in a WebView dialog that has a close button and
 * no back button. Close uses the inherited dismissAll.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.q1.sdk.R;
import com.q1.sdk.internal.AccountUtils;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;

public class PrivacyPolicyHandler extends DialogViewHandler {
    @Override public int getLayoutId() {
        return R.layout.dialog_pri_policay;
    }

    /**
     * DOM storage is enabled before AccountUtils.configureWebView and password saving is turned
     * off after it. Only then does the remote URL load.
     */
    @Override public void bindView(View view) {
        super.bindView(view);
        WebView mWebView = findViewByName("wv_content");
        WebSettings setting = mWebView.getSettings();
        setting.setDomStorageEnabled(true);
        AccountUtils.configureWebView(mWebView);
        setting = mWebView.getSettings();
        setting.setSavePassword(false);
        mWebView.loadUrl(RemoteConfig.getPrivacyPolicyUrl());
    }

    @Override public int getTitleId() {
        return ResourceIds.getStringRes("str_privacy_policy");
    }

    @Override public boolean isBackEnabled() {
        return false;
    }

    @Override public boolean isCloseEnabled() {
        return true;
    }
}
