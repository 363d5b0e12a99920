/*
 * Loads the list of form versions that can start new conversations through a loader with id 3, and
 * hands each result to the attached activity's callbacks. refresh starts or restarts the load and
 * does nothing while detached. The fragment keeps its instance across activity recreation, so the
 * last list stays available through getFormVersions. Between a detach and the next attach, results
 * go to empty dummy callbacks.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.List;

import javax.inject.Inject;

/**
 * Async task for loading the collection of form versions that can be used
 * to start new conversations.
 *
 */
public class NewConversationFormVersionsTaskFragment extends InjectingFragment 
                                        implements LoaderManager.LoaderCallbacks<List<FormVersion>> {

    /**
     * Holds the last loader result exactly as delivered, with no null check; it is replaced on
     * each finished load.
     */
    protected List<FormVersion> mFormVersions;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected IConfig mConfig;
    protected Callbacks mCallbacks;
    
    public interface Callbacks {
        void onFormVersionsLoadComplete(List<FormVersion> versions);
    }

    /**
     * No-op callbacks shared by all instances, in place before attach and after detach so results
     * never reach a destroyed activity.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onFormVersionsLoadComplete(List<FormVersion> versions) { }
    };

    public NewConversationFormVersionsTaskFragment() {
        super();
        mCallbacks = sDummyCallbacks;
    }
    
    /**
     * Called when the fragment is first created, and sets it up to retain
     * instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No load starts here; the host must call refresh once the fragment is attached.
        setRetainInstance(true);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    /**
     * Swap in the dummy callbacks so we don't accidentally leak the Activity
     * instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        
        mCallbacks = sDummyCallbacks;
    }

    public void refresh() {
        // Silently skipped while detached, so a refresh call before attach loads nothing.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting form version database loader");
            // Id 3 ties this call to the id checks in onCreateLoader and onLoadFinished; a restart
            // discards any in-flight load with that id.
            getActivity().getSupportLoaderManager()
                    .restartLoader(3, null, this);
        }
    }

    public List<FormVersion> getFormVersions() {
        return mFormVersions;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loader callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public AsyncTaskLoader<List<FormVersion>> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<List<FormVersion>> loader = null;
        // Any id other than 3 leaves the loader null.
        switch (id) {
            case 3:
                Log.d(mConfig.getTag(), "Initialized NewConversationFormVersionsTaskFragment loader");
                loader = mConversationManager.createNewConversationFormVersionsLoader(true);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<FormVersion>> loader, List<FormVersion> versions) {
        if (3 == loader.getId()) {
            Log.d(mConfig.getTag(), "NewConversationFormVersionsTaskFragment loader finished; data=" + versions);
            mFormVersions = versions;

            // Every finished load is forwarded, including an empty or null list, and the callback
            // decides how to handle it.
            mCallbacks.onFormVersionsLoadComplete(mFormVersions);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<FormVersion>> loader) { }
}
