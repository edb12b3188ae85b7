/*
 * Non-car version of the mute UI. Its values are "off" and "on", applyMuteState does nothing, and
 * buildUiElement returns one group of both elements with an icon, a title, and the same view id as
 * the car version.
 */
package mute;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

import java.util.Arrays;
import java.util.List;

import unnamed.PathJoiner;

public final class MuteNonCarUiSupporter extends MuteUiSupporter {
    private static final List<String> DEFAULT_VALUES = Arrays.asList("off", "on");

    public MuteNonCarUiSupporter() {
        super(DEFAULT_VALUES);
    }

    @Override
    public final void applyMuteState(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface, @NonNull boolean muted) {
    }

    @Override
    @NonNull
    public final UiElement buildUiElement(@NonNull Context context) {
        // Starts from PathJoiner.addValue for "on", adds a plain "off" element, and then sets the
        // icon, title and view id on the group.
        return PathJoiner.addValue("on", new FixedUiElements()).add(new UiElement().setValue("off")).setIconId(2131231623).setTitleId(2131887125).setViewId(2131362356);
    }
}
