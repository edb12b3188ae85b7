/*
 * Builds a ZoomVerticalBar for a RangeConfigurationImpl and keeps that bar in step with the
 * configuration afterwards. On the first render of a configuration, render creates the bar, stores
 * it on the configuration and registers this renderer as a change listener; on later renders it
 * reuses the stored bar. render then posts full initialization and show/hide through
 * HandlerThreadUtil.runOnMainThread and wraps the bar in a UiElementImpl. changed re-runs init
 * only when min, max, step or one of the three mid values has moved by more than 0.001, and then
 * always moves the bar to the value.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.ZoomVerticalBar;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * Renders a range configuration as a vertical seek bar.
 */
public class VerticalSeekBarRenderer implements MenuConfiguration.MenuConfigurationChangeListener, RangeConfigurationRender {
    private static final String TAG = "OSGI_NCAM_" + VerticalSeekBarRenderer.class.getSimpleName();
    /**
     * Read once per instance from a dimension resource and passed as the first argument to every
     * init call, so all bars from this renderer share one height.
     */
    protected int barHeight = AppUtil.getDimensionPixelSize(2131361920);
    /**
     * Set by render and read by its posted Runnable when that Runnable runs; changed ignores this
     * field and uses the view stored on the configuration.
     */
    protected ZoomVerticalBar zoomVerticalBar;

    protected final PlatformService platformService;
    public VerticalSeekBarRenderer(PlatformService platformService) {
        this.platformService = platformService;
    }

    @Override
    public void changed(MenuConfiguration menuConfiguration) {
        // Taking the view from the configuration targets the bar render attached to this
        // configuration; a view of another type throws ClassCastException.
        ZoomVerticalBar zoomVerticalBar = (ZoomVerticalBar) menuConfiguration.getView();
        Log.d(TAG, "changed menuConfiguration = " + menuConfiguration + " zoomVerticalBar = " + zoomVerticalBar);
        // Parsed from the configuration's current value, so a non-numeric string throws
        // NumberFormatException; the reinit branch below may replace it.
        float value = Float.valueOf(menuConfiguration.getValue());
        if (menuConfiguration instanceof RangeConfigurationImpl) {
            RangeConfigurationImpl rangeConfiguration = (RangeConfigurationImpl) menuConfiguration;
            // A missing mid value counts as 0, which is the same default render uses. A
            // configuration without mids therefore matches a bar built without them and does not
            // trigger a reinit.
            float mid = rangeConfiguration.getSeekBarMidSize() == null ? 0 : Float.parseFloat(rangeConfiguration.getSeekBarMidSize());
            float subMid = rangeConfiguration.getSeekBarSubMidValue() == null ? 0 : Float.parseFloat(rangeConfiguration.getSeekBarSubMidValue());
            float thirdMid = rangeConfiguration.getSeekBarThirdMidValue() == null ? 0 : Float.parseFloat(rangeConfiguration.getSeekBarThirdMidValue());
            Log.d(TAG, "changed same not enter current is  min = " + zoomVerticalBar.getValueMin() + " mid = " + zoomVerticalBar.getValueMid()
                    + " subMid = " + zoomVerticalBar.getValueSubMid() + " max = " + zoomVerticalBar.getValueMax()
                    + " thirdMid = " + zoomVerticalBar.getValueThirdMid());
            // The ratio choice is pushed on every change, even when the range is left as it is.
            zoomVerticalBar.setRatioChoice(rangeConfiguration.getChoiceRatio());
            // The 0.001 tolerance absorbs float parsing noise. For example, a bar max of 10.0
            // against "10" differs by 0 and leaves the bar alone, while "10.5" differs by 0.5 and
            // forces init. A null min, max or step string throws here.
            if (Math.abs((Float.valueOf(rangeConfiguration.getSeekBarMinSize())).floatValue() - zoomVerticalBar.getValueMin()) > 0.001
                    || Math.abs((Float.valueOf(rangeConfiguration.getSeekBarMaxSize())).floatValue() - zoomVerticalBar.getValueMax()) > 0.001
                    || Math.abs((Float.valueOf(rangeConfiguration.getSeekBarStepValue())).floatValue() - zoomVerticalBar.getValueStep()) > 0.001
                    || Math.abs(mid - zoomVerticalBar.getValueMid()) > 0.001
                    || Math.abs(subMid - zoomVerticalBar.getValueSubMid()) > 0.001
                    || Math.abs(thirdMid - zoomVerticalBar.getValueThirdMid()) > 0.001) {
                // After a range change, the value comes from getValue(getDefaultValue()), the same
                // value handed to init as its starting point.
                value = Float.valueOf(rangeConfiguration.getValue(rangeConfiguration.getDefaultValue()));
                // The diff value is parsed as an integer, so a string such as "1.5" throws
                // NumberFormatException.
                zoomVerticalBar.init(barHeight, Float.valueOf(rangeConfiguration.getSeekBarMinSize()).floatValue(), mid, subMid, thirdMid
                        , Float.valueOf(rangeConfiguration.getSeekBarMaxSize()).floatValue(),
                        rangeConfiguration.getMinusDescription(), rangeConfiguration.getPlusDescription(),
                        rangeConfiguration.getValueDescription(), rangeConfiguration.getValueDescriptionType(),
                        Float.valueOf(rangeConfiguration.getValue(rangeConfiguration.getDefaultValue())).floatValue(),
                        Float.parseFloat(rangeConfiguration.getSeekBarStepValue()), Integer.parseInt(rangeConfiguration.getSeekBarDiffValue()),
                        rangeConfiguration.getProgressDrawable(),
                        rangeConfiguration.getMinusDrawable(), rangeConfiguration.getPlusDrawable(),
                        rangeConfiguration.getThumbDrawable(), rangeConfiguration.getTitle(),
                        rangeConfiguration.getMinMaxUiType(),
                        rangeConfiguration.getTipVisibility(), rangeConfiguration.getLevelVisibility(),
                        rangeConfiguration.getFadeAbility(), rangeConfiguration,
                        platformService.getService(UserActionService.class));
                Log.d(TAG, "changed min = " + rangeConfiguration.getSeekBarMinSize() + " mid = " + mid + " subMid = " + subMid
                        + " max = " + rangeConfiguration.getSeekBarMaxSize() + " thirdMid = " + thirdMid);
            }
        }
        Log.d(TAG, "changed setValueTo = " + value + ", isGetFromHal = " + menuConfiguration.getFromHAL());
        // This runs on both paths. The second argument is always false, and the HAL flag is passed
        // through from the configuration.
        zoomVerticalBar.setValueTo(value, false, menuConfiguration.getFromHAL());
        // The configuration is forwarded to the bar only after its value has been set.
        zoomVerticalBar.changed(menuConfiguration);
    }

