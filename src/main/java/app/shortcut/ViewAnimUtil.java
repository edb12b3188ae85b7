package app.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.ui.container.footer.FooterAnimationListener;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.TypedAnimatorUpdateListener;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.SwitcherAnimationListener;
import com.huawei.camera2.ui.element.DispatchingAnimatorUpdateListener;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.render.zoom.ZoomAlphaUpdateListener;
import com.huawei.camera2.uiservice.container.effectbar.AnimationUpdateListener;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import app.anim.AnimationInterpolator;
import app.belmetra.CameraLogHelper;
import norrato.RecordingBarUpdater;
import norrato.TipFadeUpdater;
import tripod.VideoHdrOffRequest;

/**
 * The util used to adjust view animation<br>
 *
 */
public final class ViewAnimUtil {

    public static final int ZERO = 0;
    private static final long FADE_IN_DURATION = 200L;

    /**
     * Get half of the main view height
     *
     * @param context The context
     * @return mainView height half
     */
    public static int getHalfMainViewHeight(Context context) {
        if (context == null) {
            return ZERO;
        }
        UiInfo current = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        // Fails fast here instead of a later null dereference, unlike getBottomGap and
        // getPreviewTopMargin.
        Objects.requireNonNull(current);
        return current.mainViewHeight / 2;
    }

    /**
     * get margin from top of screen to the preview image.<br>
     *
     * @param context The context
     * @return top margin in pixels
     */

    public static int getPreviewTopMargin(Context context) {
        if (context == null) {
            return ZERO;
        }
        UiInfo current = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        // On wide 3:2 devices with an Activity context the top margin is the bottom of the tab
        // bar.
        if (CameraUtil.isWide3to2Supported() && context instanceof Activity) {
            return ((Rect) VideoHdrOffRequest.getTabBarRectBounds(context)).bottom;
        }
        // 1.3333334 is the 4:3 preview ratio; Bali products use the notch height instead.
        return ProductTypeUtil.isBaliProduct() ? current.notchHeight
                : PreviewMarginCalculator.calculateMarginTop(context, 1.3333334F);
    }

