/*
 * Reports whether the user agreed to the policy or refused it.
 */
package com.q1.sdk.callback;

public interface IQ1PriPolicyCallback {
    void onAgreed();

    void onRefused();
}
