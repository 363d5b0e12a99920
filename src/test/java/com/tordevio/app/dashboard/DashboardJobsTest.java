/*
 * Robolectric tests that sign in through ProgramDriver, land on the DashboardActivity and check
 * its fragment cards. They check the text each card fills in from the test server, the rescan
 * count on the load card after a visit to the load list, and which activity each card's link
 * starts. card finds a card's view by fragment tag, and footer narrows that to the card's footer
 * action view. assertOpens clicks a view and pops the next started intent from the activity's
 * Robolectric shadow. ProgramDriver.dropEventBus runs after every test.
 */
package com.tordevio.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.StopMapActivity;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.inject.InjectingApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * JUnit calls this after every test method in the class, whether the test passed or failed.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    /** One card per item of the user's dashboard, each filled with what the server holds. */
    @Test
    public void everyCardOfTheUsersDashboardIsFilledFromTheServer() throws Exception {
        // signIn hands back the dashboard activity that every later lookup in this test starts
        // from.
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Pairs of card title and expected content. The order is only for reading, because each
        // string is checked on its own with contains.
        String[] expected = {
                "My Loads", "Acme Foods",                               // loads: the current load
                "Messages", "Thanks. Unload at door 7, then send Delivered.", // latest conversation
                "News", "Winter storm ahead",                           // newest news item
                "To-Dos", "Winter driving safety",                      // open to-dos
                "Payroll", "$31,907.55",                                // the item's summary
                "My Truck", "2021 Freightliner Cascadia, 53' dry van",  // the truck
                "Safety First", "Check your tire pressure before every trip.", // info text
        };
        View root = dashboard.getWindow().getDecorView();
        // The result of waitFor is not asserted here. Instead the loop below names each missing
        // text and puts the whole screen description in the failure message.
        ProgramDriver.waitFor(() -> ProgramDriver.showsAll(root, expected));
        String shown = ProgramDriver.describe(root);
        for (String text : expected) {
            assertTrue(text + " missing from:\n" + shown, shown.contains(text));
        }
    }

    /** Back from the loads, whose screen syncs the rescan requests, the load card counts the current load's. */
    @Test
    public void theLoadCardCountsTheCurrentLoadsRescanRequests() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Clicking the loads card's footer starts the load list, and startNext hands back that
        // started activity.
        footer(dashboard, "TAG_LOADS_ITEM").performClick();
        assertTrue(ProgramDriver.startNext() instanceof LoadListActivity);
        // The RescanManager is looked up in the application's object graph, so the test can read
        // the requests that the load screen syncs. The request for load 101 must exist before the
        // test goes back.
        RescanManager rescans = ((InjectingApplication) dashboard.getApplication()).getObjectGraph().get(RescanManager.class);
        assertTrue(ProgramDriver.waitFor(() -> rescans.getRequest("101") != null));
        // back must return the same dashboard instance that signIn gave, now on top again.
        assertEquals(dashboard, ProgramDriver.back());
        View root = dashboard.getWindow().getDecorView();
        // The message argument is computed before the wait starts. On failure it therefore shows
        // the screen as it was on return, not as it was after waiting.
        assertTrue(ProgramDriver.describe(root),
                ProgramDriver.waitFor(() -> ProgramDriver.describe(root).contains("Rescan requests (1)")));
    }

    /** Each card's links open their screens. */
    @Test
    public void eachCardsLinksOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        View root = dashboard.getWindow().getDecorView();
        // The test waits until the truck link, the news item, the latest message and a visible
        // load layout are all present, so that each card has its data before any click. The result
        // is not asserted, so a missing view shows up later as a failed click or a null.
        ProgramDriver.waitFor(() -> ProgramDriver.describe(root).contains("View truck")
                && ProgramDriver.describe(root).contains("Winter storm ahead")
                && ProgramDriver.describe(root).contains("Thanks. Unload")
                && root.findViewById(R.id.layout_load).getVisibility() == View.VISIBLE);

        // Each assertOpens call consumes exactly one started intent. The load layout inside the
        // card opens the detail screen, while the card's footer opens the whole list.
        assertOpens(dashboard, card(dashboard, "TAG_LOADS_ITEM").findViewById(R.id.layout_load), LoadDetailActivity.class);
        assertOpens(dashboard, footer(dashboard, "TAG_LOADS_ITEM"), LoadListActivity.class);
        assertOpens(dashboard, card(dashboard, "TAG_MESSAGES_ITEM").findViewById(R.id.layout_message_1_frame), ConversationDetailActivity.class);
        assertOpens(dashboard, footer(dashboard, "TAG_MESSAGES_ITEM"), ConversationListActivity.class);
        assertOpens(dashboard, footer(dashboard, "TAG_NEWS_ITEM"), NewsListActivity.class);
        assertOpens(dashboard, footer(dashboard, "TAG_TODO_ITEM"), TodoListActivity.class);
        assertOpens(dashboard, card(dashboard, "TAG_PAYROLL_ITEM").findViewById(R.id.payroll_layout), PaycheckListActivity.class);
        assertOpens(dashboard, footer(dashboard, "TAG_MY_TRUCK_ITEM"), StopMapActivity.class);
    }

    /**
     * findFragmentByTag returns null for an unknown tag, and getView returns null before the
     * fragment's view exists. Either case ends in a NullPointerException here.
     */
    private static View card(DashboardActivity dashboard, String tag) {
        return dashboard.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Every card uses the same footer id, so the search starts from the card's own view in order
     * to get that card's footer.
     */
    private static View footer(DashboardActivity dashboard, String tag) {
        return card(dashboard, tag).findViewById(R.id.layout_dashboard_footer_action);
    }

    /**
     * performClick returns true only when the view has a click listener. getNextStartedActivity
     * removes the intent it returns, and it returns null when nothing was started.
     */
    private static void assertOpens(Activity from, View link, Class<? extends Activity> screen) {
        assertTrue(link.performClick());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
