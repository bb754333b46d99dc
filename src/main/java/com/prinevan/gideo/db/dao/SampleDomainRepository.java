package com.prinevan.gideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prinevan.gideo.db.domain.SampleDomain;

public class SampleDomainRepository extends Repository<SampleDomain> {
    /**
     * There is one shared instance. The context from the first getInstance call is kept, and later
     * contexts are ignored.
     */
    private static SampleDomainRepository repository = null;

    private static final String TABLE_NAME = "samples";
    /**
     * This hides Repository.COL_ID. Base queries still use that field, so both must stay "_id".
     */
    private static final String COL_ID = "_id";
    private static final String COL_NAME = "sample_name";
    private static final String COL_DESCRIPTION = "sample_description";
    private static final String COL_CREATED_DATE = "created_date";
    private static final String COL_MODIFIED_DATE = "modified_date";

    /**
     * Private constructor enforces singleton; retrieve the object from getInstance
     */
    private SampleDomainRepository(Context context){
        super(context, TABLE_NAME);
    }

    /**
     * Singleton getter
     */
    public static SampleDomainRepository getInstance(Context context){
        if (repository == null){
            repository = new SampleDomainRepository(context);
        }
        return repository;
    }

    /**
     * Fills in the object from the current row in the cursor
     */
    @Override
    protected SampleDomain getDomain(Cursor cursor) {
        // Positions 0 to 4 assume the samples table holds _id, sample_name, sample_description,
        // created_date, modified_date in that order.
        SampleDomain sample = new SampleDomain();
        sample.set_id( cursor.getLong(0));
        sample.setName(cursor.getString(1));
        sample.setDescription(cursor.getString(2));
        sample.setCreatedDate(cursor.getString(3));
        sample.setModifiedDate(cursor.getString(4));
        return sample;
    }

    /**
     * Puts the members of the domain object into ContentValues format for inserting to the database
     */
    @Override
    protected ContentValues getContentValues(SampleDomain sample) {
        // _id is omitted, so inserts get a new id and updates keep the existing one.
        ContentValues values = new ContentValues();
        values.put(COL_NAME, sample.getName());
        values.put(COL_DESCRIPTION, sample.getDescription());
        values.put(COL_CREATED_DATE, sample.getCreatedDate());
        values.put(COL_MODIFIED_DATE, sample.getModifiedDate());
        return values;
    }

    /**
     * Inserts the object into the database, or updates it if it already exists
     */
    @Override
    public SampleDomain save(SampleDomain sample) {
        // The lookup by id decides between update and insert. An unknown id inserts, and the
        // returned object carries the new id.
        SampleDomain currentSample = find(sample.get_id());

        return super.save(sample, currentSample);
    }
}
