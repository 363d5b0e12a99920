package com.tordevio.sdk.scanning.internal.task;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.util.IConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One call to the document service about a document, run on the request queue. perform reports
 * onBegin at once and onComplete or onError when the answer arrives (on the queue's delivery
 * thread). The user is named by the Drive Axle access token, sent as auth_token.
 */
public abstract class BackendTask implements Response.Listener<JSONObject>, Response.ErrorListener {

    protected final Document mDocument;
    protected final Authentication mAuthentication;
    protected final IConfig mConfig;
    protected final RequestQueue mRequestQueue;
    protected BackendTaskEventListener mListener;

    protected BackendTask(Document document, Authentication authentication, IConfig config,
            RequestQueue requestQueue) {
        mDocument = document;
        mAuthentication = authentication;
        mConfig = config;
        mRequestQueue = requestQueue;
    }

    public void perform(BackendTaskEventListener listener) {
        mListener = listener;
        listener.onBegin(this);
        Request<JSONObject> request;
        try {
            request = createRequest();
        } catch (Exception e) {
            listener.onError(this, "Could not prepare " + this + ": " + e, false);
            return;
        }
        // Uploads may be slow, so one attempt gets a minute.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        mRequestQueue.add(request);
    }

    protected abstract Request<JSONObject> createRequest() throws Exception;

    /** The document service URL of the path, with the auth_token parameter. */
    protected Uri.Builder url(String path) {
        return Uri.parse(mConfig.getDriveAxleBaseUrl() + path).buildUpon()
                .appendQueryParameter("auth_token",
                        mAuthentication.getDriveAxleAuthentication().getAccessToken());
    }

    /** A request to the service that sends the JSON body and answers with a JSON object. */
    protected class ServiceRequest extends JsonObjectRequest {
        public ServiceRequest(int method, Uri.Builder url, JSONObject body) {
            super(method, url.build().toString(), body, BackendTask.this, BackendTask.this);
        }

        @Override
        public Map<String, String> getHeaders() {
            return Requests.makeDriveAxleHeaders(mConfig);
        }
    }

    /** What the service is told of the document: its load, types and custom data. */
    protected JSONObject documentJson() throws JSONException {
        JSONObject doc = new JSONObject();
        doc.put("local_uuid", mDocument.getLocalUuid());
        doc.put("load_number", mDocument.getLoadNumber());
        doc.put("bill_of_lading_number", mDocument.getBillOfLadingNumber());
        doc.put("load_reference", mDocument.getLoadReference());
        doc.put("rescan_request_id", mDocument.getRescanRequestId());
        doc.put("todo_handle", mDocument.getTodoHandle());
        if (mDocument.getDocTypes() != null) {
            JSONArray types = new JSONArray();
            for (String type : mDocument.getDocTypes()) {
                types.put(type);
            }
            doc.put("document_types", types);
        }
        if (mDocument.getCustom() != null) {
            doc.put("custom", new JSONObject(mDocument.getCustom()));
        }
        return doc;
    }

    @Override
    public void onResponse(JSONObject response) {
        mListener.onComplete(this, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        mListener.onError(this, this + " failed (status " + status + "): " + error, status == 0 || status >= 500);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + mDocument;
    }
}
