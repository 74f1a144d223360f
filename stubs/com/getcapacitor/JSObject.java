// Stand-in for Capacitor's JSObject (the host is not built here): a JSON object whose put returns
// itself and whose getters answer null instead of throwing.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {
        super();
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, long value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String getString(String key) {
        Object value = opt(key);
        // Values that are not strings, such as numbers, give null in this stub, whereas
        // Capacitor's JSObject returns them coerced to strings, as JSONObject.getString does.
        return value instanceof String ? (String) value : null;
    }

    public JSObject getJSObject(String key) {
        Object value = opt(key);
        try {
            return value instanceof JSONObject ? new JSObject(value.toString()) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
