/*
 * Lets the user pick a slow motion video resolution, keeps the choice persisted, and keeps it
 * consistent with the slow motion frame rate setting. attach creates and initializes the support
 * object and registers a pre-capture handler that puts a recording profile for the current size
 * into the recorder parameters. get works out the value to show from the persisted or default
 * choice, or from a frame rate multiple passed as special info. set stores a value and applies it
 * through a request object. The fields conflictFps and fpsTimesToShowTip carry state between these
 * calls: getConflictParams hands conflictFps to the frame rate feature once, and fpsTimesToShowTip
 * arms a toast shown on the next set that is not made by the user.
 */
package com.huawei.camera2.function.resolution.uiservice;

import android.content.Context;
import android.media.CamcorderProfile;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.beauty.ModeRequestHelper;

/**
 * slow motion resolution function.
 */

public class SlowMotionResolutionFunction extends FunctionBase {
    private static final String TAG = SlowMotionResolutionFunction.class.getSimpleName();
    /**
     * Duration passed to showToast for the resolution conflict tip.
     */
    private static final int TIPS_DURATION = 2000;
    /**
     * Size string returned by get when super slow motion is disabled on a device that supports it.
     */
    private static final String SIZE_NAME_1080P = "1920x1080";

    /**
     * Created on the first attach and kept across later attaches; most value lookups also require
     * it to be a SlowMotionResolutionSupport.
     */
    private FunctionInterface.SupportInterface support;
    /**
     * Created on the first set and reused by later ones.
     */
    private FunctionInterface.RequestInterface request;
    /**
     * Last value accepted by set; it stays null until then, which keeps the conflict tip from
     * showing.
     */
    private String currentVideoSizeString;
    /**
     * Frame rate to hand to the frame rate feature, where 0 means none; getConflictParams resets
     * it to 0 after passing it once.
     */
    private int conflictFps = 0;
    /**
     * Multiple of 30 fps recorded when get maps special info to a resolution that differs from the
     * current one; a non-null value arms the conflict toast.
     */
    private String fpsTimesToShowTip = null;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvSync) {
        super.attach(functionEnvSync);
        // Clears any frame rate left from an earlier attach so that a stale value is not passed to
        // the frame rate feature.
        conflictFps = 0;
        if (support == null) {
            support = new SlowMotionResolutionSupport();
        }
        support.init(functionEnvSync);
        setPreHandler();
    }

    /**
     * Registers a pre-capture handler that sets the profile matching currentVideoSizeString
     * whenever the capture carries RecorderParams; the box subclass overrides this to register
     * nothing.
     */
    protected void setPreHandler() {
        // 在拍照流程中，对录像参数进行配置。
        env.getMode().getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 25;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                Object extra = captureParameter.getExtraObject();
                if (extra instanceof RecorderParams && support instanceof SlowMotionResolutionSupport) {
                    Size size = SizeUtil.convertSizeStringToSize(currentVideoSizeString);
                    CamcorderProfile profile = ((SlowMotionResolutionSupport) support).getProfile(size);
                    ((RecorderParams) extra).setProfile(profile);
                }
                // The promise is completed in every case, so the capture flow continues even when
                // no profile was set.
                promise.done();
            }
        });
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        String defaultValue;
        // Without a SlowMotionResolutionSupport there are no values to choose from, so no value is
        // reported.
        if (support == null) {
            return null;
        }
        if (!(support instanceof SlowMotionResolutionSupport)) {
            return null;
        }

        // Special info is read as a multiple of 30 fps; when it maps to a supported resolution,
        // that resolution wins over the persisted one. Without special info, any pending conflict
        // tip is cancelled.
        if (conflictParamInterface.specialInfo() != null) {
            if (getValueWithSpecialInfo(conflictParamInterface.specialInfo()) != null) {
                return getValueWithSpecialInfo(conflictParamInterface.specialInfo());
            }
        } else {
            fpsTimesToShowTip = null;
        }

        defaultValue = support.getDefaultValue();
        ValueUtil.debugLog("get: recommendResolutionWithFps", defaultValue, TAG);

        // Only the back camera's default is stored in the permanent preferences.
        if (!CameraUtil.isFrontCamera(env.getCharacteristics())) {
            PreferencesUtil.writeString("persist_forever",
                    "high_speed_video_back_default_resolution", defaultValue);
        }
        String value = null;
        // Restoring defaults skips the stored choice, so the default branch below is taken.
        if (!conflictParamInterface.isRestoreDefault()) {
            value = read("persist_on_awhile", "high_speed_video_resolution_extension", true, true, null);
        }
        // With no stored choice, the default's frame rate goes to conflictFps and its size without
        // the frame rate becomes the stored choice.
        if (value == null) {
            conflictFps = SizeUtil.convertSizeStringToFps(defaultValue);
            persist("persist_on_awhile", "high_speed_video_resolution_extension", true, true,
                    SizeUtil.getSizeStringWithoutFps(defaultValue));
        } else {
            // 超级慢动作关闭时，分辨率只支持1080P
            if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())
                    && AppUtil.isSuperSlowMotionDisable(0)) {
                // Pairs the forced 1080p size with 120 fps for the frame rate feature.
                try {
                    conflictFps = Integer.parseInt("120");
                } catch (NumberFormatException e) {
                    Log.error(TAG, " int parse exception " + e.getMessage());
                }
                return SIZE_NAME_1080P;
            }
            // A stored frame rate other than 30 is passed on to the frame rate feature; a rate of
            // 30 leaves conflictFps as it was.
            int fpsFromPersistString = SizeUtil.convertSizeStringToFps(value);
            if (fpsFromPersistString != 30) {
                Log.debug(TAG, "fpsFromPersistString=" + fpsFromPersistString);
                conflictFps = fpsFromPersistString;
            }
            defaultValue = value;
        }
        return SizeUtil.getSizeStringWithoutFps(defaultValue);
    }

    /**
     * A user pick equal to the current size returns at once. Any other value is recorded,
     * persisted when asked or when super slow motion is disabled, pushed to the camera through the
     * request, and announced to listeners. The method always returns true.
     */
    @Override
    public boolean set(@NonNull String value, boolean persist, boolean fromUser, boolean ignored) {
        Log.debug(TAG, "set: value:," + value + ", persist: " + persist + ", fromUser: "
                + fromUser + ", fromAttach: " + ignored);
        if (fromUser) {
            if (value.equals(currentVideoSizeString)) {
                return true;
            }
        } else {
            // The tip compares the old size with the new one, so it must run before
            // currentVideoSizeString is overwritten.
            showTipWhenResolutionConflict(value);
        }
        currentVideoSizeString = value;
        if (fromUser) {
            // Picking the default size again restores the default's frame rate for the frame rate
            // feature.
            String defaultValue = support.getDefaultValue();
            if (value.equals(SizeUtil.getSizeStringWithoutFps(defaultValue))) {
                conflictFps = SizeUtil.convertSizeStringToFps(defaultValue);
            }
        }

        if (persist || AppUtil.isSuperSlowMotionDisable(0)) {
            persist("persist_on_awhile", "high_speed_video_resolution_extension",
                    true, true, value);
        }
        if (request == null) {
            request = new SlowMotionResolutionRequest();
        }
        request.set(env, value, persist, fromUser, false);
        notifyConfigurationChanged(ignored, fromUser, "video_resolution_extension", value);
        return true;
    }

    /**
     * Shows a toast only when get has armed fpsTimesToShowTip and both size strings yield a size.
     * For example, multiple 8 moving from height 1080 to height 720 fills the placeholders with 8,
     * 1080 and 720.
     */
    private void showTipWhenResolutionConflict(@NonNull String targetModeString) {
        if (currentVideoSizeString == null || fpsTimesToShowTip == null) {
            return;
        }
        ResDef originMode = ResDef.from(currentVideoSizeString);
        ResDef targetMode = ResDef.from(targetModeString);
        boolean hasOriginModeHeight = originMode != null && originMode.getSize() != null;
        boolean hasTargetModeHeight = targetMode != null && targetMode.getSize() != null;
        if (hasOriginModeHeight && hasTargetModeHeight) {
            int fps = SecurityUtil.parseInt(fpsTimesToShowTip);
            Context context = env.getContext();
            String tipsContent = LocalizeUtil.getLocalizeString(context, R.string.slow_motion_resolution_conflict_tips,
                    fps, originMode.getSize().getHeight(), targetMode.getSize().getHeight());
            env.getPlatformService().getService(TipsPlatformService.class).showToast(tipsContent, TIPS_DURATION);
            Log.debug(TAG, "set: " + currentVideoSizeString);
        }
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Builds the menu entry, then adds the treasure box bubble text through ModeRequestHelper.
        UnfixedUiElements unfixedUiElements = (UnfixedUiElements) new UnfixedUiElements()
                .setIconId(R.drawable.ic_settings_menu_selector)
                .setTitleId(R.string.slow_motion_resolution_title)
                .setCategoryId(R.string.slow_motion_resolution_title)
                .setViewId(2131362394);

        return ModeRequestHelper.setTreasureBoxText(context, R.string.slow_motion_treasure_box_tpis_tips_bubble,
            unfixedUiElements);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Returns null unless support is a SlowMotionResolutionSupport; values are listed without
        // their frame rate.
        ValueSetInterface valueSetInterface = null;
        if (support instanceof SlowMotionResolutionSupport) {
            List<String> values = ((SlowMotionResolutionSupport) support).getSupportValuesWithoutFps();
            valueSetInterface = new ValueSet().setValues(values);
        }
        return valueSetInterface;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SLOW_MOTION_RESOLUTION;
    }

    /**
     * Limits the frame rate feature to the rates mapped to this resolution. conflictFps is
     * attached as special info at most once: it is reset to 0 after use, so the next call carries
     * none unless get, set or getValueWithSpecialInfo sets it again.
     */
    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(30);
        List<String> values;
        if (support instanceof SlowMotionResolutionSupport) {
            Map<String, List<String>> valueMap =
                    ((SlowMotionResolutionSupport) support).getSupportValueMap();
            values = valueMap.get(value);
        } else {
            values = new ArrayList<>(0);
        }

        ConflictParam conflictParam = new ConflictParam();
        conflictParam.setLimitedValueSet(new ValueSet().setValues(values));
        if (conflictFps != 0) {
            Log.debug(TAG, "conflictFps=" + conflictFps);
            conflictParam.specialInfo(String.valueOf(conflictFps));
            conflictFps = 0;
        }
        conflictParams.put(FeatureId.SLOW_MOTION_SETTING_FPS, conflictParam);
        return conflictParams;
    }

    /**
     * Maps an fps multiple to a supported resolution, persists it without its frame rate and
     * returns it, or returns null. When a current size exists and differs, it arms the conflict
     * tip and records the resolution's frame rate unless that rate is 30; otherwise it clears the
     * tip.
     */
    private String getValueWithSpecialInfo(String fpsTimes) {
        String resolution = convertFpsTimesToResolution(fpsTimes, support.getSupportValues());
        if (resolution != null) {
            String defaultValue;
            defaultValue = SizeUtil.getSizeStringWithoutFps(resolution);
            persist("persist_on_awhile", "high_speed_video_resolution_extension", true, true, defaultValue);

            if (this.currentVideoSizeString != null && !defaultValue.equals(this.currentVideoSizeString)) {
                // need show tips when resolution conflict
                fpsTimesToShowTip = fpsTimes;
                int fps = SizeUtil.convertSizeStringToFps(resolution);
                if (fps != 30) {
                    conflictFps = fps;
                }
            } else {
                fpsTimesToShowTip = null;
            }
            return defaultValue;
        } else {
            fpsTimesToShowTip = null;
            return null;
        }
    }

    /**
     * Turns a multiple of 30 fps into a frame rate and returns the first supported value whose
     * rate matches. For example, "16" gives 480 fps. Any other string leaves fps at 0 and yields
     * null, as does a list with no match.
     */
    private static String convertFpsTimesToResolution(String fpsTimes, List<String> values) {
        int fps = 0;
        switch (fpsTimes) {
            case "4":
                fps = 30 * 4;
                break;
            case "8":
                fps = 30 * 8;
                break;
            case "16":
                fps = 30 * 16;
                break;
            case "32":
                fps = 30 * 32;
                break;
            case "64":
                fps = 30 * 64;
                break;
            case "128":
                fps = 30 * 128;
                break;
            case "256":
                fps = 30 * 256;
                break;
            default:
                break;
        }

        if (fps > 0) {
            for (String value : values) {
                // The recommend marker is removed before the frame rate is read; the caller strips
                // the frame rate from the returned string afterwards.
                String valueWithoutFps = SizeUtil.getResolutionWithoutRecommend(value);
                int currentFps = SizeUtil.convertSizeStringToFps(valueWithoutFps);
                if (currentFps == fps) {
                    return valueWithoutFps;
                }
            }
        }
        return null;
    }
}
