/*
 * Keeps an optional comeback action until PermissionActivity reports the return; with a null
 * action the return does nothing.
 */
package com.q1.sdk.permission;

import com.q1.sdk.permission.source.Source;

/**
 * Opens the app's details page in system settings through PermissionActivity, which hears when
 * the user comes back.
 */
class SettingPage implements Setting {

    private Source mSource;
    private Setting.Action mComeback;

    SettingPage(Source source) {
        mSource = source;
    }

    @Override
    public Setting onComeback(Setting.Action comeback) {
        mComeback = comeback;
        return this;
    }

    @Override
    public void start() {
        PermissionActivity.openSetting(mSource, new PermissionActivity.Callback() {
            @Override
            public void onResult() {
                // The field is read only when the result arrives, so an action set after start but
                // before the return still runs.
                if (mComeback != null) {
                    mComeback.onAction();
                }
            }
        });
    }
}
