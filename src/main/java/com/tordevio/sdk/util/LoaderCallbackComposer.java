package com.tordevio.sdk.util;

import java.util.Arrays;
import java.util.List;

/**
 * Waits for several loaders: once every one of the given callbacks has delivered a result, the
 * callback is told, and again after each later delivery.
 */
public class LoaderCallbackComposer {
    public interface Callback {
        void onLoadersComplete(Iterable<ComposableLoaderCallbacks> callbacks);
    }

    protected final Callback mCallback;
    protected final List<ComposableLoaderCallbacks> mCallbacks;

    public LoaderCallbackComposer(Callback callback, ComposableLoaderCallbacks... callbacks) {
        mCallback = callback;
        mCallbacks = Arrays.asList(callbacks);
        for (ComposableLoaderCallbacks c : mCallbacks) {
            c.setComposer(this);
        }
    }

    void onFinished(ComposableLoaderCallbacks finished) {
        for (ComposableLoaderCallbacks c : mCallbacks) {
            if (!c.isFinished()) {
                return;
            }
        }
        mCallback.onLoadersComplete(mCallbacks);
    }
}
