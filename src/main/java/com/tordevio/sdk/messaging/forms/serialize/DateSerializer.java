/*
 * Writes a Date as a day-only string and parses such strings back, returning null for JSON null or
 * for text that fails to parse.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements TypeSerializer<Date> {
    /**
     * Formats and parses in the default time zone; the time of day is dropped, so a parsed value
     * is midnight local time.
     */
    protected final static DateFormat SERIALIZED_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public JsonElement serialize(Date object) {
        return new JsonPrimitive(SERIALIZED_DATE_FORMAT.format(object));
    }

    @Override
    public Object deserialize(JsonElement object) {
        Date date = null;
        try {
            if (!(object instanceof JsonNull)) {
                date = SERIALIZED_DATE_FORMAT.parse(object.getAsString());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
