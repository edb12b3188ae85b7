package com.huawei.util;

import camera.ui.model.helper.UiInfoHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Objects;

/**
 * Tool for Bali product.
 */
public class BalProductUtil {
    /**
     * Duration of each pass of the guide bar bounce and of its fade-out, because
     * AnimatorSet.setDuration applies to every child.
     */
    public static final int GUIDE_BAR_ANIMATOR_DURATION = 350;

    public static final int GUIDE_ANIMATOR_RESTART_DELAY_TIME = 1000;

    public static final int GUIDE_SLIDE_ANIMATOR_TIME_DIFFERENCE = 50;

    public static final int GUIDE_SLIDE_ANIMATOR_SLIDING_DISTANCE = 105;

    public static final int GUIDE_ALPH_DURATION_150 = 150;

    public static final int GUIDE_ALPH_DURATION_250 = 250;

    public static final int GUIDE_SCALE_DURATION_300 = 300;

    public static final int GUIDE_SCALE_DURATION_600 = 600;

    public static final int GUIDE_SLIDE_DURATION_500 = 500;

    public static final int GUIDE_SLIDE_ORIGIN_DURATION_50 = 50;

    public static final int ICON_GUIDE_BAR_TRANSLATION_Y = -15;

    public static final int GUIDE_TEXT_MARGIN_EIGHT = 8;

    public static final int GUIDE_TEXT_MARGIN_EIGHTEEN = 18;

    public static final int GUIDE_TEXT_MARGIN_TWELVE = 12;

    /**
     * With REVERSE mode, a repeat count of 5 gives 6 passes (up, down, up, down, up, down), so the
     * bar ends back at its start before it fades.
     */
    public static final int REPEAT_COUNT = 5;

    public static final String SUPER_PRIVACY_ON = "super_privacy_on";

    private static final String TAG = "BalProductUtil";

    public static final int BAL_TOP_COVER = 37;

    public static final int BOTTOM_MARGIN = 178;

    /**
     * Value of the "super_privacymode_enabled" setting that means privacy mode is on in the folded
     * state.
     */
    public static final int MODE_FOLD_ON = 1;

    /**
     * Value of the same setting that means privacy mode is always on.
     */
    public static final int MODE_ALWAYS_ON = 2;

    public static final int ZOOM_DELAY_DURATION = 32;

    /**
     * Distance in dp used by the tab area animations. Hide moves the area down by this much, and
     * show starts this far above its final place.
     */
    private static final int TRANSLATIONY = 12;

    private static final float REDUCTION_RATIO = 0.77f;

    public static final int ICON_ROUND_MODES_DELAY_DURATION = 300;

    public static final int ICON_ROUND_MODES_HIDE_DURATION = 100;

    public static final int ICON_ROUND_MODES_SHOW_DURATION = 150;

    public static final int ICON_ROUND_MODES_SHRINK_DURATION = 250;

    public static final int ICON_ROUND_MODES_TRANSLATION_Y_POSITIVE = 24;

    public static final int ICON_ROUND_MODES_TRANSLATION_Y_NEGATIVE = -24;

    private static final float ENLARGE_RATIO = 1.25f;

    private static final int ANIMATION_DURATION = 200;

    public static final int SHOW_DURATION = 250;

    public static final int SHOW_DURATION_LONG = 500;

    public static final int TIP_AREA_DELAY_DURATION = 16;

    public static final int TIP_AREA_DELAY_SHOW_DURATION = 234;

    private BalProductUtil() {
    }

    /**
     * Determine whether it is the Bali sub-screen and the super privacy mode is on.
     *
     * @return if super privacy mode is on, return true; otherwise return false.
     */
    public static boolean balSubScreenWithSuperPrivacyOn() {
        if (!isInBalSubScreen()) {
            return false;
        }
        if (isSuperPrivacyModeOpen(AppUtil.getContext())) {
            Log.info(TAG, "super privacy mode is on!");
            return true;
        }
        return false;
    }

