package com.here.android.mpa.search;

/** Stand-in for the HERE SDK's Address (map engine, not served): plain, called members only. */
public class Address {
    public String getHouseNumber() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getStateCode() {
        return null;
    }

    public String getPostalCode() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }
}
