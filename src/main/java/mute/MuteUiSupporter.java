/*
 * Base for the car and non-car mute UI. It holds the value list that each subclass passes in,
 * which MuteFunction reads to build its value set. Subclasses supply the reaction to a mute change
 * and the UI elements.
 */
package mute;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

import java.util.List;

public abstract class MuteUiSupporter {
    /**
     * Holds the list given to the constructor, which in both subclasses is their static fixed-size
     * list.
     */
    protected final List<String> values;

    public MuteUiSupporter(@NonNull List<String> list) {
        this.values = list;
    }

    public abstract void applyMuteState(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface, @NonNull boolean muted);

    @NonNull
    public abstract UiElement buildUiElement(@NonNull Context context);
}
