/*
 * Offers an on/off video encode setting whose stored value lives in the "persist_forever"
 * preferences under the efficient-format key, in a slot chosen by entry (48 for main entry, 7
 * otherwise). Its default follows the back camera's default cuva HDR state. get returns that
 * stored value unless the conflict param disables or restores the feature; set writes it, notifies
 * on user changes and passes an encode mode to the capture flow. attach registers a listener on
 * the cuva HDR menu key and detach removes it, so switching cuva HDR on can force this setting on.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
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
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.List;

public class VideoEncodeFunction extends FunctionBase {
    private static final String TAG = VideoEncodeFunction.class.getSimpleName();
    /**
     * Formatted as a percentage and inserted into the remark text of the UI entry.
     */
    private static final double SPACE_SAVING_PERCENTAGE = 0.35;
    private static final String EFFICIENT_VIDEO_FORMAT = "video_format_extension";

    /**
     * Obtained in attach and kept so detach can unregister the listener; null before attach.
     */
    private MenuConfigurationService menuConfigurationService;

    /**
     * Turns on the efficient video format when cuva hdr is switched on while the format is off.
     */
    private MenuConfigurationService.MenuConfigurationListener configurationListener =
            new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int operationType, @NonNull String key, @NonNull String value) {
            // Uses the same slot choice and default as get, so the listener sees the value get
            // would return.
            int mode = env.isEntryMain() ? 48 : 7;
            String defaultValue = getDefaultValue();
            String encodeState = PreferencesUtil.readString("persist_forever", EFFICIENT_VIDEO_FORMAT,
                    2, mode, defaultValue);
            Log.debug(TAG, "changeType : " + operationType + ", name : " + key + ", value : " + value +
                    ", encodeState : " + encodeState);
            // The incoming value, which can only be "on" here, is passed straight on as the new
            // encode value; any other key or value leaves the setting untouched.
            if ("video_cuva_hdr_extension".equals(key) && "on".equals(value)
                    && "off".equals(encodeState)) {
                env.getUiService().setFeatureValue(FeatureId.VIDEO_ENCODE, value, true, false);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int operationType, @NonNull String key, @NonNull String value) {
            // do nothing
        }
    };

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_ENCODE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        List<String> list = Arrays.asList("on", "off");
        return new ValueSet().setValues(list);
    }

    /**
     * Gives "on" only when the default cuva state is exactly "on"; any other result, null
     * included, gives "off".
     */
    private String getDefaultValue() {
        String defaultState = VideoCuvaHdrUtils.getDefaultCuvaState(CameraUtil.getBackCameraCharacteristics());
        if ("on".equals(defaultState)) {
            return "on";
        }
        return "off";
    }

    /**
     * Builds a fresh codec list on each call and returns at the first encoder that lists the
     * "video/hevc" MIME type; returns false if none does, including when the list is empty.
     */
    private boolean isSupportedHevcProduct() {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = codecList.getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if ("video/hevc".equals(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean set(@NonNull String value, boolean isPersist, boolean isFromUser, boolean isForce) {
        Log.debug(TAG, "encode value : " + value + ", isFromUser : " + isFromUser + ", isFromAttach : " + isForce);
        // Storage happens before the isOnlyPersistStatus check, so the value is saved even when
        // the capture flow is not touched.
        if (isPersist) {
            int mode = env.isEntryMain() ? 48 : 7;
            PreferencesUtil.writeString("persist_forever", EFFICIENT_VIDEO_FORMAT,
                    2, mode, value);
        }
        if (isFromUser) {
            notifyConfigurationChanged(isForce, isFromUser, "video_encode_extension", value);
        }
        // When the inherited isOnlyPersistStatus flag is set, only storage and notification run.
        if (isOnlyPersistStatus) {
            return true;
        }
        // For example "on" gives 5, while "off" or any other string gives 2.
        int videoEncodeMode = 2;
        if ("on".equals(value)) {
            videoEncodeMode = 5;
        }
        // A user change also re-adds this feature through the UI service before the capture flow
        // is updated.
        if (isFromUser) {
            Log.debug(TAG, "add function VIDEO_ENCODE....");
            env.getUiService().addFunction(FeatureId.VIDEO_ENCODE);
        }
        env.getMode().getCaptureFlow().setVideoEncode(videoEncodeMode);
        return true;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface fei) {
        super.attach(fei);
        menuConfigurationService = fei.getPlatformService().getService(MenuConfigurationService.class);
        // The listener is added only when the service object is also a MenuConfigurationListener;
        // detach removes it whenever the service is non-null.
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            menuConfigurationService.addMenuConfigurationListener(configurationListener, "video_cuva_hdr_extension");
        }
    }

    @Override
    public void detach(boolean isBeReplaced) {
        super.detach(isBeReplaced);
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(configurationListener,
                    "video_cuva_hdr_extension");
        }
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Checks run in order: disabled always yields "off", then restore-default yields the
        // default, else the stored value.
        if (param.isDisabled()) {
            return "off";
        }
        if (param.isRestoreDefault()) {
            return getDefaultValue();
        }
        int mode = env.isEntryMain() ? 48 : 7;
        String defaultValue = getDefaultValue();
        return PreferencesUtil.readString("persist_forever", EFFICIENT_VIDEO_FORMAT,
                2, mode, defaultValue);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Returning null means no UI entry for this feature.
        if (Util.isAlgoArch1() || !isSupportedHevcProduct()) {
            return null;
        }
        UiElement off = new UiElement().setValue("off");
        UiElement on = new UiElement().setValue("on");
        String ratio = LocalizeUtil.getPercentString(SPACE_SAVING_PERCENTAGE, 2);
        Object[] localString = LocalizeUtil.getLocalString(ratio);
        String videoEncodeRemark = context.getString(2131886816);
        String remark = LocalizeUtil.getLocalizeString(videoEncodeRemark, localString);
        // The "on" element is added before "off", and the remark carries the localized
        // space-saving percentage.
        return new FixedUiElements().add(on).add(off).setTitleId(2131886815)
                .setIconId(2131231676)
                .setRemarkString(remark).setCategoryId(2131888176)
                .setViewId(R.id.ui_video_format);
    }
}
