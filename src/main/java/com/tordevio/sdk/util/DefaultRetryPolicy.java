/*
 * The timeout and the retry count change only in retry, and that call also decides whether another
 * attempt is allowed.
 */
package com.tordevio.sdk.util;

/**
 * Retries up to a maximum count; each retry grows the timeout by the backoff multiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(Exception error) throws Exception {
        mCurrentRetryCount++;
        // The timeout grows by itself times the multiplier: 1000 ms with multiplier 1 gives 2000,
        // then 4000. Count and timeout advance before the check, so with maxNumRetries 0 the first
        // retry throws.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
