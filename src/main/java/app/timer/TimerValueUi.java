/*
 * Timer option set for 0, 2, 5 and 10 seconds. It builds titled UI elements under the same
 * self-timer view id that TimerTipsUi uses, and it does nothing when the value changes.
 */
package app.timer;

import com.huawei.camera.R;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.function.timercapture.TimerOptionsBase;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.Arrays;
import java.util.List;

public final class TimerValueUi extends TimerOptionsBase {
    private static final List<Integer> timerSeconds = Arrays.asList(0, 2, 5, 10);

    public TimerValueUi() {
        super(timerSeconds);
    }

    @Override
    @NonNull
    public final UiElement getUiElements(@NonNull Context context) {
        FixedUiElements timeUiElements = new FixedUiElements();
        for (int i = 0; i < timerValues.size(); i++) {
            Resources resources = context.getResources();
            // Index 0 is the off entry with its own title string. The others use the plural timer
            // title, so the value 10 picks the plural form for 10 and fills in 10.
            String timeString = (i == 0) ? resources.getString(R.string.timer_capture_title_close)
                    : LocalizeUtil.getStringInLocalDirection(resources.getQuantityString(R.plurals.timer_capture_title, timerValues.get(i), timerValues.get(i)));
            timeUiElements.add(new UiElement().setValue(String.valueOf(timerValues.get(i))).setTitleString(timeString));
        }
        // Unlike TimerTipsUi, which sets only the view id, this group also gets the self-timer
        // icon and title.
        return timeUiElements.setIconId(R.drawable.ui_icon_camera_selftimer).setTitleId(R.string.timer_capture).setViewId(R.id.mode_option_camera_selftimer_line);
    }

    @Override
    public final void onValueChanged(@NonNull FunctionEnvironmentInterface fEnvi, @NonNull String value) {
    }
}
