/*
 * Retained fragment that holds load and rescan-request data for its activity. On a fresh start it
 * synchronizes both managers and starts two support loaders: id 11 reads loads, filtered by the
 * active flag from the arguments, and id 12 reads rescan requests. Each finished loader stores its
 * result, and once loads exist both lists go to the activity through Callbacks.onLoadComplete.
 * While resumed it listens on the EventBus and restarts both loaders when either list changes.
 * refetch only calls synchronize and does not restart the loaders itself.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LoadTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks {
  public interface Callbacks {
    void onLoadComplete(List<Load> loads, List<RescanRequest> requests, boolean isHidingNonActiveLoads);
  }

  private static final String LOG_TAG = LoadTaskFragment.class.getCanonicalName();

  protected static final String ARG_ACTIVE = "ARG_ACTIVE";
  /**
   * Copied from each result of the load loader.
   */
  protected boolean mIsHidingNonActiveLoads = false;
  protected boolean mActiveLoads;
  /**
   * Points at the activity between onAttach and onDetach and at the no-op object otherwise.
   */
  protected Callbacks mCallbacks = sDummyCallbacks;
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onLoadComplete(List<Load> loads, List<RescanRequest> requests, boolean isHidingNonActiveLoads) {
    }
  };

  @Inject protected LoadManager mLoadManager;
  @Inject protected RescanManager mRescanManager;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  protected List<Load> mLoads;
  protected List<RescanRequest> mRequests;

  /**
   * The active flag travels in the arguments; onCreate reads it back with a default of true.
   */
  public static LoadTaskFragment newInstance(boolean active) {
    LoadTaskFragment fragment = new LoadTaskFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_ACTIVE, active);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);

    mActiveLoads = getArguments().getBoolean(ARG_ACTIVE, true);

    // Synchronizes and loads only on a fresh start; when restored from saved state, no loaders are
    // started here.
    if (savedInstanceState == null) {
      Log.d(LOG_TAG, "Starting load manager sync");
      mRescanManager.synchronize();
      mLoadManager.synchronize();
      refresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribed only between onResume and onPause, so change events posted while paused trigger
    // no reload.
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks)activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = sDummyCallbacks;
  }

  public void refetch() {
    mRescanManager.synchronize();
    mLoadManager.synchronize();
  }

  public void refresh() {
    // Does nothing while detached, because the loader manager belongs to the activity.
    if (getActivity() != null) {
      Log.d(LOG_TAG, "Starting load database loader");
      Bundle args = new Bundle();
      args.putBoolean(ARG_ACTIVE, mActiveLoads);
      // Loader 11 reads loads, loader 12 reads rescan requests
      getActivity().getSupportLoaderManager()
          .restartLoader(11, args, this);
      // restartLoader drops any existing loader with the same id before starting a new one, so
      // repeated events replace the loads instead of adding to them.
      getActivity().getSupportLoaderManager()
          .restartLoader(12, args, this);
    }
  }

  // Getters

  public List<Load> getLoads() { return mLoads; }
  public List<RescanRequest> getRescanRequests() { return mRequests; }

  // Event listeners

  public void onEvent(LoadListChangedEvent event) {
    refresh();
  }

  public void onEvent(RescanRequestListChangedEvent event) {
    refresh();
  }

  // Loaders

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    // Any id other than 11 or 12 returns null.
    AsyncTaskLoader loader = null;

    switch(id) {
      case 11:
        Log.d(LOG_TAG, "Initialized LoadTaskFragment loader");
        // The active flag comes from the args passed by refresh.
        loader = mLoadManager.createLoader(getActivity(), args.getBoolean(ARG_ACTIVE));
        break;
      case 12:
        Log.d(LOG_TAG, "Initialized LoadTaskFragment loader (rescans)");
        loader = mRescanManager.createLoader(getActivity());
        break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // What loader has finished?
    if (11 == loader.getId()) {
      Log.d(LOG_TAG, "LoadTaskFragment load loader finished; data=" + data);
      // The unchecked casts depend on ids 11 and 12 matching the loaders created in
      // onCreateLoader.
      LoadManager.LoaderResult result = (LoadManager.LoaderResult)data;
      mLoads = result.getLoads();
      mIsHidingNonActiveLoads = result.isHidingNonActiveLoads();
    } else if (12 == loader.getId()) {
      Log.d(LOG_TAG, "LoadTaskFragment rescan loader finished; data=" + data);
      mRequests = (List<RescanRequest>)data;
    }

    // Rescan requests may not have loaded yet; fall back to an empty list
    if (mRequests == null) {
      // After this, mRequests is never null, so the check below waits only on mLoads. If loader 11
      // finishes first, the activity gets the loads with an empty request list and is called again
      // when loader 12 finishes.
      mRequests = new ArrayList<RescanRequest>();
    }

    // Once the loads are available, broadcast the results
    if (mLoads != null && mRequests != null) {
      // Called after every finished loader once loads exist, so the activity can receive repeated
      // updates.
      mCallbacks.onLoadComplete(mLoads, mRequests, mIsHidingNonActiveLoads);
    }
  }
}
