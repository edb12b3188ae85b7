/*
 * Provides the VIDEO_VDR feature with the two values "off" and "on", icons that depend on front or
 * back camera, and a persisted current value. Availability is never offered on lite builds;
 * otherwise it comes from an audio capability parameter that is queried once per instance and then
 * cached. Setting a value always shows an open or close toast and stores the value only when a tip
 * hint is requested.
 */
package com.huawei.camera2.function.stereo;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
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
 * class of VideoVdrFunction
 */

public class VideoVdrFunction extends FunctionBase {
    private static final String TAG = "VideoVdrFunction";
    private boolean isSupported = false;
    private AudioManager audioManager;

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_VDR;
    }

    @Override
    public String get(@NonNull ConflictParamInterface parameter) {
        // A disabled or restore-default request yields "off" without reading the stored value.
        if (parameter.isDisabled() || parameter.isRestoreDefault()) {
            return "off";
        }
        // Falls back to "off" when nothing has been stored yet.
        return read("persist_on_awhile", "stereo_extension", "off");
    }

    /**
     * Get supported value set.
     *
     * @return all value support
     */
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The order is "off" then "on", matching the UI element order below.
        return new ValueSet().setValues(Arrays.asList(new String[]{"off", "on"}));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        int iconOn;
        int iconOff;
        // Front and back cameras use different icon pairs for the same two values.
        if (env.isFrontCamera()) {
            iconOff = R.drawable.ic_camera_video_record_voice_front_off;
            iconOn = R.drawable.ic_camera_video_record_voice_front_on;
        } else {
            iconOff = R.drawable.ic_camera_video_record_voice_back_off;
            iconOn = R.drawable.ic_camera_video_record_voice_back_on;
        }
        UiElementInterface uiElement = new FixedUiElements()
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(iconOff))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(iconOn))
                .setViewId(R.id.feature_vdr);
        return uiElement;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Lite builds return false before any audio query is made.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return false;
        } else if (audioManager == null) {
            Object object = environment.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (object instanceof AudioManager) {
                audioManager = (AudioManager) object;
            }
            // If the service is missing or not an AudioManager, the field stays null, so the next
            // call tries again.
            if (audioManager == null) {
                Log.e(TAG, "isAvailable: false!");
                return false;
            }
            try {
                // Objects.equals makes a null reply count as unsupported instead of throwing.
                isSupported = Objects.equals(audioManager.getParameters("audio_capability#vdr_ui_support"), "true");
            } catch (IllegalArgumentException e) {
                // isSupported is left unchanged here; as this is the first query, it is still
                // false.
                return false;
            } catch (Exception e) {
                isSupported = false;
                return false;
            }
        }
        return isSupported;
    }

    @Override
    public boolean set(@NonNull String value, boolean showTipHint, boolean applyToPipe, boolean applyToDevice) {
        // The toast is shown on every call, whatever showTipHint is.
        if ("on".equals(value)) {
            env.getPlatformService().getService(TipsPlatformService.class)
                    .showToast(env.getContext().getResources().getString(R.string.directivity_video_open),
                                3000);
        } else {
            env.getPlatformService().getService(TipsPlatformService.class)
                    .showToast(env.getContext().getResources().getString(R.string.directivity_video_close),
                                3000);
        }
        // Only calls with showTipHint write the value, so other calls leave the stored choice that
        // get reads untouched.
        if (showTipHint) {
            persist("persist_on_awhile", "stereo_extension", value);
        }
        return true;
    }
}
