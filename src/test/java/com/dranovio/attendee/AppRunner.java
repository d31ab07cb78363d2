package com.dranovio.attendee;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dranovio.attendee.webservices.AuthenticatedWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.TwitterCore;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.BindException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;

import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would under Robolectric: starts an activity from its intent, lets the main
 * looper and the background work settle, follows each activity that the app starts in turn, clicks views
 * by id name or text, and reads or draws what the screen shows. Used by the start command and the tests.
 */
public class AppRunner {

    private static StubServers servers;

    private Activity current;

    /** The activities that the current one was started over, the latest first, as the host's back stack keeps them. */
    private final Deque<Activity> below = new ArrayDeque<>();

    /** The host's handle on each activity started, to move it through its life cycle. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** The activities whose starter asked for their result (startActivityForResult). */
    private final Set<Activity> resultWanted = new HashSet<>();

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Starts the stand-in servers from stubs/ once, on the ports that the app's settings name, and points
     * the SDK stand-ins at them.
     */
    public static void startServers() throws Exception {
        if (servers == null) {
            Context context = RuntimeEnvironment.getApplication();
            FacebookSdk.setServerUrl(context.getString(R.string.webServiceURL));
            TwitterCore.setServerUrl(context.getString(R.string.webServiceURL));
            for (int tries = 0; servers == null; tries++) {
                try {
                    servers = StubServers.start(URI.create(context.getString(R.string.webServiceURL)).getPort(),
                            URI.create(context.getString(R.string.chatServerURL)).getPort(), new File("stubs/server/data"));
                } catch (BindException e) {
                    // the test JVM before this one may still be letting its servers go
                    if (tries == 60) {
                        throw e;
                    }
                    Thread.sleep(1000);
                }
            }
        }
    }

    public Activity getCurrent() {
        return current;
    }

    /**
     * Starts the app at its launcher as a person would: accepts the EULA when it shows and skips the sponsor
     * pages when they show, up to the login screen or the dashboard.
     */
    public Activity launch() throws Exception {
        startServers();
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranovio.attendee"));
        if (current instanceof SplashActivity) {
            click("Accept");
        }
        if (current instanceof SecondarySplashActivity) {
            click("secondary_splash_skip_btn");
        }
        return current;
    }

    /** Launches the app and signs in on the login screen with e-mail and password. */
    public Activity signIn(String email, String password) throws Exception {
        launch();
        click("login_by_email_button");
        type("login_edittext_1", email);
        type("login_edittext_2", password);
        return click("login_button");
    }

    /** Starts the activity that the intent names, settles, and follows the activities it starts. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        return start(intent, false);
    }

    private Activity start(Intent intent, boolean forResult) throws ClassNotFoundException {
        if (services.isEmpty()) {
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), MessengerService.class);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    bind.getComponent(), service(bind).get().onBind(bind));
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity covered = current != null && !current.isFinishing() ? current : null;
        if (covered != null) {
            below.push(covered);
            controllers.get(covered).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (covered != null && !controller.get().isFinishing()) {
            controllers.get(covered).stop(); // hidden now under the new one
        }
        current = controller.get();
        controllers.put(current, controller);
        if (forResult) {
            resultWanted.add(current);
        }
        return settle();
    }

    /**
     * Runs the main looper (its clock moving on) for a while, giving background threads real time to answer,
     * then starts the next activity that the app asked for, until none is asked for.
     */
    public Activity settle() throws ClassNotFoundException {
        // The app's clock runs at about real time, as its waits for the server expect: at least half a second,
        // on while something is due within a second (up to 3 s: a screen may animate for ever), and while
        // the app shows a progress dialog, has asked for a data update pass that has not started yet, or
        // another thread runs the app's, its SDKs' or the server's code (up to 15 s).
        for (int i = 0; i < 300; i++) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service(started).withIntent(started).startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            frame();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (i >= 10 && (i >= 60 || due.isZero() || due.toMillis() - SystemClock.uptimeMillis() > 1000) && !progressShown() && !updatePending() && !backgroundBusy()) {
                break;
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            System.out.println("(an outside app was asked to " + next.getAction() + " " + next.getDataString() + ")");
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null && current.isFinishing() && !below.isEmpty()) {
            return back();
        }
        ShadowActivity.IntentForResult asked = null;
        while (next != null && (asked = shadowOf(current).getNextStartedActivityForResult()) != null && asked.intent != next) {
            // the host's record of each start, with the request code of a start for a result
        }
        return next == null ? current : start(next, asked != null && asked.requestCode >= 0);
    }

