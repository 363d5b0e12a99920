/*
 * Carries a contact's name and phone number across a Parcel. The write and read steps follow the
 * same field order, and CREATOR is how Android rebuilds a Contact or an array of them.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person to reach at a stop (its contact or account manager).
 */
public class Contact implements Parcelable {

    protected String name;
    protected String phoneNumber;

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name goes first and phoneNumber second; the Parcel constructor depends on this exact
        // order.
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
    }

    /**
     * Reads are positional, not by field name, so this order must match writeToParcel.
     */
    private Contact(Parcel in) {
        this.name = in.readString();
        this.phoneNumber = in.readString();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
