/*
 * Runs the scanning upload and rescan flows against the test app's server. The upload test builds
 * a two-page document from JPEG files it writes, sends it through DocumentManager, starts the
 * UploadService that send() asks for, and polls until nothing is left to upload before fetching
 * the sent list. The rescan test synchronizes requests, declines one, and checks both the local
 * list and the server's next answer. After each test the app's queue and server are stopped.
 */
package com.tordevio.sdk.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Document upload and rescan requests against the stub document service (see ScanningTestApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScanningTestApp.class)
public class DocumentServiceTest {
    private final ScanningTestApp mApp = (ScanningTestApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        mApp.mQueue.stop();
        mApp.mServer.stop();
    }

    @Test
    public void twoPageDocumentIsUploadedAndListedAsSent() throws Exception {
        Document doc = new Document();
        // The document and each page are injected from the app's graph before anything else is set
        // on them.
        doc.inject(mApp);
        doc.assignLocalUuid();
        doc.setLoadNumber("1001");
        doc.setDocTypes(new String[] { "Proof of Delivery" });
        for (int i = 0; i < 2; i++) {
            File jpeg = new File(mApp.getFilesDir(), "page" + i + ".jpg");
            // A blank 40x60 JPEG is enough for a page; ImageSet gets the same path for all three
            // of its images.
            ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            DocumentPage page = new DocumentPage();
            page.inject(mApp);
            page.setImageSet(new ImageSet(jpeg.getPath(), jpeg.getPath(), jpeg.getPath()));
            // Each page is set as the incomplete page and then completed, which adds it; two
            // rounds give the two pages checked below.
            doc.setIncompletePage(page);
            doc.completePage();
        }
        mApp.mDocumentManager.send(Collections.singletonList(doc));

        // send() only asks for UploadService; Robolectric records the start without running it, so
        // the test builds the service and delivers the command itself.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        // Polls up to 1000 times, 20 ms apart (about 20 seconds), idling the main looper each
        // round so posted work runs, until no document is left to upload.
        for (int i = 0; i < 1000 && !mApp.mDocumentManager.fetchRemainingDocuments(true).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(mApp.mDocumentManager.fetchRemainingDocuments(true).isEmpty());

        // The seeded document of load 990 is years old, so a day's age leaves only this one.
        mApp.mDocumentManager.fetchSent(true, 86400);
        // fetchSent reports its list through DocumentListChangedEvent rather than returning it.
        List<SentDocument> sent = mApp.await(DocumentListChangedEvent.class).getDocuments();
        assertEquals(1, sent.size());
        assertEquals("1001", sent.get(0).getLoadNumber());
        assertEquals("Proof of Delivery", sent.get(0).getDocumentTypeString());
        assertEquals(2, sent.get(0).getPages().size());
        // Details links point at the test server's own URL.
        assertTrue(sent.get(0).getDetailsUrl().startsWith(mApp.mServer.getUrl()));
    }

    @Test
    public void decliningARescanRequestTakesItOffTheList() throws Exception {
        RescanManager rescans = new RescanManager(mApp);
        rescans.synchronize();
        List<RescanRequest> requests = mApp.await(RescanRequestListChangedEvent.class).getRescanRequests();
        // The seed holds three rescan requests, the first for load L-1001, which has only that
        // one.
        assertEquals(3, requests.size());
        RescanRequest request = requests.get(0);
        assertEquals("L-1001", request.getClientLoadId());
        assertEquals(1, rescans.rescanRequestsForLoad("L-1001"));

        // Declines with the first reason the request offers.
        rescans.declineRescan(request, request.getAvailableDeclineReasons().get(0).getId());
        mApp.await(RescanRequestUpdateSucceededEvent.class);
        // The local list drops the request once the update succeeds, before any new sync.
        assertFalse(rescans.hasRequest(request.getId()));

        rescans.synchronize();
        // The next sync returns two, showing the decline reached the server.
        assertEquals(2, mApp.await(RescanRequestListChangedEvent.class).getRescanRequests().size());
    }
}
