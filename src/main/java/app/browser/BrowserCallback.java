package app.browser;

import com.capacitorjs.osinappbrowser.InAppBrowserPlugin;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import app.dispatch.HandlerHolder;

/**
 * Kind 0 passes the Boolean argument and the stored callback to the plugin. Any other kind removes
 * the pending Runnable from the holder's handler and returns Unit.
 */
public final class BrowserCallback implements Function1 {
	public final int kind;
	public final Object first;
	public final Object second;

	public BrowserCallback(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object invoke(Object arg) {
		Object result;
		switch (kind) {
			case 0:
				result = InAppBrowserPlugin.activeClosed((InAppBrowserPlugin) this.first, (Function1) this.second,
						(Boolean) arg);
				break;
			default:
				HandlerHolder holder = (HandlerHolder) this.first;
				result = Unit.INSTANCE;
				Runnable pending = (Runnable) this.second;
				holder.handler.removeCallbacks(pending);
				break;
		}
		return result;
	}
}
