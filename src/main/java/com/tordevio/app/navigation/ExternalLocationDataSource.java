/*
 * Feeds the HERE positioning engine one fixed GPS position instead of device readings. start
 * reports the GPS method as available and starts a Timer whose LocationTask pushes the same
 * coordinates once a second, and stop cancels that Timer. The status getters and
 * getLastKnownLocation report matching values, so the engine sees a steady GPS fix.
 */
package com.tordevio.app.navigation;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.PositioningManager;

import java.util.Timer;
import java.util.TimerTask;

public class ExternalLocationDataSource extends LocationDataSource {
    private static final String LOG_TAG = ExternalLocationDataSource.class.getCanonicalName();
    private Timer mTimer;
    private LocationTask mTask;

    @Override
    public boolean start(PositioningManager.LocationMethod locationMethod) {
        Log.d(LOG_TAG, "start()");
        // 2: available
        onStatusUpdated(PositioningManager.LocationMethod.GPS, 2);
        // A cancelled Timer cannot be scheduled again, so a repeated start drops the old one and
        // uses a fresh Timer: the first update comes after 5000 ms, then one every 1000 ms.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new LocationTask(), 5000, 1000);
        return true;
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop()");
        mTimer.cancel();
    }

    @Override
    public int getGpsStatus() {
        return 2;
    }

    @Override
    public int getNetworkStatus() {
        return 0;
    }

    @Override
    public int getIndoorStatus() {
        return 0;
    }

    @Override
    public Location getLastKnownLocation() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(39.51598);
        loc.setLongitude(-104.764661);
        loc.setAccuracy(2.5f);
        return loc;
    }

    private class LocationTask extends TimerTask {

        @Override
        public void run() {
            Log.d(LOG_TAG, "LocationTask.run()");
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(39.51598);
            loc.setLongitude(-104.764661);
            loc.setAccuracy(2.5f);

            onLocationUpdated(PositioningManager.LocationMethod.GPS, loc);
        }
    }
}
