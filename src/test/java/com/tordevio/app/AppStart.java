package com.tordevio.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the program in Robolectric against the stub server and prints what the screen
 * shows. With -Dstart.user and -Dstart.password it signs in as a user would and prints the screen
 * it reaches. Not a test (surefire's name patterns leave it out); see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        System.out.println("== Sign-in screen (stub server at " + ProgramDriver.server().getUrl() + ")");
        System.out.print(ProgramDriver.describe(login.getWindow().getDecorView()));
        String user = System.getProperty("start.user");
        if (user == null) {
            return;
        }
        Activity next = ProgramDriver.signIn(login, user, System.getProperty("start.password", ""));
        if (next == null) {
            System.out.println("== Still on the sign-in screen");
            android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing()) {
                System.out.print("[alert] " + ProgramDriver.describe(alert.getWindow().getDecorView()));
            }
            System.out.print(ProgramDriver.describe(login.getWindow().getDecorView()));
            return;
        }
        // Let the screen's loaders and requests come back before it is printed.
        long until = System.currentTimeMillis() + 3000;
        ProgramDriver.waitFor(() -> System.currentTimeMillis() > until);
        System.out.println("== " + next.getClass().getSimpleName() + ": " + next.getTitle());
        System.out.print(ProgramDriver.describe(next.getWindow().getDecorView()));
    }
}
