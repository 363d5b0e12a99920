/*
 * Represents a synced screen whose card list, a JSON array, either comes from the stored
 * definition or is produced by running definitionJavascript against caller data. getCards picks
 * the source and parses it with the TreeSync Gson into Card objects. It drops cards that are
 * neither complete actions nor static text, and caches the list together with the data used. On
 * the script path, executeFunction converts the data for the script runner and turns the returned
 * array back into JSON text. Before that text is parsed, processKeys and processJsonObject rewrite
 * underscores in action keys to hyphens.
 */
package com.tordevio.sdk.messaging.forms;

import android.util.Log;

import com.tordevio.sdk.messaging.Config;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.JsRunner;
import com.tordevio.sdk.util.NativeJSONObject;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class Screen implements SyncableEntity {

    public static final String SERIALIZATION_TYPE = "screen";
    private static final String LOG_TAG = Screen.class.getCanonicalName();

    private Long id;
    private String uuid;
    private String hash;
    private java.util.Date createdAt;
    private String minimumActionsVersion;
    private String code;
    private String title;
    private String definition;
    /**
     * Set to true by Serializer.create and left alone by Serializer.update.
     */
    private Boolean active;
    private String definitionJavascript;
    /**
     * Filled by a successful getCards call and kept for calls with the same data. A serializer
     * update clears it, so the next call reads the new definition.
     */
    protected java.util.ArrayList<Card> mCards = null; // Cache for parsed definition
    /**
     * Compared with Objects.equal, which relies on JsonObject.equals. A different object with the
     * same members therefore also hits the cache.
     */
    protected JsonObject mCardsData = null; // Data the cached cards were built from

    public Screen() {
    }

    public Screen(Long id) {
        this.id = id;
    }

    public Screen(Long id, String uuid, String hash, java.util.Date createdAt, String minimumActionsVersion, String code, String title, String definition, Boolean active, String definitionJavascript) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.createdAt = createdAt;
        this.minimumActionsVersion = minimumActionsVersion;
        this.code = code;
        this.title = title;
        this.definition = definition;
        this.active = active;
        this.definitionJavascript = definitionJavascript;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getMinimumActionsVersion() {
        return minimumActionsVersion;
    }

    public void setMinimumActionsVersion(String minimumActionsVersion) {
        this.minimumActionsVersion = minimumActionsVersion;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getDefinitionJavascript() {
        return definitionJavascript;
    }

    public void setDefinitionJavascript(String definitionJavascript) {
        this.definitionJavascript = definitionJavascript;
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Keys use snake_case names, and the parsed card cache is not part of the map.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("uuid", this.uuid);
        props.put("code", this.code);
        props.put("created_at", this.createdAt);
        props.put("title", this.title);
        props.put("definition", this.definition);
        props.put("minimum_actions_version", this.minimumActionsVersion);
        props.put("active", this.active);
        props.put("hash", this.hash);
        props.put("definition_javascript", this.definitionJavascript);
        return props;
    }

    /**
     * The cache serves only calls with the data it was built from; the data matters only when
     * definitionJavascript is non-empty. A null result from the script is not cached, so the next
     * call runs the script again.
     */
    public ArrayList<Card> getCards(JsonObject data) {
        // Example: a call with data D builds and caches cards. A second call with an equal D
        // returns that same list instance, so a caller that modifies the list changes the cache.
        if (mCards != null && Objects.equal(data, mCardsData))
            return mCards;
        else {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Card>, so Gson
            // creates Card elements rather than generic maps.
            Type listType = new TypeToken<ArrayList<Card>>() {
            }.getType();
            String def;
            // A null or zero-length script means the stored definition is parsed as it is.
            if (definitionJavascript != null && definitionJavascript.length() > 0) {
                def = executeFunction(data);
                // executeFunction returns null on a script error or on a result that is not an
                // array or object. Returning here leaves mCards and mCardsData as they were.
                if (def == null)
                    return null;
            }
            else {
                def = definition;
            }
            mCards = (ArrayList<Card>) TreeSync.getGson().fromJson(def, listType);
            // Collections2.filter returns a live view, so copying it into a new ArrayList gives
            // the cache a list of its own. A card is kept when its type is "action" and both its
            // action and the action's type are non-null, or when its type is "static-text". For
            // example, an action card with no action is dropped.
            mCards = Lists.newArrayList(Collections2.filter(mCards, new Predicate<Card>() {
                @Override
                public boolean apply(Card input) {
                    return (input.type.equals(Card.ACTION_TYPE) && input.action != null && input.action.getType() != null)
                            || input.type.equals(Card.STATIC_TEXT_TYPE);
                }
            }));
            // Recorded only after a successful parse, so the check at the top of the method
            // compares against the data these cards were built from.
            mCardsData = data;
            return mCards;
        }
    }

    /**
     * Converts the data to a NativeJSONObject, or leaves it null when values is null. It prepends
     * "var wrapper = " to the script and passes that, the name wrapper and the data to
     * JsRunner.call. An array result is converted to JSON, has its action keys rewritten and is
     * serialized with a plain Gson. A null or other result is only logged and leaves null. Any
     * exception is logged as a warning and also yields null.
     */
    private String executeFunction(JsonObject values) {
        String generated = null;
        try {
            NativeJSONObject data = null;
            if (values != null) {
                data = new NativeJSONObject(values);
            }
            if (definitionJavascript != null) {
                Object obj = JsRunner.call("var wrapper = " + definitionJavascript, "wrapper", data);
                if (obj instanceof NativeObject) {
                    NativeObject nativeObject = (NativeObject) obj;
                    generated = NativeJSONObject.toJsonElement(nativeObject).getAsJsonObject().getAsString();
                } else if (obj instanceof NativeArray) {
                    NativeArray nativeArray = (NativeArray) obj;
                    JsonArray jray = NativeJSONObject.toJsonElement(nativeArray).getAsJsonArray();
                    // Keys are rewritten before serialization, so the cards parsed later see
                    // hyphenated keys.
                    processKeys(jray);
                    generated = new Gson().toJson(jray);
                } else if (obj == null) {
                    Log.d(LOG_TAG, "Null object returned.");
                } else {
                    Log.d(LOG_TAG, "Obj type: " + obj.getClass().getName());
                }
                Log.d(LOG_TAG, "Generated definition: " + generated);
            } else {
                Log.d(LOG_TAG, "No function found.");
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error executing Screen definition javascript: ", ex);
        }
        return generated;
    }

    /**
     * Each array element must be a JSON object, or getAsJsonObject throws; executeFunction catches
     * that and returns null. Only the action member of each element is rewritten, and other
     * members keep their keys.
     */
    private void processKeys(JsonArray jray) {
        Iterator<JsonElement> it = jray.iterator();
        while (it.hasNext()) {
            JsonElement elem = it.next();
            JsonObject obj = elem.getAsJsonObject();
            if (obj.get("action") != null) {
                JsonObject action = obj.get("action").getAsJsonObject();
                processJsonObject(action);
            }
        }
    }

    /**
     * Renames each key that contains an underscore, replacing every underscore with a hyphen; for
     * example max_item_count becomes max-item-count. It recurses into values that are JSON
     * objects, renamed ones included, because the same value instance is re-added. Values inside
     * JSON arrays are not visited.
     */
    private void processJsonObject(JsonObject jsonObj) {
        Set<Map.Entry<String, JsonElement>> props = jsonObj.entrySet();
        Iterator<Map.Entry<String, JsonElement>> it = props.iterator();
        Map<String, JsonElement> renamedEntries = new HashMap<String, JsonElement>();
        while (it.hasNext()) {
            Map.Entry<String, JsonElement> entry = it.next();
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (key.contains("_")) {
                Log.d(LOG_TAG, "Found underscore: " + key);
                // The entry is removed through the iterator and re-added after the loop. This
                // avoids changing the entry set while it is being iterated, which would break the
                // iterator.
                it.remove();
                renamedEntries.put(key.replaceAll("_", "-"), value);
            }
            if (value.isJsonObject()) {
                processJsonObject((JsonObject)value);
            }
        }
        for (String key : renamedEntries.keySet()) {
            // If the hyphenated key already exists, add replaces its value with the renamed
            // entry's value.
            jsonObj.add(key, renamedEntries.get(key));
            Log.d(LOG_TAG, "Adding back key: " + key);
        }
    }

    public boolean isSupported() {
        // True only when the minimumActionsVersion string is contained in
        // Config.SUPPORTED_ACTION_VERSIONS.
        return Config.SUPPORTED_ACTION_VERSIONS.contains(minimumActionsVersion);
    }

    /**
     * Filled by Gson from one element of the definition array. getCards keeps a card only if its
     * type equals one of the two constants below.
     */
    public static class Card {

        public String description;
        public String type;
        public Action action;

        public static final String ACTION_TYPE = "action";
        public static final String STATIC_TEXT_TYPE = "static-text";

        public Card() {}
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Always a new, empty list.
        List<SyncableEntity> rel = Lists.newArrayList();
        return rel;
    }

    public static class Serializer implements EntitySerializer<Screen> {

        public String uuid;
        public java.util.Date createdAt;
        public String currentFormVersionUuid;
        public String minimumActionsVersion;
        public String code;
        public String title;
        public String definition;
        public String hash;
        public String definitionJavascript;

        /**
         * uuid, createdAt and active are left unchanged. The cached cards are cleared, so the next
         * getCards builds them from the new definition.
         */
        public void update(Screen screen) {
            screen.mCards = null;
            screen.setCode(code);
            screen.setTitle(title);
            screen.setDefinition(definition);
            screen.setMinimumActionsVersion(minimumActionsVersion);
            screen.setHash(hash);
            screen.setDefinitionJavascript(definitionJavascript);
        }

        /**
         * Unlike update, this sets uuid and createdAt and marks the new screen active. Its card
         * cache starts empty.
         */
        public Screen create(DaoSession session) {
            Screen screen = new Screen();
            screen.setUuid(uuid);
            screen.setCode(code);
            screen.setCreatedAt(createdAt);
            screen.setTitle(title);
            screen.setDefinition(definition);
            screen.setMinimumActionsVersion(minimumActionsVersion);
            screen.setHash(hash);
            screen.setDefinitionJavascript(definitionJavascript);
            screen.setActive(Boolean.valueOf(true));
            return screen;
        }
    }
}
