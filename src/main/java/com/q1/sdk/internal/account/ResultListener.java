package com.q1.sdk.internal.account;

import org.json.JSONObject;

/**
 * 根据状态码进行 UI 提示
 */
public interface ResultListener {
    /**
     * code is the reply's result code and resId the string resource of its message.
     */
    void onResult(int code, int resId);
    void onJson(JSONObject jsonObject);
}
