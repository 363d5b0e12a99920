/*
 * Models one labelled value row that can hold further rows: plain string fields carry the label,
 * the value, their type and style names, a sort order and a JSON text of details. Typed views
 * parse those strings on demand, mapping type names to Type and style names to Style with defaults
 * for null. The details text is parsed lazily either into a JsonArray or into child LineItem
 * objects, and each result is cached. The Parcelable part writes the fields in a fixed order that
 * the private Parcel constructor reads back in the same order, so the two must change together.
 */
package com.tordevio.sdk.loads.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LineItem implements Parcelable {

    public static enum Type {
        UNKNOWN("unknown"),
        CURRENCY("currency"),
        DATE("date"),
        STRING("string"),
        COUNT_UP("countup"),
        COUNT_DOWN("countdown");

        private String str;

        private Type(String str) {
            this.str = str;
        }

        public String toString() {
            return str;
        }

        /**
         * Matches case-insensitively; null or an unmatched name gives UNKNOWN rather than an
         * error, e.g. "Currency" gives CURRENCY and "money" gives UNKNOWN.
         */
        public static Type fromString(String str) {
            if (str == null)
                return UNKNOWN;

            for (Type t : values()) {
                if (str.equalsIgnoreCase(t.str)) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    public static enum Style {
        NORMAL("normal"),
        BOLD("bold"),
        INDENT("indent");

        private String str;

        private Style(String str) {
            this.str = str;
        }

        public String toString() {
            return str;
        }

        /**
         * Unlike Type.fromString, a null or unmatched name throws IllegalArgumentException, so
         * getStyle can throw on a bad stored style.
         */
        public static Style fromString(String str) {
            if (str != null) {
                for (Style s : values()) {
                    if (str.equalsIgnoreCase(s.str)) {
                        return s;
                    }
                }
            }
            throw new IllegalArgumentException(String.format("No style matched \"%s\".", str));
        }
    }

    private Long id;
    private String label;
    private String labelType;
    private String value;
    private String labelStyle;
    private String valueType;
    private String detailsTitle;
    private String stringDetails;
    private Integer sortOrder;
    private Boolean important;
    /**
     * Parsed form of stringDetails, filled lazily by getDetails; no constructor sets it.
     */
    private JsonElement details;
    /**
     * Child rows parsed lazily from the same stringDetails text by getLineItems.
     */
    private List<LineItem> lineItems;

    public LineItem() {
    }

    public LineItem(Long id) {
        this.id = id;
    }

    public LineItem(Long id, String label, String labelType, String value, String labelStyle, String valueType, String detailsTitle, String stringDetails, Integer sortOrder, Boolean important) {
        this.id = id;
        this.label = label;
        this.labelType = labelType;
        this.value = value;
        this.labelStyle = labelStyle;
        this.valueType = valueType;
        this.detailsTitle = detailsTitle;
        this.stringDetails = stringDetails;
        this.sortOrder = sortOrder;
        this.important = important;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getDetailsTitle() {
        return detailsTitle;
    }

    public void setDetailsTitle(String detailsTitle) {
        this.detailsTitle = detailsTitle;
    }

    public String getStringDetails() {
        return stringDetails;
    }

    public void setStringDetails(String stringDetails) {
        this.stringDetails = stringDetails;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Boolean getImportant() {
        return important;
    }

    public void setImportant(Boolean important) {
        this.important = important;
    }
    
    /**
     * Builds a new Gson on each call, with a fixed date pattern for any Date fields it handles.
     */
    public static Gson createGson() {
        GsonBuilder gson = new GsonBuilder();
        gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
        return gson.create();
    }

    /**
     * A null labelType reads as STRING, while a non-null unknown name reads as UNKNOWN.
     */
    public Type getTypeForLabel() {
        return labelType == null ? Type.STRING : Type.fromString(labelType);
    }

    public Type getTypeForValue() {
        return valueType == null ? Type.STRING : Type.fromString(valueType);
    }

    /**
     * A null labelStyle reads as NORMAL; any other unmatched text throws from Style.fromString.
     */
    public Style getStyle() {
        return labelStyle == null ? Style.NORMAL : Style.fromString(labelStyle);
    }

    /**
     * Parses stringDetails once and caches the result in details; a parse failure is logged and
     * leaves details null, so the next call tries again. The isJsonArray check guards the cast, so
     * only an array is returned.
     */
    public JsonArray getDetails() {
        if (details == null && stringDetails != null) {
            try {
                details = LineItem.createGson().fromJson(stringDetails, JsonArray.class);
            } catch (Exception ex) {
                Log.d("eleos", "Unable to parse details: " + ex.getMessage());
            }
        }
        return (details != null) && details.isJsonArray() ? (JsonArray)details : null;
    }

    /**
     * Parses the same stringDetails text as a list of LineItem and caches it; while stringDetails
     * is null the result stays null, and parse errors propagate to the caller.
     */
    public List<LineItem> getLineItems() {
        if (lineItems == null && stringDetails != null) {
            // The anonymous TypeToken subclass carries the generic ArrayList<LineItem> type, so
            // Gson builds LineItem elements rather than plain maps.
            java.lang.reflect.Type collectionType = new TypeToken<ArrayList<LineItem>>(){}.getType();
            lineItems = LineItem.createGson().fromJson(stringDetails, collectionType);
        }
        return lineItems;
    }

    /**
     * Joins label and value with a dash, e.g. label "Rate" and value "100" give "Rate-100"; a null
     * part appears as the text null.
     */
    public String getKey() {
        return label + "-" + value;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this field to rebuild LineItem objects from a Parcel through the private
     * constructor.
     */
    public static Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem> () {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }
        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in LineItem(Parcel); id is not written,
        // so a rebuilt item has a null id.
        dest.writeString(label);
        dest.writeString(labelType);
        dest.writeString(labelStyle);
        dest.writeString(value);
        dest.writeString(valueType);
        dest.writeString(detailsTitle);
        // When only the parsed details exist, they are serialized back into stringDetails so the
        // receiver gets them as text; this also stores that text on this object.
        if (stringDetails == null && getDetails() != null)
            stringDetails = createGson().toJson(details);
        dest.writeString(stringDetails);
        // -1 stands for a null sortOrder because writeInt cannot carry null; the reader turns -1
        // back into null.
        if (sortOrder == null)
            dest.writeInt(-1);
        else
            dest.writeInt(sortOrder);
        // writeValue keeps a null Boolean distinct from false.
        dest.writeValue(important);
    }

    private LineItem(Parcel in) {
        this.label = in.readString();
        this.labelType = in.readString();
        this.labelStyle = in.readString();
        this.value = in.readString();
        this.valueType = in.readString();
        this.detailsTitle = in.readString();
        this.stringDetails = in.readString();
        int order = in.readInt();
        this.sortOrder = (order == -1) ? null : order;
        // Reading with Boolean's class loader pairs with the writeValue call and gives null when
        // null was written.
        this.important = (Boolean)in.readValue(Boolean.class.getClassLoader());
    }
}
