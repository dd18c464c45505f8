/*
 * Static helpers the SDK calls for toasts, device identifiers, locale and time values, request
 * signing, input checks, login state and WebView setup. Each helper that needs a Context, except
 * hasPermission, takes the one SdkManager holds, so callers pass none. Login state is read from
 * AccountPrefs. Signing and IMEI encoding share one MD5 hex digest.
 */
package com.q1.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.q1.sdk.config.ToastHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Account, device and request helpers shared by the SDK.
 */
public final class AccountUtils {

    /**
     * Every device and resource helper goes through this, so they all use the same context.
     */
    private static Context context() {
        return SdkManager.getInstance().getAppContext();
    }

    public static void showToast(int resId) {
        showToast(context().getString(resId));
    }

    public static void showToast(String msg) {
        ToastHelper.showToast(msg);
    }

    /**
     * Shows the message resource of a failed request.
     */
    public static void handleResultCode(int resId) {
        showToast(resId);
    }

    /**
     * The stable device UUID that every request carries.
     */
    public static String getUuid() {
        // A new DeviceIdHelper is built on each call, and its UUID is turned to text.
        return new DeviceIdHelper(context()).getDeviceUuid().toString();
    }

    public static String getImei() {
        return new DeviceIdHelper(context()).getImei();
    }

    /**
     * Reads the device id of slot 1. Without READ_PHONE_STATE, on a SecurityException, or when the
     * system returns null, the result is the empty string rather than null.
     */
    public static String getImei2() {
        try {
            if (hasPermission(context(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
                String imei2 = tm.getDeviceId(1);
                return imei2 == null ? "" : imei2;
            }
        } catch (SecurityException e) {
        }
        return "";
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Seconds since the epoch, the "time" of every account request.
     */
    public static String getTimestamp() {
        // Integer division drops the milliseconds, so 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String getCurrentTime() {
        // Uses the device's local time zone; Locale.US keeps the digits ASCII whatever the device
        // language is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The request sign: lower-case MD5 hex of the text, which ends with the app key.
     */
    public static String sign(String raw) {
        return digest(raw);
    }

    public static String digest(String raw) {
        try {
            // MD5 always gives 16 bytes, so the hex is always 32 characters.
            byte[] hash = MessageDigest.getInstance("MD5").digest(raw.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking gives 0..255, so a byte of -1 prints as "ff" rather than a sign-extended
                // value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; it is rethrown
            // unchecked rather than returning a partial sign.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The suffix that event signatures end with.
     */
    public static String getSignKey() {
        return AppConfig.getAppKey();
    }

    public static String encodeImei(String imei) {
        // Uses the same digest as sign, so the encoded IMEI is its lower-case MD5 hex.
        return digest(imei);
    }

    public static boolean isNetworkAvailable() {
        // Only an active network that reports connected counts; with no active network this
        // returns false.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, so the answer is for the host app.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLoggedIn() {
        // A null token and an empty token both count as logged out.
        return !TextUtils.isEmpty(AccountPrefs.getInstance().getToken());
    }

    /**
     * The saved visitor flag of the last login.
     */
    public static boolean isGuest() {
        return AccountPrefs.getInstance().isGuest();
    }

    public static int formatUserId(String userId) {
        try {
            // Null, empty, non-numeric and out-of-range ids all give 0: "42" gives 42, "12a" gives
            // 0 and "3000000000" gives 0.
            return Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Letters, digits and underscores.
     */
    public static boolean isValidAccount(String account) {
        // The whole string must match and + needs at least one character, so "" is invalid; a null
        // account throws.
        return account.matches("[A-Za-z0-9_]+");
    }

    public static boolean isValidEmail(String email) {
        // Uses the platform's email pattern, and the whole string must match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "radid:rsid" wrapped in the same symbol at each end.
     */
    public static boolean isValidClipText(String text) {
        // The first character must be a symbol (not a letter, digit, underscore or space), and \1
        // requires the same character at the end; each side of the colon is word characters or
        // hyphens. "#ab-1:c2#" passes, and "#ab:cd$" fails.
        return text.matches("([^\\w\\s])[\\w-]+:[\\w-]+\\1");
    }

    /**
     * True when url is on the host of the page at current; false when either has no host.
     */
    public static boolean isSameHost(String current, String url) {
        // The url's host is read first; current is parsed only after its null check, because &&
        // short-circuits.
        String host = Uri.parse(url).getHost();
        // Hosts are compared without regard to case.
        return current != null && host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the loaded pages; the wide viewport with
        // overview mode fits the page width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
