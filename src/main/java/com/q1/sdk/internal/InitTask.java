/*
 * A Callable that only constructs a DeviceIdHelper on the application context and returns null.
 * The object is dropped, so the work is whatever its constructor does.
 */
package com.q1.sdk.internal;

import java.util.concurrent.Callable;

/**
 * Started by init off the main thread: creates the device ids, which read and write storage.
 */
class InitTask implements Callable<Void> {
    @Override
    public Void call() {
        new DeviceIdHelper(SdkManager.getInstance().getAppContext());
        return null;
    }
}
