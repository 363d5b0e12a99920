/*
 * The constructor moves the params into the URL for GET and DELETE before Volley gets it.
 * getParams still returns them, so Volley's default body encoding sends them as a form for other
 * methods. The answer is decoded with the charset named by the response headers, or UTF-8, and
 * keeps the response's cache headers.
 */
package com.tordevio.sdk.util;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that sends its parameters as a form body (or, for GET and DELETE, in the query
 * string) with the given headers, and delivers the response body as a string.
 */
public class FormRequest extends Request<String> {
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final Response.Listener<String> mListener;

    public FormRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // withQuery is static because it runs inside the super call, before any field is set.
        super(method, withQuery(method, url, params), errorListener);
        mParams = params;
        mHeaders = headers;
        mListener = listener;
    }

    private static String withQuery(int method, String url, Map<String, String> params) {
        // Null or empty params leave the URL as is. Otherwise each pair is percent-encoded and
        // appended, so a GET to /items with {page=2} goes to /items?page=2.
        if ((method != Method.GET && method != Method.DELETE) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default set.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // If the named charset is unsupported, the platform default charset decodes the bytes
            // instead.
            parsed = new String(response.data);
        }
        // parseCacheHeaders lets Volley cache the answer as the server's headers allow.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
