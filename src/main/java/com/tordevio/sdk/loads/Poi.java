package com.tordevio.sdk.loads;

/**
 * A place of interest near a stop (truck stop, weigh station, ...), as the places service sends it.
 */
public class Poi {

    protected String name;
    protected String address;
    protected String city;
    protected String state;
    protected String zip;
    protected double lat;
    protected double lng;
    protected String icon_url;

    public Poi() {
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
