package app.browser;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import app.inappbrowser.tabs.CustomTabsBrowser;
import app.inappbrowser.tabs.TabsBinder;
import app.inappbrowser.tabs.WebViewBrowser;

import kotlin.jvm.functions.Function1;

/**
 * The type of target depends on kind: CustomTabsBrowser for 0, WebViewBrowser for 1, and JSObject for
 * any other value.
 */
public final class WindowCallback implements Function1 {
	public final int kind;

	public final PluginCall call;

	public final InAppBrowserPlugin plugin;

	public final Object target;

	public final String value;

	/**
	 * Kind 0 casts the binder to CustomTabsBrowser and kind 1 casts it to WebViewBrowser, so the
	 * binder must have the matching type.
	 */
	public WindowCallback(InAppBrowserPlugin plugin, TabsBinder binder, PluginCall call, String value,
			int kind) {
		this.kind = kind;
		this.plugin = plugin;
		this.target = binder;
		this.call = call;
		this.value = value;
	}

	/**
	 * Always selects kind 2, which reads target as JSObject.
	 */
	public WindowCallback(InAppBrowserPlugin plugin, JSObject data, String value, PluginCall call) {
		this.kind = 2;
		this.plugin = plugin;
		this.target = data;
		this.value = value;
		this.call = call;
	}

	@Override
	public final Object invoke(Object arg) {
		Object result;
		switch (kind) {
			case 0:
				result = InAppBrowserPlugin.customTabsOpened(plugin, (CustomTabsBrowser) target, call, value, (Boolean) arg);
				break;
			case 1:
				result = InAppBrowserPlugin.webViewOpened(plugin, (WebViewBrowser) target,
						call, value, (Boolean) arg);
				break;
			default:
				// Unboxing here means a null argument throws NullPointerException.
				boolean success = (Boolean) arg;
				result = InAppBrowserPlugin.openCustomTabs(plugin, (JSObject) target, value, call, success);
		}

		return result;
	}
}
