/*
 * Privacy policy gate offering links to the terms of service and the privacy policy, an agree
 * button and an exit button. Back and close are both disabled, so the user has to choose here. The
 * page is its own click handler and routes all four views by id.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.view.View;

import com.q1.sdk.R;
import com.q1.sdk.internal.RemoteConfig;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;

/**
 * 隐私政策界面
 */

class PrivacyPolicyPage extends DialogViewHandler implements View.OnClickListener {

    @Override
    public void bindView(View view) {
        // Views are found by name while onClick compares R.id constants, so each name must match
        // the view for its id.
        super.bindView(view);
        findViewByName("tv_term_of_service").setOnClickListener(this);
        findViewByName("tv_pri_policy").setOnClickListener(this);
        findViewByName("btn_agree_pri_policy").setOnClickListener(this);
        findViewByName("btn_exit").setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.getLayoutRes("q1_layout_pri_policy");
    }

    @Override
    public int getTitleId() {
        return ResourceIds.getStringRes("q1_pri_policy_title");
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public boolean isCloseEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_agree_pri_policy) {
            // After agreeing, this page is replaced by the entry dialog.
            SdkManager.getInstance().setPrivacyPolicy(false);
            // The policy flag is set to false before the entry dialog is shown.
            DialogManager.showEntryDialog();

        } else if (i == R.id.tv_pri_policy) {
            // Each link opens its URL from RemoteConfig through showTip.
            SdkManager.getInstance().showTip(RemoteConfig.getPrivacyPolicyUrl(), true);

        } else if (i == R.id.tv_term_of_service) {
            SdkManager.getInstance().showTip(RemoteConfig.getUserProtocolUrl(), true);

        } else if (i == R.id.btn_exit) {
            // Finishes the hosting activity when the view's context is one, then ends the process;
            // any exception is only logged.
            try {
                if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
                System.exit(0);
                Runtime.getRuntime().exit(0);
            } catch (Exception e) {
                SdkLog.error("exit game error");
            }
        }

    }
}
