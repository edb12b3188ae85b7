/*
 * Exposes the twins video resolution setting. attach loads the supported sizes once, get picks the
 * current value, getConflictParams limits the video frame rate for that value, and set applies it
 * to the preview. After attach, previewSupports and captureSupports hold the same sizes in the
 * same order, so set maps a capture size to a preview size by index. set needs a ResolutionService
 * that also implements ResolutionCallback, and it wraps the preview restart in that callback's
 * pre- and post-change calls.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxdeZoResolutionFunction extends FunctionBase {
    private static final String TAG = "ArResolutionFunction";
    private List<Size> previewSupports = new ArrayList<>(10);
    private List<Size> captureSupports = new ArrayList<>(10);
    /**
     * Reports the first preview frame after a restart to the resolution service, passing true. The
     * service is looked up on every call and skipped if it is not a ResolutionCallback. set adds
     * or removes this callback.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            ResolutionService service = env.getPlatformService().getService(ResolutionService.class);
            if (service instanceof ResolutionService.ResolutionCallback) {
                ((ResolutionService.ResolutionCallback)service).onRestartFirstPreviewArrived(true);
            }
        }
    };

    /**
     * True only when some capture size matches currentSize in both width and height and its ResDef
     * name ends with "_60". An empty captureSupports gives false.
     */
    private boolean isCurrentResolutionSupportSixtyFps(Size currentSize) {
        for (Size support : captureSupports) {
            if (ResDef.from(support).toString().endsWith("_60")
                    && currentSize.getWidth() == support.getWidth() && currentSize.getHeight() == support.getHeight()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // previewSupports is replaced by a new list while captureSupports keeps its own list
        // object and is refilled, so the two have equal contents but are separate lists.
        this.previewSupports.clear();
        this.captureSupports.clear();
        this.previewSupports = IxdeZoResolutionSupport.getSupportedResolutions(env);
        this.captureSupports.addAll(this.previewSupports);
    }

    /**
     * Picks the value in this order: the default for the WBIxdeZo mode, then the stored
     * preference unless a restore is requested, then the first capture size. Returns null only
     * when all three are absent.
     */
    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface requester) {
        String mode = CameraResolutionUtil.getDefaultResolutionByMode("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", false);
        if (mode != null) {
            return mode;
        }
        String value;
        if (requester.isRestoreDefault()) {
            value = null;
        } else {
            // The preference is keyed by the current mode name. The null default lets a missing
            // entry fall through to the first capture size.
            value = PreferencesUtil.readArCosplayResolution(env.getModeName(), null);
        }
        if (value == null) {
            if (this.captureSupports.size() > 0) {
                return SizeUtil.convertSizeToString(this.captureSupports.get(0));
            } else {
                return null;
            }
        }
        return value;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>(30);
        // A size with no 60 fps entry limits VIDEO_FPS to "30"; otherwise "30" and "60" are both
        // allowed. Both branches also ask the frame-rate feature to restore its default.
        if (!isCurrentResolutionSupportSixtyFps(SizeUtil.convertSizeStringToSize(value))) {
            conflicts.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault().setLimitedValueSet(
                    new ValueSet().setValues(Arrays.asList("30"))));
        } else {
            conflicts.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault().setLimitedValueSet(
                    new ValueSet().setValues(Arrays.asList("30", "60"))));
        }
        return conflicts;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.TWINS_VIDEO_RESOLUTION;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Lists the sizes found at attach, as strings and in the same order. It is empty before
        // attach, or when no camera characteristics were found.
        return new ValueSet().setValues(SizeUtil.convertSizesToStrings(this.captureSupports));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements().setIconId(2131231616)
                .setTitleId(2131888192)
                .setCategoryId(2131888192)
                .setViewId(2131362250);
    }


    @Override
    public boolean set(@NonNull String value, boolean preview, boolean restartPreview, boolean updateRequest) {
        // The JPEG capture size is cleared, by passing null, before the preview size changes.
        ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class)
                .setCaptureSize(null, ImageFormat.JPEG);
        Size captureSize = SizeUtil.convertSizeStringToSize(value);
        // Size equality compares width and height, so indexOf returns the first entry with the
        // parsed dimensions. For example, captureSupports [2288x1080, 2288x1080] with a value
        // parsed to 2288x1080 gives index 0, so previewSupports.get(0) is used.
        int index = this.captureSupports.indexOf(captureSize);

        // The upper bound guards the read from previewSupports at the same index. On failure, only
        // the capture-size reset has already happened.
        if (index < 0 || index >= this.previewSupports.size()) {
            Log.error(TAG, "get preview size failed, value=" + value + ", captureSupports="
                    + this.captureSupports + ", previewSupports=" + this.previewSupports);
            return false;
        }

        Size previewSize = this.previewSupports.get(index);

        ResolutionService.ResolutionCallback resolutionCallback;
        ResolutionService service = env.getPlatformService().getService(ResolutionService.class);
        if (service instanceof ResolutionService.ResolutionCallback) {
            resolutionCallback = (ResolutionService.ResolutionCallback)service;
        } else {
            resolutionCallback = null;
        }

        if (resolutionCallback == null) {
            Log.error(TAG, "set: Error!");
            return false;
        }

        resolutionCallback.onPreChangeResolution(value, restartPreview);
        // Video 4K mode is turned off on both flows before the new preview size is set and the
        // preview restarted. onPostChangeResolution runs only after restart returns.
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideo4kMode, 0);
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.hwVideo4kMode, 0);
        this.env.getMode().getPreviewFlow().setParameter(Key.CONTROL_SIZE, previewSize);
        this.env.getMode().getPreviewFlow().restart();
        resolutionCallback.onPostChangeResolution(value, restartPreview);
        // With restartPreview, the callback is added so the first frame of the restarted preview
        // is reported. Otherwise it is removed so an earlier registration does not fire.
        if (restartPreview) {
            this.env.getMode().getPreviewFlow().addPreviewStateCallback(previewStateCallback);
        } else {
            this.env.getMode().getPreviewFlow().removePreviewStateCallback(previewStateCallback);
        }

        // Only a value applied with preview set is saved as the preference that get reads back.
        if (preview) {
            PreferencesUtil.writeArCosplayResolution(this.env.getModeName(), value);
        }
        return true;
    }
}
