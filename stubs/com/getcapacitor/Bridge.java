// Stand-in for Capacitor's Bridge: creates and loads the registered plugins and calls their
// @PluginMethod methods by plugin name and method name, as the WebView's JS would.
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final BridgeActivity activity;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    Bridge(BridgeActivity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
            }
        }
    }

    public BridgeActivity getActivity() {
        return activity;
    }

    /**
     * Returns the plugin object itself, whereas Capacitor's Bridge.getPlugin returns a
     * PluginHandle that wraps the plugin.
     */
    public Plugin getPlugin(String pluginName) {
        return plugins.get(pluginName);
    }

    /**
     * Runs the matched method at once on the calling thread, whereas Capacitor's Bridge posts
     * plugin calls to its own background handler thread.
     */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("Plugin " + pluginName + " is not implemented on android", "UNIMPLEMENTED");
            return;
        }
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                try {
                    method.invoke(plugin, call);
                } catch (InvocationTargetException e) {
                    call.reject(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    call.reject(e.toString());
                }
                return;
            }
        }
        call.reject("Method " + methodName + " not implemented for " + pluginName, "UNIMPLEMENTED");
    }

    void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }
}
