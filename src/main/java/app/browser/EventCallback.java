/*
 * Defers an openWebView call until a Boolean result arrives. The fields capture the plugin, event
 * data, extras, URL and call, and invoke passes them on unchanged with that result.
 */
package app.browser;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Holds the arguments of one event so that openWebView can run once the Boolean result
 * arrives.
 */
public final class EventCallback implements Function1 {
	public final JSObject data;
	public final Map extras;
	public final InAppBrowserPlugin plugin;
	public final String url;
	public final PluginCall call;

	/**
	 * Takes a LinkedHashMap but stores it as a Map, so the caller's map object is what reaches
	 * openWebView.
	 */
	public EventCallback(InAppBrowserPlugin plugin, JSObject data, LinkedHashMap extras, String url,
				  PluginCall call) {
		this.plugin = plugin;
		this.data = data;
		this.extras = extras;
		this.url = url;
		this.call = call;
	}

	@Override
	public final Object invoke(Object arg) {
		// The argument is cast to Boolean, so passing any other type throws ClassCastException.
		return InAppBrowserPlugin.openWebView(plugin, data, extras, url, call, (Boolean) arg);
	}
}
