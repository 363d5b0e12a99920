/*
 * Robolectric tests of the navigation entry point as a signed-in driver sees it, with no map
 * engine credentials present. One test taps the Navigation row in the dashboard's drawer list and
 * starts the resulting intent through a full lifecycle. It then checks that the screen built
 * nothing and that it drops its event bus registration on destroy. The other test checks that a
 * load's detail screen hides its navigation button.
 */
package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.action.DrawerListFragment;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.loads.LoadDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
    /**
     * JUnit runs this after each test, failed or not, so the event bus state a test set up through
     * ProgramDriver is dropped before the next test.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void menuOpensNavigationAndTheHereGateHolds() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Stays null unless a drawer row labelled "Navigation" is found and clicked; the assertion
        // below reads its component.
        Intent intent = null;
        for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
            // Only DrawerListFragment pages have a list to scan; for any other fragment items is
            // null, so the inner loop ends at once.
            ListView items = page instanceof DrawerListFragment ? ((DrawerListFragment) page).getListView() : null;
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if ("Navigation".equals(((DrawerItem) items.getItemAtPosition(i)).getLabel())) {
                    items.performItemClick(null, i, i);
                    // Robolectric records the activity the click starts instead of launching it;
                    // this takes that recorded intent.
                    intent = shadowOf(dashboard).getNextStartedActivity();
                }
            }
        }
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());

        // setup() drives the screen through create, start and resume with the intent the drawer
        // produced.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        NavigationActivity screen = controller.get();
        // Runs the work posted to the main looper during startup, so it has finished before the
        // fields are read.
        ShadowLooper.idleMainLooper();
        // Without credentials the engine reports them missing: no map, no navigation manager, no route.
        for (String field : new String[] {"map", "mNavigationManager", "currentRoute"}) {
            // The fields are read by reflection, and each field name is the assertion message, so
            // a failure names the field that was set.
            assertNull(field, ReflectionHelpers.getField(screen, field));
        }
        controller.pause().stop().destroy();
        assertFalse(screen.mEventBus.isRegistered(screen));
    }

    @Test
    public void stopsShowNoNavigationButtonWithoutHereCredentials() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        Intent intent = new Intent(dashboard, LoadDetailActivity.class).putExtra(LoadDetailActivity.ARG_LOAD_ID, "L-1001");
        LoadDetailActivity detail = ProgramDriver.start(LoadDetailActivity.class, intent);
        // Waits until the load detail has inflated the button, so the visibility check below does
        // not read a missing view.
        assertTrue(ProgramDriver.waitFor(() -> detail.findViewById(R.id.button_navigation) != null));
        assertEquals(View.GONE, detail.findViewById(R.id.button_navigation).getVisibility());
    }
}
