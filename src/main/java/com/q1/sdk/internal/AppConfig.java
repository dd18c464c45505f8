/*
 * Provides the SDK's static configuration: values from the app's manifest meta-data, plus two ids
 * and a launch counter kept in the private "rs" preferences file. The meta-data Bundle is loaded
 * once and shared by every getter. checkClipboardIds counts launches and, on the first launch, may
 * take both ids from the clipboard. saveIds overwrites the ids and empties their caches, so the
 * next get reloads them.
 */
package com.q1.sdk.internal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class AppConfig {

    /**
     * Built when the class is first touched, so SdkManager must already hold an application
     * context by then.
     */
    private static SharedPreferences prefs = SdkManager.getInstance().getAppContext().getSharedPreferences("rs", Context.MODE_PRIVATE);
    private static String radId = "";
    private static String rsId = "";
    private static int startCount;
    /**
     * Volatile so the double-checked load below hands other threads a fully built Bundle.
     */
    private static volatile Bundle metaData;

    /**
     * Returns a non-null Bundle: the manifest meta-data when present, otherwise an empty Bundle.
     */
    private static Bundle loadMetaData() {
        if (metaData == null) {
            synchronized (AppConfig.class) {
                if (metaData == null) {
                    Context context = SdkManager.getInstance().getAppContext();
                    try {
                        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                                context.getPackageName(), PackageManager.GET_META_DATA);
                        metaData = appInfo.metaData;
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                        metaData = new Bundle();
                    }
                }
                // appInfo.metaData is null when the manifest declares no meta-data, so this keeps
                // every getter from dereferencing null.
                if (metaData == null) {
                    metaData = new Bundle();
                }
            }
        }

        return metaData;
    }

    public static String getDebugKey() {
        return loadMetaData().getString("Q1_DEBUG");
    }

    public static String getAppKey() {
        if (SdkManager.getInstance().isDebug()) {
            return getDebugKey();
        }
        return loadMetaData().getString("Q1_APPKEY");
    }

    public static String getWeixinAppId() {
        return loadMetaData().getString("Q1_WEIXIN_APPID", "");
    }

    public static String getWeiboAppId() {
        return loadMetaData().getString("Q1_WEIBO_APPID", "");
    }

    public static String getQqAppId() {
        // An absent key gives 0, so this returns "0" rather than an empty string.
        return loadMetaData().getInt("Q1_QQ_APPID", 0) + "";
    }

    public static String getAppId() {
        return String.valueOf(loadMetaData().getInt("Q1_APPID"));
    }

    public static String getStartCount() {
        return String.valueOf(startCount);
    }

    public static int getRecommendUserId() {
        return loadMetaData().getInt("Q1_RecommendUserId");
    }

    public static int getPid() {
        return loadMetaData().getInt("Q1_Pid");
    }

    public static String getPidName() {
        return loadMetaData().getString("Q1_PID_NAME");
    }

    public static int getPuid() {
        return loadMetaData().getInt("Q1_Puid");
    }

    public static String getRadId() {
        // An empty field means not yet loaded, so the lookup repeats on each call until a
        // non-empty value is found.
        if (TextUtils.isEmpty(radId)) {
            if (TextUtils.isEmpty(radId = prefs.getString("Q1_Radid", ""))) {
                // Bundle.getString returns null when the entry is not a String, such as an integer
                // value 123; the int fallback then yields "123", and a missing key yields "0".
                String rid = loadMetaData().getString("Q1_Radid");
                if (rid == null) {
                    rid = String.valueOf(loadMetaData().getInt("Q1_Radid"));
                }
                radId = rid != null ? rid : "";
            }

        }
        return radId;
    }

    public static String getRsId() {
        if (TextUtils.isEmpty(rsId)) {
            if (TextUtils.isEmpty(rsId = prefs.getString("Q1_Rsid", ""))) {
                String rid = loadMetaData().getString("Q1_Rsid");
                if (rid == null) {
                    rid = String.valueOf(loadMetaData().getInt("Q1_Rsid"));
                }
                rsId = rid != null ? rid : "";
            }

        }
        return rsId;
    }

    /**
     * A null or empty argument leaves that id untouched; otherwise the value is committed
     * synchronously and the cache emptied.
     */
    public static void saveIds(String radId, String rsId) {
        if (!TextUtils.isEmpty(radId)) {
            prefs.edit().putString("Q1_Radid", radId).commit();
            AppConfig.radId = "";
        }
        if (!TextUtils.isEmpty(rsId)) {
            prefs.edit().putString("Q1_Rsid", rsId).commit();
            AppConfig.rsId = "";
        }
    }

    public static boolean isHideMobile() {
        return loadMetaData().getBoolean("Q1_HideMobile", false);
    }

    private static boolean isHideTrial() {
        return loadMetaData().getBoolean("Q1_HideTrial", false);
    }

    public static boolean isTrialActive() {
        // 2 forces the trial on, 0 turns it off, and any other value enables it unless the
        // manifest sets Q1_HideTrial.
        int enable = RemoteConfig.getTryUserEnable();
        if (enable == 2) {
            return true;
        }
        return enable != 0 && !isHideTrial();
    }

    /**
     * Each call adds one to the persisted STARTNUM, so it should run once per app start.
     */
    public static void checkClipboardIds() {
        int startCount = prefs.getInt("STARTNUM", 0);
        startCount = startCount + 1;
        // Set before the try, so getStartCount reflects the count even if the clipboard step
        // fails.
        AppConfig.startCount = startCount;
        prefs.edit().putInt("STARTNUM", startCount).commit();
        try {
            if (startCount == 1) {
                // Failures here, such as no current activity or a clip item without text, are
                // caught below and only logged.
                ClipboardManager cm = (ClipboardManager) SdkManager.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (!cm.hasPrimaryClip()) {
                    return;
                }
                ClipData data = cm.getPrimaryClip();
                ClipData.Item item = data.getItemAt(0);
                String text = item.getText().toString();
                if (AccountUtils.isValidClipText(text)) {
                    // The ids come wrapped in one delimiter on each side as "radid:rsid"
                    String idStr = text.substring(1, text.length() - 1);
                    // Example: once trimmed, "ab:cd" splits into radid "ab" and rsid "cd"; any
                    // other number of parts leaves the clipboard alone.
                    String[] ids = idStr.split(":");
                    if (ids.length == 2) {
                        // The pair is adopted when no radid is stored yet, or when it matches the
                        // stored radid and no rsid is stored.
                        if ((getRadId().equals(ids[0]) && TextUtils.isEmpty(getRsId())) || TextUtils.isEmpty(getRadId())) {
                            radId = ids[0];
                            prefs.edit().putString("Q1_Radid", radId).commit();
                            rsId = ids[1];
                            prefs.edit().putString("Q1_Rsid", rsId).commit();
                        }
                        // Cleared whenever a two-part pair was found, even if it was not adopted.
                        cm.setPrimaryClip(ClipData.newPlainText("clear text copy", ""));
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getToutiaoAppId() {
        // An id declared as a string makes getInt return the default 0, which triggers the string
        // lookup.
        int id = loadMetaData().getInt("Q1_TOUTIAO_APPID", 0);
        if (id == 0) {
            return loadMetaData().getString("Q1_TOUTIAO_APPID", "");
        }
        return "" + id;
    }
}
