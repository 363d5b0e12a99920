/*
 * Robolectric tests of the news feature, run against the test server ProgramDriver provides. The
 * first test opens a headline from the News list and checks its detail, the web viewer its image
 * opens, and that the server records a read time. The second test opens one feed and checks the
 * row order and which thumbnail is clickable. It then marks everything read through the edit menu
 * and checks both items on the server. serverEntity reads properties straight from the server, so
 * these checks see the server's state rather than the app's copy.
 */
package com.tordevio.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.WebDetailActivity;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    /**
     * UUIDs of seeded news entities; serverEntity looks each one up on the server.
     */
    private static final String HEADLINE = "850d3e43-0033-4033-8000-000000000033";
    private static final String FUEL_CARD = "489e4ae1-0031-4031-8000-000000000031";
    private static final String SAFETY_AWARD = "e6d5c492-0032-4032-8000-000000000032";

    @Test
    public void newsItemOpensFromTheListAndItsReadMarkReachesTheServer() throws Exception {
        NewsListActivity list = (NewsListActivity) ProgramDriver.openMenu(ProgramDriver.signIn("jsmith", "trucker1"), "News");
        ListView rows = rows(list);
        // Row 0 of the News list is the headline whose read mark this test follows.
        assertEquals("Winter storm ahead", title(rows, 0).getText().toString());

        // Inflates row 0 afresh and clicks it; the row view itself handles the click and starts
        // the detail.
        rows.getAdapter().getView(0, null, rows).performClick();
        NewsDetailActivity detail = (NewsDetailActivity) ProgramDriver.startNext();
        assertTrue(ProgramDriver.waitFor(() -> ProgramDriver.describe(detail.getWindow().getDecorView())
                .contains("Heavy snow is expected across the Midwest on Friday.")));
        assertEquals("Winter storm ahead", detail.getTitle().toString());
        // Only opening the detail happens before this, and the read mark arrives asynchronously,
        // so the server is polled until read_at appears.
        assertTrue(ProgramDriver.waitFor(() -> serverEntity(HEADLINE).has("read_at")));

        // The image opens full size in the web viewer.
        detail.findViewById(R.id.video_thumbnail).performClick();
        // getNextStartedActivity pops the recorded intent, so a later call returns null unless
        // another activity is started.
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra(WebDetailActivity.URL_EXTRA).endsWith("/media/news/winter-storm-ahead.png"));

        // A tap elsewhere on the details opens nothing more.
        ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void readAllMarksTheFeedReadOnTheServer() throws Exception {
        Activity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Once the first sync is in, the dashboard's news card shows the headline.
        assertTrue(ProgramDriver.waitFor(() -> ProgramDriver.describe(dashboard.getWindow().getDecorView())
                .contains("Winter storm ahead")));
        // Starts the list directly on the company-news feed, without going through the menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
                .putExtra(NewsListActivity.ARG_NEWS_FEED_SLUG, "company-news");
        NewsListActivity list = ProgramDriver.start(NewsListActivity.class, intent);
        ListView rows = rows(list);
        assertEquals(2, rows.getCount());
        // Newest first; only the video's thumbnail opens the item with auto-play.
        View video = rows.getAdapter().getView(0, null, rows);
        View image = rows.getAdapter().getView(1, null, rows);
        assertEquals("Safety award", ((TextView) video.findViewById(R.id.news_item_title)).getText().toString());
        // hasOnClickListeners tells the clickable video thumbnail apart from the image one in row
        // 1.
        assertTrue(video.findViewById(R.id.video_thumbnail).hasOnClickListeners());
        assertFalse(image.findViewById(R.id.video_thumbnail).hasOnClickListeners());

        // Kept so the adapter swap that follows mark-all-read can be detected; the list gets a new
        // adapter when it reloads.
        Object before = rows.getAdapter();
        shadowOf(list).clickMenuItem(R.id.menu_action_edit);
        // Confirms the dialog that the edit menu item opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ProgramDriver.waitFor(() -> rows.getAdapter() != before));
        Typeface face = title(rows, 0).getTypeface();
        // A null typeface counts as not bold, so a plain title passes either way.
        assertFalse(face != null && face.isBold());
        assertTrue(ProgramDriver.waitFor(() -> serverEntity(FUEL_CARD).has("read_at")
                && serverEntity(SAFETY_AWARD).has("read_at")));
    }

    /**
     * Returns the list only once its adapter is set and it holds at least one row, so callers can
     * index rows at once.
     */
    private static ListView rows(NewsListActivity list) {
        ListView rows = list.getListFragment().getListView();
        assertTrue(ProgramDriver.waitFor(() -> rows.getAdapter() != null && rows.getCount() > 0));
        return rows;
    }

    private static TextView title(ListView rows, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works whether or not the list has been laid out.
        return (TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.news_item_title);
    }

    /** The server's properties of one of jsmith's entities (a PUT that sends nothing reads it). */
    static JsonObject serverEntity(String uuid) {
        // Wraps everything so that any failure surfaces as an unchecked exception; this lets the
        // waitFor lambdas call the method without a throws clause.
        try {
            // Registers its own token for jsmith, so the read does not depend on the app's session
            // token.
            ProgramDriver.server().addToken("news-test", "jsmith");
            // The sync path ends with the first character of the UUID, for example "/sync/8" for
            // HEADLINE; the body names the full UUID.
            HttpURLConnection c = (HttpURLConnection) new URL(ProgramDriver.server().getUrl() + "/sync/" + uuid.charAt(0)).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Token token=news-test");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"" + uuid + "\":null}").getBytes(StandardCharsets.UTF_8));
            }
            // The response nests the entity under entities, then its UUID, then properties.
            JsonObject properties = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entities").getAsJsonObject(uuid).getAsJsonObject("properties");
            // A JSON null read_at is removed, so has("read_at") is true only when a read time is
            // actually set.
            if (properties.has("read_at") && properties.get("read_at").isJsonNull()) {
                properties.remove("read_at");
            }
            return properties;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
