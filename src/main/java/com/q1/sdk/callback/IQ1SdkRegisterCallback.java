/*
 * Delivers a registration's result string, or an error code and message.
 */
package com.q1.sdk.callback;

public interface IQ1SdkRegisterCallback {
    void onSuccess(String result);

    void onError(int code, String message);
}
