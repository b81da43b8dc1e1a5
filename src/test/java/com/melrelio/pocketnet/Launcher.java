package com.melrelio.pocketnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric with the stand-ins, as README.md shows. It opens the
 * launcher activity, plays the user's input (-Dinput), runs the app for -Dseconds, then prints the
 * visible text of the screen in front, the latest toast and the notification showing, and writes
 * its picture to target/screen.png.
 *
 * Input is a list of steps separated by ';': "key_edit=text" types into the view with that id,
 * "click=ok_button" taps it, "tap=Yes" taps what shows that text (a dialog's button or list
 * item, scrolling lists to find it); each of these first waits until the screen shows that view
 * or text. "screen=Trips" waits for that screen to come to the front, "wait=5" runs the app for
 * that many seconds, "undispatch=100231" has dispatch take that trip from its driver.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        host.pump(2000);
        for (String step : System.getProperty("input", "").split(";")) {
            String[] kv = step.trim().split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[0].equals("screen")) {
                String name = kv[1].trim();
                host.waitFor(name, () -> host.front().getClass().getSimpleName().equals(name));
            } else if (kv[0].equals("wait")) {
                host.pump(Long.parseLong(kv[1].trim()) * 1000);
            } else if (kv[0].equals("undispatch")) {
                Host.backOffice.undispatchTrip(kv[1].trim());
            } else if (kv[0].equals("tap")) {
                host.tap(kv[1].trim());
            } else if (kv[0].equals("click")) {
                host.click(shown(host, kv[1].trim()));
            } else {
                host.type(shown(host, kv[0].trim()), kv[1]);
            }
        }
        host.pump(Long.getLong("seconds", 5) * 1000);
        System.out.println("=== " + host.front().getClass().getSimpleName() + " ===");
        System.out.println(host.screenText());
        System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast() + " ===");
        for (Notification n : shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("=== notification: " + n.tickerText + " ===");
        }
        File png = new File("target/screen.png");
        host.screenshot(png);
        System.out.println("=== picture: " + png.getAbsolutePath() + " ===");
        host.stop();
    }

    /** The id of the view with this name, once the screen in front shows it (as a user waits for a field). */
    private static int shown(Host host, String name) throws Exception {
        int id = R.id.class.getField(name).getInt(null);
        host.waitFor("a view named " + name, () -> {
            try {
                return host.view(id).isShown();
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return id;
    }
}
