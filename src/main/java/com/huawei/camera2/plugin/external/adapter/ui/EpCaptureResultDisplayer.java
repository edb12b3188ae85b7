/*
 * Shows a captured bitmap in a full-screen view that grows in and then fades out, after which the
 * view is hidden. displayResult inflates the layout once, keeps it, and on every call sets the new
 * bitmap, shows the view and restarts the animation. The in animation scales the image from 0.16
 * to 1 over 230 ms. After a 500 ms delay, the out animation fades it over 320 ms and hides the
 * full-screen view when it ends, about 1050 ms in all. screenshotAnimationSet holds the running
 * set, so a new result can end the previous one first.
 */
package com.huawei.camera2.plugin.external.adapter.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.plugin.external.adapter.EpUiAdapter;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EpCaptureResultDisplayer implements EpUiAdapter.CaptureResultDisplayer {
    private static final String TAG = EpCaptureResultDisplayer.class.getSimpleName();
    /**
     * All three durations are in milliseconds; OUT_DELAY is the pause between the end of the grow
     * and the start of the fade.
     */
    private static final int DROP_OUT_DURATION = 320;
    private static final int OUT_DELAY = 500;
    private static final int IN_DURATION_NEW = 230;
    private final static float ANIMATION_START_VALUE = 0.4f;
    private final static float SCREENSHOT_SCALE  = 1.0f;
    private final Context context;
    private final UiServiceInterface uiService;
    private ImageView ivResult;
    private View layoutResult;
    private AnimatorSet screenshotAnimationSet;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public EpCaptureResultDisplayer(Context context, UiServiceInterface uiService) {
        this.context = context;
        this.uiService = uiService;
    }

    /**
     * The AccelerateInterpolator squares the animated value, so the scale runs from 0.4² = 0.16 up
     * to 1.0 instead of straight from 0.4.
     */
    private ValueAnimator createInAnimation(ImageView ivCapturePreview) {
        Interpolator interpolator = new AccelerateInterpolator();
        ValueAnimator inAnimator = ValueAnimator.ofFloat(ANIMATION_START_VALUE, SCREENSHOT_SCALE);
        inAnimator.setDuration(IN_DURATION_NEW);
        inAnimator.addUpdateListener(valueAnimator -> {
            Object animatedValue = valueAnimator.getAnimatedValue();
            if (animatedValue != null) {
                float ratio = SCREENSHOT_SCALE * interpolator.getInterpolation((float) animatedValue);
                ivCapturePreview.setScaleX(ratio);
                ivCapturePreview.setScaleY(ratio);
                // Alpha is reset to 1 on every frame because an ended earlier set leaves the image
                // at alpha 0.
                ivCapturePreview.setAlpha(SCREENSHOT_SCALE);
            }
        });
        return inAnimator;
    }

    /**
     * The squared value makes the fade slow at first, then fast: alpha 1.0 at the start, 0.25
     * halfway through, 0 at the end.
     */
    private ValueAnimator createOutAnimation(View layoutCapturePreview) {
        Interpolator interpolator = new AccelerateInterpolator();
        ValueAnimator outAnimator = ValueAnimator.ofFloat(SCREENSHOT_SCALE, 0f);
        outAnimator.setStartDelay(OUT_DELAY);
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only if this listener is still attached; startAnimation strips it before
                // ending an older set.
                uiService.hideFullScreenView();
            }
        });
        outAnimator.setDuration(DROP_OUT_DURATION);
        outAnimator.addUpdateListener(valueAnimator -> {
            Object animatedValue = valueAnimator.getAnimatedValue();
            if (animatedValue != null) {
                float ratio = SCREENSHOT_SCALE * interpolator.getInterpolation((float) animatedValue);
                layoutCapturePreview.setAlpha(ratio);
            }
        });
        return outAnimator;
    }

    private void startAnimation() {
        Log.info(TAG, " startAnimation");
        // Ending the previous set jumps it to its final state; its listeners are removed first so
        // the view shown for the new result is not hidden.
        if (screenshotAnimationSet != null) {
            for (Animator child : screenshotAnimationSet.getChildAnimations()) {
                child.removeAllListeners();
            }
            screenshotAnimationSet.end();
        }
        Log.info(TAG, " startAnimation screenshotAnimationSet == null");
        ValueAnimator inAnimator = createInAnimation(this.ivResult);
        // The image view, not the whole layout, is passed in here, so only the image fades.
        ValueAnimator outAnimator = createOutAnimation(this.ivResult);
        screenshotAnimationSet = new AnimatorSet();
        screenshotAnimationSet.playSequentially(inAnimator, outAnimator);
        screenshotAnimationSet.start();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public void displayResult(@NonNull Bitmap bitmap) {
        // The layout is inflated only on the first call and reused afterwards; ivResult is looked
        // up once with it.
        if (layoutResult == null) {
            layoutResult = View.inflate(context, R.layout.lyt_ep_capture_result_view, null);
            ivResult = layoutResult.findViewById(R.id.iv_ep_result);
        }
        // Without the image view nothing can be shown, so the call returns before showing or
        // animating anything.
        if (ivResult == null) {
            return;
        }
        ivResult.setImageBitmap(bitmap);
        // The same layout instance is passed to a new full-screen wrapper on every call.
        uiService.showFullScreenView(new SimpleFullScreenView(layoutResult) {
            @Override
            public boolean isNeedDisableFlash() {
                return false;
            }
            @Override
            public boolean onBackPressed() {
                return true;
            }

            @Override
            public List<MainUiAears> needHideAreas() {
                // The list holds only NONE for the areas to hide.
                List<MainUiAears> list = new ArrayList<>(1);
                list.add(MainUiAears.NONE);
                return list;
            }
        });
        // Started after the view is shown, so that the out animation's hideFullScreenView runs
        // after the show.
        startAnimation();
    }
}
