/*
 * Converts an Android Location to a JSON object holding only latitude and longitude, and back;
 * both keys must be present when reading.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CurrentLocationSerializer implements TypeSerializer<Location> {
    @Override
    public JsonElement serialize(Location object) {
        JsonObject obj = new JsonObject();
        obj.addProperty("latitude", object.getLatitude());
        obj.addProperty("longitude", object.getLongitude());
        return obj;
    }

    @Override
    public Object deserialize(JsonElement object) {
        JsonObject obj = object.getAsJsonObject();
        // The rebuilt Location carries the provider name messaging and no accuracy, time or
        // altitude.
        Location l = new Location("messaging");
        l.setLatitude(obj.getAsJsonPrimitive("latitude").getAsDouble());
        l.setLongitude(obj.getAsJsonPrimitive("longitude").getAsDouble());
        return l;
    }
}
