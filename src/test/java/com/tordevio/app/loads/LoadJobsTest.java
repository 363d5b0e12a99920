package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.LoginActivity;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.WebDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadJobsTest {
    @Test
    public void loadListOpensTheDetailWithItsStopsIdentifiersNotesAndAttachments() throws Exception {
        Activity list = openLoadList();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertTrue(show(list).contains("Load history"));
        assertTrue(!show(list).contains("990"));

        Activity detail = openLoad(rows, 1, "BOL-778812");
        String text = show(detail);
        assertTrue(text, text.contains("Call the consignee one hour out."));
        assertTrue(text, text.contains("Fresh Mart #12"));
        assertTrue(text, !text.contains("PU-88"));
        detail.findViewById(R.id.button_header).performClick();
        ProgramDriver.waitFor(() -> show(detail).contains("PU-88"));
        assertTrue(show(detail).contains("12"));
        detail.findViewById(R.id.button_header).performClick();
        assertTrue(!show(detail).contains("PU-88"));

        LinearLayout thumbnails = (LinearLayout) detail.findViewById(R.id.attachment_layout);
        thumbnails.getChildAt(0).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra(WebDetailActivity.URL_EXTRA).endsWith("/media/rate-confirmation.pdf"));
        assertEquals("PDF", viewer.getStringExtra(WebDetailActivity.MEDIA_TYPE));
    }

    @Test
    public void aWorkflowActionOnStopZeroShowsProgressWhenItsScreenReturns() throws Exception {
        Activity list = openLoadList();
        Activity detail = openLoad((ListView) list.findViewById(android.R.id.list), 2, "BOL-778900");
        View stop = (View) detail.findViewById(R.id.button_header).getParent();
        findText(detail.getWindow().getDecorView(), "At the mill").performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(7000, started.requestCode);

        shadowOf(detail).receiveResult(started.intent, 1, null);
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(detail);
        system.callActivityOnResume(detail);
        ProgramDriver.waitFor(() -> stop.findViewById(R.id.action_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, stop.findViewById(R.id.action_progress).getVisibility());
        assertEquals(View.GONE, stop.findViewById(R.id.action_layout).getVisibility());
    }

    private static Activity openLoadList() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // sign-out screens asked for before the sign-in
        }
        Activity dashboard = ProgramDriver.signIn(login, "jsmith", "trucker1");
        ProgramDriver.waitFor(() -> dashboard.findViewById(R.id.layout_dashboard_footer_action) != null);
        dashboard.findViewById(R.id.layout_dashboard_footer_action).performClick();
        Activity list = ProgramDriver.startNext();
        ProgramDriver.waitFor(() -> show(list).contains("1002"));
        return list;
    }

    private static Activity openLoad(ListView rows, int position, String shown) throws Exception {
        rows.performItemClick(null, position, 0);
        Activity detail = ProgramDriver.startNext();
        ProgramDriver.waitFor(() -> show(detail).contains(shown));
        return detail;
    }

    private static String show(Activity activity) {
        return ProgramDriver.describe(activity.getWindow().getDecorView());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
