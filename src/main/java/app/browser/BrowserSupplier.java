package app.browser;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;

import kotlin.jvm.functions.Function0;

/**
 * Defers a plugin event chosen by kind. Kind 0 calls customTabsPageLoaded, 1 customTabsClosed, 2
 * webViewPageLoaded, and any other value webViewClosed.
 */
public final class BrowserSupplier implements Function0 {
	public final int kind;

	public final InAppBrowserPlugin plugin;

	public BrowserSupplier(InAppBrowserPlugin plugin, int kind) {
		this.kind = kind;
		this.plugin = plugin;
	}

	@Override
	public final Object invoke() {
		InAppBrowserPlugin browserPlugin = this.plugin;
		switch (kind) {
			case 0:
				return InAppBrowserPlugin.customTabsPageLoaded(browserPlugin);
			case 1:
				return InAppBrowserPlugin.customTabsClosed(browserPlugin);
			case 2:
				return InAppBrowserPlugin.webViewPageLoaded(browserPlugin);
			default:
				return InAppBrowserPlugin.webViewClosed(browserPlugin);
		}
	}
}
