/*
 * Keeps one record, made of an id, a name and a level, in the private "ri" preferences file, which
 * is opened on first access. Reads fall back to 0, "" and -1 when nothing is saved.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class IdentityPrefs {

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (IdentityPrefs.class) {
                prefs = SdkManager.getInstance().getAppContext().getSharedPreferences("ri", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    public static void saveRecord(int id, String record, int level) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // A null or empty name skips the write, so an earlier record stays intact.
        if (!TextUtils.isEmpty(record)) {
            editor.putInt("rii", id);
            editor.putString("rin", record);
            editor.putInt("ril", level);
            editor.apply();
        }
    }

    public static String getRecordName() {
        return getPrefs().getString("rin", "");
    }

    public static int getRecordLevel() {
        return getPrefs().getInt("ril", -1);
    }

    public static int getRecordId() {
        return getPrefs().getInt("rii", 0);
    }

    public static void clearRecord() {
        // Wipes the whole "ri" file, not just the three record keys.
        getPrefs().edit().clear().apply();
    }
}
