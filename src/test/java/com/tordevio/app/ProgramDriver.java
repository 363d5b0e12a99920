package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.stub.StubServer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the real program (its Application, AppModule and screens) under Robolectric against the
 * stub server, as a user would: used by the start (AppStart) and the tests.
 */
public final class ProgramDriver {
    private static StubServer sServer;
    private static Application sApplication;
    private static final Map<ComponentName, Service> sServices = new HashMap<>();
    private static int sStartId;
    /** Robolectric's list of the started services (binds among them), as prepareServices set it. */
    private static List<Intent.FilterComparison> sStarted;
    private static final Set<Intent> sBinds = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Deque<ActivityController<? extends Activity>> sScreens = new ArrayDeque<>();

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
     * Plays the system's part for the program's services, as a device would: each runs once, made
     * by the first bind or start; a bind gets its binder, a started one gets each start command.
     */
    public static synchronized void prepareServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == sApplication) {
            return;
        }
        sApplication = app;
        sServices.clear();
        sBinds.clear();
        // The app targets SDK 25, where clearing the preferences (logout) calls no listener; the
        // SDK 35 that Robolectric runs would call them with a null key (change 119147584, from R on).
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 119147584L;
            }
        });
        // A bind goes to the service the manifest names, created by the first bind that asks for it.
        System.setProperty("robolectric.bindRealServices", "true");
        // Robolectric also lists each bind among the started services; a device sends a bind no
        // start command, so the binds are told apart as they are listed.
        try {
            java.lang.reflect.Field started = ShadowInstrumentation.class.getDeclaredField("startedServices");
            started.setAccessible(true);
            Object instrumentation = instrumentation();
            List<Intent.FilterComparison> listed = new ArrayList<Intent.FilterComparison>() {
                @Override
                public boolean add(Intent.FilterComparison request) {
                    if (StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getMethodName().equals("bindService")))) {
                        sBinds.add(request.getIntent());
                    }
                    return super.add(request);
                }
            };
            listed.addAll((List<Intent.FilterComparison>) started.get(instrumentation));
            started.set(instrumentation, listed);
            sStarted = listed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The running instance of the intent's service: the one a bind created, else one created now,
     * whose binder then serves each later bind.
     */
    private static Service service(Intent intent) {
        return sServices.computeIfAbsent(intent.getComponent(), name -> {
            Service running = boundService(name);
            if (running == null) {
                try {
                    running = Robolectric.buildService(
                            Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                IBinder binder = running.onBind(intent);
                if (binder != null) {
                    shadowOf(sApplication).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent().setComponent(name), name, binder);
                }
            }
            return running;
        });
    }

    /** The instance that Robolectric's real bound services made for a bind, or null. */
    private static Service boundService(ComponentName name) {
        try {
            Object services = field(instrumentation(), "realBoundServices");
            Object record = ((Map<?, ?>) field(services, "records")).get(name);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request code the screen was asked for with; -1 when it was asked for no result. */
    private static int requestCode(Intent intent) {
        try {
            java.lang.reflect.Method asked = ShadowInstrumentation.class
                    .getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            asked.setAccessible(true);
            return (int) field(asked.invoke(instrumentation(), intent), "requestCode");
        } catch (java.lang.reflect.InvocationTargetException unknown) {
            return -1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's side of the Instrumentation, which keeps the services and the screens asked for. */
    private static ShadowInstrumentation instrumentation() {
        return Shadow.extract(ShadowInstrumentation.getInstrumentation());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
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
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices(0);
    }

    /** Runs the start commands listed from this place on; those before it wait their turn. */
    private static void runStartedServices(int from) {
        while (sStarted.size() > from) {
            Intent intent = sStarted.remove(from).getIntent();
            if (!sBinds.remove(intent)) {
                service(intent).onStartCommand(intent, 0, ++sStartId);
            }
        }
    }

    /** Runs the main looper and the services until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            settleScreens();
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

    /**
     * Starts an activity through its whole start-up. The screen in front pauses first, as the
     * system pauses it when another one comes in front.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Where the program asked for this screen (a test took its request another way), the request is answered.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (asked != null && asked.filterEquals(intent)) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return launch(type, intent);
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> front = sScreens.peek();
        if (front != null && front.get().getApplication() != RuntimeEnvironment.getApplication()) {
            sScreens.clear();
        } else if (front != null && front.get().isResumed()) {
            front.pause();
        }
        prepareServices();
        int asked = sStarted.size();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        sScreens.push(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // What the screen started as it came up reaches its services; what was sent before it
        // waits for the next run.
        runStartedServices(asked);
        return controller.get();
    }

    /** Presses back on the screen in front and answers the one that comes back in front. */
    public static Activity back() {
        sScreens.peek().get().onBackPressed();
        settleScreens();
        shadowOf(Looper.getMainLooper()).idle();
        return sScreens.peek().get();
    }

    /**
     * The system's part when the screen in front finishes: it goes, the one below gets its result
     * where it asked for one, and resumes, unless the program has asked for another screen, which
     * comes in front instead.
     */
    private static void settleScreens() {
        boolean gone = false;
        while (!sScreens.isEmpty() && sScreens.peek().get().isFinishing()
                && sScreens.peek().get().getApplication() == RuntimeEnvironment.getApplication()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            ActivityController<? extends Activity> front = sScreens.pop();
            if (front.get().isResumed()) {
                front.pause();
            }
            if (!sScreens.isEmpty() && requestCode(front.get().getIntent()) >= 0) {
                shadowOf(sScreens.peek().get()).receiveResult(front.get().getIntent(),
                        shadowOf(front.get()).getResultCode(), shadowOf(front.get()).getResultIntent());
            }
            front.stop().destroy();
            gone = true;
        }
        if (gone && !sScreens.isEmpty() && !sScreens.peek().get().isFinishing()) {
            sScreens.peek().resume();
        }
    }

    /** The next activity the program asked for, started; null when it asked for none. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, intent);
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

    /**
     * Signs in from the start and returns the dashboard it reaches, or null, once the servers have
     * answered each check of the session that the sign-in and the dashboard began: a test that then
     * turns a token away would otherwise have those answers refused.
     */
    public static DashboardActivity signIn(String username, String password) throws Exception {
        Activity next = signIn(startLogin(), username, password);
        waitFor(ProgramDriver::sessionChecksAnswered);
        return next instanceof DashboardActivity ? (DashboardActivity) next : null;
    }

    /** Whether each check of the session with the platform and the document service has its answer. */
    private static boolean sessionChecksAnswered() {
        int open = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eleos-mobile-sdk.auth")) {
            if (item.msg.startsWith("Verifying with") || item.msg.startsWith("Authenticating with Drive Axle")) {
                open++;
            } else if (item.msg.matches("(Drive Axle )?([Vv]erify|authentication) (succeeded|failed)(?s).*")) {
                open--;
            }
        }
        return open == 0;
    }

    /** Taps the drawer's menu item with this label and starts the screen it asks for. */
    public static Activity openMenu(Activity from, String label) throws Exception {
        tapMenu((android.support.v4.app.FragmentActivity) from, label);
        return startNext();
    }

    /** Taps the drawer entry with the label, as the user does in the menu. */
    public static void tapMenu(android.support.v4.app.FragmentActivity activity, String label) {
        StringBuilder labels = new StringBuilder();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tordevio.app.action.DrawerListFragment && f.getView() != null) {
                android.widget.ListView list = ((com.tordevio.app.action.DrawerListFragment) f).getListView();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    String item = ((com.tordevio.app.action.DrawerItem) list.getAdapter().getItem(i)).getLabel();
                    if (item.equals(label)) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                        return;
                    }
                    labels.append(item).append('|');
                }
            }
        }
        throw new AssertionError("no menu entry " + label + " in " + labels);
    }

    /** The first view of the tree, depth first, that matches; null when none does. */
    public static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the tree that shows exactly this text. */
    public static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Whether the view tree shows each of the texts. */
    public static boolean showsAll(View view, String... texts) {
        String shown = describe(view);
        return java.util.Arrays.stream(texts).allMatch(shown::contains);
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
