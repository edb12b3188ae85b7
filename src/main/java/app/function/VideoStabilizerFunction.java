/*
 * Exposes video stabilization as a camera feature: it works out the current value, applies it to
 * capture requests, and reports when the feature is offered. attach caches whether the configured
 * stabilization option is nonzero. That flag then gates reading and writing the persisted value in
 * get and set, and whether getUiElements returns a menu item, so attach must run before them.
 * Util.isAlgoArch1 picks between two request schemes: vendor EIS keys with three values, or the
 * standard stabilization mode with two. getSupportedValueSet, get, set and isAvailable each branch
 * on it the same way.
 */
package app.function;

import com.huawei.camera.R;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.Util;

import app.ui.VendorKeys.CameraCapabilityKeys;
import app.ui.VendorKeys.CaptureMetadataKeys;

import java.util.Arrays;
import java.util.List;

import unnamed.PathJoiner;

public final class VideoStabilizerFunction extends FunctionBase
{
    /**
     * True when the configured option value is nonzero; set once in attach.
     */
    private boolean videoStabEnabled;
    
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface fei)
    {
        super.attach(fei);
        // Option value 0 disables persistence and the menu item, and any other value enables them;
        // get also treats value 1 as blocking the default-on capability.
        videoStabEnabled = CustomConfigurationUtilHelper.getVideoStabOptionValue(AppUtil.getContext()) != 0;
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("needShowOption="), videoStabEnabled, "VideoStabilizerFunction");
    }
    
    @Override
    @NonNull
    public final FeatureId getFeatureId()
    {
        return FeatureId.VIDEO_STABILIZER;
    }
    
    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface cpi)
    {
        // A disabled conflict state reports off before any stored value is looked at.
        if (cpi.isDisabled())
            return "off";
        
        String value = null;
        // A stored value is skipped when restoring defaults or when the option is off, so control
        // falls through to the computed default below.
        if (!cpi.isRestoreDefault() && videoStabEnabled)
            value = read("persist_forever", "video_stabilization", null);
        
        if (value != null)
            return value;
        
        boolean isDefaultOn = false;
        // With isOnlyPersistStatus the back camera is used instead of the current environment's
        // camera.
        SilentCameraCharacteristics chars = isOnlyPersistStatus
            ? CameraUtil.getBackCameraCharacteristics()
            : env.getCharacteristics();
        
        // Default under the vendor scheme: if the limited set is [half_on, off], on is missing and
        // half_on is present, so half_on is returned; with no limited set, or one holding on, the
        // default is on.
        if (Util.isAlgoArch1())
        {
            ValueSetInterface limitedValueSet = cpi.getLimitedValueSet(true);
            if (limitedValueSet == null)
                return "on";
            List<String> supportedValues = limitedValueSet.getValues();
            if (!supportedValues.contains("on") && supportedValues.contains("half_on"))
                return "half_on";
            return "on";
        }
        else
        {
            // Example: with the default-on capability present, option value 2 gives on and option
            // value 1 gives off; missing characteristics also give off.
            if (chars != null
                && chars.isCapabilitySupported(CameraCapabilityKeys.hwVideoStabilizationDefaultOn)
                && CustomConfigurationUtilHelper.getVideoStabOptionValue(
                        AppUtil.getContext()) != 1)
                isDefaultOn = true;
        }
        return isDefaultOn ? "on" : "off";
    }
    
    @Override
    public final boolean set(@NonNull String value, boolean abandoned, boolean needStore, boolean disableStore)
    {
        // The value is persisted only when abandoned is true and the option is enabled.
        if (abandoned && videoStabEnabled)
            persist("persist_forever", "video_stabilization", value);
        Log.info("VideoStabilizerFunction", androidx.activity.result.MessageLog.builderOf("set value=", value, "; isOnlyPersistStatus=")
                .append(isOnlyPersistStatus).append("; isAlgoArch1=").append(Util.isAlgoArch1()).toString());
        // When only the persisted status matters, no request parameters are touched and the call
        // still reports success.
        if (isOnlyPersistStatus)
            return true;
        if (Util.isAlgoArch1())
        {
            // Mapping: on gives preview EIS 1 and EIS mode 1, half_on gives preview EIS 0 and EIS
            // mode 1, and off gives 0 for both; the same pair goes to both the preview and capture
            // flows.
            boolean enableEIS = !"off".equals(value);
            boolean enableEISPreview = "on".equals(value);
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.mediatekPreviewEis, enableEISPreview ? 1 : 0);
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.mediatekEisMode, enableEIS ? 1 : 0);
            env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.mediatekPreviewEis, enableEISPreview ? 1 : 0);
            env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.mediatekEisMode, enableEIS ? 1 : 0);
            // Runs only after both flows hold the new parameters.
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
            return true;
        }
        // Any value but on, including half_on, sets CONTROL_VIDEO_STABILIZATION_MODE to 0 (OFF);
        // on sets 1 (ON).
        boolean videoStabOn = "on".equals(value);
        if (videoStabOn)
        {
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 1);
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 1);
        }
        else
        {
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
            env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
        }
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        return true;
    }
    
    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context)
    {
        // No menu item is offered unless the option was enabled in attach.
        if (videoStabEnabled)
        {
            return PathJoiner.applyKeyValue("on", new FixedUiElements())
                    .add(new UiElement().setValue("on"))
                    .setIconId(R.drawable.ic_menu_stabilizer)
                    .setTitleId(R.string.video_stabilizer_short)
                    .setRemarkId(R.string.hw_settings_feature_introduction_video_stabilization)
                    .setViewId(R.id.item_video_stabilization);
        }
        return null;
    }
    
    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet()
    {
        // The value lists match what set handles on each scheme; half_on exists only with the
        // vendor EIS keys.
        return Util.isAlgoArch1()
                ? new ValueSet()
                        .setValues(Arrays.asList(new String[] {"on", "half_on", "off"}))
                : new ValueSet()
                        .setValues(Arrays.asList(new String[] {"on", "off"}));
    }
    
    @Override
    public final boolean isAvailable(@Nullable FunctionEnvironmentInterface fei)
    {
        // Both schemes need configured support and anti-shake on the current camera; the vendor
        // scheme also limits the feature to the video mode, the round video mode, or a mode
        // accepted by ModeUtil.isIxdeZoMode.
        if (Util.isAlgoArch1())
        {
            return CustomConfigurationUtilHelper.isVideoStabSupported()
                && CameraUtil.isCameraAntiShakeSupported(fei.getCharacteristics())
                && ("com.huawei.camera2.mode.video.VideoMode".equals(fei.getModeName())
                    || "com.huawei.camera2.mode.round.RoundVideoMode".equals(fei.getModeName())
                    || ModeUtil.isIxdeZoMode(fei.getModeName()));
        }
        
        return CustomConfigurationUtilHelper.isVideoStabSupported()
            && CameraUtil.isCameraAntiShakeSupported(fei.getCharacteristics());
    }
    
    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface fei)
    {
        // Unlike isAvailable, this checks the back and front cameras directly, so it does not
        // depend on the current camera or mode.
        if (!CustomConfigurationUtilHelper.isVideoStabSupported())
            return false;
        return CameraUtil.isCameraAntiShakeSupported(CameraUtil.getBackCameraCharacteristics())
            || CameraUtil.isCameraAntiShakeSupported(CameraUtil.getFrontCameraCharacteristics());
    }
}
