/*
 * Applies a photo resolution chosen as a ResDef string to the active camera mode: it persists it,
 * switches mode when the resolution belongs to another mode, and sets matching preview, capture,
 * quad JPEG and thumbnail sizes on the mode's flows. The set() method drives the work:
 * updateSupports loads the characteristics-based tables, setCaptureSize derives every size from
 * one adjusted capture size, and the preview is then restarted. The previewStateCallback and the
 * isChangedFromUser flag carry the user-change signal from set() to the first preview frame after
 * that restart. The fields are rebuilt on each set() or onlyDoPersist call, and the helpers read
 * them.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.function.resolution.photo.ResolutionValue;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionParams;
import com.huawei.camera2.function.resolution.photo.DevicePhotoResolutionSupports;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PhotoResolutionRequest implements FunctionInterface.RequestInterface {
    private static final int MIN_LENGTH_SIZE = 2;
    private static final String TAG = "PhotoResolutionRequest";
    /**
     * Mode class names that also get hwJpegThumbnailSize on the preview flow; the standard
     * JPEG_THUMBNAIL_SIZE is set for every mode.
     */
    private static final List<String> USE_HUAWEI_THUMB_SIZE_MODES = Arrays.asList(
            "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
            "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
            "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraMode"
    );
    /**
     * Filled by updateSupports from the current characteristics; setCaptureSize and the size
     * helpers read them, so they are null until set() has run.
     */
    private List<Size> devicePreviewSupports;
    private List<Size> jpegQuickThumbnailSupports;
    private Size[] jpegThumbnailSizes;
    private ResolutionService.ResolutionCallback resolutionCallback;
    private PhotoResolutionParams resolutionParams;
    private ResolutionValue resolutionValue;
    private List<Size> superResolutions = new ArrayList();
    /**
     * Set by set() just before the preview restart, so the callback below can tell a user-driven
     * change from an internal one.
     */
    private boolean isChangedFromUser = false;
    /**
     * Registered by set() on the preview flow; it runs after setCaptureSize has restarted the
     * preview.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            if (PhotoResolutionRequest.this.resolutionCallback != null) {
                PhotoResolutionRequest.this.resolutionCallback.onRestartFirstPreviewArrived(PhotoResolutionRequest.this.isChangedFromUser);
            }
            // Cleared after reporting, so later restarts that are not caused by a resolution
            // change report false.
            if (PhotoResolutionRequest.this.isChangedFromUser) {
                PhotoResolutionRequest.this.isChangedFromUser = false;
            }
        }
    };

    /**
     * Needs resolutionValue and resolutionParams to be built first, by updateSupports or
     * onlyDoPersist.
     */
    private void doPersist(String resolution, Context context) {
        ResDef resDef = ResDef.from(resolution);
        // toString(false) gives the resolution text without its ratio part, and that form is
        // stored under both size keys.
        String resolutionRemoveRatio = resDef.toString(false);
        this.resolutionValue.persist(this.resolutionParams, "capture_size_normal", resolutionRemoveRatio);
        this.resolutionValue.persist(this.resolutionParams, "capture_size", resolutionRemoveRatio);
        persistFullResolutionIfNeed(context, resDef);
    }

    /**
     * On the product types checked here, the front camera keeps the given size unchanged.
     * Otherwise SizeUtil picks the stream size from the post-process support and the
     * quick-thumbnail sizes.
     */
    private Size getCaptureSize(@NonNull FunctionEnvironmentInterface environment, Size hwCaptureSize, double ratio, boolean isWideAspect) {
        if ((AltProductUtil.isAltaFolded() || ProductTypeUtil.isBaliProduct()) && environment.isFrontCamera()) {
            return hwCaptureSize;
        }
        return SizeUtil.getHwCaptureSize(isPostProcessSupported(environment), ratio, this.jpegQuickThumbnailSupports, hwCaptureSize, isWideAspect);
    }

    /**
     * The 1.3333333730697632 constant is 4/3 stored as a float and widened to double, so a ratio
     * computed in float precision still matches within the 1e-5 tolerance.
     */
    private Size getOptimalPreviewSize(FunctionEnvironmentInterface environment, List<Size> previewSupports, double currentRatio, boolean isWideAspect) {
        SilentCameraCharacteristics characteristics = environment.getCharacteristics();
        SizeUtil.PreviewSizeLimit previewSizeLimit = new SizeUtil.PreviewSizeLimit(environment.getContext(), false, this.resolutionParams.isLimitPreviewWidth1280(), characteristics);
        // Ratios other than 1:1 and 4:3 may use the front beauty full resolution preview size
        if (!(Math.abs(currentRatio - 1.0d) < 1.0E-5d) && !(Math.abs(currentRatio - 1.3333333730697632d) < 1.0E-5d)) {
            // May return null when no front beauty size applies, and the code then falls through
            // to the general optimal-size search.
            Size previewSize = SizeUtil.getFrontBeautyFullResolutionSize(previewSupports, environment.getMode().getModeName(), environment.getCharacteristics());
            if (previewSize != null) {
                String tag = TAG;
                Log.verbose(tag, String.format(Locale.ENGLISH, "use previewSize (w,h): (%d,%d)", new Object[]{Integer.valueOf(previewSize.getWidth()), Integer.valueOf(previewSize.getHeight())}));
                return previewSize;
            }
        }
        return SizeUtil.getOptimalPreviewSize(previewSupports, currentRatio, environment.getMode().getModeName(), previewSizeLimit, isWideAspect);
    }

    /**
     * Reads a two-element width/height array and always returns it in landscape order. For
     * example, {3000, 4000} becomes Size(4000, 3000). It returns null when the characteristics or
     * the key are missing, or when the array has fewer than 2 entries.
     */
    private Size getStreamSize(SilentCameraCharacteristics characteristics) {
        int[] updatedSizeArray;
        if (!(characteristics == null || (updatedSizeArray = characteristics.get(CameraCapabilityKeys.highPixelCallbackStreamSize)) == null || updatedSizeArray.length < 2)) {
            int width = updatedSizeArray[0];
            int height = updatedSizeArray[1];
            return height > width ? new Size(height, width) : new Size(width, height);
        }
        return null;
    }

    /**
     * Returns true only when both the HAL characteristic and the current capture request carry the
     * byte value 1. A missing value or a missing request builder gives false.
     */
    public static boolean isPostProcessSupported(@NonNull FunctionEnvironmentInterface environment) {
        if (environment == null) {
            return false;
        }
        SilentCameraCharacteristics characteristics = environment.getCharacteristics();
        boolean isSupported = true;
        Mode mode = environment.getMode();
        Byte postProcessSupported = characteristics.get(CameraCapabilityKeys.postProcessSupported);
        boolean halSeverSupported = postProcessSupported != null && postProcessSupported.byteValue() == 1;
        // Without a request builder, the app-side enable flag cannot be read, so post-processing
        // is reported as unsupported.
        if (mode.getCaptureFlow().getRequestBuilder() == null) {
            return false;
        }
        Byte postProcessEnable = mode.getCaptureFlow().getRequestBuilder().get(CaptureMetadataKeys.imagePostProcessMode);
        boolean appEnableportProcess = postProcessEnable != null && postProcessEnable.byteValue() == 1;
        if (!halSeverSupported || !appEnableportProcess) {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * Decides whether a quad size may be replaced by its real JPEG size. On the platform
     * Util.isMtkPlatform() detects, neither soft nor front sensor remosaic may be supported;
     * elsewhere, front remosaic must be unsupported.
     */
    private boolean isUseBinningSizeSupported(FunctionEnvironmentInterface environment) {
        return Util.isMtkPlatform() ? !CameraMtkUtil.isSoftRemosaicSupported(environment.getCharacteristics()) && !CameraMtkUtil.isFrontSensorRemosaicSupported(environment.getCharacteristics()) : !CameraMtkUtil.isFrontRemosaicSupported(environment);
    }

    /**
     * True only for a size the HAL lists as a reported resolution, when the device is not limited
     * to the secondary sensor and the camera is not front-facing.
     */
    public static boolean isUsingDualCameraFusionSrAlgo(SilentCameraCharacteristics characteristics, Size currentSize) {
        return DevicePhotoResolutionSupports.getHalReportResolutions(characteristics).contains(currentSize) && !Util.isUsingSecondarySensorOnly() && !CameraUtil.isFrontCamera(characteristics);
    }

    /**
     * Despite the parameter name, set() and setCaptureSize pass isInitParameter here, so a value
     * is stored only during initialisation.
     */
    private void persistCaptureSize(@NonNull String value, @NonNull FunctionEnvironmentInterface environment, boolean isFromUser) {
        if (isFromUser) {
            doPersist(value, environment.getContext());
            return;
        }
        Log.debug(TAG, "set: Ignore this case.");
    }

    /**
     * Writes "true" or "false" under capture_size_full only on fold-display products that
     * isBaliProduct() does not match. The flag records whether the size fills the screen in the
     * current context.
     */
    private void persistFullResolutionIfNeed(Context context, ResDef resDef) {
        if (!ProductTypeUtil.isBaliProduct()) {
            if (ProductTypeUtil.isFoldDispProduct()) {
                ResolutionValue photoResolutionValue = this.resolutionValue;
                PhotoResolutionParams photoResolutionParams = this.resolutionParams;
                String fullSizeKey = "capture_size_full";
                if (FullscreenSizeUtil.isShownAsFullScreen(context, resDef.getSize())) {
                    photoResolutionValue.persist(photoResolutionParams, fullSizeKey, "true");
                } else {
                    photoResolutionValue.persist(photoResolutionParams, fullSizeKey, "false");
                }
            }
        }
    }

    /**
     * Applies three size adjustments in a fixed order: the limited-preview quad mapping, then the
     * Julia stream size, then the Gn step. Each later step receives the size the earlier one
     * returned.
     */
    private Size setGuadJpegSize(Size titleSize, FunctionEnvironmentInterface environment) {
        Mode mode = environment.getMode();
        String tag = TAG;
        Log.debug(tag, "setGuadJpegSize titleSize : " + titleSize);
        if (this.resolutionParams.isLimitedPreview()) {
            ArrayList<Size> deviceGuadSupports = new ArrayList(4);
            ArrayList<Size> deviceRealJpegSupports = new ArrayList(4);
            // Fills two lists in parallel, so the entry at index i in deviceGuadSupports pairs
            // with the entry at index i in deviceRealJpegSupports.
            DevicePhotoResolutionSupports.addQuarterSizes(environment.getCharacteristics(), deviceGuadSupports, deviceRealJpegSupports);
            if (deviceGuadSupports.size() > 0 && deviceRealJpegSupports.size() > 0) {
                // The flows get the quad size the caller asked for, before any replacement below.
                // The returned size can therefore differ from quadJpegSize.
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.quadJpegSize, new int[]{titleSize.getWidth(), titleSize.getHeight()});
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.quadJpegSize, new int[]{titleSize.getWidth(), titleSize.getHeight()});
                Log.debug(tag, "deviceGuadSupports = " + deviceGuadSupports.toString());
                Log.debug(tag, "deviceRealJpegSupports = " + deviceRealJpegSupports.toString());
                // For example, if titleSize matches entry 1 of deviceGuadSupports and binning
                // sizes are allowed, the result becomes entry 1 of deviceRealJpegSupports. If the
                // size is not found, indexOf gives -1 and titleSize is kept.
                int index = deviceGuadSupports.indexOf(titleSize);
                if (isUseBinningSizeSupported(environment) && index >= 0 && index < deviceRealJpegSupports.size()) {
                    titleSize = deviceRealJpegSupports.get(index);
                }
            }
        }
        return setGuadJpegSizeForGn(setGuadJpegSizeForJulia(titleSize, environment), environment);
    }

    /**
     * Only sets quadJpegSize in the ultra high pixel mode when the characteristics report support
     * for it. It returns titleSize unchanged in every case.
     */
    private Size setGuadJpegSizeForGn(Size titleSize, FunctionEnvironmentInterface environment) {
        Log.debug(TAG, "setGuadJpegSizeForGn titleSize : " + titleSize);
        Mode mode = environment.getMode();
        boolean isGnSupport = CameraMtkUtil.isGrardJpegSizeSupported(environment.getCharacteristics());
        if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(environment.getModeName()) && isGnSupport) {
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.quadJpegSize, new int[]{titleSize.getWidth(), titleSize.getHeight()});
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.quadJpegSize, new int[]{titleSize.getWidth(), titleSize.getHeight()});
        }
        return titleSize;
    }

    /**
     * In the ultra high pixel mode with service-host support, the flows get the requested size as
     * quadJpegSize. The returned size becomes the landscape stream size from getStreamSize, and
     * the input is kept if that size is missing.
     */
    private Size setGuadJpegSizeForJulia(Size titleSize, FunctionEnvironmentInterface environment) {
        String tag = TAG;
        Log.debug(tag, "setGuadJpegSizeForJulia titleSize : " + titleSize);
        Mode mode = environment.getMode();
        if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(environment.getModeName()) && CameraUtilHelper.isSupportServiceHostUltraMode()) {
            Size deviceRealJpegSupports = getStreamSize(environment.getCharacteristics());
            if (deviceRealJpegSupports != null) {
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.quadJpegSize, new int[]{titleSize.getWidth(), titleSize.getHeight()});
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.quadJpegSize, new int[]{titleSize.getWidth(), titleSize.getHeight()});
                Log.debug(tag, "julia deviceRealJpegSupports = " + deviceRealJpegSupports.toString());
                titleSize = deviceRealJpegSupports;
            }
        }
        return titleSize;
    }

    /**
     * Rebuilds every table from the current characteristics for the given mode name, which may
     * differ from the active mode. Must run before any persist or size calculation in set().
     */
    private void updateSupports(FunctionEnvironmentInterface environment, String mode) {
        SilentCameraCharacteristics characteristics = environment.getCharacteristics();
        Context context = environment.getContext();
        this.resolutionValue = new PhotoResolutionValue(context, characteristics);
        this.resolutionParams = PhotoResolutionParams.create(context, characteristics, mode);
        this.jpegThumbnailSizes = characteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
        this.jpegQuickThumbnailSupports = SizeUtil.getHwQuickThumbnail(characteristics);
        this.devicePreviewSupports = this.resolutionValue.getPreviewSupports(this.resolutionParams, characteristics);
        this.superResolutions = DevicePhotoResolutionSupports.getHalReportResolutions(characteristics);
    }

    /**
     * Persists a resolution without touching any camera flow, using the back camera and the photo
     * mode parameters. It replaces resolutionValue and resolutionParams, so the next set()
     * rebuilds them anyway.
     */
    public void onlyDoPersist(String resolution, Context context) {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        this.resolutionValue = new PhotoResolutionValue(context, characteristics);
        this.resolutionParams = PhotoResolutionParams.create(context, characteristics, "com.huawei.camera2.mode.photo.PhotoMode");
        doPersist(resolution, context);
    }

    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface environment, @NonNull String value, boolean isInitParameter, boolean isFromUser, boolean onlySwitchResolution) {
        String judgeMode;
        ResDef resDef = ResDef.from(value);
        // An unparseable value is rejected before any callback is registered or anything is
        // stored.
        if (resDef == null) {
            return false;
        }
        Object resolutionService = environment.getPlatformService().getService(ResolutionService.class);
        if (resolutionService instanceof ResolutionService.ResolutionCallback) {
            this.resolutionCallback = (ResolutionService.ResolutionCallback) resolutionService;
        }
        // Registered on every call, because the preview restarted by setCaptureSize reports back
        // through this callback.
        environment.getMode().getPreviewFlow().addPreviewStateCallback(this.previewStateCallback);
        Size size = resDef.getSize();
        // AI ultra resolutions belong to the AI ultra photo mode, all others to the regular photo mode
        if (resDef.getAttributes() == null || !resDef.getAttributes().contains("ai_altra")) {
            judgeMode = environment.getModeName();
            if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(environment.getModeName())) {
                judgeMode = "com.huawei.camera2.mode.photo.PhotoMode";
            }
        } else {
            judgeMode = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";
            if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(environment.getModeName())) {
                judgeMode = environment.getModeName();
            }
        }
        // Uses judgeMode, not the active mode, so the stored values and tables belong to the mode
        // that will apply the resolution.
        updateSupports(environment, judgeMode);
        String originValue = resDef.toString(false);
        persistCaptureSize(originValue, environment, isInitParameter);
        CameraScene.setInitialCaptureSize(originValue);
        if (isInitParameter) {
            CameraScene.reportCurrentInfo(null, originValue, "", "");
        }
        // When the resolution belongs to another mode, the switch takes over. No callbacks fire
        // and no sizes are set here, but the value was already persisted above.
        if (!judgeMode.equals(environment.getModeName())) {
            environment.setCurrentMode(judgeMode);
            return true;
        }
        if (this.resolutionCallback != null) {
            if (isFromUser) {
                // Grabs the current frame for blurring only for user changes, before the preview
                // is rebuilt.
                CapturePreviewUtil.obtainCurrentFrameForBlur(environment.getContext());
            }
            this.resolutionCallback.onPreChangeResolution(originValue, isFromUser);
        }
        // Stored after any mode switch has returned early, so only a restart caused by
        // setCaptureSize reports this value.
        this.isChangedFromUser = isFromUser;
        String rawMode = environment.getUiService().getFeatureValue(FeatureId.RAW, null);
        boolean isRaw = "on".equals(rawMode);
        // Raw capture affects isWideAspect inside setCaptureSize.
        setCaptureSize(size, environment, isRaw, isInitParameter, onlySwitchResolution);
        if (this.resolutionCallback != null) {
            this.resolutionCallback.onPostChangeResolution(originValue, isFromUser);
        }
        return true;
    }

    /**
     * Every size here is derived from the adjusted guadJpegSize, not from titleSize, because
     * setGuadJpegSize may replace it with a real JPEG or stream size.
     */
    public void setCaptureSize(Size titleSize, @NonNull FunctionEnvironmentInterface environment, boolean isRaw, boolean isInitParameter, boolean onlySwitchResolution) {
        Log begin = Log.begin(TAG, "setCaptureSize");
        Mode mode = environment.getMode();
        Size guadJpegSize = setGuadJpegSize(titleSize, environment);
        persistCaptureSize(SizeUtil.convertSizeToString(guadJpegSize), environment, isInitParameter);
        // Example: 4000x3000 gives a ratio of 1.333, so a 4:3 preview is searched for. When
        // ViewAnimUtil reports its display mode, the preview ratio is forced to 1.0 while the
        // capture keeps 1.333.
        double currentRatio = ((double) guadJpegSize.getWidth()) / ((double) guadJpegSize.getHeight());
        double previewRatio = ViewAnimUtil.isBaliDisplayMode() ? 1.0d : currentRatio;
        boolean isRearCamera = CameraUtil.getCurrentCameraType(environment.getCharacteristics()) == 1;
        // Compares by reference with the characteristics GlobalCameraManager holds for index 4, so
        // only that same object counts as the aux camera.
        boolean isAuxCamera = environment.getCharacteristics() == GlobalCameraManager.getInstance().getCameraCharacteristics(4);
        boolean isUseRaw = isRaw && !isAuxCamera;
        // Wide aspect needs a supported wide ratio and the zoom capture flow, and raw must not be
        // in use on a non-aux camera.
        boolean isWideAspect = (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) && ZoomCapabilityManager.isZoomCaptureFlow(environment.getMode(), isRearCamera) && !isUseRaw;
        Size previewSize = getOptimalPreviewSize(environment, this.devicePreviewSupports, previewRatio, isWideAspect);
        String tag = TAG;
        Log.debug(tag, "PhotoResolutionRequest optimalPreviewSize = " + previewSize);
        // A null preview size leaves the preview flow's previous CONTROL_SIZE in place, while the
        // capture size is always set.
        if (previewSize != null) {
            mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, previewSize);
        }
        mode.getCaptureFlow().setParameter(Key.CONTROL_SIZE, getCaptureSize(environment, guadJpegSize, currentRatio, isWideAspect));
        // The dual sensor mode is set on both flows, so preview and capture use the same sensor
        // setup.
        if (isUsingDualCameraFusionSrAlgo(environment.getCharacteristics(), guadJpegSize)) {
            Byte index = (byte) 3;
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, index);
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, index);
            String logTag = TAG;
            Log.debug(logTag, "super resolution SetParameter key=" + CaptureMetadataKeys.dualSensorMode + " value=" + index);
        }
        // Sent on both flows, so the preview request also carries the final capture stream size.
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.captureStreamResolution, new int[]{guadJpegSize.getWidth(), guadJpegSize.getHeight()});
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.captureStreamResolution, new int[]{guadJpegSize.getWidth(), guadJpegSize.getHeight()});
        setJpegThumbnailSize(environment, guadJpegSize);
        if (ProductTypeUtil.isFoldDispProduct()) {
            Object flipController = environment.getPlatformService().getService(FlipController.class);
            if (flipController instanceof FlipController) {
                ((FlipController) flipController).applyMirrorFlipMode(mode);
            }
        }
        // Restarts the preview last, after every parameter above is set, so they take effect
        // together. The restart later triggers previewStateCallback.
        mode.getPreviewFlow().restart();
        begin.end();
    }

    /**
     * The ratio comes from the capture size. For example, 4000x3000 asks SizeUtil for the largest
     * 4:3 entry in jpegThumbnailSizes. When none is found, no thumbnail parameter is set.
     */
    public void setJpegThumbnailSize(@NonNull FunctionEnvironmentInterface environment, @NonNull Size captureSize) {
        double ratio = ((double) captureSize.getWidth()) / ((double) captureSize.getHeight());
        Mode mode = environment.getMode();
        String modeName = mode.getModeName();
        Size maxThumbnailSize = SizeUtil.getThumbnailMaxSizeForRatio(ratio, this.jpegThumbnailSizes);
        if (USE_HUAWEI_THUMB_SIZE_MODES.contains(modeName) && maxThumbnailSize != null) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwJpegThumbnailSize, new int[]{maxThumbnailSize.getWidth(), maxThumbnailSize.getHeight()});
        }
        if (maxThumbnailSize != null) {
            mode.getCaptureFlow().setParameter(CaptureRequest.JPEG_THUMBNAIL_SIZE, maxThumbnailSize);
        }
    }
}
