/*
 * Turns sensor HDR on or off for the current camera and shows a scene tip while the sensor reports
 * a high-contrast scene. attach reads the starting state through get and registers on the event
 * bus. Each set call writes the HDR mode byte to both the capture and preview flows when needed,
 * then adds or removes the preview result callback that drives the hint. It also notifies
 * listeners and stores the value under "front_hdr". showHint and hideHint share lastHintStatus, so
 * the tip changes only when the reported status changes, and detach clears the resume flag so the
 * next set applies the mode again.
 */
package com.huawei.camera2.function.fronthdr;

import outlined.shared.common.helper.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SensorHdrFunction extends FunctionBase {
    private static final String TAG = SensorHdrFunction.class.getSimpleName();
    /**
     * Both values are compared with the HUAWEI_SENSOR_HDR_HINT byte in each preview result and
     * stored in lastHintStatus.
     */
    private static final int IN_HIGH_CONTRAST_STATUS = 1;
    private static final int NOT_IN_HIGH_CONTRAST_STATUS = 0;
    /**
     * A supported list with fewer than two entries counts as empty, which changes how set applies
     * values.
     */
    private static final int SENSOR_HDR_SUPPORTED_MIN_LENGTH = 2;

    private int lastHintStatus = NOT_IN_HIGH_CONTRAST_STATUS; // 0: not in high contrast scenario, 1: in high contrast scenario

    private boolean isSensorHdrOpened = false;
    /**
     * Cleared in detach, so the first set after it pushes the current mode to the flows again.
     */
    private boolean isResumed = false;
    /**
     * Follows the sticky anti-color background event and selects the white animation files in
     * getUiElements.
     */
    private boolean isAntiColorBlackBg = false;
    /**
     * Registered on the preview flow only while isSensorHdrOpened is true, through
     * resolveHintCallback.
     */
    private CameraCaptureSession.CaptureCallback showHintCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Byte highContrastStatus = result.get(CaptureResultEx.HUAWEI_SENSOR_HDR_HINT);
            // A result without the hint key is skipped, so the tip stays as it was.
            if (highContrastStatus == null) {
                return;
            }

            // The Byte is unboxed and compared with the ints: 1 shows the tip, 0 hides it, and any
            // other value only logs.
            if (highContrastStatus == IN_HIGH_CONTRAST_STATUS) {
                showHint();
            } else if (highContrastStatus == NOT_IN_HIGH_CONTRAST_STATUS) {
                hideHint();
            } else {
                Log.debug(TAG, "onCaptureCompleted: Ignore this case.");
            }
        }
    };

    private void hideHint() {
        // Result callbacks call this for every frame that reports 0, and detach calls it too, so
        // the guard hides the tip only once per shown hint. The text matches the one showHint
        // picks.
        if (lastHintStatus == IN_HIGH_CONTRAST_STATUS) {
            int stringId = CameraUtil.isHdrPro(env.getCharacteristics()) ? R.string.scene_tips_hdr_pro : R.string.scene_tips_ai_hdr;
            TipsPlatformService service = env.getPlatformService().getService(TipsPlatformService.class);
            service.hideHint(env.getContext().getString(stringId));
            lastHintStatus = NOT_IN_HIGH_CONTRAST_STATUS;
        }
    }

    private boolean isSensorHdrSupportedListEmpty() {
        int[] modes = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_SENSOR_HDR_SUPPORTED_LIST);
        // For example, a list of length 1 or a missing key both return true.
        if (modes == null || modes.length < SENSOR_HDR_SUPPORTED_MIN_LENGTH) {
            return true;
        }
        return false;
    }

    private void resolveHintCallback() {
        // Runs after every set. When HDR is off, it also hides any visible tip, because no further
        // results would reach the callback to hide it.
        if (isSensorHdrOpened) {
            env.getMode().getPreviewFlow().addCaptureCallback(showHintCallback);
        } else {
            env.getMode().getPreviewFlow().removeCaptureCallback(showHintCallback);
            hideHint();
        }
    }

    /**
     * Any value other than "on" gives the disabled text. For example, an HDR Pro camera with wide
     * angle supported and value "on" gives hdr_pro_disable_wide_angle.
     */
    private void resolveShowTips(String value) {
        String tips;
        boolean isWideAngle = env.getPlatformService().getService(OpticalZoomSwitchService.class).isSupportWideAngle();
        if (CameraUtil.isHdrPro(env.getCharacteristics())) {
            tips = env.getContext().getString(isWideAngle ? R.string.hdr_pro_disable_wide_angle : R.string.front_hdr_enabled);
            String disableTips = env.getContext().getString(R.string.front_hdr_disabled);
            tips = !"on".equals(value) ? disableTips : tips;
        } else {
            tips = env.getContext().getString(isWideAngle ? R.string.aihdr_disable_wide_angle : R.string.ai_hdr_enabled);
            String disableTips = env.getContext().getString(R.string.ai_hdr_disabled);
            // Only the non-Pro branch passes both texts through LocalizeUtil for local text
            // direction.
            tips = LocalizeUtil.getStringInLocalDirection(tips);
            disableTips = LocalizeUtil.getStringInLocalDirection(disableTips);
            tips = !"on".equals(value) ? disableTips : tips;
        }
        TipsPlatformService tipsService = env.getPlatformService().getService(TipsPlatformService.class);
        // The toast is tagged "front_hdr_toast" and shown with a duration argument of 3000.
        tipsService.showToast(tips, "front_hdr_toast", 3000);
    }

    private void setSensorHdrMode() {
        // Capture and preview get the same byte, 1 when opened and 0 otherwise, so preview frames
        // and still captures use the same sensor HDR mode.
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE, isSensorHdrOpened ? (byte) 1 : (byte) 0);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE, isSensorHdrOpened ? (byte) 1 : (byte) 0);
        LogHelper.capturePreview(env, null);
    }

    private void showHint() {
        // Mirrors hideHint: each frame that reports 1 calls this, but the tip is shown only when
        // coming from the not-high-contrast state.
        if (lastHintStatus == NOT_IN_HIGH_CONTRAST_STATUS) {
            int stringId = CameraUtil.isHdrPro(env.getCharacteristics()) ? R.string.scene_tips_hdr_pro : R.string.scene_tips_ai_hdr;
            TipsPlatformService service = env.getPlatformService().getService(TipsPlatformService.class);
            service.showHint(env.getContext().getString(stringId));
            lastHintStatus = IN_HIGH_CONTRAST_STATUS;
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        this.env = environment;

        // Sets the state from storage or the camera default before any set call, so the first set
        // after resume has a value to apply.
        isSensorHdrOpened = "on".equals(get(ConflictParamInterface.EMPTY_CONFLICT_PARAM));
        // The subscriber method is sticky, so the last anti-color background event is delivered
        // when registration happens.
        this.env.getBus().register(this);
    }

    @Override
    public void detach(boolean isSwitchCamera) {
        super.detach(isSwitchCamera);
        // Forces set to apply the mode again after the next resume. The tip is hidden because this
        // function stops receiving events.
        isResumed = false;
        hideHint();
        env.getBus().unregister(this);
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A disabled conflict forces "off" without reading storage.
        if (conflictParam.isDisabled()) {
            return "off";
        }

        String level       = "persist_forever";
        boolean persist = true;
        boolean isAbsolute  = false;
        String defaultValue = null;
        String key = "front_hdr";
        // Restore-default skips the stored value and falls through to the defaults. The level and
        // key must match those used by persist in set.
        String value = conflictParam.isRestoreDefault() ? null : read(level, key, persist, isAbsolute, defaultValue);
        if (value == null) {
            // With no stored value, the front camera defaults to "on", while the back camera uses
            // the customization default.
            if (env.isFrontCamera()) {
                value = "on";
            } else {
                value = CustUtil.getBackSensorHdrDefaultValue();
            }
        }
        return value;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Conflicts apply only to the value "on" on a non-front camera. In every other case there
        // are none.
        if (!"on".equals(value) || env.isFrontCamera()) {
            return null;
        }
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);
        // If the camera reports configurations, video resolution is limited to them. Otherwise an
        // empty map is returned instead of null.
        String [] sensorHdrConfigurations = CameraUtilHelper.getSensorHdrSupportConfigurations(env.getCharacteristics());
        if (sensorHdrConfigurations != null) {
            conflicts.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList(sensorHdrConfigurations)))
                    .persist());
        }
        return conflicts;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SENSOR_HDR;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context operatingContext) {
        boolean isHdrPro = CameraUtil.isHdrPro(env.getCharacteristics());

        // On an anti-color black background the white animations are used. Both pairs follow the
        // same off/on direction.
        String onToOff = isAntiColorBlackBg ? "sensor_hdr_white_on_off.json" : "sensor_hdr_out.json";
        String offToOn = isAntiColorBlackBg ? "sensor_hdr_white_off_on.json" : "sensor_hdr_in.json";

        return new FixedUiElements()
                    .add(new UiElement()
                            .setValue("off")
                            .setAnimationPath(onToOff)
                            .setIconId(isHdrPro ? R.string.front_hdr_disabled : R.string.ai_hdr_disabled)
                            .setDescId(isHdrPro ? R.string.front_hdr_disabled : R.string.ai_hdr_disabled))
                    .add(new UiElement()
                            .setValue("on")
                            .setAnimationPath(offToOn)
                            .setIconId(isHdrPro ? R.string.front_hdr_enabled : R.string.ai_hdr_enabled)
                            .setDescId(isHdrPro ? R.string.front_hdr_enabled : R.string.ai_hdr_enabled))
                    .setViewId(R.id.feature_sensor_hdr);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Both the camera capability and the customization flag equal to 1 are required.
        return CameraUtil.isCameraSensorHdrSupported(environment.getCharacteristics())
                && CustomConfigurationUtilHelper.getSensorHdrEnable() == 1;
    }

    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // The UI is refreshed only when the background state actually changes.
        if (isAntiColorBlackBg != event.isAntiBackground()) {
            isAntiColorBlackBg = event.isAntiBackground();
            env.getUiService().updateFeature(FeatureId.SENSOR_HDR);
        }
    }

    @Override
    public boolean set(@NonNull String value, boolean isPersistent, boolean fromUser, boolean requestRender) {
        // Applies the state held from attach or an earlier set, not the incoming value.
        if (!isResumed) { // apply the hdr mode once after resuming
            LogHelper.appendAndLog(LogHelper.newBuilder("set hdr mode when resuming, isSensorHdrOpened: "), isSensorHdrOpened, TAG);
            setSensorHdrMode();
            isResumed = true;
        }

        boolean isEmpty = isSensorHdrSupportedListEmpty();
        // When the supported list is empty, every call applies the new value, whether or not it
        // came from the user.
        if (isEmpty) {
            isSensorHdrOpened = "on".equals(value);
            LogHelper.appendAndLog(LogHelper.newBuilder("set sensor hdr when ability is empty, isSensorHdrOpened: "), isSensorHdrOpened, TAG);
            setSensorHdrMode();
        }

        if (fromUser) {
            // When the list is not empty, only user calls change the stored state. Other calls
            // leave isSensorHdrOpened as it is.
            if (!isEmpty) {
                isSensorHdrOpened = "on".equals(value);
                LogHelper.appendAndLog(LogHelper.newBuilder("sensor hdr set from user, isSensorHdrOpened: "), isSensorHdrOpened, TAG);
                setSensorHdrMode();
            }

            // Every user change shows the toast, even when the list is empty.
            resolveShowTips(value);
        }
        // Runs on every call, so callback registration always matches isSensorHdrOpened.
        resolveHintCallback();

        notifyConfigurationChanged(requestRender, fromUser, "front_hdr", value);

        // Uses the same level and key that get reads from.
        if (isPersistent) {
            String level       = "persist_forever";
            boolean persist = true;
            boolean isAbsolute  = false;
            String key = "front_hdr";
            persist(level, key, persist, isAbsolute, value);
        }
        return true;
    }
}
