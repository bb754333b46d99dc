/*
 * Defines the table name, column names and create and drop SQL for a samples table keyed by the
 * inherited autoincrement id, where only the name column is required.
 */
package com.prinevan.gideo.db.schema;

public class SampleSchema extends DbSchema {

	public static final String TABLE_NAME = "samples";
	
	public static final String COL_NAME = "sample_name";
	public static final String COL_DESCRIPTION = "sample_description";
	public static final String COL_CREATED_DATE = "created_date";
	public static final String COL_MODIFIED_DATE = "modified_date";
	
	public static final String SQL_CREATE_DB = "CREATE TABLE " + TABLE_NAME + 
			"(" +
					COL_ID + " integer primary key autoincrement, " +
					COL_NAME + " text not null, " +
					COL_DESCRIPTION + " text, " +
					COL_CREATED_DATE + " text, " + 
					COL_MODIFIED_DATE + " text" +
			"); ";
	/**
	 * IF EXISTS keeps the drop from failing when the table is absent.
	 */
	public static final String SQL_DROP_DB = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
}
