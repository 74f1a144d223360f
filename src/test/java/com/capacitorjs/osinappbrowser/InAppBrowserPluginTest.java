/*
 * Drives the in-app browser plugin through AppRun as JavaScript would and checks the printed
 * resolve, reject and event lines along with the activities it starts. Each test first registers
 * the page-loaded and closed listeners, so event lines land in the same output list as call
 * results. The cases are the external browser, a system browser tab left with back, web views
 * loading a URL with headers or a locally served document, and a callback that cancels a delayed
 * main-looper post.
 */
package com.capacitorjs.osinappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrafen.mobile.AppRun;
import com.outsystems.plugins.inappbrowser.osinappbrowserlib.views.OSIABWebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import app.browser.BrowserCallback;
import app.dispatch.HandlerHolder;
import kotlin.Unit;
import events.PageLoadedEvent;
import helpers.BrowserHelper;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserPluginTest {
    private final AppRun run = new AppRun();

    /**
     * Makes one call, then runs the looper until nothing new has been printed for a second,
     * waiting at most ten seconds for asynchronous results.
     */
    private void call(String line) throws Exception {
        run.call(line);
        run.settle(10000);
    }

    /**
     * Registering a listener prints nothing; each later event prints a line under the event's
     * name.
     */
    private void start() throws Exception {
        run.start();
        run.call("InAppBrowser.addListener {\"eventName\":\"browserPageLoaded\"}");
        run.call("InAppBrowser.addListener {\"eventName\":\"browserClosed\"}");
    }

    @Test
    public void externalBrowserAndBadCalls() throws Exception {
        start();
        call("InAppBrowser.openInExternalBrowser {\"url\":\"https://example.com/a\"}");
        call("InAppBrowser.openInExternalBrowser {\"url\":\"example.com\"}");
        call("InAppBrowser.openInSystemBrowser {\"url\":\"https://example.com/a\"}");
        call("InAppBrowser.close {}");
        // The resolve line precedes the started line because AppRun prints the external intent
        // only when it idles after the call; the bare host is rejected for its missing scheme, and
        // the system browser call without options is rejected while the same call with an options
        // object resolves in the next test.
        assertEquals(List.of("InAppBrowser.openInExternalBrowser -> resolve {}",
                "started android.intent.action.VIEW https://example.com/a",
                "InAppBrowser.openInExternalBrowser -> reject {\"message\":\"The URL provided must begin with either http:\\/\\/ or https:\\/\\/.\",\"code\":\"OS-PLUG-IABP-0003\"}",
                "InAppBrowser.openInSystemBrowser -> reject {\"message\":\"The 'openInSystemBrowser' input parameters aren't valid.\",\"code\":\"OS-PLUG-IABP-0006\"}",
                "InAppBrowser.close -> reject {\"message\":\"There's no browser view to close.\",\"code\":\"OS-PLUG-IABP-0012\"}"), run.out);
    }

    @Test
    public void systemBrowserOpensTheTabAndReportsItsEvents() throws Exception {
        start();
        call("InAppBrowser.openInSystemBrowser {\"url\":\"https://example.com/tab\",\"options\":{}}");
        assertEquals(List.of("InAppBrowser.openInSystemBrowser -> resolve {}", "started android.intent.action.VIEW https://example.com/tab"), run.out);
        // The tab's activity is the second screen, and its intent carries the browser id the
        // events below are posted with.
        String browserId = run.screens.get(1).get().getIntent()
                .getStringExtra("com.outsystems.plugins.inappbrowser.osinappbrowserlib.EXTRA_BROWSER_ID");
        BrowserHelper.post(new PageLoadedEvent(browserId));
        // A second identical page-loaded event is posted, yet index 3 below is expected to be
        // browserClosed, so it must not print another line.
        BrowserHelper.post(new PageLoadedEvent(browserId));
        run.settle(10000);
        // Brings the user back to the activity the external tab covered, after which the closed
        // event and that activity's destruction are expected.
        call("back");
        assertEquals(List.of("browserPageLoaded -> resolve {}", "browserClosed -> resolve {}"), run.out.subList(2, 4));
        assertTrue(run.screens.get(1).get().isDestroyed());
    }

    @Test
    public void webViewLoadsTheUrlWithHeadersOrTheReachableFileThenCloses() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 200 with the 5-byte body
        // hello.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        start();
        call("InAppBrowser.openInWebView {\"url\":\"https://nowhere.invalid/\",\"options\":{},\"customHeaders\":{\"X-Token\":\"abc\"}}");
        ShadowWebView page = shadowOf(((OSIABWebViewActivity) run.screens.get(1).get()).webView);
        assertEquals("https://nowhere.invalid/", page.getLastLoadedUrl());
        assertEquals(Map.of("X-Token", "abc"), page.getLastAdditionalHttpHeaders());

        // Opening a second web view closes the first, which is why a browserClosed line sits
        // between the two resolves below.
        call("InAppBrowser.openInWebView {\"url\":\"http://localhost:" + server.getAddress().getPort() + "/doc.txt\",\"options\":{}}");
        server.stop(0);
        assertTrue(run.screens.get(1).get().isDestroyed());
        WebView webView = ((OSIABWebViewActivity) run.screens.get(2).get()).webView;
        // The served document is expected as a file: URL ending in doc.txt rather than the http
        // URL that was passed in.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("file:///.*/doc.txt"));
        // Shadow web views do not finish pages by themselves, so the finish is invoked by hand to
        // produce the page-loaded event.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///doc.txt");
        call("InAppBrowser.close {}");
        assertTrue(run.screens.get(2).get().isDestroyed());
        assertEquals(List.of("InAppBrowser.openInWebView -> resolve {}", "browserClosed -> resolve {}",
                "InAppBrowser.openInWebView -> resolve {}", "browserPageLoaded -> resolve {}",
                "browserClosed -> resolve {}", "InAppBrowser.close -> resolve {}"), run.out);
    }

    @Test
    public void cancelledHandlerPostNeverRuns() {
        HandlerHolder holder = new HandlerHolder(new Handler(Looper.getMainLooper()));
        boolean[] ran = {false};
        Runnable pending = () -> ran[0] = true;
        holder.handler.postDelayed(pending, 100);
        // Invoking the callback with an exception is expected to return Unit and cancel the
        // pending post, so after a full second of looper time the flag is still false.
        assertEquals(Unit.INSTANCE, new BrowserCallback(1, holder, pending).invoke(new RuntimeException("cancelled")));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(false, ran[0]);
    }
}
