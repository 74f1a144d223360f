package com.lanrafen.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's JS side: starts MainActivity, makes each call of the file named by -Dcalls (one a
 * line, "Plugin.method {json}"; "destroy" ends the activity) through the Bridge as JS would, and
 * prints each call's resolve or reject and each event delivered to an addListener call.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /** Everything printed so far, for tests that run calls the same way. */
    public final List<String> out = new ArrayList<>();
    public ActivityController<MainActivity> app;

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
        return app.get();
    }

    public void call(String line) throws Exception {
        if (line.equals("destroy")) {
            app.pause().stop().destroy();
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until nothing new was printed for a second, at most maxMillis. */
    public void settle(long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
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
