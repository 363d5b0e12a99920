/*
 * Keeps a label and value pair and lets it pass between Android components as a Parcel.
 * writeToParcel and the private constructor use the same two-string order, and CREATOR rebuilds
 * instances from it.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A labelled value shown with a load or a stop, e.g. "BOL #" and "123456".
 */
public class Identifier implements Parcelable {

    protected String label;
    protected String value;

    public Identifier() {
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // label is written before value; swapping these lines without changing the constructor
        // would swap the two on reading.
        dest.writeString(this.label);
        dest.writeString(this.value);
    }

    /**
     * Reads both strings back in write order; null strings come back as null.
     */
    private Identifier(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<Identifier> CREATOR = new Parcelable.Creator<Identifier>() {
        public Identifier createFromParcel(Parcel source) {
            return new Identifier(source);
        }

        public Identifier[] newArray(int size) {
            return new Identifier[size];
        }
    };
}