    /** Whether the app shows that it works on something: a progress dialog (logging in, loading). */
    private static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a data update pass that the app asked for (DataUpdater.runOnce, a start) waits for its task's next poll. */
    private static boolean updatePending() {
        List<?> tasks = ReflectionHelpers.getField(DataUpdater.getInstance(), "activeWebServices");
        synchronized (tasks) {
            for (Object task : tasks) {
                if (ReflectionHelpers.<Boolean>getField(task, "forceUpdate")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a thread other than this one runs (not sleeping or waiting) in the app's code, an SDK
     * stand-in's (a Graph request) or the stand-in server's: a request, a sync.
     */
    private static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            boolean running = thread.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
            for (StackTraceElement frame : running ? thread.getValue() : new StackTraceElement[0]) {
                if (frame.getClassName().matches("(com\\.dranovio|stubserver|com\\.facebook|com\\.twitter\\.sdk|io\\.fabric|com\\.google\\.android\\.gms|com\\.gimbal)\\..*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The current activity has finished: the one below it (paused and stopped while covered) gets its result
     * when it asked for one, and restarts and resumes, as the host does.
     */
    private Activity back() throws ClassNotFoundException {
        Activity closed = current;
        current = below.pop();
        if (resultWanted.remove(closed)) {
            shadowOf(current).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        }
        controllers.get(current).restart().resume();
        return settle();
    }

    /**
     * Draws the current window, as the host's screen does each frame: views that move by scrolling
     * (a drawer that opens or closes) and view animations (timed by the frame's drawing time) step on only when drawn.
     */
    private void frame() {
        if (current.isFinishing()) {
            return; // a closed screen is no longer drawn
        }
        View root = current.getWindow().getDecorView();
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The window on top: a dialog that shows, else the current activity's. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    /** Plays the host's part for a service of the app: creates it once, as Android would on its first start or bind. */
    private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        return services.get(name);
    }

    /** Clicks the first shown view of the top window whose id name or text is the given word, then settles. */
    public Activity click(String idOrText) throws ClassNotFoundException {
        View view = find(top(), idOrText);
        if (view == null) {
            throw new IllegalArgumentException("nothing on the screen is called " + idOrText);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a list: the list's item click, as a tap on the row gives
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /**
     * Touches the middle of the first shown view of the top window whose id name or text is the given
     * word, as a finger's press and release through the window (for views that answer touches, not
     * clicks), then settles.
     */
    public Activity tap(String idOrText) throws ClassNotFoundException {
        View root = top();
        View view = find(root, idOrText);
        if (view == null) {
            throw new IllegalArgumentException("nothing on the screen is called " + idOrText);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Presses the device's back key, then settles (back on the activity below when the current one closes). */
    public Activity pressBack() throws ClassNotFoundException {
        current.onBackPressed();
        return settle();
    }

    /**
     * Presses the device's Home key and comes back to the app, as the host pauses and stops the current activity
     * and then restarts and resumes it, then settles.
     */
    public Activity pressHome() throws ClassNotFoundException {
        controllers.get(current).pause().stop();
        controllers.get(current).restart().resume();
        return settle();
    }

    /**
     * Picks the shown item with the given id name from the options menu of the current activity's tool
     * bar (in the bar or under its overflow button), as a person taps it, then settles.
     */
    public Activity menu(String idName) throws ClassNotFoundException {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        Menu menu = toolbarMenu(current.getWindow().getDecorView(), id);
        if (menu == null || !menu.findItem(id).isVisible()) {
            throw new IllegalArgumentException("the menu shows no " + idName);
        }
        menu.performIdentifierAction(id, 0);
        return settle();
    }

    private static Menu toolbarMenu(View view, int id) {
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(id) != null) {
            return ((Toolbar) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu found = toolbarMenu(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the shown text field with the given id name. */
    public void type(String id, String text) {
        ((TextView) find(top(), id)).setText(text);
    }

    private View find(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idOrText.equals(idName(view))
                || (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views of the current activity and of a dialog on top, one a line, indented by depth: type, id name and text. */
    public String describe() {
        StringBuilder out = new StringBuilder(current.getClass().getSimpleName()).append('\n');
        describe(current.getWindow().getDecorView(), 1, out);
        if (top() != current.getWindow().getDecorView()) {
            out.append("dialog\n");
            describe(top(), 1, out);
        }
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Draws the top window into a PNG file. */
    public void screenshot(File png) throws IOException {
        View root = top();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user opens the slide menu, when it is closed, with the menu button of the tool bar. */
    public void openSlideMenu() throws ClassNotFoundException {
        if (((DrawerLayout) current.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            return;
        }
        Toolbar toolbar = (Toolbar) current.findViewById(R.id.toolbar);
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        settle();
    }

    /** Signs in through the login action alone, as the login screen does, and keeps the user's token. */
    public static void logIn(String email, String password) throws Exception {
        AuthenticatedWebAction login = new AuthenticatedWebAction();
        login.setUserName(email);
        login.setPassword(password);
        login.setType("USER_PASS");
        login.setEventId(SettingsManager.getInstance().getValidEventIds());
        login.executeInSameThread();
        AttendeeApp.setAuthenticationToken(login.getToken());
    }

    /** Asks an action of the stand-in server as another device of a user would: posts the JSON, or gets with none given. */
    public static JSONObject post(String action, String json) throws Exception {
        return post(action, json, null);
    }

    /**
     * Asks an action of the stand-in server (with its query) as another device of a user would: posts the JSON,
     * or gets with none given, with the user's bearer token when given; returns its answer.
     */
    public static JSONObject post(String action, String json, String bearer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.webServiceURL) + action).openConnection();
        if (bearer != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return (JSONObject) JSONValue.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The date as the app shows it with the pattern, in the show's time zone. */
    public static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
        return format.format(date);
    }
}
