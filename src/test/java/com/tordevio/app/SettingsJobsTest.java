/*
 * Drives the settings screen under Robolectric. One test picks list values through the preference
 * fragment and reads them back from the default SharedPreferences. The other signs in, lets the
 * dashboard fill its data, then uses settings rows to open the software notices and to log out.
 * Rows are found by key in the fragment that SettingsActivity places in the content view.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.navigation.SoftwareNoticesActivity;
import com.tordevio.sdk.loads.LoadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    /** The settings store the values under the keys the app reads; the test mode needs developer options. */
    @Test
    public void theSettingsStoreWhatTheAppReads() {
        SettingsActivity settings = ProgramDriver.start(SettingsActivity.class, new Intent());
        PreferenceFragment fragment = fragment(settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        choose((ListPreference) fragment.findPreference(settings.getString(R.string.pref_key_temp_unit)), "C");
        assertEquals("C", prefs.getString(settings.getString(R.string.pref_key_temp_unit), "F"));
        ListPreference days = (ListPreference) fragment.findPreference(settings.getString(R.string.pref_key_document_visibility));
        // Before any choice, the document visibility list holds "30".
        assertEquals("30", days.getValue());
        choose(days, "7");
        // The list keeps its value as a string, and parsing checks that it is a whole number: "7"
        // gives 7.
        assertEquals(7, Integer.parseInt(prefs.getString(settings.getString(R.string.pref_key_document_visibility), null)));
        // findPreference gives null here, so the test mode row is absent from the fragment.
        assertNull(fragment.findPreference(settings.getString(R.string.pref_key_inmotion_test)));
    }

    /** From the settings: the software notices, and logout, which wipes the stored data. */
    @Test
    public void softwareNoticesAndLogoutFromTheSettings() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        LoadManager loads = ((Application) dashboard.getApplication()).getObjectGraph().get(LoadManager.class);
        // Waits until the load store holds a load, so the empty store checked after logout proves
        // a wipe rather than a store that was never filled.
        assertTrue(ProgramDriver.waitFor(() -> firstLoad(loads) != null));
        // Logout drops and recreates the tables, so the dashboard's syncs and loaders finish first:
        // each card shows what they brought.
        View cards = dashboard.getWindow().getDecorView();
        assertTrue(ProgramDriver.waitFor(() -> ProgramDriver.showsAll(cards, "Acme Foods", "Thanks. Unload",
                "Winter storm ahead", "Winter driving safety", "$31,907.55", "2021 Freightliner")));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
        // commit writes synchronously, so the value is stored before logout, and the later check
        // shows logout cleared it.
        prefs.edit().putString(dashboard.getString(R.string.pref_key_temp_unit), "C").commit();

        SettingsActivity settings = ProgramDriver.start(SettingsActivity.class, new Intent());
        PreferenceFragment fragment = fragment(settings);
        click(fragment, R.string.pref_key_software_notices);
        // The row only starts an intent, so the notices screen is started by hand from that intent
        // to check its text.
        Intent notices = shadowOf(settings).getNextStartedActivity();
        assertEquals(SoftwareNoticesActivity.class.getName(), notices.getComponent().getClassName());
        assertTrue(ProgramDriver.describe(ProgramDriver.start(SoftwareNoticesActivity.class, notices).getWindow().getDecorView())
                .contains(settings.getString(R.string.software_notices)));

        click(fragment, R.string.pref_key_logout);
        // The identity is cleared some time after the tap, so the test waits for that before
        // checking the rest.
        assertTrue(ProgramDriver.waitFor(() -> !Prefs.hasIdentity(dashboard)));
        assertNull(((Application) dashboard.getApplication()).getAuthentication());
        assertFalse(prefs.contains(dashboard.getString(R.string.pref_key_temp_unit)));
        // null here means getFirstLoad met an empty list, so the stored loads were wiped.
        assertNull(firstLoad(loads));
        Intent next;
        // Drains the application's queue of started activities up to the LoginActivity intent. If
        // none is queued, next ends null and the following assert fails with a
        // NullPointerException.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertTrue(next.getBooleanExtra(LoginActivity.ARG_FINISH, false));
    }

    /**
     * Gives the first load, or null when the store is empty and getFirstLoad throws
     * IndexOutOfBoundsException.
     */
    private static Object firstLoad(LoadManager loads) {
        try {
            return loads.getFirstLoad();
        } catch (IndexOutOfBoundsException none) {
            return null;
        }
    }

    /**
     * The settings live in the fragment placed in android.R.id.content; the cast fails if another
     * fragment sits there.
     */
    private static PreferenceFragment fragment(SettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What the list's dialog does with the picked entry. */
    private static void choose(ListPreference preference, String value) {
        // Fails the test if the value isn't one of the list's entry values, since a dialog could
        // not pick it.
        assertTrue(preference.findIndexOfValue(value) >= 0);
        preference.setValue(value);
    }

    /** What a tap on the row does (Preference.performClick, hidden in the SDK). */
    private static void click(PreferenceFragment fragment, int key) throws Exception {
        Preference preference = fragment.findPreference(fragment.getString(key));
        // Called by reflection with the fragment's root screen as argument; if the method is
        // missing, getMethod throws NoSuchMethodException and the test fails.
        Preference.class.getMethod("performClick", PreferenceScreen.class).invoke(preference, fragment.getPreferenceScreen());
    }
}
