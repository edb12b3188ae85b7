/*
 * Moves the mode title strip sideways by setting translationX on it and, when one is given, on the
 * ruler, so both shift together. startSlideAnimation computes the translation that centres the new
 * mode's title text in the screen width. It animates the "translationX" property of this object
 * from the current value to that target through modeSwitcherAnimation. The rollback animation
 * drives the same property. ObjectAnimator finds the public setTranslationX(float) by reflection,
 * so that setter's name and signature must stay.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.api.AnimationEndCallback;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

/**
 * To update the UI for changed translationX after mode is switched
 *
 * @see View#getTranslationX()
 * @see View#setTranslationX(float)
 */
public class TranslationXRefresher extends UiRefresher {
    private static final String TAG = "TranslationXRefresher";
    private final View mModeSwitcherRuler;

    /**
     * The constructor of class
     * @param layoutModeTitles layout of the mode titles
     * @param modeSwitcherRuler ruler of the mode switcher
     * @see UiRefresher#UiRefresher(View, View)
     */
    public TranslationXRefresher(View layoutModeTitles, View modeSwitcherRuler) {
        super(layoutModeTitles);
        mModeSwitcherRuler = modeSwitcherRuler;
    }

    @Override
    public void startSlideAnimation(TextView oldModeView, TextView newModeView, AnimationEndCallback callback,
                                    int normalColor) {
        float newModeViewPaddingLeft = newModeView.getX();
        float newModeViewContentOffset = 0.5f * UIUtil.measureSingleLineTextWidthForHighAbstractText(newModeView);
        // Target = half width − (title x + half text width). Example: width 1080, x 600, text
        // width 120 gives 540 − 660 = −120, shifting the strip 120 px left.
        float translationXPort = 0.5f * AppUtil.getAmendatoryWidth() - (newModeViewPaddingLeft + newModeViewContentOffset);
        float translationXLand = 0.5f * AppUtil.getPadAmendatoryWidth() - (newModeViewPaddingLeft + newModeViewContentOffset);
        float destX = translationXPort;
        // Landscape products that are not portrait tablets centre on the pad width instead.
        if (CustomConfigurationUtil.isLandScapeProduct() && !AppUtil.isPortraitTabProduct()) {
            destX = translationXLand;
        }
        float  translationXFrom = layoutModeTitle.getTranslationX();

        Log.d(TAG, "start animation, translationXFrom: " + translationXFrom + " translationXTo:" + destX);
        // Starts from the strip's current translation, so a slide interrupted midway continues
        // from where it is.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[] {translationXFrom, destX});
        modeSwitcherAnimation.startSlideAnimation(objectAnimator, oldModeView, newModeView, callback, normalColor);
    }

    @Override
    public void startRollbackAnimation(float slideDistance, float endPosition) {
        final String translationX = "translationX";
        modeSwitcherAnimation.startRollAnimation(slideDistance, endPosition, this, translationX);
    }

    @Override
    public void stopAnimation() {

    }

    @Override
    public void setOffsetX(float xOffSet) {
        setTranslationX(xOffSet);
    }

    @Override
    public int getOffsetX() {
        // Truncates to whole pixels, dropping any fractional translation.
        return (int) layoutModeTitle.getTranslationX();
    }

    /**
     * Update translationX of the mode titles layout and the mode switcher ruler
     * @param translationX translationX to set
     */

    public void setTranslationX(float translationX) {
        layoutModeTitle.setTranslationX(translationX);
        // The ruler is optional; without one only the titles move.
        if (null != mModeSwitcherRuler) {
            mModeSwitcherRuler.setTranslationX(translationX);
        }
    }
}
