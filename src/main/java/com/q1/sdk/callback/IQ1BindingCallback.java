/*
 * Binding result callback: success with bind flags and a masked phone number, an error, or three
 * other outcomes.
 */
package com.q1.sdk.callback;

public interface IQ1BindingCallback {

    void onSuccess(int isBind, int isBindTel, String maskedTel);

    void onError(int code, String message);

    void hadBound();

    void hadPlayed();

    void onUnbindable();
}
