/*
 * Thin static wrapper over the private "q1sdk.cache" SharedPreferences file. init must be called
 * first; before that prefs is null and every put or get throws NullPointerException.
 */
package com.q1.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCache {
	private static Context context;
	private static SharedPreferences prefs;

	public static void init(Context context) {
		PrefsCache.context = context;
		prefs = context.getSharedPreferences("q1sdk.cache", Context.MODE_PRIVATE);
	}
	
	public static void putString(String key, String value){
		// apply writes to disk asynchronously, but the in-memory value is visible to the next get
		// at once.
		prefs.edit().putString(key, value).apply();
	}
	
	public static void putBoolean(String key, boolean value){
		prefs.edit().putBoolean(key, value).apply();
	}
	public static String getString(String key) {
		// A missing key reads as "" rather than null.
		return prefs.getString(key, "");
	}

	public static boolean getBoolean(String key) {
		return getBooleanOrDefault(key, false);
	}

	public static boolean getBooleanDefaultTrue(String key) {
		return getBooleanOrDefault(key,true);
	}

	public static boolean getBooleanOrDefault(String key, boolean defaultValue) {

		return prefs.getBoolean(key, defaultValue);
	}

}
