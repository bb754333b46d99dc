/*
 * Maps rows of the conversions table to ConversionItem objects and back, on top of the generic
 * Repository. Reads go through the base class's query methods, which call getDomain once per row.
 * save looks the item up by id and then lets the base save choose between update and insert.
 */
package com.prinevan.gideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prinevan.gideo.domain.ConversionItem;

public class ConversionRepository extends Repository<ConversionItem> {

    private static final String TABLE_NAME = "conversions";
    private Context context;

    private static final String COL_ID = "_id";
    private static final String COL_INPUT_FILE = "input_file";
    private static final String COL_OUTPUT_FILE = "output_file";
    private static final String COL_COMPLETE = "complete";
    private static final String COL_MODIFIED_DATE = "modified_date";

    public ConversionRepository(Context c) {
        super(c, TABLE_NAME);
        this.context = c;
    }

    @Override
    protected ConversionItem getDomain(Cursor cursor) {
        // Starts at -1 so the first pre-increment reads column 0; indices then follow the table's
        // column order: _id, input_file, output_file, complete, modified_date.
        int currCol = -1;
        ConversionItem item = new ConversionItem();
        item.set_id(cursor.getLong(++currCol));
        item.setInputFilePath(cursor.getString(++currCol));
        item.setOutputFilePath(cursor.getString(++currCol));
        // Only a stored value of exactly 1 becomes true; 0, any other number or NULL read as
        // false.
        item.setComplete(cursor.getInt(++currCol) == 1);
        item.setModifiedDate(cursor.getLong(++currCol));
        return item;
    }

    @Override
    protected ContentValues getContentValues(ConversionItem conversionItem) {
        // _id is never put, so an insert lets autoincrement assign it and an update leaves it
        // unchanged.
        ContentValues values = new ContentValues();
        values.put(COL_INPUT_FILE, conversionItem.getInputFilePath());
        values.put(COL_OUTPUT_FILE, conversionItem.getOutputFilePath());
        // Android stores a Boolean as integer 1 or 0, which getDomain turns back into true or
        // false.
        values.put(COL_COMPLETE, conversionItem.isComplete());
        values.put(COL_MODIFIED_DATE, conversionItem.getModifiedDate());
        return values;
    }

    @Override
    public ConversionItem save(ConversionItem obj) {
        // find returns null when no row has this id, which makes the base save insert a new row.
        ConversionItem currentEntity = find(obj.get_id());

        return super.save(obj, currentEntity);
    }
}
