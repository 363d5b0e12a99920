/*
 * Keeps a file cache of downloaded resources under the app's cache directory, with each file named
 * by the SHA-1 hex of its URL. load skips URLs already on disk and queues one Volley GET for each
 * of the rest. Each response body is written to its file, and a shared Batch posts one success or
 * failure event when the last answer arrives. loadCachedBitmapDrawable reads the same files back,
 * so it finds only what an earlier load stored.
 */
package com.tordevio.sdk.util.res;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import dagger.ObjectGraph;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Downloads remote resources (icons) into a file cache in the app's cache directory, and serves
 * them from there. Each {@link #load} call ends with one ResourceLoadSucceededEvent or
 * ResourceLoadFailedEvent on the bus.
 */
public class ResourceManager {
    private static final String TAG = "eleos-mobile-sdk.res";

    /**
     * Set by the inject call in the constructor, so these are null until it returns.
     */
    @Inject protected Application mApplication;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;

    public ResourceManager(ObjectGraph objectGraph) {
        objectGraph.inject(this);
    }

    /**
     * Fetches the URLs not yet cached. An empty list, or one whose entries are all cached,
     * succeeds at once.
     */
    public void load(List<String> urls) {
        // The set drops null URLs and duplicates, so a URL listed twice is fetched once and
        // counted once by the batch.
        final Set<String> pending = new LinkedHashSet<String>();
        for (String url : urls) {
            if (url != null && !getCacheFile(url).exists()) {
                pending.add(url);
            }
        }
        if (pending.isEmpty()) {
            mEventBus.post(new ResourceLoadSucceededEvent());
            return;
        }

        final Batch batch = new Batch(pending);
        // The loop runs over a copy because each answer removes its URL from pending, which is the
        // set the batch holds.
        for (final String url : new LinkedHashSet<String>(pending)) {
            mRequestQueue.add(new ResourceRequest(url, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] data) {
                    try {
                        FileOutputStream out = new FileOutputStream(getCacheFile(url));
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "Could not cache " + url, e);
                        // Deleting the partly written file makes exists() false again, so a later
                        // load fetches the URL once more.
                        getCacheFile(url).delete();
                        batch.mFailed = true;
                    }
                    // Both the success and failure paths call done, so every request counts once
                    // toward the batch.
                    batch.done(url);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w(TAG, "Could not load " + url + ": " + error);
                    // mFailed is set before done, so the final event reports this failure even
                    // when this answer is the last.
                    batch.mFailed = true;
                    batch.done(url);
                }
            }));
        }
    }

    /**
     * The cached image for the URL, or null when it is not cached (or not an image).
     */
    public BitmapDrawable loadCachedBitmapDrawable(String url) {
        if (url == null) {
            return null;
        }
        File file = getCacheFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile gives null for a file that is not a decodable image, and that becomes a null
        // drawable.
        return bitmap == null ? null : new BitmapDrawable(mApplication.getResources(), bitmap);
    }

    /**
     * The URLs of one load call still outstanding; the last answer posts the outcome.
     */
    protected class Batch {
        protected final Set<String> mPending;
        protected boolean mFailed;

        protected Batch(Set<String> pending) {
            mPending = pending;
        }

        protected void done(String url) {
            mPending.remove(url);
            // Only the answer that empties the set posts. mFailed stays true once any URL has
            // failed, so one failure among three URLs gives a single failed event.
            if (mPending.isEmpty()) {
                mEventBus.post(mFailed ? new ResourceLoadFailedEvent() : new ResourceLoadSucceededEvent());
            }
        }
    }

    protected File getCacheFile(String url) {
        File dir = new File(mApplication.getCacheDir(), "resources");
        dir.mkdirs();
        try {
            StringBuilder name = new StringBuilder();
            // Each of the 20 digest bytes becomes two hex digits, giving a 40-character name. %02x
            // prints a byte unsigned, so -1 gives ff, not ffffffff.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            // Java platforms must provide both SHA-1 and UTF-8, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    protected static class ResourceRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> mListener;

        public ResourceRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The raw body passes through, and Volley's cache follows the response's HTTP cache
            // headers.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            mListener.onResponse(response);
        }
    }
}
