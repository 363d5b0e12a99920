/*
 * Holds an advisory's name and link and carries them across a Parcel. writeToParcel writes the two
 * strings in a fixed order, the private constructor reads them back in that order, and CREATOR
 * lets Android rebuild instances from that form.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weather advisory (e.g. "Winter Storm Warning") with a link to its details.
 */
public class Advisory implements Parcelable {

    protected String name;
    protected String url;

    public Advisory() {
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the private constructor, name before url, or the values come
        // back swapped.
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    private Advisory(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Advisory> CREATOR = new Parcelable.Creator<Advisory>() {
        public Advisory createFromParcel(Parcel source) {
            return new Advisory(source);
        }

        public Advisory[] newArray(int size) {
            return new Advisory[size];
        }
    };
}
