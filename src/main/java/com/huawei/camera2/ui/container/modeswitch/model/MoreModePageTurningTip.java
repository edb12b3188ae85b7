/*
 * Shows a one-time hint in the more-modes menu that the list spans more than one page.
 * checkMoreModesInfo stores a should_show or not_show flag from the mode counts, and
 * checkAndShowPageTurningTip reads it, shows the tip, and sets it back to not_show. The tip is an
 * inflated full-screen view that fades in, then runs an arrow back-and-forth animation that
 * restarts itself until canceled. A horizontal swipe longer than the threshold inside the preview
 * placeholder runs the supplied page-turn runnable and closes the tip, as does lifting the finger.
 * The animations, view and cancel flag are static fields shared by every call.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import app.belmetra.CameraLogHelper;
import app.belmetra.CameraCallbacks;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Collections;
import java.util.List;

/**
 * MoreModePageTurningTip class for basic information of more mode tip
 */
public class MoreModePageTurningTip {
    private static final String TAG = MoreModePageTurningTip.class.getSimpleName();
    private static final String SHOULD_SHOW = "should_show";
    private static final String NOT_SHOW = "not_show";
    /**
     * Swipe distance in pixels, since it is compared with MotionEvent x positions.
     */
    private static final int SLIDE_TRANSLATION_THRESHOLD = 200;
    private static final int ANIMATION_DURATION = 350;
    private static final int ANIMATION_DELAY_DURATION = 2000;
    private static final float ARROW_MOVE_TRANSLATION = AppUtil.dpToPixel(22);
    private static final int SECOND_INDEX = 2;
    private static final int THIRD_INDEX = 3;
    private static final int FOURTH_INDEX = 4;

    /**
     * Once set by stopAllAnimations, the arrow's end listener stops restarting it.
     */
    private static boolean isCanceled = false;
    private static Animation fadeInAnimation;
    private static Animation fadeOutAnimation;
    private static Animation arrowAnimation;
    private static FullScreenView animationView;

