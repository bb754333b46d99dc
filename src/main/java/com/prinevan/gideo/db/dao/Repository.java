/*
 * Generic base for table repositories that share one static database handle and one static
 * transaction flag across every subclass. Queries are built as SQL strings and run through
 * cursorToList, which hands each row to the subclass's getDomain. Writes go through save or the
 * delete methods, each followed by saveDbToSdCard. The constructor opens the database, so a
 * repository is usable as soon as it is built.
 */
package com.prinevan.gideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.db.DbManager;
import com.prinevan.gideo.db.domain.DbDomain;
import com.prinevan.gideo.db.schema.DbSchema;
import com.prinevan.gideo.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for data access objects
 */
public abstract class Repository<T extends DbDomain> {

    protected DbManager dbManager;
    protected Context context;
    /**
     * Static: each new repository of any type reassigns it in open(), and every query and the
     * static transaction methods use whichever handle was set last.
     */
    protected static SQLiteDatabase db;
    protected DbSchema schema;
    protected MyApplication app;
    /**
     * Base queries use this instance field, set from the constructor argument, not any same-named
     * constant in a subclass.
     */
    protected String TABLE_NAME = "";
    protected String COL_ID = "_id";
    private FileUtil fileUtil;

    /**
     * Static flag so transactions are not nested: a second beginTransaction while one is open does
     * nothing.
     */
    protected static boolean isTransactionBegun = false;

    /**
     * Constructor
     */
    public Repository(Context context, String tableName) {
        this.context = context;
        this.dbManager = new DbManager(context);
        app = ((MyApplication) context.getApplicationContext());
        this.TABLE_NAME = tableName;
        this.fileUtil = FileUtil.getInstance(context);
        // Runs during construction, before the subclass constructor body sets its own fields.
        open();
    }

    /**
     * Opens the database and copies it to the SD card
     */
    public void open() {
        this.db = dbManager.openDatabase();
        fileUtil.saveDbToSdCard();
    }

    /**
     * Closes the database
     */
    public void close(){
        dbManager.close();
    }

