package com.melrelio.pocketnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.services.DeviceService;
import com.melrelio.pocketnet.services.IntentQueue;
import com.melrelio.pocketnet.ui.activities.Login;
import com.melrelio.pocketnet.ui.activities.TripCompletion;
import com.melrelio.pocketnet.ui.activities.Trips;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.BackOfficeServer;
import standin.HubServer;

/**
 * Does the Android host's part for the tests and the launcher: starts the stand-ins once per JVM,
 * creates DeviceService from the intent the application started, opens each activity the app
 * starts (pausing the one below), runs the main looper with Robolectric's clock following real
 * time, and reads or draws the screen in front.
 */
public final class Host {

    public static BackOfficeServer backOffice;
    public static HubServer hub;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<DeviceService> serviceController;
    public final List<Intent> otherActivities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private long lastPump = System.currentTimeMillis();

    /** Starts the stand-ins if needed and the app's service, as the device does at boot. */
    public Host() {
        try {
            // Each run starts from the data file, as a fresh back office would.
            if (backOffice != null) {
                backOffice.stop();
            }
            backOffice = new BackOfficeServer();
            backOffice.start();
            if (hub == null) {
                hub = new HubServer(0);
                hub.start();
            }
            hub.clearRecords();
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        // A new process: nothing left over from an earlier run.
        while (IntentQueue.getInstance().takeIntent() != null) { }
        pointStaticsAtThisApplication();
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_HUB_IP, "127.0.0.1")
                .putString(ApplicationController.PREF_HUB_PORT, String.valueOf(hub.getPort()))
                .commit();
        Intent started = shadowOf(app).getNextStartedService();
        serviceController = Robolectric.buildService(DeviceService.class, started).create().startCommand(0, 1);
    }

    /** Opens the launcher activity of the manifest and returns it. */
    public Activity launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(main);
        return front();
    }

    /** Configures the tablet for the Metro Cab fleet and signs the driver in, as a user does. */
    public Trips signIn(String driver, String password, String vehicle) {
        launch();
        type(R.id.key_edit, "metro-cab");
        type(R.id.value_edit, "tablet-7731");
        click(R.id.ok_button);
        waitForScreen(Login.class);
        type(R.id.username_edit, driver);
        type(R.id.password_edit, password);
        type(R.id.vehicle_edit, vehicle);
        click(R.id.ok_button);
        return waitForScreen(Trips.class);
    }

    /** On Login after the session ended: dismisses its alert and signs driver 1001 in again. */
    public Trips signInAgain() {
        tap("OK");
        type(R.id.username_edit, "1001");
        type(R.id.password_edit, "4321");
        type(R.id.vehicle_edit, "101");
        click(R.id.ok_button);
        return waitForScreen(Trips.class);
    }

    /**
     * Sets the ride-complete status on a listed trip as a driver does on Trips: its row, the status
     * image, OVER, then OK in the ride cost dialog, with the tolls changed first unless null.
     * Returns the TripCompletion screen that follows.
     */
    public TripCompletion rideComplete(String resNo, String tolls) {
        tap("[D] " + resNo + " - Sedan");
        waitFor("details of " + resNo, () -> screenText().contains(resNo + "  Type:")
                && ApplicationController.getInstance().getStatusTypes() != null);
        click(R.id.imageViewJobStatus);
        tap("OVER - Ride complete");
        if (tolls != null) {
            type(R.id.editTextTollsBilled, tolls);
        }
        click(R.id.btnOk);
        return waitForScreen(TripCompletion.class);
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T front(Class<T> type) {
        Activity a = front();
        return type.isInstance(a) ? (T) a : null;
    }

    /** Runs the app for the given time: main looper, started activities, finished activities. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; fails after the timeout. */
    public void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen:\n" + screenText());
            }
            step();
        }
    }

    public void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 20000);
    }

    public <T extends Activity> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(front()));
        return front(type);
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastPump));
        lastPump = now;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
        }
        while (!stack.isEmpty() && front().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            otherActivities.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        // As on a device, the new window in front gets the focus.
        stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
    }

    /** The screen goes off: the activity in front is paused and stopped. */
    public void screenOff() {
        stack.get(stack.size() - 1).pause().stop();
    }

    /** The screen comes on again: the activity in front restarts and resumes. */
    public void screenOn() {
        stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
    }

    public void click(int id) {
        View v = view(id);
        if (!v.performClick()) {
            throw new AssertionError("view " + id + " took no click");
        }
        step();
    }

    /**
     * Taps the visible view showing exactly this text, in a dialog first: a button or a list item.
     * Like a user, it waits for the text to show, scrolling the screen's lists to find it.
     */
    public void tap(String text) {
        waitFor("\"" + text + "\" on screen", () -> shownText(text) != null || scrolledTo(text, front().getWindow().getDecorView()));
        View v = shownText(text);
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        step();
    }

    private View shownText(String text) {
        Dialog dialog = dialog();
        View v = dialog != null ? findText(dialog.getWindow().getDecorView(), text) : null;
        if (v == null && front() != null) {
            v = findText(front().getWindow().getDecorView(), text);
        }
        return v;
    }

    /** Scrolls each list in the view through its rows until one shows the text. */
    private boolean scrolledTo(String text, View v) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int position = 0; position < list.getCount(); position++) {
                list.setSelection(position);
                step();
                if (findText(list, text) != null) {
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (scrolledTo(text, g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public <V extends View> V view(int id) {
        Dialog dialog = dialog();
        View v = dialog != null ? dialog.findViewById(id) : null;
        if (v == null) {
            v = front().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + id + " on screen:\n" + screenText());
        }
        @SuppressWarnings("unchecked")
        V found = (V) v;
        return found;
    }

    /** Draws a wavy stroke across the view with a finger, from left to right. */
    public void draw(View v) {
        long t = SystemClock.uptimeMillis();
        int w = v.getWidth(), h = v.getHeight();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.05f, h / 2f, 0));
        for (int i = 1; i < 30; i++) {
            float y = h / 2f + (float) Math.sin(i / 2.0) * h * 0.3f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.05f + i * 0.03f), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, w * 0.95f, h / 2f, 0));
        step();
    }

    /** The dialog showing over the front activity, if any: the latest of those still showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The visible text of the front activity and of a dialog over it, one line each. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        if (front() != null) {
            collectText(front().getWindow().getDecorView(), sb);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("--- dialog ---\n");
            collectText(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the front activity, and a dialog over it, into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Ends the run as the end of the app's process would: the hub link closes and the service's
     * worker threads stop. HostPump, a process-wide singleton, stays running for the next run.
     */
    public void stop() {
        DeviceService service = serviceController.get();
        service.stopIoHub();
        service.stopTripSummaryRequestor();
        service.stopMessagesRequestor();
        for (Field f : DeviceService.class.getDeclaredFields()) {
            if (ExecutorService.class.isAssignableFrom(f.getType())) {
                try {
                    f.setAccessible(true);
                    ExecutorService executor = (ExecutorService) f.get(service);
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * A new process would load the app's classes afresh. Robolectric keeps them between tests, so
     * static fields that cached the previous ApplicationController are pointed at this one.
     */
    private static void pointStaticsAtThisApplication() {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == ApplicationController.class && !f.getName().equals("instance")) {
                        f.setAccessible(true);
                        f.set(null, ApplicationController.getInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
