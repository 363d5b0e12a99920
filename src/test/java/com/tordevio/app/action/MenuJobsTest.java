/*
 * Checks how menu actions become screens. The drawer's pages are compared with the menu the test
 * server seeds for a user. ActionHelper.buildIntentForAction is run on hand-built actions to check
 * the activity each type targets, its extras, and the cases that give null. Actions are built from
 * JSON through Gson, drawer pages are read from the arguments of the pager adapter's fragments,
 * and taps go straight to DashboardActivity.onItemClicked.
 */
package com.tordevio.app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.SettingsActivity;
import com.tordevio.app.WebActivity;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.sdk.util.Action;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    /** The drawer holds the user's menu; a submenu opens its page. */
    @Test
    public void theDrawerShowsTheUsersMenuAndOpensScreensAndSubmenus() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Waits for the document service sign-in before reading the drawer; the wait's result
        // isn't asserted.
        ProgramDriver.waitFor(() -> com.tordevio.app.Prefs.getIdentity(dashboard).isDriveAxleAuthenticated());
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager_drawer);
        List<String> expected = new ArrayList<>();
        JsonElement submenu = null;
        // The expected root labels are the seed user's menu labels in order. The last item of type
        // submenu is kept for the second half, and if there is none the later call on submenu
        // throws a NullPointerException.
        for (JsonElement item : ProgramDriver.server().seed("auth").getAsJsonObject("users").getAsJsonObject("jsmith")
                .getAsJsonObject("user").getAsJsonArray("menu")) {
            String type = item.getAsJsonObject().get("type").getAsString();
            expected.add(item.getAsJsonObject().get("label").getAsString());
            if (type.equals("submenu")) {
                submenu = item;
            }
        }
        // Page 0 of the drawer pager is the root menu.
        List<DrawerItem> root = items(pager, 0);
        assertEquals(expected, labels(root));

        // "My Loads" must be in the seeded menu, or click throws.
        click(dashboard, root, "My Loads");
        assertEquals(LoadListActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        click(dashboard, root, submenu.getAsJsonObject().get("label").getAsString());
        // Opening a submenu moves the pager to another page, so the current item is read instead
        // of a fixed index.
        List<DrawerItem> page = items(pager, pager.getCurrentItem());
        List<String> subLabels = new ArrayList<>();
        for (JsonElement item : submenu.getAsJsonObject().getAsJsonArray("items")) {
            subLabels.add(item.getAsJsonObject().get("label").getAsString());
        }
        assertEquals(subLabels, labels(page));
        click(dashboard, page, subLabels.get(0));
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), browser.getComponent().getClassName());
        // The first submenu entry must open the handbook page on the test server in WebActivity.
        assertEquals(ProgramDriver.server().getUrl() + "/pages/handbook.html", browser.getStringExtra(WebActivity.URL_EXTRA));
    }

    /** ActionHelper gives every action type the screen it opens. */
    @Test
    public void everyActionTypeOpensItsScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds an action type, its properties as JSON, and the activity its intent must
        // target. Some types appear twice because properties pick the screen: transaction-editor
        // with a form-code opens NewConversationFormActivity and without one
        // NewConversationActivity, and scan-flow with a metadata-form-code opens
        // DocumentPropertiesActivity instead of PageListActivity.
        Object[][] cases = {
                {"home", "{}", DashboardActivity.class},
                {"messages", "{}", ConversationListActivity.class},
                {"embedded-browser", "{\"url\": \"https://h/p\", \"authenticate\": true}", WebActivity.class},
                {"load-list", "{}", LoadListActivity.class},
                {"documents-list", "{}", DocumentListActivity.class},
                {"settings", "{}", SettingsActivity.class},
                {"transaction-editor", "{}", NewConversationActivity.class},
                {"transaction-editor", "{\"form-code\": \"CHAT\"}", NewConversationFormActivity.class},
                {"send-transaction", "{\"form-code\": \"CHAT\"}", NewConversationFormActivity.class},
                {"scan-flow", "{}", PageListActivity.class},
                {"scan-flow", "{\"metadata-form-code\": \"META\"}", DocumentPropertiesActivity.class},
                {"news", "{}", NewsListActivity.class},
                {"video-library", "{\"library\": \"safety\"}", VideoLibraryActivity.class},
                {"media-library", "{}", VideoLibraryActivity.class},
                {"screen", "{\"screen-code\": \"safety\"}", ScreenActivity.class},
                {"todo", "{}", TodoListActivity.class},
                {"payroll", "{}", PaycheckListActivity.class},
                {"navigation", "{}", NavigationActivity.class},
                {"hours-of-service", "{}", HOSActivity.class},
        };
        for (Object[] c : cases) {
            Intent intent = ActionHelper.buildIntentForAction(from, action((String) c[0], (String) c[1]), null);
            // The type and properties form the failure message, so a failing row names itself.
            assertEquals(c[0] + " " + c[1], ((Class<?>) c[2]).getName(), intent.getComponent().getClassName());
        }
        // The authenticate property must reach WebActivity as AUTHENTICATE_EXTRA.
        assertTrue(ActionHelper.buildIntentForAction(from, action("embedded-browser", "{\"url\": \"https://h/p\", \"authenticate\": true}"), null)
                .getBooleanExtra(WebActivity.AUTHENTICATE_EXTRA, false));
        // send-transaction with a form code must ask the form screen to submit on its own.
        assertTrue(ActionHelper.buildIntentForAction(from, action("send-transaction", "{\"form-code\": \"CHAT\"}"), null)
                .getBooleanExtra("ARG_AUTO_SUBMIT", false));
        // With no form code, send-transaction gives no intent.
        assertNull(ActionHelper.buildIntentForAction(from, action("send-transaction", "{}"), null));
    }

    /** The telephone action dials its number, or says the device can't call. */
    @Test
    public void theTelephoneActionDialsItsNumber() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Action call = action("telephone", "{\"telephone-number\": \"555-0100\"}");

        // The shadow package manager sets the telephony feature, so both branches run on the same
        // activity.
        shadowOf(from.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent dial = ActionHelper.buildIntentForAction(from, call, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into a tel: URI as given, e.g. 555-0100 becomes tel:555-0100.
        assertEquals("tel:555-0100", dial.getDataString());

        shadowOf(from.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // Without telephony there is no intent, and the latest toast carries the no-telephony
        // error.
        assertNull(ActionHelper.buildIntentForAction(from, call, null));
        assertEquals(from.getString(R.string.error_no_telephony), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds an Action through Gson with the fixed label L. type goes inside quotes unescaped and
     * properties is inserted raw, so properties must be valid JSON such as "{}".
     */
    private static Action action(String type, String properties) {
        return new Gson().fromJson("{\"type\": \"" + type + "\", \"label\": \"L\", \"properties\": " + properties + "}", Action.class);
    }

    /**
     * Reads a page's items from the ARG_ITEMS argument of the fragment the adapter gives for that
     * position.
     */
    private static List<DrawerItem> items(ViewPager pager, int page) {
        DrawerListFragment fragment = (DrawerListFragment) ((DrawerPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getArguments().getParcelableArrayList(DrawerListFragment.ARG_ITEMS);
    }

    /**
     * Labels in drawer order, for comparing with the seeded menu.
     */
    private static List<String> labels(List<DrawerItem> items) {
        List<String> labels = new ArrayList<>();
        for (DrawerItem item : items) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    /**
     * Taps the first item whose label matches exactly, calling onItemClicked with its position and
     * item and null for the other two arguments. A missing label throws an AssertionError that
     * lists the page's labels.
     */
    private static void click(DashboardActivity dashboard, List<DrawerItem> items, String label) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLabel().equals(label)) {
                dashboard.onItemClicked(null, i, null, items.get(i));
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + labels(items));
    }
}
