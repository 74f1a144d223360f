package splashscreen;

/**
 * Told when the splash screen is ready to leave, to run its exit animation.
 */
public interface ExitAnimationListener {
    void onSplashScreenExit(SplashScreenViewProvider provider);
}
