package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that delivers the raw network response (any status, including 304) together
 * with a caller-supplied context, so the receiver knows which request a reply answers. An optional
 * body is sent as JSON; otherwise the params go as a form.
 */
public class ContextualRequest<T> extends Request<ContextualResponse<T>> {
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final String mBody;
    private final Response.Listener<ContextualResponse<T>> mListener;
    private final T mContext;

    public ContextualRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                             Response.Listener<ContextualResponse<T>> listener,
                             Response.ErrorListener errorListener, T context) {
        this(method, url, params, headers, null, listener, errorListener, context);
    }

    public ContextualRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                             String body, Response.Listener<ContextualResponse<T>> listener,
                             Response.ErrorListener errorListener, T context) {
        super(method, url, errorListener);
        mParams = params;
        mHeaders = headers;
        mBody = body;
        mListener = listener;
        mContext = context;
        // Each reply is compared against local state; a cached one would answer a different question.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public String getBodyContentType() {
        return mBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody == null) {
            return super.getBody();
        }
        try {
            return mBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(ContextualResponse<T> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<ContextualResponse<T>> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new ContextualResponse<T>(response, mContext), null);
    }
}
