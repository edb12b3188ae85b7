/*
 * Hosts one ruler seek bar for a single beauty track, with its range taken from the level array
 * that the BeautyLevelState returns for trackIndex. The constructor only stores its arguments.
 * buildSeekBar inflates the bar and replaces this view's children; until it succeeds, seekBar is
 * null and every setter does nothing. The track index and listeners are package-visible, and the
 * ruler listeners created in buildSeekBar receive this view. setEnvironment supplies the
 * environment that setSeekBarValue checks before it redraws.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.beauty.BeautyFeatureSupport;
import app.beauty.BeautyLevelState;
import app.ui.rulerlabel.OrientationLabelView;
import app.mode22.TypefaceUtil;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.math.BigDecimal;

/**
 * Portrait range value scroll bar.
 */
public final class PortraitRangeValueScrollBar extends LinearLayout {
    /**
     * On value changed listener.
     */
    public interface OnValueChangedListener {
        /**
         * On value changed.
         *
         * @param rangeId rangeId
         * @param beautyLevel beautyLevel
         */
        void onValueChanged(int rangeId, int beautyLevel);
    }

    /**
     * On slide listener.
     */
    public interface OnSlideListener {
        /**
         * Exit slide.
         */
        void exitSlide();
    }

    private RulerSeekBar seekBar;
    private BeautyLevelState rangeProvider;
    /**
     * Track whose level array sets the range of the bar.
     */
    int trackIndex;
    OnValueChangedListener valueListener;
    OnSlideListener slideListener;
    private FunctionEnvironmentInterface environment;

    public PortraitRangeValueScrollBar(Context context, BeautyLevelState rangeProvider,
                                       int trackIndex, OnValueChangedListener valueListener,
                                       OnSlideListener slideListener) {
        super(context);
        this.trackIndex = trackIndex;
        this.rangeProvider = rangeProvider;
        this.valueListener = valueListener;
        this.slideListener = slideListener;
    }

    /**
     * Resets the seekbar.
     */
    public final void resetSeekBar() {
        // Does nothing before buildSeekBar has built a bar.
        RulerSeekBar seekBars = seekBar;
        if (seekBars != null) {
            seekBars.refreshDescription();
        }
    }

    /**
     * Build seekBar.
     */
    public final void buildSeekBar() {
        // The bar's positions are indexes into this array, so its last index is the maximum.
        // Example: five levels give the range 0 to 4 in steps of 1.
        int[] levels = rangeProvider.getLevelArray(trackIndex);
        // no item is supported
        int maximumRange = (levels != null && levels.length != 0) ? levels.length - 1 : 0;
        // With a null, empty or one-element array, nothing is built and any earlier bar stays in
        // place.
        if (maximumRange == 0) {
            return;
        }
        ViewGroup rootView = (ViewGroup) View.inflate(getContext(), R.layout.portrait_seek_bar, null);
        rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The bar fills the width and takes the function bar height.
        rootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getDimensionPixelSize(R.dimen.function_bar_height)));
        TextView unifiedText = rootView.findViewById(R.id.ruler_portrait_text);
        unifiedText.setTypeface(TypefaceUtil.getHeavyTypeface());
        unifiedText.setText(null);
        new OrientationLabelView(getContext(), rootView);
        RulerSeekBar seekBars = rootView.findViewById(R.id.ruler_seek_bar);

        if (seekBars != null) {
            ViewGroup.LayoutParams layoutParams = seekBars.getLayoutParams();
            if (layoutParams != null) {
                boolean isLandScapeProduct = ProductTypeUtil.isLandScapeProduct();
                boolean isOutFoldLandScapeProduct = ProductTypeUtil.isOutFoldWithFrontCamera();
                boolean isInFoldLandScapeProduct = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera();
                // Landscape products and foldables with a landscape front camera get a fixed ruler
                // width; all others keep the width set in the layout.
                if (isLandScapeProduct || isOutFoldLandScapeProduct || isInFoldLandScapeProduct) {
                    layoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.ruler_seek_landscape_width);
                    seekBars.setLayoutParams(layoutParams);
                }
            }
        }
        seekBars.setExtraParameter(null, null);
        seekBars.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_PORTRAIT_BAR);
        seekBars.setPrefix(null);
        seekBars.setRange(new BigDecimal(0), new BigDecimal(maximumRange), new BigDecimal(1));
        // Each build starts at level 0; callers restore a stored level through setSeekBarValue.
        seekBars.setCurrentDecimalValue(new BigDecimal(0));
        seekBars.setOnRulerChangedListener(new PortraitRulerValueListener(this));
        seekBars.setOnSlideListener(new PortraitRulerSlideListener(this));
        seekBar = seekBars;
        // Clearing first means a rebuild replaces the earlier bar instead of stacking a second
        // one.
        removeAllViews();
        addView(rootView);
    }

    public final void setEnvironment(FunctionEnvironmentInterface environment) {
        this.environment = environment;
    }

    /**
     * Set the prefix text of seekBar.
     *
     * @param prefix prefix text
     */
    public final void setSeekBarText(String prefix) {
        if (seekBar != null) {
            seekBar.setPrefix(prefix);
        }
    }

    /**
     * Set the type of seekBar.
     *
     * @param type type of seekBar
     */
    public final void setSeekBarType(RulerSeekBar.SeekBarType type) {
        if (seekBar != null) {
            seekBar.setSeekBarType(type);
        }
    }

    /**
     * Set the value of seekBar.
     *
     * @param value value
     */
    public final void setSeekBarValue(int value) {
        if (seekBar != null) {
            seekBar.setCurrentDecimalValue(new BigDecimal(value));
            // The value is always set, but an explicit redraw is requested only when the
            // environment supports the portrait effect.
            if (BeautyFeatureSupport.isPortraitEffectSupported(environment)) {
                seekBar.invalidate();
            }
        }
    }
}
