package com.tordevio.sdk.scanning.internal.task;

import org.json.JSONObject;

/**
 * Hears how a BackendTask goes. Exactly one of onComplete and onError ends each perform.
 */
public interface BackendTaskEventListener {
    void onBegin(BackendTask owner);

    void onUpdate(BackendTask owner, int percentage);

    void onComplete(BackendTask owner, JSONObject response);

    /**
     * @param retryable true when the service was not reached or failed on its side (5xx), so the
     *                  same call may succeed later
     */
    void onError(BackendTask owner, String message, boolean retryable);
}
