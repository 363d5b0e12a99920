/*
 * Models a truck with a summary, a name and a location kept as JSON text. getLocation parses that
 * text into a JsonObject once and caches it. The latitude and longitude getters read numbers from
 * that object and fall back to 0 when the location, the key or its value is missing, null or not
 * readable as a number.
 */
package com.tordevio.sdk.loads.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Truck {

    private static final String LOG_TAG = Truck.class.getCanonicalName();

    private Long id;
    private String summary;
    private String name;
    private String locationStr;
    /**
     * Parsed form of locationStr, filled lazily by getLocation.
     */
    private JsonElement location;

    public Truck() {
    }

    public Truck(Long id) {
        this.id = id;
    }

    public Truck(Long id, String summary, String name, String locationStr) {
        this.id = id;
        this.summary = summary;
        this.name = name;
        this.locationStr = locationStr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }
    
    public static Gson createGson() {
        GsonBuilder gson = new GsonBuilder();
        gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
        return gson.create();
    }

    /**
     * A parse failure is logged and leaves location null, so the next call parses again; the
     * isJsonObject check guards the cast.
     */
    public JsonObject getLocation() {
        if (location == null && locationStr != null) {
            try {
                location = createGson().fromJson(locationStr, JsonObject.class);
            } catch (Exception ex) {
                Log.d("eleos", "Unable to parse location: " + ex.getMessage());
            }
        }
        return (location != null) && location.isJsonObject() ? (JsonObject)location : null;
    }

    /**
     * Returns 0 for any missing or unreadable value; e.g. {"latitude":"41.5"} gives 41.5 because
     * Gson reads numeric strings as doubles, while "abc" logs an error and gives 0.
     */
    public double getLatitude() {
        double lat = 0;

        if (getLocation() != null &&
                getLocation().get("latitude") != null &&
                !getLocation().get("latitude").isJsonNull()) {
            try {
                lat = getLocation().get("latitude").getAsDouble();
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error getting latitude: " + ex.getMessage());
            }
        }

        return lat;
    }

    /**
     * Follows the same rules as getLatitude, reading the longitude key.
     */
    public double getLongitude() {
        double lng = 0;

        if (getLocation() != null &&
                getLocation().get("longitude") != null &&
                !getLocation().get("longitude").isJsonNull()) {
            try {
                lng = getLocation().get("longitude").getAsDouble();
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error getting longitude: " + ex.getMessage());
            }
        }

        return lng;
    }
}
