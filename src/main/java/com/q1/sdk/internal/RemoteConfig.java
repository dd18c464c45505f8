/*
 * Caches server-side switches and texts in the private preferences file "ci". saveConfig writes
 * the server's key/value list, and the static getters read single keys with fixed defaults when a
 * key was never received. The two online flags are also written locally by
 * ActivityLifecycleListener.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器配置管理
 */

public class RemoteConfig {

    /**
     * Initialized when the class is first used, so SdkManager must already hold an app context by
     * then.
     */
    private static SharedPreferences prefs = SdkManager.getInstance().getAppContext().getSharedPreferences("ci", Context.MODE_PRIVATE);

    public static int getRealNameAfterRegister() {
        // saveConfig stores values under the key names the server sends, so this getter only sees
        // a value sent under exactly this key.
        return prefs.getInt("RealNameAuthentAfterRegister1", 0);
    }

    public static int getRealNameAfterLogin() {
        return prefs.getInt("RealNameAuthentAfterLogin1", 0);
    }

    public static int getTryBindBeforePay() {
        // Unlike most flags, this one and TryUserEnable default to 1 when nothing was saved.
        return prefs.getInt("TryUserBindBeforePay", 1);
    }

    public static int getTryRegTip() {
        return prefs.getInt("TryUserRegTip", 0);
    }

    public static int getShowUserProtocolUrl() {
        return prefs.getInt("ShowUserProtocolURL", 0);
    }

    public static int getTryUserEnable() {
        return prefs.getInt("TryUserEnable", 1);
    }

    public static String getServiceUrl() {
        return prefs.getString("ServiceURL", "http://kf.example");
    }

    /**
     * 获取用户协议URL
     */
    public static String getUserProtocolUrl() {
        return prefs.getString("UserProtocolURL", "");
    }

    /**
     * 获取隐私政策地址
     */
    public static String getPrivacyPolicyUrl() {
        return prefs.getString("PrivacyPolicyURL", "");
    }

    /**
     * 获取用户协议版本号
     */
    public static String getUserProtocolVer() {
        return prefs.getString("UserProtocolVer", "");
    }

    public static String getScrollNews() {
        return prefs.getString("ScrollNews", "");
    }

    public static String getRealNameAuthentText() {
        return prefs.getString("RealNameAuthentText", "");
    }

    public static void setAppOnline(int online) {
        prefs.edit().putInt("Q1AppOnline", online).apply();
    }

    public static int getAppOnline() {
        return prefs.getInt("Q1AppOnline", 0);
    }

    public static void setGameOnline(int online) {
        prefs.edit().putInt("Q1GameOnline", online).apply();
    }

    public static int getGameOnline() {
        return prefs.getInt("Q1GameOnline", 0);
    }

    public static void saveConfig(JSONObject jsonObject) {
        SharedPreferences.Editor editor = prefs.edit();
        // Expects a "data" array of objects with "Key" and "Value". A missing or non-array data
        // field saves nothing but still reaches apply.
        JSONArray array = jsonObject.optJSONArray("data");
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject config = array.getJSONObject(i);
                try {
                    String key = config.optString("Key");
                    String value = config.optString("Value");
                    // These six keys are kept as strings, and every other key is parsed as an int.
                    // For example, Value "0" for TryUserEnable stores 0, while a non-numeric Value
                    // throws and only that entry is skipped.
                    if ("ServiceURL".equals(key) || "UserProtocolURL".equals(key) || "ScrollNews".equals(key) || "UserProtocolVer".equals(key) || "RealNameAuthentText".equals(key) || "PrivacyPolicyURL".equals(key)) {
                        editor.putString(key, value);
                    } else {
                        editor.putInt(key, Integer.parseInt(value));
                    }
                } catch (Exception ex) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One apply covers the whole list, so the saved entries are written together.
        editor.apply();
    }
}
