// Stand-in for Capacitor's Plugin base class: context, activity and bridge access, the load and
// destroy hooks, and events delivered to the listener calls JS registered with addListener.
package com.getcapacitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    public BridgeActivity getActivity() {
        return bridge.getActivity();
    }

    public void load() {
    }

    protected void handleOnDestroy() {
    }

    /** JS: plugin.addListener(eventName, callback). */
    @PluginMethod
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName"), k -> new ArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, new ArrayList<>())) {
            call.resolve(data);
        }
    }
}
