/*
 * Robolectric tests of composing new messages: a chat to a picked contact, checking and sending a
 * form, how date, time, photo and location fields are written, actions that open or send a form,
 * preset data, load-list events after a form closes, pick-list labels, and the form list for a set
 * of form codes. Each test that calls savedOnServer first registers the test object on the
 * application's greenrobot EventBus, so its onEvent methods record the transaction the program
 * saved and any subscriber failure. savedOnServer then waits for that saved transaction and reads
 * it back from the stub server through InboxJobsTest's sync helpers, where the sent data is
 * checked.
 */
package com.tordevio.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tordevio.app.Application;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.type.MultiPickListType;
import com.tordevio.sdk.messaging.forms.type.PickListType;
import com.tordevio.sdk.util.Action;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewMessageJobsTest {
    /**
     * Last transaction the program reported saved; null until then, and savedOnServer waits on it.
     */
    private Tx mSaved;

    /**
     * greenrobot EventBus delivers to public methods named onEvent by their parameter type, so
     * this runs for each NewTransactionSavedEvent once the test is registered.
     */
    public void onEvent(NewTransactionSavedEvent event) {
        mSaved = event.getTransaction();
    }

    /**
     * Throwable from a subscriber that failed on a bus this test is registered with; the
     * load-change test expects it to stay null.
     */
    private Throwable mFailure;

    /**
     * With its default settings EventBus posts a SubscriberExceptionEvent when a subscriber throws
     * while handling an event.
     */
    public void onEvent(SubscriberExceptionEvent event) {
        mFailure = event.throwable;
    }

    /** Waits until what the program saved reaches the server; answers the server's properties. */
    private JsonObject savedOnServer() {
        JsonObject[] sent = new JsonObject[1];
        assertTrue(ProgramDriver.waitFor(() -> {
            try {
                // Both must hold: a save must have been reported and the server must return it;
                // exceptions, such as a uuid the server doesn't hold yet, only prolong the wait.
                return mSaved != null && (sent[0] = InboxJobsTest.serverEntity(mSaved.getUuid())) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        return sent[0];
    }

    private NewConversationActivity newMessage() throws Exception {
        // The test registers on the application's bus after the inbox opens and before the
        // new-message screen, so a save made from that screen lands in mSaved.
        ConversationListActivity inbox = InboxJobsTest.openInbox(InboxJobsTest.signIn());
        ((Application) RuntimeEnvironment.getApplication()).getEventBus().register(this);
        // The new-message item is clicked only after the inbox reports mHaveForms.
        assertTrue(ProgramDriver.waitFor(() -> inbox.mHaveForms));
        shadowOf(inbox).clickMenuItem(R.id.menu_action_new_message);
        NewConversationActivity pick = InboxJobsTest.startNext(NewConversationActivity.class);
        // Both form versions and contacts must be loaded, since the chat test picks a contact and
        // the form tests pick a form.
        assertTrue(ProgramDriver.waitFor(() -> pick.mFormVersionsLoaded && pick.mContactsLoaded));
        return pick;
    }

    private static View field(Activity form, String code) {
        // Form fields carry their field code as view tag inside the container, e.g. truck or
        // odometer.
        return form.findViewById(R.id.container).findViewWithTag(code);
    }

    private static void pickDate(int year, int month, int day) {
        // Expects the latest dialog to be the date picker the previous click opened; month is
        // zero-based as in DatePickerDialog, so month 5 is written as 06.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button confirms the date as a user would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @After
    public void tearDown() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void chatGoesToThePickedContact() throws Exception {
        NewConversationActivity pick = newMessage();
        View send = pick.findViewById(R.id.button_send_chat);
        ((EditText) pick.findViewById(R.id.input_chat_message)).setText("Need a lumper at the next stop");
        // Send stays disabled while no contact is picked, even with text typed.
        assertFalse(send.isEnabled());

        pick.findViewById(R.id.input_contact).performClick();
        // Picks row 1 of the contact dialog; the label and contact_uuid checked below belong to
        // that row.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Safety department", ((android.widget.TextView) pick.findViewById(R.id.input_contact)).getText().toString());
        send.performClick();

        JsonObject sent = savedOnServer();
        // The server copy must carry the picked contact's uuid and the chat text.
        assertEquals("b8ab03a8-0028-4028-8000-000000000028", sent.get("contact_uuid").getAsString());
        assertEquals("Need a lumper at the next stop", sent.getAsJsonObject("data").get("CHAT").getAsString());
        // The screen closes itself after sending.
        assertTrue(pick.isFinishing());
    }

    @Test
    public void formIsCheckedShownAsItsScriptsSayAndSent() throws Exception {
        NewConversationActivity pick = newMessage();
        ListView forms = pick.getFragment().getListView();
        // The first form in the list must be Vehicle inspection, the form whose fields the rest of
        // the test fills.
        assertEquals("Vehicle inspection", ((FormVersion) forms.getItemAtPosition(0)).getName());
        forms.performItemClick(null, 0, 0);
        Activity form = InboxJobsTest.startNext(NewConversationFormActivity.class);
        assertTrue(ProgramDriver.waitFor(() -> field(form, "truck") != null));
        // Waits for the tag without asserting the wait, then asserts that defects starts out
        // excluded from serialization.
        ProgramDriver.waitFor(() -> field(form, "defects").getTag(R.id.field_ignore_for_serialization) != null);
        assertEquals(true, field(form, "defects").getTag(R.id.field_ignore_for_serialization));

        // Sending with required fields empty must fail: a toast asks to fix invalid items and both
        // missing-field messages are shown.
        shadowOf(form).clickMenuItem(R.id.action_send);
        assertTrue(ProgramDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(form.getString(R.string.message_fix_invalid_items), ShadowToast.getTextOfLatestToast());
        String shown = ProgramDriver.describe(form.getWindow().getDecorView());
        assertTrue(shown.contains("Enter the truck number") && shown.contains("Enter the odometer reading"));

        ((EditText) field(form, "truck")).setText("t-100");
        ((EditText) field(form, "odometer")).setText("250000");
        ((ListView) field(form, "condition").findViewById(R.id.value_list)).performItemClick(null, 1, 1);
        // Picking row 1 of condition, sent as defects, must turn the defects field's exclusion tag
        // to FALSE so its choices are sent.
        assertTrue(ProgramDriver.waitFor(() -> Boolean.FALSE.equals(field(form, "defects").getTag(R.id.field_ignore_for_serialization))));
        ListView defects = (ListView) field(form, "defects").findViewById(R.id.value_list);
        // Positions 0 and 2 are picked, sent as the array of brakes and tires.
        defects.performItemClick(null, 0, 0);
        defects.performItemClick(null, 2, 2);
        ((EditText) field(form, "repair_cost")).setText("1250.5");
        ((EditText) field(form, "shop_phone")).setText("8005550123");
        ((EditText) field(form, "notes")).setText("Left mirror loose");
        ((ListView) ((android.view.ViewGroup) field(form, "load")).getChildAt(0)).performItemClick(null, 0, 0);
        // The second send passes the checks; the values below show what each field's serializer
        // writes.
        shadowOf(form).clickMenuItem(R.id.action_send);

        JsonObject data = savedOnServer().getAsJsonObject("data");
        // The truck typed as t-100 arrives as T-100, and odometer and repair_cost arrive as
        // numbers rather than strings.
        assertEquals("T-100", data.get("truck").getAsString());
        assertEquals(250000, data.get("odometer").getAsInt());
        assertEquals("defects", data.get("condition").getAsString());
        assertEquals("[\"brakes\",\"tires\"]", data.get("defects").toString());
        assertEquals(1250.5, data.get("repair_cost").getAsDouble(), 0);
        assertEquals("8005550123", data.get("shop_phone").getAsString());
        assertEquals("Left mirror loose", data.get("notes").getAsString());
        // load is the value of the first row in the load field's list.
        assertEquals("ORD-5501", data.get("load").getAsString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void dateTimeScanModeAndLocationAreSentAsTheirSerializersWriteThem() throws Exception {
        NewConversationActivity pick = newMessage();
        pick.getFragment().getListView().performItemClick(null, 0, 0);
        Activity form = InboxJobsTest.startNext(NewConversationFormActivity.class);
        assertTrue(ProgramDriver.waitFor(() -> field(form, "truck") != null));
        ((EditText) field(form, "truck")).setText("t-7");
        ((EditText) field(form, "odometer")).setText("1200");
        ((ListView) field(form, "condition").findViewById(R.id.value_list)).performItemClick(null, 1, 1);
        // The photo field too is included only once condition row 1 is picked, so the test waits
        // for its tag to turn FALSE.
        assertTrue(ProgramDriver.waitFor(() -> Boolean.FALSE.equals(field(form, "photo").getTag(R.id.field_ignore_for_serialization))));

        field(form, "inspection_date").performClick();
        // A date-only field, written as year-month-day with the month shifted up from zero-based.
        pickDate(2025, 5, 14);
        ViewGroup dateTime = (ViewGroup) field(form, "inspected_at");
        // inspected_at holds a date button at child 0 and a time button at child 1.
        dateTime.getChildAt(0).performClick();
        pickDate(2025, 5, 13);
        dateTime.getChildAt(1).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 07:45 in the time picker; the sent value carries the zone offset as +hhmm or -hhmm, and
        // the regex accepts either.
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ViewGroup) ((ViewGroup) field(form, "photo")).getChildAt(0)).getChildAt(1).performClick();
        // A GPS fix with a current timestamp is simulated on an enabled provider; of its values,
        // only latitude and longitude appear in the sent location object.
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8781);
        here.setLongitude(-87.6298);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        shadowOf(form).clickMenuItem(R.id.action_send);

        JsonObject data = savedOnServer().getAsJsonObject("data");
        assertEquals("2025-06-14", data.get("inspection_date").getAsString());
        assertTrue(data.get("inspected_at").getAsString().matches("2025-06-13T07:45:00[+-]\\d{4}"));
        // PHOTOGRAPH is written after the second child of the photo field's first child group was
        // clicked.
        assertEquals("PHOTOGRAPH", data.get("photo").getAsString());
        assertEquals("{\"latitude\":41.8781,\"longitude\":-87.6298}", data.get("location").toString());
    }

    @Test
    public void sendTransactionActionSubmitsTheFormByItself() throws Exception {
        ConversationListActivity inbox = InboxJobsTest.openInbox(InboxJobsTest.signIn());
        ((Application) RuntimeEnvironment.getApplication()).getEventBus().register(this);
        assertTrue(ProgramDriver.waitFor(() -> inbox.mHaveForms));
        // A send-transaction action naming the form by code with preset data; no field is touched,
        // so starting the form activity alone must save and send it.
        Action action = new Gson().fromJson("{\"type\": \"send-transaction\", \"label\": \"Delivered\", \"properties\":"
                + " {\"form-code\": \"DELIVERED\", \"data\": {\"signed_by\": \"Dock 4\"}}}", Action.class);
        // ActionHelper turns the action into the intent that opens NewConversationFormActivity.
        Intent intent = ActionHelper.buildIntentForAction(inbox, action, null);
        Activity form = ProgramDriver.start(NewConversationFormActivity.class, intent);

        assertEquals("Dock 4", savedOnServer().getAsJsonObject("data").get("signed_by").getAsString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void presetValuesThatDoNotFitTheirFieldsLeaveThemBlank() throws Exception {
        // Presets that don't fit: text for odometer, which is sent as a number, and an empty list
        // for condition; odometer must show empty instead of the text.
        Activity form = openInspection(", \"data\": {\"odometer\": \"unknown\", \"condition\": []}");
        assertEquals("", ((EditText) field(form, "odometer")).getText().toString());
    }

    @Test
    public void aFormClosedAfterItsLoadsCameNoLongerFollowsLoadChanges() throws Exception {
        Activity form = openInspection("");
        ((Application) RuntimeEnvironment.getApplication()).getEventBus().register(this);
        // The form fragment is found by the tag it is added under.
        FormFragment fragment = (FormFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("TAG_FORM_FRAGMENT");
        // Clears the private mLoads field so requestLoads starts with no list held.
        ReflectionHelpers.setField(fragment, "mLoads", null);
        List<List<Load>> given = new ArrayList<>();
        // Each list the fragment hands back is collected; the wait needs a non-null first one.
        fragment.requestLoads(given::add);
        assertTrue(ProgramDriver.waitFor(() -> !given.isEmpty() && given.get(0) != null));
        // The form is finished and destroyed after its loads have arrived.
        form.finish();
        assertTrue(ProgramDriver.waitFor(form::isDestroyed));
        // No SubscriberExceptionEvent may have reached this test once the load-list change is
        // posted to the default bus.
        EventBus.getDefault().post(new LoadListChangedEvent());
        assertNull(mFailure);
    }

    @Test
    public void pickListOptionsWithoutALabelReadAsBlank() throws Exception {
        Field field = new Field();
        // The first option has no label.
        field.setMetadata("{\"options\": [{\"value\": \"ok\"}, {\"label\": \"Brakes\", \"value\": \"brakes\"}]}");
        Context context = RuntimeEnvironment.getApplication();
        // An option without a label reads as the empty string.
        assertEquals("", new PickListType().humanReadableString(context, field, new JsonPrimitive("ok")));
        JsonArray both = new Gson().fromJson("[\"ok\", \"brakes\"]", JsonArray.class);
        // The multi-pick joins labels with a comma and space, so the blank label of ok followed by
        // Brakes gives ", Brakes".
        assertEquals(", Brakes", new MultiPickListType().humanReadableString(context, field, both));
    }

    private static Activity openInspection(String data) throws Exception {
        ConversationListActivity inbox = InboxJobsTest.openInbox(InboxJobsTest.signIn());
        assertTrue(ProgramDriver.waitFor(() -> inbox.mHaveForms));
        // data is spliced after form-code inside properties, so it must be empty or start with a
        // comma and a further member, as the presets test passes.
        Action action = new Gson().fromJson("{\"type\": \"transaction-editor\", \"label\": \"Inspect\", \"properties\":"
                + " {\"form-code\": \"DVIR\"" + data + "}}", Action.class);
        Activity form = ProgramDriver.start(NewConversationFormActivity.class, ActionHelper.buildIntentForAction(inbox, action, null));
        // The truck field appearing shows the form has been built.
        assertTrue(ProgramDriver.waitFor(() -> field(form, "truck") != null));
        return form;
    }

    @Test
    public void eachFormOfALoadOpensTheFormItsRowNames() throws Exception {
        ConversationListActivity inbox = InboxJobsTest.openInbox(InboxJobsTest.signIn());
        assertTrue(ProgramDriver.waitFor(() -> inbox.mHaveForms));
        // Four form codes are given to the form list.
        NewConversationActivity pick = ProgramDriver.start(NewConversationActivity.class, new Intent()
                .putExtra("ARG_FORM_CODES", new String[] {"CHAT", "ARRIVE", "LOADED", "DVIR"}));
        assertTrue(ProgramDriver.waitFor(() -> pick.mFormVersionsLoaded));
        ListView forms = pick.getFragment().getListView();
        // Only three of the four codes are expected to yield a row.
        assertEquals(3, forms.getCount());
        for (int i = 0; i < forms.getCount(); i++) {
            // Each row view is a TextView whose text is the form's shown name.
            String name = ((android.widget.TextView) forms.getAdapter().getView(i, null, forms)).getText().toString();
            forms.performItemClick(null, i, i);
            // The click must open the form activity with a form version id; -1 if the extra is
            // absent.
            long id = InboxJobsTest.started(NewConversationFormActivity.class).getLongExtra(NewConversationFormActivity.ARG_FORM_VERSION_ID, -1);
            // The id is looked up among the fragment's form versions, and the row's name must
            // equal the matching version's name.
            for (FormVersion version : pick.getFragment().mFormVersions) {
                if (version.getId() == id) {
                    assertEquals(name, version.getName());
                }
            }
        }
    }
}
