/*
 * Delivers a payment's int result and its message in one call.
 */
package com.q1.sdk.callback;

public interface IQ1SdkPayCallback {
    void onResponse(int result, String message);
}
