/*
 * Hides the screenshot full-screen view through the displayer's UI service when the animator it
 * listens to ends; the start callback only defers to the adapter.
 */
package screenshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * listener of animator.
 */
final class ScreenshotAnimationListener extends AnimatorListenerAdapter {

    final ScreenshotDisplayer displayer;

    ScreenshotAnimationListener(ScreenshotDisplayer screenshotDisplayer) {
        displayer = screenshotDisplayer;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Uses the displayer's package-private uiService field directly.
        displayer.uiService.hideFullScreenView();
    }
}
