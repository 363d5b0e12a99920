/*
 * Converts a Date to and from an ISO-style timestamp string. serialize always writes the offset
 * form; deserialize tries that form first and falls back to the millisecond pattern, returning
 * null when both fail or the value is null.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeSerializer implements TypeSerializer<Date> {
    protected final static DateFormat SERIALIZED_DATETIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    protected final static DateFormat OLD_SERIALIZED_DATETIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        // The trailing Z in the old pattern is a quoted literal, not a zone field, so without this
        // UTC setting the text would be read in the device time zone.
        OLD_SERIALIZED_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public JsonElement serialize(Date object) {
        return new JsonPrimitive(SERIALIZED_DATETIME_FORMAT.format(object));
    }

    @Override
    public Object deserialize(JsonElement object) {
        Date date = null;
        if (object != null && !object.isJsonNull()) {
            try {
                String value = object.getAsString();
                // Parses the full pattern, offset included, so the instant honours the offset.
                date = SERIALIZED_DATETIME_FORMAT.parse(value);
            } catch (ParseException e) {
                try {
                    // Fallback for values with milliseconds and a literal Z, read as UTC
                    // time.
                    date = OLD_SERIALIZED_DATETIME_FORMAT.parse(object.getAsString());
                } catch (ParseException e1) {
                    // Reached only when both patterns fail; date stays null.
                    e.printStackTrace();
                }
            }
        }
        return date;
    }
}
