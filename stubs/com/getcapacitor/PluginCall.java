// Stand-in for Capacitor's PluginCall: the data of one JS call, whose outcome goes back to the
// caller's listener (a kept listener call may be resolved many times, once for each event).
package com.getcapacitor;

public class PluginCall {
    /** Receives each resolve (ok true) or reject (ok false, data {message, code}). */
    public interface Listener {
        void onResult(boolean ok, JSObject data);
    }

    private final String methodName;
    private final JSObject data;
    private final Listener listener;

    public PluginCall(String methodName, JSObject data, Listener listener) {
        this.methodName = methodName;
        this.data = data;
        this.listener = listener;
    }

    public String getMethodName() {
        return methodName;
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public Integer getInt(String key, Integer defaultValue) {
        Object value = data.opt(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public JSObject getObject(String key) {
        return data.getJSObject(key);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        listener.onResult(true, result);
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, String code) {
        JSObject error = new JSObject().put("message", message);
        if (code != null) error.put("code", code);
        listener.onResult(false, error);
    }
}
