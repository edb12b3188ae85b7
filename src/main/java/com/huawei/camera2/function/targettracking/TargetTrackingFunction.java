/*
 * Exposes target tracking as an on/off setting: it decides device support and per-session
 * availability, lists values and UI, and declares conflicting features. Each value it receives is
 * passed to a TargetTrackingExtension, created on the first set and reused afterwards. Values are
 * stored under "persist_on_awhile", with one key for single-capture modes and another for all
 * other mode types, and get reads them back unless a conflict forces "off". Native libraries are
 * loaded at most once per process, and the result is cached for every instance.
 */
package com.huawei.camera2.function.targettracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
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
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Target tracking function - contains base logic of target tracking function
 * This function is disabled when frontcamera preview
 */
public class TargetTrackingFunction extends FunctionBase
{
    private static final String TRACKING_SO_FROM_LIB_ARM       = "track";
    private static final String TARGETTRACKING_SO_FROM_LIB_ARM = "TargetTracking";
    private static final String TAG                            = "TargetTrackingFunction";
    /**
     * Null until the first library check; afterwards it holds the cached result for all instances.
     */
    private static Boolean isLibExist;
    private TargetTrackingExtension targetTrackingRequest;

    /**
     * Tries both libraries even if the first fails; either failure yields false. The result is
     * cached, so a failed load is not retried.
     */
    private static boolean checkAndLoadLib()
    {
        if (isLibExist != null)
        {
            return isLibExist;
        }

        isLibExist = true;
        try
        {
            Util.loadLibrary(TARGETTRACKING_SO_FROM_LIB_ARM);
        }
        catch (Error error)
        {
            isLibExist = false;
            Log.error(TAG, "load library " + TARGETTRACKING_SO_FROM_LIB_ARM + " error:" + error.getMessage());
        }

        try
        {
            Util.loadLibrary(TRACKING_SO_FROM_LIB_ARM);
        }
        catch (Error error)
        {
            isLibExist = false;
            Log.error(TAG, "load library " + TRACKING_SO_FROM_LIB_ARM + " error:" + error.getMessage());
        }
        return isLibExist;
    }

    /**
     * if is support 3D/4D motion detect
     *
     * @param characteristics The configured characteristics
     * @return is support 3D/4D motion detect
     */
    private boolean isSupportMotionDetect(SilentCameraCharacteristics characteristics)
    {
        if (characteristics == null)
        {
            return false;
        }
        // Counts as support only when the key is present and equals 1; such cameras disable this
        // function in isAvailable and isDeviceSupport.
        Byte trackingSupport = characteristics.get(CameraCharacteristicsEx.HUAWEI_4D_TRACKING_SUPPORT);
        return trackingSupport != null && trackingSupport == (byte) 0x01;
    }

    /**
     * Reset the state of the function.
     */
    @Override
    public void detach(boolean always)
    {
        super.detach(always);

        // Switches the extension off, which removes its view and callbacks, stops tracking and
        // destroys native state.
        targetTrackingRequest.set(env, "off", false, false, false);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam)
    {
        //if disabled or restoreDefault, return default value
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault())
        {
            return "off";
        }

