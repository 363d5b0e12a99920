/*
 * Runs the messaging sync end to end under Robolectric against the test app's server, then checks
 * what it left in the local database and on the server. Each test calls sync(), which asks
 * ConversationManager for a sync, picks out the SYNC_ACTION intent it starts, and runs it in one
 * ConversationService kept for the rest of the test; the test then waits on the app's recorded
 * events. Wiping the device with destroyEverything() and syncing again shows what the server kept.
 * The form test feeds field views it builds itself to the validation and visibility tasks.
 */
package com.tordevio.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.google.gson.JsonPrimitive;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.internal.VisibilityTask;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsItemLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The messaging sync against the stub server's sync tree, and a synced form's scripts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagingTestApp.class)
public class ConversationSyncTest {
    private MessagingTestApp mApp;
    private ConversationManager mManager;
    private ConversationService mService;

    @Before
    public void setUp() {
        mApp = (MessagingTestApp) RuntimeEnvironment.getApplication();
        // A new manager for each test; mService starts null and is built by the test's first sync.
        mManager = new ConversationManager(mApp);
    }

    /** Asks for a sync as the screens do and runs it in ConversationService until it ends. */
    private void sync() throws Exception {
        mManager.sync(true);
        Intent intent;
        // Other started-service intents are skipped until the sync one; if none is left,
        // getNextStartedService returns null and intent.getAction() fails with a
        // NullPointerException.
        do { // ConversationManager's bind is recorded as a started service too
            intent = shadowOf(mApp).getNextStartedService();
        } while (!ConversationService.SYNC_ACTION.equals(intent.getAction()));
        // The service is built and created once per test, so later syncs in the same test reuse it
        // and its binder.
        if (mService == null) {
            mService = Robolectric.buildService(ConversationService.class, intent).create().get();
        }
        // Building the service only runs onCreate, so the sync command is delivered by hand with
        // start id 1.
        mService.onStartCommand(intent, 0, 1);
        mApp.await(SynchronizeEndedEvent.class);
        // The end event alone isn't waited on as the finish: the loop also polls the binder every
        // 5 ms until it no longer reports a sync, so the next sync or assertion doesn't overlap
        // this one.
        while (mService.mBinder.isSyncing()) {
            Thread.sleep(5);
        }
    }

    /**
     * Unread count read straight from the manager's database session.
     */
    private Integer unread() {
        return TreeSync.getUnreadCount(mManager.mSession);
    }

    @Test
    public void firstSyncFillsTheDatabase() throws Exception {
        sync();

        // Waits until the sync has reported changed conversations before checking what it stored.
        mApp.await(ConversationsChangedEvent.class);
        assertEquals(Integer.valueOf(2), unread());
        // The expected count comes from the server's seed: the entries under users/jsmith whose
        // type is form, so a newly seeded form needs no change here.
        long seededForms = mApp.mServer.seed("messaging").getAsJsonObject("users").getAsJsonObject("jsmith")
                .entrySet().stream()
                .filter(e -> "form".equals(e.getValue().getAsJsonObject().get("type").getAsString())).count();
        assertEquals(seededForms, mManager.getForms().size());
        // Loaders run synchronously here, through loadInBackground on the test thread.
        assertEquals(2, new ConversationsLoader(mApp).loadInBackground().size());
        FormVersion dvir = mManager.getFormByCode("DVIR").getCurrentFormVersion();
        assertEquals(14, dvir.getFields().size());
        assertEquals("notice", dvir.getFields().get(0).getCode());
        assertEquals(2, new NewsItemLoader(mApp, 10, "company-news").loadInBackground().size());
        assertEquals("Safety videos", new VideoLoader(mApp, "winter-driving").loadInBackground().getVideoLibrary().getName());
        // A finished sync leaves a last-synced value for this config.
        assertNotNull(ConversationService.getLastSynced(mApp, mApp.mConfig));
    }

