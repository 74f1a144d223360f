// Stand-in for the served in-app browser plugin, which lacks the static members that the app's
// app.browser callbacks call: it opens urls in the external browser, custom tabs or a web view.
package com.capacitorjs.osinappbrowser;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleKt;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.browser.BrowserCallback;
import app.browser.BrowserSupplier;
import app.browser.CloseFailedError;
import app.browser.EventCallback;
import app.browser.InvalidUrlError;
import app.browser.PluginCallCallback;
import app.browser.WindowCallback;
import app.errors.ErrorCodes;
import kotlin.jvm.functions.Function1;
import app.inappbrowser.tabs.CustomTabsBrowser;
import app.inappbrowser.tabs.TabsBinder;
import app.inappbrowser.tabs.WebViewBrowser;
import kotlin.Unit;
import helpers.BrowserHelper;
import settings.BrowserOptions;

@CapacitorPlugin(name = "InAppBrowser")
public class InAppBrowserPlugin extends Plugin {
    private TabsBinder active;
    private LifecycleCoroutineScope lifecycleScope;

    @Override
    public void load() {
        lifecycleScope = LifecycleKt.getCoroutineScope(getActivity().getLifecycle());
    }

    @PluginMethod
    public void openInExternalBrowser(PluginCall call) {
        String url = checkedUrl(call, 5, false);
        if (url != null) new PluginCallCallback(call, this, 0).invoke(url);
    }

    @PluginMethod
    public void openInSystemBrowser(PluginCall call) {
        String url = checkedUrl(call, 6, true);
        if (url != null) new PluginCallCallback(this, call).invoke(url);
    }

    @PluginMethod
    public void openInWebView(PluginCall call) {
        String url = checkedUrl(call, 7, true);
        if (url != null) new PluginCallCallback(call, this, 3).invoke(url);
    }

    @PluginMethod
    public void close(PluginCall call) {
        closeActive(new PluginCallCallback(call, this, 1));
    }

    /** The call's url; null once the call is rejected for missing arguments or a bad url. */
    private static String checkedUrl(PluginCall call, int inputErrorCode, boolean needsOptions) {
        String url = call.getString("url");
        if (url == null || needsOptions && call.getObject("options") == null) {
            call.reject("The '" + call.getMethodName() + "' input parameters aren't valid.", ErrorCodes.formatCode(inputErrorCode));
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            call.reject(InvalidUrlError.invalidUrl.message, InvalidUrlError.invalidUrl.code);
            return null;
        }
        return url;
    }

    /** Closes the active browser, then tells callback whether one was closed. */
    private void closeActive(Function1 callback) {
        if (active == null) callback.invoke(false);
        else active.close(new BrowserCallback(0, this, callback));
    }

    private static BrowserOptions options(JSObject options) {
        return new BrowserOptions(options.optBoolean("showTitle", true));
    }

    private static Object opened(InAppBrowserPlugin plugin, TabsBinder browser, PluginCall call, boolean success, int code) {
        if (success) {
            plugin.active = browser;
            call.resolve();
        } else {
            call.reject("The browser couldn't open the URL.", ErrorCodes.formatCode(code));
        }
        return Unit.INSTANCE;
    }

    private static Object event(InAppBrowserPlugin plugin, String name) {
        plugin.notifyListeners(name, new JSObject());
        return Unit.INSTANCE;
    }

    public static Object launchExternalBrowser(InAppBrowserPlugin plugin, PluginCall call, String url) {
        try {
            plugin.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            call.resolve();
        } catch (Exception e) {
            call.reject("The external browser couldn't open the URL.", ErrorCodes.formatCode(9));
        }
        return Unit.INSTANCE;
    }

    public static Object closeThenOpenCustomTabs(InAppBrowserPlugin plugin, PluginCall call, String url) {
        plugin.closeActive(new WindowCallback(plugin, call.getObject("options"), url, call));
        return Unit.INSTANCE;
    }

    public static Object openCustomTabs(InAppBrowserPlugin plugin, JSObject options, String url, PluginCall call, boolean closed) {
        CustomTabsBrowser browser = new CustomTabsBrowser(plugin.getActivity(), plugin.lifecycleScope, options(options),
                new BrowserHelper(), new BrowserSupplier(plugin, 0), new BrowserSupplier(plugin, 1));
        browser.open(url, new WindowCallback(plugin, browser, call, url, 0));
        return Unit.INSTANCE;
    }

    public static Object customTabsOpened(InAppBrowserPlugin plugin, CustomTabsBrowser browser, PluginCall call, String url, Boolean success) {
        return opened(plugin, browser, call, success, 10);
    }

    public static Object closeThenOpenWebView(InAppBrowserPlugin plugin, PluginCall call, String url) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        JSObject custom = call.getObject("customHeaders");
        for (Iterator<String> names = custom == null ? null : custom.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            headers.put(name, custom.optString(name));
        }
        plugin.closeActive(new EventCallback(plugin, call.getObject("options"), headers, url, call));
        return Unit.INSTANCE;
    }

    public static Object openWebView(InAppBrowserPlugin plugin, JSObject options, Map headers, String url, PluginCall call, Boolean closed) {
        WebViewBrowser target = new WebViewBrowser(plugin.getActivity(), plugin.lifecycleScope, options(options), new BrowserHelper(),
                new BrowserSupplier(plugin, 2), new BrowserSupplier(plugin, 3), new HashMap<>(headers));
        target.open(url, new WindowCallback(plugin, target, call, url, 1));
        return Unit.INSTANCE;
    }

    public static Object webViewOpened(InAppBrowserPlugin plugin, WebViewBrowser target, PluginCall call, String url, Boolean success) {
        return opened(plugin, target, call, success, 11);
    }

    public static Object activeClosed(InAppBrowserPlugin plugin, Function1 callback, Boolean closed) {
        if (closed) plugin.active = null;
        return callback.invoke(closed);
    }

    public static Object closeResult(PluginCall call, InAppBrowserPlugin plugin, Boolean closed) {
        if (closed) call.resolve();
        else call.reject(CloseFailedError.closeFailed.message, CloseFailedError.closeFailed.code);
        return Unit.INSTANCE;
    }

    public static Object customTabsPageLoaded(InAppBrowserPlugin plugin) {
        return event(plugin, "browserPageLoaded");
    }

    public static Object customTabsClosed(InAppBrowserPlugin plugin) {
        return event(plugin, "browserClosed");
    }

    public static Object webViewPageLoaded(InAppBrowserPlugin plugin) {
        return event(plugin, "browserPageLoaded");
    }

    public static Object webViewClosed(InAppBrowserPlugin plugin) {
        return event(plugin, "browserClosed");
    }
}
