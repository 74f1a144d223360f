/*
 * Checks that AppBadge.set resolves as delivered and broadcasts the badge count intents that
 * launchers read, with the count clamped at zero.
 */
package com.lanrafen.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppBadgePluginTest {
    @Test
    public void setBroadcastsTheClampedCountForTheLauncher() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.start();
        run.call("AppBadge.set {\"count\":5}");
        assertEquals("AppBadge.set -> resolve {\"delivered\":true}", run.out.get(0));
        // The first broadcast carries the count together with the package and the launcher
        // activity's class name.
        Intent badge = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals("com.lanrafen.mobile", badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // Cleared so the list below holds only the second call's broadcasts.
        shadowOf(activity).clearBroadcastIntents();
        run.call("AppBadge.set {\"count\":-5}");
        List<Intent> sent = shadowOf(activity).getBroadcastIntents();
        // -5 is expected to be clamped to 0: the first broadcast carries 0, the second turns its
        // show-message flag off and the third carries 0 as text.
        assertEquals(0, sent.get(0).getIntExtra("badge_count", -1));
        assertFalse(sent.get(1).getBooleanExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true));
        assertEquals("0", sent.get(2).getStringExtra("android.intent.extra.update_application_message_text"));
    }
}
