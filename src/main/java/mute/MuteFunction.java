/*
 * Provides the mute setting with the values "on"/"off". On attach it picks the car or non-car UI
 * supporter from the product type. set applies the mute state and then stores it forever under
 * "mute_extension". On car devices it also keeps the state in the static globalMuted and updates
 * car recording audio, while other devices set the sound clips' setting mute. Other code can read
 * globalMuted through isMuted and isMuteChanged, and it is shared by every instance.
 */
package mute;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import modemapping.ModeGroupFunction;

import surfaceinfo.FeatureSwitch;

import java.util.stream.Collectors;

public final class MuteFunction extends FunctionBase {
    /**
     * Written only by set on car devices, and detach does not reset it, so it keeps the last car
     * value for the life of the process.
     */
    private static boolean globalMuted = false;
    private MuteUiSupporter uiSupporter;

    /**
     * Keeps an existing supporter, so calling it twice creates only one.
     */
    private void initUiSupporter() {
        if (this.uiSupporter != null) {
            Log.debug("a", "initUiSupporter, uiSupporter already initialized");
        } else {
            this.uiSupporter = ProductTypeUtil.isCarProduct() ? new MuteCarUiSupporter() : new MuteNonCarUiSupporter();
        }
    }

    /**
     * Non-car devices always get false. Example: if globalMuted is false, passing true returns
     * true on a car device.
     */
    public static boolean isMuteChanged(boolean muted) {
        if (FeatureSwitch.isCarDevice()) {
            return globalMuted != muted;
        }
        return false;
    }

    public static boolean isMuted() {
        return globalMuted;
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        super.attach(functionEnvironmentInterface);
        initUiSupporter();
    }

    @Override
    public final void detach(boolean isModeExit) {
        super.detach(isModeExit);
        // Once cleared, getUiElements returns null and set returns false until attach or
        // getSupportedValueSet creates a supporter again.
        this.uiSupporter = null;
    }

    @Override
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // The disabled check runs first, so a parameter that is both disabled and restore-default
        // reads "on".
        if (conflictParamInterface.isDisabled()) {
            return "on";
        }
        if (conflictParamInterface.isRestoreDefault()) {
            return "off";
        }
        boolean zIsCarProduct = ProductTypeUtil.isCarProduct();
        String defaultValue = "off";
        // The stored value is read with a default of "on" on car products and "off" elsewhere.
        if (zIsCarProduct) {
            defaultValue = "on";
        }
        return read("persist_forever", "mute_extension", defaultValue);
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.MUTE;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        com.huawei.camera2.api.plugin.function.impl.ValueSet values;
        // Creates the supporter again if detach cleared it, then maps each supporter value through
        // ModeGroupFunction(1).
        initUiSupporter();
        MuteUiSupporter muteUiSupporter = this.uiSupporter;
        if (muteUiSupporter != null) {
            values = new ValueSet().setValues((java.util.List<String>) muteUiSupporter.values.stream().map(new ModeGroupFunction(1)).collect(Collectors.toList()));
        } else {
            values = null;
        }
        return values;
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Unlike getSupportedValueSet, it does not create a supporter, so it returns null after
        // detach.
        MuteUiSupporter muteUiSupporter = this.uiSupporter;
        if (muteUiSupporter != null) {
            return muteUiSupporter.buildUiElement(context);
        }
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        return CustomConfigurationUtil.isMuteSupported(functionEnvironmentInterface.getContext());
    }

    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        return CustomConfigurationUtil.isMuteSupported(functionEnvironmentInterface.getContext());
    }

    @Override
    public final boolean set(@NonNull String value, boolean needPersist, boolean z2, boolean z3) {
        // The sound state and the persisted value change before the supporter check, so a call
        // made while the supporter is null still applies both and then returns false.
        boolean zEquals = "on".equals(value);
        if (FeatureSwitch.isCarDevice()) {
            globalMuted = zEquals;
            SoundClips.setCarRecordingAudio(this.env, zEquals);
        } else {
            SoundClips.setSettingMute(zEquals);
        }
        if (needPersist) {
            persist("persist_forever", "mute_extension", value);
        }
        if (this.uiSupporter == null) {
            Log.error("a", "set: uiSupporter is null!");
            return false;
        }
        // When z2 is true, the supporter gets "off".equals(value). For example, "off" passes true
        // and "on" passes false. The non-car supporter ignores it.
        if (z2) {
            boolean zEquals2 = "off".equals(value);
            Log.debug("a", "isVideoMute = " + zEquals2 + ", value = " + value);
            this.uiSupporter.applyMuteState(this.env, zEquals2);
        }
        return true;
    }
}
