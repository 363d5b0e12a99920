/*
 * Models a task with a handle, a type name, a name, a description, timing dates, an icon
 * reference, a completion date and a JSON text of properties. getTodoType turns the type name into
 * the Type enum or null, and isSupported combines it with the form code to decide whether the task
 * can be handled. getProperties parses the properties text once into a JsonObject and caches it.
 * Each property getter reads one key from that object and returns null when the object, the key or
 * its value is missing or JSON null.
 */
package com.tordevio.sdk.loads.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Date;

public class Todo {

    public static enum Type {
        WATCH_VIDEO("watch-video"),
        SCAN_FLOW("scan-flow"),
        TRANSACTION_EDITOR("transaction-editor");

        private String str;

        private Type(String str) {
            this.str = str;
        }

        public String toString() {
            return str;
        }

        /**
         * Matches case-insensitively, e.g. "Scan-Flow" gives SCAN_FLOW; null or an unknown name
         * throws IllegalArgumentException, which getTodoType turns into null.
         */
        public static Type fromString(String str) {
            if (str != null) {
                for (Type t : values()) {
                    if (str.equalsIgnoreCase(t.str)) {
                        return t;
                    }
                }
            }
            throw new IllegalArgumentException(String.format("No type matched \"%s\".", str));
        }
    }

    private Long id;
    private String handle;
    private String type;
    private String name;
    private String description;
    private Date dueDate;
    private Date warnAt;
    private Date urgentAt;
    private String iconRef;
    private String stringProperties;
    private Date completedAt;
    /**
     * Parsed form of stringProperties, cached by getProperties; the constructors leave it null.
     */
    private JsonObject properties;

    public Todo() {
    }

    public Todo(Long id) {
        this.id = id;
    }

    public Todo(Long id, String handle, String type, String name, String description, Date dueDate, Date warnAt, Date urgentAt, String iconRef, String stringProperties, Date completedAt) {
        this.id = id;
        this.handle = handle;
        this.type = type;
        this.name = name;
        this.description = description;
        this.dueDate = dueDate;
        this.warnAt = warnAt;
        this.urgentAt = urgentAt;
        this.iconRef = iconRef;
        this.stringProperties = stringProperties;
        this.completedAt = completedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getWarnAt() {
        return warnAt;
    }

    public void setWarnAt(Date warnAt) {
        this.warnAt = warnAt;
    }

    public Date getUrgentAt() {
        return urgentAt;
    }

    public void setUrgentAt(Date urgentAt) {
        this.urgentAt = urgentAt;
    }

    public String getIconRef() {
        return iconRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public String getStringProperties() {
        return stringProperties;
    }

    public void setStringProperties(String stringProperties) {
        this.stringProperties = stringProperties;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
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
     * Catches the exception from Type.fromString, so a missing or unknown type name gives null
     * instead of throwing.
     */
    public Type getTodoType(){
        Type type = null;

        try {
            type = Type.fromString(this.type);
        } catch (IllegalArgumentException ex) {
            type = null;
        }

        return type;
    }

    /**
     * True for any known type other than transaction editor, or for a transaction editor whose
     * properties carry a non-null form-code; e.g. type "transaction-editor" with no form-code
     * gives false, and an unknown type gives false.
     */
    public boolean isSupported() {
        return (getTodoType() != null && getTodoType() != Type.TRANSACTION_EDITOR) || (getTodoType() == Type.TRANSACTION_EDITOR && getFormCode() != null);
    }

    /**
     * Parses once and caches the result; while stringProperties is null this returns null, and
     * parse errors propagate to the caller.
     */
    public JsonObject getProperties() {
        if ((properties == null) && (stringProperties != null)) {
            properties = Todo.createGson().fromJson(stringProperties, JsonObject.class);
        }
        return properties;
    }

    /**
     * Returns the value as a string, so a number such as 7 comes back as "7".
     */
    public String getMetadataFormCode() {
        JsonObject properties = getProperties();
        return (properties != null
                && properties.get("metadata-form-code") != null
                && !properties.get("metadata-form-code").isJsonNull())
                    ? properties.get("metadata-form-code").getAsString()
                    : null;
    }

    /**
     * A missing key or an explicit JSON null gives null.
     */
    public String getScanType() {
        JsonObject properties = getProperties();
        return (properties != null && properties.get("scan-type") != null && !properties.get("scan-type").isJsonNull())
                ? properties.get("scan-type").getAsString()
                : null;
    }

    /**
     * Drives isSupported for transaction-editor tasks and follows the same null rules as the other
     * property getters.
     */
    public String getFormCode() {
        JsonObject properties = getProperties();
        return (properties != null
                && properties.get("form-code") != null
                && !properties.get("form-code").isJsonNull())
                    ? properties.get("form-code").getAsString()
                    : null;
    }

    /**
     * Also returns null when video-handle holds a JSON object, so only non-object values reach
     * getAsString.
     */
    public String getVideoHandle() {
        JsonObject properties = getProperties();
        return (properties != null
                && properties.get("video-handle") != null
                && !properties.get("video-handle").isJsonNull()
                && !properties.get("video-handle").isJsonObject())
                    ? properties.get("video-handle").getAsString()
                    : null;
    }

    /**
     * Returns the data key as an object; a non-object value such as a string makes getAsJsonObject
     * throw.
     */
    public JsonObject getData() {
        JsonObject properties = getProperties();
        return (properties != null && properties.get("data") != null && !properties.get("data").isJsonNull())
                ? properties.get("data").getAsJsonObject()
                : null;
    }

}
