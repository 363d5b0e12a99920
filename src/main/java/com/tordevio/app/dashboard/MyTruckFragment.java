package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.StopMapActivity;
import com.tordevio.sdk.loads.TruckManager;
import com.tordevio.sdk.loads.dao.Truck;
import com.tordevio.sdk.loads.event.TruckChangedEvent;
import com.tordevio.sdk.loads.event.TruckSynchronizeFailedEvent;
import com.tordevio.sdk.util.DashboardItem;

import javax.inject.Inject;

public class MyTruckFragment extends DashboardFragment implements
    LoaderManager.LoaderCallbacks {
  protected static final int TRUCK_LOADER_ID = 17;

  @Inject protected TruckManager mTruckManager;
  @Inject protected ImageLoader mImageLoader;

  protected LayoutInflater mInflater;
  protected View mDivider;
  protected View mFooter;

  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mMyTruckView;
  protected ProgressBar mProgress;

  private boolean mSyncInProgress;
  private Truck mTruck;


  public static MyTruckFragment newInstance(DashboardItem item) {
    MyTruckFragment fragment = new MyTruckFragment();
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    if (savedInstanceState == null) {
      Log.d(mConfig.getTag(), "Starting truck manager sync");
      mSyncInProgress = true;
      mTruckManager.synchronize();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_mytruck, container, false);
    setRootView(rootView);
    updateHeader(rootView);

    mInflater = inflater;
    mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    mMyTruckView = rootView.findViewById(R.id.mytruck_layout);
    mEmptyMessage = rootView.findViewById(R.id.layout_empty);
    mErrorMessage = rootView.findViewById(R.id.layout_error);

    mDivider = rootView.findViewById(R.id.divider);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
    mFooter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchMapView();
      }
    });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    loadTruck();
  }

  private void loadTruck() {
    showProgress();
    getActivity().getSupportLoaderManager().restartLoader(TRUCK_LOADER_ID, null, this);
  }

  @SuppressWarnings("unused")
  public void onEvent(TruckChangedEvent event) {
    mSyncInProgress = false;
    loadTruck();
  }

  @SuppressWarnings("unused")
  public void onEvent(TruckSynchronizeFailedEvent event) {
    mSyncInProgress = false;
    loadTruck();
  }

  protected void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mMyTruckView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);

    toggleFooter(false);
  }

  protected void showMyTruck(Truck truck) {
    mProgress.setVisibility(View.GONE);
    mMyTruckView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);

    TextView summary = (TextView) mRootView.findViewById(R.id.mytruck_summary);
    if (truck.getSummary() != null && truck.getSummary().length() > 0) {
      summary.setVisibility(View.VISIBLE);
      summary.setText(truck.getSummary());
    } else {
      summary.setVisibility(View.GONE);
    }

    if (truck.getLatitude() != 0 && truck.getLongitude() != 0) {
      toggleFooter(true);
      if (mDashboardItem.getProperties() != null &&
          !mDashboardItem.getProperties().isJsonNull() &&
          mDashboardItem.getProperties().get("truck-locator-label") != null &&
          !mDashboardItem.getProperties().get("truck-locator-label").isJsonNull()) {
        TextView text = (TextView) mRootView.findViewById(R.id.mytruck_text);
        text.setText(mDashboardItem.getProperties().get("truck-locator-label").getAsString());
      }
    } else {
      toggleFooter(false);
    }
  }

  protected void showEmptyInbox() {
    mProgress.setVisibility(View.GONE);
    mMyTruckView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);

    toggleFooter(false);
  }

  protected void showErrorMessage() {
    mProgress.setVisibility(View.GONE);
    mMyTruckView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);

    toggleFooter(false);
  }

  protected void toggleFooter(boolean isVisible) {
    if (isVisible) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
  }

  public void launchMapView() {
    Intent intent = new Intent(getActivity(), StopMapActivity.class);
    if (mTruck.getName() != null) {
      intent.putExtra("LABEL", mTruck.getName());
    }
    intent.putExtra("STOP_TYPE_LABEL", mDashboardItem.getHeader());
    intent.putExtra("SHOW_CURRENT_LOCATION", true);
    intent.putExtra("LATITUDE", String.valueOf(mTruck.getLatitude()));
    intent.putExtra("LONGITUDE", String.valueOf(mTruck.getLongitude()));

    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TRUCK_MAP);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  @Override
  public Loader onCreateLoader(int id, Bundle b) {
    android.support.v4.content.Loader loader = null;
    switch (id) {
      case TRUCK_LOADER_ID:
        Log.d(mConfig.getTag(), "Initialized MyTruckFragment loader");
        loader = mTruckManager.createLoader(getActivity(), 0L);
        break;
    }
    return loader;
  }

  @Override
  public void onLoaderReset(Loader arg0) {}

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    if (TRUCK_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "MyTruckFragment loader finished; data=" + data);

      mTruck = (Truck) data;
      if (data != null || !mSyncInProgress) {
        if (data == null) {
          showErrorMessage();
        } else {
          showMyTruck(mTruck);
        }
      }
    }
  }
}
