/*
 * Shows hours-of-service line items as a dashboard card and keeps them current. The HOS snapshot
 * comes from the injected InMotionDetector on resume and from DriverStatusManager callbacks via
 * updateStatus. It is kept in mHOSInfo and drawn by showItems, which picks between the error,
 * empty and item views. After drawing, showItems schedules refreshValues on mHandler, which
 * rewrites only the value texts every ten seconds and reschedules itself until onPause removes it
 * or the snapshot turns null or expired. The footer button starts or stops the HOS service held by
 * Application, and tapping the item area opens HOSActivity.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.DashboardItem;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Shows HOS information in the dashboard
 */
public class HOSFragment extends DashboardFragment
  implements DriverStatusManager.Callback
{
  private static final String LOG_TAG = HOSFragment.class.getCanonicalName();

  // interval to check for stale values in the HOS view
  private static final int REFRESH_INTERVAL = 10000;

  @Inject
  protected ImageLoader mImageLoader;

  /**
   * Assigned directly by the inject adapter, so it must stay non-private; onResume and
   * updateStatus both use it, so injection has to happen before the fragment resumes.
   */
  @Inject
  protected InMotionDetector mInMotionDetector;

  protected LayoutInflater mInflater;
  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mNextIndicator;
  protected View mFooter;
  protected View mDivider;
  protected Button mButton;
  protected ProgressBar mProgress;
  protected HOSInfo mHOSInfo;
  protected View mHOSView;
  protected FlowLayout mContainer;
  protected Application mApp;

  /**
   * Both are created once in onCreate. Because the instance is retained, they survive
   * configuration changes, and the same Runnable can be removed and reposted.
   */
  protected Handler mHandler;
  protected Runnable mRefreshValues;

  public static HOSFragment newInstance( DashboardItem di ) {
    HOSFragment fragment = new HOSFragment();
    Bundle args = new Bundle();
    args.putParcelable( "ARG_DASHBOARD_ITEM", di );
    fragment.setArguments( args );
    return fragment;
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // Retaining the instance keeps mHOSInfo and the handler across rotation; views are still
    // recreated, so onCreateView re-binds every view field.
    setRetainInstance( true );
    mHandler = new Handler();
    mRefreshValues = new Runnable()
    {
      public void run() {
        refreshValues();
      }
    };
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    ViewGroup rootView = (ViewGroup)inflater.inflate( R.layout.dashboard_card_hos, container, false );
    setRootView( rootView );

    updateHeader( rootView );

    mInflater = inflater;
    mProgress = (ProgressBar)rootView.findViewById( R.id.progress );
    mHOSView = rootView.findViewById( R.id.hos_layout );
    mContainer = (FlowLayout)mHOSView.findViewById( R.id.hos_container );
    mEmptyMessage = rootView.findViewById( R.id.layout_empty_inbox );
    mErrorMessage = rootView.findViewById( R.id.layout_error );
    mNextIndicator = rootView.findViewById( R.id.next_indicator );
    mDivider = rootView.findViewById( R.id.divider );
    mFooter = rootView.findViewById( R.id.layout_dashboard_footer_action );
    mButton = (Button)rootView.findViewById( R.id.hos_toggle_action );

    mApp = (Application)getActivity().getApplication();
    // Flips the service state and sets the label to the action the next tap will take, logging
    // which way it went.
    mButton.setOnClickListener( new View.OnClickListener() {
      public void onClick( View v ) {
        if ( mApp.isHOSServiceRunning() ) {
          mApp.stopHOSService();
          mButton.setText( getString( R.string.dashboard_hos_show ) );
          Analytics.logEvent( Analytics.DashboardEvent.DASHBOARD_HOS_CLOCK_HIDE );
        } else {
          mApp.startHOSService();
          mButton.setText( getString( R.string.dashboard_hos_hide ) );
          Analytics.logEvent( Analytics.DashboardEvent.DASHBOARD_HOS_CLOCK_SHOW );
        }
      }
    } );

    mHOSView.setOnClickListener( new View.OnClickListener() {
      public void onClick( View v ) {
        viewHOS();
      }
    } );

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registers for status callbacks, starts the status manager if it is idle, then draws the
    // cached snapshot at once. A null or expired snapshot leaves the layout as inflated until
    // updateStatus arrives.
    mInMotionDetector.getDriverStatusManager().addCallback( this );
    if ( !mInMotionDetector.getDriverStatusManager().isActive() ) {
      mInMotionDetector.getDriverStatusManager().begin();
    }
    mHOSInfo = mInMotionDetector.getHOS();
    if ( mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED ) {
      showItems();
    }
  }

  @Override
  public void onPause() {
    // Stops the refresh loop while paused; onResume restarts it through showItems when the
    // snapshot is valid.
    mHandler.removeCallbacks( mRefreshValues );
    super.onPause();
  }

  /**
   * Each show method makes exactly one of the progress, HOS, empty and error views visible. All
   * but showHOS also hide the footer, so showItems sets the footer itself before calling showHOS.
   */
  protected void showProgress() {
    mProgress.setVisibility( View.VISIBLE );
    mHOSView.setVisibility( View.GONE );
    mEmptyMessage.setVisibility( View.GONE );
    mErrorMessage.setVisibility( View.GONE );
    toggleFooter( false );
  }

  protected void showHOS() {
    mProgress.setVisibility( View.GONE );
    mHOSView.setVisibility( View.VISIBLE );
    mEmptyMessage.setVisibility( View.GONE );
    mErrorMessage.setVisibility( View.GONE );
  }

  protected void showEmptyMessage() {
    mProgress.setVisibility( View.GONE );
    mHOSView.setVisibility( View.GONE );
    mEmptyMessage.setVisibility( View.VISIBLE );
    mErrorMessage.setVisibility( View.GONE );
    toggleFooter( false );
  }

  protected void showErrorMessage() {
    mProgress.setVisibility( View.GONE );
    mHOSView.setVisibility( View.GONE );
    mEmptyMessage.setVisibility( View.GONE );
    mErrorMessage.setVisibility( View.VISIBLE );
    toggleFooter( false );
  }

  protected void toggleFooter( boolean showItems ) {
    if ( showItems ) {
      mDivider.setVisibility( View.VISIBLE );
      mFooter.setVisibility( View.VISIBLE );
    } else {
      mDivider.setVisibility( View.GONE );
      mFooter.setVisibility( View.GONE );
    }
  }

  public void viewHOS() {
    // The URL only gates navigation; HOSActivity receives just the calling activity's class name.
    if ( mHOSInfo.url != null ) {
      Intent intent = new Intent( getActivity(), HOSActivity.class );
      intent.putExtra( "ARG_CALLING_ACTIVITY", DashboardActivity.class.getName() );
      Analytics.logEvent( Analytics.DashboardEvent.DASHBOARD_HOS_DETAILS );
      getActivity().startActivity( intent );
      getActivity().overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
    }
  }

  protected void showItems() {
    // A null or expired snapshot shows the error view, and a present but empty item list shows the
    // empty view. Anything else renders the items.
    if ( mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED ) {
      if ( mHOSInfo.hosItems == null || mHOSInfo.hosItems.size() == 0 ) {
        showEmptyMessage();
      } else if ( mHOSInfo.hosItems.size() > 0 ) {
        Log.d( LOG_TAG, "Found items: " + mHOSInfo.hosItems.size() );
        boolean hasImportant = false;
        hasImportant = mHOSInfo.hasImportant();

        // The arrow showing the card is tappable follows the same URL check as viewHOS.
        if ( mHOSInfo.url == null ) {
          mNextIndicator.setVisibility( View.GONE );
        } else {
          mNextIndicator.setVisibility( View.VISIBLE );
        }
        ViewGroup view;
        TextView label;
        TextView value;

        if ( mApp.isHOSServiceRunning() ) {
          mButton.setText( getString( R.string.dashboard_hos_hide ) );
        } else {
          mButton.setText( getString( R.string.dashboard_hos_show ) );
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );

        int maxWidth = size.x / 2 - (int)getResources().getDimension( R.dimen.dashboard_card_horizontal_margin ) * 2;

        toggleFooter( hasImportant );
        showHOS();
        // Clearing first lets showItems run on every callback without stacking duplicate rows.
        mContainer.removeAllViews();
        for ( LineItem item : mHOSInfo.hosItems ) {
          // Items whose value type is UNKNOWN get no row, so the container can hold fewer children
          // than hosItems has entries; refreshValues skips by the same rule.
          if ( !LineItem.Type.UNKNOWN.toString().equals( item.getValueType() ) ) {
            view = (ViewGroup)mInflater.inflate( R.layout.dashboard_hos_item, mContainer, false );
            label = (TextView)view.findViewById( R.id.item_label );
            label.setText( PaycheckHelper.formatLabel( item ) );
            value = (TextView)view.findViewById( R.id.item_value );
            value.setText( PaycheckHelper.formatValue( item ) );
            mContainer.addView( view );
          }
        }
        // Removing before posting keeps at most one refresh pending even when callbacks redraw the
        // card often; REFRESH_INTERVAL of 10000 ms fires after ten seconds.
        mHandler.removeCallbacks( mRefreshValues );
        mHandler.postDelayed( mRefreshValues, REFRESH_INTERVAL );
      }
    } else {
      showErrorMessage();
    }
  }

  private void refreshValues() {
    Log.d( LOG_TAG, "refreshValues()" );
    if ( mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED ) {
      View child;
      TextView value;
      int count = mContainer.getChildCount();
      int i = 0;
      if ( mHOSInfo.hosItems != null ) {
        for ( LineItem item : mHOSInfo.hosItems ) {
          // only items shown by showItems() have a view in the container
          if ( LineItem.Type.UNKNOWN.toString().equals( item.getValueType() ) ) {
            continue;
          }
          // Items are matched to children by position. Example: items A, UNKNOWN, B map to
          // children 0 and 1. If an item C is later appended while only two children exist, the
          // loop stops before it.
          if ( i >= count ) {
            break;
          }
          // refresh value
          child = mContainer.getChildAt( i++ );
          value = (TextView)child.findViewById( R.id.item_value );
          value.setText( PaycheckHelper.formatValue( item ) );

          // update display
          child.invalidate();
        }
      }
      // The loop continues only through this branch; showErrorMessage does not post again, so an
      // expired snapshot also ends it.
      mHandler.removeCallbacks( mRefreshValues );
      mHandler.postDelayed( mRefreshValues, REFRESH_INTERVAL );

    } else {
      showErrorMessage();
    }
  }

  /* Callback from the driver status manager */
  public void updateStatus( Boolean isTripOn, HOSInfo hosInfo ) {
    Log.d( LOG_TAG, "HOSFragment.updateStatus: " + isTripOn );
    // A null or FAILED update keeps the detector's last good snapshot instead of clearing the
    // card. A good update is also stored in the detector, so the next onResume starts from it.
    // isTripOn is only logged.
    if ( hosInfo != null && hosInfo.getState() != HOSInfo.State.FAILED ) {
      mHOSInfo = hosInfo;
      mInMotionDetector.setHOS( hosInfo );
    } else {
      mHOSInfo = mInMotionDetector.getHOS();
    }
    showItems();
  }

  /**
   * Redraws from the current snapshot; if it has expired, this shows the error view.
   */
  public void serviceEnded() {
    showItems();
  }
}
