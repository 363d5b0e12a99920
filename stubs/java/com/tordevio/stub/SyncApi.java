package com.tordevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The stub server's messaging part (see StubServer), standing in for the platform's sync tree that
 * the app's TreeSync (com.tordevio.sdk.messaging.forms.internal) speaks. Each user's entities
 * (forms, form versions and fields, transactions, contacts, news, video libraries and media,
 * screens, and what the device sends) are kept in memory, seeded from stubs/data/messaging.json
 * ("users" by user name, each {uuid: {type, properties}}). "{base}" in the seed becomes this
 * server's address.
 *
 * An entity's hash is the SHA-256 of its type and properties; a subtree's hash is the SHA-256 of
 * its entities' hashes, sorted by uuid and joined by U+001E, as TreeSync computes it locally.
 * - GET /sync with If-None-Match "v1-" + the hash of everything: 304 when it matches, else the
 *   subtrees by first character of the uuid: {"subtrees":[{path, prefix, hash}]}.
 * - GET /sync/PREFIX: a larger subtree splits again by the next character, a small one lists
 *   {"hashes":{uuid: hash}}.
 * - PUT /sync/PREFIX with {uuid: null | {type, properties}}: stores what the device sent (a new
 *   entity as sent, a new transaction stamped sent; a known one takes only the values the server
 *   has none for) and answers {"entities":{uuid: {type, properties}}} for every uuid asked for that
 *   it holds, with its new hash. A uuid left out is one the device drops.
 */
class SyncApi {
    private static final int MAX_HASHES = 64;
    private static final String HEX = "0123456789abcdef";

    private final StubServer mServer;
    /** Per user, entity {type, properties} by uuid. */
    private final Map<String, SortedMap<String, JsonObject>> mUsers = new HashMap<>();

    SyncApi(StubServer server) {
        mServer = server;
        server.route("/sync", this::sync);
    }

    private void sync(Exchange ex) throws Exception {
        String user = ex.requireUser();
        if (user == null) {
            return;
        }
        String prefix = ex.path().replaceFirst("^/sync/?", "");
        synchronized (this) {
            SortedMap<String, JsonObject> all = entities(user, "http://" + ex.header("Host"));
            if (ex.method().equals("PUT")) {
                ex.sendJson(200, put(all, ex.json().getAsJsonObject()));
            } else if (!ex.method().equals("GET")) {
                ex.sendJson(405, "{\"error\":\"Method not allowed\"}");
            } else if (prefix.isEmpty() && ("v1-" + hash(all.values())).equals(ex.header("If-None-Match"))) {
                ex.sendEmpty(304);
            } else {
                ex.sendJson(200, get(all, prefix));
            }
        }
    }

    private JsonObject get(SortedMap<String, JsonObject> all, String prefix) {
        SortedMap<String, JsonObject> tree = subtree(all, prefix);
        JsonObject body = new JsonObject();
        if (prefix.isEmpty() || tree.size() > MAX_HASHES) {
            // Device-made uuids are random hex, so every hex digit is offered besides the server's
            // own first characters (seeded handles such as "winter-driving").
            TreeSet<Character> next = new TreeSet<>();
            for (char c : HEX.toCharArray()) {
                next.add(c);
            }
            for (String uuid : tree.keySet()) {
                if (uuid.length() > prefix.length()) {
                    next.add(uuid.charAt(prefix.length()));
                }
            }
            JsonArray subtrees = new JsonArray();
            for (char c : next) {
                JsonObject subtree = new JsonObject();
                subtree.addProperty("path", "/sync/" + prefix + c);
                subtree.addProperty("prefix", prefix + c);
                subtree.addProperty("hash", hash(subtree(all, prefix + c).values()));
                subtrees.add(subtree);
            }
            body.add("subtrees", subtrees);
        } else {
            JsonObject hashes = new JsonObject();
            for (Map.Entry<String, JsonObject> e : tree.entrySet()) {
                hashes.add(e.getKey(), properties(e.getValue()).get("hash"));
            }
            body.add("hashes", hashes);
        }
        return body;
    }

    private JsonObject put(SortedMap<String, JsonObject> all, JsonObject body) {
        JsonObject entities = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                store(all, e.getKey(), e.getValue().getAsJsonObject());
            }
            if (all.containsKey(e.getKey())) {
                entities.add(e.getKey(), all.get(e.getKey()));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("entities", entities);
        return reply;
    }

    private void store(SortedMap<String, JsonObject> all, String uuid, JsonObject sent) {
        JsonObject entity = all.get(uuid);
        JsonObject sentProperties = properties(sent);
        if (entity == null) {
            entity = sent.deepCopy();
            JsonObject props = properties(entity);
            props.addProperty("uuid", uuid);
            if (entity.get("type").getAsString().equals("transaction")
                    && (!props.has("sent_at") || props.get("sent_at").isJsonNull())) {
                props.addProperty("sent_at", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
            }
        } else {
            JsonObject props = properties(entity);
            // The device fills in what the server left unset (read and deleted marks, cleared
            // agreements); what the server holds stays the server's.
            for (Map.Entry<String, JsonElement> p : sentProperties.entrySet()) {
                if (!p.getValue().isJsonNull() && (!props.has(p.getKey()) || props.get(p.getKey()).isJsonNull())) {
                    props.add(p.getKey(), p.getValue());
                }
            }
        }
        all.put(uuid, rehash(entity));
    }

    /** The user's entities, read from the seed on first use. */
    private SortedMap<String, JsonObject> entities(String user, String base) {
        SortedMap<String, JsonObject> all = mUsers.get(user);
        if (all == null) {
            all = new TreeMap<>();
            JsonObject users = mServer.seed("messaging").getAsJsonObject("users");
            if (users.has(user)) {
                JsonObject seeded = new JsonParser().parse(users.get(user).toString().replace("{base}", base)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
                    JsonObject entity = e.getValue().getAsJsonObject();
                    properties(entity).addProperty("uuid", e.getKey());
                    all.put(e.getKey(), rehash(entity));
                }
            }
            mUsers.put(user, all);
        }
        return all;
    }

    private static SortedMap<String, JsonObject> subtree(SortedMap<String, JsonObject> all, String prefix) {
        // Every uuid starting with the prefix sorts between the prefix and the prefix + U+FFFF.
        return all.subMap(prefix, prefix + '\uffff');
    }

    private static JsonObject properties(JsonObject entity) {
        return entity.getAsJsonObject("properties");
    }

    private static JsonObject rehash(JsonObject entity) {
        JsonObject props = properties(entity);
        props.remove("hash");
        props.addProperty("hash", sha256(entity.get("type").getAsString() + props));
        return entity;
    }

    private static String hash(Iterable<JsonObject> sortedByUuid) {
        List<String> hashes = new ArrayList<>();
        for (JsonObject entity : sortedByUuid) {
            hashes.add(properties(entity).get("hash").getAsString());
        }
        return sha256(String.join("\u001E", hashes));
    }

    private static String sha256(String s) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }
}
