package com.prinevan.gideo.db.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for objects stored in the database
 */
public abstract class DbDomain implements Parcelable {

    protected long _id;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public abstract void readFromParcel(Parcel parcel);
}
