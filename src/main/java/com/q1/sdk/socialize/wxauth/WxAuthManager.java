/*
 * Lazily creates one shared manager. It turns a WeChat auth code into a JSON object with code and
 * wxappid keys and hands it to a single listener.
 */
package com.q1.sdk.socialize.wxauth;

import com.q1.sdk.internal.AppConfig;
import com.q1.sdk.socialize.wxauth.listener.WxAuthListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxAuthManager {

    static class InstanceHolder {
        private final static WxAuthManager INSTANCE = new WxAuthManager();
    }
    public static WxAuthManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private WxAuthListener listener;

    /**
     * setListener must be called first. With no listener, this throws NullPointerException after
     * building the JSON.
     */
    public void sendAuthCode(String code) {
        Map<String ,String> map = new HashMap<>();
        map.put("code", code);
        map.put("wxappid", AppConfig.getWeixinAppId());
        JSONObject json = new JSONObject(map);
        listener.onAuthCode(json);
    }

    public void setListener(WxAuthListener listener) {
        this.listener = listener;
    }
}
