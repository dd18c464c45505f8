/*
 * Reports a permission request: granted, denied, or denied with no further prompt.
 */
package com.q1.sdk.callback;

public interface IQ1PermissionCallback {
    void onGranted();

    void onDenied();

    void onAlwaysDenied();
}
