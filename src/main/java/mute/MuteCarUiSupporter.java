/*
 * Car version of the mute UI. It offers "off" and "on" elements, each with a description and its
 * own video mute animation, and it shows a toast when applyMuteState is called.
 */
package mute;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

import java.util.Arrays;
import java.util.List;

public final class MuteCarUiSupporter extends MuteUiSupporter {
    private static final List<String> ANIMATION_PATHS;
    private static final List<String> VALUES;

    static {
        List<String> asList = Arrays.asList("off", "on");
        VALUES = asList;
        // Indexed in step with VALUES: index 0 ("off") takes mute_video_off.json and index 1
        // ("on") takes mute_video_on.json.
        ANIMATION_PATHS = Arrays.asList("mute_video_off.json", "mute_video_on.json");
    }

    public MuteCarUiSupporter() {
        super(VALUES);
    }

    @Override
    public final void applyMuteState(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface, @NonNull boolean muted) {
        String string = functionEnvironmentInterface.getContext().getString(muted ? 2131887613 : 2131887614);
        // Uses the tag "front_hdr_toast" and the duration 5000.
        functionEnvironmentInterface.getPlatformService().getService(TipsPlatformService.class).showToast(string, "front_hdr_toast", 5000);
    }

    @Override
    @NonNull
    public final UiElement buildUiElement(@NonNull Context context) {
        FixedUiElements fixedUiElements = new FixedUiElements();
        int i = 0;
        // Adds one element per value. ANIMATION_PATHS.get(i) needs values to have no more entries
        // than the two animation paths.
        while (true) {
            List<String> list = this.values;
            if (i >= list.size()) {
                return fixedUiElements.setViewId(2131362356);
            }
            // Index 0 gets the string resource that applyMuteState shows when muted is true, and
            // every later index gets the one shown when it is false.
            fixedUiElements.add(new UiElement().setValue(String.valueOf(list.get(i))).setDescriptionString(context.getResources().getString(i != 0 ? 2131887614 : 2131887613)).setAnimationPath(ANIMATION_PATHS.get(i)));
            i++;
        }
    }
}
