/*
 * Timer option set for 0, 2 and 5 seconds. It builds one UI element per value, each with a
 * description and an animation file, and shows a toast describing the timer whenever the selected
 * value changes.
 */
package app.timer;

import com.huawei.camera.R;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.function.timercapture.TimerOptionsBase;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Arrays;
import java.util.List;

public final class TimerTipsUi extends TimerOptionsBase {
    private static final List<Integer> timerSeconds = Arrays.asList(0, 2, 5);
    /**
     * getUiElements reads this list at the same index as timerValues, so it needs an entry for
     * every timer value.
     */
    private static final List<String> animationFiles = Arrays.asList("tabbar_timer_capture_5s_off.json",
            "tabbar_timer_capture_off_2s.json", "tabbar_timer_capture_2s_5s.json");

    public TimerTipsUi() {
        super(timerSeconds);
    }

    @NonNull
    @Override
    public final UiElement getUiElements(@NonNull Context context) {
        FixedUiElements timeUiElements = new FixedUiElements();
        for (int i = 0; i < timerValues.size(); i++) {
            Resources resources = context.getResources();
            // Index 0 gets the plain timer title. The other entries get the plural seconds text,
            // with the count passed as both the quantity and the format argument, so a value of 5
            // picks the plural form for 5 and fills in 5.
            String timeString = (i == 0) ? resources.getString(R.string.timer_capture_title)
                    : LocalizeUtil.getStringInLocalDirection(resources.getQuantityString(R.plurals.timer_capture_title_seconds, timerValues.get(i), timerValues.get(i)));
            timeUiElements.add(new UiElement().setValue(String.valueOf(timerValues.get(i))).setDescriptionString(timeString).setAnimationPath(animationFiles.get(i)));
        }
        return timeUiElements.setViewId(R.id.mode_option_camera_selftimer_line);
    }

    @Override
    public final void onValueChanged(@NonNull FunctionEnvironmentInterface fEnvi, @NonNull String value) {
        String content;
        // Only these strings get the seconds text, and any other value, including "0", falls back
        // to the plain title.
        if (value.equals("2") || value.equals("5") ||  value.equals("10")) {
            content = LocalizeUtil.getStringInLocalDirection(fEnvi.getContext().getResources()
                            .getQuantityString(R.plurals.timer_capture_title_seconds, SecurityUtil.parseInt(value),
                                    SecurityUtil.parseInt(value)));
        } else {
            content = fEnvi.getContext().getString(R.string.timer_capture_title);
        }
        // The tips service is fetched from the platform on each change and shows the text built
        // above.
        TipsPlatformService toast = fEnvi.getPlatformService().getService(TipsPlatformService.class);
        toast.showToast(content, "front_hdr_toast", 5000);
    }
}
