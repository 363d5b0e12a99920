/*
 * Fragment without a view that keeps the rescan request list for its host. On first creation it
 * asks RescanManager to synchronize and starts the loader, and each RescanRequestListChangedEvent
 * restarts the loader. Every load result is cached in mRequests and passed to the host's
 * onLoadComplete. Events only arrive between onResume and onPause.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Retained, view-less fragment that syncs the rescan requests on creation and reads them from the
 * database (all of them, or those of the ARG_LOAD_ID load), again after every sync. The host
 * activity gets each result through Callbacks; a null list means rescans have never synced.
 */
public class RescanTaskFragment extends InjectingFragment implements
        LoaderManager.LoaderCallbacks<List<RescanRequest>> {
    /**
     * Optional load id; absent or null means all requests.
     */
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    public interface Callbacks {
        void onLoadComplete(List<RescanRequest> requests);
    }

    @Inject protected RescanManager mRescanManager;
    @Inject protected EventBus mEventBus;

    protected Callbacks mCallbacks;
    /**
     * Last load result, kept so a host can read it without waiting for another load.
     */
    protected List<RescanRequest> mRequests;

    public static RescanTaskFragment newInstance(String loadId) {
        RescanTaskFragment fragment = new RescanTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_ID, loadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Retained, so on rotation the same instance is reattached and onCreate does not run again;
     * after a restore from saved state neither the sync nor the load starts here, and hosts such
     * as the list activity reload on resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (savedInstanceState == null) {
            refetch();
            // onAttach runs before onCreate, so the activity that refresh needs is already there.
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so list changes during a pause are not seen until
        // something calls refresh.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    public void refetch() {
        mRescanManager.synchronize();
    }

    public void refresh() {
        if (getActivity() != null) {
            // restartLoader drops any running load and starts a new one with this fragment as
            // callbacks; without an activity nothing happens.
            getActivity().getSupportLoaderManager().restartLoader(Application.RESCAN_LOADER_ID, null, this);
        }
    }

    public List<RescanRequest> getRescanRequests() {
        return mRequests;
    }

    /**
     * Called by EventBus, found by its method name, while this fragment is registered.
     */
    public void onEvent(RescanRequestListChangedEvent event) {
        refresh();
    }

    @Override
    public Loader<List<RescanRequest>> onCreateLoader(int id, Bundle args) {
        // A fragment added without arguments, as the detail screen does, loads all requests.
        String loadId = getArguments() != null ? getArguments().getString(ARG_LOAD_ID) : null;
        return loadId != null ? mRescanManager.createLoader(getActivity(), loadId)
                : mRescanManager.createLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<RescanRequest>> loader, List<RescanRequest> data) {
        // Cached even when no host is attached, so a host attached later can read it through
        // getRescanRequests.
        mRequests = data;
        if (mCallbacks != null) {
            mCallbacks.onLoadComplete(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RescanRequest>> loader) {
    }
}