        // Single-capture modes use the photo key, and every other mode type uses the video key;
        // set picks the key the same way.
        String key = null;
        if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE)
        {
            key = "target_tracking_extension_photo";
        }
        else
        {
            key = "target_tracking_extension_video";
        }
        // Reads the stored value for the mode's key under "persist_on_awhile", falling back to
        // "off".
        return this.read("persist_on_awhile", key,true,true,"off");
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value)
    {
        // While on, touch capture and smile capture are restored to default and persisted, and the
        // volume key is limited to shutter or zoom; for "off" no conflicts are declared.
        if ("on".equals(value))
        {
            Map<FeatureId, ConflictParamInterface> conflictedParams = new HashMap<>(0);
            ConflictParam conflictParam;

            conflictParam = new ConflictParam();
            conflictParam.restoreDefault().persist();
            conflictedParams.put(FeatureId.TOUCH_CAPTURE, conflictParam);

            conflictParam = new ConflictParam();
            conflictParam.restoreDefault().persist();
            conflictedParams.put(FeatureId.SMILE_CAPTURE, conflictParam);

            conflictParam = new ConflictParam();
            conflictParam.setLimitedValueSet(new ValueSet().setValues(Arrays.asList("shutter", "zoom")));
            conflictedParams.put(FeatureId.VOLUME_KEY, conflictParam);

            return conflictedParams;
        }
        else
        {
            return null;
        }
    }

    @Override
    @NonNull
    public FeatureId getFeatureId()
    {
        return FeatureId.TARGET_TRACKING;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet()
    {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context)
    {
        return new FixedUiElements()
                .add(new UiElement().setValue("on"))
                .add(new UiElement().setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_object_tracking)
                .setTitleId(R.string.pref_target_tracking_title_379)
                .setRemarkId(R.string.Other_Settings_ObjectTrackTips)
                .setViewId(R.id.feature_target_tracking);
    }

    /**
     * Get if the function is available.
     *
     * @param functionEnvironmentInterface function environment interface
     * @return true if the function is available.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface)
    {
        // Cheap checks run first, so the libraries are loaded only when every other condition
        // passes: main entry, not algorithm arch 2, post-processing supported, enabled by
        // configuration, no motion-detect support and not the front camera.
        if (!functionEnvironmentInterface.isEntryMain())
        {
            return false;
        }

        if (Util.isAlgoArch2())
        {
            return false;
        }

        SilentCameraCharacteristics configuredCharacteristics = functionEnvironmentInterface.getCharacteristics();
        if (!PostProcessUtil.isPostProcessSupported(configuredCharacteristics))
        {
            return false;
        }

        if (!CustomConfigurationUtilHelper.isSupportedTargetTracking())
        {
            return false;
        }

        if (isSupportMotionDetect(configuredCharacteristics))
        {
            return false;
        }

        if (functionEnvironmentInterface.isFrontCamera())
        {
            return false;
        }

        return checkAndLoadLib();
    }

    /**
     * Get if the device supports the function.
     *
     * @param functionEnvironmentInterface function environment interface
     * @return true if the device supports the function.
     */
    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface)
    {
        // Unlike isAvailable, this checks motion-detect support on both the back and the front
        // camera, and either one rules the device out.
        if (!CustomConfigurationUtilHelper.isSupportedTargetTracking())
        {
            return false;
        }

        if (Util.isAlgoArch2())
        {
            return false;
        }
        // when rear camera support 3D/4D motion detect  front camera preview
        // need disable this function
        if (isSupportMotionDetect(CameraUtil.getBackCameraCharacteristics())
            || isSupportMotionDetect(CameraUtil.getFrontCameraCharacteristics()))
        {
            return false;
        }
        return checkAndLoadLib();
    }

    /**
     * Set the value to the function.
     *
     * @param value          new value.
     * @param isLimited      if the value is limited.
     * @param needStore      if the value should be stored.
     * @param waitForExecute if the listener should be notified before this function.
     * @return true if the value set successfully.
     */
    @Override
    public boolean set(@NonNull String value, boolean isLimited, boolean needStore, boolean waitForExecute)
    {
        // The extension is built with its no-argument constructor on the first set and kept for
        // later calls and for detach.
        if (targetTrackingRequest == null)
        {
            targetTrackingRequest = new TargetTrackingExtension();
        }
        targetTrackingRequest.set(env, value, isLimited, needStore, waitForExecute);
        String key ;
        if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE)
        {
            key = "target_tracking_extension_photo";
        }
        else
        {
            key = "target_tracking_extension_video";
        }
        // The value is persisted only for a limited set; listeners are notified in every case.
        if (isLimited)
        {
            this.persist("persist_on_awhile", key, true, true, value);
        }
        notifyConfigurationChanged(waitForExecute, needStore, key, value);
        return true;
    }
}
