/*
 * Offers the selectable resolutions for one mode's preview and applies a choice by restarting the
 * preview at the matching size. attach fills previewSupports from the cached preview sizes or from
 * the camera's stream configuration map, filters them for the background-video mode, and copies
 * the result into captureSupports, so the two lists stay index-aligned. get resolves the stored or
 * default value against captureSupports. set maps a chosen value to its index, uses the preview
 * size at that index, and notifies the resolution service before and after the restart. attach
 * must run before get, set or getSupportedValueSet, which read the lists it fills.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.SurfaceHolder;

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
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The type Ar resolution function.
 */
public class ArResolutionFunction extends FunctionBase {

    private static final String TAG = ArResolutionFunction.class.getSimpleName();
    private static final String RES_960_720 = "960x720";
    private static final String RES_720_720 = "720x720";
    private static final String RES_1280_720 = "1280x720";
    private static final String RESOLUTION = "2336x1080";
    /**
     * Minimum number of comma-separated flags getModeSupportedSizes needs before it reads indexes
     * 0 to 2.
     */
    private static final int RATIO_COUNT = 3;
    private static final String ZERO = "0";
    private static final int SIZE_240 = 240;
    private static final int SIZE_1080 = 1080;
    private static final int SIZE_1440 = 1440;
    private static final int INDEX_2 = 2;
    /**
     * Filled in attach with the same order and contents as captureSupports, which set relies on
     * for its index lookup.
     */
    private List<Size> previewSupports;
    private List<Size> captureSupports;

    /**
     * Instantiates a new Ar resolution function.
     */
    public ArResolutionFunction() {
        previewSupports = new ArrayList<>();
        captureSupports = new ArrayList<>();
    }

