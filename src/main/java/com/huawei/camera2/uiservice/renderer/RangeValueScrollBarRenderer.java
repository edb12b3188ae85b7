/*
 * Renders a range-valued feature as a toggle button paired with a scroll bar. render creates both
 * views. setValueAndListener reads the value range, picks a WidgetValueAdapter that maps between
 * feature values and widget values, forwards bar changes through a listener, and initialises the
 * bar from the current value. Range elements take their bounds from their min and max; unfixed
 * value lists use 0 to size minus one, so the bar then works on list indices.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.RangeUiElementInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBarPro;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import app.mode22.UiFunctionUtil;

import java.util.List;

/**
 * Used for rendering range value style ui as a toggle button with a scroll bar.
 */
public final class RangeValueScrollBarRenderer implements RendererInterface {

    public RangeValueScrollBarRenderer(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    /**
     * The normal icon resolves from this renderer's context and the element's drawable. The active
     * icon resolves through the theme context from its id alone.
     */
    @Override
    public RendererItemInfo render(@NonNull RenderParams params) {
        // get the UiElement from the RenderParams
        UiElementInterface uiElement = params.getUiElement();

        // get the drawableId from the UiElement
        int normalIconId = uiElement.getIconId();
        Drawable normalIconDrawable = uiElement.getIconDrawable();
        Drawable normalDrawable = UiFunctionUtil.resolveDrawable(context, normalIconId, normalIconDrawable);

        int selectedIconId = uiElement.getActiveIconId();
        Drawable selectedIconDrawable = null;
        Drawable selectedDrawable = UiFunctionUtil.resolveDrawable(AppUtil.getThemeContext(), selectedIconId, selectedIconDrawable);

        // create the ScrollBarToggle instance
        ScrollBarToggle toggleButton = new ScrollBarToggle(this.context,
                bus,
                normalDrawable,
                selectedDrawable,
                params.getFeatureId().name());
        toggleButton.getToggleImageView().setContentDescription(params.getUiElement().getDescriptionString(context));

        // create RangeValueScrollBar instance
        RangeValueScrollBar rangeValueScrollBar = new RangeValueScrollBar(context);

        // A nonzero view id is applied to the toggle only; the scroll bar keeps its own id.
        if ((params.getUiElement() != null) && (params.getUiElement().getViewId() != 0)) {
            int uiElementId = params.getUiElement().getViewId();
            Log.info(TAG, "toggleButton setId is" + uiElementId);
            toggleButton.setId(uiElementId);
        }

        RendererItemInfo rendererItemInfo = new RendererItemInfo();
        rendererItemInfo.setPrimaryView(toggleButton);
        rendererItemInfo.setSecondaryView(rangeValueScrollBar);

        return rendererItemInfo;
    }

    /**
     * Enabling or disabling has no effect on these views.
     */
    @Override
    public void setEnabled(@NonNull RendererItemInfo itemInfo, boolean isEnabled) {}

    /**
     * Returns false only for elements that are neither range nor unfixed, in which case the views
     * are left unconfigured.
     */
    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull final String nativeValStr,
                                       @NonNull UiElementInterface uiElement,
                                       @NonNull final OnValueChangeListener listener) {
        // get the value from UiElement
        float startNativeVal = 0;
        // Both bounds start at 0, so a value list that is null leaves the range at 0..0.
        float endNativeVal = 0;
        WidgetValueAdapter adapter = null;
        // Range elements get a step adapter built from the element's own step.
        if (uiElement instanceof RangeUiElementInterface) {
            RangeUiElementInterface rangeUiElement = (RangeUiElementInterface) uiElement;
            startNativeVal = rangeUiElement.getMinValue();
            endNativeVal = rangeUiElement.getMaxValue();
            if (uiElement instanceof RangeUiElementInterface) {
                float step = rangeUiElement.getStep();
                adapter = new StepValueAdapter(step);
            } else if (uiElement instanceof UnfixedUiElements) {
                adapter = new ListValueAdapter(null);
            }

        } else if (uiElement instanceof UnfixedUiElements) {
            // For a value list, the end bound is the last index. For example, ["a","b","c"] gives
            // a range of 0..2. A null list leaves the adapter null, so values are used without
            // conversion.
            List<String> valueList = ((UnfixedUiElements) uiElement).getValues();
            if (valueList != null) {
                endNativeVal = valueList.size() - 1;
                if (uiElement instanceof RangeUiElementInterface) {
                    float step = ((RangeUiElementInterface) uiElement).getStep();
                    adapter = new StepValueAdapter(step);
                } else if (uiElement instanceof UnfixedUiElements) {
                    adapter = new ListValueAdapter(valueList);
                }
            }
        } else {
            return false;
        }

        ScrollBarToggle toggleButton = (ScrollBarToggle) itemInfo.getPrimaryView();
        RangeValueScrollBar rangeValueScrollBar = (RangeValueScrollBar) itemInfo.getSecondaryView();
        final String descString = uiElement.getTitleString(context);
        // The translator and the listener share one adapter, so the shown values and the reported
        // values use the same mapping.
        ScrollBarValueTranslator translator = new ScrollBarValueTranslator(adapter);
        rangeValueScrollBar.setShownValueTranslator(translator);

        // delegate the scroll bar changes to the value change listener
        rangeValueScrollBar.setOnScrollBarChangeListener(new RangeValueScrollBarListener(adapter,
                listener,
                rangeValueScrollBar,
                descString,
                translator,
                toggleButton));

        // bind value
        float nativeValue = 0.0f;

        if (nativeValStr != null) {
            nativeValue = MathUtil.toBasicFloat(nativeValStr);
        }

        // The parsed feature value is converted to the widget value when an adapter exists; with
        // no string it stays at 0.
        float iconButtonValue = nativeValue;
        if (adapter != null) {
            iconButtonValue = adapter.getWidgetValueByFunctionValue(nativeValue);
        }

        // bind scroll bar info
        int rangeValueScrollBarWidth = AppUtil.getScreenWidth() - (SIDE_MARGIN_PX * 2);
        int barRank = 0;
        float barStartSize = startNativeVal;
        float barEndSize = endNativeVal;
        boolean isStretchByWidth = false;
        float currentValue = iconButtonValue;

        // bind scroll bar parameter to RangeValueScrollBarPro
        RangeValueScrollBarPro bindInfo = new RangeValueScrollBarPro();
        // The width is the screen width minus 16 dp on each side. For example, a 1080 px screen at
        // density 3.0 gives 1080 - 96 = 984 px.
        bindInfo.setBarHeight(rangeValueScrollBarWidth);
        bindInfo.setRank(barRank);
        bindInfo.setMinSize(barStartSize);
        bindInfo.setMidSize(barStartSize);
        bindInfo.setMaxSize(barEndSize);
        bindInfo.setStretchByWidth(isStretchByWidth);
        bindInfo.setCurrentValue(currentValue);
        // The step is the range divided by how many tick intervals fit in the width. For example,
        // a range of 0..10 with width 984 and interval 48 gives 20 ticks and a step of 0.5. A zero
        // interval or zero ticks leaves the step unset.
        int tickInterval = AppUtil.getDimensionPixelSize(2131167178);
        if (tickInterval != 0) {
            int tickNum = rangeValueScrollBarWidth / tickInterval;
            if (tickNum != 0) {
                bindInfo.setStepValue((endNativeVal - startNativeVal) / tickNum);
            }
        }
        bindInfo.setValueDescriptionType(0);
        bindInfo.setDiffValue(0);


        rangeValueScrollBar.init(bindInfo, false);
        // bind value to ScrollBar
        rangeValueScrollBar.setValue(String.valueOf(iconButtonValue));
        // reset layout
        rangeValueScrollBar.resetLayout();

        return true;
    }

    /**
     * 16 dp is converted to pixels once, when the class loads.
     */
    private static final int SIDE_MARGIN_PX = AppUtil.dpToPixel(16);

    private static final String TAG = "RangeValueScrollBarRend";

    private final Context context;
    private final Bus bus;


    /**
     * StepValueAdapter implements this for range elements and ListValueAdapter for value lists.
     */
    interface WidgetValueAdapter {
        float getWidgetValueByFunctionValue(float functionValue); // 将系统的值转成ui需要显示的值

        float getFunctionValueByWidgetValue(float widgetValue);   // 将ui的值转成系统的值
    }
}
