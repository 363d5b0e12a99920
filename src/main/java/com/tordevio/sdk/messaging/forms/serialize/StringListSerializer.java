/*
 * Maps a list of strings to a JSON array and back, with JSON null standing for an empty list in
 * both directions.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class StringListSerializer implements TypeSerializer<List<String>> {
    @Override
    public JsonElement serialize(List<String> list) {
        JsonElement element;
        if (list.size() > 0) {
            JsonArray array = new JsonArray();
            for (String o : list) {
                array.add(new JsonPrimitive(o));
            }
            element = array;
        } else {
            // An empty list is written as JSON null rather than an empty array, so deserialize
            // reads it back as an empty list.
            element = new JsonNull();
        }
        return element;
    }

    @Override
    public List<String> deserialize(JsonElement object) {
        List<String> l;
        if (object instanceof JsonNull) {
            l = new ArrayList<String>();
        } else {
            JsonArray arr = object.getAsJsonArray();
            l = new ArrayList<String>();
            for (JsonElement o : arr) {
                // getAsString also accepts number and boolean elements, turning them into their
                // text form.
                l.add(o.getAsString());
            }
        }
        return l;
    }
}
