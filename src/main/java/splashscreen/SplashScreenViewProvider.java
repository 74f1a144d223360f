package splashscreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Gives access to the splash screen view laid over the activity's content.
 */
public final class SplashScreenViewProvider {
    public final Impl impl;

    public SplashScreenViewProvider(Activity activity) {
        impl = new Impl(activity);
    }

    public static final class Impl {
        private final View splashScreenView;

        Impl(Activity activity) {
            splashScreenView = new FrameLayout(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(splashScreenView);
        }

        public View getSplashScreenView() {
            return splashScreenView;
        }
    }
}
