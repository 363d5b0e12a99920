/*
 * Adds one page to the shared task. createRequest reads the page's image file fully into a byte
 * array, builds the query from the page and its image set, and returns a request that sends those
 * bytes as its body. onResponse stores the page uuid and marks the page uploaded, then passes the
 * answer on through the base class.
 */
package com.tordevio.sdk.scanning.internal.task;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * Uploads one page's captured image (JPEG body) to POST /api/documents/{uuid}/pages.json, with its
 * page number, rotation and fractional crop corners (clockwise from top left) as parameters. The
 * answer names the page, {"uuid": "..."}, which is saved on the page with its uploaded flag
 * before the listener hears of it.
 */
public class DocumentPageUploadTask extends BackendTask {

    protected final DocumentPage mPage;

    public DocumentPageUploadTask(Document document, DocumentPage page, Authentication authentication,
            IConfig config, RequestQueue requestQueue) {
        super(document, authentication, config, requestQueue);
        mPage = page;
    }

    @Override
    protected Request<JSONObject> createRequest() throws Exception {
        File file = new File(mPage.getImageSet().getImagePath());
        // The buffer is sized to the file's length. readFully throws EOFException if the file
        // holds fewer bytes, and a missing file throws from FileInputStream; perform reports
        // either as a prepare error that is not retryable.
        final byte[] image = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(image);
        } finally {
            // Closing in finally releases the file even when the read fails.
            in.close();
        }

        Uri.Builder url = url("/api/documents/" + mDocument.getUuid() + "/pages.json")
                .appendQueryParameter("page_number", String.valueOf(mPage.getPageNumber()))
                .appendQueryParameter("rotation", String.valueOf(mPage.getImageSet().getRotation()));
        CropBounds cb = mPage.getCropBounds();
        if (cb != null) {
            // Locale.US keeps the decimal point a period, so the commas only separate the eight
            // values; %f writes six decimals, for example 0.5 becomes 0.500000.
            url.appendQueryParameter("crop", String.format(Locale.US, "%f,%f,%f,%f,%f,%f,%f,%f",
                    cb.topLeft.x, cb.topLeft.y, cb.topRight.x, cb.topRight.y,
                    cb.bottomRight.x, cb.bottomRight.y, cb.bottomLeft.x, cb.bottomLeft.y));
        }
        // The JSON body passed up is null because getBody below replaces it with the image bytes,
        // sent as image/jpeg.
        return new ServiceRequest(Request.Method.POST, url, null) {
            @Override
            public String getBodyContentType() {
                return "image/jpeg";
            }

            @Override
            public byte[] getBody() {
                return image;
            }
        };
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // getString throws when uuid is absent, and that is reported as not retryable.
            // saveUploaded and onComplete are then skipped, so the page is not marked uploaded.
            mPage.setUuid(response.getString("uuid"));
        } catch (JSONException e) {
            mListener.onError(this, "No page uuid in " + response, false);
            return;
        }
        // The page is saved before the listener is told, so onComplete already sees its uuid and
        // uploaded flag.
        mPage.saveUploaded();
        super.onResponse(response);
    }

    @Override
    public String toString() {
        return super.toString() + " " + mPage;
    }
}
