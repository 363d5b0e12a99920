package com.tordevio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stub server's loads part (see StubServer), standing in for the platform's loads, to-dos,
 * payroll, truck, weather and places services. Per signed-in user it answers from the seed
 * stubs/data/loads.json ("users" by user name, "pois" for everyone): GET /loads, /todos, /payroll,
 * /truck; POST /weather (one result per location asked for, worked out from the location);
 * GET /pois?lat&lng&radius (the places within radius metres). "{base}" in the data becomes this
 * server's own address, taken from the request's Host, and GET /media/NAME serves a generated PNG
 * or PDF for any such URL.
 *
 * The seed object is the state: changes made to server.seed("loads") show in the next answer.
 */
class LoadsApi {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSZ";
    private static final double EARTH_RADIUS_M = 6371000;

    private final StubServer mServer;

    LoadsApi(StubServer server) {
        mServer = server;
        server.route("/loads", ex -> listForUser(ex, "loads", "loadList"));
        server.route("/todos", ex -> listForUser(ex, "todos", "todoList"));
        server.route("/payroll", ex -> listForUser(ex, "paychecks", "paychecks"));
        server.route("/truck", ex -> {
            JsonObject user = userData(ex, "GET");
            if (user != null) {
                send(ex, user.has("truck") ? user.get("truck") : null);
            }
        });
        server.route("/weather", this::weather);
        server.route("/pois", this::pois);
        server.route("/media/", this::media);
    }

    /** The signed-in user's seed data, or null once an error has been answered. */
    private JsonObject userData(Exchange ex, String method) throws Exception {
        if (!ex.method().equals(method)) {
            ex.sendJson(405, "{\"error\":\"Method not allowed\"}");
            return null;
        }
        String accept = ex.header("Accept");
        if (accept != null && !accept.contains("json") && !accept.contains("*/*")) {
            ex.sendJson(406, "{\"error\":\"JSON only\"}");
            return null;
        }
        String name = ex.requireUser();
        if (name == null) {
            return null;
        }
        JsonObject users = mServer.seed("loads").getAsJsonObject("users");
        return users.has(name) ? users.getAsJsonObject(name) : new JsonObject();
    }

    private void listForUser(Exchange ex, String member, String key) throws Exception {
        JsonObject user = userData(ex, "GET");
        if (user != null) {
            JsonObject body = new JsonObject();
            body.add(key, user.has(member) ? user.get(member) : new JsonArray());
            send(ex, body);
        }
    }

    /** Sends the JSON (null as "null") with "{base}" made this server's address. */
    private void send(Exchange ex, JsonElement json) throws Exception {
        String base = "http://" + ex.header("Host");
        ex.sendJson(200, String.valueOf(json).replace("{base}", base));
    }

    /**
     * The body is an array of {zip, lat, lng}. Each location gets a reading worked out from its
     * latitude (colder to the north), its own description and, below freezing, an advisory.
     */
    private void weather(Exchange ex) throws Exception {
        if (userData(ex, "POST") == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        long now = System.currentTimeMillis();
        String[][] kinds = { {"Clear", "Clear sky"}, {"Clouds", "Partly cloudy"}, {"Rain", "Light rain"},
                {"Snow", "Light snow"} };
        JsonArray results = new JsonArray();
        int i = 0;
        for (JsonElement e : ex.json().getAsJsonArray()) {
            JsonObject place = e.getAsJsonObject();
            double lat = place.has("lat") ? place.get("lat").getAsDouble() : 40;
            String zip = place.has("zip") && !place.get("zip").isJsonNull() ? place.get("zip").getAsString() : "";
            float temp = Math.round((100 - 1.4 * Math.abs(lat)) * 10) / 10f;
            String[] kind = kinds[temp < 32 ? 3 : Math.abs(zip.hashCode()) % 3];
            JsonObject w = new JsonObject();
            w.addProperty("id", "wx-" + i++ + "-" + zip);
            w.addProperty("main", kind[0]);
            w.addProperty("description", kind[1]);
            w.addProperty("temp_current", temp);
            w.addProperty("temperatureUnits", "F");
            w.addProperty("time_of_data", format.format(new Date(now)));
            w.addProperty("expires_at", format.format(new Date(now + 3600000L)));
            w.addProperty("details_url", "{base}/media/weather-" + zip + ".png");
            JsonObject icon = new JsonObject();
            icon.addProperty("mdpi", "{base}/media/weather/" + kind[0].toLowerCase() + ".png");
            w.add("icon", icon);
            JsonArray advisories = new JsonArray();
            if (temp < 32) {
                JsonObject adv = new JsonObject();
                adv.addProperty("name", "Winter Weather Advisory");
                adv.addProperty("url", "{base}/media/advisory-" + zip + ".png");
                advisories.add(adv);
            }
            w.add("advisories", advisories);
            results.add(w);
        }
        JsonObject body = new JsonObject();
        body.add("weather", results);
        send(ex, body);
    }

    /** The seeded places within radius metres (great-circle distance) of lat, lng. */
    private void pois(Exchange ex) throws Exception {
        if (userData(ex, "GET") == null) {
            return;
        }
        Map<String, String> q = ex.query();
        double lat;
        double lng;
        double radius;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
            radius = Double.parseDouble(q.get("radius"));
        } catch (RuntimeException e) {
            ex.sendJson(400, "{\"error\":\"lat, lng and radius are required numbers\"}");
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : mServer.seed("loads").getAsJsonArray("pois")) {
            JsonObject poi = e.getAsJsonObject();
            if (distance(lat, lng, poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble()) <= radius) {
                found.add(poi);
            }
        }
        JsonObject body = new JsonObject();
        body.add("pois", found);
        send(ex, body);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Any NAME.pdf is a one-page PDF showing NAME; any other name a PNG tinted after NAME. */
    private void media(Exchange ex) throws Exception {
        String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
        if (name.endsWith(".pdf")) {
            ex.send(200, "application/pdf", pdf(name));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = name.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean border = x < 4 || y < 4 || x > 59 || y > 59;
                image.setRGB(x, y, border ? 0xffffff : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.send(200, "image/png", out.toByteArray());
    }

    private static byte[] pdf(String title) {
        String text = title.replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