    @Test
    public void newChatReachesTheServerAndTheNextSyncIsANoOp() throws Exception {
        sync();
        mManager.saveNewChat("On my way", mManager.getFormByCode("CHAT").getCurrentFormVersion());
        // The saved transaction's uuid is kept to find the same message again after the wipe.
        String uuid = mApp.await(NewTransactionSavedEvent.class).getTransaction().getUuid();
        // This sync carries the new chat to the server.
        sync();
        // Clearing the recorded events means the wait below can't be satisfied by an event left
        // over from an earlier sync.
        mApp.mEvents.clear();
        // With nothing new on either side, this sync should report conversations unchanged.
        sync();
        mApp.await(ConversationsUnchangedEvent.class);

        // A wiped device gets the message back from the server, stamped as sent.
        mManager.destroyEverything();
        sync();
        // Looked up by the uuid saved before the wipe; getValue("CHAT") reads the text stored
        // under the CHAT field.
        Tx tx = mManager.mSession.getTxDao().queryBuilder().where(TxDao.Properties.Uuid.eq(uuid)).unique();
        assertEquals("On my way", tx.getValue("CHAT").getAsString());
        assertNotNull(tx.getSentAt());
    }

    @Test
    public void markAsReadTravelsToTheServer() throws Exception {
        sync();
        // The seed starts with two unread conversations.
        assertEquals(Integer.valueOf(2), unread());
        // Marks every conversation the loader returns, which in the seed is both.
        mManager.markAsRead(new ConversationsLoader(mApp).loadInBackground());
        mApp.await(MarkedAsReadCompletedEvent.class);
        sync();

        mManager.destroyEverything();
        // After the wipe the local state is rebuilt from the server, so a zero unread count shows
        // the read marks reached it.
        sync();
        assertEquals(Integer.valueOf(0), unread());
    }

    @Test
    public void formValidationAndVisibilityScriptsRun() throws Exception {
        sync();
        FormVersion dvir = mManager.getFormByCode("DVIR").getCurrentFormVersion();
        // Fields by position in the seeded DVIR form: index 1 is the truck number and index 2 the
        // odometer, going by the messages their scripts return.
        Field truck = dvir.getFields().get(1);
        Field odometer = dvir.getFields().get(2);

        // A field's script answers a message when the value fails and null when it passes; a null
        // value and the odometer reading "0" both fail.
        assertEquals("Enter the truck number", validate(truck, null));
        assertNull(validate(truck, "T-42"));
        assertEquals("Enter the odometer reading", validate(odometer, "0"));
        assertNull(validate(odometer, "120500"));

        // repair_cost is visible only when condition is "defects".
        assertEquals(Boolean.TRUE, visibility(dvir, "defects").get("repair_cost"));
        assertEquals(Boolean.FALSE, visibility(dvir, "ok").get("repair_cost"));
    }

    private View view(String value) {
        View view = new View(mApp);
        // Field values travel on the view's field_value tag as a JSON primitive; a null value
        // leaves the tag null.
        view.setTag(R.id.field_value, value == null ? null : new JsonPrimitive(value));
        return view;
    }

    private String validate(Field field, String value) throws Exception {
        // Blocks up to 10 seconds for the task, then takes the first value of its map, which with
        // a single view is this field's message.
        return new ValidationTask(view(value), field).execute().get(10, TimeUnit.SECONDS).values().iterator().next();
    }

    /** The visibility script's answer with the "condition" pick list set to the value. */
    private Map<String, Boolean> visibility(FormVersion form, String condition) throws Exception {
        // Every field gets a view so the script sees the whole form; only the condition field
        // carries a value, the rest are null.
        List<Pair<Field, View>> fields = new ArrayList<>();
        for (Field f : form.getFields()) {
            fields.add(new Pair<>(f, view(f.getCode().equals("condition") ? condition : null)));
        }
        // The result maps field codes to visibility, for example repair_cost to true when
        // condition is "defects".
        return new VisibilityTask(form, fields).execute().get(10, TimeUnit.SECONDS);
    }
}
