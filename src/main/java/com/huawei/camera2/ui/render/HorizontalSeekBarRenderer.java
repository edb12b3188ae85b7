/*
 * Turns a range configuration into a WaveHorizontalBar wrapped in a UiElement, and keeps that bar
 * in step with later changes to the configuration. render reuses the bar already stored on the
 * configuration, or creates and stores one on first use and subscribes this renderer to the
 * configuration's changes. It then builds a RangeValueScrollBarPro from the configuration's string
 * fields and routes user changes on the bar back into the configuration through changeRangeValue.
 * changed runs on each configuration change: it rebuilds the scroll bar only when min, max or step
 * differ from the bar's, then pushes the current value to the bar. Both paths parse numeric
 * strings, and on a NumberFormatException they log it and stop.
 */
package com.huawei.camera2.ui.render;

import helper.ExceptionLogHelper;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.WaveHorizontalBar;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBarPro;
import com.huawei.camera2.utils.AppUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Renders a range configuration as a horizontal seek bar and updates it
 * when the menu parameters change.
 */
public class HorizontalSeekBarRenderer implements RangeConfigurationRender,
                                                  MenuConfiguration.MenuConfigurationChangeListener {
    /**
     * Log tag used by both NumberFormatException handlers.
     */
    private static final String TAG = "HorizontalSeekBarRender";

    /**
     * Handed to every WaveHorizontalBar that render creates.
     */
    private final UiController uiController;

    /**
     * Constructor
     * @param uiController the uiController
     */
    public HorizontalSeekBarRenderer(UiController uiController) {
        this.uiController = uiController;
    }

    /**
     * Changes the value of the range configuration
     */
    public static void changeRangeValue(RangeConfigurationImpl rangeConfiguration, float value) {
        // Called by the value-change listener that render installs on the bar, so user drags reach
        // the configuration through here.
        applyRangeValue(rangeConfiguration, value);
    }

    private static void applyRangeValue(RangeConfigurationImpl rangeConfiguration, float value) {
        // The configuration stores values as strings, so the float is converted first, e.g. 1.5f
        // becomes "1.5".
        rangeConfiguration.changeValue(String.valueOf(value));
    }

    /**
     * @see com.huawei.camera2.api.plugin.configuration.MenuConfiguration.MenuConfigurationChangeListener#changed(MenuConfiguration)
     */
    @Override
    public void changed(@NonNull MenuConfiguration menuConfiguration) {
        try {
            // Views that are not a WaveHorizontalBar, including a null view, are ignored because
            // instanceof is false for them.
            if (!(menuConfiguration.getView() instanceof WaveHorizontalBar)) {
                return;
            }
            WaveHorizontalBar horizontalBar = (WaveHorizontalBar) menuConfiguration.getView();
            // Only RangeConfigurationImpl exposes seek-bar bounds; other configurations skip the
            // rebuild and only get the value sync below.
            if (menuConfiguration instanceof RangeConfigurationImpl) {
                RangeConfigurationImpl rangeConfiguration = (RangeConfigurationImpl) menuConfiguration;
                // A missing mid size is treated as 0 instead of being parsed.
                float midSize = rangeConfiguration.getSeekBarMidSize() == null ? 0
                        : Float.parseFloat(rangeConfiguration.getSeekBarMidSize());
                // Bounds are compared with a 0.001 tolerance instead of float equality: min "0"
                // against a bar minimum of 0.0004 counts as unchanged, while step "0.5" against a
                // bar step of 1.0 forces a rebuild.
                if (Math.abs(Float.valueOf(rangeConfiguration.getSeekBarMinSize()) - horizontalBar.getValueMin()) > 0.001
                        || Math.abs(Float.valueOf(rangeConfiguration.getSeekBarMaxSize())
                                            - horizontalBar.getValueMax()) > 0.001
                        || Math.abs(Float.valueOf(rangeConfiguration.getSeekBarStepValue())
                                            - horizontalBar.getValueStep()) > 0.001) {
                    // Built from the same fields and in the same way as in render, so a rebuilt
                    // bar matches one that was freshly rendered.
                    RangeValueScrollBarPro rangeValueScrollBar = new RangeValueScrollBarPro();
                    rangeValueScrollBar.setBarHeight(
                            AppUtil.getDimensionPixelSize(R.dimen.seekbar_seek_bar_touch_height_style_0));
                    rangeValueScrollBar.setRank(rangeConfiguration.getRank());
                    rangeValueScrollBar.setMinSize(Float.valueOf(rangeConfiguration.getSeekBarMinSize()));
                    rangeValueScrollBar.setMidSize(midSize);
                    rangeValueScrollBar.setMaxSize(Float.valueOf(rangeConfiguration.getSeekBarMaxSize()));
                    rangeValueScrollBar.setMinusDescription(rangeConfiguration.getMinusDescription());
                    rangeValueScrollBar.setPlusDescription(rangeConfiguration.getPlusDescription());
                    rangeValueScrollBar.setValueDescriptionType(rangeConfiguration.getValueDescriptionType());
                    rangeValueScrollBar.setValueDescription(rangeConfiguration.getValueDescription());
                    rangeValueScrollBar.setCurrentValue(Float.valueOf(rangeConfiguration.getValue()));
                    rangeValueScrollBar.setStepValue(Float.parseFloat(rangeConfiguration.getSeekBarStepValue()));
                    // A diff value that is not an integer, such as "1.5", throws here before init,
                    // so the bar keeps its previous settings.
                    rangeValueScrollBar.setDiffValue(Integer.parseInt(rangeConfiguration.getSeekBarDiffValue()));
                    rangeValueScrollBar.setMinusDrawable(rangeConfiguration.getMinusDrawable());
                    rangeValueScrollBar.setPlusDrawable(rangeConfiguration.getPlusDrawable());
                    rangeValueScrollBar.setStretchByWidth(rangeConfiguration.getStretchByWidth());
                    rangeValueScrollBar.setMenuConfiguration(menuConfiguration);

                    horizontalBar.init(rangeValueScrollBar, rangeConfiguration.getFadeAbility());
                    // After re-initialising, the configuration's value is set to the new minimum
                    // before the bar is moved to the configuration's value below.
                    menuConfiguration.setValue(rangeConfiguration.getSeekBarMinSize(), true);
                }
            }
            // Runs for any configuration whose view is a WaveHorizontalBar, whether or not the bar
            // was rebuilt.
            horizontalBar.setValueTo(Float.valueOf(menuConfiguration.getValue()), false);
            // The bar receives the configuration itself once its value has been set.
            horizontalBar.changed(menuConfiguration);
        } catch (NumberFormatException e) {
            // Parse failures are logged and swallowed, and the bar stays in whatever state it had
            // reached.
            ExceptionLogHelper.logException(e, new StringBuilder("number parse exception "), TAG);
        }
    }

    /**
     * Creates the horizontal seek bar for the range configuration
     * @param context current context
     * @param rangeConfiguration range configurations
     * @return ui element, or null if the configuration is not supported
     */
    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public UiElement render(Context context, RangeConfiguration rangeConfiguration) {
        try {
            // Configurations of any other type get no element; the interface treats null as
            // unsupported.
            if (!(rangeConfiguration instanceof RangeConfigurationImpl)) {
                return null;
            }
            RangeConfigurationImpl realRangeConfiguration = (RangeConfigurationImpl) rangeConfiguration;
            WaveHorizontalBar waveHorizontalBar;
            // On first render the bar is created, stored on the configuration and this renderer is
            // subscribed. Later renders reuse the stored bar and do not subscribe again, so this
            // path registers the listener once per configuration.
            if (realRangeConfiguration.getView() == null) {
                waveHorizontalBar = new WaveHorizontalBar(context, uiController);
                realRangeConfiguration.setView(waveHorizontalBar);
                realRangeConfiguration.addConfigurationChangeListener(this);
            } else {
                // A stored view of another type is left alone and no element is returned.
                if (!(realRangeConfiguration.getView() instanceof WaveHorizontalBar)) {
                    return null;
                }
                waveHorizontalBar = (WaveHorizontalBar) realRangeConfiguration.getView();
            }

            // As in changed, a missing mid size becomes 0.
            float midSize = realRangeConfiguration.getSeekBarMidSize() == null
                    ? 0
                    : Float.parseFloat(realRangeConfiguration.getSeekBarMidSize());
            // A new scroll bar is built on every render, including when the stored bar is reused.
            RangeValueScrollBarPro rangeValueScrollBar = new RangeValueScrollBarPro();
            rangeValueScrollBar.setBarHeight(
                    AppUtil.getDimensionPixelSize(R.dimen.seekbar_seek_bar_touch_height_style_0));
            rangeValueScrollBar.setRank(realRangeConfiguration.getRank());
            rangeValueScrollBar.setMinSize(Float.valueOf(realRangeConfiguration.getSeekBarMinSize()));
            rangeValueScrollBar.setMidSize(midSize);
            rangeValueScrollBar.setMaxSize(Float.valueOf(realRangeConfiguration.getSeekBarMaxSize()));
            rangeValueScrollBar.setMinusDescription(realRangeConfiguration.getMinusDescription());
            rangeValueScrollBar.setPlusDescription(realRangeConfiguration.getPlusDescription());
            rangeValueScrollBar.setValueDescriptionType(realRangeConfiguration.getValueDescriptionType());
            rangeValueScrollBar.setValueDescription(realRangeConfiguration.getValueDescription());
            rangeValueScrollBar.setCurrentValue(Float.valueOf(realRangeConfiguration.getValue()));
            rangeValueScrollBar.setStepValue(Float.parseFloat(realRangeConfiguration.getSeekBarStepValue()));
            // Integer.parseInt rejects fractional or empty strings, which sends control to the
            // catch block.
            rangeValueScrollBar.setDiffValue(Integer.parseInt(realRangeConfiguration.getSeekBarDiffValue()));
            rangeValueScrollBar.setMinusDrawable(realRangeConfiguration.getMinusDrawable());
            rangeValueScrollBar.setPlusDrawable(realRangeConfiguration.getPlusDrawable());
            rangeValueScrollBar.setStretchByWidth(realRangeConfiguration.getStretchByWidth());
            rangeValueScrollBar.setMenuConfiguration(rangeConfiguration);

            waveHorizontalBar.init(rangeValueScrollBar, realRangeConfiguration.getFadeAbility());
            // User changes on the bar are written back to this same configuration as strings.
            waveHorizontalBar.setOnValueChangeListener(value -> changeRangeValue(realRangeConfiguration, value));
            // GONE, not INVISIBLE, so a hidden bar takes no layout space.
            waveHorizontalBar.setVisibility(realRangeConfiguration.isVisible() ? View.VISIBLE : View.GONE);
            // The element takes its rank and location from the configuration.
            final UiElementImpl uiElement = new UiElementImpl(realRangeConfiguration.getRank(),
                    realRangeConfiguration.getLocation(), waveHorizontalBar, null, null);
            // Stored on the configuration as well as returned.
            realRangeConfiguration.setUiElement(uiElement);
            return uiElement;
        } catch (NumberFormatException e) {
            // On a parse failure the bar created above stays as the configuration's view and the
            // listener stays registered, so a later render reuses that bar.
            ExceptionLogHelper.logException(e, new StringBuilder("number parse exception "), TAG);
            return null;
        }
    }
}
