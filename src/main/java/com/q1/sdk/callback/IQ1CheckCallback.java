/*
 * Reports that a check passed, or the message of its failure.
 */
package com.q1.sdk.callback;

public interface IQ1CheckCallback {
    void onSuccess();

    void onError(String message);
}
