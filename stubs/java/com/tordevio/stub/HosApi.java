package com.tordevio.stub;

import com.google.gson.JsonObject;

import java.time.Instant;

/**
 * The stub server's hours-of-service part (see StubServer), seeded from stubs/data/hos.json:
 * GET /driver_status gives the signed-in driver's status (driving true/false/null, the HOS clocks
 * and their page), with refresh_at one recheck interval ahead and expires after expires_after_ms.
 * "${base}" in the seed stands for the server's own URL.
 */
class HosApi {
    private final StubServer mServer;
    private final JsonObject mSeed;

    HosApi(StubServer server) {
        mServer = server;
        mSeed = server.seed("hos");
        server.route("/driver_status", this::driverStatus);
    }

    private void driverStatus(Exchange ex) throws Exception {
        String user = ex.requireUser();
        if (user == null) {
            return;
        }
        JsonObject drivers = mSeed.getAsJsonObject("drivers");
        JsonObject status = drivers.has(user) ? drivers.getAsJsonObject(user).deepCopy() : new JsonObject();
        long recheck = mSeed.get("recheck_interval_ms").getAsLong();
        long now = System.currentTimeMillis();
        status.addProperty("recheck_interval_ms", recheck);
        status.addProperty("refresh_at", Instant.ofEpochMilli(now + recheck).toString());
        status.addProperty("expires", Instant.ofEpochMilli(now + mSeed.get("expires_after_ms").getAsLong()).toString());
        ex.sendJson(200, status.toString().replace("${base}", mServer.getUrl()));
    }
}
