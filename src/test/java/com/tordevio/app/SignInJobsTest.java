/*
 * Runs the sign-in screen against the test server. It covers the config's help and terms links, a
 * seed user's sign-in through to the dashboard, the terms box, a wrong password, a missing config,
 * an unreachable server, a push registration failure and a session the server drops. Error cases
 * are seen through alert dialogs: waitForAlert keeps the latest dialog from before the action and
 * waits for a different one that is showing. Tests that repoint the base URL property set it back
 * to the server's URL in a finally block, so later tests reach the server again.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    /**
     * System property holding the server base URL, switched by the error tests and restored
     * afterwards.
     */
    private static final String BASE_URL = "tordevio.base.url";

    /** The config's links, then sign-in with the seed user: the dashboard, and the document service's sign-in after it. */
    @Test
    public void seedUserSignsInToTheDashboardAndTheDocumentService() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        String base = ProgramDriver.server().getUrl();
        login.findViewById(R.id.link_login_help).performClick();
        // Each link starts a WebActivity whose URL extra is the server's base URL plus the page
        // path.
        assertEquals(base + "/pages/login-help.html", shadowOf(login).getNextStartedActivity().getStringExtra(WebActivity.URL_EXTRA));
        login.findViewById(R.id.termsAndConditionsLink).performClick();
        assertEquals(base + "/pages/terms.html", shadowOf(login).getNextStartedActivity().getStringExtra(WebActivity.URL_EXTRA));

        Activity next = ProgramDriver.signIn(login, "jsmith", "trucker1");

        assertTrue(next instanceof DashboardActivity);
        // The document service sign-in finishes after the dashboard opens, so the test waits for
        // the stored identity to report it.
        assertTrue(ProgramDriver.waitFor(() -> {
            Authentication auth = Prefs.getIdentity(login);
            return auth != null && auth.isDriveAxleAuthenticated();
        }));
        assertEquals("jsmith", Prefs.getIdentity(login).getUsername());
    }

    @Test
    public void theTermsBoxMustBeTickedBeforeSigningIn() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        ((EditText) login.findViewById(R.id.username)).setText("jsmith");
        ((EditText) login.findViewById(R.id.password)).setText("trucker1");
        assertEquals(View.VISIBLE, login.findViewById(R.id.termsCheckBox).getVisibility());
        login.findViewById(R.id.login).performClick();
        // The condition never holds, so this call only waits out the driver's wait and lets any
        // sign-in work run; its result is ignored.
        ProgramDriver.waitFor(() -> false);

        // With the box unticked, the form stays shown and no identity is stored.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertFalse(Prefs.hasIdentity(login));

        // The terms page opens before any sign-in, with no drawer behind its Up button.
        login.findViewById(R.id.termsAndConditionsLink).performClick();
        WebActivity terms = (WebActivity) ProgramDriver.startNext();
        assertFalse(terms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndOffersAReset() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        // The latest dialog from before the action, so waitForAlert skips any earlier one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ProgramDriver.typeAndSignIn(login, "jsmith", "wrong");

        AlertDialog alert = waitForAlert(before);
        String shown = ProgramDriver.describe(alert.getWindow().getDecorView());
        // The expected text is the seed's bad_login_message, and the shown text doubles as the
        // assertion message, so a failure prints what the dialog held.
        assertTrue(shown, shown.contains(ProgramDriver.server().seed("auth").get("bad_login_message").getAsString()));
        assertTrue(shown, shown.contains("Reset password"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertFalse(Prefs.hasIdentity(login));
    }

    /** Without the app config the screen can't go on: its alert closes it. */
    @Test
    public void aFailedConfigEndsTheSignInScreen() throws Exception {
        String base = ProgramDriver.server().getUrl();
        try {
            // Points the app at a path under the server with no config, so the config request
            // fails when the screen starts.
            System.setProperty(BASE_URL, base + "/missing");
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            LoginActivity login = ProgramDriver.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            AlertDialog alert = waitForAlert(before);
            assertTrue(ProgramDriver.describe(alert.getWindow().getDecorView()).contains(login.getString(R.string.label_app_config_error)));
            // Confirming the alert must finish the activity, and waitFor polls isFinishing until
            // it does.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(ProgramDriver.waitFor(login::isFinishing));
        } finally {
            // Restored even when an assertion fails, since the property is global and later tests
            // need the real server.
            System.setProperty(BASE_URL, base);
        }
    }

    /** The other error paths LoginActivity handles: an unreachable server, push registration that can't work. */
    @Test
    public void signInErrorPaths() throws Exception {
        String base = ProgramDriver.server().getUrl();
        LoginActivity login = ProgramDriver.startLogin();
        try {
            // Switched after the screen has started, so the sign-in request goes to a local port
            // expected to refuse the connection.
            System.setProperty(BASE_URL, "http://127.0.0.1:1");
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            ProgramDriver.typeAndSignIn(login, "jsmith", "trucker1");
            AlertDialog alert = waitForAlert(before);
            assertTrue(ProgramDriver.describe(alert.getWindow().getDecorView()).contains(login.getString(R.string.label_sign_in_error)));
            // After the error, the form is shown again so the user can retry.
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        } finally {
            System.setProperty(BASE_URL, base);
        }

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Posted on the default EventBus while the sign-in screen is still started, so that screen
        // answers with the compatibility alert.
        EventBus.getDefault().post(new RegistrationFailedEvent(new Exception("no push"), ConnectionResult.INTERNAL_ERROR));
        AlertDialog alert = waitForAlert(before);
        assertTrue(ProgramDriver.describe(alert.getWindow().getDecorView()).contains("not compatible with Push notifications"));
    }

    /** Each resume verifies the session; one the server no longer accepts ends on the sign-in screen with its message. */
    @Test
    public void aSessionTheServerNoLongerAcceptsLogsOutOnResume() throws Exception {
        assertNotNull(ProgramDriver.signIn("mgarcia", "hauler2"));
        // Waits for the document service sign-in; a fresh dashboard is then built and given time
        // for its start-up work before the session is revoked.
        ProgramDriver.waitFor(() -> Prefs.hasIdentity(RuntimeEnvironment.getApplication())
                && Prefs.getIdentity(RuntimeEnvironment.getApplication()).isDriveAxleAuthenticated());
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        ProgramDriver.waitFor(() -> false);
        assertTrue(Prefs.hasIdentity(dashboard.get()));

        // Removing the token on the server makes the next check of the session fail, and pausing
        // then resuming the dashboard triggers that check.
        ProgramDriver.server().removeToken(Prefs.getIdentity(dashboard.get()).getToken());
        dashboard.pause().resume();

        assertTrue(ProgramDriver.waitFor(() -> !Prefs.hasIdentity(dashboard.get())));
        Intent next;
        // Skips started intents until one carries ARG_MESSAGE; the asserts after it check that one
        // was found and that it targets LoginActivity.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !next.hasExtra(LoginActivity.ARG_MESSAGE));
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Starting LoginActivity from that intent must show its message in an alert.
        ProgramDriver.start(LoginActivity.class, next);
        AlertDialog alert = waitForAlert(before);
        assertTrue(ProgramDriver.describe(alert.getWindow().getDecorView()).contains("Your session has expired"));
    }

    /**
     * Waits until the latest alert differs from before and is showing, then returns it. When
     * before is null because no dialog has shown yet, any showing dialog counts. If the wait
     * fails, the assertion fails the test.
     */
    private static AlertDialog waitForAlert(AlertDialog before) {
        assertTrue(ProgramDriver.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != before && latest.isShowing();
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
