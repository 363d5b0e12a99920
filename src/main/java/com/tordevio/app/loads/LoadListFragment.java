/*
 * Shows a pull-to-refresh list of loads with a sync-error header, and reports taps and refresh
 * gestures to the hosting activity through Callbacks. Data arrives through setLoads, which builds
 * a new LoadListAdapter each time and tries to keep the same load at the top by its id. setFailed
 * shows or hides the error text in the header row and makes sure an adapter exists. mCallbacks
 * points at the activity only between onAttach and onDetach and at a no-op object otherwise. The
 * instance is retained, so mLoads and the saved scroll id outlive view recreation.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.documents.SwipeRefreshListFragment;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanRequest;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LoadListFragment extends SwipeRefreshListFragment {
  protected static final String STATE_ACTIVATED_POSITION = "activated_position";
  private static final String LOG_TAG = LoadListFragment.class.getCanonicalName();

  public interface Callbacks {
    public void onItemSelected(String id);
    public void onHistorySelected();
    public void refetch();
  }

  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(String id) {
    }

    @Override
    public void onHistorySelected() {
    }

    @Override
    public void refetch() {
    }
  };

  protected Callbacks mCallbacks = sDummyCallbacks;
  @Inject protected LoadManager mLoadManager;
  /**
   * Measured in ListView positions, which count the header row.
   */
  protected int mActivatedPosition = ListView.INVALID_POSITION;
  protected boolean mFailed;
  protected View mHeader;
  /**
   * Passed to LoadListAdapter.fromLoads on every rebuild; only the three-argument setLoads changes
   * it.
   */
  protected boolean mShowHistoryLink = false;
  /**
   * Null until the first setLoads, and hasLoads tests only for null, so an empty list still counts
   * as having loads.
   */
  protected List<Load> mLoads;
  /**
   * Id of the load that was at the top before the adapter was last replaced, used to scroll back
   * to it even if rows moved.
   */
  protected String mLastFirstVisibleLoadId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A new header is inflated on every view creation and replaces mHeader, so showHeader and
    // hideHeader always act on the current view's header.
    mHeader = inflater.inflate(R.layout.header_sync_error, null);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getListView().getAdapter() == null) {
      // put the header on there
      getListView().addHeaderView(mHeader);
    } else {
      // in this case we'd have to set the adapter again which would cause the scrolling
      // position to be lost
      // we'll do this until the ListView supports adding header views
      ListAdapter adapter = getListView().getAdapter();
      getListView().setAdapter(null);
      getListView().addHeaderView(mHeader);
      getListView().setAdapter(adapter);
    }

    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
      // Restores the checked row only when a position was saved; onSaveInstanceState leaves the
      // key out when nothing is checked.
      setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
    }

    mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue));

    this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
        // A pull only asks the activity to fetch; the spinner is stopped later by
        // setRefreshing(false) in the three-argument setLoads or in setFailed.
        mCallbacks.refetch();
      }
    });

    getListView().setContentDescription(getActivity().getString(R.string.desc_load_list));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails at attach time so that later callbacks can cast without checks.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the error with the manager's latest sync time on return; mLoadManager is checked
    // because it may not be injected yet.
    if (mFailed && mLoadManager != null) {
      setFailed(mFailed, mLoadManager.getLastSynced());
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    // Taps on header rows are ignored. Header rows are subtracted to get the adapter index; with
    // one header, list position 3 maps to adapter item 2.
    if (position < getListView().getHeaderViewsCount()) {
      return;
    }

    super.onListItemClick(listView, view, position, id);

    LoadListItem listItem = ((LoadListAdapter)getListAdapter()).getItem(position -
        getListView().getHeaderViewsCount());
    Load load;
    // Item types other than LOAD and HISTORY_LINK produce no callback.
    switch (listItem.getItemType()) {
      case LOAD:
        load = listItem.getLoad();
        mCallbacks.onItemSelected(load.getId());
        break;
      case HISTORY_LINK:
        mCallbacks.onHistorySelected();
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mActivatedPosition != ListView.INVALID_POSITION) {
      outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

  }

  public void setActivateOnItemClick(boolean activateOnItemClick) {
    getListView().setChoiceMode(
        activateOnItemClick ?
        ListView.CHOICE_MODE_SINGLE :
        ListView.CHOICE_MODE_NONE);
  }

  /**
   * The order matters: the top load id must be read from the old adapter before it is replaced,
   * and the restore runs against the new one.
   */
  public void setLoads(List<Load> loads, List<RescanRequest> requests) {
    saveScrollPosition();
    mLoads = loads;
    setListAdapter(LoadListAdapter.fromLoads(getActivity(), mLoads, requests, mShowHistoryLink));
    restoreScrollPosition();
  }

  public void setLoads(List<Load> loads, List<RescanRequest> requests, boolean isHidingNonActiveLoads) {
    // Fresh data has arrived, so the pull-to-refresh spinner is stopped before the list is
    // rebuilt.
    setRefreshing(false);

    mShowHistoryLink = isHidingNonActiveLoads;
    setLoads(loads, requests);
  }

  public boolean hasLoads() {
    return mLoads != null;
  }

  /**
   * position is a ListView position, so header rows count. A header added without data yields
   * null, and non-load items also return null.
   */
  public Load getLoadAt(int position) {
    LoadListItem listItem = (LoadListItem)getListView().getItemAtPosition(position);
    if (listItem == null) {
      return null;
    }
    Load load;
    switch (listItem.getItemType()) {
      case LOAD:
        load = listItem.getLoad();
        break;
      default:
        load = null;
    }
    return load;
  }

  /**
   * Reads the ListView's own adapter, whose indices match getFirstVisiblePosition. If the top row
   * is the header or a non-load item, the previously stored id is kept.
   */
  public void saveScrollPosition() {
    // Add support for header views here?
    if (getListView().getAdapter() == null) {
      return;
    }

    int index = getListView().getFirstVisiblePosition();
    if (getListView().getAdapter().getCount() > 1) {
      LoadListItem topItem = (LoadListItem)getListView().getAdapter().getItem(index);
      if (topItem != null && topItem.getItemType() == LoadListItem.ItemType.LOAD) {
        mLastFirstVisibleLoadId = topItem.getLoad().getId();
      }
    }
  }

  public void restoreScrollPosition() {
    if (mLastFirstVisibleLoadId != null) {
      // TODO: update when we support header views
      int index = ((LoadListAdapter)getListAdapter()).getPosition(mLastFirstVisibleLoadId);
      if (index != ListView.INVALID_POSITION) {
        View topView = getListView().getChildAt(index);
        int offset = (topView == null) ? 0 : topView.getTop();
        getListView().setSelectionFromTop(index + getListView().getHeaderViewsCount(), offset);
      }
    }
  }

  public void setFailed(boolean failed) {
    this.setFailed(failed, null);
  }

  /**
   * A null time is shown as "Never". On failure, an empty list is installed when there are no
   * loads or no adapter yet.
   */
  public void setFailed(boolean failed, String lastSuccessfulSyncTime) {
    mFailed = failed;
    setRefreshing(false);
    if (failed) {
      String lastSyncMessage = lastSuccessfulSyncTime;
      if (lastSyncMessage == null) {
        lastSyncMessage = "Never";
      }

      String errorMessage = getResources().getString(R.string.loads_sync_error_with_time, lastSyncMessage);
      showHeader(errorMessage);
      if (mLoads == null || mLoads.isEmpty() || getListAdapter() == null) {
        setLoads(new ArrayList<Load>(), new ArrayList<RescanRequest>());
      }
    } else {
      hideHeader();
    }
  }

  protected void setActivatedPosition(int position) {
    // Clearing unchecks the previously stored row, because the new position is INVALID_POSITION.
    if (position == ListView.INVALID_POSITION) {
      getListView().setItemChecked(mActivatedPosition, false);
    } else {
      getListView().setItemChecked(position, true);
    }

    mActivatedPosition = position;
  }

  protected void showHeader(String message) {
    // Only the label's visibility changes; the header row itself stays in the list.
    TextView label = (TextView)mHeader.findViewById(R.id.label_error);
    label.setText(message);
    label.setVisibility(View.VISIBLE);
  }


  protected void hideHeader() {
    TextView label = (TextView)mHeader.findViewById(R.id.label_error);
    label.setVisibility(View.GONE);
  }
}
