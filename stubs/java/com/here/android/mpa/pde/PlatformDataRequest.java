package com.here.android.mpa.pde;

import com.here.android.mpa.common.GeoBoundingBox;

import java.util.Set;

/** Stand-in for the HERE SDK's PlatformDataRequest (map engine, not served): plain, called members only. */
public class PlatformDataRequest {
    public interface Listener<T> {
        void onCompleted(T data, Error error);
    }

    public static class Error {
        private final String mMessage;

        Error(String message) {
            mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getFaultCode() {
            return "";
        }
    }

    public static PlatformDataRequest createBoundingBoxRequest(Set<String> layers, GeoBoundingBox box) {
        return new PlatformDataRequest();
    }

    /** There is no platform data service here: every request fails. */
    public void execute(Listener<PlatformDataResult> listener) {
        listener.onCompleted(null, new Error("Platform data service not available"));
    }
}
