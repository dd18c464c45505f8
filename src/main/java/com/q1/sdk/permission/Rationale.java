/*
 * Lets the caller explain permissions before the system dialog; in PermissionRequest, T is the
 * list of denied permissions that want a rationale.
 */
package com.q1.sdk.permission;

import android.content.Context;

public interface Rationale<T> {

    /**
     * Called before the system is asked; the implementation resumes or cancels through executor.
     */
    void showRationale(Context context, T data, RequestExecutor executor);
}
