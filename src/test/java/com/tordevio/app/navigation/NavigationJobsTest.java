package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tordevio.app.Prefs;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.sdk.util.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
    /** Signs in from a fresh sign-in screen, past any screen the program asked for before. */
    private static DashboardActivity signIn(String user, String password) throws Exception {
        com.tordevio.app.LoginActivity login = ProgramDriver.startLogin();
        while (org.robolectric.Shadows.shadowOf(login.getApplication()).getNextStartedActivity() != null) {
        }
        return (DashboardActivity) ProgramDriver.signIn(login, user, password);
    }


    @Test
    public void menuOpensNavigationAndTheHereGateHolds() throws Exception {
        DashboardActivity dashboard = signIn("jsmith", "trucker1");
        Action navigation = null;
        for (Action action : Prefs.getIdentity(dashboard).getFlattenedMenu()) {
            if (action.getType() == Action.Type.NAVIGATION) {
                navigation = action;
            }
        }
        dashboard.onItemClicked(null, 0, null, new DrawerItem((com.tordevio.app.Application) dashboard.getApplication(), navigation));
        Intent intent = org.robolectric.Shadows.shadowOf(dashboard.getApplication()).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        NavigationActivity screen = controller.get();
        ShadowLooper.idleMainLooper();
        // Without credentials the engine reports them missing: no map, no navigation manager, no route.
        for (String field : new String[] {"map", "mNavigationManager", "currentRoute"}) {
            assertNull(field, ReflectionHelpers.getField(screen, field));
        }
        controller.pause().stop().destroy();
        assertFalse(screen.mEventBus.isRegistered(screen));
    }

    @Test
    public void stopsShowNoNavigationButtonWithoutHereCredentials() throws Exception {
        DashboardActivity dashboard = signIn("jsmith", "trucker1");
        Intent intent = new Intent(dashboard, LoadDetailActivity.class).putExtra(LoadDetailActivity.ARG_LOAD_ID, "L-1001");
        LoadDetailActivity detail = ProgramDriver.start(LoadDetailActivity.class, intent);
        assertTrue(ProgramDriver.waitFor(() -> detail.findViewById(R.id.button_navigation) != null));
        assertEquals(View.GONE, detail.findViewById(R.id.button_navigation).getVisibility());
    }
}
