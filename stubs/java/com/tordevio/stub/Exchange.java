package com.tordevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stub server (see StubServer), with the helpers its handlers share. */
public class Exchange {
    private final StubServer mServer;
    private final HttpExchange mExchange;
    private byte[] mBody;

    Exchange(StubServer server, HttpExchange exchange) {
        mServer = server;
        mExchange = exchange;
    }

    public String method() {
        return mExchange.getRequestMethod();
    }

    public String path() {
        return mExchange.getRequestURI().getPath();
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    public Map<String, String> query() {
        return parseForm(mExchange.getRequestURI().getRawQuery());
    }

    public byte[] body() throws IOException {
        if (mBody == null) {
            try (InputStream in = mExchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                mBody = out.toByteArray();
            }
        }
        return mBody;
    }

    public Map<String, String> form() throws IOException {
        return parseForm(new String(body(), StandardCharsets.UTF_8));
    }

    public JsonElement json() throws IOException {
        return new JsonParser().parse(new String(body(), StandardCharsets.UTF_8));
    }

    /**
     * The signed-in user's name, from "Authorization: Token token=..." or an auth_token query
     * parameter, or null when neither names a known token.
     */
    public String user() {
        String auth = header("Authorization");
        String token = null;
        if (auth != null && auth.startsWith("Token token=")) {
            token = auth.substring("Token token=".length()).replace("\"", "").trim();
        }
        if (token == null) {
            token = query().get("auth_token");
        }
        return mServer.userForToken(token);
    }

    /** Answers 401 and returns null when the request has no valid token. */
    public String requireUser() throws IOException {
        String user = user();
        if (user == null) {
            sendJson(401, "{\"error\":\"Not signed in\"}");
        }
        return user;
    }

    public void sendJson(int status, JsonElement json) throws IOException {
        sendJson(status, json.toString());
    }

    public void sendJson(int status, String json) throws IOException {
        send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void sendText(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void setHeader(String name, String value) {
        mExchange.getResponseHeaders().set(name, value);
    }

    /** Sends a status with no body (304, 204, ...). */
    public void sendEmpty(int status) throws IOException {
        mExchange.sendResponseHeaders(status, -1);
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        mExchange.getResponseHeaders().set("Content-Type", contentType);
        mExchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = mExchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
