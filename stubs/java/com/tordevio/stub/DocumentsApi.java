package com.tordevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The stub server's document-service part (see StubServer), standing in for Drive Axle's document
 * upload and rescan API. State is kept per user in memory, starting from stubs/data/documents.json.
 * The user comes from the Drive Axle access token (auth_token, in the query or the form body).
 *
 * POST /api/documents.json {"document": {...}} creates a draft and answers {"uuid"}; POST
 * /api/documents/UUID/pages.json?page_number&rotation&crop takes a page's JPEG body and answers
 * {"uuid"}; PUT /api/documents/UUID/finalize.json {"document": {..., "pages": [page uuids]}}
 * sends the draft, which then leads the user's sent documents (and answers the rescan request it
 * names). GET /api/documents/sent.json[?pro_number&during=SECONDS&only_ready=true] lists them as
 * {"documents": [{"document"}], "next_batch": null}, each with its pages and a details_url, GET
 * /api/documents/UUID.json gives one, GET /api/documents/UUID/pages/N.jpg an uploaded image.
 * GET /api/rescan_requests.json lists the open rescan requests; PUT
 * /api/rescan_requests/ID.json with decline_reason_id declines one.
 */
class DocumentsApi {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final StubServer mServer;
    private final JsonArray mDeclineReasons;
    private final JsonObject mUsers;
    /** Drafts and sent documents by uuid, with the uploaded page images by page uuid. */
    private final Map<String, JsonObject> mDocuments = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();

    DocumentsApi(StubServer server) {
        mServer = server;
        mDeclineReasons = server.seedCopy("documents", "decline_reasons").getAsJsonArray();
        mUsers = server.seedCopy("documents", "users").getAsJsonObject();
        for (Map.Entry<String, JsonElement> user : mUsers.entrySet()) {
            for (JsonElement doc : user.getValue().getAsJsonObject().getAsJsonArray("documents")) {
                doc.getAsJsonObject().addProperty("owner", user.getKey());
                // A seed age like "-3d" is that many days before now, so it stays within the app's window.
                String created = string(doc.getAsJsonObject(), "created_at");
                if (created != null && created.matches("-\\d+d")) {
                    long days = Long.parseLong(created.substring(1, created.length() - 1));
                    doc.getAsJsonObject().addProperty("created_at",
                            dateFormat().format(new Date(System.currentTimeMillis() - days * 86400000L)));
                }
                mDocuments.put(doc.getAsJsonObject().get("uuid").getAsString(), doc.getAsJsonObject());
            }
        }
        server.route("/api/documents", this::documents);
        server.route("/api/rescan_requests", this::rescanRequests);
    }

    /** The user named by auth_token in the query or the form body; answers 401 when none. */
    private String user(Exchange ex) throws Exception {
        String user = ex.user();
        if (user == null && ex.header("Content-Type") != null
                && ex.header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
            user = mServer.userForToken(ex.form().get("auth_token"));
        }
        if (user == null || !mUsers.has(user)) {
            ex.sendJson(401, "{\"error\":\"Not signed in\"}");
            return null;
        }
        return user;
    }

