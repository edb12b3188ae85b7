/*
 * Shows a text hint that fades in, stays for about three seconds, then fades out and is hidden.
 * showHint resets the view and cancels pending steps. It then starts a 400 ms fade-in whose start
 * action makes the view visible, and posts a delayed fade-out whose end action hides it. The three
 * runnables share the one text view and each does nothing if it is null.
 */
package app.hint;

import android.view.View;
import android.widget.TextView;

public final class FadingHintHelper {
    /**
     * Fades the hint to alpha 0 over 400 ms on a hardware layer, then hands off to hideRunnable to
     * set it GONE.
     */
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public final void run() {
            if (FadingHintHelper.this.textView == null) {
                return;
            }
            FadingHintHelper.this.textView.animate().withLayer().alpha(0.0f).setDuration(400L).withEndAction(FadingHintHelper.this.hideRunnable);
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            if (FadingHintHelper.this.textView == null) {
                return;
            }
            FadingHintHelper.this.textView.setVisibility(View.GONE);
        }
    };
    private final Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            if (FadingHintHelper.this.textView == null) {
                return;
            }
            FadingHintHelper.this.textView.setVisibility(View.VISIBLE);
        }
    };
    private TextView textView;

    public FadingHintHelper(TextView hintView) {
        this.textView = hintView;
    }

    public final void showHint() {
        View view = this.textView;
        // Only a hint that is not currently visible is restarted, so repeated calls while it shows
        // leave its timing alone.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            View view2 = this.textView;
            Runnable runnable = this.fadeOutRunnable;
            Runnable runnable2 = this.showRunnable;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
                // Drops any show, hide or fade-out still queued on the view, so a fade-out posted
                // by an earlier call cannot cut this hint short.
                this.textView.removeCallbacks(runnable2);
                this.textView.removeCallbacks(this.hideRunnable);
                this.textView.removeCallbacks(runnable);
            }
            this.textView.setText(2131888078);
            this.textView.animate().withLayer().alphaBy(0.0f).alpha(1.0f).setDuration(400L).withStartAction(runnable2);
            // Fade-out starts 3000 ms after the fade-in began: about 2.6 s fully shown after the
            // 400 ms fade-in, then 400 ms fading.
            this.textView.postDelayed(runnable, 3000L);
        }
    }
}
