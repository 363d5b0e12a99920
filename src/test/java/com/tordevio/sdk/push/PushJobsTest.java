/*
 * Signs jsmith in through ProgramDriver, waits for push registration to finish, then broadcasts a
 * GCM message to the app and checks that it becomes a notification. The wait holds until
 * MessageSubscriptionManager both reports itself registered and holds the same id that AuthApi
 * recorded for jsmith.
 */
package com.tordevio.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMConstants;
import com.tordevio.app.Application;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.stub.AuthApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void aPushedNewMessageReachesTheNotification() throws Exception {
        // Removing jsmith's recorded id first means a match below can only come from this
        // sign-in's registration.
        AuthApi.REGISTRATION_IDS.remove("jsmith");
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        MessageSubscriptionManager subscriptions = ((Application) dashboard.getApplication())
                .getObjectGraph().get(MessageSubscriptionManager.class);
        assertTrue(ProgramDriver.waitFor(subscriptions::isRegistered));
        assertTrue(ProgramDriver.waitFor(() -> subscriptions.getRegistrationId().equals(AuthApi.REGISTRATION_IDS.get("jsmith"))));

        // Built as a pushed message arrives: the GCM receive action, limited to the app's package,
        // with every extra as a string.
        Intent push = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE).setPackage(dashboard.getPackageName())
                .putExtra("type", "new_transaction").putExtra("banner", "Load 1001 is ready").putExtra("inbox_count", "2");
        dashboard.sendBroadcast(push);
        NotificationManager manager = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls until one appears; its
        // expected title matches the inbox_count extra of 2.
        assertTrue(ProgramDriver.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("2 new messages", String.valueOf(shadowOf(shown).getContentTitle()));
        // Tapping the notification must lead somewhere, so a content intent is required.
        assertNotNull(shown.contentIntent);
    }
}
