/*
 * Drives the load list screen. On creation it registers with the event bus. If an identity is
 * stored, it attaches a list fragment and a headless task fragment and starts the upload service;
 * otherwise it opens the login screen. The task fragment fetches loads and hands them back through
 * onLoadComplete, which fills the list fragment and the load manager. Each resume verifies the
 * stored identity, adding a push registration id when one is known, and asks the task fragment to
 * refresh. Synchronize events set mSynchronizing and the title-bar spinner, and onLoadComplete
 * reads that flag to hold back empty results while a sync runs.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.IConfig;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class LoadListActivity extends InjectingActionBarDrawerActivity
  implements LoadListFragment.Callbacks, LoadTaskFragment.Callbacks {
  private static final String LOG_TAG = LoadListActivity.class.getCanonicalName();

  /**
   * Intent extra read in onCreate, defaulting to true when absent; false opens this same screen as
   * the history list, which onHistorySelected does.
   */
  public static final String ACTIVE_LOADS = "active-loads";

  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  protected static final String TAG_LOAD_LIST_FRAGMENT = "TAG_LOAD_LIST_FRAGMENT";
  protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  @Inject protected IConfig mConfig;
  @Inject protected AuthManager mAuth;
  @Inject protected Authentication mAuthentication;
  @Inject protected LoadManager mLoadManager;
  @Inject protected MessageSubscriptionManager mMessageSubscriptionManager;

  /**
   * Read only by onItemSelected to choose between an in-place detail fragment and a separate
   * detail activity.
   */
  protected boolean mTwoPane;
  /**
   * True from a SynchronizeStartedEvent until the matching ended or failed event; onLoadComplete
   * uses it to skip empty results and to restore the spinner.
   */
  protected boolean mSynchronizing = false;
  protected boolean mActiveLoads = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so this call has to stay ahead of
    // it.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_load_list);
    // The isRegistered check avoids registering twice; onDestroy uses the matching check before
    // unregistering.
    if (!mEventBus.isRegistered(this)) mEventBus.register(this);

    // Runs only on a fresh start; a restored instance skips it.
    if (savedInstanceState == null) setupNavigationDrawer();

    if (Prefs.hasIdentity(this)) {
      mActiveLoads = getIntent().getBooleanExtra(ACTIVE_LOADS, true);
      // On recreation the fragment manager restores both fragments by their tags, so they are
      // built only on a fresh start.
      if (savedInstanceState == null) setupFragments();
      startService(new Intent(this, UploadService.class));
    }
    else {
      // Without an identity no fragments are added and no upload service is started; this activity
      // stays underneath the login screen rather than finishing.
      Intent intent = new Intent(this, LoginActivity.class);
      startActivity(intent);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mEventBus.isRegistered(this)) mEventBus.unregister(this);
  }

  /**
   * Ensures one list fragment and one task fragment exist, found by tag. An existing task fragment
   * with no loads is told to refetch. One that already holds loads has them copied straight into
   * the list, with no new fetch.
   */
  protected void setupFragments() {
    if (getFragment() == null) {
      LoadListFragment fragment = new LoadListFragment();
      getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.loads_container, fragment, TAG_LOAD_LIST_FRAGMENT)
        .commit();
    }
    if (getTaskFragment() == null) {
      // Added with a tag but no container, so it has no view and only does the load work.
      LoadTaskFragment fragment = LoadTaskFragment.newInstance(mActiveLoads);
      getSupportFragmentManager()
      .beginTransaction()
      .add(fragment, TAG_TASK_FRAGMENT)
      .commit();
    }
    else if (getTaskFragment().getLoads() == null) {
      getTaskFragment().refetch();
    }
    else {
      getFragment().setLoads(getTaskFragment().getLoads(), getTaskFragment().getRescanRequests());
    }
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Prefs.hasIdentity(this)) {
      // Verification needs a stored identity. refresh still runs, but it does nothing while no
      // task fragment exists.
      verify();
    }

    refresh();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // History instances slide out to the right, reversing the slide-in-left that onHistorySelected
    // used to open them.
    if (!mActiveLoads) overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every returned result refreshes the list, whatever the request or result code; rescanDocs
    // starts its activity with request code 0.
    refresh();
  }

  public void scanDocs(View v) {
    // The tapped button is disabled while the intent is built to block repeat taps. It is
    // re-enabled at the end even when the row cannot be found.
    v.setEnabled(false);
    // Maps the tapped button inside a row back to its adapter position; INVALID_POSITION means the
    // view is not in the list, and nothing is started.
    int position = getFragment().getListView().getPositionForView(v);
    if (position != ListView.INVALID_POSITION) {
      Intent intent = new Intent(this, PageListActivity.class);
      ScanFlowHelper.fillPageListIntent(intent, getFragment().getLoadAt(position), new HashMap());
      intent.putExtra("ARG_PASSTHRU", true);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    v.setEnabled(true);
  }

  public void rescanDocs(View v) {
    v.setEnabled(false);
    int position = getFragment().getListView().getPositionForView(v);
    if (position != ListView.INVALID_POSITION) {
      Intent intent = new Intent(this, RescanRequestListActivity.class);
      intent.putExtra("ARG_LOAD_ID", getFragment().getLoadAt(position).getId());
      Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_RESCAN);
      startActivityForResult(intent, 0);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    v.setEnabled(true);
  }

  protected LoadListFragment getFragment() {
    return (LoadListFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOAD_LIST_FRAGMENT);
  }

  protected LoadTaskFragment getTaskFragment() {
    return (LoadTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  /**
   * Sends the push registration id with verification when one is stored. Otherwise it starts
   * registration and verifies without it; a failed registration is handled in the
   * RegistrationFailedEvent handler.
   */
  protected void verify() {
    String registrationId = mMessageSubscriptionManager.getRegistrationId();
    HashMap<String, String> params = new HashMap<String, String>();
    if (registrationId != null)
      params.put("gcm_registration_id", registrationId);
    else
      mMessageSubscriptionManager.register();
    mAuth.verify(Prefs.getIdentity(this), params);
  }

  public void refresh() {
    Log.d(LOG_TAG, "refresh()");
    if (getTaskFragment() != null) {
      getTaskFragment().refresh();
    }
  }

  @Override
  public void refetch() {
    Log.d(LOG_TAG, "refetch()");
    if (getTaskFragment() != null) {
      getTaskFragment().refetch();
    }
  }

  // Events
  public void onEvent(RegistrationFailedEvent event) {
    // Only user-recoverable Play Services errors get a dialog. Other Play Services errors are
    // logged, and every other failure simply retries registration.
    if (event.isDueToGooglePlayServices()) {
      if (GooglePlayServicesUtil.isUserRecoverableError(event.getGooglePlayResultCode())) {
        GooglePlayServicesUtil.getErrorDialog(
            event.getGooglePlayResultCode(), this, PLAY_SERVICES_RESOLUTION_REQUEST)
            .show();
      }
      else
      {
        Log.w(LOG_TAG, "Play Services error is not recoverable: " + event.getGooglePlayResultCode());
      }
    }
    else {
      mMessageSubscriptionManager.register();
    }
  }

  /**
   * A successful sign-in triggers a full refetch through the task fragment, not just a refresh.
   */
  public void onEvent(DriveAxleAuthSucceededEvent event) {
    refetch();
  }

  /**
   * Verification failures are received but ignored here.
   */
  @Override
  public void onEvent(VerifyFailedEvent event) {
  }

  public void onEvent(SynchronizeStartedEvent event) {
    Log.d(LOG_TAG, "Synchronize started.");
    mSynchronizing = true;

    // Any earlier failure state in the list is cleared as a new sync begins.
    getFragment().setFailed(false);

    // The spinner is shown only when rows are already on screen. If the list is empty,
    // onLoadComplete turns it on once loads arrive during the sync.
    if (getFragment().hasLoads())
      setSupportProgressBarIndeterminateVisibility(true);
  }

  public void onEvent(SynchronizeEndedEvent event) {
    Log.d(LOG_TAG, "Synchronize finished.");
    mSynchronizing = false;
    setSupportProgressBarIndeterminateVisibility(false);
  }

  public void onEvent(SynchronizeFailedEvent event) {
    Log.d(LOG_TAG, "Synchronize failed.");
    mSynchronizing = false;
    setSupportProgressBarIndeterminateVisibility(false);

    // The failure state carries the load manager's last successful sync time.
    getFragment().setFailed(true, mLoadManager.getLastSynced());
  }

  @Override
  public void onItemSelected(String id) {

    if (mTwoPane) {
      // In two-pane mode, show the detail view in this activity by
      // replacing the detail fragment using a fragment transaction.
      Load load = mLoadManager.getLoad(id);
      Bundle arguments = new Bundle();
      // The detail fragment receives the whole load object from the load manager; the detail
      // activity receives only the id.
      arguments.putParcelable("ARG_LOAD", load);
      LoadDetailFragment fragment = new LoadDetailFragment();
      fragment.setArguments(arguments);
      getSupportFragmentManager().beginTransaction()
        .replace(R.id.load_detail_container, fragment)
        .commit();

    } else {
      // In single-pane mode, simply start the detail activity
      // for the selected item ID.
      Intent detailIntent = new Intent(this, LoadDetailActivity.class);
      detailIntent.putExtra("ARG_LOAD_ID", id);
      // Passes the active or history mode on, so the detail screen knows which list opened it.
      detailIntent.putExtra(ACTIVE_LOADS, mActiveLoads);
      Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_DETAIL);
      startActivity(detailIntent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
  }

  @Override
  public void onHistorySelected() {
    // Opens a second instance of this activity in history mode. Pressing back in it plays the
    // reverse animation in onBackPressed.
    Intent historyIntent = new Intent(this, LoadListActivity.class);
    historyIntent.putExtra(ACTIVE_LOADS, false);
    Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_HISTORY);
    startActivity(historyIntent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  public void onLoadComplete(List<Load> loads, List<RescanRequest> rescanRequests, boolean isHidingNonActiveLoads) {
    // A null result, or a result that arrives before the list fragment exists, is dropped.
    if (loads == null || getFragment() == null) return;
    // An empty result while still synchronizing is not shown yet
    if (loads.isEmpty() && mSynchronizing) return;
    // The list is updated before the load manager receives the same loads.
    getFragment().setLoads(loads, rescanRequests, isHidingNonActiveLoads);
    mLoadManager.setLoads(loads);
    // Covers a sync that started while the list was empty: SynchronizeStartedEvent skipped the
    // spinner then, so it is turned on here once rows exist.
    if (mSynchronizing) {
      setSupportProgressBarIndeterminateVisibility(true);
    }
  }
}
