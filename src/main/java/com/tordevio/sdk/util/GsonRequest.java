/*
 * Sends an optional string body as UTF-8 JSON with the given headers and turns the answer into a
 * T. The bytes are decoded with the response's charset, or UTF-8 if none is named, and handed to
 * Gson with the target class. A decoding or syntax failure becomes a ParseError for the error
 * listener instead of a thrown exception.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose response body is parsed with Gson into an instance of the given class.
 * An optional body is sent as JSON.
 */
public class GsonRequest<T> extends Request<T> {
    protected static final String PROTOCOL_CHARSET = "utf-8";

    private final Gson mGson;
    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final String mBody;
    private final Response.Listener<T> mListener;

    /**
     * A GET request parsed with a default Gson.
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A plain new Gson has no custom type adapters, so callers that need one, such as a date
        // adapter, must use the full constructor.
        this(new Gson(), Method.GET, url, clazz, headers, null, listener, errorListener);
    }

    public GsonRequest(Gson gson, int method, String url, Class<T> clazz, Map<String, String> headers,
                       String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mGson = gson;
        mClazz = clazz;
        mHeaders = headers;
        mBody = body;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // The JSON content type is declared even when there is no body.
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body yields null, which makes Volley send no body.
            return mBody == null ? null : mBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Cache headers from the response are kept, so Volley may cache the parsed result.
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset and malformed JSON both end as a ParseError delivered to the
            // error listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
