/*
 * Reports identity authentication: success with an int status, or failure.
 */
package com.q1.sdk.callback;

public interface IQ1IDAuthCallback {
    void onAuthSuccess(int status);

    void onAuthFail();
}
