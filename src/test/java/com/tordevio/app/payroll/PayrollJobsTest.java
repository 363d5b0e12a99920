/*
 * Robolectric tests of the payroll screens for two seeded drivers. Signing in fills the
 * dashboard's payroll card; tapping it opens the paycheck list, and a paycheck row opens its line
 * items. The list holds two rows beyond its paychecks, which waitForRows counts on: a header at
 * row 0 carrying the error label, and a "Next payday" row at the end. The other tests change what
 * a fresh list loads, either by editing the server's seed or by removing the session token, and
 * then check the resulting rows.
 */
package com.tordevio.app.payroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayrollJobsTest {
    /**
     * JUnit runs this after each test so the event bus state left through ProgramDriver is
     * dropped.
     */
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }


    @Test
    public void theCardOpensThePaychecksAndAPaycheckOpensItsDetails() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // The payroll card is the fragment tagged TAG_PAYROLL_ITEM; as the expected text shows,
        // describe puts each label and amount on its own line.
        View card = dashboard.getSupportFragmentManager().findFragmentByTag("TAG_PAYROLL_ITEM").getView();
        String summary = ProgramDriver.describe(card);
        assertTrue(summary, summary.contains("Last check\n$1,482.10\nYear to date\n$31,907.55"));

        card.findViewById(R.id.payroll_layout).performClick();
        PaycheckListActivity list = (PaycheckListActivity) ProgramDriver.startNext();
        assertEquals("Payroll", list.getSupportActionBar().getTitle());
        // Three paychecks give five rows; for this seed, row 2 is the Mar 3 week and row 4 is the
        // next payday.
        RecyclerView rows = waitForRows(list, 3);
        assertEquals("Week of Mar 3", text(rows, 2, R.id.item_label));
        assertEquals("1482.50", text(rows, 2, R.id.item_value));
        assertEquals("Next payday", text(rows, 4, R.id.item_label));
        assertEquals("03/14/2025", text(rows, 4, R.id.item_value));
        // The next-payday row hides item_next_image but keeps its space, since the view is
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rows.getChildAt(4).findViewById(R.id.item_next_image).getVisibility());

        rows.getChildAt(2).performClick();
        AppCompatActivity detail = (AppCompatActivity) ProgramDriver.startNext();
        assertEquals("Week of Mar 3", detail.getSupportActionBar().getTitle());
        RecyclerView lines = (RecyclerView) detail.findViewById(R.id.line_item_list);
        // This paycheck's detail shows four children: row 0 is the header with label_error, and
        // rows 1 to 3 are line items.
        assertTrue(ProgramDriver.waitFor(() -> lines.getChildCount() == 4));
        assertEquals("Line haul", text(lines, 1, R.id.item_label));
        assertEquals("1250.00", text(lines, 1, R.id.item_value));
        assertEquals("Detention", text(lines, 3, R.id.item_label));

        // The new adapter reuses the shown adapter's line items, so only the header message
        // differs from what is on screen.
        PaycheckDetailAdapter adapter = new PaycheckDetailAdapter(((PaycheckDetailAdapter) lines.getAdapter()).mLineItems, null);
        adapter.setHeaderMessage("Not updated");
        lines.setAdapter(adapter);
        // The header row must show the message while the child count stays four.
        assertTrue(ProgramDriver.waitFor(() -> lines.getChildCount() == 4 && "Not updated".equals(text(lines, 0, R.id.label_error))));
    }

    @Test
    public void aPaycheckThatChangesKeepsItsPlaceInTheList() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        // This first list only waits for the initial sync to settle; its rows are not checked.
        waitForRows(ProgramDriver.start(PaycheckListActivity.class, new Intent(dashboard, PaycheckListActivity.class)), 3);
        // Takes the third paycheck entry in the seed the server serves for jsmith; the checks
        // below expect the next sync to return the edit.
        JsonObject payday = ProgramDriver.server().seed("loads").getAsJsonObject("users").getAsJsonObject("jsmith")
                .getAsJsonArray("paychecks").get(2).getAsJsonObject();
        String value = payday.get("value").getAsString();
        try {
            // Sets that entry's date to Mar 28; row 4 must then read 03/28/2025 while rows 2 and 4
            // keep their labels.
            payday.addProperty("value", "2025-03-28T00:00:00.0000-0600");
            PaycheckListActivity list = ProgramDriver.start(PaycheckListActivity.class, new Intent(dashboard, PaycheckListActivity.class));
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.paycheck_list);
            assertTrue(ProgramDriver.waitFor(() -> rows.getChildCount() == 5
                    && ((TextView) rows.getChildAt(4).findViewById(R.id.item_value)).getText().toString().equals("03/28/2025")));
            assertEquals("Week of Mar 3", text(rows, 2, R.id.item_label));
            assertEquals("Next payday", text(rows, 4, R.id.item_label));
        } finally {
            // Restores the old value even when an assertion fails, so later tests see the seed
            // unchanged.
            payday.addProperty("value", value);
        }
    }

    @Test
    public void aFailedUpdateKeepsThePaychecksUnderAMessageWithTheLastUpdate() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("mgarcia", "hauler2");
        // mgarcia has one paycheck, so this list settles at three rows.
        waitForRows(ProgramDriver.start(PaycheckListActivity.class, new Intent(dashboard, PaycheckListActivity.class)), 1);
        // Removes the app's current token on the server, so the next list's update fails while the
        // paychecks already held stay on screen.
        ProgramDriver.server().removeToken(((Application) RuntimeEnvironment.getApplication()).getAuthentication().getToken());

        PaycheckListActivity list = ProgramDriver.start(PaycheckListActivity.class, new Intent(dashboard, PaycheckListActivity.class));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.paycheck_list);
        assertTrue(ProgramDriver.waitFor(() -> rows.getChildCount() == 3
                && rows.getChildAt(0).findViewById(R.id.label_error).getVisibility() == View.VISIBLE));
        // The expected text is the message_payroll_sync_error string formatted with the manager's
        // last sync time.
        assertEquals(list.getString(R.string.message_payroll_sync_error, list.mPayrollManager.getLastSynced()),
                text(rows, 0, R.id.label_error));
        assertEquals("Week of Mar 3", text(rows, 2, R.id.item_label));
    }

    private static RecyclerView waitForRows(Activity list, int paychecks) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.paycheck_list);
        // Adds 2 for the header and next-payday rows; for example, 3 paychecks wait for 5
        // children.
        assertTrue(ProgramDriver.waitFor(() -> rows.getChildCount() == paychecks + 2));
        return rows;
    }

    private static String text(RecyclerView rows, int row, int id) {
        // Reads a laid-out child, so the row must be on screen and the id must name a TextView
        // inside it.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
