/*
 * Provides the on/off VDR switch for video. Its two UI elements use speech icons for the front
 * camera and VDR icons otherwise. The stored value is read back unless the conflict parameters
 * disable or reset it, and setting a value shows a tip toast and persists it when the user made
 * the change. Availability is decided once from the audio manager's capability reply and then
 * cached.
 */
package app.stereo;

import com.huawei.camera.R;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.Arrays;
import java.util.Objects;

/**
 * <br> VideoVdrFunction is for Video VDR feature. </br>
 */

public final class VideoVdrFunction extends FunctionBase {
    private static final String TAG = "VideoVdrFunction";

    /**
     * Cached result of the capability query; it is meaningful only after audioManager has been
     * set.
     */
    private boolean vdrSupported = false;

    private AudioManager audioManager;

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_VDR;
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return (new FixedUiElements())
                .add((new UiElement())
                    .setValue("off").setIconId(env.isFrontCamera() ? R.drawable.ic_mode_vidoe_speech_off : R.drawable.ic_mode_video_vdr_off))
                .add((new UiElement())
                    .setValue("on").setIconId(env.isFrontCamera() ? R.drawable.ic_mode_vidoe_speech_on : R.drawable.ic_mode_video_vdr_on))
                .setViewId(R.layout.view_button_common);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return (new ValueSet()).setValues(Arrays.asList("off", "on"));
    }

    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // Disabled or restore-default conflicts force "off" without reading storage; otherwise the
        // persisted value is returned, defaulting to "off".
        return cpi.isDisabled() || cpi.isRestoreDefault() ? "off" : this.read("persist_on_awhile", "stereo_extension", "off");
    }

    @Override
    public boolean set(@NonNull String value, boolean triggeredByUi, boolean previewRestart, boolean modeRestart) {
        // Any value other than "on" shows the off toast; both toasts use a duration of 3000.
        if ("on".equals(value)) {
            this.env.getPlatformService().getService(TipsPlatformService.class).showToast(this.env.getContext().getResources().getString(R.string.toast_record_tips_on), 3000);
        } else {
            this.env.getPlatformService().getService(TipsPlatformService.class).showToast(this.env.getContext().getResources().getString(R.string.toast_record_tips_off), 3000);
        }

        // Only UI-triggered changes are stored, so programmatic sets do not overwrite what the
        // user chose.
        if (triggeredByUi) {
            this.persist("persist_on_awhile", "stereo_extension", value);
        }
        return true;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface fei) {
        // The lite-build check returns false before any audio query.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return false;
        }

        // The capability is queried only while audioManager is null; once it is stored, later
        // calls return the cached flag.
        if (this.audioManager == null) {
            Context context = fei.getContext();
            Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
            if (audioService instanceof AudioManager) {
                this.audioManager = (AudioManager) audioService;
            }
            if (this.audioManager == null) {
                Log.e(TAG, "isAvailable: false!");
                return false;
            }

            try {
                // Only the exact reply "true" enables VDR; a null reply counts as unsupported.
                this.vdrSupported = Objects.equals(this.audioManager.getParameters("audio_capability#vdr_ui_support"), "true");
            } catch (IllegalArgumentException exception) {
                return false;
            } catch (Exception e) {
                this.vdrSupported = false;
                return false;
            }
        }
        return this.vdrSupported;
    }
}
