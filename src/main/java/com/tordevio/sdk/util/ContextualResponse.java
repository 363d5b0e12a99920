package com.tordevio.sdk.util;

import com.android.volley.NetworkResponse;

/**
 * The raw network response of a {@link ContextualRequest} together with the context the request
 * was built with.
 */
public class ContextualResponse<T> {
    protected final NetworkResponse mNetworkResponse;
    protected final T mContext;

    public ContextualResponse(NetworkResponse networkResponse, T context) {
        mNetworkResponse = networkResponse;
        mContext = context;
    }

    public NetworkResponse getNetworkResponse() {
        return mNetworkResponse;
    }

    public T getContext() {
        return mContext;
    }
}
