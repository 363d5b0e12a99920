/*
 * Robolectric tests of the conversation list, plus static helpers the other messaging tests share.
 * The helpers sign a driver in, send sync PUTs straight to the stub server to create dispatches or
 * read an entity back, open screens by taking the intents the program asked for from Robolectric's
 * started-activity queue, and find, inspect, select and act on inbox rows. The tests cover push
 * notifications and their inbox count, marking read and deleting through the action mode,
 * pull-to-refresh, and select all or none. Dispatches are created on the server, so each test
 * waits for the app to show them.
 */
package com.tordevio.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.Prefs;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.messaging.forms.Conversation;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {
    /**
     * Form version uuid that dispatch uses for its transaction and, when no others are given, as
     * the only response form; ConversationJobsTest imports it statically.
     */
    static final String CHAT_FORM_VERSION = "3c6ef362-0002-4002-8000-000000000002";

    @After
    public void tearDown() throws Exception {
        ProgramDriver.dropEventBus();
    }

    /** The next screen of this type the program asked for, passing over others asked for before it; null if none. */
    static Intent started(Class<?> type) {
        // Robolectric removes each intent from the queue as it is read, so intents of other types
        // skipped here are gone for later calls; the loop stops at the first match, or answers
        // null once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    static <T extends android.app.Activity> T startNext(Class<T> type) {
        // Passes whatever started answers to ProgramDriver.start, so the activity is built from
        // the intent the program made, extras included.
        return ProgramDriver.start(type, started(type));
    }

    /** Signs jsmith in and starts the dashboard. */
    static DashboardActivity signIn() throws Exception {
        // Types the credentials into the login screen and submits; the dashboard is started only
        // after the program has asked for it.
        ProgramDriver.typeAndSignIn(ProgramDriver.startLogin(), "jsmith", "trucker1");
        Intent[] next = new Intent[1];
        // The condition stores the dashboard intent into next as soon as started finds it.
        ProgramDriver.waitFor(() -> (next[0] = started(DashboardActivity.class)) != null);
        return ProgramDriver.start(DashboardActivity.class, next[0]);
    }

    /** Sends a sync PUT to the stub server as the signed-in driver; answers the entities it returns. */
    static JsonObject put(JsonObject body) throws Exception {
        // Every call goes to the same sync endpoint with a JSON body of entities keyed by uuid.
        HttpURLConnection c = (HttpURLConnection) new URL(ProgramDriver.server().getUrl() + "/sync/0").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // Authenticates with the token of the identity stored in Prefs, so a driver must already
        // be signed in.
        c.setRequestProperty("Authorization", "Token token=" + Prefs.getIdentity(RuntimeEnvironment.getApplication()).getToken());
        // try-with-resources closes the request body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request, and HttpURLConnection throws an
        // IOException here for an error status; only the reply's entities object is answered.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("entities");
    }

    /** The server's properties of one entity. */
    static JsonObject serverEntity(String uuid) throws Exception {
        JsonObject body = new JsonObject();
        // Gson stores a null value as JsonNull, so the body maps the uuid to null; the entity is
        // read from the reply under the same uuid, and a uuid missing there ends in a
        // NullPointerException.
        body.add(uuid, null);
        return put(body).getAsJsonObject(uuid).getAsJsonObject("properties");
    }

    /** Dispatch sends the driver a chat message in a new conversation; answers the transaction's uuid. */
    static String dispatch(String text, String... responseForms) throws Exception {
        // Dispatches on the chat form; with no response forms given, dispatchOn falls back to the
        // chat form alone.
        return dispatchOn(CHAT_FORM_VERSION, text, responseForms);
    }

    static String dispatchOn(String formVersion, String text, String... responseForms) throws Exception {
        // Fresh uuids for the transaction and for its conversation, so every dispatch starts its
        // own conversation.
        String uuid = UUID.randomUUID().toString();
        String now = Instant.now().toString();
        // formVersion is spliced into JSON source unescaped, so it must not contain a double quote
        // or backslash.
        JsonObject props = new JsonParser().parse("{\"form_version_uuid\": \"" + formVersion + "\", \"direction\": \"outbound\","
                + " \"read_at\": null, \"deleted_at\": null, \"load_reference\": null}").getAsJsonObject();
        // An empty responseForms array becomes the chat form alone, e.g. dispatch("Arrived yet?")
        // offers one response form while passing three uuids offers those three.
        props.add("response_form_version_uuids", new Gson().toJsonTree(responseForms.length > 0 ? responseForms : new String[] {CHAT_FORM_VERSION}));
        props.addProperty("conversation_uuid", UUID.randomUUID().toString());
        // text is spliced into JSON source unescaped, so a double quote or backslash in it would
        // break the parse.
        props.add("data", new JsonParser().parse("{\"CHAT\": \"" + text + "\"}"));
        // composed_at and sent_at share one ISO-8601 instant from Instant.toString.
        props.addProperty("composed_at", now);
        props.addProperty("sent_at", now);
        JsonObject entity = new JsonObject();
        // The transaction goes inside a typed entity wrapper under its uuid, the same shape
        // serverEntity reads back.
        entity.addProperty("type", "transaction");
        entity.add("properties", props);
        JsonObject body = new JsonObject();
        body.add(uuid, entity);
        // The reply isn't needed; the caller keeps the uuid to find the transaction later.
        put(body);
        return uuid;
    }

    static ConversationListActivity openInbox(DashboardActivity dashboard) throws Exception {
        // viewMessages is called as a click handler would be, with no view.
        dashboard.viewMessages(null);
        return startNext(ConversationListActivity.class);
    }

    /** The inbox row position of the conversation whose first transaction is txUuid, or -1. */
    static int row(ConversationListActivity inbox, String txUuid) {
        // Walks every position, skipping items that aren't Conversations, and matches by the first
        // transaction's uuid, which is the uuid dispatch returned.
        ListView list = inbox.getFragment().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Conversation && txUuid.equals(((Conversation) item).getFirstTransaction().getUuid())) {
                return i;
            }
        }
        return -1;
    }

    static boolean isBold(ConversationListActivity inbox, int row) {
        ListView list = inbox.getFragment().getListView();
        // Asks the adapter for a new row view with nothing to recycle, so the check reads the row
        // as the adapter binds it now.
        TextView excerpt = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.label_excerpt);
        // Tests the BOLD bit of the style, so BOLD_ITALIC counts as bold too.
        return (excerpt.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    static void longClick(ConversationListActivity inbox, int row) {
        ListView list = inbox.getFragment().getListView();
        // Calls the list's long-click listener directly, with no view and the row as both position
        // and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    static void action(ConversationListActivity inbox, int id) {
        // Needs an action mode already open, from longClick or the edit menu; the item is looked
        // up in that mode's menu and handed to the inbox's own callback.
        inbox.onActionItemClicked(inbox.mActionMode, inbox.mActionMode.getMenu().findItem(id));
    }

    /** GCM hands the app a pushed message. */
    static void push(String type, String inboxCount, String transaction) {
        // A broadcast of the GCM receive action limited to this app's package; every push carries
        // the same banner text and the count as a string.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("type", type).putExtra("inbox_count", inboxCount).putExtra("banner", "Dispatch: load 1002 is ready");
        // Only pushes about a transaction get its uuid and the alert flag.
        if (transaction != null) {
            push.putExtra("transaction_uuid", transaction).putExtra("alert", "true");
        }
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    @Test
    public void pushesNotifyOfNewMessagesAndTheInboxCount() throws Exception {
        signIn();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String tx = dispatch("Load 1002 is ready");
        // A new_transaction push with an inbox count of 1 is expected to raise exactly one
        // notification.
        push("new_transaction", "1", tx);
        assertTrue(ProgramDriver.waitFor(() -> shadowOf(manager).size() == 1));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("1 new message", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dispatch: load 1002 is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent holds two intents, the list screen first and the conversation second;
        // starting the second must open the dispatched conversation.
        Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(ConversationListActivity.class.getName(), opens[0].getComponent().getClassName());
        ConversationDetailActivity detail = ProgramDriver.start(ConversationDetailActivity.class, opens[1]);
        assertTrue(ProgramDriver.waitFor(() -> detail.mConversation != null));
        assertEquals(tx, detail.mConversation.getFirstTransaction().getUuid());

        // A count-only push is expected to retitle the same notification to 3 new messages, with
        // its content intent holding the list screen alone.
        push("inbox_count", "3", null);
        assertTrue(ProgramDriver.waitFor(() -> "3 new messages".equals(String.valueOf(
                shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)))));
        assertEquals(1, shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents().length);
        // A count of 0 is expected to clear the notification.
        push("inbox_count", "0", null);
        assertTrue(ProgramDriver.waitFor(() -> shadowOf(manager).size() == 0));
    }

    @Test
    public void inboxMarksReadAndDeletesThePickedConversation() throws Exception {
        DashboardActivity dashboard = signIn();
        String tx = dispatch("Call me when you're empty");
        ConversationListActivity inbox = openInbox(dashboard);
        assertTrue(ProgramDriver.waitFor(() -> row(inbox, tx) > 0));
        // An unread conversation's excerpt is bold.
        assertTrue(isBold(inbox, row(inbox, tx)));

        // A long press opens the action mode with that row selected.
        longClick(inbox, row(inbox, tx));
        assertEquals("1 selected", inbox.mActionMode.getTitle().toString());
        action(inbox, R.id.menu_action_mark_read);
        // Unlike the other waits, request errors here are rethrown unchecked rather than answered
        // as false.
        assertTrue(ProgramDriver.waitFor(() -> {
            try {
                return !serverEntity(tx).get("read_at").isJsonNull();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        // Waits for the excerpt to lose bold and for syncing to finish before the next action mode
        // starts.
        assertTrue(ProgramDriver.waitFor(() -> !isBold(inbox, row(inbox, tx)) && !inbox.mIsSynchronizing));

        longClick(inbox, row(inbox, tx));
        action(inbox, R.id.menu_action_delete);
        // The conversation must leave the list before the server's deleted_at is checked.
        assertTrue(ProgramDriver.waitFor(() -> row(inbox, tx) < 0));
        assertTrue(ProgramDriver.waitFor(() -> {
            try {
                return !serverEntity(tx).get("deleted_at").isJsonNull();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void pullingDownFetchesNewMessagesAndEditSelectsAllOrNone() throws Exception {
        ConversationListActivity inbox = openInbox(signIn());
        // Waits for the first sync to fill the list and finish, so the dispatch below is made
        // after it.
        assertTrue(ProgramDriver.waitFor(() -> inbox.getFragment().getItemCount() > 0 && !inbox.mIsSynchronizing));
        String tx = dispatch("Fuel at the Pilot in Gary");
        // SwipeRefreshLayout keeps its OnRefreshListener in the private mListener field;
        // reflection reads it so onRefresh can be called as a pull-down gesture would.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        android.view.View layout = inbox.getFragment().getListView();
        // Climbs from the list view through its parents to the enclosing SwipeRefreshLayout.
        while (!(layout instanceof SwipeRefreshLayout)) {
            layout = (android.view.View) layout.getParent();
        }
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(layout)).onRefresh();
        assertTrue(ProgramDriver.waitFor(() -> row(inbox, tx) > 0));

        // The edit menu item opens the action mode that action needs.
        shadowOf(inbox).clickMenuItem(R.id.menu_action_edit);
        action(inbox, R.id.menu_action_select_all);
        // all is the list's item count, so select all must title the mode with every row, e.g. 5
        // items give "5 selected".
        int all = inbox.getFragment().getItemCount();
        // The same menu object is checked again after select none.
        Menu menu = inbox.mActionMode.getMenu();
        assertEquals(all + " selected", inbox.mActionMode.getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_action_select_all).isEnabled());
        // With nothing selected, delete and mark read must be disabled and select all enabled
        // again.
        action(inbox, R.id.menu_action_select_none);
        assertEquals("0 selected", inbox.mActionMode.getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_action_delete).isEnabled());
        assertFalse(menu.findItem(R.id.menu_action_mark_read).isEnabled());
        assertTrue(menu.findItem(R.id.menu_action_select_all).isEnabled());
    }
}
