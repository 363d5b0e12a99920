package com.tordevio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The stub server's sign-in part (see StubServer), seeded from stubs/data/auth.json:
 * GET /apps/platform/config (sign-in screen config), POST /authenticate (username + password, or
 * token to verify), the document service's POST /user_authentication and
 * PUT /user_authentication/verify.json, and GET /icons/NAME.png (menu and dashboard icons).
 * "${base}" in the seed stands for the server's own URL.
 */
public class AuthApi {
    /** The push registration id each user last sent with sign-in or verify. */
    public static final Map<String, String> REGISTRATION_IDS = new ConcurrentHashMap<>();
    private final StubServer mServer;
    private final JsonObject mSeed;

    AuthApi(StubServer server) {
        mServer = server;
        mSeed = server.seed("auth");
        server.route("/apps/platform/config", ex -> ex.sendJson(200, withBase(mSeed.get("config"))));
        server.route("/authenticate", this::authenticate);
        server.route("/user_authentication", this::driveAxle);
        server.route("/icons/", this::icon);
    }

    /** Sign-in with username and password, or verify with token: {"user": ...} or 403/401 {"message": ...}. */
    private void authenticate(Exchange ex) throws Exception {
        if (!"POST".equals(ex.method())) {
            ex.sendEmpty(405);
            return;
        }
        Map<String, String> form = ex.form();
        String username;
        String token = form.get("token");
        if (token != null) {
            username = mServer.userForToken(token);
            if (username == null || !users().has(username)) {
                sendMessage(ex, 401, mSeed.get("expired_message").getAsString());
                return;
            }
        } else {
            username = form.get("username");
            JsonObject user = username == null ? null : users().getAsJsonObject(username);
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                sendMessage(ex, 403, mSeed.get("bad_login_message").getAsString());
                return;
            }
            token = "tok-" + UUID.randomUUID();
            mServer.addToken(token, username);
        }
        if (form.get("gcm_registration_id") != null) REGISTRATION_IDS.put(username, form.get("gcm_registration_id"));
        JsonObject auth = withBase(users().getAsJsonObject(username).get("user")).getAsJsonObject();
        auth.addProperty("token", token);
        JsonObject body = new JsonObject();
        body.add("user", auth);
        ex.sendJson(200, body);
    }

    /**
     * Document service sign-in (POST, with the platform token as user_authentication[sdk_user_token])
     * and verify (PUT verify.json?auth_token=ACCESS_TOKEN): {"user_authentication": ...}.
     */
    private void driveAxle(Exchange ex) throws Exception {
        String username;
        String accessToken;
        if ("POST".equals(ex.method()) && "/user_authentication".equals(ex.path())) {
            username = mServer.userForToken(ex.form().get("user_authentication[sdk_user_token]"));
            accessToken = "da-" + UUID.randomUUID();
            if (username != null) {
                mServer.addToken(accessToken, username);
            }
        } else if ("PUT".equals(ex.method()) && "/user_authentication/verify.json".equals(ex.path())) {
            accessToken = ex.query().get("auth_token");
            username = ex.user();
        } else {
            ex.sendEmpty(404);
            return;
        }
        if (username == null || !users().has(username)) {
            sendMessage(ex, 401, mSeed.get("expired_message").getAsString());
            return;
        }
        JsonObject da = users().getAsJsonObject(username).getAsJsonObject("drive_axle").deepCopy();
        da.addProperty("access_token", accessToken);
        JsonObject body = new JsonObject();
        body.add("user_authentication", da);
        ex.sendJson(200, body);
    }

    /** A plain square PNG, its colour taken from the name, so every icon URL in the seed loads. */
    private void icon(Exchange ex) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Color color = new Color(ex.path().hashCode() | 0xff000000, true);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.send(200, "image/png", out.toByteArray());
    }

    private JsonObject users() {
        return mSeed.getAsJsonObject("users");
    }

    private JsonElement withBase(JsonElement seed) {
        return new JsonParser().parse(seed.toString().replace("${base}", mServer.getUrl()));
    }

    private static void sendMessage(Exchange ex, int status, String message) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        ex.sendJson(status, body);
    }
}
