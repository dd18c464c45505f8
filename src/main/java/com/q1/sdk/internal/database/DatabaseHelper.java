/*
 * Opens the SQLite database h.db at schema version 1 through one lazily created, process-wide
 * helper tied to the SDK's application context. Table creation and schema upgrades are handed to
 * AccountHistory.
 */
package com.q1.sdk.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.database.bean.AccountHistory;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "h.db";
  private final static int DATABASE_VERSION = 1;

  /**
   * Volatile makes the double-checked locking in getInstance work: other threads see either null
   * or a fully constructed helper.
   */
  private static volatile DatabaseHelper instance;

  public static DatabaseHelper getInstance() {
    if (instance == null) {
      synchronized (DatabaseHelper.class) {
        if (instance == null) {
          instance = new DatabaseHelper(SdkManager.getInstance().getAppContext());
        }
      }
    }
    return instance;
  }

  private DatabaseHelper(Context context) {
    // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the old and new numbers
    // the next time an existing database is opened.
    super(context, DB_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    AccountHistory.createTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    AccountHistory.onUpgrade(db, oldVersion, newVersion);
  }
}
