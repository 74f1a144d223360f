// Stand-in for a bundled library's shrunk Runnable: the action that a HandlerHolder's handler
// runs later, unless the pending post is removed first.
package com.getcapacitor.community.safearea;

public final class b_2 implements Runnable {
    private final Runnable action;

    public b_2(Runnable action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }
}
