/*
 * Lets a Rationale resume a paused request or end it; PermissionRequest implements both.
 */
package com.q1.sdk.permission;

public interface RequestExecutor {

    /**
     * Asks the system for the pending permissions.
     */
    void execute();

    /**
     * Drops the request; the denied permissions go to the onDenied action.
     */
    void cancel();
}
