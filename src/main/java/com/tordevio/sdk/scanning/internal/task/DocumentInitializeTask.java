package com.tordevio.sdk.scanning.internal.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import org.json.JSONObject;

/**
 * Creates the document at the document service: POST /api/documents.json with
 * {"document": {...}}. The answer carries the service's uuid for it: {"uuid": "..."}.
 */
public class DocumentInitializeTask extends BackendTask {

    public DocumentInitializeTask(Document document, Authentication authentication, IConfig config,
            RequestQueue requestQueue) {
        super(document, authentication, config, requestQueue);
    }

    @Override
    protected Request<JSONObject> createRequest() throws Exception {
        return new ServiceRequest(Request.Method.POST, url("/api/documents.json"),
                new JSONObject().put("document", documentJson()));
    }
}
