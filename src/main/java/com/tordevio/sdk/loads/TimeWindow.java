/*
 * Holds a stop's from and to dates and moves them through a Parcel as two long millisecond values.
 * Either date may be null, and the write and read steps encode a null date the same way.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The time a stop is due: from and to, the same Date for an appointment.
 */
public class TimeWindow implements Parcelable {

    protected Date from;
    protected Date to;

    public TimeWindow() {
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null date.
        dest.writeLong(this.from != null ? this.from.getTime() : -1);
        // to is written second, so the constructor must read it second.
        dest.writeLong(this.to != null ? this.to.getTime() : -1);
    }

    private TimeWindow(Parcel in) {
        long tmpFrom = in.readLong();
        // -1 maps back to null, so a Date set at exactly -1 ms from the epoch also reads back as
        // null.
        this.from = tmpFrom == -1 ? null : new Date(tmpFrom);
        long tmpTo = in.readLong();
        this.to = tmpTo == -1 ? null : new Date(tmpTo);
    }

    public static final Parcelable.Creator<TimeWindow> CREATOR = new Parcelable.Creator<TimeWindow>() {
        public TimeWindow createFromParcel(Parcel source) {
            return new TimeWindow(source);
        }

        public TimeWindow[] newArray(int size) {
            return new TimeWindow[size];
        }
    };
}
