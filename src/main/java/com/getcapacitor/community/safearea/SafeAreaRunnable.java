/*
 * Defers a system-bars change on the given plugin. Mode 0 applies the bars setting for the call,
 * and every other mode value restores it, so the mode alone picks which of the two static plugin
 * helpers run() invokes.
 */
package com.getcapacitor.community.safearea;

import com.getcapacitor.PluginCall;

public final class SafeAreaRunnable implements Runnable {
    public final int mode;
    public final SafeAreaPlugin plugin;
    public final SafeAreaPlugin.SystemBarsType systemBarsType;
    public final PluginCall call;

    public SafeAreaRunnable(SafeAreaPlugin plugin, SafeAreaPlugin.SystemBarsType systemBarsType, PluginCall call, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.systemBarsType = systemBarsType;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SafeAreaPlugin.applySystemBars(this.plugin, this.systemBarsType, this.call);
                return;
            }
        }
        SafeAreaPlugin.restoreSystemBars(this.plugin, this.systemBarsType, this.call);
    }
}
