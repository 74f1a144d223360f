/*
 * Adapts one-argument callbacks to InAppBrowserPlugin handlers, choosing the handler by kind.
 * Kinds 0, 2 and other values expect a String argument. Kind 1 expects a Boolean.
 */
package app.browser;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;
import com.getcapacitor.PluginCall;

import kotlin.jvm.functions.Function1;

public final class PluginCallCallback implements Function1 {
	public final int kind;

	public final PluginCall call;

	public final InAppBrowserPlugin plugin;

	/**
	 * The kind is stored as given, with no range check. Values other than 0, 1 and 2 fall through
	 * to the default handler.
	 */
	public PluginCallCallback(PluginCall call, InAppBrowserPlugin plugin, int kind) {
		this.kind = kind;
		this.call = call;
		this.plugin = plugin;
	}

	/**
	 * This constructor always selects kind 2, the closeThenOpenCustomTabs handler.
	 */
	public PluginCallCallback(InAppBrowserPlugin plugin, PluginCall call) {
		this.kind = 2;
		this.plugin = plugin;
		this.call = call;
	}

	@Override
	public final Object invoke(Object arg) {
		Object result;
		// Kind 0 launches the external browser. Kind 1 reports the close result. Kind 2 closes and
		// then opens custom tabs. Any other kind closes and then opens the web view. A wrong
		// argument type throws ClassCastException.
		switch (kind) {
			case 0:
				result = InAppBrowserPlugin.launchExternalBrowser(this.plugin, call, (String) arg);
				break;
			case 1:
				result = InAppBrowserPlugin.closeResult(call, this.plugin, (Boolean) arg);
				break;
			case 2:
				result = InAppBrowserPlugin.closeThenOpenCustomTabs(this.plugin, call, (String) arg);
				break;
			default:
				result = InAppBrowserPlugin.closeThenOpenWebView(this.plugin, call, (String) arg);
		}

		return result;
	}
}
