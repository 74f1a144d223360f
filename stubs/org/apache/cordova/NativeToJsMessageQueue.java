// Stand-in for Cordova's NativeToJsMessageQueue (part of the Capacitor host stand-in): JavaScript
// queued for the WebView until the bridge mode takes it.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

public class NativeToJsMessageQueue {
    private final List<String> statements = new ArrayList<>();

    public synchronized void addJavaScript(String statement) {
        statements.add(statement);
    }

    /** All queued JavaScript as one script, or null when nothing waits. */
    public synchronized String popAndEncodeAsJs() {
        if (statements.isEmpty()) return null;
        String js = String.join("\n", statements);
        statements.clear();
        return js;
    }
}
