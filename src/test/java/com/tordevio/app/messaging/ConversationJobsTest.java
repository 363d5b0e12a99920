/*
 * Robolectric tests that drive the conversation screens end to end against the stub sync server:
 * answering a dispatch in the chat box and through a reply form, choosing among several reply
 * forms, opening a fixed-width message in the message screen, and deleting. Each test signs in and
 * posts its own dispatch through InboxJobsTest's helpers, then works the activities and reads back
 * what the server holds through sentToServer or InboxJobsTest.serverEntity. Conversations are
 * found by the transaction uuid that dispatch returns, so no test relies on data from another.
 */
package com.tordevio.app.messaging;

import static com.tordevio.app.messaging.InboxJobsTest.CHAT_FORM_VERSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {
    /**
     * Form version uuid listed among a dispatch's response forms; the reply in the first test must
     * come back with this form_version_uuid.
     */
    static final String DELIVERED_FORM_VERSION = "ec48c90d-001d-401d-8000-00000000001d";

    /** Waits until the server holds the conversation's newest transaction; answers its properties. */
    static JsonObject sentToServer(ConversationDetailActivity detail, int transactions) throws Exception {
        // One-element arrays let the lambdas below hand results out, since a lambda may only
        // capture effectively final locals.
        Tx[] last = new Tx[1];
        // Holds until the conversation has loaded with exactly the expected transaction count,
        // recording its last transaction as a side effect of the condition; the count keeps an
        // older transaction from being read before the new one is there.
        assertTrue(ProgramDriver.waitFor(() -> detail.mConversation != null
                && detail.mConversation.getTransactions().size() == transactions
                && (last[0] = detail.mConversation.getLastTransaction()) != null));
        JsonObject[] sent = new JsonObject[1];
        assertTrue(ProgramDriver.waitFor(() -> {
            try {
                // Gson's getAsJsonObject answers null for a member the reply lacks, so a uuid the
                // server doesn't hold yet ends in a NullPointerException, which the catch turns
                // into false so the wait goes on.
                return (sent[0] = InboxJobsTest.serverEntity(last[0].getUuid())) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        return sent[0];
    }

    /**
     * JUnit runs this after every test in the class, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void driverAnswersInTheChatBoxAndThroughTheReplyForm() throws Exception {
        ConversationListActivity inbox = InboxJobsTest.openInbox(InboxJobsTest.signIn());
        // The dispatch lists the chat form and the delivered form as its response forms.
        String tx = InboxJobsTest.dispatch("Where are you?", CHAT_FORM_VERSION, DELIVERED_FORM_VERSION);
        inbox.sync();
        // row answers -1 until the synced inbox lists the conversation.
        assertTrue(ProgramDriver.waitFor(() -> InboxJobsTest.row(inbox, tx) > 0));
        ListView list = inbox.getFragment().getListView();
        // Opening the row asks for a ConversationDetailActivity, which startNext takes from
        // Robolectric's started-activity queue and starts.
        list.performItemClick(null, InboxJobsTest.row(inbox, tx), 0);
        ConversationDetailActivity detail = InboxJobsTest.startNext(ConversationDetailActivity.class);
        assertTrue(ProgramDriver.waitFor(() -> detail.mConversation != null));
        String conversationUuid = detail.mConversation.getUuid();
        assertTrue(ProgramDriver.describe(detail.getWindow().getDecorView()).contains("Where are you?"));

        View chat = detail.getChatFormFragment().getView();
        ((EditText) chat.findViewById(R.id.input_chat_message)).setText("Ten miles out");
        chat.findViewById(R.id.button_send_chat).performClick();
        // Two transactions: the dispatched question and this chat answer.
        JsonObject sent = sentToServer(detail, 2);
        // The answer must land in the same conversation and carry the typed text under the CHAT
        // data key.
        assertEquals(conversationUuid, sent.get("conversation_uuid").getAsString());
        assertEquals("Ten miles out", sent.getAsJsonObject("data").get("CHAT").getAsString());

        // Here the reply item starts ReplyActivity with no dialog to pick from.
        shadowOf(detail).clickMenuItem(R.id.menu_action_reply);
        Activity reply = InboxJobsTest.startNext(ReplyActivity.class);
        // The form's fields appear after the activity starts, so the signed_by field, found by its
        // tag, is waited for before typing.
        assertTrue(ProgramDriver.waitFor(() -> reply.findViewById(R.id.fragment_form).findViewWithTag("signed_by") != null));
        ((EditText) reply.findViewById(R.id.fragment_form).findViewWithTag("signed_by")).setText("J. Doe");
        shadowOf(reply).clickMenuItem(R.id.action_send);
        // Waits for ReplyActivity to finish, then syncs the detail screen and expects three
        // transactions: question, chat answer and reply.
        assertTrue(ProgramDriver.waitFor(reply::isFinishing));
        detail.sync();
        sent = sentToServer(detail, 3);
        assertEquals(DELIVERED_FORM_VERSION, sent.get("form_version_uuid").getAsString());
        assertEquals("J. Doe", sent.getAsJsonObject("data").get("signed_by").getAsString());
    }

    @Test
    public void replyFormIsPickedFromTheSelectAReplyDialog() throws Exception {
        InboxJobsTest.signIn();
        // Three response forms this time; the reply dialog is expected to list two of them.
        String tx = InboxJobsTest.dispatch("Arrived yet?", CHAT_FORM_VERSION, DELIVERED_FORM_VERSION, "fa8cfb85-0015-4015-8000-000000000015");
        ConversationDetailActivity detail = ProgramDriver.start(ConversationDetailActivity.class,
                new Intent().putExtra("ARG_TRANSACTION_UUID", tx));
        // The reply item is clicked only once mDialog is set.
        assertTrue(ProgramDriver.waitFor(() -> detail.mDialog != null));

        shadowOf(detail).clickMenuItem(R.id.menu_action_reply);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select a reply", shadowOf(dialog).getTitle().toString());
        ListView forms = dialog.getListView();
        assertEquals(2, forms.getCount());
        // Dialog order isn't assumed: position 0 is taken if its form is named Arrived, otherwise
        // position 1.
        int arrived = "Arrived".equals(((FormVersion) forms.getItemAtPosition(0)).getName()) ? 0 : 1;
        forms.performItemClick(null, arrived, arrived);
        Activity reply = InboxJobsTest.startNext(ReplyActivity.class);
        // The arrived_at field appearing shows that ReplyActivity opened the picked form.
        assertTrue(ProgramDriver.waitFor(() -> reply.findViewById(R.id.fragment_form).findViewWithTag("arrived_at") != null));
    }

    @Test
    public void fixedWidthMessageOpensInTheMessageScreen() throws Exception {
        InboxJobsTest.signIn();
        // Dispatches on another form version instead of the chat form; the text still goes under
        // the CHAT data key.
        String tx = InboxJobsTest.dispatchOn("2d7f4a61-0039-4039-8000-000000000039", "FUEL 120.5 GAL @ 3.89");
        ConversationDetailActivity detail = ProgramDriver.start(ConversationDetailActivity.class,
                new Intent().putExtra("ARG_TRANSACTION_UUID", tx));
        assertTrue(ProgramDriver.waitFor(() -> detail.mConversation != null));
        ListView list = detail.getFragment().getListView();
        // Builds a fresh view for list position 1 through the adapter and clicks its show_more
        // control, which asks for MessageDisplayActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.show_more).performClick();

        // The intent the click asked for is started by hand, so the message screen gets exactly
        // the extras the detail screen put in it.
        Intent shown = InboxJobsTest.started(MessageDisplayActivity.class);
        MessageDisplayActivity message = ProgramDriver.start(MessageDisplayActivity.class, shown);
        assertEquals("Fuel report", message.getTitle().toString());
        WebView web = (WebView) message.findViewById(R.id.message_web_view);
        // The WebView is checked through Robolectric's record of its last loadDataWithBaseURL
        // call, whose data must hold the message text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("FUEL 120.5 GAL @ 3.89"));
    }

    @Test
    public void deletingFromTheConversationReachesTheServer() throws Exception {
        InboxJobsTest.signIn();
        String tx = InboxJobsTest.dispatch("Wrong trailer, swap at the yard");
        ConversationDetailActivity detail = ProgramDriver.start(ConversationDetailActivity.class,
                new Intent().putExtra("ARG_TRANSACTION_UUID", tx));
        assertTrue(ProgramDriver.waitFor(() -> detail.mConversation != null));

        // Delete is judged only on the server: the wait ends when the transaction's deleted_at is
        // no longer JSON null, and request or parse errors count as not yet.
        shadowOf(detail).clickMenuItem(R.id.menu_action_delete);
        assertTrue(ProgramDriver.waitFor(() -> {
            try {
                return !InboxJobsTest.serverEntity(tx).get("deleted_at").isJsonNull();
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