    @Override
    public UiElement render(Context context, RangeConfiguration rangeConfiguration) {
        // Only RangeConfigurationImpl is accepted; any other RangeConfiguration throws
        // ClassCastException.
        final RangeConfigurationImpl item = (RangeConfigurationImpl) rangeConfiguration;
        Log.d(TAG, "render menuConfiguration = " + rangeConfiguration);
        // The listener is registered only in this branch, so rendering the same configuration
        // again does not add a second registration.
        if (item.getView() == null) {
            zoomVerticalBar = getZoomVerticalBar(context);
            // Wrap-content size, aligned to the bottom edge of a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            zoomVerticalBar.setLayoutParams(layoutParams);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            item.setView(zoomVerticalBar);
            item.addConfigurationChangeListener(this);
        } else {
            zoomVerticalBar = (ZoomVerticalBar) item.getView();
        }
        // View setup goes through HandlerThreadUtil.runOnMainThread. The UiElement built below
        // wraps the bar whether or not this setup has already run.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                zoomVerticalBar.setRatioChoice(item.getChoiceRatio());
                Log.d(TAG, "render rangeConfiguration = " + item + " zoomVerticalBar = " + zoomVerticalBar
                        + " setValue = " + Float.valueOf(item.getValue(item.getDefaultValue())));
                float mid = item.getSeekBarMidSize() == null ? 0 : Float.parseFloat(item.getSeekBarMidSize());
                float subMid = item.getSeekBarSubMidValue() == null ? 0 : Float.parseFloat(item.getSeekBarSubMidValue());
                float thirdMid = item.getSeekBarThirdMidValue() == null ? 0 : Float.parseFloat(item.getSeekBarThirdMidValue());
                Log.d(TAG, "render min = " + item.getSeekBarMinSize() + " mid = " + mid + " subMid = " + subMid
                        + " max = " + item.getSeekBarMaxSize() + " thirdMid = " + thirdMid);
                // Unlike changed, render always re-runs init, starting from
                // getValue(getDefaultValue()).
                zoomVerticalBar.init(barHeight, Float.valueOf(item.getSeekBarMinSize()).floatValue(), mid, subMid, thirdMid,
                        Float.valueOf(item.getSeekBarMaxSize()).floatValue(), item.getMinusDescription(),
                        item.getPlusDescription(), item.getValueDescription(), item.getValueDescriptionType(),
                        Float.valueOf(item.getValue(item.getDefaultValue())).floatValue(),
                        Float.parseFloat(item.getSeekBarStepValue()), Integer.parseInt(item.getSeekBarDiffValue()),
                        item.getProgressDrawable(),
                        item.getMinusDrawable(), item.getPlusDrawable(), item.getThumbDrawable(), item.getTitle(),
                        item.getMinMaxUiType(),
                        item.getTipVisibility(), item.getLevelVisibility(), item.getFadeAbility(), item,
                        platformService.getService(UserActionService.class));
                // Visibility is applied after init, so the bar is shown or hidden in its freshly
                // set state.
                if (item.isVisible()) {
                    zoomVerticalBar.show();
                } else {
                    zoomVerticalBar.hide();
                }
            }
        });
        // The element is stored on the configuration and returned. Each render call creates a new
        // UiElementImpl, even when the bar is reused.
        UiElement uiElement  = new UiElementImpl(item.getRank(),item.getLocation(), zoomVerticalBar, null, null);
        item.setUiElement(uiElement);
        return uiElement;
    }

    /**
     * Factory hook that render uses only when the configuration has no view yet; subclasses can
     * override it to supply a different bar.
     */
    protected ZoomVerticalBar getZoomVerticalBar(Context context) {
        return new ZoomVerticalBar(context);
    }

}
