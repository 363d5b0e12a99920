/*
 * Shows the details of one load, chosen either by an order number taken from a deep-link URI or by
 * a load id extra, where CURRENT_LOAD means the first known load. If the LoadManager already holds
 * the load, the title is set and a LoadDetailFragment is shown at once; otherwise a headless
 * LoadTaskFragment fetches loads and its onLoadComplete callback retries the lookup. Results from
 * child activities are routed by request code, and stop numbers are encoded as offsets from 7000
 * and 8888. A workflow action marks the load or stop as triggered and schedules a 20-second
 * fallback UpdateLoadsEvent. That event starts a sync, and the sync's end or failure event pushes
 * the load back into the fragment. onPause writes the load back to the LoadManager.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.loads.event.StopStateChangeEvent;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.loads.event.WeatherStateChangeEvent;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.VideoEvent;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.SimpleAlert;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.hockeyapp.android.utils.PrefsUtil;

/**
 * Implements LoadTaskFragment.Callbacks so the headless task fragment can deliver fetched loads to
 * onLoadComplete.
 */
public class LoadDetailActivity extends InjectingActionBarMotionActivity
    implements LoadTaskFragment.Callbacks
{
  public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
  /**
   * Sentinel load id meaning the first load the LoadManager returns.
   */
  public static final String CURRENT_LOAD = "__CURRENT__";

  /**
   * Request codes 6666 and 4444 fall outside the stop range (7000 to 8887) and the feedback range
   * (8888 and above), so they cannot be mistaken for a stop number.
   */
  public static final int LOAD_ACTION_BUTTON_RESULT_ID = 6666;
  /**
   * For example, request code 7003 decodes to stop 3.
   */
  public static final int STOP_ACTION_BUTTON_RESULT_ID = 7000;
  /**
   * For example, request code 8890 decodes to a feedback token for stop 2, and 8888 decodes to
   * stop 0.
   */
  public static final int STARTING_FEEDBACK_RESULT_ID = 8888;
  public static final int NAVIGATION_RESULT_ID = 4444;

  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";

  private static final String LOG_TAG = LoadDetailActivity.class
      .getCanonicalName();

  /**
   * Filled by LoadDetailActivity$$InjectAdapter.injectMembers.
   */
  @Inject protected LoadManager mLoadManager;
  @Inject protected ConversationManager mConversationManager;
  @Inject protected Authentication mAuth;
  @Inject protected EventBus mEventBus;

  /**
   * Null until initializeLoad finds a match; it is re-read after each successful sync.
   */
  protected Load mLoad;
  /**
   * True when the activity was opened from a URI; it selects the fade animation over the slide
   * animation on back.
   */
  protected boolean mWasLinked = false;
  protected String mLoadId;
  protected String mOrderNumber;

  /**
   * Keeps a second not-found dialog from stacking on one that is still open.
   */
  private boolean mAlertShowing = false;
  /**
   * Set by a navigation result and consumed and cleared in onPostResume.
   */
  private boolean mReturningWithResult = false;
  private Runnable mWorkflowRunnable;
  private Handler mWorkflowHandler;

  /**
   * Lets only sync events that follow this activity's own UpdateLoadsEvent update the fragment.
   */
  private boolean isRefreshing = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_load_detail);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // A URI takes precedence over the extra; the order number is the second path segment, so a
    // path of /orders/12345 gives "12345". A path with fewer than two segments throws
    // IndexOutOfBoundsException.
    if (getIntent().getData() != null) {
      Uri data = getIntent().getData();
      List<String> params = data.getPathSegments();
      mOrderNumber = params.get(1);
      mWasLinked = true;
    }
    else if (getIntent().hasExtra(ARG_LOAD_ID)) {
      mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
    }
    else {
      // No load or order number spec'd at all.
      throw new IllegalArgumentException("No " + ARG_LOAD_ID + " specified.");
    }

    Application app = (Application)getApplication();
    // Records null when the activity was opened by order number.
    app.setLastLoadId(mLoadId);

    // When the load isn't cached, neither the title nor the detail fragment is set here;
    // onLoadComplete shows the details once the fetch lands.
    if (!initializeLoad()) {
      loadLoads();
    }
    else { // Load already available without fetching
      // The title is the prefix followed by the identifier, using the load's own prefix when it
      // has one.
      if (mLoad.getDisplayIdentifierTitle() != null) {
        setTitle(mLoad.getDisplayIdentifierTitle() + mLoad.getDisplayIdentifier());
      }
      else {
        setTitle(getString(R.string.label_load_number) + mLoad.getDisplayIdentifier());
      }

      // On recreation the fragment manager restores the detail fragment, so replacing it again is
      // skipped.
      if (savedInstanceState == null) {
        showLoadDetails();
      }
    }

    // Created on the thread running onCreate, so the fallback runnable runs on that thread's
    // looper.
    mWorkflowHandler = new Handler();
    mWorkflowRunnable = new Runnable() {
      @Override
      public void run() {
        // Scheduled after a workflow action so loads get refreshed even if no sync result arrives.
        EventBus.getDefault().post(new UpdateLoadsEvent());
        Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_UPDATE_TIMEOUT);
      }
    };
  }

  /**
   * Lookup order is a concrete load id first, then the order number, then the first load when the
   * id is null or CURRENT_LOAD. For example, an id of "__CURRENT__" with no order number falls
   * through to getFirstLoad. Returns whether mLoad ended up non-null.
   */
  protected boolean initializeLoad() {
    if (mLoadId != null && !mLoadId.equals(LoadDetailActivity.CURRENT_LOAD)) {
      mLoad = mLoadManager.getLoad(mLoadId);
    }
    else if (mOrderNumber != null) {
      mLoad = mLoadManager.getLoadByOrderNumber(mOrderNumber);
    }
    else if (mLoadId == null || mLoadId.equals(LoadDetailActivity.CURRENT_LOAD)) {
      mLoad = mLoadManager.getFirstLoad(); // Definitely a better way to determine this than first in the list
    }
    return mLoad != null;
  }

  protected void loadLoads() {
    Log.d(LOG_TAG, "loadLoads()");
    // The tag lookup keeps a second task fragment from being added; an existing one is refetched
    // only if it has no loads yet, and otherwise nothing happens.
    if (getTaskFragment() == null) {
      LoadTaskFragment fragment = LoadTaskFragment.newInstance(true);
      getSupportFragmentManager().beginTransaction().add(fragment, TAG_TASK_FRAGMENT).commit();
    }
    else if (getTaskFragment().getLoads() == null) {
      getTaskFragment().refetch();
    }
  }

  protected void handleLoadNotFound() {
    String which;
    // The load id wins over the order number; a null or blank value keeps the generic message and
    // leaves the title alone.
    if (mLoadId != null) {
      which = mLoadId;
    }
    else {
      which = mOrderNumber;
    }
    Log.e(LOG_TAG, "Load " + which + " not found. Showing LoadListActivity instead.");

    String message = "Sorry, that load couldn't be found.";
    if (which != null && !which.trim().equals("")) {
      message = "Sorry,  load #" + which + " couldn't be found.";
      setTitle("Order #" + which);
    }

    if (!mAlertShowing) {
      mAlertShowing = true;
      Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_NOT_FOUND);
      // Dismissing the alert finishes the activity and clears the guard.
      SimpleAlert.showAlert(this, "Not Found", message, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          mAlertShowing = false;
          finish();
        }
      });
    }
  }

  protected void showLoadDetails() {
    Bundle arguments = new Bundle();
    // The load is passed as a Parcelable under "ARG_LOAD".
    arguments.putParcelable("ARG_LOAD", mLoad);
    LoadDetailFragment fragment = new LoadDetailFragment();
    fragment.setArguments(arguments);

    // replace with a fixed tag keeps a single detail fragment, which getFragment finds by that
    // tag.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.load_detail_container, fragment, TAG_DETAIL_FRAGMENT)
        .commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        // This ID represents the Home or Up button. In the case of this
        // activity, the Up button is shown. Use NavUtils to allow users
        // to navigate up one level in the application structure. For
        // more details, see the Navigation pattern on Android Design:
        //
        // http://developer.android.com/design/patterns/navigation.html#up-vs-back
        //
        Intent upIntent = new Intent(this, LoadListActivity.class);
        // With the "active-loads" extra, up navigation forwards the flag and goes up through
        // NavUtils; without it, the list is started fresh with CLEAR_TOP.
        if (getIntent().hasExtra("active-loads")) {
          upIntent.putExtra("active-loads", getIntent().getBooleanExtra("active-loads", true));
          upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          NavUtils.navigateUpTo(this, upIntent);
        }
        else {
          upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(upIntent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;

      default:
        retVal = super.onOptionsItemSelected(item);
        break;
    }

    return retVal;
  }

  @Override
  public void onBackPressed() {
    Intent upIntent = new Intent(this, LoadListActivity.class);
    // Back mirrors up navigation when "active-loads" is present; otherwise the default back
    // behavior runs.
    if (getIntent().hasExtra("active-loads")) {
      upIntent.putExtra("active-loads", getIntent().getBooleanExtra("active-loads", true));
      NavUtils.navigateUpTo(this, upIntent);
    }
    else {
      super.onBackPressed();
    }
    if (mWasLinked) {
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    else {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    // After returning from navigation, loads are refetched through the existing task fragment, or
    // one is created if none exists.
    if (mReturningWithResult) {
      if (getTaskFragment() != null) {
        getTaskFragment().refetch();
      }
      else {
        loadLoads();
      }
    }
    // Cleared on every resume, so only the resume right after the result triggers a refetch.
    mReturningWithResult = false;
  }

  @Override
  public void onPause() {
    super.onPause();

    if (mLoad != null) {
      Log.d(LOG_TAG, "Update load: " + mLoad.isWeatherShown());
      // Persists state that the event handlers changed, such as stop expansion and weather
      // visibility.
      mLoadManager.updateLoad(mLoad);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(LOG_TAG, "onActivityResult(): " + requestCode + ", " + resultCode);
    // Fixed codes are checked before the ranges, so 4444, 6666 and the video code never decode as
    // stop numbers.
    if (requestCode == NAVIGATION_RESULT_ID) {
      // Mark that we are returning with a result so that we
      // refresh load state on resume
      mReturningWithResult = true;
    }
    else if (requestCode == AttachmentListActivity.VIDEO_ATTACHMENT_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // Save the video completion event
        String completion = data.getStringExtra("COMPLETION_EXTRA");
        // A missing VIDEO_ID is saved as 0.
        long videoId = data.getLongExtra("VIDEO_ID", 0L);
        Log.d(LOG_TAG, "Received result, completion: " + completion + ", " + videoId);
        // Any completion value other than "COMPLETE", including null, is recorded as PARTIAL.
        VideoEvent.Type type = "COMPLETE".equals(completion) ? VideoEvent.Type.COMPLETE : VideoEvent.Type.PARTIAL;
        mConversationManager.saveVideoEvent(videoId, type);
      }
    }
    else if (requestCode == LOAD_ACTION_BUTTON_RESULT_ID) {
      // Result code 1, not RESULT_OK, means the action was triggered; any other code clears the
      // triggered time.
      if (resultCode == 1) {
        mLoad.setActionTriggered(new Date());
        Log.d(LOG_TAG, "Action triggered: " + mLoad.getActionTriggered());

        // If we don't get a syncEnded event, post an update event
        // after 20 seconds (to reset the workflow)
        mWorkflowHandler.postDelayed(mWorkflowRunnable, 20000L);

        Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_SPINNER);
      }
      else {
        mLoad.setActionTriggered(null);
      }
    }
    else if (requestCode >= STOP_ACTION_BUTTON_RESULT_ID && requestCode < STARTING_FEEDBACK_RESULT_ID) {
      int stopNumber = requestCode - STOP_ACTION_BUTTON_RESULT_ID;
      // The decoded number is used directly as the stop number passed to getStop.
      Stop stop = mLoad.getStop((long) stopNumber);
      if (stop != null) {
        if (resultCode == 1) {
          stop.setActionTriggered(new Date());

          // If we don't get a syncEnded event, post an update event
          // after 20 seconds (to reset the workflow)
          mWorkflowHandler.postDelayed(mWorkflowRunnable, 20000L);

          Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_SPINNER);
        }
        else {
          stop.setActionTriggered(null);
        }
      }
      else {
        Log.d(LOG_TAG, "Unable to find stop, cannot reset actionTriggered: " + stopNumber);
      }
    }
    else if (requestCode >= STARTING_FEEDBACK_RESULT_ID) {
      // The token is read from HockeyApp's stored preferences rather than from the result intent.
      String feedbackToken = PrefsUtil.getInstance().getFeedbackTokenFromPrefs(this);
      int stopNumber = requestCode - STARTING_FEEDBACK_RESULT_ID;
      Log.d(LOG_TAG, "Found feedback token: " + feedbackToken + ", stopNumber: " + stopNumber);
      Stop stop = mLoad.getStop((long) stopNumber);
      if (stop != null) {
        stop.setFeedbackToken(feedbackToken);
      }
      else {
        Log.d(LOG_TAG, "Unable to find stop, cannot set feedback token.");
      }
    }
  }

  public void onEvent(StopStateChangeEvent event) {
    // Changes the in-memory stop only; onPause persists it.
    Stop stop = mLoad.getStop(event.stopNumber());
    stop.setExpanded(event.isExpanded());
  }

  public void onEvent(WeatherStateChangeEvent event) {
    Stop stop = mLoad.getStop(event.stopNumber());
    Log.d(LOG_TAG, "WeatherStateChangeEvent: " + event.stopNumber() + ", " + event.isShown());
    stop.setShowWeather(event.isShown());
  }

  public void onEvent(UpdateLoadsEvent event) {
    Log.d(LOG_TAG, "UpdateLoadsEvent.");
    // Removing any pending fallback leaves at most one timed refresh after this sync starts.
    mWorkflowHandler.removeCallbacks(mWorkflowRunnable); // if there is a handler waiting to refresh, cancel it
    mLoadManager.synchronize();
    // The flag is set after synchronize is called.
    isRefreshing = true;
  }

  public void onEvent(SynchronizeEndedEvent event) {
    if (isRefreshing) {
      isRefreshing = false;
      Log.d(LOG_TAG, "SynchronizeEndedEvent()");
      // This re-reads the load the same way it was first found.
      initializeLoad();
      getFragment().updateLoad(mLoad);
    }
  }

  public void onEvent(SynchronizeFailedEvent event) {
    if (isRefreshing) {
      isRefreshing = false;
      Log.d(LOG_TAG, "SynchronizeFailedEvent()");
      // On failure the fragment receives the unchanged mLoad.
      getFragment().updateLoad(mLoad);
    }
  }

  public void onSentDocsClick(View v) {
    Intent intent = new Intent(this, DocumentListActivity.class);
    // Uses the fragment's load id rather than mLoadId, which may be null or CURRENT_LOAD.
    intent.putExtra("ARG_LOAD_ID", getFragment().getLoad().getId());
    Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_DOCUMENT_LIST);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void onRescanRequestsClick(View v) {
    Intent intent = new Intent(this, RescanRequestListActivity.class);
    // Same id source as onSentDocsClick, for the rescan list.
    intent.putExtra("ARG_LOAD_ID", getFragment().getLoad().getId());
    Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_RESCAN);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  protected LoadDetailFragment getFragment() {
    return (LoadDetailFragment)
        getSupportFragmentManager().findFragmentByTag(TAG_DETAIL_FRAGMENT);
  }

  protected LoadTaskFragment getTaskFragment() {
    return (LoadTaskFragment)
        getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  protected void preparePreplanAccept(Intent intent) {
    throw new RuntimeException("Pre-plan accept not implemented.");
  }

  protected void preparePreplanReject(Intent intent) {
    throw new RuntimeException("Pre-plan accept not implemented.");
  }

  protected FormVersion getPreplanFormVersion() {
    throw new RuntimeException("Pre-plan form not implemented.");
  }

  @Override
  public void onLoadComplete(final List<Load> loads, final List<RescanRequest> rescanRequests, boolean isHidingNonActiveLoads) {
    Log.d(LOG_TAG, "onLoadComplete()");
    // The fetched loads must be stored before initializeLoad, which reads from the LoadManager.
    mLoadManager.setLoads(loads);

    if (!initializeLoad()) {
      handleLoadNotFound();
    }
    else {
      // Post the fragment transaction to a handler; failures are logged rather than thrown
      final Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            showLoadDetails();
          }
          catch (Exception ex) {
            // Only the exception message is logged, and the details stay unshown.
            Log.d(LOG_TAG, "Error calling showLoadDetails(): " + ex.getMessage());
          }
        }
      });
    }
  }

}
