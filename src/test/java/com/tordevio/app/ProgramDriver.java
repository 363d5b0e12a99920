package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.stub.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the real program (its Application, AppModule and screens) under Robolectric against the
 * stub server, as a user would: used by the start (AppStart) and the tests.
 */
public final class ProgramDriver {
    private static StubServer sServer;
    private static Application sApplication;
    private static final Map<Class<?>, Service> sServices = new HashMap<>();
    private static int sStartId;

    private ProgramDriver() {
    }

    /** The stub server, started once, with both of the app's base URLs pointed at it. */
    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0);
            System.setProperty("tordevio.base.url", sServer.getUrl());
            System.setProperty("tordevio.documents.url", sServer.getUrl());
        }
        return sServer;
    }

    /**
     * Plays the system's part for the program's services, as a device would: each runs once, a
     * bound one hands its binder to whoever binds it, a started one gets each start command.
     */
    public static synchronized void prepareServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == sApplication) {
            return;
        }
        sApplication = app;
        sServices.clear();
        // The app targets SDK 25, where clearing the preferences (logout) calls no listener; the
        // SDK 35 that Robolectric runs would call them with a null key (change 119147584, from R on).
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 119147584L;
            }
        });
        for (Class<? extends Service> type : java.util.List.of(ConversationService.class, UploadService.class)) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, type), service(type).onBind(intent));
        }
    }

    private static Service service(Class<?> type) {
        return sServices.computeIfAbsent(type,
                t -> Robolectric.buildService(t.asSubclass(Service.class)).create().get());
    }

    /**
     * Drops the program's bus, EventBus.getDefault(): a static that outlives each test's
     * Application, so a test class with several tests calls this after each, and the next
     * Application gets a fresh bus.
     */
    public static void dropEventBus() throws Exception {
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the start commands the program has sent its services since the last call. */
    public static void runStartedServices() {
        prepareServices();
        Intent intent;
        while ((intent = shadowOf(sApplication).getNextStartedService()) != null) {
            try {
                service(Class.forName(intent.getComponent().getClassName())).onStartCommand(intent, 0, ++sStartId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper and the services until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts an activity through its whole start-up. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity the program asked for, started; null when it asked for none. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    /** The sign-in screen, once the app config has come from the server and its form shows. */
    public static LoginActivity startLogin() throws Exception {
        server();
        prepareServices();
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        waitFor(() -> login.findViewById(R.id.username) != null);
        return login;
    }

    /** Types the user name and password, ticks the terms box where it shows, and taps the button. */
    public static void typeAndSignIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        CheckBox terms = (CheckBox) login.findViewById(R.id.termsCheckBox);
        if (terms != null && terms.getVisibility() == View.VISIBLE) {
            terms.setChecked(true);
        }
        login.findViewById(R.id.login).performClick();
    }

    /** Types the user's name and password, taps the button, and returns the screen started next, or null. */
    public static Activity signIn(LoginActivity login, String username, String password) {
        typeAndSignIn(login, username, password);
        Activity[] next = new Activity[1];
        waitFor(() -> {
            try {
                next[0] = startNext();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Signs in from the start and returns the dashboard it reaches, or null. */
    public static DashboardActivity signIn(String username, String password) throws Exception {
        Activity next = signIn(startLogin(), username, password);
        return next instanceof DashboardActivity ? (DashboardActivity) next : null;
    }

    /** Taps the drawer's menu item with this label and starts the screen it asks for. */
    public static Activity openMenu(Activity from, String label) throws Exception {
        for (android.support.v4.app.Fragment f
                : ((android.support.v4.app.FragmentActivity) from).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tordevio.app.action.DrawerListFragment) {
                android.widget.ListView items = ((com.tordevio.app.action.DrawerListFragment) f).getListView();
                for (int i = 0; i < items.getCount(); i++) {
                    if (label.equals(((com.tordevio.app.action.DrawerItem) items.getItemAtPosition(i)).getLabel())) {
                        items.performItemClick(null, i, i);
                        return startNext();
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** What a view tree shows: its visible texts, fields and buttons, one a line. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append("[field] ").append(field.getHint() == null ? "" : field.getHint())
                    .append(": ").append(field.getText()).append('\n');
        } else if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            out.append(box.isChecked() ? "[x] " : "[ ] ").append(box.getText()).append('\n');
        } else if (view instanceof Button) {
            out.append("[button] ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
