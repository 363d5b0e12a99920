package com.tordevio.sdk.util;

/**
 * String helpers.
 */
public class Strings {
    /**
     * True for a string with at least one non-whitespace character.
     */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Joins the items' string forms with commas, e.g. for an SQL IN list.
     */
    public static String join(Iterable<?> items) {
        return join(items, ",");
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
