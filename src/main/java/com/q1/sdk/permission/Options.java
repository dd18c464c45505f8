/*
 * Holds the Source from AndPermission.with and passes it to each RuntimeOption that runtime
 * creates.
 */
package com.q1.sdk.permission;

import com.q1.sdk.permission.source.Source;

public class Options {

    private Source mSource;

    Options(Source source) {
        mSource = source;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(mSource);
    }
}