    /**
     * does the additional modes need page turning tip
     * @param persistMoreModes list of persist based more menu mode
     * @param showingModes List of more menu mode show information
     */
    public static void checkMoreModesInfo(List<String> persistMoreModes, List<String> showingModes) {
        // With 8 items per page, 8 showing modes stores NOT_SHOW. With 10 and a non-empty
        // difference from the persisted names, SHOULD_SHOW is stored unless the main view is
        // rotated 90 degrees anticlockwise, which returns without writing. More than a page with
        // no difference leaves the flag as it was.
        if (showingModes.size() <= ModeCustomUtils.getPageItemNum()) {
            PreferencesUtil.writeMoreModePageTurningTip(NOT_SHOW);
            Log.info(TAG, "more mode size less than full page mode size");
        } else if (CollectionUtil.subtraction(showingModes, persistMoreModes, new CameraCallbacks()).size() > 0) {
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                return;
            }
            PreferencesUtil.writeMoreModePageTurningTip(SHOULD_SHOW);
        }
    }

    /**
     * shows the tip once if it is marked to be shown
     * swiping inside the tip area scrolls to the next page
     * @param context context
     * @param viewProducer runs to scroll to the next page
     */
    public void checkAndShowPageTurningTip(Runnable viewProducer, Context context) {
        // An unset flag reads as NOT_SHOW; the flag is reset right after showing so the tip
        // appears once per SHOULD_SHOW.
        String shouldShow = PreferencesUtil.readMoreModePageTurningTip(NOT_SHOW);
        if (SHOULD_SHOW.equals(shouldShow)) {
            showPageTurningTipAnimation(context, viewProducer);
            PreferencesUtil.writeMoreModePageTurningTip(NOT_SHOW);
        }
    }

    private static void initArrowAnimation() {
        // The 22 dp shift is negated for right-to-left layouts so the arrow moves the mirrored
        // way.
        float arrowMoveTranslation = AppUtil.isLayoutDirectionRtl() ? -ARROW_MOVE_TRANSLATION : ARROW_MOVE_TRANSLATION;

        Animation firstTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -arrowMoveTranslation, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        firstTranslateAnimation.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        firstTranslateAnimation.setDuration(ANIMATION_DURATION);

        Animation secondTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, arrowMoveTranslation, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        secondTranslateAnimation.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        secondTranslateAnimation.setDuration(ANIMATION_DURATION);
        secondTranslateAnimation.setStartOffset(ANIMATION_DURATION);

        Animation thirdTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -arrowMoveTranslation, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        thirdTranslateAnimation.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        thirdTranslateAnimation.setDuration(ANIMATION_DURATION);
        thirdTranslateAnimation.setStartOffset(SECOND_INDEX * ANIMATION_DURATION);

        Animation fourthTranslateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, arrowMoveTranslation, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        fourthTranslateAnimation.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        fourthTranslateAnimation.setDuration(ANIMATION_DURATION);
        fourthTranslateAnimation.setStartOffset(THIRD_INDEX * ANIMATION_DURATION);

        Animation endAnimation = new TranslateAnimation(0f, 0f, 0f, 0f);
        endAnimation.setDuration(ANIMATION_DELAY_DURATION);
        endAnimation.setStartOffset(FOURTH_INDEX * ANIMATION_DURATION);

        // Timeline of one cycle: shifts at 0, 350, 700 and 1050 ms, each 350 ms long with
        // alternating sign, then a 2000 ms still step from 1400 ms, so 3400 ms in all.
        // AnimationSet(false) lets each child keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(firstTranslateAnimation);
        animationSet.addAnimation(secondTranslateAnimation);
        animationSet.addAnimation(thirdTranslateAnimation);
        animationSet.addAnimation(fourthTranslateAnimation);
        animationSet.addAnimation(endAnimation);
        // Keeps the final transform after the set ends, until the listener restarts it.
        animationSet.setFillAfter(true);
        arrowAnimation = animationSet;
    }

    private static void initFadeInFadeOutAnimation() {
        fadeInAnimation = new AlphaAnimation(0, 1f);
        fadeInAnimation.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        fadeInAnimation.setDuration(ANIMATION_DURATION);

        fadeOutAnimation = new AlphaAnimation(1f, 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION);
        fadeOutAnimation.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
    }

    private static void initFullScreenViews(View targetView) {
        // The tip view takes touch events, hides on pause, hides no main UI area and leaves back
        // presses unhandled.
        animationView = new SimpleFullScreenView(targetView) {
            @Override
            public boolean canAcceptEvent() {
                return true;
            }

            @Override
            public boolean isHideOnPause() {
                return true;
            }

            @Override
            public List<MainUiAears> needHideAreas() {
                return Collections.singletonList(MainUiAears.NONE);
            }

            @Override
            public boolean onBackPressed() {
                return false;
            }

        };
    }

    private static void showPageTurningTipAnimation(Context context, Runnable viewProducer) {
        Log.info(TAG, "show page turning tip animation");
        LayoutInflater inflater = LayoutInflater.from(context);
        View targetView = inflater.inflate(2131558636, null);
        ImageView animationArrow = (ImageView) targetView.findViewById(2131361890);
        Drawable arrowImage = context.getDrawable(2131231775);
        // Auto-mirroring flips the arrow image in right-to-left layouts.
        arrowImage.setAutoMirrored(true);
        animationArrow.setImageDrawable(arrowImage);

        LinearLayout container = targetView.findViewById(2131362928);
        updateLayoutParams(container, context);

        initFullScreenViews(targetView);
        initFadeInFadeOutAnimation();
        initArrowAnimation();

        targetView.setOnTouchListener(new View.OnTouchListener() {
            float startX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches outside the preview placeholder rect are not handled, so they pass on.
                if (!((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float previousX, nextX;
                    // Distance is start minus current in left-to-right layouts and reversed in
                    // right-to-left. Left-to-right, start 600 and current 350 give 250, over 200,
                    // so the page turns and the tip closes.
                    if (AppUtil.isLayoutDirectionRtl()) {
                        previousX = event.getX();
                        nextX = startX;
                    } else {
                        previousX = startX;
                        nextX = event.getX();
                    }
                    if (previousX - nextX > SLIDE_TRANSLATION_THRESHOLD) {
                        Log.info(TAG, "scroll to next page");
                        viewProducer.run();
                        stopAllAnimations(context, animationArrow);
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopAllAnimations(context, animationArrow);
                    return true;
                } else {
                    Log.pass();
                }
                return false;
            }
        });

        // The view is shown before the animations start on it.
        ActivityUtil.getUiService(context).showFullScreenView(animationView);
        startAllAnimations(context, targetView, animationArrow);
    }

    private static void startAllAnimations(Context context, View targetView, ImageView animationArrow) {
        targetView.startAnimation(fadeInAnimation);
        // The listener is set right after starting, before the fade-in can end, so its end
        // callback still starts the arrow.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animationArrow.startAnimation(arrowAnimation);
            }
        });

        arrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Restarts the arrow every 3400 ms cycle until isCanceled is set.
                if (!isCanceled) {
                    animationArrow.startAnimation(arrowAnimation);
                }
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the tip when a fade-out finishes.
                ActivityUtil.getUiService(context).hideFullScreenView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Called with the arrow image, so clearAnimation stops the arrow. Setting isCanceled keeps the
     * end listener from restarting it, and the view is hidden here directly as well.
     */
    private static void stopAllAnimations(Context context, View targetView) {
        fadeInAnimation.cancel();
        arrowAnimation.cancel();
        fadeOutAnimation.startNow();
        isCanceled = true;
        targetView.clearAnimation();
        ActivityUtil.getUiService(context).hideFullScreenView();
    }

    private static void updateLayoutParams(LinearLayout view, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only LinearLayout params are changed; other types leave the layout as inflated.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            // Top margin is the placeholder's vertical center minus half a dimension: bottom 1400
            // with height 1200 gives 800, and a dimension of 100 gives 750.
            layoutParams.topMargin =
                    ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).bottom - (int) (((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).height() * 0.5f)
                            - (int) (AppUtil.getDimensionPixelSize(2131166746) * 0.5f);
            Log.info(TAG, "set layout bottom margin:" + layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }
}
