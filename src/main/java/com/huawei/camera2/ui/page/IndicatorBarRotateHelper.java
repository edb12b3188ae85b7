/*
 * Lays out and animates an indicator bar's parent view when the device orientation or UI type
 * changes. onOrientationChanged maps the raw angle to one the current UiType supports. It then
 * either applies the layout at once or, for LAND_PAD with smooth fading, fades the parent out,
 * applies the layout at the end of the fade-out, and fades it back in while sliding a margin into
 * place. Each layout replaces or edits the parent's RelativeLayout params and sets or resets its X
 * translation. The last raw orientation is kept so setUiType can replay it, and nothing is laid
 * out until a UiType is set.
 */
package com.huawei.camera2.ui.page;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import app.anim.AnimationInterpolator;

/**
 * helper class for rotate IndicatorBar when device orientation changed
 */
public class IndicatorBarRotateHelper {
    private static final String TAG = "IndicatorBarRotateHelper";
    /**
     * Marks that no orientation has been received yet; replayed through getOrientationToApply it
     * falls into each type's default case, e.g. 0 for ordinary types and 270 for TAH_FULL.
     */
    private static final int INIT_ORIENTATION = -1;
    private View indicatorBarParent;
    private IndicatorBar indicatorBar;
    private UiType uiType;
    private ObjectAnimator fadeOut;
    private boolean isFadeOut = false;
    /**
     * Set when an animation is cancelled, so the onAnimationEnd that Android delivers after
     * onAnimationCancel skips its normal end work.
     */
    private boolean isFadeOutCancel = false;
    private boolean isFadeInCancel = false;
    private AnimatorSet fadeIn;
    private boolean isFadeIn = false;
    /**
     * Raw angle from the last onOrientationChanged call, stored before any mapping.
     */
    private int currentOrientation = INIT_ORIENTATION;
    private static final int ANIMATION_DURATION = 200;
    private static final int MARGIN_TOP = 10;

    public IndicatorBarRotateHelper(View indicatorBarParent, IndicatorBar indicatorBar) {
        this.indicatorBarParent = indicatorBarParent;
        this.indicatorBar = indicatorBar;
    }

