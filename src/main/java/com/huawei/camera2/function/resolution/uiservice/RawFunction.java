/*
 * Exposes RAW capture as an on/off camera feature. Attaching builds a RawApplier once and
 * subscribes to resolution changes, so the latest resolution key is kept in currentResolution.
 * set() passes a new value to the menu configuration, to a RawService that implements the
 * mode-change callback, and to the applier along with whether a new session is needed; it can also
 * store the value in preferences. get() reads that stored value back, but forces "off" when the
 * conflict says disabled or restore-default. attach must run before detach or set, since the
 * applier is only created there.
 */
package com.huawei.camera2.function.resolution.uiservice;

import java.util.List;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.PreferencesUtil;

import zoom.ZoomCapabilityManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RawFunction extends FunctionBase {
    private RawApplier rawApplier;
    private String currentResolution;
    /**
     * Only the post-change callback does anything: it records the key so getCurrentResolution
     * returns it. Until the first change the field stays null.
     */
    private ResolutionService.ResolutionCallback mOnResolutionChangedListener = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPostChangeResolution(String resolutionKey, boolean isFrontCamera) {
            currentResolution = resolutionKey;
        }

        @Override
        public void onPreChangeResolution(String resolutionKey, boolean isFrontCamera) {

        }

        @Override
        public void onRestartFirstPreviewArrived(boolean isFrontCamera) {

        }
    };

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // The applier is created once and then reused on later attaches.
        if (this.rawApplier == null) {
            this.rawApplier = new RawApplier(this);
        }
        this.rawApplier.attach();
        env.getPlatformService().getService(ResolutionService.class).addResolutionCallback(mOnResolutionChangedListener);
    }

    @Override
    public void detach(boolean isFullAuto) {
        super.detach(isFullAuto);
        // Relies on attach having run, since rawApplier is only created there.
        this.rawApplier.detach();
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.RAW;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Builds a fresh two-value list on every call; set() treats only "on" as open, so any
        // other value closes RAW.
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return "off";
        }
        // Falls back to "off" when nothing is stored.
        return PreferencesUtil.readRawStatus("off");
    }

    @Override
    public boolean set(@NonNull String value, boolean onlyChangeFunction, boolean isTakePicture, boolean needPersist) {
        MenuConfigurationService configurationService = env.getPlatformService().getService(MenuConfigurationService.class);
        if (configurationService != null) {
            // Sent under the "rawphoto_extension" key, and only when the menu configuration
            // service exists.
            notifyConfigurationChanged(needPersist, isTakePicture, "rawphoto_extension", value);
        }
        RawService service = env.getPlatformService().getService(RawService.class);
        // The RawService is told the mode only if it also implements the mode-change callback;
        // "on" maps to RAW_OPEN and anything else to RAW_CLOSE.
        if (service != null && service instanceof RawService.RawModeChangedCallback) {
            ((RawService.RawModeChangedCallback) service)
                    .onRawModeChanged("on".equals(value) ? RawService.RawMode.RAW_OPEN : RawService.RawMode.RAW_CLOSE);
        }
        // needPersist is passed to isNeedCreateSession as its second argument, so a persisting
        // call never asks for a new session.
        rawApplier.set(env, value, isNeedCreateSession(value, needPersist), needPersist);
        // Preferences are written only when onlyChangeFunction is true; otherwise the value is
        // applied without being stored.
        if (onlyChangeFunction) {
            PreferencesUtil.writeRawStatus(value);
        }
        return true;
    }


    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        boolean isSupport = true;
        // Checks only the back camera, whatever env is passed.
        if (!CameraUtil.isRawSupport(CameraUtil.getBackCameraCharacteristics())) {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * Returns false whenever the second flag is set or either wide aspect ratio (3:2 or 16:9) is
     * supported. Turning RAW on also skips the session when super resolution is on and the back
     * camera has the special RAW size. Example: value "off", flag false and neither wide ratio
     * supported gives true; value "on" with super resolution on and the special size supported
     * gives false.
     */
    private boolean isNeedCreateSession(String value, boolean isVolumeKeyChanged) {
        boolean isNeedCreateSession = true;
        if ("on".equals(value)) {
            ConflictParamInterface param = env.getUiService().getConflictParams(FeatureId.PHOTO_RESOLUTION, null);
            // Super resolution is read from the special info of the photo-resolution conflict.
            boolean isSuperZoomOpen = "special_info_super_resolution_on".equals(param.specialInfo());
            boolean isSupportSuperRaw = isSuperZoomOpen
                    && CameraUtilHelper.isSpecialRawSize(CameraUtil.getBackCameraCharacteristics());
            isNeedCreateSession = !(isVolumeKeyChanged || (isSuperZoomOpen && isSupportSuperRaw) ||
                                 CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported());
        } else {
            isNeedCreateSession = !(isVolumeKeyChanged || CameraUtil.isWide3to2Supported()
                             || CameraUtil.isWideSixteenToNineSupported());
        }
        return isNeedCreateSession;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        Map<FeatureId, ConflictParamInterface> conflictParams = null;
        // Only "on", on a camera with high-res capture, adds a conflict; otherwise null is
        // returned, meaning no conflicts.
        if ("on".equals(value)
                && ZoomCapabilityManager.isHighResCaptureSupported(env.getCharacteristics())){
            List<String> values = Arrays.asList("shutter", "focus");
            conflictParams = new HashMap<>();
            // Limits the volume key to the shutter and focus values while RAW is on.
            conflictParams.put(FeatureId.VOLUME_KEY, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(values)));
        }
        return conflictParams;
    }

    public String getCurrentResolution() {
        return currentResolution;
    }
}
