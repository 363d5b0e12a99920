/*
 * Loads the contact list through a loader from ConversationManager and hands it to the host
 * activity, which must implement Callbacks. refresh() restarts the loader on the activity's loader
 * manager. onLoadFinished stores the result in mContacts and reports it, and getContacts() returns
 * that stored list. The instance is retained, and while detached the callbacks point at no-op
 * dummies.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.Contact;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.List;

import javax.inject.Inject;

public class LoadContactsTaskFragment extends InjectingFragment
        implements LoaderManager.LoaderCallbacks {

    public interface Callbacks {
        void onLoadComplete(List<Contact> result);
        void onLoadComplete();
    }

    protected static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onLoadComplete(List<Contact> result) {}

        @Override
        public void onLoadComplete() {
        }
    };

    /**
     * Set in onAttach and reset to the dummy in onDetach, so it is never null.
     */
    protected Callbacks mCallbacks = sDummyCallbacks;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected ConversationManager mConversationManager;
    protected List<Contact> mContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            // Hosts that do not implement Callbacks are rejected before any load can report to
            // them.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    public void refresh() {
        if (null != getActivity()) {
            Log.d(mConfig.getTag(),
                "Starting contact loader");
            // Restarting discards the previous loader with this id and builds a new one through
            // onCreateLoader.
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    public List<Contact> getContacts() {
        return mContacts;
    }

    protected static final int LOADER_ID = 5;

    @Override
    public AsyncTaskLoader<List<Contact>> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<List<Contact>> loader = null;
        switch (id) {
        case LOADER_ID:
            Log.d(mConfig.getTag(),
                "Initialized LoadContactsTaskFragment loader");
            loader = mConversationManager.createContactsLoader();
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        if (LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(),
                    "LoadContactsTaskFragment loader finished; data=" + data);
            mContacts = (List<Contact>) data;
        }
        // With null data mContacts becomes null and the host gets no callback.
        if (mContacts != null) {
            mCallbacks.onLoadComplete(mContacts);
        }
    }

}
