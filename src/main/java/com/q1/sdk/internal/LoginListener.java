package com.q1.sdk.internal;

import com.q1.sdk.internal.account.DefaultResultListener;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

public class LoginListener extends DefaultResultListener {
    @Override
    public void onJson(JSONObject json) {
        super.onJson(json);
        DialogManager.dismissAll();
        // Remote value 2 passes false to the real-name dialog; any other non-zero value passes
        // true.
        if (shouldPromptRealName()) {
            DialogManager.showRealNameDialog(RemoteConfig.getRealNameAfterLogin() != 2);
        }
        TouTiaoUtils.instance().setLogin(true);

    }
    
    /**
     * True only when the remote setting is non-zero, the account is not a guest and its status
     * is 0.
     */
    public static boolean shouldPromptRealName(){
        SdkLog.info("");
        return RemoteConfig.getRealNameAfterLogin() != 0 && !AccountPrefs.getInstance().isGuest() && AccountPrefs.getInstance().getStatus() == 0;
    }
}
