/*
 * Checks the hours-of-service card on the dashboard. Both tests wait until the clocks container
 * holds three child views before reading or clicking. One test reads the clock texts and follows
 * the card to the HOS activity's web view. The other turns on the clock service and reads the
 * notification it posts.
 */
package com.tordevio.app.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HosJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }


    /**
     * This can return null until the card's layout is in the window, which is why the waits check
     * for null first.
     */
    private static ViewGroup clocks(DashboardActivity dashboard) {
        return (ViewGroup) dashboard.findViewById(R.id.hos_container);
    }

    @Test
    public void hosCardShowsTheServersClocksAndOpensTheHosPage() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // Three children must be present before the texts are read; fewer means the server's
        // clocks have not all been shown.
        assertTrue(ProgramDriver.waitFor(() -> clocks(dashboard) != null && clocks(dashboard).getChildCount() == 3));
        String card = ProgramDriver.describe(clocks(dashboard));
        // In the description each clock's label and value are separated by a newline.
        assertTrue(card, card.contains("Drive\n6:15") && card.contains("Cycle\n41:05"));

        dashboard.findViewById(R.id.hos_layout).performClick();
        HOSActivity hos = (HOSActivity) ProgramDriver.startNext();
        // The WebView shadow records the last loaded URL, which must be the HOS page under the
        // test server's URL.
        assertEquals(ProgramDriver.server().getUrl() + "/pages/hos.html",
                shadowOf(hos.mWebView).getLastLoadedUrl());
    }

    @Test
    public void clockServiceShowsTheImportantClockInItsNotification() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        assertTrue(ProgramDriver.waitFor(() -> clocks(dashboard) != null && clocks(dashboard).getChildCount() == 3));

        dashboard.findViewById(R.id.hos_toggle_action).performClick();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id the service is expected to use, and the
        // test waits because it is posted later.
        assertTrue(ProgramDriver.waitFor(() -> shadowOf(manager).getNotification(9083150) != null));
        Notification clock = shadowOf(manager).getNotification(9083150);
        // The title holds the clock's name and the text holds its value.
        assertEquals("Drive", shadowOf(clock).getContentTitle().toString());
        assertEquals("6:15", shadowOf(clock).getContentText().toString());
        assertNotNull(clock.contentIntent);
    }
}
