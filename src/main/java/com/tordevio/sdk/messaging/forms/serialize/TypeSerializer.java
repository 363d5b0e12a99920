package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;

/**
 * Converts a field's value to the JSON stored on its view and sent in a transaction, and back.
 */
public interface TypeSerializer<T> {
    JsonElement serialize(T object);

    Object deserialize(JsonElement object);
}
