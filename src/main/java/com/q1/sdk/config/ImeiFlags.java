/*
 * Persists whether the IMEI has been read before, defaulting to true until
 * setFirstTimeGetImei(false) is stored.
 */
package com.q1.sdk.config;

public class ImeiFlags {

    public static boolean isFirstTimeGetImei() {
        return PrefsCache.getBooleanOrDefault("is_first_time_get_imei", true);
    }

    public static void setFirstTimeGetImei(boolean firstTime) {
        PrefsCache.putBoolean("is_first_time_get_imei", firstTime);
    }

}
