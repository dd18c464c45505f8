/*
 * Reads and writes saved logins through the shared DatabaseHelper, using one instance per process.
 * save relies on the account primary key, so a repeated save replaces the old row. getAll reads
 * rows newest first, and deleteAccount removes rows by exact account.
 */
package com.q1.sdk.internal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.q1.sdk.internal.database.DatabaseHelper;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved logins in "h.db": one row per account, the last used first. A save replaces the
 * account's row, so it gets the highest rowid.
 */
public class AccountHistoryManager {
    /**
     * Built eagerly with the class, so getInstance never returns null.
     */
    private static final AccountHistoryManager instance = new AccountHistoryManager();

    public static AccountHistoryManager getInstance() {
        return instance;
    }

    public void save(AccountHistory history) {
        ContentValues values = new ContentValues();
        values.put("account", history.getAccount());
        values.put("password", history.getPassword());
        // CONFLICT_REPLACE makes save an upsert: saving "a" twice leaves one row for "a" with the
        // latest password.
        DatabaseHelper.getInstance().getWritableDatabase()
                .insertWithOnConflict(AccountHistory.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<AccountHistory> getAll() {
        List<AccountHistory> list = new ArrayList<AccountHistory>();
        // Columns come back in the listed order, so index 0 is the account and index 1 is the
        // password.
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
                .query(AccountHistory.TABLE, new String[]{"account", "password"}, null, null, null, null, "rowid DESC");
        // The finally block closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                AccountHistory history = new AccountHistory();
                history.setAccount(cursor.getString(0));
                history.setPassword(cursor.getString(1));
                list.add(history);
            }
        } finally {
            cursor.close();
        }
        // An empty table gives an empty list, never null.
        return list;
    }

    public void deleteAccount(String account) {
        // The account is a bound argument, so quotes in it need no escaping; an unknown account
        // deletes nothing.
        DatabaseHelper.getInstance().getWritableDatabase()
                .delete(AccountHistory.TABLE, "account = ?", new String[]{account});
    }
}