    /**
     * Get the bottom distance
     *
     * @param context The context
     * @return The bottom gap
     *
     */
    public static int getBottomGap(Context context) {
        if (context == null) {
            return ZERO;
        }
        // The placeholder bottom less 37dp is compared with the bottom of a preview placed at the
        // 4:3 aligned top.
        final int dpToPixel = AppUtil.dpToPixel(37);
        final int bottomPaddingDp = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).bottom - dpToPixel;
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        final int marginTop = UiUtil.calcAlignTop(context, 1.3333334F);
        final int previewHeight = (int) (uiInfo.mainViewWidth * LandscapeUtil.getBasePreviewLayoutRatio());
        // Only the Rect bottom is used, so the result equals placeholder bottom - 37dp -
        // (marginTop + previewHeight).
        return bottomPaddingDp - new Rect(0, marginTop, uiInfo.mainViewWidth, marginTop + previewHeight).bottom;
    }

    /**
     * Plays the hide animation of the round mode icon
     *
     * @param rotateLayout rotateLayout
     *
     */
    public static void hideRoundModeIcon(RotateLayout rotateLayout) {
        String msg;
        if (rotateLayout == null) {
            msg = "Hide Round Mode Icon, view is null";
        } else {
            int duration = 100;
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimator.addUpdateListener(new RecordingBarUpdater(rotateLayout, 1));

            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1F, 1.25F);
            scaleAnimator.addUpdateListener(new SwitcherAnimationListener(rotateLayout, 2));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AnimationInterpolator());
            // Both animators run together for the same 100 ms.
            animatorSet.play(alphaAnimator).with(scaleAnimator);
            animatorSet.setDuration(duration);
            animatorSet.start();

            msg = "Hide round mode icon";
        }
        Log.debug("g", msg);
    }

    /**
     * play tab functional area hide animation
     *
     * @param tabLayout need play
     */
    public static void hideTabArea(ViewGroup tabLayout) {
        if (tabLayout == null) {
            return;
        }
        ValueAnimator showAnimator = ValueAnimator.ofFloat(0F, 1F);
        showAnimator.addUpdateListener(new FooterAnimationListener(tabLayout, 1));
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1F, 0F);
        alphaAnimator.addUpdateListener(new ZoomAlphaUpdateListener(tabLayout, 1));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AnimationInterpolator());
        animatorSet.play(alphaAnimator).with(showAnimator);
        animatorSet.setDuration(200L);
        animatorSet.start();
        // The end listener is added after start; it still fires because the set has not finished
        // yet.
        animatorSet.addListener(new TabBottomEndListener(tabLayout));
        Log.info("g", "hideTabAreaAnimation");
    }

    /**
     * animate alpha of a view from <<from>> alpha value to <<to>> alpha value
     *
     * @param view      On this view to show alpha animation
     * @param fromValue the <<from>> alpha value
     * @param toValue   the <<to>> alpha value
     * @param duration  animation duration
     * @return ObjectAnimator value
     */
    public static ObjectAnimator alphaAnimator(@NotNull View view, float fromValue, float toValue, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", fromValue, toValue);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * Fades a view in from its current alpha to fully opaque, making it visible first.
     *
     * @param view the view; null does nothing
     */
    public static void fadeIn(View view) {
        if (view == null) {
            Log.debug("g", "fadeIn, view is null");
            return;
        }
        view.setVisibility(View.VISIBLE);
        alphaAnimator(view, view.getAlpha(), 1.0f, FADE_IN_DURATION).start();
    }

    /**
     * animate rotation of a view from <<from>> rotate value to <<to>> rotate value
     *
     * @param view      View to show rotate animation
     * @param fromValue the <<from>> rotate value
     * @param toValue   the <<to>> rotate value
     * @param duration  animation duration
     * @return ObjectAnimator value
     */
    public static ObjectAnimator rotationAnimator(View view, float fromValue, float toValue, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", fromValue, toValue);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Whether the light leak mask is active: never on Bali products, otherwise
     * when the front camera has no full display or the product is no full display fold product
     *
     * @return if the light leak mask is enabled for this product
     */
    public static boolean isLightLeakMaskActive() {
        // Bali products never get the mask, whatever the configuration says.
        if (ProductTypeUtil.isBaliProduct()) {
            return false;
        } else if ((!CameraUtil.isSupportedFrontCameraDisplayFull()
                && !ProductTypeUtil.isOutFoldWithFrontCamera()) || !ProductTypeUtil.isFoldProductWithFullDisp()) {
            return CustomConfigurationUtil.isLightLeakMaskEnabled();
        }
        return false;
    }

    /**
     * Bali Folded product
     *
     * @return folded
     */
    public static boolean isBaliFolded() {
        return ProductTypeUtil.isBaliProduct() && AppUtil.getFoldState() == 3;
    }

    /**
     * Bali Normal Mode
     *
     * @return FoldScreen is not Full Display mode return normal mode
     */
    public static boolean isBaliNormalMode() {
        // Normal mode means a Bali product neither in full display nor folded.
        if (isBaliFoldScreenDisplay()) {
            return false;
        }
        if (isBaliFolded()) {
            return false;
        }
        return ProductTypeUtil.isBaliProduct();
    }

    /**
     * Bali Display product
     *
     * @return display mode
     */
    public static boolean isBaliDisplayMode() {
        return ProductTypeUtil.isBaliProduct() && AppUtil.getDisplayMode() == 3;
    }

    /**
     * Bali product, Display fold screen mode
     *
     * @return FoldScreenMode is FULL_DISPLAY is true, else is false
     *
     */
    public static boolean isBaliFoldScreenDisplay() {
        // Reads display mode from FoldScreenManager, unlike isBaliDisplayMode, which reads
        // AppUtil.
        return ProductTypeUtil.isBaliProduct()
                && FoldScreenManager.getDisplayMode() == 3;
    }

    /**
     * Set camera switch button and tab layout show or dismiss
     *
     * @param context android context.
     * @param isVisible need Visible
     *
     */
    public static void setVisibilityOfControls(Context context, boolean isVisible) {
        if (context instanceof Activity) {
            // Rule 17 is passed with every visibility change made here, for both controls.
            final int controlVisibilityRule = 17;
            Activity activity = (Activity) context;
            View otherController = activity.findViewById(R.id.camera_switch_button);
            if (otherController instanceof VisibleConflictable) {
                ((VisibleConflictable) otherController).setVisible(isVisible, controlVisibilityRule);
            }
            otherController = activity.findViewById(R.id.tab_layout);
            // The tab layout is toggled only on Bali products; the switch button on all.
            if (otherController instanceof VisibleConflictable && ProductTypeUtil.isBaliProduct()) {
                ((VisibleConflictable) otherController).setVisible(isVisible, controlVisibilityRule);
            }
        }
    }

    /**
     * Translate view on Y direction
     *
     * @param pixelValue Translate distance in pixel
     * @param target  View tobe translate
     */
    public static void animateTranslationY(final int pixelValue, final View target) {
        if (target == null) {
            return;
        }
        // Made opaque first so the slide is visible from its first frame.
        target.setAlpha(1.0F);
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        translationAnimator.addUpdateListener(new TranslateYListener(target, pixelValue));
        final int animationDuration = 500;
        translationAnimator.setDuration(animationDuration);
        translationAnimator.setInterpolator(new AnimationInterpolator());
        translationAnimator.start();
        // After the slide the view is reset to zero translation; the listener already ends at
        // zero.
        translationAnimator.addListener(new ViewResetListener(target));
    }

    /**
     * Alta product translation Y
     *
     * @param target Alta Control View
     * @param scaleOfUpperView Scale of upper view
     *
     */
    public static void animateTranslationYTo(View target, final float scaleOfUpperView) {
        if (target == null) {
            return;
        }
        target.setAlpha(1.0F);
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        translationAnimator.addUpdateListener(new ScaledTranslateListener(target, scaleOfUpperView));
        final int animationDuration = 500;
        translationAnimator.setDuration(animationDuration);
        translationAnimator.setInterpolator(new AnimationInterpolator());
        translationAnimator.start();
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The view is left exactly at the offset, clearing any float rounding from the
                // last frame.
                target.setTranslationY(scaleOfUpperView);
            }
        });
    }

    /**
     * Plays the show animation of the round mode icon
     *
     * @param rotateLayout rotateLayout
     *
     */
    public static void showRoundModeIcon(RotateLayout rotateLayout) {
        String debugText;
        if (rotateLayout == null) {
            debugText = "Show round mode icon, view is null";
        } else {
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimator.addUpdateListener(new DispatchingAnimatorUpdateListener(rotateLayout, 4));

            // A 1 to 1 animator with no listener only holds a pause between fade and scale.
            ValueAnimator preAnimation = ValueAnimator.ofFloat(1F, 1F);
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1F, 0.77F);
            scaleAnimator.addUpdateListener(new AnimationUpdateListener(rotateLayout, 1));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AnimationInterpolator());
            // Each setDuration call resets all children, so the last one wins and all three run
            // 250 ms, in sequence.
            animatorSet.play(alphaAnimator);
            animatorSet.setDuration(150L);
            animatorSet.play(preAnimation).after(alphaAnimator);
            animatorSet.setDuration(300L);
            animatorSet.play(scaleAnimator).after(preAnimation);
            animatorSet.setDuration(250L);
            animatorSet.start();
            debugText = "Show round mode icon";
        }
        Log.debug("g", debugText);
    }

    /**
     * play tab functional area display animation
     *
     * @param tabLayout need play
     *
     */
    public static void showTabArea(ViewGroup tabLayout) {
        if (tabLayout == null) {
            return;
        }
        ValueAnimator tipHideAnimator = ValueAnimator.ofFloat(0F, 1F);
        tipHideAnimator.addUpdateListener(new TipFadeUpdater(tabLayout, 1));
        ValueAnimator showAnimator = ValueAnimator.ofFloat(0F, 1F);
        showAnimator.addUpdateListener(new TypedAnimatorUpdateListener(tabLayout, 1));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AnimationInterpolator());
        animatorSet.play(showAnimator).with(tipHideAnimator);
        animatorSet.setDuration(250L);
        animatorSet.start();
        animatorSet.addListener(new TipAwareEndListener(tabLayout));
    }
}
