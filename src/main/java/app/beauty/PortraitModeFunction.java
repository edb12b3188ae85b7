/*
 * Exposes an on/off portrait mode feature. get resolves the value from conflict state, the
 * persisted artistic_effect preference or a camera-side default. set writes the portrait flag, and
 * on some dual-camera devices a dual sensor mode, into capture and preview flows. It then may show
 * a toast, persist the value and notify listeners under two keys. getConflictParams lists the
 * features that portrait mode disables or limits while it is on.
 */
package app.beauty;

import app.ui.VendorKeys;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class PortraitModeFunction extends FunctionBase {
    /**
     * Disabled and restore-default conflicts both force "off" without reading the preference.
     */
    @Override
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        boolean bl2 = conflictParamInterface.isDisabled();
        if (bl2 || conflictParamInterface.isRestoreDefault()) {
            return "off";
        }
        String value = this.read("persist_forever", "artistic_effect", true, true, null);
        if (value != null) return value;
        // With nothing persisted, the back camera defaults to "on" and the front camera to the
        // configured portrait mode value.
        value = !this.env.isFrontCamera() ? "on" : CustomConfigurationUtil.getPortraitMode();
        return value;
    }

    /**
     * Any value but exactly "on" returns null, so "off" or unexpected strings impose no conflicts.
     */
    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String object) {
        if (!"on".equals(object)) return null;
        HashMap<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        map.put(FeatureId.FLASH, new ConflictParam().disable().hide());
        map.put(FeatureId.FILTER_EFFECT_TOGGLE, new ConflictParam().disable());
        // The front soft flash is disabled and hidden only in back-for-front capture state.
        if (AppUtil.isBackForFrontCaptureState()) {
            map.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable().hide());
        }
        // The volume key is limited to shutter and focus only when the front camera supports dual
        // camera and is the current camera.
        if (!CameraUtil.isDualCameraSupported(CameraUtil.getFrontCameraCharacteristics())) return map;
        if (!this.env.isFrontCamera()) return map;
        map.put(FeatureId.VOLUME_KEY, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("shutter", "focus"))));
        return map;
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.PORTRAIT_MODE;
    }

    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Both options share one icon; only their description ids change, depending on DM support.
        return new FixedUiElements().add(new UiElement().setValue("off").setIconId(2131231432).setDescId(CustomConfigurationUtil.isDmSupported() ? 2131886192 : 2131886201)).add(new UiElement().setValue("on").setIconId(2131231432).setDescId(CustomConfigurationUtil.isDmSupported() ? 2131886181 : 2131886178)).setViewId(2131362366);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        return BeautyFeatureSupport.isFeatureSupported(FeatureId.PORTRAIT_MODE, functionEnvironmentInterface);
    }

    @Override
    public final boolean set(@NonNull String string, boolean bl, boolean bl2, boolean bl3) {
        // Any string other than "on" is applied as off.
        boolean bl4 = "on".equals(string);
        // The dual sensor mode is written only when dual primary single reprocess is supported and
        // portrait aperture level is not, as byte 3 for on and 0 for off.
        boolean bl5 = CameraUtil.isDualCameraPrimarySingleReprocessSupported(this.env.getCharacteristics());
        bl5 = bl5 && !CameraUtil.isCameraPortraitApertureLevelSupported(this.env.getCharacteristics());
        if (bl5) {
            this.env.getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.dualSensorMode, (bl4 ? (byte)3 : (byte)0));
            this.env.getMode().getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.dualSensorMode, (bl4 ? (byte)3 : (byte)0));
        }
        this.env.getMode().getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.portraitMode, (byte)(bl4 ? 1 : 0));
        this.env.getMode().getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.portraitMode, (byte)(bl4 ? 1 : 0));
        // Runs after both flows carry the new portraitMode byte.
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        Context context = this.env.getContext();
        // When bl2 is true a toast is shown under the beauty_artistic_toast tag; its text id
        // depends on the value and on DM support.
        if (bl2) {
            TipsPlatformService tipsPlatformService = this.env.getPlatformService().getService(TipsPlatformService.class);
            int n = "on".equals(string) ? (CustomConfigurationUtil.isDmSupported() ? 2131886499 : 2131886575) : (CustomConfigurationUtil.isDmSupported() ? 2131886498 : 2131886573);
            tipsPlatformService.showToast(context.getString(n), "beauty_artistic_toast", 3000);
        }
        if (bl) {
            this.persist("persist_forever", "artistic_effect", true, true, string);
        }
        // Smart beauty mode also resets the smart assistant zoom preference to "0", which requires
        // an Activity context.
        if ("com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(this.env.getModeName()) && context instanceof Activity) {
            PreferencesUtil.writeSmartAssistantZoom((Activity)context, "0");
        }
        // Listeners are notified under both portrait_mode and artistic_effect, with bl3 and bl2
        // passed through.
        this.notifyConfigurationChanged(bl3, bl2, "portrait_mode", string);
        this.notifyConfigurationChanged(bl3, bl2, "artistic_effect", string);
        return true;
    }
}
