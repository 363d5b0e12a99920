package com.tordevio.app.loads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.LoginActivity;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadJobsTest {
    static String show(Activity a) {
        return ProgramDriver.describe(a.getWindow().getDecorView());
    }

    static void step(String name, ThrowingRunnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            System.out.println("STEP FAILED " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void explore() throws Exception {
        LoginActivity login = ProgramDriver.startLogin();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        DashboardActivity dashboard = (DashboardActivity) ProgramDriver.signIn(login, "jsmith", "trucker1");
        ProgramDriver.waitFor(() -> dashboard.findViewById(R.id.layout_dashboard_footer_action) != null);
        dashboard.findViewById(R.id.layout_dashboard_footer_action).performClick();
        Activity list = ProgramDriver.startNext();
        ProgramDriver.waitFor(() -> show(list).contains("1002"));
        System.out.println("LIST:\n" + show(list));
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        System.out.println("ROWS " + lv.getCount() + " headers " + lv.getHeaderViewsCount());
        step("history", () -> {
            lv.performItemClick(null, lv.getCount() - 1, 0);
            Activity hist = ProgramDriver.startNext();
            ProgramDriver.waitFor(() -> show(hist).contains("990"));
            System.out.println("HIST:\n" + show(hist));
        });
        lv.performItemClick(null, 1, 0);
        Activity detail = ProgramDriver.startNext();
        ProgramDriver.waitFor(() -> show(detail).contains("BOL-778812"));
        System.out.println("DETAIL:\n" + show(detail));
        step("expand", () -> {
            View header = detail.findViewById(R.id.button_header);
            header.performClick();
            ProgramDriver.waitFor(() -> { try { Thread.sleep(50); } catch (InterruptedException e) { } return System.nanoTime() < 0; });
            System.out.println("EXPANDED:\n" + show(detail));
        });
        step("weather", () -> {
            detail.findViewById(R.id.weather_button).performClick();
            ProgramDriver.waitFor(() -> show(detail).contains("\u2109"));
            System.out.println("WEATHER:\n" + show(detail));
        });
        step("action", () -> {
            View b = findText(detail.getWindow().getDecorView(), "Arrived");
            b.performClick();
            Intent i = shadowOf(detail).peekNextStartedActivityForResult().intent;
            int code = shadowOf(detail).peekNextStartedActivityForResult().requestCode;
            System.out.println("ACTION -> " + i + " code " + code);
            shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 1, null);
            ProgramDriver.waitFor(() -> { try { Thread.sleep(50); } catch (InterruptedException e) { } return System.nanoTime() < 0; });
            System.out.println("AFTER ACTION:\n" + show(detail));
        });
        step("loadaction", () -> {
            findText(detail.getWindow().getDecorView(), "Loaded").performClick();
            System.out.println("DIALOG " + ShadowAlertDialog.getLatestAlertDialog());
        });
        step("map", () -> {
            detail.findViewById(R.id.button_stop_map).performClick();
            Activity map = ProgramDriver.startNext();
            ProgramDriver.waitFor(() -> { try { Thread.sleep(50); } catch (InterruptedException e) { } return System.nanoTime() < 0; });
            System.out.println("MAP " + map + " " + map.getTitle());
        });
        step("attach", () -> {
            android.widget.LinearLayout l = (android.widget.LinearLayout) detail.findViewById(R.id.attachment_layout);
            System.out.println("ATT children " + l.getChildCount());
            l.getChildAt(0).performClick();
            System.out.println("ATT -> " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            detail.findViewById(R.id.next_container).performClick();
            Activity al = ProgramDriver.startNext();
            ProgramDriver.waitFor(() -> { try { Thread.sleep(50); } catch (InterruptedException e) { } return System.nanoTime() < 0; });
            System.out.println("ATTLIST " + al + "\n" + show(al));
        });
    }

    static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