    private synchronized void documents(Exchange ex) throws Exception {
        String[] parts = ex.path().substring("/api/documents".length()).split("/");
        // parts[0] is "" or ".json"; parts[1] is sent.json or the uuid (+ .json); parts[2] its action.
        String method = ex.method();
        if (parts.length == 4 && parts[2].equals("pages") && method.equals("GET")) {
            // Page images are fetched without a token, as image views load them.
            JsonObject doc = mDocuments.get(parts[1]);
            JsonArray pages = doc != null ? doc.getAsJsonArray("pages") : null;
            int n = Integer.parseInt(parts[3].replace(".jpg", ""));
            byte[] image = pages != null && n >= 1 && n <= pages.size() ? mImages.get(pages.get(n - 1).getAsString()) : null;
            if (image == null) {
                ex.sendJson(404, "{\"error\":\"No such page\"}");
            } else {
                ex.send(200, "image/jpeg", image);
            }
            return;
        }
        String user = user(ex);
        if (user == null) {
            return;
        }
        JsonObject data = mUsers.getAsJsonObject(user);
        if (parts.length == 1 && parts[0].equals(".json") && method.equals("POST")) {
            JsonObject doc = new JsonParser().parse(new String(ex.body(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("document");
            doc.addProperty("uuid", UUID.randomUUID().toString());
            doc.addProperty("owner", user);
            doc.add("pages", new JsonArray());
            doc.add("uploaded_pages", new JsonArray());
            mDocuments.put(doc.get("uuid").getAsString(), doc);
            ex.sendJson(201, uuid(doc.get("uuid").getAsString()));
            return;
        }
        if (parts.length == 2 && parts[1].equals("sent.json") && method.equals("GET")) {
            sent(ex, data);
            return;
        }
        JsonObject doc = parts.length >= 2 ? mDocuments.get(parts[1].replace(".json", "")) : null;
        if (doc == null || !doc.get("owner").getAsString().equals(user)) {
            ex.sendJson(404, "{\"error\":\"No such document\"}");
        } else if (parts.length == 2 && method.equals("GET")) {
            JsonObject body = new JsonObject();
            body.add("document", view(doc, true));
            ex.sendJson(200, body);
        } else if (parts.length == 3 && parts[2].equals("pages.json") && method.equals("POST")) {
            uploadPage(ex, doc.getAsJsonArray("uploaded_pages"));
        } else if (parts.length == 3 && parts[2].equals("finalize.json") && method.equals("PUT")) {
            finalizeDocument(ex, data, doc);
        } else {
            ex.sendJson(405, "{\"error\":\"Not supported\"}");
        }
    }

    /** Keeps a page image (the draft's uploaded_pages is null once it is sent). */
    private void uploadPage(Exchange ex, JsonArray uploaded) throws Exception {
        byte[] image = ex.body();
        // A JPEG starts with FF D8.
        if (uploaded == null || image.length < 2 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            ex.sendJson(422, "{\"error\":\"A JPEG page for a document not yet sent\"}");
            return;
        }
        String uuid = UUID.randomUUID().toString();
        mImages.put(uuid, image);
        uploaded.add(uuid);
        ex.sendJson(201, uuid(uuid));
    }

    /** Sends the draft: its pages, in the order given, must all have been uploaded to it. */
    private void finalizeDocument(Exchange ex, JsonObject data, JsonObject doc) throws Exception {
        JsonObject details = new JsonParser().parse(new String(ex.body(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("document");
        JsonArray order = details.getAsJsonArray("pages");
        JsonArray uploaded = doc.getAsJsonArray("uploaded_pages");
        if (order == null || order.size() == 0 || uploaded == null) {
            ex.sendJson(422, "{\"error\":\"A document needs pages\"}");
            return;
        }
        for (JsonElement uuid : order) {
            if (!uploaded.contains(uuid)) {
                ex.sendJson(422, "{\"error\":\"Page " + uuid + " was not uploaded to this document\"}");
                return;
            }
        }
        for (Map.Entry<String, JsonElement> e : details.entrySet()) {
            doc.add(e.getKey(), e.getValue());
        }
        doc.addProperty("created_at", dateFormat().format(new Date()));
        doc.addProperty("ready", true);
        JsonObject status = new JsonObject();
        status.addProperty("code", "sent");
        status.addProperty("name", "Sent");
        doc.add("status", status);
        doc.addProperty("display_status", "Sent");
        if (doc.has("document_types")) {
            StringBuilder types = new StringBuilder();
            for (JsonElement type : doc.getAsJsonArray("document_types")) {
                types.append(types.length() > 0 ? ", " : "").append(type.getAsString());
            }
            doc.addProperty("document_type_string", types.toString());
        }
        doc.remove("uploaded_pages");
        JsonArray sent = new JsonArray();
        sent.add(doc);
        sent.addAll(data.getAsJsonArray("documents"));
        data.add("documents", sent);
        // A rescan answered by this document is done.
        if (doc.has("rescan_request_id") && !doc.get("rescan_request_id").isJsonNull()) {
            removeRescan(data, doc.get("rescan_request_id").getAsString());
        }
        ex.sendJson(200, uuid(doc.get("uuid").getAsString()));
    }

    private void sent(Exchange ex, JsonObject data) throws Exception {
        Map<String, String> q = ex.query();
        String pro = q.get("pro_number");
        long since = q.containsKey("during")
                ? System.currentTimeMillis() - 1000L * Long.parseLong(q.get("during")) : Long.MIN_VALUE;
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if ((pro == null || pro.equals(string(doc, "load_number")))
                    && date(doc, "created_at") >= since
                    && (!"true".equals(q.get("only_ready")) || doc.get("ready").getAsBoolean())) {
                JsonObject wrapper = new JsonObject();
                wrapper.add("document", view(doc, "true".equals(q.get("include_history"))));
                list.add(wrapper);
            }
        }
        JsonObject body = new JsonObject();
        body.add("documents", list);
        body.add("next_batch", null);
        ex.sendJson(200, body);
    }

    /** The document as the app reads it: with its pages, their image URLs and its details_url. */
    private JsonObject view(JsonObject doc, boolean history) {
        String base = mServer.getUrl();
        String uuid = doc.get("uuid").getAsString();
        JsonObject view = doc.deepCopy();
        view.remove("owner");
        if (!history) {
            view.remove("history");
        }
        int count = doc.has("pages") ? doc.getAsJsonArray("pages").size() : doc.get("page_count").getAsInt();
        JsonArray pages = new JsonArray();
        for (int n = 1; n <= count; n++) {
            // Uploaded pages are served from here; the seeded ones are pictures from /media/.
            String url = doc.has("pages") ? base + "/api/documents/" + uuid + "/pages/" + n + ".jpg"
                    : base + "/media/" + uuid + "-" + n + ".png";
            pages.add(page(n, url));
        }
        view.add("pages", pages);
        view.addProperty("number_of_pages", count);
        view.addProperty("details_url", base + "/api/documents/" + uuid + ".json");
        view.addProperty("thumbnail_url", count > 0 ? pages.get(0).getAsJsonObject()
                .getAsJsonObject("page").get("thumbnail_url").getAsString() : null);
        return view;
    }

    private static JsonObject page(int n, String url) {
        JsonObject page = new JsonObject();
        page.addProperty("page_number", n);
        // The default images are the enhanced ones; the originals are asked for by a parameter.
        for (String version : new String[] { "", "original_", "enhanced_" }) {
            for (String size : new String[] { "full_url", "preview_url", "thumbnail_url" }) {
                page.addProperty(version + size, version.equals("original_") ? url + "?version=original" : url);
            }
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("page", page);
        return wrapper;
    }

    private synchronized void rescanRequests(Exchange ex) throws Exception {
        String user = user(ex);
        if (user == null) {
            return;
        }
        JsonObject data = mUsers.getAsJsonObject(user);
        String path = ex.path();
        if (path.equals("/api/rescan_requests.json") && ex.method().equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("rescan_requests")) {
                JsonObject req = e.getAsJsonObject().deepCopy();
                req.add("available_decline_reasons", mDeclineReasons);
                JsonArray pages = new JsonArray();
                for (int n = 1; n <= req.get("page_count").getAsInt(); n++) {
                    JsonObject page = page(n, mServer.getUrl() + "/media/rescan-" + req.get("id").getAsString()
                            + "-" + n + ".png").getAsJsonObject("page");
                    pages.add(page);
                }
                req.add("document_pages", pages);
                req.addProperty("thumbnail_url", pages.size() > 0
                        ? pages.get(0).getAsJsonObject().get("thumbnail_url").getAsString() : null);
                list.add(req);
            }
            JsonObject body = new JsonObject();
            body.add("rescan_requests", list);
            body.add("next_batch", null);
            ex.sendJson(200, body);
        } else if (path.startsWith("/api/rescan_requests/") && path.endsWith(".json") && ex.method().equals("PUT")) {
            String id = path.substring("/api/rescan_requests/".length(), path.length() - ".json".length());
            String reason = ex.form().get("decline_reason_id");
            JsonObject found = null;
            for (JsonElement r : mDeclineReasons) {
                if (r.getAsJsonObject().get("id").getAsString().equals(reason)) {
                    found = r.getAsJsonObject();
                }
            }
            JsonObject req = removeRescan(data, id);
            if (req == null) {
                ex.sendJson(404, "{\"error\":\"No such rescan request\"}");
            } else if (found == null) {
                data.getAsJsonArray("rescan_requests").add(req);
                ex.sendJson(422, "{\"error\":\"Unknown decline reason\"}");
            } else {
                req.addProperty("status", "declined");
                req.add("decline_reason", found);
                JsonObject body = new JsonObject();
                body.add("rescan_request", req);
                ex.sendJson(200, body);
            }
        } else {
            ex.sendJson(405, "{\"error\":\"Not supported\"}");
        }
    }

    /** Takes the open rescan request with this id off the user's list; null when there is none. */
    private static JsonObject removeRescan(JsonObject data, String id) {
        JsonArray list = data.getAsJsonArray("rescan_requests");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return list.remove(i).getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject uuid(String uuid) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid);
        return body;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long date(JsonObject o, String key) throws ParseException {
        String s = string(o, key);
        return s == null ? 0 : dateFormat().parse(s).getTime();
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
