/*
 * Renders a RangeConfigurationImpl as an HwSmoothSeekBar pinned to the bottom of a RelativeLayout,
 * and keeps it in step with later value changes. render creates the bar once, stores it as the
 * configuration's view and registers this renderer as a change listener. Later render calls reuse
 * that view, re-initialise it and wrap it in a new UiElementImpl. changed pushes each new value
 * into the bar. Values arrive as strings and are parsed as floats, and a parse failure is logged
 * rather than thrown.
 */
package com.huawei.camera2.ui.render;

import app.beauty.ModeRequestHelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.HwSmoothSeekBar;
import com.huawei.camera2.utils.Util;

public class SeekBarRenderer implements RangeConfigurationRender, MenuConfiguration.MenuConfigurationChangeListener {
    private static final int SEEK_BAR_MARGIN_TOP = 18;
    private static final String TAG = "SeekBarRenderer";

    @Override
    public void changed(@NonNull MenuConfiguration item) {
        // Views other than HwSmoothSeekBar are ignored. A value such as "2.5" is applied as 2.5f
        // before the bar's own changed hook runs. A non-numeric value logs the error and leaves
        // the bar untouched.
        try {
            View view = item.getView();
            if (view instanceof HwSmoothSeekBar) {
                HwSmoothSeekBar seekBar = (HwSmoothSeekBar) view;
                seekBar.setValueTo(Float.valueOf(item.getValue()).floatValue(), false);
                seekBar.changed(item);
            }
        } catch (NumberFormatException ex) {
            ModeRequestHelper.appendNumberError(ex, new StringBuilder(" float parse exception "), TAG);
        }
    }

    @Override
    public UiElement render(Context context, RangeConfiguration rangeConfig) {
        // Any other configuration type renders nothing and returns null.
        if (!(rangeConfig instanceof RangeConfigurationImpl)) {
            return null;
        }
        RangeConfigurationImpl config = (RangeConfigurationImpl) rangeConfig;
        HwSmoothSeekBar seekBar;
        int visible;
        // On the first render the bar is built with full width, wrap-content height and an 18 dp
        // bottom margin, and this renderer is registered so value changes reach changed. The
        // listener is added only on this branch, so reusing the bar does not register it twice.
        if (config.getView() == null) {
            seekBar = new HwSmoothSeekBar(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, Util.dpToPixel(18.0f, context));
            seekBar.setLayoutParams(params);
            config.setView(seekBar);
            config.addConfigurationChangeListener(this);
        } else if (config.getView() instanceof HwSmoothSeekBar) {
            seekBar = (HwSmoothSeekBar) config.getView();
        } else {
            return null;
        }
        try {
            // Runs for both new and reused bars, re-initialising from the configuration's current
            // value; for example, a value of "1.0" gives init(config, 1.0f). A non-numeric value
            // skips building the UiElement and returns null.
            seekBar.init(config, Float.parseFloat(config.getValue(config.getDefaultValue())));
            if (!config.isVisible()) {
                visible = View.GONE;
            } else {
                visible = View.VISIBLE;
            }
            seekBar.setVisibility(visible);
            UiElementImpl ret = new UiElementImpl(config.getRank(), config.getLocation(), seekBar, null, null);
            config.setUiElement(ret);
            return ret;
        } catch (NumberFormatException ex) {
            ModeRequestHelper.appendNumberError(ex, new StringBuilder(" float parse exception "), TAG);
            return null;
        }
    }
}
