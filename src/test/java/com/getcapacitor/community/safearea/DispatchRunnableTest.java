/*
 * Runs DispatchRunnable with an int kind and two arguments and checks the effect each kind is
 * expected to have: kind 1 flushes a Cordova message queue into a web view, 2 reports an updater
 * failure, 3 hooks a back dispatcher into an activity, 4 sets a typeface, 6 finishes a scheduled
 * job, 7 runs a splash exit listener and -1 hands a result to a callback. One test checks
 * SerialExecutor's ordering instead.
 */
package com.getcapacitor.community.safearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.window.WindowOnBackInvokedDispatcher;

import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.lanrafen.mobile.AppRun;

import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import activity.BackPressedDispatcher;
import executor.SerialExecutor;
import result.Result;
import splashscreen.SplashScreenViewProvider;
import widget.TypefaceTarget;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    /**
     * Records what callbacks and overridden methods saw, in order; JUnit makes a fresh test
     * instance per test method, so it starts empty each time.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * A plain activity already taken through setup, used as the context for views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cordovaJavaScriptReachesTheWebView() {
        // Overrides evaluateJavascript so the scripts handed to the web view are recorded instead
        // of run.
        WebView webView = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                seen.add(script);
            }
        };
        NativeToJsMessageQueue queue = new NativeToJsMessageQueue();
        MockCordovaWebViewImpl.CapacitorEvalBridgeMode mode = new MockCordovaWebViewImpl.CapacitorEvalBridgeMode(webView);
        queue.addJavaScript("cordova.fire('a')");
        queue.addJavaScript("cordova.fire('b')");
        // Both queued scripts are expected in one evaluation, joined by a newline; the second run
        // finds the queue empty and adds nothing.
        new DispatchRunnable(1, mode, queue).run();
        new DispatchRunnable(1, mode, queue).run();
        assertEquals(List.of("cordova.fire('a')\ncordova.fire('b')"), seen);
    }

    @Test
    public void updaterFailureReachesJs() throws Exception {
        AppRun run = new AppRun();
        run.start();
        run.call("InAppUpdater.addListener {\"eventName\":\"downloadFailed\"}");
        // The second argument is expected as the error field of the downloadFailed event.
        new DispatchRunnable(2, run.app.get().getBridge().getPlugin("InAppUpdater"), "Disk full").run();
        assertEquals(List.of("downloadFailed -> resolve {\"error\":\"Disk full\"}"), run.out);
    }

    @Test
    public void backDispatcherIsHookedOnceTheActivityIsCreated() {
        BackPressedDispatcher dispatcher = new BackPressedDispatcher(() -> seen.add("fallback"));
        dispatcher.addCallback(() -> seen.add("back"));
        // As android:enableOnBackInvokedCallback="true" would (aapt's framework lacks that attribute).
        activity.getApplicationInfo().setEnableOnBackInvokedCallback(true);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // Runs before setup, so the dispatcher is attached while the activity is only constructed;
        // the platform dispatcher is read after setup.
        new DispatchRunnable(3, controller.get(), dispatcher).run();
        controller.setup();
        WindowOnBackInvokedDispatcher platform = controller.get().getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher();
        // Invoking the platform's top callback reaches the registered callback, not the fallback.
        platform.getTopCallback().onBackInvoked();
        assertEquals(List.of("back"), seen);
        // A dispatcher without callbacks runs its fallback on a back press.
        new BackPressedDispatcher(() -> seen.add("fallback")).onBackPressed();
        assertEquals(List.of("back", "fallback"), seen);
    }

    @Test
    public void typefaceJobFinishedAndResult() {
        TextView text = new TextView(activity);
        new DispatchRunnable(4, new TypefaceTarget(text), Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, text.getTypeface());

        JobInfoSchedulerService service = new JobInfoSchedulerService();
        new DispatchRunnable(6, service, Shadow.newInstanceOf(JobParameters.class)).run();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(false, shadowOf(service).getIsRescheduleNeeded());

        Result result = new Result() {};
        // Kind -1 is expected to pass the very same result object to the callback.
        new DispatchRunnable(-1, (callback.ResultCallback) seen::add, result).run();
        assertSame(result, seen.get(0));
    }

    @Test
    public void serialExecutorRunsTasksInOrderPastAFailure() {
        List<Runnable> backing = new ArrayList<>();
        // The backing executor only records tasks; the size check shows just one is handed on
        // until that one runs.
        SerialExecutor executor = new SerialExecutor(backing::add);
        executor.execute(() -> seen.add(1));
        executor.execute(() -> {
            throw new IllegalStateException("task failed");
        });
        executor.execute(() -> seen.add(3));
        assertEquals(1, backing.size());
        backing.get(0).run();
        // The failing task throws out of its run, yet the third task is still handed on
        // afterwards, so a failure does not stall the queue.
        assertThrows(IllegalStateException.class, backing.get(1)::run);
        backing.get(2).run();
        assertEquals(List.of(1, 3), seen);
    }

    @Test
    public void splashViewComesToTheFrontBeforeTheListener() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SplashScreenViewProvider provider = new SplashScreenViewProvider(activity);
        decor.addView(new TextView(activity));
        // The listener records the provider and the decor's last child; the expected list shows
        // the splash view was moved to the front before the listener ran.
        new DispatchRunnable(7, provider, (splashscreen.ExitAnimationListener) p -> {
            seen.add(p);
            seen.add(decor.getChildAt(decor.getChildCount() - 1));
        }).run();
        assertEquals(List.of(provider, provider.impl.getSplashScreenView()), seen);
    }
}
