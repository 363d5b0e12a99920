/*
 * Converts Number values to JSON primitives and back; a Java null is written as JSON null, and
 * JSON null is read back as Java null.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class NumberSerializer implements TypeSerializer<Number> {
    @Override
    public JsonElement serialize(Number object) {
        return object == null ? JsonNull.INSTANCE : new JsonPrimitive(object);
    }

    @Override
    public Object deserialize(JsonElement object) {
        return object.isJsonNull() ? null : object.getAsNumber();
    }
}
