/*
 * Receives the outcome of an account lookup: no account, a failure message, or a JSON result.
 */
package com.q1.sdk.callback;

import org.json.JSONObject;

public interface IQ1CheckAccountCallback {
    void onAccountNotExist();

    void onFailure(String message);

    void onSuccess(JSONObject result);
}
