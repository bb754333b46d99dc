/*
 * Database row with a name, a description and two dates kept as text, sent through a Parcel.
 * writeToParcel and readFromParcel both handle the id first, then the four strings in one fixed
 * order. readFromParcel fills this object instead of building a new one, so a caller creates an
 * instance and then reads into it.
 */
package com.prinevan.gideo.db.domain;

import android.os.Parcel;

public class SampleDomain extends DbDomain {

    private String name;
    private String description;
    private String createdDate;
    private String modifiedDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly; swapping two strings would not fail and
        // would silently swap the fields.
        _id = parcel.readLong();
        name = parcel.readString();
        description = parcel.readString();
        createdDate = parcel.readString();
        modifiedDate = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
    }
}
