/*
 * Entry point for one source. Each call builds a new PermissionRequest or SettingPage tied to that
 * source, so requests share nothing but the source.
 */
package com.q1.sdk.permission;

import com.q1.sdk.permission.source.Source;

public class RuntimeOption {

    private Source mSource;

    RuntimeOption(Source source) {
        mSource = source;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mSource, permissions);
    }

    /**
     * The app's details page in system settings.
     */
    public Setting setting() {
        return new SettingPage(mSource);
    }
}
