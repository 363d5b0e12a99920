/*
 * Shows the paycheck list screen and feeds it from two sources: a loader that reads stored
 * paychecks, and PayrollManager synchronization, whose outcome arrives as EventBus events. Each
 * resume restarts the loader and, until a sync has succeeded, starts a sync. A PayrollChangedEvent
 * sets mSynced and reloads, while a SynchronizeFailedEvent clears it and shows the error in the
 * fragment. Loader results land in mPaychecks, and onLoadComplete hands them to the fragment,
 * which is found by tag and so must be added before results arrive.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Hosts the paycheck list fragment and feeds it data from PAYROLL_LOADER_ID. mSynced persists across
 * recreation, so a restored activity doesn't resynchronize after a successful sync.
 */
public class PaycheckListActivity extends InjectingActionBarDrawerActivity
    implements LoaderManager.LoaderCallbacks {
  private static final String LOG_TAG = PaycheckListActivity.class.getCanonicalName();

  public static final String ARG_PAYROLL_TITLE = "ARG_PAYROLL_TITLE"; 

  protected static final String TAG_PAYCHECK_LIST_FRAGMENT = "TAG_PAYCHECK_LIST_FRAGMENT"; 
  private static final String SYNC_STATE = "syncState";

  @Inject protected PayrollManager mPayrollManager;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;

  protected boolean mSynced = false;
  protected List<LineItem> mPaychecks;

  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(LOG_TAG, "PaycheckListActivity.onCreate(): " + (savedInstanceState == null));
    super.onCreate(savedInstanceState);
    // Window features have to be requested before setContentView, or the framework rejects the
    // request.
    this.supportRequestWindowFeature(
        android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
    this.setContentView(R.layout.activity_paycheck_list);

    String title = getIntent().getStringExtra(ARG_PAYROLL_TITLE);
    getSupportActionBar().setTitle(title);

    // After recreation the fragment manager restores the tagged fragment itself, so the fragment
    // is only added on a fresh start; adding it again would stack a second copy.
    if (savedInstanceState == null) {
      setupNavigationDrawer();

      PaycheckListFragment fragment = new PaycheckListFragment();
      this.getSupportFragmentManager().beginTransaction()
          .replace(R.id.paycheck_container, fragment, TAG_PAYCHECK_LIST_FRAGMENT).commit();
    }
  }

  /**
   * restartLoader drops any existing loader for this id and builds a new one through
   * onCreateLoader, so the list is reread even when a loader already ran. The progress indicator
   * is hidden only once a sync has succeeded; before that it is left as it is.
   */
  protected void refresh() {
    Log.d(LOG_TAG, "Starting payroll database loader 16");
    getSupportLoaderManager().restartLoader(
        Application.PAYROLL_LOADER_ID,
        null,
        this);

    if (mSynced) {
      setSupportProgressBarIndeterminateVisibility(false);
    }
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();

    refresh();

    // Start pull-refresh
    if (!mSynced) {
      mPayrollManager.synchronize();
    }
  }


  /* (non-Javadoc)
   * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
   */
  @Override
  public void onRestoreInstanceState(Bundle icicle) {
    super.onRestoreInstanceState(icicle);

    // The framework calls this between onStart and onResume, so the check in onResume already sees
    // the restored flag; a missing key reads as false and leads to a new sync.
    mSynced = icicle.getBoolean(SYNC_STATE);
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean(SYNC_STATE, mSynced);
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout)this.findViewById(R.id.drawer_layout);
  }

  /** Called by the EventBus when the payroll data has changed */
  public void onEvent(final PayrollChangedEvent e) {
    Log.d(LOG_TAG, "PaycheckListChangedEvent!");
    // Setting the flag before refresh lets refresh hide the progress indicator, and lets
    // onLoadComplete treat a null result as an empty list instead of starting another sync.
    mSynced = true;
    refresh();
  }

  /** Called by the EventBus when Synchronize has failed */
  public void onEvent(final  SynchronizeFailedEvent e) {
    Log.d(LOG_TAG, "SynchronizeFailedEvent!");
    // Clearing the flag makes the next onResume, or a load that returns null, call synchronize
    // again.
    mSynced = false;
    getListFragment().setFailed(true);
    setSupportProgressBarIndeterminateVisibility(false);
  }

  protected PaycheckListFragment getListFragment() {
    return (PaycheckListFragment)getSupportFragmentManager()
        .findFragmentByTag(TAG_PAYCHECK_LIST_FRAGMENT);
  }

  /**
   * Picks how to present mPaychecks. Null means nothing is stored: before any successful sync it
   * starts one and passes null, which removes the fragment's adapter; after a sync it passes an
   * empty list. An empty list also resets a previous error label through setFailed(false), and a
   * non-empty list is simply handed over.
   */
  private void onLoadComplete() {
    Log.d(LOG_TAG, "onLoadComplete(): " + mSynced);

    if (mPaychecks == null) {
      if (!mSynced) {
        // Start pull-refresh
        mPayrollManager.synchronize();
        getListFragment().setPaychecks(null, mSynced);
      } else {
        getListFragment().setPaychecks(new ArrayList<LineItem>(), mSynced);
      }
    } else if (mPaychecks.isEmpty()) {
      getListFragment().setPaychecks(mPaychecks, mSynced);
      getListFragment().setFailed(false);
    } else {
      getListFragment().setPaychecks(mPaychecks, mSynced);
    }
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
   */
  @Override
  public AsyncTaskLoader<List<LineItem>> onCreateLoader(int id, Bundle args) {
    AsyncTaskLoader<List<LineItem>> loader = null;
    // Only PAYROLL_LOADER_ID is handled; any other id yields a null loader.
    switch (id) {
      case Application.PAYROLL_LOADER_ID:
        Log.d(mConfig.getTag(), "Initialized PaycheckListActivity loader");
        loader = mPayrollManager.createLoader(this, 0L);
        break;
    }
    return loader;
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
   */
  @Override
  public void onLoaderReset(Loader loader) {

  }

  /* (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
   */
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // Only the payroll loader's results are taken; results for any other id are ignored.
    if (Application.PAYROLL_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "PaycheckListActivity loader finished; data=" + data);
      // The loader built for PAYROLL_LOADER_ID yields List<LineItem>.
      mPaychecks = (List<LineItem>)data;
      onLoadComplete();
    }
  }
}
