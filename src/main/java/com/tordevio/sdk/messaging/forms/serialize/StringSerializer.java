/*
 * Converts String values to JSON primitives and back, with null and JSON null matching. JSON null
 * reads as Java null; any other primitive is read with getAsString, so a number comes back as its
 * text.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class StringSerializer implements TypeSerializer<String> {
    @Override
    public JsonElement serialize(String object) {
        // A null string is written as JSON null.
        return object == null ? JsonNull.INSTANCE : new JsonPrimitive(object);
    }

    @Override
    public Object deserialize(JsonElement object) {
        return object.isJsonNull() ? null : object.getAsString();
    }
}
