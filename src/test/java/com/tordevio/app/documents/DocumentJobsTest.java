/*
 * Drives the document upload and the sent-document screens through Robolectric. sendDocument
 * builds a local document with generated JPEG pages and hands it to DocumentManager. openList
 * starts DocumentListActivity with a given intent, and record samples the list adapter's status
 * text for that document. The upload tests step the main looper and run started services
 * themselves, then read UploadService's static flag by reflection and check the last posted
 * notification. The other tests read rows from the list adapter, follow a row to the detail and
 * page screens, and change the document age preference before a refresh.
 */
package com.tordevio.app.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.inject.InjectingApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** Upload of sent documents and the sent-document screens, as jsmith runs them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    /**
     * JUnit runs this after every test in the class.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }


    @Test
    public void sentDocumentIsUploadedWithProgressInTheListAndANotice() throws Exception {
        // The returned dashboard is not needed here; only the signed-in application state is used.
        ProgramDriver.signIn("jsmith", "trucker1");
        // PageListActivity's send: the document goes to DocumentManager.send, then the list opens.
        Document doc = sendDocument("ORD-UP-1", 2);
        // The scan-flow extra is set because the page list sets it after sending.
        DocumentListFragment list = openList(new Intent().putExtra(DocumentListActivity.ARG_FROM_SCAN_FLOW, true));
        // The upload starts once the list shows, and the main looper runs one message at a time, so
        // every status the list is handed is seen.
        Set<String> seen = new TreeSet<>();
        // The shadow gives the test manual control over the main looper, one message at a time.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop has a 15 s wall-clock limit. It ends early once no documents remain, no upload
        // pass is running and the looper is idle. record runs after every step as the loop's
        // update clause. Running out of time is not asserted here; the assertion below catches it.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && !(documentManager().fetchRemainingDocuments(true).isEmpty() && !uploading() && main.isIdle());
                record(list, doc, seen)) {
            // While the looper is idle, started services are run only once the adapter exists,
            // that is, once the list has shown. The 5 ms sleep gives other threads time to post
            // work.
            if (main.isIdle()) {
                if (list.getListAdapter() != null) {
                    ProgramDriver.runStartedServices();
                }
                Thread.sleep(5);
            } else {
                // Otherwise exactly one queued message runs, so record samples the status between
                // every two messages.
                main.runOneTask();
            }
        }
        // The expected text is in TreeSet order, which is alphabetical, and each status counts
        // once. The check is therefore on which statuses appeared, not on their sequence or on
        // repeats.
        assertEquals("[Preparing document, Sent, Uploading: 50% (page 1 of 2), Uploading: 90% (page 2 of 2)]",
                seen.toString());
        // lastNotification returns the most recently posted notification, here the upload notice.
        Notification notice = lastNotification();
        assertEquals(app().getString(R.string.notification_content_uploaded_title),
                shadowOf(notice).getContentTitle().toString());
        // The notification's content intent must lead back to the document list.
        assertEquals(DocumentListActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void failedUploadIsShownAsPendingAndRetried() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        // The access token is read from the app's authentication after sign-in.
        String token = ((com.tordevio.app.Application) app()).getAuthentication()
                .getDriveAxleAuthentication().getAccessToken();
        // The user is remembered so the token can be added back later under the same user.
        String user = ProgramDriver.server().userForToken(token);
        // The document service turns the token away for a while.
        ProgramDriver.server().removeToken(token);
        Document doc = sendDocument("ORD-UP-2", 1);
        // This intent has no scan-flow extra.
        DocumentListFragment list = openList(new Intent());
        Set<String> seen = new TreeSet<>();
        // record both stores the status and reports whether one exists. The wait therefore ends
        // only once a notification has been posted and the list shows a status for this document.
        assertTrue(ProgramDriver.waitFor(() -> lastNotification() != null && record(list, doc, seen)));
        // This is the alphabetically first status seen so far, which must be the preparing text.
        assertEquals("Preparing document", seen.iterator().next());
        assertEquals(app().getString(R.string.notification_content_pending_documents),
                shadowOf(lastNotification()).getContentText().toString());
        // The failed document is still counted among the remaining documents.
        assertEquals(1, documentManager().fetchRemainingDocuments(true).size());

        // The token is restored, so the next upload attempt can succeed.
        ProgramDriver.server().addToken(token, user);
        boolean uploaded = false;
        // Up to four waitFor rounds run, stopping at the first success, to allow time for the
        // retry.
        for (int i = 0; i < 4 && !uploaded; i++) {
            uploaded = ProgramDriver.waitFor(() -> documentManager().fetchRemainingDocuments(true).isEmpty() && !uploading());
        }
        assertTrue(uploaded);
        // After the retry, the latest notification carries the uploaded title instead of the
        // pending text.
        assertEquals(app().getString(R.string.notification_content_uploaded_title),
                shadowOf(lastNotification()).getContentTitle().toString());
    }

    @Test
    public void sentDocumentsOfALoadThenDetailAndPageVersions() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        // A load's documents only (load L-1001 is order ORD-5501), as its detail screen opens them.
        DocumentListFragment load = openList(new Intent().putExtra(DocumentListActivity.ARG_LOAD_ID, "L-1001"));
        assertTrue(ProgramDriver.waitFor(() -> loadNumbers(load).contains("ORD-5501")));
        // Collecting into a TreeSet collapses repeats, so this passes only if every row has the
        // single expected load number.
        assertEquals(Collections.singleton("ORD-5501"), new TreeSet<>(loadNumbers(load)));

        ListView rows = load.getListView();
        int row = rows.getCount() - 1;
        rows.performItemClick(rows.getChildAt(row), row, row);
        // startNext hands back the document detail activity that the row click started.
        Activity detail = ProgramDriver.startNext();
        assertTrue(ProgramDriver.waitFor(() -> ProgramDriver.describe(detail.getWindow().getDecorView()).contains("C-90311")));
        ListView pages = (ListView) detail.findViewById(android.R.id.list);
        // Clicking the first page row opens the page activity, which holds the page's URL.
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        DocumentDetailPageActivity page = (DocumentDetailPageActivity) ProgramDriver.startNext();
        assertTrue(page.getUrl(), page.getUrl().endsWith("doc-1001-pod-1.png"));
        ((ToggleButton) page.findViewById(R.id.button_version)).performClick();
        // After the version toggle, the same URL carries the version=original query.
        assertTrue(page.getUrl(), page.getUrl().endsWith("doc-1001-pod-1.png?version=original"));
    }

    @Test
    public void sentListReachesAsFarBackAsTheAgeSetting() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        // By default (30 days) the 3-day-old document shows and the 45-day-old one does not.
        DocumentListActivity activity = ProgramDriver.start(DocumentListActivity.class, new Intent(app(), DocumentListActivity.class));
        DocumentListFragment list = activity.getListFragment();
        assertTrue(ProgramDriver.waitFor(() -> uuids(list).contains("doc-1001-pod")));
        assertFalse(uuids(list).contains("doc-1002-bol"));

        // commit writes synchronously before refresh. The value is stored as a string of days.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.pref_key_document_visibility), "90").commit();
        // refresh reloads the list so that it reads the new age setting.
        activity.refresh();
        assertTrue(ProgramDriver.waitFor(() -> uuids(list).contains("doc-1002-bol")));
    }

    /** Records the list's status of the document; true once it has one. */
    private static boolean record(DocumentListFragment list, Document doc, Set<String> seen) {
        // The adapter is null until the list has shown.
        DocumentListAdapter adapter = (DocumentListAdapter) list.getListAdapter();
        // Statuses are keyed by the document's local uuid, which sendDocument assigns.
        DocumentStatus status = adapter == null ? null : adapter.mDocumentStatuses.get(doc.getLocalUuid());
        if (status != null) {
            seen.add(status.getDescription());
        }
        return status != null;
    }

    /** The load numbers of the list's rows, sent documents and local ones alike. */
    private static java.util.List<String> loadNumbers(DocumentListFragment list) {
        // Rows are expected to be either Document or SentDocument; any other item type would throw
        // a ClassCastException in the cast.
        return rows(list, item -> item instanceof Document ? ((Document) item).getLoadNumber()
                : ((SentDocument) item).getLoadNumber());
    }

    /** The uuids of the list's sent documents. */
    private static java.util.List<String> uuids(DocumentListFragment list) {
        // Local Document rows map to null, so the returned list can hold nulls alongside the
        // uuids.
        return rows(list, item -> item instanceof SentDocument ? ((SentDocument) item).getUuid() : null);
    }

    private static java.util.List<String> rows(DocumentListFragment list, java.util.function.Function<Object, String> key) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        // The adapter is read again on each pass, and the loop stops if it becomes null.
        for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
            try {
                // Header positions throw IndexOutOfBoundsException from getItem and are skipped,
                // so the result can be shorter than the adapter's count.
                keys.add(key.apply(list.getListAdapter().getItem(i)));
            } catch (IndexOutOfBoundsException header) {
                // a section header
            }
        }
        return keys;
    }

    private static DocumentListFragment openList(Intent intent) {
        // setClass sets the component and keeps the extras the caller put on the intent.
        intent.setClass(app(), DocumentListActivity.class);
        DocumentListActivity activity = ProgramDriver.start(DocumentListActivity.class, intent);
        return activity.getListFragment();
    }

    /** A closed document of JPEG pages, sent as the page list sends it. */
    private static Document sendDocument(String loadNumber, int pages) throws Exception {
        // The document is built by hand and injected before any other call, as the app's objects
        // expect.
        Document doc = new Document();
        doc.inject((InjectingApplication) app());
        // This local uuid is the key that record looks up in the adapter's statuses.
        doc.assignLocalUuid();
        doc.setLoadNumber(loadNumber);
        doc.setDocTypes(new String[] { "Proof of Delivery" });
        for (int i = 0; i < pages; i++) {
            File jpeg = new File(app().getFilesDir(), loadNumber + "-" + i + ".jpg");
            // Each page gets its own 40 by 60 RGB image, left all black and written as a JPEG. The
            // same file serves all three paths of the image set.
            ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            DocumentPage page = new DocumentPage();
            page.inject((InjectingApplication) app());
            page.setImageSet(new ImageSet(jpeg.getPath(), jpeg.getPath(), jpeg.getPath()));
            // Each page is set as the incomplete page and then completed, so the document ends
            // with as many pages as the argument asks for. For example, 2 gives pages 0 and 1.
            doc.setIncompletePage(page);
            doc.completePage();
        }
        // The document is sent the same way a batch would be, as a one-element list.
        documentManager().send(Collections.singletonList(doc));
        return doc;
    }

    /** Whether an upload pass is still running (it must end before the next test's app starts one). */
    public static boolean uploading() {
        try {
            // mCurrentlyUploading is a static field, which is why getBoolean takes null. A missing
            // field or a denied access is rethrown as IllegalStateException.
            java.lang.reflect.Field flag = UploadService.class.getDeclaredField("mCurrentlyUploading");
            flag.setAccessible(true);
            return flag.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when nothing has been posted yet, which the wait in the retry test relies on.
     */
    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static DocumentManager documentManager() {
        // The DocumentManager comes from the application's object graph, the same lookup this
        // class uses each time.
        return ((InjectingApplication) app()).getObjectGraph().get(DocumentManager.class);
    }

    private static android.app.Application app() {
        // This is the application that Robolectric created for the current test.
        return RuntimeEnvironment.getApplication();
    }
}
