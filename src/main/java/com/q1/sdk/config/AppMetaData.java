/*
 * Reads the app's manifest meta-data once and serves string values for three fixed keys. init must
 * run before the getters return real values; until then, or if the package lookup fails, every
 * getter returns "".
 */
package com.q1.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppMetaData {
	static boolean initialized;
	private static Bundle metaData;

	public static void init(Context context) {
		// initialized is set only after a successful lookup, so a failed lookup lets a later init
		// call try again.
		if (initialized) {
			return;
		}

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The platform leaves metaData null when the manifest declares none, which
			// getMetaString handles by returning "".
			metaData = applicationInfo.metaData;
			initialized = true;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty Bundle makes every key read as "" instead of null.
			metaData = new Bundle();
			e.printStackTrace();
		}
	}

	public static String getThinkingAppId() {
		return getMetaString("Q1_THINKING_APPID");
	}
	public static String getThinkingUrl(){
	    return getMetaString("Q1_THINKING_URL");
    }
    public static String getSensorsUrl(){
	    return getMetaString("Q1_SENSORS_URL");
    }

	private static String getMetaString(String key) {
		return metaData == null ? "" : metaData.getString(key, "");
	}
}
