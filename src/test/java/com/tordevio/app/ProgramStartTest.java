/*
 * Checks that the sign-in screen shows the labels from the app config that the test server seeds
 * under "auth": the username hint and the two link texts must each equal a string in that seed's
 * "config" object.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    @Test
    public void launcherShowsTheLabelsOfTheServersAppConfig() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        // The expected texts come from the same seed the server serves, so the test follows any
        // change to that data.
        JsonObject config = ProgramDriver.server().seed("auth").getAsJsonObject("config");

        assertEquals(config.get("username_label").getAsString(),
                ((EditText) login.findViewById(R.id.username)).getHint().toString());
        assertEquals(config.get("login_help_label").getAsString(),
                ((TextView) login.findViewById(R.id.link_login_help)).getText().toString());
        assertEquals(config.get("reset_password_label").getAsString(),
                ((TextView) login.findViewById(R.id.link_reset_passwod)).getText().toString());
    }
}
