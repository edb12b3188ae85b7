/*
 * Exposes the portrait (bokeh/artistic effect) switch as an off/on feature. get picks the current
 * value from the conflict state, the persisted setting or a camera-dependent default. set turns
 * that value into vendor portrait request parameters on both the preview and capture flows, and on
 * some dual-camera devices into dual-sensor parameters as well. It can also show a toast, persist
 * the value and notify listeners. While the switch is on, getConflictParams tells other features
 * to restrict their flash, filter and volume-key choices.
 */
package com.huawei.camera2.function.beauty;

import shared.common.util.helper.LogHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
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
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortraitModeFunction extends FunctionBase {

    public PortraitModeFunction() {
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.PORTRAIT_MODE;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return BeautyCapabilityManager.isAvailable(getFeatureId(), env);
    }

    /**
     * A disabled or restore-default conflict state forces "off". Otherwise the persisted
     * artistic_effect value wins; if none is stored, the front camera uses the customized default
     * and the back camera defaults to "on".
     */
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        if (cpi.isDisabled() || cpi.isRestoreDefault()) {
            return "off";
        }
        String ret = read("persist_forever", "artistic_effect", true, true, null);
        return ret == null ? (env.isFrontCamera() ? CustomConfigurationUtil.getPortraitMode() : "on") : ret;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    /**
     * Both values share one icon and differ only in their accessibility description, whose wording
     * depends on isDmSupported.
     */
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements uiElements = new FixedUiElements();
        UiElement element;

        element = new UiElement().setValue("off").setIconId(R.drawable.ic_artistic_effect_basic)
            .setDescId(CustomConfigurationUtil.isDmSupported() ?
                R.string.accessibility_enable_artistic_bokeh : R.string.accessibility_enabled_bokeh);

        uiElements.add(element);

        element = new UiElement().setValue("on").setIconId(R.drawable.ic_artistic_effect_basic)
            .setDescId(CustomConfigurationUtil.isDmSupported() ?
                R.string.accessibility_disabled_artistic_bokeh : R.string.accessibility_disable_bokeh);

        uiElements.add(element);

        uiElements.setViewId(R.id.feature_portrait_mode);
        return uiElements;
    }

    /**
     * Any value other than "on" is treated as off, and the preview and capture flows receive the
     * same bytes. Always returns true.
     */
    @Override
    public boolean set(@NonNull String value, boolean isInner, boolean animation, boolean isSupportCameraApi) {
        boolean enableBokeh = "on".equals(value);
        // Dual-sensor mode applies only when primary single reprocess is supported and portrait
        // aperture levels are not; in that case HUAWEI_DUAL_SENSOR_MODE is 3 when on and 0 when
        // off.
        boolean isDualSensorMode = CameraUtil.isDualCameraPrimarySingleReprocessSupported(env.getCharacteristics())
                && !CameraUtil.isCameraPortraitApertureLevelSupported(env.getCharacteristics());
        if (isDualSensorMode) {
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE,
                    enableBokeh ? (byte) 3 : (byte) 0);
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE,
                    enableBokeh ? (byte) 3 : (byte) 0);
        }
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) (enableBokeh ? 1 : 0));
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) (enableBokeh ? 1 : 0));
        LogHelper.refreshCaptureParameters(env, null);

        Context context = env.getContext();
        // The animation flag also decides whether a toast is shown. Its text depends on the new
        // value and on isDmSupported, and it is shown under the tag beauty_artistic_toast with
        // duration 3000.
        if (animation) {
            TipsPlatformService tipsService = this.env.getPlatformService().getService(TipsPlatformService.class);
            String string = "on".equals(value) ?
                    context.getString(CustomConfigurationUtil.isDmSupported() ?
                            R.string.artistic_bokeh_enabled : R.string.bokeh_enabled) :
                    context.getString(CustomConfigurationUtil.isDmSupported() ?
                            R.string.artistic_bokeh_disabled : R.string.bokeh_disabled);

            tipsService.showToast(string, "beauty_artistic_toast", 3000);
        }
        // Only inner changes are persisted to artistic_effect, which get reads back on later
        // calls.
        if (isInner) {
            persist("persist_forever", "artistic_effect", true, true, value);
        }
        // In the smart beauty mode, with an Activity context, the stored smart assistant zoom is
        // reset to "0" on every change.
        if ("com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(this.env.getModeName())
                && context instanceof Activity) {
            PreferencesUtil.writeSmartAssistantZoom((Activity) context, "0");
        }
        // Listeners are notified under both the portrait_mode and artistic_effect keys with the
        // same value.
        notifyConfigurationChanged(isSupportCameraApi, animation, "portrait_mode", value);
        notifyConfigurationChanged(isSupportCameraApi, animation, "artistic_effect", value);
        return true;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Only "on" creates conflicts; any other value returns null.
        if ("on".equals(value)) {
            Map<FeatureId, ConflictParamInterface> params = new HashMap<>(30);
            // Flash is disabled and hidden, while the filter effect toggle is only disabled.
            params.put(FeatureId.FLASH, new ConflictParam().disable().hide());
            params.put(FeatureId.FILTER_EFFECT_TOGGLE, new ConflictParam().disable());
            // Front soft flash is also disabled and hidden, but only in back-for-front capture
            // state.
            if (AppUtil.isBackForFrontCaptureState()) {
                params.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable().hide());
            }

            // When the front camera supports dual cameras and is currently in use, the volume key
            // is limited to the shutter and focus values.
            if (CameraUtil.isDualCameraSupported(CameraUtil.getFrontCameraCharacteristics()) && env.isFrontCamera()) {
                final List<String> allowedValues = Arrays.asList(new String[] { "shutter", "focus" });
                params.put(FeatureId.VOLUME_KEY, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(allowedValues)));
            }

            return params;
        }
        return null;
    }
}
