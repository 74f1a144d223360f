// Stand-in for the community safe-area plugin, whose served package lacks the static members that
// the first commit's runnables call. It styles, hides and shows the activity's system bars.
package com.getcapacitor.community.safearea;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.EnumMap;
import java.util.Map;

@CapacitorPlugin(name = "SafeArea")
public class SafeAreaPlugin extends Plugin {
    public enum SystemBarsType { STATUS_BAR, NAVIGATION_BAR }

    private final Map<SystemBarsType, String> styles = new EnumMap<>(SystemBarsType.class);

    @PluginMethod
    public void setSystemBarsStyle(PluginCall call) {
        SystemBarsType type = type(call);
        for (SystemBarsType bars : SystemBarsType.values()) {
            if (type == null || type == bars) styles.put(bars, call.getString("style"));
        }
        getActivity().runOnUiThread(new DispatchRunnable(0, this, call));
    }

    @PluginMethod
    public void hideSystemBars(PluginCall call) {
        getActivity().runOnUiThread(new SafeAreaRunnable(this, type(call), call, 0));
    }

    @PluginMethod
    public void showSystemBars(PluginCall call) {
        getActivity().runOnUiThread(new SafeAreaRunnable(this, type(call), call, 1));
    }

    /** The call's bars type; absent or unknown means both bars. */
    private static SystemBarsType type(PluginCall call) {
        for (SystemBarsType bars : SystemBarsType.values()) {
            if (bars.name().equals(call.getString("type"))) return bars;
        }
        return null;
    }

    private static WindowInsetsControllerCompat controller(Activity activity) {
        return WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
    }

    private static int insetsTypes(SystemBarsType type) {
        if (type == SystemBarsType.STATUS_BAR) return WindowInsetsCompat.Type.statusBars();
        if (type == SystemBarsType.NAVIGATION_BAR) return WindowInsetsCompat.Type.navigationBars();
        return WindowInsetsCompat.Type.systemBars();
    }

    /** LIGHT bars get dark content, DARK bars light content; DEFAULT (or unknown) follows the night mode. */
    public static void handlePluginCall(SafeAreaPlugin plugin, PluginCall call) {
        Activity activity = plugin.getActivity();
        boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat controller = controller(activity);
        String status = plugin.styles.get(SystemBarsType.STATUS_BAR);
        String navigation = plugin.styles.get(SystemBarsType.NAVIGATION_BAR);
        controller.setAppearanceLightStatusBars("LIGHT".equals(status) || !"DARK".equals(status) && !night);
        controller.setAppearanceLightNavigationBars("LIGHT".equals(navigation) || !"DARK".equals(navigation) && !night);
        call.resolve();
    }

    public static void applySystemBars(SafeAreaPlugin plugin, SystemBarsType type, PluginCall call) {
        controller(plugin.getActivity()).hide(insetsTypes(type));
        call.resolve();
    }

    public static void restoreSystemBars(SafeAreaPlugin plugin, SystemBarsType type, PluginCall call) {
        controller(plugin.getActivity()).show(insetsTypes(type));
        call.resolve();
    }
}
