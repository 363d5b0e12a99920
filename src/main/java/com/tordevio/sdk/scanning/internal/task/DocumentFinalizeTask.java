package com.tordevio.sdk.scanning.internal.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ends a document whose pages are all uploaded: PUT /api/documents/{uuid}/finalize.json with the
 * document's final details and its page uuids in page order, after which the service sends it.
 */
public class DocumentFinalizeTask extends BackendTask {

    public DocumentFinalizeTask(Document document, Authentication authentication, IConfig config,
            RequestQueue requestQueue) {
        super(document, authentication, config, requestQueue);
    }

    @Override
    protected Request<JSONObject> createRequest() throws Exception {
        JSONArray pages = new JSONArray();
        for (DocumentPage page : mDocument.getPages()) {
            pages.put(page.getUuid());
        }
        JSONObject doc = documentJson().put("pages", pages);
        return new ServiceRequest(Request.Method.PUT,
                url("/api/documents/" + mDocument.getUuid() + "/finalize.json"),
                new JSONObject().put("document", doc));
    }
}