    private void addFadeInListener() {
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isFadeIn = true;
                isFadeInCancel = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled fade-in has already cleared isFadeIn in onAnimationCancel.
                if (isFadeInCancel) {
                    return;
                }
                isFadeIn = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isFadeInCancel = true;
                isFadeIn = false;
            }
        });
    }

    private void addFadeOutListener(int orientation) {
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isFadeOut = true;
                isFadeOutCancel = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // On a normal end of the fade-out, the layout for the captured orientation is applied
            // while the bar is invisible, and then the fade-in starts so it reveals the new
            // layout.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFadeOutCancel) {
                    return;
                }
                isFadeOut = false;
                doAfterAnimation(orientation);
                if (fadeIn != null) {
                    fadeIn.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade-out still applies its layout so the bar is not left
                // half-changed, but no fade-in starts because onAnimationEnd returns early.
                isFadeOutCancel = true;
                doAfterAnimation(orientation);
                isFadeOut = false;
            }
        });
    }

    /**
     * Sets the bar's own orientation and then the parent's layout. 90 and 270 get the landscape
     * layout, with TAH_FULL always on the 270 side; any other angle gets the fold layout for
     * ALT_FOLD and the portrait layout otherwise.
     */
    private void doAfterAnimation(int orientation) {
        if (indicatorBar != null) {
            indicatorBar.setOrientation(orientation, uiType);
        }
        // for ui  adjustment on device orientation changed
        switch (orientation) {
            case 90:
            case 270:
                if (uiType == UiType.TAH_FULL) {
                    layoutForLand(270, uiType);
                    break;
                }
                layoutForLand(orientation, uiType);
                break;
            default:
                if (uiType == UiType.ALT_FOLD) {
                    layoutForAltaFold();
                } else {
                    layoutForPortrait();
                }
                break;
        }
    }

    /**
     * Maps the raw angle per UiType. LAND_PAD keeps it. TAH_FULL keeps 90 and 270 and turns
     * anything else into 270. ALT_FOLD keeps 0 and turns anything else into 180. Other types keep
     * multiples of 180 and turn the rest into 0, so for an ordinary type 90 becomes 0, since 90 %
     * 180 is 90.
     */
    private int getOrientationToApply(int orientation) {
        if (uiType == UiType.LAND_PAD) {
            return orientation;
        }

        if (uiType == UiType.TAH_FULL) {
            switch (orientation) {
                case 90:
                    return orientation;
                case 270:
                    return orientation;
                default:
                    return 270;
            }
        }

        if (uiType == UiType.ALT_FOLD) {
            if (orientation == 0) {
                return orientation;
            } else {
                return 180;
            }
        }

        if (orientation % 180 == 0) {
            return orientation;
        } else {
            return 0;
        }
    }

    /**
     * Offset that centres a bar of width device_height on the screen, half the leftover width:
     * e.g. a screen 1000 pixels wide and a 600-pixel bar give 200.
     */
    private float getTranslationValue() {
        return (float) ((AppUtil.getScreenWidth() - AppUtil.getDimensionPixelSize(R.dimen.device_height)) / 2.0);
    }

    /**
     * Builds fresh animators bound to this orientation, since the fade-out listener and the margin
     * updater capture it. The fade-out takes the parent's alpha from 1 to 0. The fade-in plays two
     * animations together: an alpha rise from 0 to 1, and a count from minus the land pad bar
     * height up to 0.
     */
    private void initAnimator(int orientation){
        fadeIn = new AnimatorSet();
        fadeOut = ObjectAnimator.ofFloat(
                indicatorBarParent, View.ALPHA, 1, 0);
        fadeOut.setDuration(ANIMATION_DURATION);
        fadeOut.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cubic_out));
        addFadeOutListener(orientation);
        ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(indicatorBarParent, View.ALPHA, 0, 1);
        ValueAnimator animator = ValueAnimator.ofInt(-AppUtil.getDimensionPixelSize(R.dimen.indicator_bar_land_pad_height),0);
        animator.addUpdateListener((ValueAnimator animation) -> {
            LayoutParams params = (LayoutParams) indicatorBarParent.getLayoutParams();
            int itemHorizontalMargin;
            if (CustomConfigurationUtil.isSmallestWidthDpLargeThanWgr(AppUtil.getContext())) {
                itemHorizontalMargin = R.dimen.indicator_bar_item_horizontal_margin_720dp;
            } else {
                itemHorizontalMargin = R.dimen.indicator_bar_item_horizontal_margin_600dp;
            }
            int value = 0;
            Object animatedValue = animation.getAnimatedValue();
            if (animatedValue instanceof Integer) {
                value = (Integer) animatedValue;
            }
            // The animated value is added to the margin on the bar's edge side: right for 90 and
            // left for 270, on top of the item margin. For other angles it alone is the top
            // margin. The bar therefore slides in from beyond its final place and ends at the
            // usual margin.
            switch (orientation) {
                case 90:
                    params.rightMargin = AppUtil.getDimensionPixelSize(itemHorizontalMargin) + value;
                    break;
                case 270:
                    params.leftMargin = AppUtil.getDimensionPixelSize(itemHorizontalMargin) + value;
                    break;
                default:
                    params.topMargin = value;
                    break;
            }
            indicatorBarParent.setLayoutParams(params);
        });
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.playTogether(fadeInAlpha,animator);
        fadeIn.setInterpolator(new AnimationInterpolator());
        addFadeInListener();
    }

    /**
     * Acts only when the parent already has RelativeLayout params. It gives the parent the mode
     * switcher height, a device_height width and a 10 dp top margin, drops end alignment, and
     * shifts it right by getTranslationValue to centre it.
     */
    private void layoutForAltaFold() {
        int modeSwitcherHeight = DevkitUiUtil.getModeSwitcherHeight(indicatorBarParent.getContext());
        if (indicatorBarParent.getLayoutParams() instanceof LayoutParams) {
            LayoutParams layoutParams = (LayoutParams) indicatorBarParent.getLayoutParams();
            layoutParams.height = modeSwitcherHeight;
            layoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.device_height);
            layoutParams.setMargins(0, AppUtil.dpToPixel(MARGIN_TOP), 0, 0);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            indicatorBarParent.setLayoutParams(layoutParams);
            indicatorBarParent.setTranslationX(getTranslationValue());
        }
    }

    /**
     * @param orientation device orientation
     */
    private void layoutForLand(int orientation, UiType uiType) {
        // Normalises the angle into 0 to 359 before the test, so -90 also counts as 270.
        boolean isReverse = (orientation % 360 + 360) % 360 == 270;
        int width;
        if (uiType == UiType.LAND_PAD) {
            width = R.dimen.indicator_bar_land_pad_width;
        } else {
            width = R.dimen.indicator_bar_land_height;
        }
        // New params replace the old ones, dropping any rules and margins set by other layouts.
        // The bar fills the parent's height, with a width from the land pad dimension or the land
        // height dimension.
        LayoutParams layoutParams = new LayoutParams(AppUtil.getDimensionPixelSize(width),
                LayoutParams.MATCH_PARENT);

        int itemHorizontalMargin;
        if (CustomConfigurationUtil.isSmallestWidthDpLargeThanWgr(AppUtil.getContext())) {
            itemHorizontalMargin = R.dimen.indicator_bar_item_horizontal_margin_720dp;
        } else {
            itemHorizontalMargin = R.dimen.indicator_bar_item_horizontal_margin_600dp;
        }

        // On the 270 side the bar sits at the parent's start with a left margin, which TAH_FULL
        // takes from the land pad margin. On other sides it sits at the end with a right margin.
        if (isReverse) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.setMargins(uiType == UiType.TAH_FULL ? AppUtil
            .getDimensionPixelSize(R.dimen.indicator_bar_land_pad_margin) :
                    AppUtil.getDimensionPixelSize(itemHorizontalMargin), 0, 0, 0);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.setMargins(0, 0, AppUtil.getDimensionPixelSize(itemHorizontalMargin), 0);
        }

        indicatorBarParent.setLayoutParams(layoutParams);
        // Clears any centring shift left by the fold layout.
        indicatorBarParent.setTranslationX(0);
    }

    private void layoutForPortrait() {
        int barHeight = DevkitUiUtil.getModeSwitcherHeight(indicatorBarParent.getContext());
        // Edits the existing params in place, so they must already be RelativeLayout params.
        LayoutParams layoutParams = (LayoutParams) indicatorBarParent.getLayoutParams();
        layoutParams.height = barHeight;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        // A top margin is used only when the new zoom is supported. It comes from the UI model
        // when the adaptive updater is supported and from a fixed dimension otherwise.
        if (UiUtil.isNewZoomSupported()) {
            int topMargin;
            boolean isAdaptiveUiUpdaterSupport = BaseUiModel.from(indicatorBarParent.getContext())
                    .isSupportAdaptiveUiUpdater(indicatorBarParent.getContext());
            if (isAdaptiveUiUpdaterSupport) {
                topMargin = BaseUiModel.from(indicatorBarParent.getContext())
                        .getIndicatorBarPreviewMargin(indicatorBarParent.getContext());
            } else {
                topMargin = AppUtil.getDimensionPixelSize(R.dimen.indicator_bar_top_margin_half_transparent);
            }
            layoutParams.setMargins(0, topMargin, 0, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        indicatorBarParent.setLayoutParams(layoutParams);
        // reset x position to origin postion
        indicatorBarParent.setTranslationX(0);
    }
    /**
     * On device orientation changed
     * @param orientation device orientation
     * @param smoothFade smooth fade
     */
    public void onOrientationChanged(int orientation, boolean smoothFade) {
        // Stored before the null check so a later setUiType can replay it.
        currentOrientation = orientation;
        if (uiType == null) {
            return;
        }
        // The mapped angle drives both the immediate layout and the animators built below.
        orientation = getOrientationToApply(orientation);
        // for layout on orientation changed
        if (uiType == UiType.LAND_PAD && smoothFade) {
            // Smooth fading needs a bar. Cancelling a running fade-out applies its old layout at
            // once, before the new animators are built and the new fade-out starts.
            if (indicatorBar != null) {
                if (isFadeOut) {
                    fadeOut.cancel();
                }
                if (isFadeIn) {
                    fadeIn.cancel();
                }
                initAnimator(orientation);
                if (fadeOut != null) {
                    fadeOut.start();
                }
            }
        } else {
            doAfterAnimation(orientation);
        }
    }
    /**
     * setUiType
     * @param uiType UiType
     */
    public void setUiType(UiType uiType) {
        this.uiType = uiType;
        // Replays the last raw orientation without animation so the layout matches the new type at
        // once; before any orientation event this replays the initial value.
        onOrientationChanged(currentOrientation, false);
    }
}
