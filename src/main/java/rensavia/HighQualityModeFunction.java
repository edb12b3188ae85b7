/*
 * A camera feature with an on/off value, used here to drive high-quality capture. When set to "on"
 * it persists the value, registers a capture callback on the preview flow and writes 1 for
 * quadraRemosaicHdMode to both the capture and preview flows; "off" removes the callback and
 * writes 0. The callback reads savingState from each completed result. A 0-to-1 change shows a
 * full-screen saving bar on the UI thread through SavingViewTask, and a 1-to-0 change hides it.
 * lastCaptureState and fullScreenShown are shared by the callback, the UI-thread tasks and attach,
 * and availability depends on remosaicSupported being 1.
 */
package rensavia;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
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
import com.huawei.camera2.commonui.SavingBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PathJoiner;

public final class HighQualityModeFunction extends FunctionBase
{
    public static final int DEFAULT_INDEX = 0;
    /**
     * Registered on the preview flow only by set("on"), and removed by set with any other value
     * and by detach; every completed result is forwarded to handleCaptureResult.
     */
    HwCaptureCallback captureCallback = new HwCaptureCallback()
    {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result)
        {
            handleCaptureResult(HighQualityModeFunction.this, result);
        }
    };
    /**
     * Set to true by SavingViewTask after showing the view and back to false by the hide runnable;
     * attach reads it to hide a view still up from before.
     */
    boolean fullScreenShown;
    /**
     * Saving state of the last result that carried savingState. It starts at 0 and attach resets
     * it to 0, so the next 1 counts as a new start.
     */
    private int lastCaptureState;
    /**
     * Inflated lazily on the first 0-to-1 change and reused afterwards; fullScreenView hands it
     * out as its view.
     */
    private SavingBar savingBar;
    /**
     * Fetched lazily from the platform service the first time the bar is shown; until then the
     * show and hide tasks do nothing.
     */
    protected UiController uiController;
    /**
     * Presents the saving bar as a full-screen overlay that takes no events, has no preview,
     * disallows capture, hides on pause, returns true for back presses and hides the main UI area.
     */
    FullScreenView fullScreenView = new FullScreenView()
    {
        @Override
        public final boolean canAcceptEvent()
        {
            return false;
        }

        @Override
        public final View getView()
        {
            return HighQualityModeFunction.this.savingBar;
        }

        @Override
        public final boolean hasPreview()
        {
            return false;
        }

        @Override
        public final boolean isEnableCapture()
        {
            return false;
        }

        @Override
        public final boolean isHideOnPause()
        {
            return true;
        }

        @Override
        public final boolean isNeedDisableFlash()
        {
            return false;
        }

        @Override
        public final List<FullScreenView.MainUiAears> needHideAreas()
        {
            // 10 is only the initial capacity; the list holds a single entry.
            int override = 10;
            ArrayList<FullScreenView.MainUiAears> needHideAreas =
                    new ArrayList<FullScreenView.MainUiAears>(override);
            needHideAreas.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            return needHideAreas;
        }

        @Override
        public final boolean onBackPressed()
        {
            return true;
        }

        @Override
        public final void onVisibilityChanged(int visibility)
        {
        }
    };

    /**
     * Acts only on transitions. For savingState values 0, 1, 1, 0 the first 0 is ignored (last 0),
     * the first 1 shows the bar, the second 1 is ignored and the final 0 hides it. Results without
     * the key leave lastCaptureState untouched.
     */
    static void handleCaptureResult(HighQualityModeFunction instance, CaptureResult result)
    {
        Byte savingValue = result.get(CaptureResultKeys.savingState);
        if (savingValue != null)
        {
            // Marks a failed inflation so that nothing is scheduled. lastCaptureState still
            // becomes 1, so inflation is retried only after a 0 and then another 1 arrive.
            boolean early = false;
            if (savingValue == 1 && instance.lastCaptureState == 0)
            {
                Log.debug("a", "showSavingView = ");
                if (instance.savingBar == null)
                {
                    // Inflated with no parent, and the view is kept only if its root is a
                    // SavingBar.
                    View view = View.inflate(instance.env.getContext(), 2131558740, null);
                    if (view instanceof SavingBar)
                    {
                        instance.savingBar = (SavingBar) view;
                    }

                    if (instance.savingBar == null)
                    {
                        Log.error("a", "showSavingView: ");
                        early = true;
                    }
                    else
                    {
                        // Bus wiring happens once, when the bar is first created.
                        instance.savingBar.init(instance.env.getBus());
                    }
                }
                if (!early)
                {
                    if (instance.uiController == null)
                    {
                        instance.uiController =
                                instance.env.getPlatformService().getService(UiController.class);
                    }
                    Context context = instance.env.getContext();
                    // The show task is posted only when the context is an Activity; otherwise
                    // nothing appears, but the state below still updates.
                    if (context instanceof Activity)
                    {
                        ActivityUtil.runOnUiThread((Activity) context, new SavingViewTask(instance));
                    }
                }
            }
            else
            {
                if (savingValue == 0 && instance.lastCaptureState == 1)
                {
                    instance.hideSavingView();
                }
                else
                {
                    Log.debug("a", "Ignore this case.");
                }
            }
            // Any value is recorded, not just 0 and 1. After a 2, a following 0 is ignored because
            // the last state is not 1.
            instance.lastCaptureState = savingValue;
        }
    }

    /**
     * Does nothing when the context is not an Activity. The posted runnable also does nothing
     * while uiController is null, so fullScreenShown stays unchanged in that case.
     */
    private void hideSavingView()
    {
        Log.debug("a", "hideSavingView = ");
        Context context = env.getContext();
        if ((context instanceof Activity) == false)
        {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable()
        {
            @Override
            public final void run()
            {
                if (HighQualityModeFunction.this.uiController == null)
                {
                    return;
                }
                Log.debug("a", "uiController.hideFullScreenView = ");
                HighQualityModeFunction.this.uiController.hideFullScreenView();
                HighQualityModeFunction.this.fullScreenShown = false;
            }
        });
    }

    /**
     * A saving view left showing is hidden, and the state is reset, so a stale 1 cannot suppress
     * the next show.
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface env)
    {
        super.attach(env);
        if (fullScreenShown)
        {
            hideSavingView();
        }
        lastCaptureState = 0;
    }

    @Override
    public final void detach(boolean rebootPlatformService)
    {
        super.detach(rebootPlatformService);
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
    }

    /**
     * Disabled or restore-default conflicts force "off" without reading storage. Otherwise the
     * value is read under the same name and key that set persists to, with "off" as the default.
     */
    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInt)
    {
        if (conflictParamInt.isDisabled() || conflictParamInt.isRestoreDefault())
        {
            return "off";
        }
        else
        {
            String persist = read("persist_on_awhile", "high_quality_mdoe_capture_extension", false, true, "off");
            return persist;
        }
    }

    /**
     * For "on", PORTRAIT_MODE is disabled and hidden; 30 is only the map's initial capacity. Any
     * other value, including "off", returns null, meaning no conflicts.
     */
    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value)
    {
        int override;
        if ("on".equals(value))
        {
            override = 30;
            HashMap<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(override);
            conflictParams.put(FeatureId.PORTRAIT_MODE, new ConflictParam().disable().hide());
            return conflictParams;
        }
        else
        {
            return null;
        }
    }

    @Override
    public final FeatureId getFeatureId()
    {
        return FeatureId.HIGH_QUALITY_MODE_CAPTURE;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet()
    {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    /**
     * Two entries, "on" and "off", with icon, title, remark and view resource ids set on the
     * container.
     */
    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context)
    {
        return PathJoiner.addValue("on", new FixedUiElements())
                .add(new UiElement().setValue("off"))
                .setIconId(2131231608)
                .setTitleId(2131887121)
                .setRemarkId(2131887122)
                .setViewId(2131362315);
    }

    /**
     * True only when the current environment's characteristics report remosaicSupported as exactly
     * 1; a missing key or any other value gives false.
     */
    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface env)
    {
        Byte characteristics = env.getCharacteristics().get(CameraCapabilityKeys.remosaicSupported);
        if (characteristics != null && characteristics == 1)
        {
            return true;
        }
        env.isFrontCamera();
        return false;
    }

    /**
     * Checks the back camera and then the front camera. True if either reports remosaicSupported
     * as 1; null characteristics are skipped.
     */
    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env)
    {
        SilentCameraCharacteristics cc = CameraUtil.getBackCameraCharacteristics();

        if (cc != null)
        {
            Byte value = cc.get(CameraCapabilityKeys.remosaicSupported);
            if (value != null && value == 1)
            {
                return true;
            }
        }
        cc = CameraUtil.getFrontCameraCharacteristics();

        if (cc != null)
        {
            Byte value = cc.get(CameraCapabilityKeys.remosaicSupported);
            if (value != null && value == 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The order is persist, an early return when only the status is persisted, callback
     * registration, the HD mode byte on both flows, then notification and the base set. For
     * example, set("on", true, …) stores "on", adds the callback and writes 1 to both flows.
     */
    @Override
    public final boolean set(@NonNull String value, boolean persistImmediately, boolean reloadRequest,
            boolean forceRestartPreview)
    {
        if (persistImmediately)
        {
            persist("persist_on_awhile", "high_quality_mdoe_capture_extension", false, true, value);
        }
        // With this flag set, the value may be persisted, but the callback, flow parameters and
        // notification are left untouched and true is returned.
        if (isOnlyPersistStatus)
        {
            return true;
        }

        if ("on".equals(value))
        {
            env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
        }
        else
        {
            env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        }
        // Any value other than "on" writes 0.
        Boolean isOpen = "on".equals(value);
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.quadraRemosaicHdMode, (byte) (isOpen ? 1 : 0));
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.quadraRemosaicHdMode, (byte) (isOpen ? 1 : 0));
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        notifyConfigurationChanged(forceRestartPreview, reloadRequest, "high_quality_mdoe_capture_extension", value);
        return super.set(value, persistImmediately, reloadRequest, forceRestartPreview);
    }
}
