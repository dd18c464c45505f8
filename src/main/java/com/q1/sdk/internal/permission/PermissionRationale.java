/*
 * Serves as the rationale step in PermissionManager's requests. showRationale casts the data to a
 * permission list and passes it to confirmRationale, which resumes the request through the
 * executor.
 */
package com.q1.sdk.internal.permission;

import android.content.Context;

import com.q1.sdk.permission.Rationale;
import com.q1.sdk.permission.RequestExecutor;

import java.util.List;

/**
 * <p>Rationale that continues the request right away without prompting the user.</p>
 */
public final class PermissionRationale implements Rationale {

    @Override
    public void showRationale(Context context, Object data, final RequestExecutor executor) {
        // The unchecked cast requires AndPermission to pass a List<String> as data; any other type
        // throws ClassCastException.
        confirmRationale(context, (List<String>) data, executor);
    }

    public void confirmRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // The permission list is not used; calling execute is what lets the pending request
        // continue.
        executor.execute();
    }
}
