package com.tordevio.app.scanning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.todo.TodoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H21DebugTest {
    static void q(String at) {
        System.err.println("H21 " + at + ": " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
    @Test
    public void a() throws Exception {
        ScanJobsTest.signIn();
        q("signed in");
        ProgramDriver.waitFor(() -> false == true && true);
        TodoListActivity todos = ProgramDriver.start(TodoListActivity.class, new Intent(ScanJobsTest.app(), TodoListActivity.class));
        q("todos");
        View[] action = new View[1];
        ProgramDriver.waitFor(() -> (action[0] = ScanJobsTest.rowAction(todos.getWindow().getDecorView(), "Scan medical card")) != null
                && action[0].isEnabled());
        q("todos loaded");
        action[0].performClick();
        q("clicked");
        DocumentPropertiesActivity props = ScanJobsTest.next(DocumentPropertiesActivity.class);
        q("props");
        android.widget.EditText[] field = new android.widget.EditText[1];
        ProgramDriver.waitFor(() -> (field[0] = ScanJobsTest.findField(props.getWindow().getDecorView())) != null);
        q("field");
        field[0].setText("MC-4471");
        props.findViewById(R.id.action_primary).performClick();
        q("next");
        ProgramDriver.waitFor(() -> false);
        q("after wait");
    }
}
