/*
 * Manages the app's SQLite database through Android's open-helper lifecycle, creating a single
 * conversions table on first use. On every open it enables foreign keys and sets synchronous mode
 * to normal. On a version change it drops and recreates that table, discarding its rows.
 * openDatabase caches one writable handle in a static field, so all instances share it while it
 * stays open.
 */
package com.prinevan.gideo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prinevan.gideo.MyApplication;

public class DbManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = MyApplication.DB_NAME;
    public static final int DATABASE_VERSION = MyApplication.DB_VERSION;
    private Context context;

    public static final String SQL_ON_FOREIGN_KEY = "PRAGMA foreign_keys=ON;";
    public static final String SQL_SYNC_MODE_NORMAL = "PRAGMA synchronous=1";

    /**
     * Static, so every DbManager instance and caller of openDatabase gets the same handle until it
     * is closed.
     */
    private static SQLiteDatabase sqLiteDatabase;

    public DbManager(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL(SQL_ON_FOREIGN_KEY);
        db.execSQL(SQL_SYNC_MODE_NORMAL);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: ConversionRepository.getDomain reads columns by position in
        // exactly this sequence.
        String sqlConversions = "CREATE TABLE conversions("
                + "_id integer primary key autoincrement, "
                + "input_file text not null, "
                + "output_file text, "
                + "complete integer, "
                + "modified_date text); ";

        db.execSQL(sqlConversions);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("NISSAN", "Upgrading database from version " + oldVersion + " to version "
                + newVersion + " WARNING: All data will be deleted");
        // The drop and create run in one transaction, so a failure leaves the old table in place
        // instead of none.
        db.beginTransaction();
        try {
            recreateTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void recreateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS conversions");
        onCreate(db);
    }

    public SQLiteDatabase openDatabase() {
        // A new handle is fetched when none is cached or the cached one has been closed, so
        // callers can call this repeatedly.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = this.getWritableDatabase();
        }
        return sqLiteDatabase;
    }

}
