/*
 * Reports an emulator when any one build field matches a marker: a fingerprint prefix, a model or
 * manufacturer substring, or an exact hardware name.
 */
package com.q1.sdk.internal;

import android.os.Build;

/**
 * Tells whether the SDK runs on an emulator.
 */
public final class EnvChecker {

    public static boolean isEmulator() {
        // A single match is enough; only a device with none of the markers returns false.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
