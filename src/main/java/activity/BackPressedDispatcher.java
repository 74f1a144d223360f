package activity;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayDeque;

/**
 * Hands a back press to the latest added callback, or to the fallback when there is none.
 */
public final class BackPressedDispatcher {
    private final Runnable fallback;
    private final ArrayDeque<Runnable> callbacks = new ArrayDeque<>();
    private final OnBackInvokedCallback invokedCallback = this::onBackPressed;

    public BackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Runnable callback) {
        callbacks.addFirst(callback);
    }

    public void onBackPressed() {
        Runnable callback = callbacks.peekFirst();
        if (callback != null) {
            callback.run();
        } else if (fallback != null) {
            fallback.run();
        }
    }

    /**
     * Receives the platform's back gestures from API 33 on.
     */
    public void setOnBackInvokedDispatcher(OnBackInvokedDispatcher dispatcher) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, invokedCallback);
    }
}
