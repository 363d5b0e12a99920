package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

/** Part of the HERE SDK stand-in (not served): there is no search service, so each request fails. */
final class Requests {
    private Requests() {
    }

    static <T> ErrorCode fail(final ResultListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null, ErrorCode.NETWORK_COMMUNICATION);
            }
        });
        return ErrorCode.NONE;
    }
}
