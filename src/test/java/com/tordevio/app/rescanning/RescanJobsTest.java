/*
 * Robolectric tests that drive rescan requests through the app against the seeded test server.
 * openDetail reaches a request the way a load screen does. Each test then declines the request,
 * answers it with a rescanned page, or receives it as a push and opens it from the notification.
 * onServer checks the outcome by clearing the cached requests and syncing again, so the answer
 * reflects what the server now holds. The rescan, document and push managers all come from the
 * application's object graph.
 */
package com.tordevio.app.rescanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.inject.InjectingApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Rescan requests as jsmith answers them: each test takes its own seeded request. */
@RunWith(RobolectricTestRunner.class)
public class RescanJobsTest {
    /**
     * JUnit runs this after each test so the event bus state left through ProgramDriver is
     * dropped.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }


    @Test
    public void requestOfALoadIsDeclinedWithAReason() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        Activity detail = openDetail("L-1001", "101");
        detail.findViewById(R.id.button_decline).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the third reason in the decline dialog's list; choosing it finishes the detail at
        // once.
        shadowOf(dialog).clickOnItem(2);
        assertTrue(detail.isFinishing());
        // Polled because the decline reaches the server asynchronously; onServer turns false once
        // request 101 is no longer returned.
        assertTrue(ProgramDriver.waitFor(() -> !onServer("101")));
    }

    @Test
    public void askedPagesAreSentAsThatRequestsRescan() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        Activity detail = openDetail("L-1002", "102");
        detail.findViewById(R.id.button_rescan).performClick();
        // Starts the activity the rescan button launched; the capture screen's intent is then read
        // from the application's recorded starts.
        ProgramDriver.startNext();
        Intent capture = shadowOf(app()).getNextStartedActivity();
        assertEquals(ImageCaptureActivity.class.getName(), capture.getComponent().getClassName());

        // What capture and crop leave behind (the scan flow's part): a page, and the way back.
        Document doc = ((com.tordevio.app.Application) app()).getCurrentDocument();
        // The current document must already be bound to request 102 before any page is added.
        assertEquals("102", doc.getRescanRequestId());
        File jpeg = new File(app().getFilesDir(), "rescan.jpg");
        // Writes a blank 40 by 60 RGB JPEG into the app's files directory to serve as the captured
        // image.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        DocumentPage page = new DocumentPage();
        page.inject((InjectingApplication) app());
        // The same file path is given for all three images of the set.
        page.setImageSet(new ImageSet(jpeg.getPath(), jpeg.getPath(), jpeg.getPath()));
        // Set as the incomplete page and then completed, so the document holds one finished page.
        doc.setIncompletePage(page);
        doc.completePage();
        // Reopens the detail with the restart flag, which must lead straight on to the page list.
        ProgramDriver.start(RescanRequestDetailActivity.class, new Intent(app(), RescanRequestDetailActivity.class)
                .putExtra(RescanRequestDetailActivity.ARG_RESTART_PAGE_LIST, true)
                .putExtra(RescanRequestDetailActivity.ARG_RESCAN_REQUEST_ID, "102"));
        Activity pages = ProgramDriver.startNext();
        assertTrue(pages instanceof PageListActivity);

        // The primary action sends the pages; the flow must return to a finishing detail and show
        // the completed toast.
        pages.findViewById(R.id.action_primary).performClick();
        Activity done = ProgramDriver.startNext();
        assertTrue(done instanceof RescanRequestDetailActivity);
        assertTrue(done.isFinishing());
        assertEquals(app().getString(R.string.message_rescan_completed), ShadowToast.getTextOfLatestToast());
        // The upload finalizes the document as request 102's rescan, which closes it on the server.
        assertTrue(ProgramDriver.waitFor(() -> !onServer("102")));
        // Waits until no document is left to upload and the document tests' upload check reports
        // idle, so no upload runs on into the next test.
        assertTrue(ProgramDriver.waitFor(() -> documentManager().fetchRemainingDocuments(true).isEmpty()
                && !com.tordevio.app.documents.DocumentJobsTest.uploading()));
    }

    @Test
    public void pushedRequestIsNotifiedAndOpensItsDetail() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        MessageSubscriptionManager push = ((InjectingApplication) app()).getObjectGraph().get(MessageSubscriptionManager.class);
        // A push is only handled once the push manager is registered, so registration is polled
        // first.
        assertTrue(ProgramDriver.waitFor(push::isRegistered));

        // Delivers a push the way it arrives on a device: a RECEIVE broadcast to this package,
        // with the message fields as extras.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("type", "new_rescan_request").putExtra("rescan_id", "103")
                .putExtra("load_number", "ORD-6601").putExtra("banner", "Please rescan the lumper receipt"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ProgramDriver.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        // The title is title_rescan_request formatted with the load number the push carried.
        assertEquals(app().getString(R.string.title_rescan_request, "ORD-6601"), shadowOf(notice).getContentTitle().toString());
        // A second request's notification leaves the first one's tap working.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("type", "new_rescan_request").putExtra("rescan_id", "102").putExtra("banner", "Please rescan"));
        assertTrue(ProgramDriver.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2));
        // The first notification's PendingIntent must still be live after the second one is
        // posted.
        assertFalse(shadowOf(notice.contentIntent).isCanceled());

        // The saved intent is the one the notification starts when tapped.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        Activity detail = ProgramDriver.start(RescanRequestDetailActivity.class, open);
        assertTrue(ProgramDriver.waitFor(() -> ProgramDriver.describe(detail.getWindow().getDecorView())
                .contains("Please scan the lumper receipt again.")));
    }

    /** The detail of the request, tapped in the list of its load's requests (as the load screens open it). */
    private static Activity openDetail(String loadId, String requestId) throws Exception {
        RescanRequestListActivity list = ProgramDriver.start(RescanRequestListActivity.class,
                new Intent(app(), RescanRequestListActivity.class).putExtra(RescanRequestListActivity.ARG_LOAD_ID, loadId));
        ListView rows = (ListView) list.findViewById(R.id.rescan_list);
        // The load's list must settle at exactly one row, which the click below opens.
        assertTrue(ProgramDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        rows.performItemClick(null, 0, 0);
        Activity detail = ProgramDriver.startNext();
        // The clicked row must open the expected request id.
        assertEquals(requestId, detail.getIntent().getStringExtra(RescanRequestDetailActivity.ARG_RESCAN_REQUEST_ID));
        assertTrue(ProgramDriver.waitFor(() -> detail.findViewById(R.id.layout_rescan_request).isShown()));
        return detail;
    }

    /** Whether the server still has the request open: a fresh sync answers (request 103 stays open). */
    private static boolean onServer(String id) {
        RescanManager rescans = ((InjectingApplication) app()).getObjectGraph().get(RescanManager.class);
        // Clearing the cached requests means only the sync below can fill them again.
        rescans.setRescanRequests(null);
        rescans.synchronize();
        // Request 103 stays open, so its return marks the end of the sync; the result of the wait
        // is not checked.
        ProgramDriver.waitFor(() -> rescans.getRequest("103") != null);
        // A null lookup means the fresh sync no longer returned the request.
        return rescans.getRequest(id) != null;
    }

    private static DocumentManager documentManager() {
        return ((InjectingApplication) app()).getObjectGraph().get(DocumentManager.class);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
