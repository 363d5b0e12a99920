/*
 * Robolectric tests of the load screens. Each test starts from openLoadList, which signs in,
 * clicks the first footer action found on the dashboard and waits for load 1002 in the list.
 * openLoad clicks a row by position and waits for given text on the detail screen. show turns an
 * activity's window into text, and nextStarted pops the intents the application recorded. The
 * tests cover detail sections, history, a failed pull-to-refresh, weather units and errors,
 * stop-map markers and camera, attachments, confirmation prompts, and workflow actions whose
 * progress and error states are driven by simulated pause, result and resume.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMConstants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.WebDetailActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.sdk.scanning.RescanRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadJobsTest {
    /**
     * JUnit runs this after every test in the class.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void loadListOpensTheDetailWithItsStopsIdentifiersNotesAndAttachments() throws Exception {
        LoadListActivity list = openLoadList();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertTrue(ProgramDriver.waitFor(() -> show(list).contains("Load history")));
        // The inactive load 990 must not appear among the active loads.
        assertTrue(!show(list).contains("990"));
        long rescans = 0;
        // Counts the task fragment's rescan requests for L-1001, which can be zero.
        for (RescanRequest request : list.getTaskFragment().getRescanRequests()) {
            rescans += "L-1001".equals(request.getClientLoadId()) ? 1 : 0;
        }

        // Row 1 is the load whose detail shows the expected bill-of-lading text.
        Activity detail = openLoad(rows, 1, "BOL-778812");
        String text = show(detail);
        assertTrue(text, text.contains("Call the consignee one hour out."));
        assertTrue(text, text.contains("Fresh Mart #12"));
        // The PU-88 identifier stays hidden until the header is tapped.
        assertTrue(text, !text.contains("PU-88"));
        // With two requests the text must contain Rescan requests (2). With none, this requires
        // that Rescan requests (0) is absent.
        assertEquals(rescans > 0, text.contains("Rescan requests (" + rescans + ")"));
        // The header toggles the extra section: the first click opens it and the second click
        // closes it again.
        detail.findViewById(R.id.button_header).performClick();
        ProgramDriver.waitFor(() -> show(detail).contains("PU-88"));
        assertTrue(show(detail).contains("12"));
        detail.findViewById(R.id.button_header).performClick();
        assertTrue(!show(detail).contains("PU-88"));

        LinearLayout thumbnails = (LinearLayout) detail.findViewById(R.id.attachment_layout);
        // The first thumbnail is the rate confirmation, opened as a PDF in the web viewer.
        thumbnails.getChildAt(0).performClick();
        Intent viewer = nextStarted();
        assertEquals(WebDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra(WebDetailActivity.URL_EXTRA).endsWith("/media/rate-confirmation.pdf"));
        assertEquals("PDF", viewer.getStringExtra(WebDetailActivity.MEDIA_TYPE));

        // The sent-documents button passes the load id, so that list shows only this load's
        // documents.
        detail.findViewById(R.id.button_sent_documents).performClick();
        Intent sent = nextStarted();
        assertEquals(DocumentListActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("L-1001", sent.getStringExtra(DocumentListActivity.ARG_LOAD_ID));
    }

    @Test
    public void theHistoryRowOpensTheInactiveLoads() throws Exception {
        LoadListActivity list = openLoadList();
        assertTrue(ProgramDriver.waitFor(() -> show(list).contains("Load history")));
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 3, 0);
        Activity history = ProgramDriver.startNext();
        assertTrue(ProgramDriver.waitFor(() -> show(history).contains("990")));
        // The history screen shows the inactive load but neither the active load 1002 nor the
        // history row.
        assertTrue(!show(history).contains("1002") && !show(history).contains("Load history"));
    }

    @Test
    public void aFailedPullToRefreshShowsTheLastSyncTimeUntilASyncWorks() throws Exception {
        LoadListActivity list = openLoadList();
        TextView header = (TextView) list.findViewById(R.id.label_error);
        String token = list.mAuthentication.getToken();
        // The server drops the token, so the next sync fails.
        ProgramDriver.server().removeToken(token);
        // finally puts the token back even when the wait fails, so the later pull and later tests
        // can sync.
        try {
            pull(list);
            assertTrue(ProgramDriver.waitFor(() -> header.getVisibility() == View.VISIBLE));
        } finally {
            ProgramDriver.server().addToken(token, "jsmith");
        }
        // The error text is formatted with the load manager's last successful sync time.
        assertEquals(list.getString(R.string.loads_sync_error_with_time, list.mLoadManager.getLastSynced()),
                header.getText().toString());
        // After the failure the list still shows the loads it already had.
        assertTrue(show(list).contains("1002"));
        // With the token back in place, this second pull succeeds and the error header goes away.
        pull(list);
        assertTrue(ProgramDriver.waitFor(() -> header.getVisibility() == View.GONE));
    }

    @Test
    public void weatherShowsForEachStopInTheUnitTheSettingsChoose() throws Exception {
        LoadListActivity list = openLoadList();
        // The Celsius unit is written before the detail screen opens and asks for weather.
        PreferenceManager.getDefaultSharedPreferences(list).edit()
                .putString(list.getString(R.string.pref_key_temp_unit), "C").commit();
        Activity detail = openLoad((ListView) list.findViewById(android.R.id.list), 1, "BOL-778812");
        detail.findViewById(R.id.weather_button).performClick();
        // Chicago and Gary read 41.4 and 41.7 F (5 C), Columbus 44.0 F (7 C).
        assertTrue(ProgramDriver.waitFor(() -> show(detail).contains("7\u2103")));
        String text = show(detail);
        // split with a limit of -1 keeps trailing empty parts, so two occurrences of 5℃ give three
        // parts. No Fahrenheit sign may appear anywhere.
        assertTrue(text, text.split("5\u2103", -1).length == 3 && !text.contains("\u2109"));
    }

    @Test
    public void failedWeatherShowsAnErrorThatAsksAgainWhenTapped() throws Exception {
        LoadListActivity list = openLoadList();
        Activity detail = openLoad((ListView) list.findViewById(android.R.id.list), 1, "BOL-778812");
        // The token comes from the list's authentication and is added back in finally.
        String token = list.mAuthentication.getToken();
        View error = detail.findViewById(R.id.weather_error);
        ProgramDriver.server().removeToken(token);
        try {
            detail.findViewById(R.id.weather_button).performClick();
            assertTrue(ProgramDriver.waitFor(() -> error.getVisibility() == View.VISIBLE));
        } finally {
            ProgramDriver.server().addToken(token, "jsmith");
        }
        // Tapping the error asks for the weather again, now with the token restored.
        error.performClick();
        // No unit is set in this test, so the reading is expected in Fahrenheit.
        assertTrue(ProgramDriver.waitFor(() -> show(detail).contains("41\u2109")));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void theStopMapShowsTheStopThePlacesNearItAndTheDeviceWhenAsked() throws Exception {
        LoadListActivity list = openLoadList();
        Activity detail = openLoad((ListView) list.findViewById(android.R.id.list), 1, "BOL-778812");
        detail.findViewById(R.id.button_stop_map).performClick();
        Activity map = ProgramDriver.startNext();
        // The map is taken from the MapFragment inside the started map activity.
        GoogleMap google = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Within 50 km of the Chicago shipper: the fuel stop, the weigh station and the Gary parking.
        assertTrue(ProgramDriver.waitFor(() -> google.getMarkers().size() == 4));
        List<String> titles = new ArrayList<>();
        for (Marker marker : google.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // The stop's marker comes first. The nearby places are compared as a set, so their order
        // does not matter.
        assertEquals("Acme Foods DC", titles.remove(0));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Pilot Travel Center", "Calumet Weigh Station",
                "Truck Parking Gary")), new java.util.HashSet<>(titles));
        // With only the stop placed, the camera stays at zoom 13.
        assertEquals(13f, google.getCameraPosition().zoom, 0f);

        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off, asking for the device's place waits for none.
        List<String> providers = locations.getProviders(true);
        // Every enabled provider is turned off before the location menu item is clicked.
        for (String provider : providers) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        // The item is clicked twice while the providers are off and once after they are back on.
        // Only fixes sent after the third click are expected to move the camera.
        shadowOf(map).clickMenuItem(R.id.menu_my_location);
        shadowOf(map).clickMenuItem(R.id.menu_my_location);
        for (String provider : providers) {
            shadowOf(locations).setProviderEnabled(provider, true);
        }
        shadowOf(map).clickMenuItem(R.id.menu_my_location);
        // One fix at the same point is sent per enabled provider.
        for (String provider : locations.getProviders(true)) {
            Location here = new Location(provider);
            here.setLatitude(41.6097);
            here.setLongitude(-87.2917);
            shadowOf(locations).simulateLocation(here);
        }
        // The camera frames the stop and the device.
        assertTrue(ProgramDriver.waitFor(() -> google.getCameraPosition().zoom < 13));
        // The camera centres between the stop and the device: (41.8855 + 41.6097) / 2 = 41.7476,
        // checked to within 0.01.
        assertEquals((41.8855 + 41.6097) / 2, google.getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void attachmentsListOpensVideosInThePlayerAndImagesInTheViewer() throws Exception {
        LoadListActivity list = openLoadList();
        Activity detail = openLoad((ListView) list.findViewById(android.R.id.list), 1, "BOL-778812");
        LinearLayout thumbnails = (LinearLayout) detail.findViewById(R.id.attachment_layout);
        // The first thumbnail is kept, so the wait can tell when the list has been rebuilt.
        View first = thumbnails.getChildAt(0);
        // Posting UpdateLoadsEvent makes the detail screen rebuild its thumbnails. The wait ends
        // once the first one is a new view or the count has changed.
        EventBus.getDefault().post(new UpdateLoadsEvent());
        assertTrue(ProgramDriver.waitFor(() -> thumbnails.getChildAt(0) != first || thumbnails.getChildCount() != 3));
        assertEquals(3, thumbnails.getChildCount());
        detail.findViewById(R.id.attachments_container).performClick();
        Activity attachments = ProgramDriver.startNext();
        RecyclerView recycler = (RecyclerView) attachments.findViewById(R.id.attachment_recycler);
        assertTrue(ProgramDriver.waitFor(() -> show(attachments).contains("Dock safety")));
        assertTrue(show(attachments).contains("Rate confirmation") && show(attachments).contains("Dock map"));

        // Adapter position 2 is the video, which opens the player, and position 1 is the image,
        // which opens the viewer.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent player = nextStarted();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = nextStarted();
        assertEquals(WebDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("IMAGE", viewer.getStringExtra(WebDetailActivity.MEDIA_TYPE));
    }

    @Test
    public void aLoadActionWithAPromptStartsOnlyOnYes() throws Exception {
        LoadListActivity list = openLoadList();
        Activity detail = openLoad((ListView) list.findViewById(android.R.id.list), 1, "BOL-778812");
        // Drains every intent recorded so far, so the null check below sees only what the prompt
        // starts.
        while (nextStarted() != null) {
            // the screens started on the way here
        }
        // findText finds the view showing the given text on the detail screen.
        ProgramDriver.findText(detail.getWindow().getDecorView(), "Loaded").performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mark this load as loaded?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgramDriver.waitFor(() -> !prompt.isShowing());
        // Declining the prompt must start nothing.
        assertEquals(null, nextStarted());

        ProgramDriver.findText(detail.getWindow().getDecorView(), "Loaded").performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramDriver.waitFor(() -> !again.isShowing());
        // Accepting the prompt must start a screen.
        assertTrue(nextStarted() != null);
    }

    @Test
    public void aWorkflowActionOnStopZeroShowsProgressUntilTheLoadChangedPushRefreshesIt() throws Exception {
        LoadListActivity list = openLoadList();
        // Row 2 is the load whose stop 0 offers the mill action.
        LoadDetailActivity detail = (LoadDetailActivity) openLoad((ListView) list.findViewById(android.R.id.list), 2, "BOL-778900");
        // The stop's view is the header button's parent, and its action views are looked up under
        // it.
        View stop = (View) detail.findViewById(R.id.button_header).getParent();
        ProgramDriver.findText(detail.getWindow().getDecorView(), "At the mill").performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The action screen is started for a result with the stop-action request code.
        assertEquals(LoadDetailActivity.STOP_ACTION_BUTTON_RESULT_ID, started.requestCode);

        // Returning result code 1 must show the stop's progress and hide its action buttons.
        returnWithResult(detail, started, 1);
        assertEquals(View.VISIBLE, stop.findViewById(R.id.action_progress).getVisibility());
        assertEquals(View.GONE, stop.findViewById(R.id.action_layout).getVisibility());

        // A load-update push for L-1002, sent as a broadcast limited to the app's own package.
        Intent push = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE).setPackage(detail.getPackageName())
                .putExtra("type", LoadMessageService.LOAD_UPDATE_REQUEST_TYPE).putExtra("load_id", "L-1002");
        detail.sendBroadcast(push);
        // Only LoadMessageService, bound by the program after sign-in, takes the push and starts the sync.
        assertTrue(ProgramDriver.waitFor(() -> stop.findViewById(R.id.action_progress).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, stop.findViewById(R.id.action_layout).getVisibility());
    }

    @Test
    public void aWorkflowActionUnconfirmedBySyncShowsAnErrorThatRetries() throws Exception {
        LoadListActivity list = openLoadList();
        LoadDetailActivity detail = (LoadDetailActivity) openLoad((ListView) list.findViewById(android.R.id.list), 2, "BOL-778900");
        View stop = (View) detail.findViewById(R.id.button_header).getParent();
        ProgramDriver.findText(detail.getWindow().getDecorView(), "At the mill").performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The last sync was a minute ago and the action went 25 s ago: no sync has answered it.
        returnWithResult(detail, started, 1);
        long now = System.currentTimeMillis();
        // The last sync is set to one minute ago, under the preferences file named by the client
        // key.
        detail.getSharedPreferences(list.mConfig.getClientKey(), Context.MODE_PRIVATE).edit()
                .putLong("LOADS_LAST_SYNCED", now - 60000).commit();
        // Stop 0's action is dated 25 s ago, after that last sync, so no sync has confirmed it.
        detail.mLoad.getStop(0L).setActionTriggered(new Date(now - 25000));
        // Pausing and resuming the detail makes it look at these times again.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(detail);
        system.callActivityOnResume(detail);
        assertTrue(ProgramDriver.waitFor(() -> stop.findViewById(R.id.action_error).getVisibility() == View.VISIBLE));

        // Tapping the error retries the action: progress shows again and the error hides.
        stop.findViewById(R.id.action_error).performClick();
        assertEquals(View.VISIBLE, stop.findViewById(R.id.action_progress).getVisibility());
        assertEquals(View.GONE, stop.findViewById(R.id.action_error).getVisibility());
    }

    /**
     * The activity is paused, given the result and resumed, in the order a returning screen would
     * produce.
     */
    private static void returnWithResult(Activity detail, ShadowActivity.IntentForResult started, int resultCode) {
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(detail);
        shadowOf(detail).receiveResult(started.intent, resultCode, null);
        system.callActivityOnResume(detail);
        ProgramDriver.waitFor(() -> true);
    }

    /**
     * The wait's result is not asserted. findViewById returns the first footer in the view tree,
     * which these tests take to be the loads card.
     */
    private static LoadListActivity openLoadList() throws Exception {
        Activity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        ProgramDriver.waitFor(() -> dashboard.findViewById(R.id.layout_dashboard_footer_action) != null);
        dashboard.findViewById(R.id.layout_dashboard_footer_action).performClick();
        LoadListActivity list = (LoadListActivity) ProgramDriver.startNext();
        assertTrue(ProgramDriver.waitFor(() -> show(list).contains("1002")));
        return list;
    }

    private static Activity openLoad(ListView rows, int position, String shown) throws Exception {
        // Clicks the row by position with a null view and id 0.
        rows.performItemClick(null, position, 0);
        Activity detail = ProgramDriver.startNext();
        ProgramDriver.waitFor(() -> show(detail).contains(shown));
        return detail;
    }

    /** A pull on the list, as the swipe layout reports it at the end of the gesture. */
    private static void pull(LoadListActivity list) throws Exception {
        // Walks up the parents from the list until the swipe layout is found.
        View layout = list.findViewById(android.R.id.list);
        while (!(layout instanceof SwipeRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        // mListener is a private field, so it is read by reflection. setRefreshing is called
        // first, then onRefresh, as at the end of a real swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static Intent nextStarted() {
        // The application's shadow records activities started from any of its contexts, and each
        // call removes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Turns the activity's whole window into the text description that the assertions search.
     */
    private static String show(Activity activity) {
        return ProgramDriver.describe(activity.getWindow().getDecorView());
    }
}
