package com.tordevio.sdk.scanning.internal;

import com.tordevio.sdk.util.IConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for requests to the document service (Drive Axle).
 */
public class Requests {

    /**
     * Headers every document-service call sends. The map is a fresh one, so callers may add to or
     * replace its entries. The user is named by the auth_token parameter, not by a header.
     */
    public static Map<String, String> makeDriveAxleHeaders(IConfig config) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
