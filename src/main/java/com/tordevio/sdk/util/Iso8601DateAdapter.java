/*
 * Serializes any Date as a UTC ISO 8601 string with milliseconds and parses such strings back.
 * When Gson asks for Timestamp or java.sql.Date, the parsed value is narrowed to that type. JSON
 * null maps to null in both directions.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Reads and writes dates as ISO 8601 strings (UTC, with milliseconds), for java.util.Date,
 * java.sql.Timestamp and java.sql.Date.
 */
public class Iso8601DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The true flag includes milliseconds; the output is always in UTC, marked with Z.
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(ISO8601Utils.format(src, true));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        Date date;
        try {
            // Parsing starts at the beginning of the string; a ParseException is wrapped so Gson
            // treats it as a JSON parse failure.
            date = ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
        // The type is compared exactly, so only these two classes get a converted copy with the
        // same milliseconds; any other requested type receives the plain Date.
        if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        }
        return date;
    }
}
