/*
 * Shows a captured bitmap in a full-screen overlay and animates it. The image first scales up as a
 * float runs from 0.4 to 1 over 230 ms. After a 500 ms delay it fades out over 320 ms, and the
 * fade's end listener hides the overlay. The layout is inflated once and reused by every later
 * call, and a previous animation set is ended before a new one starts.
 */
package screenshot;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.plugin.external.adapter.EpUiAdapter;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Class for screenshot display.
 */
public final class ScreenshotDisplayer implements EpUiAdapter.CaptureResultDisplayer {
    private static final String TAG = "c";
    private final Context context;
    final UiServiceInterface uiService;
    private View inflatedView;
    private ImageView screenshotView;
    private AnimatorSet animatorSet;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ScreenshotDisplayer(Activity activity, UiServiceInterface uiServiceInterface) {
        context = activity;
        uiService = uiServiceInterface;
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public void displayResult(@NonNull final Bitmap bitmap) {
        // init the view when the displayer is used the first time
        if (inflatedView == null) {
            inflatedView = View.inflate(context, 2131558569, null);
            screenshotView = inflatedView.findViewById(2131362678);
        }
        // for robustness
        if (screenshotView == null) {
            // When the layout has no image view, nothing is shown; the inflated view is still
            // kept, so later calls skip inflation and return here as well.
            return;
        }
        // set the bitmap and start the animation
        screenshotView.setImageBitmap(bitmap);

        Log.info(TAG, " startAnimation");
        // 如果动画集不为空，强制将动画集执行完成，以免重复绘制。
        if (animatorSet != null) {
            // Both the old and the new set drive the same screenshotView, so the old set is ended
            // before the new one starts.
            animatorSet.end();
        }
        // A new full-screen wrapper is created on each call, but it always wraps the same inflated
        // view.
        ScreenshotFullScreenView screenshotFullScreenView = new ScreenshotFullScreenView(inflatedView);
        uiService.showFullScreenView(screenshotFullScreenView);
        Log.info(TAG, " startAnimation screenshotAnimationSet == null");
        //放大动画（外→内）
        ImageView deepImageView = screenshotView;
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        ValueAnimator deepAnimator = ValueAnimator.ofFloat(0.4f, 1.0f);
        deepAnimator.setDuration(230);
        // Mode 0 expects the interpolator as its target and the image view as its third argument;
        // each frame sets the view's scale to the interpolated value.
        deepAnimator.addUpdateListener(new MultiModeUpdateListener(0, interpolator, deepImageView));
        //透明度动画
        ImageView zoomImageView = screenshotView;
        ValueAnimator zoomAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        zoomAnimator.setStartDelay(500);
        // The end listener is on the fade animator, which plays last, so the overlay is hidden
        // only after the fade.
        zoomAnimator.addListener(new ScreenshotAnimationListener(this));
        zoomAnimator.setDuration(320);
        zoomAnimator.addUpdateListener(new InterpolatedAlphaListener(zoomImageView, new AccelerateInterpolator()));
        animatorSet = new AnimatorSet();
        // The sequence takes about 230 + 500 + 320 = 1050 ms, because the start delay counts after
        // the scale animator ends.
        animatorSet.playSequentially(deepAnimator, zoomAnimator);
        animatorSet.start();
    }
}
