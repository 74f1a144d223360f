// Stand-in for Capacitor's Cordova web view (part of the Capacitor host stand-in): its bridge mode
// evaluates queued Cordova JavaScript in the app's WebView.
package com.getcapacitor.cordova;

import android.webkit.WebView;

import org.apache.cordova.NativeToJsMessageQueue;

public class MockCordovaWebViewImpl {
    public static class CapacitorEvalBridgeMode {
        private final WebView webView;

        public CapacitorEvalBridgeMode(WebView webView) {
            this.webView = webView;
        }

        public static void lambda$onNativeToJsMessageAvailable$0(CapacitorEvalBridgeMode mode, NativeToJsMessageQueue queue) {
            String js = queue.popAndEncodeAsJs();
            if (js != null) {
                mode.webView.evaluateJavascript(js, null);
            }
        }
    }
}
