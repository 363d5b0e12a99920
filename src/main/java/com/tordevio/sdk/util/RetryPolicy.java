package com.tordevio.sdk.util;

/**
 * Decides whether a failed operation is tried again, and after what delay.
 */
public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * Prepares the next attempt, or throws the given error when no attempt is left.
     */
    void retry(Exception error) throws Exception;
}