    /**
     * Re creates the table associated with this repository
     */
    public void recreate(){
        // Delegates to DbManager.recreateTable, which drops and recreates the conversions table.
        dbManager.recreateTable(db);
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected SQLiteDatabase getDb() {
        return db;
    }

    protected void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Synchronized on the class, so concurrent callers cannot both pass the flag check and begin
     * twice.
     */
    public synchronized static void beginTransaction(){
        if (!isTransactionBegun){
            db.beginTransaction();
            setIsTransactionBegun(true);
        }
    }

    public synchronized static void endTransaction(){
        // Always marks the work successful before ending, so everything since beginTransaction is
        // committed; a call with no open transaction is ignored.
        if (isTransactionBegun){
            db.setTransactionSuccessful();
            db.endTransaction();
            setIsTransactionBegun(false);
        }
    }

    private static void setIsTransactionBegun(boolean b){
        isTransactionBegun = b;
    }

    /**
     * With an existing row, updates it by currentItem's id and copies that id onto newItem;
     * otherwise inserts and stores the returned row id, for example 7 for the seventh
     * autoincremented row, or -1 if the insert fails.
     */
    protected T save(T newItem, T currentItem) {

        if (currentItem != null){
            String id = "'" + currentItem.get_id() + "'";
            db.update(TABLE_NAME, getContentValues(newItem), COL_ID + " = " + id, null);
            newItem.set_id(currentItem.get_id());
        } else {
            long id = db.insert(TABLE_NAME, null, getContentValues(newItem));
            newItem.set_id(id);
        }

        fileUtil.saveDbToSdCard();

        return newItem;
    }

    protected abstract ContentValues getContentValues(T item);

    /**
     * String keys are quoted and escaped; other keys are concatenated as text, so find(5L) runs
     * "SELECT * FROM <table> WHERE _id = 5". Only the first matching row is returned, and null
     * when there is none.
     */
    public T find(Object id) {
        Object key = id;

        if(key instanceof String){
            key = DatabaseUtils.sqlEscapeString((String) key);
        }
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + " = " + key;
        T item = null;
        List<T> items = cursorToList(sql);
        if (items.size() > 0){
            item = items.get(0);
        }
        return item;

    }

    public List<T> findByQuery(String sql) {
        return cursorToList(sql);
    }

    public List<T> findBy(String col, Object value) {
        // A null value becomes the text null, giving "col = null", which matches no rows in SQL.
        String cValue = value != null && value.getClass().equals(String.class) ? DatabaseUtils.sqlEscapeString((String) value) : value + "";

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + col + " = " + cValue;
        return cursorToList(sql);

    }

    public List<T> findByGroupBy(String col, Object value, String groupByColumn) {
        String cValue = value != null && value.getClass().equals(String.class) ? DatabaseUtils.sqlEscapeString((String) value) : value + "";

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + col + " = " + cValue + " GROUP BY " + groupByColumn;
        return cursorToList(sql);
    }

    public List<T> findByOrderBy(String col, Object value, String orderByColumn, boolean desc) {
        String cValue = value != null && value.getClass().equals(String.class) ? DatabaseUtils.sqlEscapeString((String) value) : value + "";

        // The trailing space lets DESC be appended directly.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + col + " = " + cValue + " ORDER BY " + orderByColumn + " ";

        if (desc){
            sql += "DESC";
        }

        return cursorToList(sql);
    }

    public List<T> findByGroupByOrderBy(String col, Object value, String groupByColumn, String orderByColumn, boolean desc) {
        String cValue = value != null && value.getClass().equals(String.class) ? DatabaseUtils.sqlEscapeString((String) value) : value + "";
        // No trailing space here, so DESC is appended with a leading space instead.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + col + " = " + cValue + " GROUP BY " + groupByColumn + " ORDER BY " + orderByColumn;
        if (desc){
            sql = sql + " DESC";
        }
        return cursorToList(sql);
    }

    public List<T> findAll() {
        String sql = "SELECT * FROM " + TABLE_NAME;
        return cursorToList(sql);
    }

    public List<T> findAllGroupBy(String groupByColumn) {
        String sql = "SELECT * FROM " + TABLE_NAME + " GROUP BY " + groupByColumn;
        return cursorToList(sql);
    }

    public List<T> findAllOrderBy(String orderByColumn, boolean desc) {
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + orderByColumn + " ";
        if (desc){
            sql = sql + "DESC";
        }
        return cursorToList(sql);
    }

    public List<T> findAllGroupByOrderBy(String groupByColumn, String orderByColumn, boolean desc) {
        String sql = "SELECT * FROM " + TABLE_NAME + " GROUP BY " + groupByColumn + " ORDER BY " + orderByColumn + " ";

        if (desc){
            sql += "DESC";
        }

        return cursorToList(sql);
    }

    /**
     * Runs the SQL, maps each row through the subclass's getDomain in cursor order, and returns an
     * empty list when there are no rows.
     */
    protected List<T> cursorToList(String sql) {
        List<T> items = new ArrayList<T>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    T item = getDomain(cursor);
                    items.add(item);

                }
                while (cursor.moveToNext());
            }
        }
        finally {
            // Closing in finally releases the cursor even when rawQuery or getDomain throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return items;
    }

    protected abstract T getDomain(Cursor cursor);

    public abstract T save(T item);

    /**
     * Runs any statement directly, then copies the database file as other writes do.
     */
    public void runQuery(String query){
        Log.d("GIDEO", "running query: " + query);
        db.execSQL(query);
        fileUtil.saveDbToSdCard();
    }

    public boolean delete(T item) {
        // Matches by the item's id; true means at least one row was removed.
        int removed = db.delete(TABLE_NAME, COL_ID + " = " + item.get_id(), null);

        fileUtil.saveDbToSdCard();

        return removed > 0;
    }

    public boolean deleteBy(String col, Object val) {
        // val must be non-null, since getClass is called on it before any query runs.
        if (val.getClass().equals(String.class)){
            val = DatabaseUtils.sqlEscapeString((String) val);
        }
        int removed = db.delete(TABLE_NAME, col + " = " + val, null);

        fileUtil.saveDbToSdCard();

        return removed > 0;
    }

    public void deleteAll() {
        // Deletes one row at a time, so the database is copied after every delete and once more at
        // the end.
        List<T> items = findAll();

        for (T item : items) {
            delete(item);
        }

        fileUtil.saveDbToSdCard();
    }

    public int size() {
        // Counts by loading and mapping every row.
        return findAll().size();
    }
}
