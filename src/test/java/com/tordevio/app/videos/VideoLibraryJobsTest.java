/*
 * Drives the app as a user through ProgramDriver: it signs in as jsmith, opens the Videos menu and
 * checks the video library list, the hand-off to the player and the hand-off of a PDF to the web
 * viewer. Watching a video is expected to do two things. It fills the row's progress bar: 50 after
 * leaving the player early, 100 after a complete result. It also reaches the server as a
 * video_event entity. events() reads those entities back. It walks the server's /sync hash tree to
 * gather every uuid, then asks PUT /sync/ for all of them and keeps jsmith's events of one type.
 */
package com.tordevio.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.WebDetailActivity;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void watchedVideoSavesItsEventAndProgressAndSyncsIt() throws Exception {
        VideoLibraryActivity library = (VideoLibraryActivity) ProgramDriver.openMenu(ProgramDriver.signIn("jsmith", "trucker1"), "Videos");
        RecyclerView list = (RecyclerView) library.findViewById(R.id.video_recycler);
        // The adapter is filled asynchronously, so the item count is polled rather than read once;
        // rows 1 and 2 are the two checked below.
        assertTrue(ProgramDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        assertEquals("Safety videos", library.getSupportActionBar().getTitle().toString());
        // Sorted by their sort value: the video (1) before the PDF (2).
        assertEquals("Winter driving", title(row(list, 1)));
        assertEquals("Pre-trip inspection checklist", title(row(list, 2)));

        // Counting first makes the later check look for exactly one new partial event, whatever
        // earlier tests or runs left on the server.
        int before = events("partial").size();
        row(list, 1).performClick();
        // Robolectric records the activity started for result instead of launching it, so the
        // player is started by hand from that recorded intent.
        ShadowActivity.IntentForResult play = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), play.intent.getComponent().getClassName());
        // The user leaves the player early: a partial view.
        VideoActivity player = ProgramDriver.start(VideoActivity.class, play.intent);
        assertEquals(library, ProgramDriver.back());

        // The progress bar is read from a freshly bound row on every poll, so each poll sees the
        // adapter's current data rather than a stale view.
        assertTrue(ProgramDriver.waitFor(() -> progress(row(list, 1)) == 50));
        assertTrue(ProgramDriver.waitFor(() -> events("partial").size() == before + 1));
        // events() sorts oldest first, so with exactly one new event it sits at index before.
        assertEquals("winter-driving", events("partial").get(before).get("video_uuid").getAsString());
    }

    @Test
    public void completeViewFillsTheProgressAndPdfOpensInTheWebViewer() throws Exception {
        VideoLibraryActivity library = (VideoLibraryActivity) ProgramDriver.openMenu(ProgramDriver.signIn("jsmith", "trucker1"), "Videos");
        RecyclerView list = (RecyclerView) library.findViewById(R.id.video_recycler);
        assertTrue(ProgramDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));

        int before = events("complete").size();
        row(list, 1).performClick();
        ShadowActivity.IntentForResult play = shadowOf(library).getNextStartedActivityForResult();
        // Builds the result a player would return after a full view: COMPLETE, plus the same video
        // id the library passed in (0 if that extra were absent).
        Intent result = new Intent().putExtra(VideoActivity.COMPLETION_EXTRA, VideoActivity.COMPLETE)
                .putExtra(VideoActivity.VIDEO_ID, play.intent.getLongExtra(VideoActivity.VIDEO_ID, 0));
        // Delivered as RESULT_OK for the recorded intent, so the library handles it as the
        // player's answer.
        shadowOf(library).receiveResult(play.intent, Activity.RESULT_OK, result);
        assertTrue(ProgramDriver.waitFor(() -> progress(row(list, 1)) == 100));
        assertTrue(ProgramDriver.waitFor(() -> events("complete").size() == before + 1));

        row(list, 2).performClick();
        ShadowActivity.IntentForResult open = shadowOf(library).getNextStartedActivityForResult();
        // Row 2 is the PDF, which goes to the web viewer under its own request code rather than to
        // the player.
        assertEquals(VideoLibraryActivity.PDF_VIEWER_REQUEST_CODE, open.requestCode);
        WebDetailActivity viewer = ProgramDriver.start(WebDetailActivity.class, open.intent);
        String pdf = open.intent.getStringExtra(WebDetailActivity.URL_EXTRA);
        assertTrue(pdf.endsWith("/media/videos/pre-trip.pdf"));
        WebView web = (WebView) ProgramDriver.find(viewer.getWindow().getDecorView(), v -> v instanceof WebView);
        // The WebView does not load the PDF address directly; the loaded URL must end with url=
        // followed by the Uri-encoded PDF address.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("url=" + Uri.encode(pdf)));
    }

    /**
     * Creates and binds a new holder for the position instead of reading the list's laid-out
     * children, so it works before any layout and always reflects the adapter's current data.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.video_title)).getText().toString();
    }

    private static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.video_progress)).getProgress();
    }

    /** jsmith's video events of this type on the server, oldest first. */
    private static List<JsonObject> events(String type) {
        List<JsonObject> found = new ArrayList<>();
        List<String> uuids = new ArrayList<>();
        // First collects every entity uuid on the server, then the PUT below names each one with a
        // null value to get their contents back.
        collect("/sync", uuids);
        JsonObject body = new JsonObject();
        for (String uuid : uuids) {
            body.add(uuid, null);
        }
        // The response's entities object maps each key to an entity with a type and a properties
        // object; only video_event entities of the asked type are kept, and their properties are
        // returned.
        for (Map.Entry<String, JsonElement> e : call("PUT", "/sync/", body.toString()).getAsJsonObject("entities").entrySet()) {
            JsonObject entity = e.getValue().getAsJsonObject();
            JsonObject props = entity.getAsJsonObject("properties");
            if (entity.get("type").getAsString().equals("video_event") && type.equals(props.get("video_event_type").getAsString())) {
                found.add(props);
            }
        }
        // created_at values are compared as plain strings.
        found.sort((a, b) -> a.get("created_at").getAsString().compareTo(b.get("created_at").getAsString()));
        return found;
    }

    /**
     * Walks the hash tree depth-first: a node with hashes is a leaf whose keys are uuids; any
     * other node lists subtrees, each fetched by its own path.
     */
    private static void collect(String path, List<String> uuids) {
        JsonObject tree = call("GET", path, null);
        if (tree.has("hashes")) {
            uuids.addAll(tree.getAsJsonObject("hashes").keySet());
        } else {
            for (JsonElement subtree : tree.getAsJsonArray("subtrees")) {
                collect(subtree.getAsJsonObject().get("path").getAsString(), uuids);
            }
        }
    }

    private static JsonObject call(String method, String path, String body) {
        try {
            // The token is registered again on every call before the request, so each request
            // carries a token the server knows for jsmith.
            ProgramDriver.server().addToken("videos-test", "jsmith");
            HttpURLConnection c = (HttpURLConnection) new URL(ProgramDriver.server().getUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Token token=videos-test");
            // Only requests with a body turn on output; GET passes null and sends none.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
