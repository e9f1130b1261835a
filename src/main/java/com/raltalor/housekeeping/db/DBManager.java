/*
 * Singleton SQLiteOpenHelper for the app's local database, which holds the city and payment
 * tables. The other methods are thin whole-table helpers, and each one asks the helper for a
 * database on every call.
 */
package com.raltalor.housekeeping.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltalor.housekeeping.db.DataBaseUtil.CityTable;
import com.raltalor.housekeeping.db.DataBaseUtil.PaymentTable;

/**
 * 本地数据库（城市、支付方式），进程内单例。
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "o2o.db";
    /**
     * Raising this number makes onUpgrade drop and recreate both tables, discarding all their
     * rows.
     */
    private static final int DB_VERSION = 1;
    private static DBManager mInstance;

    private DBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBManager getDBManager(Context context) {
        if (mInstance == null) {
            // The application context is stored so the singleton does not keep alive whichever
            // Activity called first.
            mInstance = new DBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CityTable.CREATESQL);
        db.execSQL(PaymentTable.CREATESQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CityTable.DROPSQL);
        db.execSQL(PaymentTable.DROPSQL);
        onCreate(db);
    }

    public long count(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    public int delete(String table) {
        // A null where clause removes every row. The return value is the number of rows deleted.
        return getWritableDatabase().delete(table, null, null);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row ID, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public Cursor query(String table, String selection, String... selectionArgs) {
        // Null columns select every column. The caller owns the returned Cursor and must close it.
        return getReadableDatabase().query(table, null, selection, selectionArgs, null, null, null);
    }

    public Cursor queryAll(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }
}
