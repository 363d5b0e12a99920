package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H19DebugTest {
    @Test
    public void a() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        dump("after startLogin", false);
        Activity next = ProgramDriver.signIn(login, "mgarcia", "hauler2");
        System.err.println("H19 signIn -> " + next + " " + (next == null ? "" : next.getIntent()));
        ProgramDriver.waitFor(() -> false);
        dump("after wait", true);
    }

    @Test
    public void b() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        dump("after startLogin", false);
        Activity next = ProgramDriver.signIn(login, "jsmith", "trucker1");
        System.err.println("H19 signIn -> " + next + " " + (next == null ? "" : next.getIntent()));
        ProgramDriver.waitFor(() -> false);
        dump("after wait", true);
    }

    private static void dump(String when, boolean take) {
        System.err.println("H19 " + when);
        Intent i;
        if (!take) {
            i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            System.err.println("H19   peek " + i + " " + (i == null ? "" : i.getExtras()));
            return;
        }
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.err.println("H19   " + i + " " + i.getExtras());
        }
    }
}
