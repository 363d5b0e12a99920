/*
 * Dashboard card showing the load flagged as current, plus per-status counts of all loads. On a
 * fresh creation it asks the LoadManager to synchronize and marks a sync as in progress. Each
 * resume and each LoadListChangedEvent restarts loader LOAD_LOADER_ID, and onLoadFinished hands
 * its loads to updateView. updateView holds back a null list while the sync flag is set, then
 * shows the current load, a no-current-load message or a sync error, and rebuilds the status
 * summaries. Tapping the card opens the current load's detail, and the footer opens the full load
 * list.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.DashboardItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

public class LoadItemFragment extends DashboardFragment implements LoaderManager.LoaderCallbacks {

  /**
   * The same constant starts the loader in loadLoads and recognises it in onCreateLoader and
   * onLoadFinished, so all three must agree.
   */
  protected static final int LOAD_LOADER_ID = 6;

  @Inject protected LoadManager mLoadManager;
  @Inject protected RescanManager mRescanManager;

  private Load mCurrentLoad;
  private ProgressBar mProgressBar;
  private View mLoadLayout;
  private FlowLayout mSummariesLayout;
  private LayoutInflater mInflater;
  private TextView mLoadMessage;
  private View mLoadMessageContainer;
  /**
   * True from the sync started in onCreate until the next LoadListChangedEvent; while true,
   * updateView ignores a null loader result instead of showing the sync error.
   */
  private boolean mSyncInProgress;


  /**
   * The item goes into the arguments bundle rather than a field, so Android can restore it when it
   * recreates the fragment.
   */
  public static LoadItemFragment newInstance(DashboardItem item) {
    LoadItemFragment fragment = new LoadItemFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a fresh creation starts a sync. A recreation from saved state skips it and leaves
    // mSyncInProgress false, so a null result then shows the sync error at once.
    if (savedInstanceState == null) {
      Log.d(mConfig.getTag(), "Starting load manager sync");
      mSyncInProgress = true;
      mLoadManager.synchronize();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mInflater = inflater;

    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_load, container, false);
    setRootView(rootView);
    updateHeader(rootView);

    mProgressBar = (ProgressBar) rootView.findViewById(R.id.dashboard_load_progress);
    mLoadLayout = rootView.findViewById(R.id.layout_load);
    mSummariesLayout = (FlowLayout) rootView.findViewById(R.id.dashboard_load_summaries);
    mLoadMessage = (TextView) rootView.findViewById(R.id.dashboard_load_message);
    mLoadMessageContainer = rootView.findViewById(R.id.layout_load_message);

    mLoadLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewLoadDetail(v);
      }
    });

    View footerAction = rootView.findViewById(R.id.layout_dashboard_footer_action);
    footerAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        viewLoadList(v);
      }
    });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    loadLoads();
  }

  /**
   * Shows only the progress bar, then restarts rather than inits the loader, so a new query runs
   * even when a loader with this id already exists; the result arrives in onLoadFinished.
   */
  private void loadLoads() {
    mProgressBar.setVisibility(View.VISIBLE);
    mLoadLayout.setVisibility(View.GONE);
    mLoadMessageContainer.setVisibility(View.GONE);

    Bundle args = new Bundle();
    getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, args, this);
  }

  private void updateView(List<Load> data) {

    // If a load manager sync is in progress and no data is available yet, then
    // defer the UI update until the sync finishes.  The sync state is updated in
    // onEvent(LoadListChangedEvent).
    if (data != null || !mSyncInProgress) {
      mProgressBar.setVisibility(View.GONE);

      // A non-empty list with a load flagged current shows that load. A non-empty list with none
      // flagged, or an empty list, shows the no-current-load message. A null list that got past
      // the check above shows the sync error. For example, three loads with none current give the
      // no-current-load message.
      if (data != null && data.size() > 0) {
        mCurrentLoad = findCurrentLoad(data);

        if (mCurrentLoad != null) {
          populateCurrentLoad(mCurrentLoad);
          mLoadLayout.setVisibility(View.VISIBLE);
          mLoadMessageContainer.setVisibility(View.GONE);
        } else {
          mLoadMessage.setText(getString(R.string.dashboard_msg_no_current_load));
          mLoadMessageContainer.setVisibility(View.VISIBLE);
          mLoadLayout.setVisibility(View.GONE);
        }
      } else if (data != null) {
        mLoadLayout.setVisibility(View.GONE);
        mLoadMessage.setText(getString(R.string.dashboard_msg_no_current_load));
        mLoadMessageContainer.setVisibility(View.VISIBLE);
      } else {
        mLoadLayout.setVisibility(View.GONE);
        mLoadMessage.setText(getString(R.string.dashboard_msg_sync_error));
        mLoadMessageContainer.setVisibility(View.VISIBLE);
      }

      // Runs for every outcome, so null or empty data hides the summaries row.
      updateSummaries(data);
    }
  }

  private void updateSummaries(List<Load> data) {
    // Summaries appear only when the dashboard item defines at least one label-to-status entry and
    // there is at least one load; otherwise the row is hidden.
    if (mDashboardItem.getStatusSummaries() != null &&
            mDashboardItem.getStatusSummaries().size() > 0 &&
            data != null &&
            data.size() > 0) {

      mSummariesLayout.setVisibility(View.VISIBLE);

      // First, remove any summary views.
      mSummariesLayout.removeAllViews();

      // Then, relink the summary views and the counts.
      Map<String,String> summaries = mDashboardItem.getStatusSummaries();
      // Each entry maps a display label to a status value, and the chips follow the map's key
      // order. For example, an entry mapping Delivered to DELIVERED, with loads of status
      // delivered, Delivered and IN_TRANSIT, shows a count of 2.
      for (String label : summaries.keySet()) {
        LinearLayout root = (LinearLayout) mInflater.inflate(R.layout.dashboard_summary, mSummariesLayout, false);

        TextView count = (TextView) root.findViewById(R.id.dashboard_summary_count);
        count.setText(String.valueOf(countByStatus(data, summaries.get(label))));

        TextView labelView = (TextView) root.findViewById(R.id.dashboard_summary_label);
        labelView.setText(label);

        mSummariesLayout.addView(root);
      }
    } else {
      mSummariesLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Matching ignores case; a null status argument matches no load, because equalsIgnoreCase
   * returns false for null.
   */
  private int countByStatus(List<Load> data, String status) {

    int count = 0;

    for (Load l : data) {
      if (l.getLoadStatus().equalsIgnoreCase(status)) {
        count++;
      }
    }

    return count;
  }

  private void populateCurrentLoad(Load current) {
    // Customer, shipper and consignee views are hidden when the load lacks them. The three title
    // views are set only when a title is present, so otherwise the layout's existing label stays.
    Presenter p = new Presenter(mLoadLayout);

    // Set Customer Name (TL AND LTL)
    if (current.getCustomerName() != null) {
      p.setText(R.id.customer_name, current.getCustomerName());
    } else {
      p.hide(R.id.customer_name);
    }

    if (current.getShipper() != null) {
      p.setText(R.id.short_shipper, current.getShipper().getCityState());
    } else {
      p.hide(R.id.short_shipper);
    }
    if (current.getConsignee() != null) {
      p.setText(R.id.short_consignee, current.getConsignee().getCityState());
    } else {
      p.hide(R.id.short_consignee);
    }

    // Load Info
    p.setText(R.id.load_number, current.getDisplayIdentifier());
    p.setText(R.id.status, current.getLoadStatusLabel());

    // Properties
    if (current.getDisplayIdentifierTitle() != null ) {
      p.setText(R.id.display_identifier_title, current.getDisplayIdentifierTitle());
    }
    if (current.getLoadStatusTitle() != null ) {
      p.setText(R.id.load_status_title, current.getLoadStatusTitle());
    }
    if (current.getPickupTitle() != null ) {
      p.setText(R.id.pickup_title, current.getPickupTitle());
    }

    // Pending Requests
    long outstanding = mRescanManager.rescanRequestsForLoad(current.getId());
    if (outstanding < 1) {
      p.hide(R.id.rescan_request);
    } else {
      p.show(R.id.rescan_request);
      p.setText(R.id.rescan_request, String.format(getString(R.string.action_rescan), outstanding));
    }

    // Set pickup date
    String pickup = "";
    if (current.getShipper() != null && current.getShipper().getTimeWindow() != null) {
      Date pickupDate = current.getShipper().getTimeWindow().getFrom();
      if (pickupDate != null) {
        SimpleDateFormat fmt = new SimpleDateFormat("M/d HH:mm");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        pickup = fmt.format(pickupDate);
      }
    }
    p.setText(R.id.pickup, pickup);
  }

  /**
   * Returns the first load flagged current in list order, or null if none is; updateView turns
   * null into the no-current-load message.
   */
  private Load findCurrentLoad(List<Load> data) {
    Load load = null;
    for (Load l : data) {
      if (l.getCurrent()) {
        // Assuming only one current load, return the first found.
        load = l;
        break;
      }
    }
    return  load;
  }

  /**
   * The listener sits on mLoadLayout, which updateView makes visible only after it has set
   * mCurrentLoad to a non-null load.
   */
  public void viewLoadDetail(View v) {
    Intent intent = new Intent(getActivity(), LoadDetailActivity.class);
    intent.putExtra("ARG_LOAD_ID", mCurrentLoad.getId());
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_LOAD_DETAILS);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void viewLoadList(View v) {
    Intent intent = new Intent(getActivity(), LoadListActivity.class);
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_LOAD_LIST);
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /**
   * Clearing the flag before reloading means a null result from this reload is shown as the sync
   * error instead of being held back.
   */
  public void onEvent(LoadListChangedEvent event) {
    mSyncInProgress = false;
    loadLoads();
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    Loader loader = null;

    switch (id) {
      case LOAD_LOADER_ID:
        Log.d(mConfig.getTag(), "Initialized LoadItemFragment loader");
        loader = mLoadManager.createLoader(getActivity());
        break;
    }

    return loader;
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // noop
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    if (LOAD_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "LoadItemFragment loader finished; data=" + data);
      LoadManager.LoaderResult res = (LoadManager.LoaderResult) data;
      List<Load> loads = res.getLoads();
      updateView(loads);
    }
  }
}
