/*
 * A row of the saved-login table. The account is the primary key, so each account has at most one
 * row, with the password string beside it. The class creates the table itself, and on any upgrade
 * it drops and rebuilds it.
 */
package com.q1.sdk.internal.database.bean;

import android.database.sqlite.SQLiteDatabase;

/**
 * A saved login: the account and its encoded password.
 */
public class AccountHistory {
    public static final String TABLE = "history";

    private String account;
    private String password;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, password TEXT)");
    }

    /**
     * Neither version is compared, so every upgrade deletes all saved rows.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        createTable(db);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The encoded password; CodecUtils.decode gives the text.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
