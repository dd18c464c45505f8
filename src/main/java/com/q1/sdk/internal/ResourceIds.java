/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * with one wrapper per type.
 */
package com.q1.sdk.internal;

public final class ResourceIds {
	public static int getIdRes(String name) {
		return getResId(name, "id");
	}

	public static int getStyleRes(String name) {
		return getResId(name, "style");
	}

	public static int getStringRes(String name) {
		return getResId(name, "string");
	}

	public static int getLayoutRes(String name) {
		return getResId(name, "layout");
	}

	public static int getDrawableRes(String name) {
		return getResId(name, "drawable");
	}

	private static int getResId(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
		// rather than an exception.
		return SdkManager.getInstance().getAppContext().getResources().getIdentifier(name, type, SdkManager.getInstance().getAppContext().getPackageName());
	}

}
