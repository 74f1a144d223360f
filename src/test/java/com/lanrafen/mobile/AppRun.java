package com.lanrafen.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's JS side: starts MainActivity, makes each call of the file named by -Dcalls (one a
 * line, "Plugin.method {json}"; "destroy" ends the activity, "back" brings the user back from another
 * app) through the Bridge as JS would, and prints each call's resolve or reject and each event
 * delivered to an addListener call. Activities of the app that the code starts are started as
 * Android would; others are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /** Everything printed so far, for tests that run calls the same way. */
    public final List<String> out = new ArrayList<>();
    public ActivityController<MainActivity> app;
    /** The app's activities, oldest first, and those that another activity covers. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<ActivityController<?>> covered = new HashSet<>();

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                call(line.trim());
                settle(Long.getLong("settle", 30000));
            }
        }
    }

    public MainActivity start() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(app);
        return app.get();
    }

    public void call(String line) throws Exception {
        if (line.equals("destroy")) {
            end(app);
            return;
        }
        if (line.equals("back")) {
            ActivityController<?> top = top();
            if (covered.remove(top)) top.restart().resume();
            return;
        }
        int dot = line.indexOf('.');
        int space = line.indexOf(' ') < 0 ? line.length() : line.indexOf(' ');
        String plugin = line.substring(0, dot);
        String method = line.substring(dot + 1, space);
        JSObject data = new JSObject(space < line.length() ? line.substring(space + 1) : "{}");
        String label = method.equals("addListener") ? data.getString("eventName") : plugin + "." + method;
        app.get().getBridge().callPluginMethod(plugin, method, new PluginCall(method, data, (ok, result) -> {
            synchronized (out) {
                out.add(label + (ok ? " -> resolve " : " -> reject ") + result);
                System.out.println(out.get(out.size() - 1));
            }
        }));
        idle();
    }

    private ActivityController<?> top() {
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).get().isDestroyed()) return screens.get(i);
        }
        return app;
    }

    private void end(ActivityController<?> screen) {
        if (!covered.remove(screen)) screen.pause().stop();
        screen.destroy();
    }

    /** Runs the main looper, starts the activities the code started and ends the finished ones. */
    @SuppressWarnings("unchecked")
    private void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ActivityController<?> top = top();
            if (intent.getComponent() == null) {
                synchronized (out) {
                    out.add("started " + intent.getAction() + " " + intent.getDataString()
                            + (intent.getType() == null ? "" : " " + intent.getType()));
                    System.out.println(out.get(out.size() - 1));
                }
                if (covered.add(top)) top.pause().stop();
            } else if (top.get().getClass().getName().equals(intent.getComponent().getClassName())
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                top.newIntent(intent);
            } else {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                screens.add(Robolectric.buildActivity(type, intent).setup());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) end(screen);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until nothing new was printed for a second, at most maxMillis. */
    public void settle(long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            idle();
            synchronized (out) {
                if (out.size() != seen) {
                    seen = out.size();
                    quietSince = System.currentTimeMillis();
                }
            }
            Thread.sleep(20);
        }
    }
}
