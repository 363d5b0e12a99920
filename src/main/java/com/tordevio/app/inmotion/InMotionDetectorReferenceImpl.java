/*
 * Decides whether the driver should be locked out while moving and publishes each decision as an
 * InMotionEvent on the EventBus. begin reads the stored consent and test mode, then on the live
 * path registers with DriverStatusManager, whose updateStatus callback starts or stops GPS
 * updates. Each accepted fix is compared with the speed threshold, and a run of three fast fixes
 * locks. handleGpsEvent turns GPS-provider state, the mock-location setting, driving status and
 * consent into a state, and a 60-second timer re-runs it whenever no accepted fix arrives. Consent
 * lives in the PREF_INMOTION_CONSENT preference, whose stored state name says which unknown the
 * driver agreed to ignore.
 */
package com.tordevio.app.inmotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class InMotionDetectorReferenceImpl implements InMotionDetector, DriverStatusManager.Callback {

    private static final boolean DEBUG = false;

    // how long to wait for a location update before timing out
    private static final int LOCATION_UPDATE_TIMEOUT = 1000 * 60;

    // minimum time between GPS updates
    private static final int GPS_UPDATE_INTERVAL = 1000;

    // how long to wait before resetting everything and checking again
    private static final int RESET_STATE_INTERVAL = 1000 * 60 * 30;

    // how many location updates above the speed threshold before locking
    private static final int LOCK_TRIGGER_COUNT = 3;

    private final static String LOG_TAG = "eleos." + "inmotion." + InMotionDetectorReferenceImpl.class.getSimpleName();

    /**
     * Fixes with a reported accuracy radius above this many metres are dropped before the timeout
     * is cancelled, so they neither reset the lock counter nor postpone the timeout.
     */
    private static final int ACCURACY = 200;

    /**
     * Set only by the context constructor, which also builds every collaborator that the rest of
     * the class calls.
     */
    private Context mContext;
    private Logger LOG;

    @Inject protected EventBus mEventBus;
    protected DriverStatusManager mDriverStatusManager;

    /**
     * True from a successful startLocationUpdates until stopLocationUpdates; it keeps updateStatus
     * from requesting updates twice and decides whether a timeout is rescheduled.
     */
    private boolean mGpsActive = false;
    /**
     * Read in begin; values matching a forced test state skip live tracking, while Normal, Random
     * and any other value take the live path.
     */
    private String mTestMode = "Normal";
    /**
     * Last state posted or forced; begin's fixed-state test modes, notifyStateChange and reset are
     * the places that write it.
     */
    private InMotionState mState = InMotionState.UNLOCKED;
    /**
     * Compared with Location.getSpeed(), which Android reports in metres per second.
     */
    private float mSpeedThreshhold;
    /**
     * Set after the first driving-true callback; while it is set, a later GPS start re-posts the
     * current state instead of re-evaluating it through handleGpsEvent.
     */
    private boolean mFirstActiveFlag = false;
    /**
     * Time in milliseconds of the last begin that cleared mFirstActiveFlag; starting at 0 makes
     * the first begin always clear it.
     */
    private long mLastReset = 0;
    private SharedPreferences mPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    /**
     * True when PREF_INMOTION_CONSENT holds any value; set by begin and the preference listener,
     * cleared by clearConsent and reset.
     */
    private boolean mConsentGranted;
    private LocationManager mLocationManager;
    private Timer mTimer;
    private LocationListener mLocationListener;
    private android.os.Handler mHandler;
    /**
     * Pending no-fix timeout; cancelled on each accepted fix and on stop, and replaced whenever it
     * is rescheduled.
     */
    private LocationTimerTask mLocationTimer;
    private String mUsername;
    /**
     * Count of fast accepted fixes since the last slow fix, timeout or suspend; reaching
     * LOCK_TRIGGER_COUNT locks.
     */
    private int mLockCounter;
    private HOSInfo mHOSInfo;

    /**
     * Used by the injection adapter's get; on this path only mEventBus receives a value.
     */
    public InMotionDetectorReferenceImpl() {
    }

    public InMotionDetectorReferenceImpl(final Context context) {
        Log.d(LOG_TAG, "InMotionDetectorReferenceImpl()");

        mContext = context;
        ((InjectingApplication)mContext).inject(this);
        LOG = LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class);

        if (Prefs.getIdentity(context) != null)
            mUsername = Prefs.getIdentity(context).getUsername();

        // The handler binds to the constructing thread's looper, so timeout work posted from the
        // Timer thread runs on that thread.
        mHandler = new Handler();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mTimer = new Timer();

        // See if GPS Provider is enabled
        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(LOG_TAG, "GPS Provider enabled: " + enabled);

        // Receives GPS fixes once startLocationUpdates registers it; provider on and off changes
        // re-evaluate state through handleGpsEvent.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {

                // In Random test mode the real speed is overwritten with a value from 0 to 20
                // before any filtering, so the lock logic can be exercised while standing still.
                if (mTestMode.equalsIgnoreCase("Random"))
                    location.setSpeed(getRandomSpeed());

                if (location.getAccuracy() > ACCURACY) {
                    Log.d(LOG_TAG, "Skip location due to accuracy.");
                    return;
                }

                // isFromMockProvider exists only from API 18; older devices rely on the
                // mock-location setting checked in handleGpsEvent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (location.isFromMockProvider()) {
                        Log.d(LOG_TAG, "Mock location received, skipping");
                        return;
                    }
                }

                Log.d(LOG_TAG, "Location update: " + mState +
                        "," + location.getSpeed() + "," + mDriverStatusManager.isDriving() + ", " + location.getAccuracy());
                LOG.info("[" + mUsername + "] - Location update: " + mState +
                        "," + location.getSpeed() + "," + mDriverStatusManager.isDriving() + ", " + location.getAccuracy() +
                        ",[" + location.getLatitude() + ","+location.getLongitude() + "]");
                // An accepted fix shows GPS is delivering, so the pending timeout is cancelled
                // here and rescheduled at the end.
                mLocationTimer.cancel();

                // first determine if we're moving fast enough to lock
                if (location.getSpeed() < mSpeedThreshhold) {
                    // unlocked - below speed threshold
                    updateState(InMotionState.UNLOCKED);
                    // Any slow fix restarts the run, so with a threshold of 5 m/s the speeds 6, 7,
                    // 4 leave the counter at 0 and the state UNLOCKED.
                    mLockCounter = 0;
                } else  {
                    // at or above speed threshold, we're moving
                    clearConsent(InMotionState.LOCKED_GPS_UNKNOWN);
                    // Before counting, clearConsent drops a consent given for LOCKED_GPS_UNKNOWN
                    // or narrows an all-unknown one, because movement shows GPS works. With
                    // LOCK_TRIGGER_COUNT 3, fast fixes count 1, 2, 3 and only the third locks; the
                    // first two re-post the current state.
                    mLockCounter++;
                    // With driving status still unknown, consent unlocks at once, otherwise the
                    // lock is LOCKED_STATUS_UNKNOWN; mConsentGranted may just have been cleared by
                    // clearConsent.
                    if (mDriverStatusManager.isDriving() == null) {
                        if (mConsentGranted) {
                            updateState(InMotionState.UNLOCKED);
                        } else {
                            if (mLockCounter >= LOCK_TRIGGER_COUNT)
                                updateState(InMotionState.LOCKED_STATUS_UNKNOWN);
                            else
                                updateState(mState);
                        }
                    } else {
                        // Any known driving status, true or false, gives LOCKED on the third fast
                        // fix without consulting consent.
                        if (mLockCounter >= LOCK_TRIGGER_COUNT)
                            updateState(InMotionState.LOCKED);
                        else
                            updateState(mState);
                    }
                }

                // reset the timer
                if (mGpsActive) {
                    // Rescheduled only while GPS is active, so a fix arriving after
                    // stopLocationUpdates does not restart the timeout.
                    mLocationTimer = new LocationTimerTask();
                    mTimer.schedule(mLocationTimer, LOCATION_UPDATE_TIMEOUT);
                }
            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            }

            @Override
            public void onProviderEnabled(final String provider) {
                Log.d(LOG_TAG, "onProviderEnabled(): " + provider);
                LOG.info("[" + mUsername + "] onProviderEnabled(): " + provider);
                handleGpsEvent();
            }

            @Override
            public void onProviderDisabled(final String provider) {
                Log.d(LOG_TAG, "onProviderDisabled(): " + provider);
                LOG.info("[" + mUsername + "] onProviderDisabled(): " + provider);
                handleGpsEvent();
            }
        };

        // register for consent change
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A non-null consent value turns consent on and re-evaluates, and a LOCKED_STATUS_UNKNOWN
        // consent also stops GPS updates; removal of the key is ignored here. clearConsent's own
        // commits come back through this listener while it is registered.
        mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
                if (key.equals("PREF_INMOTION_CONSENT")) {
                    String value = mPreferences.getString("PREF_INMOTION_CONSENT", null);
                    if (value != null) {
                        mConsentGranted = true;
                        handleGpsEvent();
                        if (value.equals(InMotionState.LOCKED_STATUS_UNKNOWN.name()))
                            stopLocationUpdates();
                    }
                }
            }
        };

        // Built last with the context cast to Application; its callbacks reach updateStatus only
        // after begin adds this object.
        mDriverStatusManager = new DriverStatusManager((Application)context);
    }

    @Override
    public DriverStatusManager getDriverStatusManager() {
        return mDriverStatusManager;
    }

    @Override
    public HOSInfo getHOS() {
        return mHOSInfo;
    }

    @Override
    public void setHOS(HOSInfo hosInfo) {
        mHOSInfo = hosInfo;
    }

    @Override
    public void begin(final float speedThreshhold) {

        Log.d(LOG_TAG, "begin(): " + speedThreshhold + ", current state: " + mState);
        LOG.info("[" + mUsername + "]-begin(): " + speedThreshhold + ", current state: " + mState);

        mSpeedThreshhold = speedThreshhold;
        // The username is re-read on every begin so log prefixes match the stored identity.
        if (Prefs.getIdentity(mContext) != null)
            mUsername = Prefs.getIdentity(mContext).getUsername();

        // check for consent
        String value = mPreferences.getString("PREF_INMOTION_CONSENT", null);
        // Any stored value counts as consent here, whichever state name it holds.
        if (value != null)
            mConsentGranted = true;
        else
            mConsentGranted = false;

        // see if we're in test mode
        String testMode = mPreferences.getString(mContext.getString(R.string.pref_key_inmotion_test), "Normal");
        mPreferences.registerOnSharedPreferenceChangeListener(mPrefListener);
        Log.d(LOG_TAG, "InMotion Test: " + testMode);
        mTestMode = testMode;

        // Each forced test mode posts its state and never starts driver-status tracking or GPS.
        if (mTestMode.equalsIgnoreCase("Locked")) {
            mState = InMotionState.LOCKED;
            notifyStateChange(InMotionState.LOCKED);
        }
        else if (mTestMode.equalsIgnoreCase("Locked_All_Unknown"))
            notifyStateChange(InMotionState.LOCKED_ALL_UNKNOWN);
        else if (mTestMode.equalsIgnoreCase("Locked_Status_Unknown"))
            notifyStateChange(InMotionState.LOCKED_STATUS_UNKNOWN);
        else if (mTestMode.equalsIgnoreCase("Locked_GPS_Off"))
            notifyStateChange(InMotionState.LOCKED_GPS_OFF);
        else if (mTestMode.equalsIgnoreCase("Locked_GPS_Unknown"))
            notifyStateChange(InMotionState.LOCKED_GPS_UNKNOWN);
        else if (mTestMode.equalsIgnoreCase("Unlocked")) {
            mState = InMotionState.UNLOCKED;
            notifyStateChange(InMotionState.UNLOCKED);
        } else {

            // see if we need to clear current lock state
            if ((System.currentTimeMillis() - mLastReset) >= RESET_STATE_INTERVAL) {
                // Example: with mLastReset 0 the first begin always passes the 30-minute check; a
                // begin 10 minutes later keeps mFirstActiveFlag, and one 31 minutes later clears
                // it.
                mFirstActiveFlag = false;
                mLastReset = System.currentTimeMillis();
            }

            // re-notify current lock state
            if (mState != InMotionState.UNLOCKED)
                notifyStateChange(mState);

            // lock right away if mock locations are enabled, otherwise wait for the driver status
            if (isMockLocationsEnabled())
                handleGpsEvent();
            else {
                // Reached only when mock locations are off or undetectable; driver status then
                // drives everything through updateStatus.
                mDriverStatusManager.addCallback(this);
                mDriverStatusManager.begin();
            }
        }
    }

    @Override
    public void suspend() {
        Log.d(LOG_TAG, "suspend()");
        LOG.info("[" + mUsername + "]-suspend()");
        // mState is left untouched, so a locked state survives suspend and the next begin re-posts
        // it.
        if (mLocationTimer != null)
            mLocationTimer.cancel();
        mDriverStatusManager.cancel();
        stopLocationUpdates();
        mPreferences.unregisterOnSharedPreferenceChangeListener(mPrefListener);
        mLockCounter = 0;
    }

    /**
     * Every state decision in this class passes through here to notifyStateChange.
     */
    private void updateState(final InMotionState state) {
        notifyStateChange(state);
    }

    @Override
    public void notifyStateChange(final InMotionState state) {

        // Posts even when the state is unchanged, so re-posting mState re-informs subscribers;
        // only the log line depends on a change.
        if (mState != state) {
            LOG.info("[" + mUsername + "] - State change from: " + mState + " to: " + state);
        }

        mState = state;
        mEventBus.post(new InMotionEvent(state));
    }

    @Override
    public void reset() {
        // Resets fields without posting an event or stopping GPS; mLastReset 0 makes the next
        // begin restart the 30-minute window.
        Log.d(LOG_TAG, "reset()");
        mState = InMotionState.UNLOCKED;
        mFirstActiveFlag = false;
        mLastReset = 0;
        mConsentGranted = false;
        mLockCounter = 0;
    }

    private void locationTimedOut() {
        // just schedule the handler
        Log.d(LOG_TAG, "Location Timer Timed Out");
        LOG.info("[" + mUsername + "] - Location Timer Timed Out.");
        // Runs on the Timer thread; only the counter is touched here and the rest is handed to
        // mHandler's thread.
        mLockCounter = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no fix to judge, state is re-evaluated from provider state, consent and
                // driving status alone.
                handleGpsEvent();
                // A TimerTask cannot be scheduled twice, so each timeout period needs a new task.
                // This keeps re-checking every 60 s until an accepted fix arrives or GPS is stopped.
                if (mGpsActive) {
                    mLocationTimer = new LocationTimerTask();
                    mTimer.schedule(mLocationTimer, LOCATION_UPDATE_TIMEOUT);
                }
                // Test modes get visible feedback on each timeout; Normal stays silent.
                if (!mTestMode.equalsIgnoreCase("Normal"))
                    Toast.makeText(mContext, "Location Timer Timed Out", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleGpsEvent() {
        Log.d(LOG_TAG, "handleGpsEvent(): " + mState);
        LOG.info("[" + mUsername + "] - handleGpsEvent()");

        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean driving = mDriverStatusManager.isDriving();

        // This block only logs the setting; the decision below uses isMockLocationsEnabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                boolean mockLocEnabled;
                mockLocEnabled = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) == 1 ? true : false;
                Log.d(LOG_TAG, "Mock Locations: " + mockLocEnabled);
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error getting setting: " + ex.getMessage());
            }
        }

        // Mock locations without consent outrank every other lock.
        if (isMockLocationsEnabled() && !mConsentGranted) {
            updateState(InMotionState.LOCKED_MOCK_LOCATIONS);
            return;
        }

        // priority order is:
        // LOCKED_GPS_OFF
        // LOCKED_ALL_UNKNOWN (with consent, unlock)
        // LOCKED_GPS_UNKNOWN (with consent, unlock)
        if (!enabled) {
            // With GPS off but consent given, nothing is posted and the previous state stands.
            if (!mConsentGranted)
                updateState(InMotionState.LOCKED_GPS_OFF);
        } else if (driving == null) {
            if (mConsentGranted)
                updateState(InMotionState.UNLOCKED);
            else
                updateState(InMotionState.LOCKED_ALL_UNKNOWN);
        } else if (driving) {
            // When driving is false nothing is posted here; updateStatus handles that case by
            // unlocking.
            if (mConsentGranted)
                updateState(InMotionState.UNLOCKED);
            else
                updateState(InMotionState.LOCKED_GPS_UNKNOWN);
        }

    }

    @Override
    public void updateStatus(final Boolean drivingStatus, final HOSInfo hosInfo) {

        Log.d("inmotion", "updateStatus: " + drivingStatus + ", consent = " + mConsentGranted);
        LOG.info("[" + mUsername + "] - updateDrivingStatus: " + drivingStatus + ", consent = " + mConsentGranted);

        mHOSInfo = hosInfo;

        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // driving status unknown
        if (drivingStatus == null) {
            // Unknown status posts nothing while GPS is on, and starts speed checks only without
            // consent and when GPS is not already running.
            if (!enabled) {
                if (!mConsentGranted)
                    updateState(InMotionState.LOCKED_GPS_OFF);
            } else {
                if (!mGpsActive && !mConsentGranted)
                    startLocationUpdates();
            }
        } else if (drivingStatus) {
            // clear consent if locked
            clearConsent(InMotionState.LOCKED_STATUS_UNKNOWN);

            // Unlike handleGpsEvent, known driving with GPS off posts LOCKED_GPS_OFF even when
            // consent exists.
            if (!enabled)
                updateState(InMotionState.LOCKED_GPS_OFF);
            else {

                // driver is driving, start GPS if it isn't active yet
                if (!mGpsActive) {

                    startLocationUpdates();

                    // Example: the first driving-true callback after begin, with GPS on and no
                    // consent, starts updates and posts LOCKED_GPS_UNKNOWN; after a suspend and a
                    // begin within 30 minutes, the restart only re-posts the old state.
                    if (!mFirstActiveFlag)
                        handleGpsEvent();
                    else
                        updateState(mState);  // re-notify listeners of the current state
                }
            }

            // driving has been handled at least once
            mFirstActiveFlag = true;

        } else {

            // driver isn't driving
            if (mGpsActive)
                stopLocationUpdates();
            // Not driving unlocks regardless of GPS or consent, and with GPS stopped no further
            // fix can relock.
            updateState(InMotionState.UNLOCKED);
        }
    }

    private boolean isMockLocationsEnabled() {
        boolean mockLocEnabled = false;

        // The setting is read only below API 23; on newer releases, and when the read throws, the
        // result is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                mockLocEnabled = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) == 1 ? true : false;

            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error getting setting: " + ex.getMessage());
            }
        }
        return mockLocEnabled;
    }

    protected void startLocationUpdates() {
        boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(LOG_TAG, "Start Location Updates, GPS Provider enabled: " + enabled);
        LOG.info("[" + mUsername + "] - Start Location Updates, GPS Provider enabled: " + enabled);

        // When the provider is off nothing is requested and mGpsActive stays false, so a later
        // updateStatus can try again.
        if (enabled) {
            mGpsActive = true;
            // Asks for fixes about once a second with no distance filter.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    GPS_UPDATE_INTERVAL, // minimum time interval between updates
                    0, // minimum distance between updates, in metres
                    mLocationListener);
            // The no-fix timeout starts together with the request.
            mLocationTimer = new LocationTimerTask();
            mTimer.schedule(mLocationTimer, LOCATION_UPDATE_TIMEOUT);
        }
    }

    protected void stopLocationUpdates() {
        Log.d(LOG_TAG, "stopLocationUpdates()");
        LOG.info("[" + mUsername + "] - stopLocationUpdates()");

        // Clearing the flag first keeps the listener and timeout paths from scheduling a new
        // timeout.
        mGpsActive = false;
        mLocationManager.removeUpdates(mLocationListener);
        if (mLocationTimer != null)
            mLocationTimer.cancel();

    }

    private void clearConsent(final InMotionState motionState) {

        // always clear any unlocks if we know the driver is locked
        if (mConsentGranted) {

            // save off current value
            String consentValue = mPreferences.getString("PREF_INMOTION_CONSENT", null);

            // Example: a stored LOCKED_ALL_UNKNOWN plus a fast fix narrows consent to
            // LOCKED_STATUS_UNKNOWN, and a driving-true callback narrows it to LOCKED_GPS_UNKNOWN;
            // mConsentGranted stays true in both cases.
            if (consentValue.equals(InMotionState.LOCKED_ALL_UNKNOWN.name())) {

                // consent for all unknowns is narrowed to the unknown that wasn't just resolved
                SharedPreferences.Editor editor = mPreferences.edit();
                if (motionState == InMotionState.LOCKED_GPS_UNKNOWN) {
                    Log.d(LOG_TAG, "Changing consent to: " + InMotionState.LOCKED_STATUS_UNKNOWN);
                    LOG.info("[" + mUsername + "] - Changing consent to: " + InMotionState.LOCKED_STATUS_UNKNOWN);
                    editor.putString("PREF_INMOTION_CONSENT", InMotionState.LOCKED_STATUS_UNKNOWN.name());
                } else {
                    Log.d(LOG_TAG, "Changing consent to: " + InMotionState.LOCKED_GPS_UNKNOWN);
                    LOG.info("[" + mUsername + "] - Changing consent to: " + InMotionState.LOCKED_GPS_UNKNOWN);
                    editor.putString("PREF_INMOTION_CONSENT", InMotionState.LOCKED_GPS_UNKNOWN.name());
                }
                // commit writes synchronously and fires the registered preference listener, so a
                // narrowed LOCKED_STATUS_UNKNOWN value also stops location updates.
                editor.commit();
            } else if (motionState.name().equals(consentValue)) {
                // An exact match means the unknown the driver agreed to ignore is now known, so
                // consent is dropped and subscribers get MotionAgreementClearedEvent.
                Log.d(LOG_TAG, "Consent cleared: " + consentValue);
                LOG.info("[" + mUsername + "] - Consent cleared: " + consentValue);

                // driver is locked, clear
                mConsentGranted = false;
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.remove("PREF_INMOTION_CONSENT");
                editor.commit();
                mEventBus.post(new MotionAgreementClearedEvent());
            } else {
                // A consent naming a different single state is kept.
                Log.d(LOG_TAG, "Consent not cleared: " + consentValue);
                LOG.info("[" + mUsername + "] - Consent not cleared: " + consentValue);
            }
        }
    }

    /**
     * Returns a uniform integer from 0 to 20 inclusive, as nextInt(21) plus 0.
     */
    private int getRandomSpeed() {
        Random rand = new Random();
        int min = 0;
        int max = 20;
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * One-shot task that forwards the timeout; each schedule call needs a new instance.
     */
    private final class LocationTimerTask extends TimerTask {
        @Override
        public void run() {
            locationTimedOut();
        }
    }

}
