/*
 * Checks the truck card on the dashboard: the test waits until the card's footer is visible,
 * compares the summary text, then clicks the footer. It then reads the map activity's intent
 * extras for the label, the coordinates and the current-location flag, and compares the map
 * screen's whole text.
 */
package com.tordevio.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.loads.StopMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TruckJobsTest {

    @Test
    public void theTruckCardShowsItsSummaryAndOpensItsMap() throws Exception {
        DashboardActivity dashboard = ProgramDriver.signIn("jsmith", "trucker1");
        View card = dashboard.getSupportFragmentManager().findFragmentByTag("TAG_MY_TRUCK_ITEM").getView();
        View footer = card.findViewById(R.id.layout_dashboard_footer_action);
        // The footer's visibility is taken as the sign that the truck data has arrived, so the
        // summary is read only after it.
        assertTrue(ProgramDriver.waitFor(() -> footer.getVisibility() == View.VISIBLE));
        assertEquals("2021 Freightliner Cascadia, 53' dry van",
                ((TextView) card.findViewById(R.id.mytruck_summary)).getText().toString());

        footer.performClick();
        Activity map = ProgramDriver.startNext();
        assertTrue(map instanceof StopMapActivity);
        assertEquals("T-42", map.getIntent().getStringExtra("LABEL"));
        assertEquals("41.8781", map.getIntent().getStringExtra("LATITUDE"));
        assertEquals("-87.6298", map.getIntent().getStringExtra("LONGITUDE"));
        // The default is false, so this passes only when the extra is present and set to true.
        assertTrue(map.getIntent().getBooleanExtra("SHOW_CURRENT_LOCATION", false));
        // trim drops the whitespace around the description, and the whole screen text must then
        // equal the title alone.
        assertEquals("My Truck Map", ProgramDriver.describe(map.getWindow().getDecorView()).trim());
    }
}
