/*
 * Checks the safe-area plugin's system bar calls on the started MainActivity: styles by reading
 * the light-bar flags of the window's insets controller, hiding and showing by reading the root
 * window insets. Calls that omit type are expected to act on both bars.
 */
package com.getcapacitor.community.safearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.lanrafen.mobile.AppRun;
import com.lanrafen.mobile.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeAreaPluginTest {
    private final AppRun run = new AppRun();

    /**
     * True when the light status bar flag is set in the controller's appearance bit mask, which
     * means dark icons on a light bar.
     */
    private static boolean lightStatus(WindowInsetsController controller) {
        return (controller.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    private static boolean lightNavigation(WindowInsetsController controller) {
        return (controller.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0;
    }

    @Test
    public void stylesFollowTheCallThenTheNightMode() throws Exception {
        WindowInsetsController controller = run.start().getWindow().getInsetsController();
        run.call("SafeArea.setSystemBarsStyle {\"style\":\"LIGHT\"}");
        assertTrue(lightStatus(controller) && lightNavigation(controller));
        run.call("SafeArea.setSystemBarsStyle {\"style\":\"DARK\",\"type\":\"STATUS_BAR\"}");
        assertFalse(lightStatus(controller));
        assertTrue(lightNavigation(controller));
        // Switches the configuration to night mode, so DEFAULT is expected to choose non-light
        // bars.
        RuntimeEnvironment.setQualifiers("+night");
        run.call("SafeArea.setSystemBarsStyle {\"style\":\"DEFAULT\",\"type\":\"NAVIGATION_BAR\"}");
        assertFalse(lightNavigation(controller));
        // Unknown style and type values are expected to resolve rather than reject and to leave
        // neither bar light.
        run.call("SafeArea.setSystemBarsStyle {\"style\":\"ODD\",\"type\":\"ODD\"}");
        assertFalse(lightStatus(controller) || lightNavigation(controller));
        // Index 3 is the fourth call's line, the one with the unknown values.
        assertEquals("SafeArea.setSystemBarsStyle -> resolve {}", run.out.get(3));
    }

    @Test
    public void barsHideAndShow() throws Exception {
        MainActivity activity = run.start();
        run.call("SafeArea.hideSystemBars {\"type\":\"STATUS_BAR\"}");
        assertFalse(visible(activity, WindowInsets.Type.statusBars()));
        assertTrue(visible(activity, WindowInsets.Type.navigationBars()));
        run.call("SafeArea.hideSystemBars {}");
        assertFalse(visible(activity, WindowInsets.Type.navigationBars()));
        run.call("SafeArea.showSystemBars {\"type\":\"NAVIGATION_BAR\"}");
        assertTrue(visible(activity, WindowInsets.Type.navigationBars()));
        assertFalse(visible(activity, WindowInsets.Type.statusBars()));
        run.call("SafeArea.showSystemBars {}");
        assertTrue(visible(activity, WindowInsets.Type.statusBars()));
        // Index 3 is the line of the last showSystemBars call.
        assertEquals("SafeArea.showSystemBars -> resolve {}", run.out.get(3));
    }

    /**
     * Reads visibility of the given inset types from the decor view's root insets, which reflect
     * the last hide or show.
     */
    private static boolean visible(MainActivity activity, int types) {
        return activity.getWindow().getDecorView().getRootWindowInsets().isVisible(types);
    }
}
