package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position kept as the decimal strings the server sends, e.g. "41.88" and "-87.63".
 */
public class Coordinate implements Parcelable {

    protected String latitude;
    protected String longitude;

    protected Coordinate() {
    }

    /**
     * Both values must read as numbers (surrounding blanks are dropped), or NumberFormatException
     * is thrown: text that is not a position is not taken for one.
     */
    public Coordinate(String latitude, String longitude) {
        Double.parseDouble(latitude);
        Double.parseDouble(longitude);
        this.latitude = latitude.trim();
        this.longitude = longitude.trim();
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    private Coordinate(Parcel in) {
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    public static final Parcelable.Creator<Coordinate> CREATOR = new Parcelable.Creator<Coordinate>() {
        public Coordinate createFromParcel(Parcel source) {
            return new Coordinate(source);
        }

        public Coordinate[] newArray(int size) {
            return new Coordinate[size];
        }
    };
}
