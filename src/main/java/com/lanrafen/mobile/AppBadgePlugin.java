/*
 * Sets the app's launcher icon badge count from a JS call by sending the same count through five
 * launcher-specific channels: four broadcasts and one content-provider call. Each sender builds
 * its own intent or bundle from the package name and the launch activity's class name. Each one
 * catches any exception and reports only whether its own send went through. set() resolves with
 * delivered true if at least one sender returned true. That means only that a message left without
 * an exception, not that any launcher actually showed the badge.
 */
package com.lanrafen.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "AppBadge")
public class AppBadgePlugin extends Plugin {
    private static final String TAG = "AppBadge";

    /**
     * Returns the fully qualified class name of the activity the package manager would launch for
     * this package. It returns null when the package has no launch intent or that intent names no
     * component; every sender needs this class name.
     */
    private String resolveLauncherClass(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return null;
        }
        final ComponentName component = launchIntent.getComponent();
        if (component == null) {
            return null;
        }
        return component.getClassName();
    }

    /**
     * Every value that set() resolves has this shape: a single boolean under "delivered".
     */
    private JSObject result(boolean delivered) {
        final JSObject obj = new JSObject();
        obj.put("delivered", delivered);
        return obj;
    }

    /**
     * Sends the generic badge-count action. The count goes in as an int extra here, while two of
     * the other senders pass it as a string.
     */
    private boolean sendDefaultBroadcast(
            Context context,
            String packageName,
            String className,
            int badgeCount
    ) {
        try {
            final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", packageName);
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "default badge broadcast failed: " + e.getMessage());
            return false;
        }
    }

    private boolean sendSonyBroadcast(
            Context context,
            String packageName,
            String className,
            int badgeCount
    ) {
        try {
            final Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
            // Hides the badge for a count of 0 and shows it for any positive count; set() has
            // already clamped negative counts to 0.
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount > 0);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "sony badge broadcast failed: " + e.getMessage());
            return false;
        }
    }

    private boolean sendXiaomiBroadcast(
            Context context,
            String packageName,
            String className,
            int badgeCount
    ) {
        try {
            final Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // Takes the component in package/class form: package p with class p.Main gives
            // "p/p.Main".
            intent.putExtra(
                    "android.intent.extra.update_application_component_name",
                    packageName + "/" + className
            );
            intent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(badgeCount));
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "xiaomi badge broadcast failed: " + e.getMessage());
            return false;
        }
    }

    private boolean sendVivoBroadcast(
            Context context,
            String packageName,
            String className,
            int badgeCount
    ) {
        try {
            final Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", packageName);
            intent.putExtra("className", className);
            intent.putExtra("notificationNum", badgeCount);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "vivo badge broadcast failed: " + e.getMessage());
            return false;
        }
    }

    private boolean sendHuaweiProviderCall(
            Context context,
            String packageName,
            String className,
            int badgeCount
    ) {
        try {
            final Bundle extras = new Bundle();
            extras.putString("package", packageName);
            extras.putString("class", className);
            extras.putInt("badgenumber", badgeCount);
            // Addresses the provider by its authority and invokes it through call() with a method
            // name and extras. If the call throws, for instance because no such provider is
            // installed, the exception is caught and the method returns false.
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    extras
            );
            return true;
        } catch (Exception e) {
            Log.d(TAG, "huawei badge provider call failed: " + e.getMessage());
            return false;
        }
    }

    @PluginMethod
    public void set(PluginCall call) {
        // A missing count defaults to 0 and negative values clamp to 0, so -3 sends 0 and 12 sends
        // 12; a null result is also treated as 0.
        final Integer rawCount = call.getInt("count", 0);
        final int badgeCount = rawCount == null ? 0 : Math.max(0, rawCount);

        final Context context = getContext();
        final String packageName = context.getPackageName();
        final String launcherClass = resolveLauncherClass(context, packageName);
        // Without a launch activity no sender can name the component. The call still resolves,
        // with delivered false, rather than rejecting.
        if (launcherClass == null) {
            Log.w(TAG, "launcher activity not resolved, badge skipped");
            call.resolve(result(false));
            return;
        }

        boolean delivered = false;
        // |= on booleans does not short-circuit, so every sender runs whatever the earlier results
        // were. delivered ends true if any one of them returned true.
        delivered |= sendDefaultBroadcast(context, packageName, launcherClass, badgeCount);
        delivered |= sendSonyBroadcast(context, packageName, launcherClass, badgeCount);
        delivered |= sendXiaomiBroadcast(context, packageName, launcherClass, badgeCount);
        delivered |= sendVivoBroadcast(context, packageName, launcherClass, badgeCount);
        delivered |= sendHuaweiProviderCall(context, packageName, launcherClass, badgeCount);

        call.resolve(result(delivered));
    }
}
