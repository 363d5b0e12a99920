/*
 * Shows a load's stops as a column of child StopFragments and drives their weather display. The
 * stop list is built from the load's shipper, intermediate stops and consignee, then sorted, and
 * each stop gets a child tagged with its position in that list. Every later lookup (weather
 * toggle, weather updates, action refresh) finds children by that same index-based tag. While
 * resumed the fragment listens on the EventBus: a weather request either fetches fresh data
 * through the WeatherManager or reuses cached data, and received data is matched back to stops by
 * position.
 */
package com.tordevio.app.loads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.WeatherStateChangeEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.loads.WeatherManager;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class StopListFragment extends InjectingFragment {
  private static final String ARG_LOAD_ID = "load-number";
  /**
   * Filled with a stop's index, so index 2 gives "STOP_2_TAG"; %1$s formats an int and the string
   * "2" the same way, so int-based and String-key lookups find the same child.
   */
  private static final String STOP_FRAGMENT_TAG = "STOP_%1$s_TAG";
  private static final String LOG_TAG = StopListFragment.class.getCanonicalName();

  @Inject protected LoadManager mLoadManager;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;
  @Inject protected WeatherManager mWeatherManager; 

  /**
   * Stays null when no load id was passed, and then no stop children are added.
   */
  private Load mLoad;

  /**
   * Null until generateStopList runs, which the weather methods check before touching stops.
   */
  private List<Stop> mStops;

  private SharedPreferences mPreferences;

  public static StopListFragment newInstance(Load load) {
    StopListFragment fragment = new StopListFragment();
    Bundle args = new Bundle();
    // A null load leaves the bundle without an id, so onCreate looks up a null id.
    if (load != null) {
      args.putString(ARG_LOAD_ID, load.getId());
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      String loadId = getArguments().getString(ARG_LOAD_ID);
      mLoad = mLoadManager.getLoad(loadId);
    }

    mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_stop_list, container, false);
    if (mLoad == null) {
      Log.d(mConfig.getTag(), "Load is null in StopListFragment, abort!");
    } else {
      generateStopList();
      for (int i = 0; i < mStops.size(); i++) {
        // Children restored by the child fragment manager already carry their tag, so this check
        // keeps a recreated view from adding a duplicate StopFragment for the same index.
        if (getChildFragmentManager().findFragmentByTag(String.format(STOP_FRAGMENT_TAG, i)) == null) {
          addStop(rootView.getId(), mStops.get(i), null, i);
        }
      }
    }

    return rootView;
  }

  void addStop(int containerId, Stop stop, String stopLabel, int index) {
    Fragment stopFragment = StopFragment.create(mLoad, stop, stopLabel);
    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
    trans.add(containerId, stopFragment, String.format(STOP_FRAGMENT_TAG, index));
    trans.commit();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so bus events reach this fragment only while it
    // is resumed.
    mEventBus.register(this);
    if (mLoad != null && mLoad.isWeatherShown()) {
      toggleWeather(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  @SuppressWarnings("unused")
  public void onEvent(RequestWeatherEvent event) {  
    toggleWeather(true);
  }

  @SuppressWarnings("unused")
  public void onEvent(WeatherDataReceivedEvent event) {  
    // weather entries are matched to the stops by position
    if (mStops == null) return;

    if (event.getWeather() != null && event.getWeather().size() > 0) {
      
        int cnt = 0;
        for (WeatherData data : event.getWeather()) {
            String key = String.valueOf(cnt);
            // The n-th weather entry goes to the n-th stop in sorted order, which relies on the
            // list passed to mWeatherManager.execute keeping that same order.
            Stop stop = mStops.get((cnt ));
            stop.setWeatherData(data);
            updateWeather(key, data);
            cnt++;
        }
    }
    else {
        // no new data, so keep showing the cached data that has not expired yet
        Log.w(LOG_TAG, "No weather data received, show old data if not expired.");
        for (int i = 0; i < mStops.size(); i++) {
          String key = String.valueOf(i);
          Stop stop = mStops.get(i);
          // Clears data that has passed its expiry, so the child is then updated with null rather
          // than stale weather.
          checkExpiry(stop);
          updateWeather(key, stop.getWeatherData()); 
      }
    }
  }

  private void generateStopList() {
    mStops = new ArrayList<Stop>();

    if (mLoad.getShipper() != null) {
      mStops.add(mLoad.getShipper());
    }

    if (mLoad.getStops() != null) {
      for (Stop stop : mLoad.getStops()) {
        mStops.add(stop);
      }
    }

    if (mLoad.getConsignee() != null) {
      mStops.add(mLoad.getConsignee());
    }

    // Sorting fixes the indices used in child tags and in weather matching, so it must happen
    // before any child is added or looked up.
    Collections.sort(mStops, new StopComparator());
  }

  private void checkExpiry(Stop stop) {
    long refreshAt = System.currentTimeMillis();
    WeatherData data = stop.getWeatherData();
    if (data != null) {
        // Data without an expiry time is kept indefinitely; otherwise it is cleared only once the
        // expiry is strictly before now.
        if (data.expiresAt != null && data.expiresAt.getTime() < refreshAt) { 
            stop.setWeatherData(null);
        }        
    }
  }

  public void toggleWeather(boolean show) {
    if (mStops == null) return;

    for (int i = 0; i < mStops.size(); i++) {
      String key = String.valueOf(i);
      Stop stop = mStops.get(i);
      toggleWeather(key, show);
      // Posted for every stop whether showing or hiding, so listeners learn the state per stop
      // number.
      mEventBus.post(new WeatherStateChangeEvent(stop.getStopNumber(), show));
    }

    if (show) {
      // refresh if any stop has no weather data or its data has expired
      boolean refresh = false;
      long refreshAt = System.currentTimeMillis();
      for (Stop s : mStops) {
        // One stale stop refreshes the whole list: with three stops where only the second expired
        // a minute ago, refresh becomes true, the loop stops there and all three are sent to the
        // WeatherManager.
        if (s.getWeatherData() == null || 
            (s.getWeatherData().expiresAt != null
             && s.getWeatherData().expiresAt.getTime() < refreshAt)) {
          refresh = true;
          break;
        }
      }

      Analytics.logEvent(Analytics.LoadsEvent.STOP_WEATHER_ENABLED);

      if (refresh) {
        // Uses the stored temperature unit preference, falling back to "F" when none has been
        // saved.
        String unit = mPreferences.getString(getString(R.string.pref_key_temp_unit), "F");

        mWeatherManager.execute(mStops, unit);

        for (int i = 0; i < mStops.size(); i++) {
          String key = String.valueOf(i);
          StopFragment stopFrag = (StopFragment)getChildFragmentManager().findFragmentByTag(String.format(STOP_FRAGMENT_TAG, key));
          if (stopFrag != null) {
            // Puts each existing child into its loading state until a WeatherDataReceivedEvent
            // delivers results.
            stopFrag.loadingWeather();
          }
        }
      }
      else {
        // All stops hold unexpired data, so it is pushed straight to the children without a fetch.
        for (int i = 0; i < mStops.size(); i++) {
          String key = String.valueOf(i);
          updateWeather(key, mStops.get(i).getWeatherData());
        }
        
      }
    }
  }

  private void updateWeather(String key, WeatherData data) {
      Log.d(LOG_TAG, "updateWeather, key: " + key );

    StopFragment stopFrag = (StopFragment)getChildFragmentManager().findFragmentByTag(String.format(STOP_FRAGMENT_TAG, key));
    if (stopFrag != null) {
      stopFrag.updateWeather(data);
    }
  }
  private void toggleWeather(String key, boolean show) {
      Log.d(LOG_TAG, "showWeather: " + show + ", key: " + key );

    StopFragment stopFrag = (StopFragment)getChildFragmentManager().findFragmentByTag(String.format(STOP_FRAGMENT_TAG, key));
    if (stopFrag != null) {
      stopFrag.toggleWeather(show);
    }
  }

  /**
   * Replaces the load and rebuilds the sorted stop list, then hands each stop to the child at the
   * same index; indices without a child are skipped and no fragments are added or removed here.
   */
  public void updateActions(Load load) {
    Log.d(LOG_TAG, "updateActions()");
    mLoad = load;
    generateStopList();
    for (int i = 0; i < mStops.size(); i++) {
      String key = String.valueOf(i);
      Stop stop = mStops.get(i);
      StopFragment stopFrag = (StopFragment)getChildFragmentManager().findFragmentByTag(String.format(STOP_FRAGMENT_TAG, key));
      if (stopFrag != null) {
        stopFrag.updateActions(stop);
        stopFrag.handleActionButtons();
      }
    }
  }
}
