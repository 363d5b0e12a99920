/*
 * Hosts a preference screen in the activity's content area, with an up arrow that just finishes
 * the activity. The fragment injects itself by hand and loads the preferences XML. It then fills
 * the version summary from the injected config, points the notices entry at its screen and wires
 * logout to an EventBus post. It removes the developer category unless the build enables it.
 */
package com.tordevio.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.tordevio.app.navigation.SoftwareNoticesActivity;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * The user's settings (temperature unit, how long sent documents stay listed), the software
 * notices, logout and the app's version. The in-motion test mode is offered only in builds with
 * developer options. It is not covered by the in-motion lock, because the lock dialog itself can lead here.
 */
public class SettingsActivity extends InjectingActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation: after a recreation the framework restores the fragment, and
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Inject protected IConfig mConfig;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ((InjectingApplication) getActivity().getApplication()).inject(this);
            addPreferencesFromResource(R.xml.preferences);

            Preference version = findPreference(getString(R.string.pref_key_version));
            // Example: app name App and version 2.1 show as the summary "App 2.1".
            version.setSummary(mConfig.getAppName() + " " + mConfig.getAppVersion());

            findPreference(getString(R.string.pref_key_software_notices)).setIntent(
                    new Intent(getActivity(), SoftwareNoticesActivity.class));
            findPreference(getString(R.string.pref_key_logout)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Logout is posted on the default bus rather than an injected one, and
                            // the settings screen closes right after; the subscribers to
                            // LogoutEvent do the rest.
                            EventBus.getDefault().post(new LogoutEvent());
                            getActivity().finish();
                            return true;
                        }
                    });

            // The developer category's key has to exist in the preferences XML, because
            // findPreference is cast and removed here without a null check.
            if (!BuildConfig.ENABLE_DEV_OPTIONS) {
                getPreferenceScreen().removePreference(
                        (PreferenceCategory) findPreference(getString(R.string.pref_key_developer)));
            }
        }
    }
}
