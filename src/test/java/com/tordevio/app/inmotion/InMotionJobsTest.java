/*
 * Feeds simulated GPS fixes to the dashboard's in-motion detector. It then checks that the lock
 * dialog appears with the unknown-status text and that tapping consent stores the state's name in
 * the default preferences. Finally it checks that one motion agreement with a hash is saved in the
 * conversation manager's DAO session. Private fields are reached through Robolectric's
 * ReflectionHelpers.
 */
package com.tordevio.app.inmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.MotionAgreement;

import de.greenrobot.dao.AbstractDaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InMotionJobsTest {

    @Test
    public void speedOverTheThresholdLocksAndConsentIsSavedAndSynced() throws Exception {
        // mgarcia's driving status is unknown to the server, so her speed decides.
        DashboardActivity dashboard = ProgramDriver.signIn("mgarcia", "hauler2");
        // The detector is read from a private field of the dashboard.
        InMotionDetector detector = ReflectionHelpers.getField(dashboard, "mInMotionDetector");
        // The test waits until the detector reports its GPS as active, before any fix is sent.
        assertTrue(ProgramDriver.waitFor(() -> (Boolean) ReflectionHelpers.getField(detector, "mGpsActive")));

        LocationManager locations = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
        // Three fixes at 12 m/s, about 43 km/h, each with 5 m accuracy.
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setSpeed(12f);
            fix.setAccuracy(5f);
            // The main looper's clock moves 2 s forward before each fix, and the fix's time fields
            // are set afterwards so that they match the moved clock.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            ProgramDriver.waitFor(() -> true);
        }
        DialogFragment lock = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(InMotionLockDialog.FRAGMENT_TAG);
        // The null check comes first, so a missing dialog fails the assertion instead of throwing.
        assertTrue(lock != null && lock.getDialog().isShowing());
        assertEquals(InMotionState.LOCKED_STATUS_UNKNOWN, dashboard.getInMotionState());
        assertEquals(dashboard.getString(R.string.inmotion_status_unknown),
                ((TextView) lock.getDialog().findViewById(R.id.dialog_inmotion_text)).getText().toString());

        lock.getDialog().findViewById(R.id.inmotion_consent_action).performClick();
        // The stored preference value is the name of the LOCKED_STATUS_UNKNOWN state.
        assertEquals("LOCKED_STATUS_UNKNOWN",
                PreferenceManager.getDefaultSharedPreferences(dashboard).getString("PREF_INMOTION_CONSENT", null));
        ConversationManager conversations = ((Application) dashboard.getApplication()).getObjectGraph().get(ConversationManager.class);
        // The DAO session is a private field of the conversation manager.
        AbstractDaoSession session = ReflectionHelpers.getField(conversations, "mSession");
        assertTrue(ProgramDriver.waitFor(() -> {
            java.util.List<MotionAgreement> saved = session.loadAll(MotionAgreement.class);
            // Exactly one agreement must be saved, and it must carry a hash.
            return saved.size() == 1 && saved.get(0).getHash() != null;
        }));
    }
}
