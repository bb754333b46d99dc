/*
 * Defines the table name, column names and create and drop SQL for the table that holds conversion
 * records. COL_ID comes from DbSchema and becomes the autoincrement primary key.
 */
package com.prinevan.gideo.db.schema;

public class ConversionItemSchema extends DbSchema {

	public static final String TABLE_NAME = "conversions";
	
	public static final String COL_INPUT_FILE = "input_file";
	public static final String COL_OUTPUT_FILE = "output_file";
	public static final String COL_COMPLETE = "complete";
	public static final String COL_MODIFIED_DATE = "modified_date";
	
	public static final String SQL_CREATE_DB = "CREATE TABLE " + TABLE_NAME + 
			"(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_INPUT_FILE + " text not null, " +
					COL_OUTPUT_FILE + " text, " +
					COL_COMPLETE + " integer, " + 
					COL_MODIFIED_DATE + " text" +
			"); ";
	/**
	 * IF EXISTS lets the drop run on a database where the table was never created.
	 */
	public static final String SQL_DROP_DB = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
}
