/*
 * Delivers a login's user info on success, or an error code and message.
 */
package com.q1.sdk.callback;

public interface IQ1SdkLoginCallback {
    void onLogin(Q1UserInfo userInfo);

    void onError(int code, String message);
}
