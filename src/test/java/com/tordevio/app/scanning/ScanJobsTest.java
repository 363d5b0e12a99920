/*
 * Robolectric tests that drive the app's scanning flows screen by screen, from a menu, a to-do
 * row, the load picker, a load row or a load detail action, and check the document each flow
 * sends. Almost every flow runs the same chain: next() matches and starts each screen in the order
 * the program asks for it, pickFromGallery answers the capture screen's chooser with a generated
 * JPEG page, and capturePage waits for scoring and corner detection before accepting the preview
 * and the crop. The document under test is read from the application's current document, so it is
 * captured before sending and checked afterwards. Each test ends by dropping the event bus, so
 * screens from one test never receive another's events.
 */
package com.tordevio.app.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.Document;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    /** A test's screens are gone when it ends, as a device's would be: none stays on the bus. */
    @org.junit.After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void scanFromTheMenuScoresCropsListsAndSendsThePage() throws Exception {
        ProgramDriver.tapMenu(signIn(), "Scan");
        // The Scan menu item brings up the page list first and the capture screen after it; next
        // fails if the program starts them in any other order.
        next(PageListActivity.class);
        ImagePreviewActivity preview = pickFromGallery(next(ImageCaptureActivity.class));

        // Scoring counts as done once a score task exists and no progress dialog is showing;
        // reading the score before then would not see the finished result.
        ProgramDriver.waitFor(() -> preview.getFragment().mScoreTask != null && preview.getFragment().mProgressDialog == null);
        float score = preview.getFragment().getImageSet().getQualityScore();
        // The bounds are exclusive on both sides, and the message carries the measured score so a
        // failing run shows how far off it was.
        assertTrue("native score of a sharp page: " + score, score > 0.7f && score < 1f);
        preview.findViewById(R.id.action_primary).performClick();

        ImageCropActivity crop = next(ImageCropActivity.class);
        // Null crop bounds mean no corners have been found yet, so the test waits before reading
        // them.
        ProgramDriver.waitFor(() -> crop.getFragment().mPreviewImage.getCropBounds() != null);
        CropBounds bounds = crop.getFragment().getCropBounds();
        // The page's corners (60,30) and (340,260) of 400x300, not the 2% default border.
        assertEquals(0.15f, bounds.topLeft.x, 0.02f);
        // Each expected value is a corner divided by the image size: 60/400 = 0.15 for the left
        // edge and 260/300 ≈ 0.867 for the bottom, with 0.02 of slack for the detector.
        assertEquals(0.87f, bounds.bottomRight.y, 0.02f);
        crop.findViewById(R.id.action_primary).performClick();

        PageListActivity list = next(PageListActivity.class);
        // The document reference is taken before Send so the same object can be checked after the
        // page list has handed it off.
        Document document = app().getCurrentDocument();
        // Send stays disabled for a while after the page list opens, so the click has to wait
        // until it is enabled.
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());
        assertEquals("Pages (1)", list.getSupportActionBar().getTitle());
        list.findViewById(R.id.action_primary).performClick();

        next(DocumentListActivity.class);
        assertEquals("Sending document.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, document.getPages().size());
        // The saved page keeps exactly the bounds read on the crop screen, compared to within
        // 0.001.
        assertEquals(bounds.topLeft.x, document.getPages().get(0).getCropBounds().topLeft.x, 0.001f);
    }

    @Test
    public void scanForAToDoFillsItsFormAndHandsTheToDoBack() throws Exception {
        signIn();
        TodoListActivity todos = ProgramDriver.start(TodoListActivity.class, new Intent(app(), TodoListActivity.class));
        // A one-element array lets the lambda store the row's action view, since a lambda can only
        // capture effectively final locals.
        View[] action = new View[1];
        // The on-screen description is the failure message, so a timeout shows what the to-do list
        // held instead of the expected row.
        assertTrue(ProgramDriver.describe(todos.getWindow().getDecorView()), ProgramDriver.waitFor(() -> (action[0] = rowAction(todos.getWindow().getDecorView(), "Scan medical card")) != null
                && action[0].isEnabled()));
        action[0].performClick();

        DocumentPropertiesActivity props = next(DocumentPropertiesActivity.class);
        android.widget.EditText[] field = new android.widget.EditText[1];
        // The first EditText anywhere in the properties screen is taken as the card number field.
        ProgramDriver.waitFor(() -> (field[0] = (android.widget.EditText) ProgramDriver.find(props.getWindow().getDecorView(), v -> v instanceof android.widget.EditText)) != null);
        android.widget.EditText card = field[0];
        // This value is checked later as the document's "card_number" custom field.
        card.setText("MC-4471");
        props.findViewById(R.id.action_primary).performClick();

        next(PageListActivity.class);
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        // The crop hands over to the to-do list, which reopens the page list of the document.
        TodoListActivity restarted = next(TodoListActivity.class);
        PageListActivity list = next(PageListActivity.class);
        Document document = app().getCurrentDocument();
        // The document is tied to the to-do's handle and carries the entered field, so the scan
        // can complete that to-do.
        assertEquals("todo-medical-card", document.getTodoHandle());
        assertEquals("MC-4471", document.getCustom().get("card_number"));
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());
        list.findViewById(R.id.action_primary).performClick();

        // Sending from a to-do flow finishes the page list with RESULT_OK and the to-do handle as
        // its result, instead of opening the document list.
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("todo-medical-card", result.getStringExtra("ARG_TODO_HANDLE"));
        assertEquals("Sending document.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The restarted to-do list is only asserted to exist; the point is that the crop handed
        // control back to it.
        assertNotNull(restarted);
    }

    @Test
    public void scanPickerTiesTheDocumentToTheLoadPicked() throws Exception {
        signIn();
        ScanActivity scan = ProgramDriver.start(ScanActivity.class, new Intent(app(), ScanActivity.class));
        // An enabled radio button marks the point where the screen is ready for input.
        ProgramDriver.waitFor(() -> scan.mDialogRadio.isEnabled());
        // Send stays disabled until a load has been chosen.
        assertTrue(!scan.findViewById(R.id.action_primary).isEnabled());
        scan.mDialogLoad.performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The row is found by order number rather than by a fixed index, so the test does not
        // depend on the order of mLoads; if several rows match, the last one wins.
        int row = -1;
        for (int i = 0; i < scan.mLoads.size(); i++) {
            if ("ORD-5501".equals(scan.mLoads.get(i).getOrderNumber())) {
                row = i;
            }
        }
        shadowOf(dialog).clickOnItem(row);
        assertEquals("ORD-5501", scan.mDialogLoadNumber.getText().toString());
        scan.findViewById(R.id.action_primary).performClick();

        // The scan screen starts the page list for a result, with ARG_PASSTHRU set to true.
        Intent intent = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(PageListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("ARG_PASSTHRU", false));
        assertEquals("ORD-5501", app().getCurrentDocument().getLoadNumber());
        // Picking by order number also records that load's id as the last load used.
        assertEquals("L-1001", app().getLastLoadId());
    }

    @Test
    public void pageListMovesPreviewsAndDeletesPages() throws Exception {
        ProgramDriver.tapMenu(signIn(), "Scan");
        next(PageListActivity.class);
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        PageListActivity list = next(PageListActivity.class);
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());
        // Adding a page returns to capture; the second page goes through the same gallery and crop
        // steps.
        list.findViewById(R.id.button_add_page).performClick();
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        PageListActivity listWithTwoPages = next(PageListActivity.class);
        ProgramDriver.waitFor(() -> "Pages (2)".equals(String.valueOf(listWithTwoPages.getSupportActionBar().getTitle())));
        Document document = app().getCurrentDocument();
        // The first page's uuid is tracked through the move and the delete, since positions
        // change.
        String first = document.getPages().get(0).getLocalUuid();

        PageListFragment fragment = listWithTwoPages.getFragment();
        // contextItem supplies a menu info holding the position, so moving position 0 down should
        // put the first page at position 1.
        fragment.onContextItemSelected(contextItem(R.id.movePageDownMenuItem, 0));
        assertEquals(first, fragment.getPageForPosition(1).getLocalUuid());

        // Position 1 now holds the page that was captured first, so that page is the one previewed
        // and deleted.
        fragment.onContextItemSelected(contextItem(R.id.previewPageMenuItem, 1));
        PagePreviewActivity preview = next(PagePreviewActivity.class);
        preview.onDeleteClick(null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ProgramDriver.waitFor(preview::isFinishing));
        // onResume is called by hand after the preview closes, and only then are the count and
        // numbering checked.
        fragment.onResume();
        assertEquals(1, fragment.getListAdapter().getCount());
        assertEquals(Integer.valueOf(1), fragment.getPageForPosition(0).getPageNumber());
        // The surviving page is the second capture, renumbered to 1, which shows the deleted page
        // was the one previewed.
        assertTrue(!first.equals(fragment.getPageForPosition(0).getLocalUuid()));
    }

    @Test
    public void batchScanSendsEachReceiptAndCarriesTheCopiedFieldsToTheNext() throws Exception {
        DashboardActivity dashboard = signIn();
        ProgramDriver.tapMenu(dashboard, "Company");
        // The fuel receipt item only appears in the menu some time after Company is opened, so the
        // test polls for it before tapping it.
        ProgramDriver.waitFor(() -> hasMenu(dashboard, "Scan Fuel Receipts"));
        ProgramDriver.tapMenu(dashboard, "Scan Fuel Receipts");
        next(PageListActivity.class);
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        Document first = app().getCurrentDocument();
        // The batch's first receipt carries the "trip" custom field.
        assertEquals("north-run", first.getCustom().get("trip"));
        // Answering "Scan another" goes straight back to capture with a fresh document, without
        // the page list in between.
        sendFrom(next(PageListActivity.class), android.content.DialogInterface.BUTTON_POSITIVE, "Scan another");

        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        Document second = app().getCurrentDocument();
        // A new document object holding one page shows the second receipt did not add to the
        // first.
        assertTrue(second != first && second.getPages().size() == 1);
        // Answering "Done" ends the batch and opens the document list.
        sendFrom(next(PageListActivity.class), android.content.DialogInterface.BUTTON_NEGATIVE, "Done");
        next(DocumentListActivity.class);

        // Only the batch's copied field goes on to the next receipt; both receipts are sent.
        assertEquals("Fuel Receipt", second.getDocTypes()[0]);
        assertTrue(second.getCustom() == null || !second.getCustom().containsKey("trip"));
        // Both receipts must come back closed from refind, showing each was sent.
        assertTrue(first.refind().isClosed() && second.refind().isClosed());
    }

    @Test
    public void scanFromALoadRowSendsTheDocumentWithTheLoadsNumber() throws Exception {
        ProgramDriver.tapMenu(signIn(), "My Loads");
        com.tordevio.app.loads.LoadListActivity loads = next(com.tordevio.app.loads.LoadListActivity.class);
        ListView rows = (ListView) loads.findViewById(android.R.id.list);
        View[] scan = new View[1];
        // The wait succeeds once the row showing "1001" has its scan button laid out.
        ProgramDriver.waitFor(() -> (scan[0] = rowButton(rows, "1001")) != null);
        scan[0].performClick();

        next(PageListActivity.class);
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        PageListActivity list = next(PageListActivity.class);
        Document document = app().getCurrentDocument();
        assertEquals("ORD-5501", document.getLoadNumber());
        // A scan started from a load row stamps both the order number and the load reference on
        // the document.
        assertEquals("L-1001", document.getLoadReference());
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());
        list.findViewById(R.id.action_primary).performClick();
        next(DocumentListActivity.class);
        assertTrue(document.refind().isClosed());
        // The load number is still present on the refound document after sending.
        assertEquals("ORD-5501", document.refind().getLoadNumber());
    }

    @Test
    public void scanActionOnTheLoadDetailSendsTheLoadsNumberAndTheActionsFields() throws Exception {
        ProgramDriver.tapMenu(signIn(), "My Loads");
        ListView rows = (ListView) next(com.tordevio.app.loads.LoadListActivity.class).findViewById(android.R.id.list);
        ProgramDriver.waitFor(() -> rowButton(rows, "1001") != null);
        // Position 1 is clicked directly once the rows are ready, opening that load's detail
        // screen.
        rows.performItemClick(null, 1, 0);
        Activity detail = next(com.tordevio.app.loads.LoadDetailActivity.class);
        View[] action = new View[1];
        ProgramDriver.waitFor(() -> (action[0] = ProgramDriver.findText(detail.getWindow().getDecorView(), "Scan BOL")) != null);
        action[0].performClick();
        // The request is peeked rather than taken so that next() can still find and start the same
        // intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(detail).peekNextStartedActivityForResult();
        assertEquals(com.tordevio.app.loads.LoadDetailActivity.LOAD_ACTION_BUTTON_RESULT_ID, started.requestCode);

        // This first page list passes control on to capture; the crop later opens a second page
        // list.
        PageListActivity passthru = next(PageListActivity.class);
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        PageListActivity list = next(PageListActivity.class);
        Document document = app().getCurrentDocument();
        assertEquals("ORD-5501", document.getLoadNumber());
        assertEquals("L-1001", document.getLoadReference());
        // A detail action adds its own fields, here the bill of lading number and the document
        // type, on top of the load's.
        assertEquals("BOL-778812", document.getBillOfLadingNumber());
        assertEquals("BOL", document.getDocTypes()[0]);
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());
        list.findViewById(R.id.action_primary).performClick();
        next(DocumentListActivity.class);
        assertTrue(document.refind().isClosed());

        // The crop's CLEAR_TOP closed the first page list, whose result the load detail gets: no
        // action went to the server, so its buttons stay and no progress shows.
        // The detail paused when the first page list came in front.
        passthru.finish();
        // The first page list's result code goes back to the detail as the answer to the request
        // it started, with no data intent.
        shadowOf(detail).receiveResult(started.intent, shadowOf(passthru).getResultCode(), null);
        // The detail is resumed as it would be when it comes back to the front.
        new android.app.Instrumentation().callActivityOnResume(detail);
        ProgramDriver.waitFor(() -> true);
        View container = action[0];
        // The loop climbs from the action button to the first ancestor that contains a progress
        // view; it relies on such an ancestor existing.
        while (container.findViewById(R.id.action_progress) == null) {
            container = (View) container.getParent();
        }
        assertEquals(View.GONE, container.findViewById(R.id.action_progress).getVisibility());
        // Progress hidden and the action layout visible means the detail showed the action as
        // unchanged.
        assertEquals(View.VISIBLE, container.findViewById(R.id.action_layout).getVisibility());
    }

    @Test
    public void rescanFromThePreviewReplacesThePageInPlace() throws Exception {
        ProgramDriver.tapMenu(signIn(), "Scan");
        next(PageListActivity.class);
        capturePage(pickFromGallery(next(ImageCaptureActivity.class)));
        PageListActivity list = next(PageListActivity.class);
        Document document = app().getCurrentDocument();
        // The old page's uuid is kept to show the rescan creates a new page object instead of
        // editing the old one.
        String old = document.getPages().get(0).getLocalUuid();
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());

        list.getFragment().onContextItemSelected(contextItem(R.id.previewPageMenuItem, 0));
        PagePreviewActivity preview = next(PagePreviewActivity.class);
        preview.onRescanClick(null);
        ImageCaptureActivity capture = next(ImageCaptureActivity.class);
        // The rescan label is visible only when capture was opened from a page preview.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.label_rescan).getVisibility());
        capturePage(pickFromGallery(capture));

        PageListActivity after = next(PageListActivity.class);
        ProgramDriver.waitFor(() -> "Pages (1)".equals(String.valueOf(after.getSupportActionBar().getTitle())));
        assertEquals("Pages (1)", String.valueOf(after.getSupportActionBar().getTitle()));
        assertEquals(1, document.getPages().size());
        // The page count stays at one, the page gets a new uuid but keeps number 1, and the
        // document leaves the rescanning state.
        assertTrue(!old.equals(document.getPages().get(0).getLocalUuid()));
        assertEquals(Integer.valueOf(1), document.getPages().get(0).getPageNumber());
        assertTrue(!document.isRescanning());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PageCamera.class)
    public void tappingTheCameraTakesThePictureIntoThePreview() throws Exception {
        ProgramDriver.tapMenu(signIn(), "Scan");
        next(PageListActivity.class);
        ImageCaptureActivity capture = next(ImageCaptureActivity.class);
        // PageCamera is registered for this test only, so a picture taken here is the generated
        // page JPEG.
        android.view.SurfaceView surface = (android.view.SurfaceView) capture.findViewById(R.id.camera_surface_view);
        // The system creates the camera's surface; the user taps it.
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        surface.performClick();
        // If the screen asked for autofocus, the focus callback is answered with success so the
        // picture can be taken; otherwise the click took the picture directly.
        if (shadowOf(capture.mCamera).hasRequestedAutoFocus()) {
            shadowOf(capture.mCamera).invokeAutoFocusCallback(true, capture.mCamera);
        }

        ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        // The camera's picture, turned to the preview's fixed orientation, is the page being added.
        // (Robolectric's legacy bitmaps keep no pixels once turned, so it is not scored here.)
        assertEquals(90L, preview.getFragment().getImageSet().getRotation());
        // Identity comparison shows the preview is working on the very image set of the document's
        // incomplete page, not a copy.
        assertTrue(app().getCurrentDocument().getIncompletePage().getImageSet() == preview.getFragment().getImageSet());
    }

    /** Robolectric's camera, giving the test page as the JPEG a device's camera takes. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class PageCamera extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
            try {
                // Only the JPEG callback is called, with the generated page and a null camera; the
                // shutter and raw callbacks are never invoked.
                jpeg.onPictureTaken(pageJpeg(), null);
            } catch (Exception e) {
                // takePicture cannot throw checked exceptions, so a failure to build the JPEG is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The scan button of the load list's row that shows the text. */
    static View rowButton(ListView rows, String shown) {
        // Only rows currently laid out as children are searched, and matching is by substring, so
        // the first row whose text contains the value wins; returns null when none does, which
        // waitFor treats as not ready yet.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.button_scan) != null && ProgramDriver.describe(row).contains(shown)) {
                return row.findViewById(R.id.button_scan);
            }
        }
        return null;
    }

    /** Taps Send in the page list and answers the batch prompt with the button. */
    static void sendFrom(PageListActivity list, int button, String caption) {
        // Send has to be enabled before the click can open the batch prompt.
        ProgramDriver.waitFor(() -> list.findViewById(R.id.action_primary).isEnabled());
        list.findViewById(R.id.action_primary).performClick();
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scan another fuel receipt?", shadowOf(prompt).getMessage().toString());
        // The prompt's message and the button's caption are checked before clicking, so a wrong
        // button fails here instead of later in the flow.
        assertEquals(caption, prompt.getButton(button).getText().toString());
        prompt.getButton(button).performClick();
        // The toast confirms the document was sent before the next capture or the document list is
        // expected.
        assertTrue(ProgramDriver.waitFor(() -> "Sending document.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    static boolean hasMenu(FragmentActivity activity, String label) {
        try {
            // This depends on tapMenu with a null label failing with an AssertionError whose
            // message lists the menu's items; the label is present only if that message contains
            // it, and no error at all counts as absent.
            ProgramDriver.tapMenu(activity, null);
        } catch (AssertionError e) {
            return e.getMessage().contains(label);
        }
        return false;
    }

    static android.view.MenuItem contextItem(int id, int position) {
        // The fragment reads the target page from the menu info, so the fake item reports the
        // given position as both position and id, with no view.
        return new org.robolectric.fakes.RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Picks the test page from the gallery in the capture screen; returns the preview. */
    static ImagePreviewActivity pickFromGallery(ImageCaptureActivity capture) throws Exception {
        // nanoTime makes each URI different, so repeated picks in one test each get their own
        // registered stream.
        Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(pageJpeg()));
        capture.findViewById(R.id.button_import).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The import button must start a chooser; it is answered with RESULT_OK and the registered
        // URI as its data.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return next(ImagePreviewActivity.class);
    }

    /** From the preview through the crop with the corners found. */
    static void capturePage(ImagePreviewActivity preview) throws Exception {
        // The same waits as a full scan, ending on the page list after the crop has been accepted.
        ProgramDriver.waitFor(() -> preview.getFragment().mScoreTask != null && preview.getFragment().mProgressDialog == null);
        preview.findViewById(R.id.action_primary).performClick();
        ImageCropActivity crop = next(ImageCropActivity.class);
        ProgramDriver.waitFor(() -> crop.getFragment().mPreviewImage.getCropBounds() != null);
        crop.findViewById(R.id.action_primary).performClick();
    }

    /** A light page on a dark table, corners (60,30) (340,30) (340,260) (60,260) of 400x300. */
    static byte[] pageJpeg() throws Exception {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // Example: pixel (105,36) is inside the page; 36/6 = 6 and 6%3 = 0 puts it on a
                // text line, and 105/5 = 21 with 21%4 = 1 makes it dark text. At (100,36), 100/5 =
                // 20 and 20%4 = 0 leave a gap, so the pale page color shows. Text lines are 6
                // pixels tall and repeat every 18 rows.
                boolean page = x >= 60 && x < 340 && y >= 30 && y < 260;
                boolean text = page && (y / 6) % 3 == 0 && x > 80 && x < 320 && (x / 5) % 4 != 0;
                img.setRGB(x, y, text ? 0x202020 : page ? 0xe8e8e0 : 0x302820);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so the decoded colors only approximate these three values.
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** Signs in as jsmith. */
    static DashboardActivity signIn() throws Exception {
        return ProgramDriver.signIn("jsmith", "trucker1");
    }

    /** Starts the next screen of the type the program asks for. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        Activity[] found = new Activity[1];
        // Each poll peeks at the next started intent; if one exists and names a different class,
        // or no component at all, the test fails at once instead of timing out.
        ProgramDriver.waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
                throw new AssertionError("expected " + type.getSimpleName() + ", program started " + intent);
            }
            try {
                // Only when a matching intent exists does ProgramDriver.startNext run, and the
                // wait ends once it returns a screen.
                return intent != null && (found[0] = ProgramDriver.startNext()) != null;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        // A null result here means no matching screen was started before waitFor gave up.
        assertNotNull("no " + type.getSimpleName() + " started", found[0]);
        return type.cast(found[0]);
    }

    /** The action button of the to-do row with the name. */
    static View rowAction(View view, String name) {
        // The parent check picks the row itself: an outer container would also find the label
        // through findViewById, but the label is not its direct child. The name must match
        // exactly, not as a substring.
        View row = ProgramDriver.find(view, v -> {
            View label = v.findViewById(R.id.label_name);
            return v instanceof ViewGroup && label instanceof TextView && v.findViewById(R.id.label_action) != null
                    && label.getParent() == v && name.contentEquals(((TextView) label).getText());
        });
        return row == null ? null : row.findViewById(R.id.label_action);
    }
}