    /**
     * Determine whether it is the Bali subscreen and core permissions are not obtained.
     *
     * @return true if core permissions are not obtained, otherwise false
     */
    public static boolean balSubScreenWithoutCorePermissions() {
        if (!isInBalSubScreen()) {
            return false;
        }
        if (ActivityUtil.hasCorePermissions(AppUtil.getContext())) {
            return false;
        }
        Log.info(TAG, "corePermissions not granted!");
        return true;
    }

    /**
     * Get half of view height on Bali.
     *
     * @param context android context
     * @return half of view height
     */
    public static int getHalfHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int viewHeight = ((UiInfo) UiInfoHelper.getUiInfo(context)).mainViewHeight;
        return viewHeight / 2;
    }

    /**
     * Get marginTop for light leak mask.
     *
     * @param context android context
     * @return marginTop for light leak mask
     */
    public static int getLightLeakMaskHeight(Context context) {
        if (context == null) {
            return 0;
        }
        UiInfo info = (UiInfo) UiInfoHelper.getUiInfo(context);
        return ProductTypeUtil.isBaliProduct()
                ? info.notchHeight
                // calc mask height used paintMode magic ratio 1.33
                : PreviewMarginCalculator.calculateMarginTop(context, 1.3333334F);
    }

    /**
     * Reverse the direction of mJpegOrientation.
     *
     * @param mJpegOrientation the direction of mJpegOrientation
     * @return reversed mJpegOrientation
     */
    public static int getReversedOrientation(int mJpegOrientation) {
        if (!isInBalSubScreen()) {
            Log.debug(TAG, "Not in Bali's sub-screen, no need to reverse.");
            return mJpegOrientation;
        }
        switch (mJpegOrientation) {
            case 0:
            case 360:
                mJpegOrientation = 180;
                break;
            case 180:
                mJpegOrientation = 0;
                break;
            default:
                Log.pass();
        }
        return mJpegOrientation;
    }

    /**
     * Get super privacy mode value from system.
     *
     * @param context android context
     * @return super privacy mode value (0 by default or without context, 1 means super privacy mode is on in
     * fold state, 2 means super privacy mode is always on)
     */
    public static int getSuperPrivacyModeValue(Context context) {
        if (context == null) {
            return 0;
        }
        return Settings.Global.getInt(context.getContentResolver(), "super_privacymode_enabled", 0);
    }

    /**
     * Get the distance to move the view to avoid being covered on Bali.
     *
     * @param context android context
     * @return the transfer value
     */
    public static int getTransferForView(Context context) {
        if (context == null) {
            return 0;
        }
        Rect fixedPreviewArea = BaseUiModel.from(context).getFixedPreviewPlaceHolderRect().get();
        int previewAreaBottom = fixedPreviewArea.bottom;
        int transfer = previewAreaBottom - AppUtil.dpToPixel(BAL_TOP_COVER) - getUnFoldPreViewHolder(context).bottom;
        return transfer;
    }

    /**
     * Get the half screen preview holder rect.
     *
     * @param context android context
     * @return preview holder rect
     */
    public static Rect getUnFoldPreViewHolder(Context context) {
        UiInfo info = (UiInfo) UiInfoHelper.getUiInfo(context);
        int mainStatusBarHeight = UiUtil.calcAlignTop(context, 1.3333334F);
        float previewAreaWidth = info.mainViewWidth;
        int previewAreaHeight = (int) (LandscapeUtil.getBasePreviewLayoutRatio() * previewAreaWidth);
        return new Rect(0, mainStatusBarHeight, info.mainViewWidth, mainStatusBarHeight + previewAreaHeight);
    }

    /**
     * Determine whether the light leak mask is used, so that anti-color is unavailable.
     *
     * @return true if the light leak mask is enabled on a product that needs it, otherwise false.
     */
    public static boolean isAntiColorUnableForLeak() {
        return !ProductTypeUtil.isBaliProduct() && (!ProductTypeUtil.isOutFoldWithFrontCamera()
                || !ProductTypeUtil.isFoldProductWithFullDisp()) && CustomConfigurationUtil.isLightLeakMaskEnabled();
    }

    /**
     * Determine whether it is Bali and half fold screen.
     *
     * @param context android context
     * @return if Bali and half fold screen, return true; otherwise return false.
     */
    public static boolean isBalHalfFold(Context context) {
        if (context == null) {
            return false;
        }
        UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        return uiService.getUiType() == UiType.BAL_FOLD;
    }

    /**
     * Determine if the PreviewArea needs to be optimized for Bali.
     *
     * @return return true means to optimize the preview width to fix bottom transL0 model.
     */
    public static boolean isBalOptimizeLayout() {
        if (isInBalSubScreen()) {
            return false;
        }
        if (BalProductUtil.isBalHalfFold()) {
            return false;
        }
        return ProductTypeUtil.isBaliProduct();
    }

    /**
     * Determine whether it is Bali product as well as a subscreen in duplicate-screen mode.
     *
     * @return true if it is Bali as well as a subscreen in duplicate-screen mode, otherwise false
     */
    public static boolean isBalSecondDisplay() {
        return ProductTypeUtil.isBaliProduct() && AppUtil.getDisplayMode() == 3;
    }

    /**
     * Determine whether it is the Bali sub-screen.
     *
     * @return if is the Bali sub-screen, return true; otherwise return false.
     */
    public static boolean isInBalSubScreen() {
        return ProductTypeUtil.isBaliProduct() && FoldScreenManager.getDisplayMode() == 3;
    }

    /**
     * Determine if it is short video mode.
     *
     * @param context android context
     * @return Return true if the mode is as expected, otherwise false
     */
    public static boolean isRoundVideoMode(Context context) {
        boolean isShortVideoing = false;
        CameraEnvironment cameraEnv = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnv != null) {
            FunctionEnvironment functionEnv = cameraEnv.get(FunctionEnvironment.class);
            String modeName = functionEnv == null ? "" : functionEnv.getModeName();
            isShortVideoing = "com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName);
        }
        return isShortVideoing;
    }

    /**
     * Determine whether the super privacy mode is always on.
     *
     * @return if super privacy mode is always on, return true; otherwise return false.
     */
    public static boolean isSuperPrivacyAlwaysOn() {
        return getSuperPrivacyModeValue(AppUtil.getContext()) == MODE_ALWAYS_ON;
    }

    /**
     * Determine whether the super privacy mode is on.
     *
     * @param context android context
     * @return if super privacy mode is on, return true; otherwise return false.
     */
    public static boolean isSuperPrivacyModeOpen(Context context) {
        int supperPrivacyMode = getSuperPrivacyModeValue(context);
        if (Objects.equals(supperPrivacyMode, 0)) {
            supperPrivacyMode = Settings.Secure.getInt(context.getContentResolver(), "super_privacymode_enabled", 0);
        }
        return supperPrivacyMode == MODE_FOLD_ON || supperPrivacyMode == MODE_ALWAYS_ON;
    }

    /**
     * Set current preview size according to user selection after switch fold state.
     *
     * @param context the android context
     */
    public static void setCurrentPreviewSizeForFold(Context context) {
        if (!BalProductUtil.isBalHalfFold()) {
            return;
        }
        Container previewArea = null;
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService instanceof com.huawei.camera2.uiservice.UiServiceImpl) {
            previewArea = ((com.huawei.camera2.uiservice.UiServiceImpl) uiService).getUiLayoutManager()
                    .getContainer(Location.PREVIEW_AREA);
        }
        Log.debug(TAG, "setCurrentPreviewSizeForFold");
        if (previewArea instanceof PreviewArea) {
            ((PreviewArea) previewArea).refreshPreviewSize();
        }
    }

    /**
     * Set VisibleConflictable for btnHint, so that there is no conflict with mode menu list during animation.
     *
     * @param mContext  android context
     * @param isVisible whether the hint button is visible
     */
    public static void setVisibleForBtnHint(Context mContext, boolean isVisible) {
        if (mContext instanceof Activity) {
            View btnHint = ((Activity) mContext).findViewById(R.id.btn_show_hint);
            if (btnHint instanceof VisibleConflictable) {
                VisibleConflictable btnHintVisibility = (VisibleConflictable) btnHint;
                btnHintVisibility.setVisible(isVisible, 17);
            }
        }
    }

    /**
     * Show guide bar: move it up and down repeatedly, then fade it out.
     *
     * @param guideBar the guide bar view
     */
    public static void showGuideBar(View guideBar) {
        if (guideBar == null) {
            Log.debug(TAG, "Show guide bar view is null");
            return;
        }
        // Animated value 0..1 is scaled to -15 dp, so the bar moves up by up to 15 dp and back.
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0, 1);
        translationAnimator.addUpdateListener(
                animation -> {
                    float element = (float) animation.getAnimatedValue();
                    guideBar.setTranslationY(element * AppUtil.dpToPixel(ICON_GUIDE_BAR_TRANSLATION_Y));
                });
        translationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        translationAnimator.setRepeatCount(REPEAT_COUNT);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
        alphaAnimator.addUpdateListener(new GuideBarFadeOutListener(guideBar));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_interpolator_type_40_60));
        animatorSet.play(translationAnimator);
        // Set before the fade-out is added, but AnimatorSet applies its duration to all children
        // when it starts.
        animatorSet.setDuration(GUIDE_BAR_ANIMATOR_DURATION);
        animatorSet.play(alphaAnimator).after(translationAnimator);
        animatorSet.start();
        Log.debug(TAG, "Show guide bar animator");
    }

    /**
     * Show animation of the container which is mode switch setting.
     *
     * @param targetView  the view to move
     * @param transferForView transfer distance of the view
     */
    public static void showMoveContainer(View targetView, int transferForView) {
        if (targetView == null) {
            return;
        }
        // Alpha is restored first, because the view may have been left faded by an earlier
        // animation.
        targetView.setAlpha(1);
        ValueAnimator transfer = ValueAnimator.ofFloat(0, 1);
        transfer.addUpdateListener(animation -> {
            float transferYl = (float) animation.getAnimatedValue();
            targetView.setTranslationY(transferYl * transferForView - transferForView);
        });
        transfer.setDuration((long) SHOW_DURATION_LONG);
        transfer.setInterpolator(new FastOutSlowInInterpolator());
        transfer.start();
        // Added after start(), which still works because the end callback runs later on the same
        // thread. It pins the final translation to exactly 0.
        transfer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setTranslationY(0);
            }
        });
    }

    /**
     * Show animation of round mode icon.
     *
     * @param mRoundModeImg icon of round mode
     */
    public static void showRoundModeIcon(View mRoundModeImg) {
        if (mRoundModeImg == null) {
            Log.debug(TAG, "Show round mode icon, view is null");
            return;
        }
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0, 1);
        translationAnimator.addUpdateListener(
                animation -> {
                    float element = (float) animation.getAnimatedValue();
                    mRoundModeImg.setTranslationY(element
                            * AppUtil.dpToPixel(ICON_ROUND_MODES_TRANSLATION_Y_POSITIVE));
                });

        ValueAnimator staticAnimator = ValueAnimator.ofFloat(1, 1);

        // Despite the name, this animator drives scale, not alpha.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, REDUCTION_RATIO);
        alphaAnimator.addUpdateListener(
                animation -> {
                    float element = (float) animation.getAnimatedValue();
                    mRoundModeImg.setScaleX(element);
                    mRoundModeImg.setScaleY(element);
                });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.play(translationAnimator);
        animatorSet.setDuration(ICON_ROUND_MODES_SHOW_DURATION);
        animatorSet.play(staticAnimator).after(translationAnimator);
        animatorSet.setDuration(ICON_ROUND_MODES_DELAY_DURATION);
        animatorSet.play(alphaAnimator).after(staticAnimator);
        animatorSet.setDuration(ICON_ROUND_MODES_SHRINK_DURATION);
        animatorSet.start();
        Log.debug(TAG, "Show round mode icon");
    }

    /**
     * Hide animation of round mode icon.
     *
     * @param mRoundModeImg icon of round mode
     */
    @SuppressWarnings("all")
    public static void hideRoundModeIcon(View mRoundModeImg) {
        if (mRoundModeImg == null) {
            Log.debug(TAG, "Hide Round Mode Icon, view is null");
            return;
        }
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0, 1);
        translationAnimator.addUpdateListener(
                animation -> {
                    float value = (float) animation.getAnimatedValue();
                    mRoundModeImg.setTranslationY(value
                            * AppUtil.dpToPixel(ICON_ROUND_MODES_TRANSLATION_Y_NEGATIVE));
                });
        ValueAnimator enlargeAnimator = ValueAnimator.ofFloat(1, ENLARGE_RATIO);
        enlargeAnimator.addUpdateListener(new RoundModeEnlargeListener(mRoundModeImg));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.play(translationAnimator).with(enlargeAnimator);
        animatorSet.setDuration(ICON_ROUND_MODES_HIDE_DURATION);
        animatorSet.start();
        Log.debug(TAG, "Hide round mode icon");
    }

    /**
     * Hide the animation of TabArea.
     *
     * @param tabArea the tab area view
     */
    public static void hideTabAreaAnimation(View tabArea) {
        if (tabArea == null) {
            return;
        }
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0, 1);
        translationAnimator.addUpdateListener(
                animation -> {
                    Float value = (float) animation.getAnimatedValue();
                    tabArea.setTranslationY(value * AppUtil.dpToPixel(TRANSLATIONY));
                });

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
        alphaAnimator.addUpdateListener(new TabAreaFadeOutListener(tabArea));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.play(alphaAnimator).with(translationAnimator);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
        // Leaves the area at half height minus 12 dp, which is exactly where showTabAreaAnimation
        // begins.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tabArea.setTranslationY(getHalfHeight(tabArea.getContext()) - AppUtil.dpToPixel(TRANSLATIONY));
            }
        });
        Log.info(TAG, "hideTabAreaAnimation");
    }

    /**
     * Show the animation of TabArea.
     *
     * @param tabArea the tab area view
     */
    public static void showTabAreaAnimation(View tabArea) {
        if (tabArea == null) {
            return;
        }
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(0, 1);
        // baseline: half screen height
        translationAnimator.addUpdateListener(
                animation -> {
                    Float value = (float) animation.getAnimatedValue();
                    tabArea.setTranslationY(
                            value * AppUtil.dpToPixel(TRANSLATIONY) + getHalfHeight(tabArea.getContext())
                                    - AppUtil.dpToPixel(TRANSLATIONY));
                });

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.addUpdateListener(new TabAreaFadeInListener(tabArea));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.play(alphaAnimator).with(translationAnimator);
        animatorSet.setDuration(SHOW_DURATION);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final position depends on the current fold state, so the area rests at half
                // height only in half fold and at 0 otherwise. Alpha is forced to 1 in both cases.
                if (isBalHalfFold()) {
                    tabArea.setTranslationY(getHalfHeight(tabArea.getContext()));
                } else {
                    tabArea.setTranslationY(0);
                }
                tabArea.setAlpha(1);
            }
        });
    }

    /**
     * Determine whether the device is in half fold state.
     *
     * @return true if the fold state is half fold, otherwise false
     */
    public static boolean isBalHalfFold() {
        return AppUtil.getFoldState() == 3;
    }
}
