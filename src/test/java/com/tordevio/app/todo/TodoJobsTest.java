package com.tordevio.app.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.messaging.forms.TodoCompletion;
import com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }


    @Test
    public void dashboardAndListShowTheTodosByDueDateAndEachTypeOpensItsScreen() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        View card = dashboard.getSupportFragmentManager().findFragmentByTag("TAG_TODO_ITEM").getView();
        // The card's progress view going away marks the end of loading, so its text can be read.
        assertTrue(ProgramDriver.waitFor(() -> card.findViewById(R.id.dashboard_load_progress).getVisibility() == View.GONE));
        String shown = ProgramDriver.describe(card);
        assertTrue(shown, shown.contains("Vehicle inspection") && shown.contains("Winter driving safety"));
        // The card lists fewer to-dos than the list screen, but its footer still counts all three.
        assertFalse(shown, shown.contains("Scan medical card"));
        assertTrue(shown, shown.contains("View all to-dos (3)"));

        card.findViewById(R.id.layout_dashboard_footer_action).performClick();
        TodoListActivity list = (TodoListActivity) ProgramDriver.startNext();
        RecyclerView rows = waitForRows(list, 3);
        // Row 0 is not a to-do, so the earliest due to-do is at row 1.
        assertEquals("Vehicle inspection", text(rows, 1, R.id.label_name));
        assertEquals("Due now", text(rows, 1, R.id.label_due));
        assertEquals("Winter driving safety", text(rows, 2, R.id.label_name));
        assertEquals("Scan medical card", text(rows, 3, R.id.label_name));
        assertEquals("Due 3/15/99", text(rows, 3, R.id.label_due));

        Intent form = launch(list, rows, 1, "Send");
        assertEquals(NewConversationFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("DVIR", form.getStringExtra("ARG_FORM_CODE"));
        // The form gets its prefilled field values as a JSON string, along with the to-do's
        // handle.
        assertEquals("{\"truck\":\"T-42\"}", form.getStringExtra("ARG_FIELD_JSON"));
        assertEquals("todo-vehicle-inspection", form.getStringExtra(TodoListActivity.ARG_TODO_HANDLE));

        Intent video = launch(list, rows, 2, "Watch");
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("winter-driving", video.getStringExtra("VIDEO_HANDLE"));

        Intent scan = launch(list, rows, 3, "Scan");
        // For this account, the scan to-do opens the document properties screen first.
        assertEquals(DocumentPropertiesActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("MEDCARD", scan.getStringExtra("ARG_FORM_CODE"));
        assertEquals("todo-medical-card", scan.getStringExtra(TodoListActivity.ARG_TODO_HANDLE));
    }

    @Test
    public void aSyncErrorThatComesWithTheListShowsAboveIt() throws Exception {
        TodoListActivity list = openList("jsmith", "trucker1");
        RecyclerView rows = waitForRows(list, 3);
        List<Todo> todos = list.getFragment().mTodos;
        // The list is cleared, set again with the flag set to true, and marked failed; the test
        // then expects an error row above the three to-dos.
        list.getFragment().setTodos(null, false);
        list.getFragment().setTodos(todos, true);
        list.getFragment().setFailed(true);
        assertTrue(ProgramDriver.waitFor(() -> rows.getChildCount() == 4
                && rows.getChildAt(0).findViewById(R.id.label_error).getVisibility() == View.VISIBLE));
        // The error text is the sync error string filled in with the manager's last synced time.
        assertEquals(list.getString(R.string.message_todo_sync_error, list.getFragment().mTodoManager.getLastSynced()),
                text(rows, 0, R.id.label_error));
    }

    @Test
    public void aSentFormCompletesItsTodoAndTheCompletionIsSynced() throws Exception {
        TodoListActivity list = openList("mgarcia", "hauler2");
        RecyclerView rows = waitForRows(list, 3);
        Intent form = launch(list, rows, 1, "Send");
        assertEquals("DVIR", form.getStringExtra("ARG_FORM_CODE"));

        // A new conversation result carrying the handle marks the row as pending and produces a
        // completion that gets synced.
        shadowOf(list).receiveResult(form, NewConversationActivity.RESULT_NEW_CONVERSATION,
                new Intent().putExtra("ARG_TODO_HANDLE", form.getStringExtra("ARG_TODO_HANDLE")));
        assertTrue(ProgramDriver.waitFor(() -> rows.getChildCount() > 1
                && rows.getChildAt(1).findViewById(R.id.label_pending).getVisibility() == View.VISIBLE
                && synced(completion("todo-mg-inspection"))));
    }

    @Test
    public void onlyAFullyWatchedVideoCompletesAndAScanCompletesAndOpensTheDocuments() throws Exception {
        TodoListActivity list = openList("mgarcia", "hauler2");
        RecyclerView rows = waitForRows(list, 3);
        Intent video = launch(list, rows, 2, "Watch");
        // Both actions are launched before any result comes back; for this account the scan to-do
        // goes straight to the page list.
        Intent scan = launch(list, rows, 3, "Scan");
        assertEquals(PageListActivity.class.getName(), scan.getComponent().getClassName());

        // A partial watch result records no completion.
        shadowOf(list).receiveResult(video, Activity.RESULT_OK, new Intent()
                .putExtra("COMPLETION_EXTRA", "PARTIAL").putExtra("ARG_TODO_HANDLE", "todo-mg-video"));
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("ARG_TODO_TYPE", "scan-flow").putExtra("ARG_TODO_HANDLE", "todo-mg-scan"));
        // A scan-flow result opens the document list with ARG_FROM_SCAN_FLOW set.
        Intent documents = shadowOf(list).getNextStartedActivity();
        assertEquals(DocumentListActivity.class.getName(), documents.getComponent().getClassName());
        assertTrue(documents.getBooleanExtra("ARG_FROM_SCAN_FLOW", false));
        assertTrue(ProgramDriver.waitFor(() -> completion("todo-mg-scan") != null));
        assertEquals(null, completion("todo-mg-video"));

        // Returning the same video intent with COMPLETE then records its completion.
        shadowOf(list).receiveResult(video, Activity.RESULT_OK, new Intent()
                .putExtra("COMPLETION_EXTRA", "COMPLETE").putExtra("ARG_TODO_HANDLE", "todo-mg-video"));
        assertTrue(ProgramDriver.waitFor(() -> completion("todo-mg-video") != null));
    }

    private static TodoListActivity openList(String user, String password) throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn(user, password);
        return ProgramDriver.start(TodoListActivity.class, new Intent(dashboard, TodoListActivity.class));
    }

    private static RecyclerView waitForRows(Activity list, int todos) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.todo_list);
        // Waiting until the last to-do's action is enabled, not just for the row count, makes sure
        // the rows are ready to tap.
        assertTrue(ProgramDriver.waitFor(() -> rows.getChildCount() == todos + 1
                && rows.getChildAt(todos).findViewById(R.id.label_action).isEnabled()));
        return rows;
    }

    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps the row's action and returns what it asked to start. */
    private static Intent launch(Activity list, RecyclerView rows, int row, String label) {
        TextView action = (TextView) rows.getChildAt(row).findViewById(R.id.label_action);
        assertEquals(label, action.getText().toString());
        action.performClick();
        // The started intent is consumed, so each launch returns the intent from its own tap.
        return shadowOf(list).getNextStartedActivity();
    }

    private static TodoCompletion completion(String handle) {
        // The loader is run on the test thread by calling loadInBackground directly; the first
        // completion with the handle is returned, or null if none has one.
        List<TodoCompletion> all = new TodoCompletionsLoader(
                (InjectingApplication) RuntimeEnvironment.getApplication()).loadInBackground();
        for (TodoCompletion completion : all) {
            if (handle.equals(completion.getClientHandle())) {
                return completion;
            }
        }
        return null;
    }

    private static boolean synced(TodoCompletion completion) {
        // Here a completion counts as synced only when it has a hash.
        return completion != null && completion.getHash() != null;
    }
}
