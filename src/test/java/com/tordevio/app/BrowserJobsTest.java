/*
 * Drives the in-app browser screen, WebActivity, through ProgramDriver against the stub server,
 * reaching it by the dashboard menu, by a built action intent or by a portal link. The tests read
 * what the screen did from Robolectric's WebView shadow, the intents the activity started, and the
 * latest alert dialog.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;

import com.google.gson.Gson;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * Runs after every test, so the next test's Application registers on a new default bus.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }


    /**
     * Signs in, then clicks each embedded-browser action of the stored identity's flattened menu,
     * then starts the next screen the program asked for. The cast fails if that screen is not a
     * WebActivity.
     */
    private static WebActivity openHandbook() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        for (Action action : Prefs.getIdentity(dashboard).getFlattenedMenu()) {
            if (action.getType() == Action.Type.EMBEDDED_BROWSER) {
                dashboard.onItemClicked(null, 0, null, new DrawerItem((Application) dashboard.getApplication(), action));
            }
        }
        return (WebActivity) ProgramDriver.startNext();
    }

    @Test
    public void menuBrowserOpensThePageAndGoesBackForwardAndHome() throws Exception {
        WebActivity web = openHandbook();
        // The shadow records each load and its extra headers, so the assertions read those
        // records.
        ShadowWebView view = shadowOf(web.getView());
        String handbook = ProgramDriver.server().getUrl() + "/pages/handbook.html";
        assertEquals(handbook, view.getLastLoadedUrl());
        assertNull(view.getLastAdditionalHttpHeaders().get("Authorization"));

        String next = ProgramDriver.server().getUrl() + "/pages/chapter2.html";
        // Two history entries are pushed by hand so that back and forward have somewhere to go.
        view.pushEntryToHistory(handbook);
        view.pushEntryToHistory(next);
        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_back));
        assertEquals(1, view.getGoBackInvocations());
        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_forward));
        assertEquals(1, view.getGoForwardInvocations());
        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        assertEquals(handbook, view.getLastLoadedUrl());
    }

    @Test
    public void authenticatedHttpsPageGetsTheUsersWebToken() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Built the way menu JSON carries an action: an embedded browser on an https URL with
        // authenticate set.
        Action portal = new Gson().fromJson("{\"type\":\"embedded-browser\",\"label\":\"Portal\","
                + "\"properties\":{\"url\":\"https://portal.invalid/me\",\"authenticate\":true}}", Action.class);
        Intent intent = ActionHelper.buildIntentForAction(dashboard, portal, null);
        WebActivity web = ProgramDriver.start(WebActivity.class, intent);
        // The value is the user's web token from the stub server's sign-in, in the Token token=
        // form.
        assertEquals("Token token=web-jsmith",
                shadowOf(web.getView()).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void pdfAndTiffDownloadsAreSavedAndOpened() throws Exception {
        // Downloads need mounted external storage; the last test shows the alert when it is
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebActivity web = openHandbook();
        DownloadListener downloads = shadowOf(web.getView()).getDownloadListener();
        String base = ProgramDriver.server().getUrl();

        // The arguments are URL, user agent, Content-Disposition, MIME type and length, where -1
        // means unknown. The filename in the disposition names the saved file.
        downloads.onDownloadStart(base + "/media/rate.pdf", "", "attachment; filename=rate-conf.pdf", "application/pdf", -1);
        Intent pdf = nextView(web);
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content", pdf.getData().getScheme());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("rate-conf.pdf", pdf.getData().getLastPathSegment());
        // Reading the first four bytes back through the content resolver shows the file holds the
        // PDF body. ISO-8859-1 maps each byte to one char.
        byte[] head = new byte[4];
        web.getContentResolver().openInputStream(pdf.getData()).read(head);
        assertEquals("%PDF", new String(head, "ISO-8859-1"));

        // With no disposition, the name comes from the URL's last path segment.
        downloads.onDownloadStart(base + "/media/scan.tif", "", null, "image/tiff", -1);
        Intent tiff = nextView(web);
        assertEquals("image/tiff", tiff.getType());
        assertEquals("scan.tif", tiff.getData().getLastPathSegment());

        // A quoted filename loses its quotes but keeps its space.
        downloads.onDownloadStart(base + "/media/rate.pdf", "", "attachment; filename=\"rate conf.pdf\"", "application/pdf", -1);
        assertEquals("rate conf.pdf", nextView(web).getData().getLastPathSegment());
        // The query string is left out, so the name matches the earlier download's.
        downloads.onDownloadStart(base + "/media/scan.tif?v=2", "", null, "image/tiff", -1);
        assertEquals("scan.tif", nextView(web).getData().getLastPathSegment());
    }

    @Test
    public void portalLinkOpensItsPageForAUserWithNoPortalToken() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // The custom scheme carries the real scheme in the host part and the rest of the address
        // in the path.
        Uri link = Uri.parse("tordevio-portal://https/portal.invalid/pages/handbook.html");
        WebActivity web = ProgramDriver.start(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, link, dashboard, WebActivity.class));
        // With no portal token on the identity, the URL is rebuilt with no id parameter.
        assertEquals("https://portal.invalid/pages/handbook.html", web.getIntentUrl());
    }

    @Test
    public void thePortalTokenGoesOnlyToLinksTheInternalUrlRegexMatches() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        WebActivity web = ProgramDriver.start(WebActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("tordevio-portal://https/portal.invalid/pages/handbook.html"), dashboard, WebActivity.class));
        // Set after the start, so that no refresh of the identity from the server replaces it.
        Authentication identity = Prefs.getIdentity(dashboard);
        // getIntentUrl reads these custom properties when it is called, so values stored after the
        // start still apply.
        identity.getCustom().addProperty("portal_token", "pt-7");
        identity.getCustom().addProperty("android_internal_url_regex", "portal\\.invalid/");
        Prefs.putIdentity(dashboard, identity);
        // A link the pattern matches gets the token as an id query parameter, while the other host
        // below gets none.
        assertEquals("https://portal.invalid/pages/handbook.html?id=pt-7", web.getIntentUrl());
        web.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tordevio-portal://https/other.invalid/pages/handbook.html")));
        assertEquals("https://other.invalid/pages/handbook.html", web.getIntentUrl());
    }

    @Test
    public void downloadWithoutStorageOrFromAFailingServerShowsWhy() throws Exception {
        WebActivity web = openHandbook();
        DownloadListener downloads = shadowOf(web.getView()).getDownloadListener();
        String base = ProgramDriver.server().getUrl();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        downloads.onDownloadStart(base + "/media/rate.pdf", "", null, "application/pdf", -1);
        assertEquals(web.getString(R.string.help_noExternalStorage), alertMessage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The missing path makes the download fail later, so the test waits for the error alert.
        downloads.onDownloadStart(base + "/missing/rate.pdf", "", null, "application/pdf", -1);
        assertTrue(ProgramDriver.waitFor(() -> web.getString(R.string.help_errorDownloading).equals(alertMessage())));
    }

    private static String alertMessage() {
        // String.valueOf turns a null message into "null", so the comparisons fail instead of
        // throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static Intent nextView(Activity activity) {
        // A one-slot array lets the lambda keep the intent it took. Each poll removes the next
        // started intent, so intents other than ACTION_VIEW are skipped until a view intent
        // arrives or waitFor gives up.
        Intent[] started = new Intent[1];
        assertTrue(ProgramDriver.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction())));
        return started[0];
    }
}