    /**
     * Registered only when a set call asks to restart the first preview; it forwards the
     * first-frame event to the resolution service if that service implements the callback
     * interface.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            ResolutionService resolutionService = env.getPlatformService().getService(ResolutionService.class);
            if (resolutionService instanceof ResolutionService.ResolutionCallback) {
                ((ResolutionService.ResolutionCallback) resolutionService).onRestartFirstPreviewArrived(true);
            }
        }
    };

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Clearing first lets attach run repeatedly without accumulating sizes from an earlier
        // attach.
        previewSupports.clear();
        captureSupports.clear();

        List<Size> preSupports;
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            // Arrays.asList gives a fixed-size view, so the sizes are copied into previewSupports,
            // from which the filter below can remove entries.
            preSupports = Arrays.asList(PhotoResolutionCache.getInstance().getPreviewCaptureSizes());
        } else {
            SilentCameraCharacteristics characteristics = environment.getCharacteristics();
            // This path lists the output sizes the camera reports for SurfaceHolder targets.
            StreamConfigurationMap configLevelLower = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            preSupports = Arrays.asList(configLevelLower.getOutputSizes(SurfaceHolder.class));
        }
        previewSupports.addAll(preSupports);

        List<String> capModeSizes = getModeSupportedSizes(environment.getModeName());
        // Only the background-video mode returns a list; other modes keep every preview size.
        if (capModeSizes != null) {
            // Counts of 1 allow at most one 4:3 size, one 16:9-or-18:9 size and one 1:1 size,
            // keeping the earliest listed size of each group in list order.
            filterSupportsByDefinedValues(previewSupports, 1, 1, 1, capModeSizes);
        }
        captureSupports.addAll(previewSupports);
    }

    /**
     * Gets supported value set.
     *
     * @return the supported value set
     */
    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // SizeUtil decides whether recommendation marking applies; if it does, the first entry is
        // tagged.
        if (SizeUtil.needShowRecommendResolution(captureSupports)) {
            return new ValueSet().setValues(convertSizesToStringsWithRecommend(captureSupports));
        } else {
            return new ValueSet().setValues(SizeUtil.convertSizesToStrings(captureSupports));
        }
    }

    private List<String> convertSizesToStringsWithRecommend(List<Size> supports) {
        List<String> result = new ArrayList<>(10);
        Size item;
        // Sizes that ResDef.from cannot convert are skipped. The recommend tag goes on index 0
        // only, so if the first size is skipped no entry is tagged.
        for (int i = 0, size = supports.size(); i < size; i++) {
            item = supports.get(i);
            ResDef resDef = ResDef.from(item);
            if (resDef == null) {
                continue;
            }

            if (i == 0) {
                resDef.addAttribute("recommend");
            }
            result.add(resDef.toString());
        }
        return result;
    }

    /**
     * Gets function operation ui elements.
     *
     * @param context the context
     * @return the function operation ui elements
     */
    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements().setIconId(2131231615)
            .setTitleId(2131887128).setCategoryId(2131888230)
            .setViewId(2131362250);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AR_RESOLUTION;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        String resolution = null;
        if (!param.isRestoreDefault()) {
            // The stored value is read with null as its default, so resolution stays null when
            // nothing is stored.
            resolution = PreferencesUtil.readArCosplayResolution(env.getModeName(), resolution);
        }

        // Checked before any get(0) below, so an empty list returns null instead of throwing.
        if (captureSupports.size() == 0) {
            Log.warn(TAG, "get fail, captureSupports is empty");
            return null;
        }

        if (resolution == null) {
            // With no stored value, the first supported size serves as both the value and the
            // default.
            return SizeUtil.getResolutionValueWithRecommend(captureSupports.get(0), captureSupports.get(0),
                    captureSupports);
        }
        // A stored value is resolved with the first supported size's string as its fallback
        // default.
        resolution = SizeUtil.getResolutionValueWithRecommend(resolution,
                SizeUtil.convertSizeToString(captureSupports.get(0)),
                captureSupports);

        return resolution;
    }

    @Override
    public boolean set(@NonNull String value, boolean isDegrade, boolean restartFirstPreview,
                       boolean isRecordingProcess) {
        CameraService cameraService = ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class);
        // The capture size is reset to null for JPEG before the preview-size change is applied.
        cameraService.setCaptureSize(null, ImageFormat.JPEG);
        Size targetCapsize = SizeUtil.convertSizeStringToSize(value);
        // The index lookup depends on Size.equals, and the preview size at the same index is used.
        // A value not in captureSupports returns false without restarting the preview.
        int index = captureSupports.indexOf(targetCapsize);
        if (index < 0 || index >= previewSupports.size()) {
            Log.error(TAG, "get preview size failed, value=" + value
                + ", captureSupports=" + captureSupports
                + ", previewSupports=" + previewSupports);
            return false;
        }
        Size targetPresize = previewSupports.get(index);
        // Any recommend marker is removed, so the callbacks and the stored preference receive the
        // plain size string.
        String resolutionValue = SizeUtil.getResolutionWithoutRecommend(value);
        ResolutionService.ResolutionCallback resolutionCallback = null;
        Object serviceObj = env.getPlatformService().getService(ResolutionService.class);
        if (serviceObj instanceof ResolutionService.ResolutionCallback) {
            resolutionCallback = (ResolutionService.ResolutionCallback) serviceObj;
        }
        if (resolutionCallback == null) {
            Log.error(TAG, "set: Error！");
            return false;
        }

        // The order is pre-change callback, parameter update and restart, then post-change
        // callback, so the two callbacks bracket the restart.
        resolutionCallback.onPreChangeResolution(resolutionValue, restartFirstPreview);

        env.getMode().getPreviewFlow().setParameter(Key.CONTROL_SIZE, targetPresize);
        env.getMode().getPreviewFlow().restart();
        resolutionCallback.onPostChangeResolution(resolutionValue, restartFirstPreview);

        // The callback is removed otherwise, so an earlier registration does not fire for this
        // restart.
        if (restartFirstPreview) {
            env.getMode().getPreviewFlow().addPreviewStateCallback(previewStateCallback);
        } else {
            env.getMode().getPreviewFlow().removePreviewStateCallback(previewStateCallback);
        }
        // The second set argument is the persist flag, so only persisted changes are saved as the
        // mode's stored resolution.
        if (isDegrade) {
            PreferencesUtil.writeArCosplayResolution(env.getModeName(), resolutionValue);
        }
        return true;
    }

    // Keeps only sizes listed in defaultValues, up to the given count per aspect ratio; 18:9 and 16:9 share a count
    private static void filterSupportsByDefinedValues(List<Size> targetSupports, int cap4To3, int cap16To9, int cap1To1,
                                                      List<String> defaultValues) {

        int cap16To9Number = 0;
        int cap4To3Number = 0;
        int cap1To1Number = 0;
        Size item;

        for (Iterator<Size> iterator = targetSupports.iterator(); iterator.hasNext(); ) {
            Object next = iterator.next();
            item = next instanceof Size ? (Size) next : null;
            String value = SizeUtil.convertSizeToString(item);
            // 4:3
            if (SizeUtil.isPictureSizeRatio4To3(item)) {
                // Short-circuit evaluation means only listed values consume the count. Example:
                // with cap4To3 = 1, an unlisted 4:3 size is removed without counting, the next
                // listed 4:3 size is kept, and any later listed 4:3 size is removed.
                if (!defaultValues.contains(value) || ++cap4To3Number > cap4To3) {
                    iterator.remove();
                }
                // 18:9
            } else if (SizeUtil.isPictureSizeRatio18To9(item)) {
                if (!defaultValues.contains(value) || ++cap16To9Number > cap16To9) {
                    iterator.remove();
                }
                // 16:9
            } else if (SizeUtil.isPictureSizeRatio16To9(item)) {
                if (!defaultValues.contains(value) || ++cap16To9Number > cap16To9) {
                    iterator.remove();
                }
                // 1:1
            } else if (SizeUtil.isPictureSizeRatio1To1(item)) {
                if (!defaultValues.contains(value) || ++cap1To1Number > cap1To1) {
                    iterator.remove();
                }
                // delete other size
            } else {
                iterator.remove();
            }
        }
        Log.debug(TAG, "filterSupportsByDefinedValues: " + targetSupports.toString());
    }

    private static List<String> getModeSupportedSizes(String modeName) {
        List<String> result = null;
        switch (modeName) {
            case "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode":
                // Reads a comma-separated flag list in which entries 0, 1 and 2 enable 1280x720,
                // 960x720 and 720x720 unless they equal "0". Example: "1,0,1" yields [1280x720,
                // 720x720].
                String idsStr = CustomConfigurationUtilHelper.getRatioCount();
                List<String> ids = StringUtil.split(idsStr, ",");
                List<String> mode4specialAutoZoom = new ArrayList<>();
                if (ids.size() >= RATIO_COUNT) {
                    if (!ZERO.equals(ids.get(0))) {
                        mode4specialAutoZoom.add(RES_1280_720);
                    }
                    if (!ZERO.equals(ids.get(1))) {
                        mode4specialAutoZoom.add(RES_960_720);
                    }
                    if (!ZERO.equals(ids.get(INDEX_2))) {
                        mode4specialAutoZoom.add(RES_720_720);
                    }
                }
                // Fewer than three flags, or all three equal to "0", fall back to all three sizes.
                if (mode4specialAutoZoom.size() == 0) {
                    List<String> defaultValues = Arrays.asList(RES_1280_720, RES_960_720, RES_720_720);
                    result = defaultValues;
                } else {
                    result = mode4specialAutoZoom;
                }

                break;
            // Every other mode gets null, which attach treats as no filtering.
            default:
                break;
        }
        return result;
    }
}
