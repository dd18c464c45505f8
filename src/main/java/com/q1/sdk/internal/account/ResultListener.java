package com.q1.sdk.internal.account;

import org.json.JSONObject;

/**
 * 根据状态码进行 UI 提示
 */
public interface ResultListener {
    /**
     * commond is the request command and code is its result code.
     */
    void onResult(int commond, int code);
    void onJson(JSONObject jsonObject);
}
