/*
 * Exposes an on/off video feature whose value lives in two persistent preference entries:
 * "video_cuva_hdr_extension" holds the saved choice and "video_cuva_state" holds the state in
 * effect. The feature applies that value to the preview as a metadata parameter. attach decides
 * from the mode name whether set only persists, and subscribes to menu changes of
 * "video_encode_extension"; detach unsubscribes. get derives the effective value from conflicts,
 * the encode preference and the saved choice, writing the result back into the state entry. set
 * writes the preferences and, in supported modes, pushes the parameter on the mode-switch thread
 * and then resets the recorder.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.belmetra.CameraLogHelper;

import app.ui.CaptureMetadataKeys;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VideoCuvaHdrFunction extends FunctionBase {
    public static final byte HDR_MODE_HDR10_PLUS = 3;
    public static final byte HDR_MODE_NONE = 0;
    private static final String EFFICIENT_VIDEO_FORMAT = "video_format_extension";
    private static final String TAG = VideoCuvaHdrFunction.class.getSimpleName();
    /**
     * Forwards changes of "video_encode_extension" into this feature, unsaved and not marked as
     * from the user, so the menu and the feature stay in step while the saved choice is "on".
     */
    private MenuConfigurationService.MenuConfigurationListener configurationListener
            = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int changeType, @NonNull String name, @NonNull String newValue) {
            Log.debug(TAG, "changeType : " + changeType + ", name : " + name + ", value : " + newValue);
            // Other names and changeType 2 are ignored, so only non-2 updates of the encode menu
            // reach the forwarding below.
            if (!"video_encode_extension".equals(name) || changeType == 2) {
                return;
            }
            // When a conflict currently disables the feature, the change is dropped instead of
            // re-enabling it through setFeatureValue.
            ConflictParamInterface param = env.getUiService().getConflictParams(getFeatureId(), null);
            if (param != null && param.isDisabled()) {
                return;
            }
            // The saved choice is read with back camera characteristics, so its default follows
            // getDefaultCuvaState for that camera when nothing is stored.
            String state = VideoCuvaHdrUtils.getCurrentCuvaPersist(CameraUtil.getBackCameraCharacteristics());
            if ("on".equals(state)) {
                env.getUiService().setFeatureValue(FeatureId.VIDEO_CUVA_HDR, newValue, false, false);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int changeType, @NonNull String name, @NonNull String newValue) {
        }
    };

    private MenuConfigurationService menuConfigurationService;

    /**
     * Used as the fallback when the encode preference was never written: the encode default
     * follows the feature default, so both are "on" or both are "off".
     */
    private String getDefaultEncodeValue() {
        if ("on".equals(VideoCuvaHdrUtils.getDefaultCuvaState(CameraUtil.getBackCameraCharacteristics()))) {
            return "on";
        }
        return "off";
    }

    /**
     * Only a VideoFlow capture flow is reset; any other flow type leaves the recorder as it is.
     * set calls this after changing the preview parameter.
     */
    private void resetMediaRecorder() {
        Mode.CaptureFlow cameraFlow = env.getMode().getCaptureFlow();
        if (cameraFlow instanceof VideoFlow) {
            Log.debug(TAG, "resetMediaRecorder: ");
            VideoFlow videoFlow = (VideoFlow) cameraFlow;
            videoFlow.resetMediaRecorder();
            videoFlow.resetRecorderForRecover(false);
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // Modes outside SUPPORT_CUVA_MODES only persist in set. For example, SuperMacroVideoMode
        // pushes the preview parameter, while any other mode name stops after writing preferences.
        isOnlyPersistStatus = !VideoCuvaHdrUtils.SUPPORT_CUVA_MODES.contains(env.getModeName());
        menuConfigurationService = env.getPlatformService().getService(MenuConfigurationService.class);
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            menuConfigurationService.addMenuConfigurationListener(configurationListener,
                    "video_encode_extension");
        }
    }

    @Override
    public void detach(boolean isDestory) {
        super.detach(isDestory);
        // Null when the platform returned no service. Removal is attempted whenever a service
        // exists, independent of the registration check in attach.
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(configurationListener,
                    "video_encode_extension");
        }
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // A disabling conflict forces "off" into the state entry but leaves the saved choice
        // untouched, so the user's choice can come back once the conflict is lifted.
        if (param.isDisabled()) {
            PreferencesUtil.writeString("persist_forever", "video_cuva_state",
                    3, 48, "off");
            return "off";
        }
        // The encode preference is read with a mask that depends on whether the camera was entered
        // from the main app.
        int persistMask = env.isEntryMain() ? 48 : 7;
        String currentEncode = PreferencesUtil.readString("persist_forever", EFFICIENT_VIDEO_FORMAT,
                2, persistMask, getDefaultEncodeValue());
        // With the encode preference "off" the method returns early and writes nothing, so the
        // state entry keeps whatever it held before.
        if ("off".equals(currentEncode)) {
            return "off";
        }
        String state = VideoCuvaHdrUtils.getCurrentCuvaPersist(CameraUtil.getBackCameraCharacteristics());
        // Restoring defaults resets both the saved choice and the state entry to the default, and
        // returns that default without looking at the saved choice.
        if (param.isRestoreDefault()) {
            PreferencesUtil.writeString("persist_forever", "video_cuva_state",
                    3, 48,
                    VideoCuvaHdrUtils.getDefaultCuvaState(CameraUtil.getBackCameraCharacteristics()));
            PreferencesUtil.writeString("persist_forever", "video_cuva_hdr_extension",
                    3, 48,
                    VideoCuvaHdrUtils.getDefaultCuvaState(CameraUtil.getBackCameraCharacteristics()));
            return VideoCuvaHdrUtils.getDefaultCuvaState(CameraUtil.getBackCameraCharacteristics());
        }
        // Normal path: the saved choice becomes the state in effect. For example, a saved "on" is
        // copied into "video_cuva_state" and "on" is returned.
        PreferencesUtil.writeString("persist_forever", "video_cuva_state",
                3, 48, state);
        return state;
    }

    @Override
    @Nullable
    @org.jetbrains.annotations.Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull @NotNull String value) {
        return super.getConflictParams(value);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_CUVA_HDR;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Offers the same two values as getSupportedValueSet; title and category share one
        // resource id.
        return new FixedUiElements()
                .add(new UiElement().setValue("on"))
                .add(new UiElement().setValue("off"))
                .setTitleId(2131886813)
                .setRemarkString(context.getString(2131886814))
                .setCategoryId(2131886813)
                .setIconId(2131231864)
                .setViewId(2131362427);
    }

    @Override
    public boolean isAvailable(@NonNull @NotNull FunctionEnvironmentInterface env) {
        // Entries from another app never get the feature, and neither do calls without
        // characteristics; isDeviceSupport answers the same way.
        if (!env.isEntryMain()) {
            return false;
        }
        if (env.getCharacteristics() == null) {
            return false;
        }
        boolean isSupported = VideoCuvaHdrUtils.isSupportedCuvaHdr(env.getCharacteristics());
        CameraLogHelper.logDebugWithFlag("Cuva hdr function is supported : ", isSupported, TAG);
        return isSupported;
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        return isAvailable(env);
    }

    @Override
    public boolean set(@NonNull final String value, final boolean isSave, final boolean isFromUser, boolean isFromAttach) {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("cuva value : ").append(value).append(", isFromUser : ")
                .append(isFromUser).append(", isFromAttach : "), isFromAttach, TAG);
        // Only saved calls update the persisted choice that get and the menu listener read later.
        if (isSave) {
            PreferencesUtil.writeString("persist_forever", "video_cuva_hdr_extension",
                    3, 48, value);
        }
        // The state entry is written on every call, saved or not, so getCurrentCuvaState and the
        // bit width used for bit-rate lookup follow the latest value.
        PreferencesUtil.writeString("persist_forever", "video_cuva_state",
                3, 48, value);
        // Only a user turning the feature on is broadcast; turning it off or internal updates stay
        // silent.
        if (isFromUser && "on".equals(value)) {
            notifyConfigurationChanged(isFromAttach, isFromUser, "video_cuva_hdr_extension", value);
        }
        // In modes that only persist, the preview and recorder are not touched, yet the call still
        // reports success.
        if (isOnlyPersistStatus) {
            return true;
        }
        // The parameter change, the optional addFunction and the recorder reset run in this order
        // on the mode-switch thread; set returns true before they complete. Any value other than
        // "on" maps to HDR_MODE_NONE.
        HandlerThreadUtil.runOnModeSwitchThread(() -> {
            if ("on".equals(value)) {
                env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.cuvaStateVideoMode,
                        HDR_MODE_HDR10_PLUS);
            } else {
                env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.cuvaStateVideoMode, HDR_MODE_NONE);
            }
            if (isFromUser) {
                Log.debug(TAG, "add function VIDEO_CUVA_HDR.");
                env.getUiService().addFunction(FeatureId.VIDEO_CUVA_HDR);
            }
            resetMediaRecorder();
        });

        return true;
    }
}
