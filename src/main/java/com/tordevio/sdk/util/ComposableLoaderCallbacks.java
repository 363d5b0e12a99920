package com.tordevio.sdk.util;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Loader callbacks that a {@link LoaderCallbackComposer} can wait on: each delivery goes to
 * {@link #deliverResult} and is then reported to the composer.
 */
@SuppressWarnings("rawtypes")
public abstract class ComposableLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    protected LoaderCallbackComposer mComposer;
    protected boolean mFinished;

    void setComposer(LoaderCallbackComposer composer) {
        mComposer = composer;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public abstract void deliverResult(Loader loader, Object data);

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverResult(loader, data);
        mFinished = true;
        if (mComposer != null) {
            mComposer.onFinished(this);
        }
    }
}
