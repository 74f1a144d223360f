package app.browser;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;

import app.functions.Supplier;

/**
 * Defers a plugin accessor chosen by kind. Kind 0 calls o, 1 calls e, 2 calls j, and any other
 * value calls c.
 */
public final class BrowserSupplier implements Supplier {
	public final int kind;

	public final InAppBrowserPlugin plugin;

	public BrowserSupplier(InAppBrowserPlugin plugin, int kind) {
		this.kind = kind;
		this.plugin = plugin;
	}

	@Override
	public final Object supply() {
		InAppBrowserPlugin browserPlugin = this.plugin;
		switch (kind) {
			case 0:
				return InAppBrowserPlugin.o(browserPlugin);
			case 1:
				return InAppBrowserPlugin.e(browserPlugin);
			case 2:
				return InAppBrowserPlugin.j(browserPlugin);
			default:
				return InAppBrowserPlugin.c(browserPlugin);
		}
	}
}
