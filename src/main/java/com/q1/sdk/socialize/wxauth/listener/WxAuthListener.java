/*
 * Receives the JSON object with code and wxappid strings built by WxAuthManager.
 */
package com.q1.sdk.socialize.wxauth.listener;

import org.json.JSONObject;

public interface WxAuthListener {
    void onAuthCode(JSONObject data);
}
