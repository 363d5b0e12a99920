package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeSerializer implements TypeSerializer<Date> {
    protected final static DateFormat SERIALIZED_DATETIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    protected final static DateFormat TRUNCATED_DATETIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    protected final static DateFormat OLD_SERIALIZED_DATETIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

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
                // Validates the full pattern, offset included, before anything is kept.
                SERIALIZED_DATETIME_FORMAT.parse(value);
                // Drops the last five characters and reads the rest in the local zone, so
                // "2015-03-04T10:20:30-0500" becomes 10:20:30 local with the offset ignored.
                date = TRUNCATED_DATETIME_FORMAT.parse(value.substring(0, value.length() - 5));
            } catch (ParseException e) {
                try {
                    // Fallback for values with milliseconds and a literal Z, also read as local
                    // time.
                    date = OLD_SERIALIZED_DATETIME_FORMAT.parse(object.getAsString());
                } catch (ParseException e1) {
                    // If both fail, the first error is printed and null is returned.
                    e.printStackTrace();
                }
            }
        }
        return date;
    }
}
