/*
 * Stores the signed-in account in the private preferences file "ui" under one-letter keys, through
 * one process-wide instance created on the first getInstance call. saveAccount, saveSession and
 * saveSettings each write a group of keys in one apply, and the getters read them back with
 * defaults when a key is absent. Passwords pass through CodecUtils.encode before storage and
 * CodecUtils.decode on read. Every saved account is also recorded in the AccountHistoryManager
 * history. SdkManager must already hold an app context before the first getInstance call.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.q1.sdk.internal.database.dao.AccountHistoryManager;
import com.q1.sdk.internal.database.bean.AccountHistory;

/**
 * 账号 sharedpreferences
 */

public class AccountPrefs {

    private SharedPreferences prefs;

    private static AccountPrefs instance;

    public static synchronized AccountPrefs getInstance() {
        if (instance == null) {
            instance = new AccountPrefs();
        }
        return instance;
    }

    private AccountPrefs() {
        prefs = SdkManager.getInstance().getAppContext().getSharedPreferences("ui", Context.MODE_PRIVATE);
    }

    public void saveAccount(String account, String pwd, boolean isTemp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("a", account);
        // An empty pwd leaves any earlier "b" value in place, so saving an account again without a
        // password keeps the old one.
        if (!TextUtils.isEmpty(pwd)) {
            editor.putString("b", CodecUtils.encode(pwd.getBytes()));
        }
        editor.putBoolean("f", isTemp);
        editor.apply();
        // History is recorded even when pwd is empty; recordHistory then stores the encoded empty
        // string.
        recordHistory(account, pwd);
    }

    public void saveSettings(int status, boolean phoneBound, boolean emailBound) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("g", status).putBoolean("h", phoneBound).putBoolean("i", emailBound).apply();
    }

    public int getStatus() {
        return prefs.getInt("g", 0);
    }

    public void setStatus(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("g", status);
        editor.apply();
    }

    private void recordHistory(String account, String pwd) {
        // Blank accounts are not recorded, and a null pwd is treated as empty before encoding.
        if (!TextUtils.isEmpty(account)) {
            AccountHistory history = new AccountHistory();
            history.setAccount(account);
            history.setPassword(CodecUtils.encode((pwd == null ? "" : pwd).getBytes()));
            AccountHistoryManager.getInstance().save(history);
        }
    }

    public void saveSession(String session, int uid) {
        // Stored in whole seconds: 12345678 ms becomes 12345. getTimestamp reads it back.
        long timeNow = System.currentTimeMillis()/1000;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("e", timeNow).putString("d", session).putInt("c", uid).apply();
    }

    public String getAccount() {
        return prefs.getString("a", "");
    }

    public String getPassword() {
        String pwd = prefs.getString("b", "");
        // An absent or empty value is returned as it is, without going through decode.
        return TextUtils.isEmpty(pwd) ? pwd : CodecUtils.decode(pwd);
    }

    public String getToken() {
        return prefs.getString("d", "");
    }

    public String getUserId() {
        // Returns "0" when no uid was saved, never null, so Q1UserInfo.createFromExisting can
        // always parse it.
        return prefs.contains("c") ? String.valueOf(prefs.getInt("c", 0)) : "0";
    }

    public long getTimestamp() {
        return prefs.getLong("e", 0);
    }

    public boolean isGuest() {
        return prefs.getBoolean("f", false);
    }

    public void setGuest(boolean guest) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("f", guest);
        editor.apply();
    }

    public boolean isPhoneBound() {
        return prefs.getBoolean("h", false);
    }

    public void setPhoneBound(boolean phoneBound) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("h", phoneBound);
        editor.apply();
    }

    public boolean isEmailBound() {
        return prefs.getBoolean("i", false);
    }

    public void setEmailBound(boolean emailBound) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("i", emailBound);
        editor.apply();
    }


    public void clearPrefs() {
        // apply writes asynchronously. History saved through AccountHistoryManager is not touched
        // here.
        prefs.edit().clear().apply();
    }

    public static void saveAccountHistory(String account, String pwd) {
        AccountPrefs.getInstance().recordHistory(account, pwd);
    }
}
