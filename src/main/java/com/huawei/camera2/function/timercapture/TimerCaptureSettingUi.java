/*
 * Offers timer choices of 0, 2, 5 and 10 seconds as settings menu entries. Each entry's value is
 * its number as a string. Entry 0 is titled with a fixed off string, and the others with a
 * quantity plural of their seconds, adjusted for the locale's text direction, under a timer icon
 * and title.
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
 * timer capture UI for setting menu.
 */
public class TimerCaptureSettingUi extends TimerCaptureBaseUiSupporter {

    /**
     * The first entry is what the base class returns as the disable value, and index 0 gets the
     * off title, so it must stay 0 for the two to agree.
     */
    private static final List<Integer> SETTING_UI_VALUES = Arrays.asList(0, 2, 5, 10);

    public TimerCaptureSettingUi() {
        super(SETTING_UI_VALUES);
    }

    @NonNull
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements fixedUiElements = new FixedUiElements();
        for (int i = 0; i < values.size(); i++) {
            String title;
            if (i == 0) {
                title = context.getResources().getString(R.string.count_down_capture_time_zero);
            } else {
                title = LocalizeUtil.getStringInLocalDirection(context.getResources().getQuantityString(
                        R.plurals.pref_camera_timer, values.get(i), values.get(i)));
            }
            fixedUiElements.add(new UiElement().setValue(String.valueOf(values.get(i))).setTitleString(title));
        }
        return fixedUiElements.setIconId(R.drawable.ic_camera_setting_timer)
                .setTitleId(R.string.timer_capture_title)
                .setViewId(R.id.feature_water_drop);
    }
}
