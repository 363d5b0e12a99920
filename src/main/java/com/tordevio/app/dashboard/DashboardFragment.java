package com.tordevio.app.dashboard;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceLoadSucceededEvent;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This contains all the plumbing common to fragments that appear
 * on the dashboard to manage icon loading and such. To add a
 * new type of dashboard fragment, extend this class and override
 * whatever makes the most sense.
 */
public class DashboardFragment extends InjectingFragment {

	/**
	 * Argument key for the parcelled DashboardItem that each card renders.
	 */
	protected static final String ARG_DASHBOARD_ITEM = "ARG_DASHBOARD_ITEM"; 

	protected DashboardItem mDashboardItem;
	
	@Inject protected IConfig mConfig;
	@Inject protected EventBus mEventBus;
	@Inject protected ResourceManager mResourceManager;
	
	protected int mDensity;

	protected View mRootView;

	/**
	 * We register for resource load events to find out
	 * when we have icons for our fragments.
	 */

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Needs non-null arguments. A missing item only logs, and mDashboardItem stays null.
		if(getArguments().containsKey(ARG_DASHBOARD_ITEM)) {
			mDashboardItem = (DashboardItem) getArguments().getParcelable(ARG_DASHBOARD_ITEM);
		} else {
			Log.e(mConfig.getTag(), "No " + ARG_DASHBOARD_ITEM + " specified.");
		}

	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Screen density, e.g. 320 on xhdpi, selects which icon variant to load.
	    mDensity = metrics.densityDpi;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed. Resource loads that finish while paused do not refresh
		// the header.
		mEventBus.register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mEventBus.unregister(this);		
	}		
	
	/**
	 * Uses the cached icon when present. Otherwise it queues a load and shows the header without
	 * an icon until a ResourceLoadSucceededEvent redraws it.
	 */
	protected void updateHeader(View rootView) {
		TextView header = (TextView) rootView.findViewById(R.id.label_heading);
		header.setText(mDashboardItem.getHeader());
		if (mDashboardItem.getIcon() != null) {
			BitmapDrawable d = mResourceManager.loadCachedBitmapDrawable(mDashboardItem.getIcon().forDensity(mDensity));
			if (d != null) {
				// Scales the bitmap to the screen density instead of the default one.
				d.setTargetDensity(mDensity);
				header.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			} else {
				List<String> icons = new ArrayList<String>();
				icons.add(mDashboardItem.getIcon().forDensity(mDensity));
				mResourceManager.load(icons);
				Log.w(mConfig.getTag(), "Drawable is null: " + mDashboardItem.getIcon().forDensity(mDensity));
			}
		}
	}

	public void setRootView(View rootView) {
		mRootView = rootView;
	}
	
	/**
	 * Delivered on the main thread, so views may be touched. Any successful resource load redraws
	 * the header, and setRootView must have been called first.
	 */
	public void onEventMainThread(ResourceLoadSucceededEvent event) {
		updateHeader(mRootView);
	}

}
