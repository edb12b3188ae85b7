/*
 * Offers timer choices of 0, 2 and 5 seconds as tab bar entries. They carry descriptions instead
 * of titles, and each has an animation file; only the view id is set on the group, with no icon or
 * title. Entry 0 gets the fixed off string, and the others get the quantity plural of their
 * seconds, adjusted for the locale's text direction.
 */
package com.huawei.camera2.function.timercapture;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.Arrays;
import java.util.List;

/**
 * timer capture UI for tab bar.
 */
public class TimerCaptureTabBarUi extends TimerCaptureBaseUiSupporter {

    private static final List<Integer> TAB_BAR_UI_VALUES = Arrays.asList(0, 2, 5);
    /**
     * Read with get(i) for each value index, so this list needs at least as many entries as
     * TAB_BAR_UI_VALUES. Adding a 10 second value without a fourth file would throw
     * IndexOutOfBoundsException in getUiElements.
     */
    private static final List<String> TAB_BAR_UI_ANIMATIONS = Arrays.asList("tabbar_timer_capture_off_2s.json",
            "tabbar_timer_capture_2s_5s.json", "tabbar_timer_capture_5s_off.json");

    public TimerCaptureTabBarUi() {
        super(TAB_BAR_UI_VALUES);
    }

    @NonNull
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements fixedUiElements = new FixedUiElements();
        // Index 0 is the disable value returned by the base class, so it takes the off string
        // rather than a plural.
        for (int i = 0; i < values.size(); i++) {
            String description;
            if (i == 0) {
                description = context.getResources().getString(R.string.count_down_capture_time_zero);
            } else {
                description = LocalizeUtil.getStringInLocalDirection(context.getResources().getQuantityString(
                        R.plurals.pref_camera_timer, values.get(i), values.get(i)));
            }
            fixedUiElements.add(new UiElement().setValue(String.valueOf(values.get(i))).setDescriptionString(description)
                    .setAnimationPath(TAB_BAR_UI_ANIMATIONS.get(i)));
        }
        return fixedUiElements.setViewId(R.id.feature_water_drop);
    }
}
