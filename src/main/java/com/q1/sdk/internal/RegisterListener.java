/*
 * Handles registration results. On JSON success it closes dialogs, sets the registration flag and
 * may show the real-name dialog; a coded result clears that flag.
 */
package com.q1.sdk.internal;

import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

public class RegisterListener extends DefaultResultListener {
    @Override
    public void onJson(JSONObject json) {
        super.onJson(json);
        DialogManager.dismissAll();
        TouTiaoUtils.instance().setRegister(true);
        // 0 shows no dialog; the argument is false only when the setting is 2.
        if (RemoteConfig.getRealNameAfterRegister() != 0) {
            DialogManager.showRealNameAfterRegister(RemoteConfig.getRealNameAfterRegister() != 2);
        }
    }

    @Override
    public void onResult(int code, int status) {
        super.onResult(code, status);
        TouTiaoUtils.instance().setRegister(false);
    }
}
