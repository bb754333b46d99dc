/*
 * Holds the id column name that the subclass schemas share; a subclass TABLE_NAME field hides this
 * one rather than overriding it.
 */
package com.prinevan.gideo.db.schema;

public class DbSchema {

	public static final String TABLE_NAME = "";
	public static final String COL_ID = "_id";
	
}
