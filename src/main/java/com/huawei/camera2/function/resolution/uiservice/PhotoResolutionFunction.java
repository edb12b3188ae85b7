/*
 * Picks the photo capture resolution for the active camera and mode, and applies it. Camera attach
 * and characteristics changes run the updater, which rebuilds captureSupports, currentValue,
 * defaultValue and the superResolution/commonResolution pair; set then passes the chosen size
 * through the super-resolution switch, thumbnail handling and a PhotoResolutionRequest. A static
 * cache, shared by all instances, keeps the normal-photo supported list per characteristics and
 * context, and attach and detach both clear it. When CameraMtkUtil reports support, preview
 * capture callbacks keep remosaic and MFNR flags current, and pre-capture handlers copy those
 * flags into the capture request. On detach the last and main capture sizes are saved for quick
 * start.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import app.belmetra.CameraLogHelper;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.SharedSteps;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionSupports;
import com.huawei.camera2.function.resolution.photo.ZoomResolutionSupports;
import com.huawei.camera2.function.resolution.photo.PersistPolicy;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionParams;
import com.huawei.camera2.function.resolution.photo.DevicePhotoResolutionSupports;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.function.resolution.photo.ResolutionSupportsHolder;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.PreferencesUtils;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.ViewAnimUtil;
import com.huawei.util.PostViewUtils;

import mivovia.material.HwCameraAdapterWrap;

import app.beauty.ModeRequestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoResolutionFunction extends FunctionBase {

    /**
     * Label given to the persist policy in getDefaultValue, so the default is worked out under
     * this label and not the one that holds the user's saved choice.
     */
    private static final String DEFAULT_VALUE_PREFIX = "default_value_prefix";
    /**
     * Size string that set uses in place of any requested size when ViewAnimUtil reports the Bali
     * display mode and round portrait is not supported.
     */
    private static final String ROUND_PHOTO_RESOLUTION = "3648x2736_recommend";
    private static final String TAG = PhotoResolutionFunction.class.getSimpleName();
    /**
     * Static cache of supported sizes keyed by characteristics and context, shared by every
     * instance; lookups compare both parts by identity, and attach and detach both clear it.
     */
    private static Map<Pair<SilentCameraCharacteristics, Context>, List<ResDef>> cachedResolution = new ConcurrentHashMap();
    /**
     * Static, so it is shared across instances; updateZoom overwrites it with its zoomRatio
     * argument and then passes it to getPhysicalIdSupports.
     */
    private static int currentPhysicalId = 2;
    private CameraService cameraService;
    /**
     * Current supported capture sizes, replaced as a whole by the updater or the only-persist
     * path. set reads its size() without a null check, so one of those must have run first.
     */
    protected List<ResDef> captureSupports;
    /**
     * currentValue is the size string this function reports; defaultValue is the one restored when
     * a conflict param asks for restoreDefault.
     */
    private String currentValue;
    private String defaultValue;
    private FunctionInterface.RequestInterface request;
    private PhotoResolutionSupportsController supportsController;
    /**
     * superResolution is the earlier and commonResolution the later entry of the first same-ratio
     * pair in captureSupports. attach may seed superResolution from findCommonBackSize, and both
     * keep their old values when no pair is found.
     */
    private Size superResolution;
    private Size commonResolution = null;
    /**
     * Flags written into capture requests as Integer 0 or 1. Remosaic starts on and MFNR off until
     * the first preview result arrives; back-remosaic modes set remosaic to 1 again on attach.
     */
    private int isRemosaicEnable = 1;
    private int isMfnrEnable = 0;
    /**
     * Runs on every completed preview result. It sets isRemosaicEnable to 1 only when
     * captureStatus is present and equals 5, and to 0 when the key is missing or holds any other
     * value.
     */
    private final HwCaptureCallback updateRemosaicStatus = new HwCaptureCallback(1) {
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult totalResult) {
            Integer remosaicStatus = totalResult.get(CaptureResultKeys.captureStatus);
            boolean isRemosaicOn = remosaicStatus != null ? remosaicStatus.intValue() == 5 : false;
            PhotoResolutionFunction.this.isRemosaicEnable = isRemosaicOn ? 1 : 0;
        }
    };
    /**
     * Runs on every completed preview result, not only when the status changes. It maps
     * captureStatus 9 to 1 and anything else, null included, to 0, writes that to both MFNR keys
     * on the preview flow, and calls SharedSteps.capturePreviewFlow each time.
     */
    private final HwCaptureCallback updateMfnrStatus = new HwCaptureCallback(1) {
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult totalResult) {
            Integer mfnrStatus = totalResult.get(CaptureResultKeys.captureStatus);
            boolean isMfnrOn = mfnrStatus != null ? mfnrStatus.intValue() == 9 : false;
            PhotoResolutionFunction.this.isMfnrEnable = isMfnrOn ? 1 : 0;
            PhotoResolutionFunction.this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.mediatekMfbMode,
                    Integer.valueOf(PhotoResolutionFunction.this.isMfnrEnable));
            PhotoResolutionFunction.this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.mfnrMode,
                    Integer.valueOf(PhotoResolutionFunction.this.isMfnrEnable));
            SharedSteps.capturePreviewFlow(PhotoResolutionFunction.this.env, null);
        }
    };
    /**
     * Pre-capture step with rank 115. It copies the latest remosaic flag from the preview callback
     * into the capture flow, then calls promise.done so the capture chain goes on.
     */
    private Mode.CaptureFlow.PreCaptureHandler setRemosaicParameterBeforeCapture = new Mode.CaptureFlow.PreCaptureHandler() {
        public int getRank() {
            return 115;
        }

        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            Log.debug(PhotoResolutionFunction.TAG,
                    "isRemosaicEnable = " + PhotoResolutionFunction.this.isRemosaicEnable);
            PhotoResolutionFunction.this.env.getMode().getCaptureFlow().setParameter(
                    CaptureMetadataKeys.mediatekRemosaicEnable, Integer.valueOf(PhotoResolutionFunction.this.isRemosaicEnable));
            promise.done();
        }
    };
    /**
     * Pre-capture step with rank 115 that writes the current MFNR flag to both capture-flow keys,
     * the same pair the preview callback sets, then releases the promise.
     */
    private Mode.CaptureFlow.PreCaptureHandler setMfnrParameterBeforeCapture = new Mode.CaptureFlow.PreCaptureHandler() {
        public int getRank() {
            return 115;
        }

        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            PhotoResolutionFunction.this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.mediatekMfbMode,
                    Integer.valueOf(PhotoResolutionFunction.this.isMfnrEnable));
            PhotoResolutionFunction.this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.mfnrMode,
                    Integer.valueOf(PhotoResolutionFunction.this.isMfnrEnable));
            promise.done();
        }
    };
    /**
     * Registered by set only when CameraUtil.isResolutionNeedChangedForRaw is true. It acts only
     * on restore events, when a PhotoResolutionRequest exists and currentValue parses to a ResDef.
     * It then reapplies that size, with the raw flag true only for "on".
     */
    private UiServiceInterface.OnFeatureValueChangedListener rawValueChanged = new UiServiceInterface.OnFeatureValueChangedListener() {
        public void onValueChanged(String value, boolean isRestoreValue) {
            if (isRestoreValue && PhotoResolutionFunction.this.request != null
                    && ResDef.from(PhotoResolutionFunction.this.currentValue) != null
                    && (PhotoResolutionFunction.this.request instanceof PhotoResolutionRequest)) {
                boolean isRawOpened = "on".equals(value);
                CameraLogHelper.logDebugWithFlag("rawValueChanged isRawOpened = ", isRawOpened, PhotoResolutionFunction.TAG);
                ((PhotoResolutionRequest) PhotoResolutionFunction.this.request).setCaptureSize(
                        ResDef.from(PhotoResolutionFunction.this.currentValue).getSize(), PhotoResolutionFunction.this.env,
                        isRawOpened, false, false);
            }
        }
    };
    /**
     * Given to the supports controller, which calls it with new characteristics. Its return value
     * becomes the resolution the controller works with.
     */
    private PhotoResolutionSupportsController.IsupportsUpdater updateSupportsOnCharacteristicsChanged = new PhotoResolutionSupportsController.IsupportsUpdater() {
        public String update(SilentCameraCharacteristics characteristics) {
            // Refreshes the shared static cache and the UI service's hidden mode names for these
            // characteristics before this instance's own lists are rebuilt.
            PhotoResolutionFunction.updateNormalPhotoSupportedResolution(characteristics, PhotoResolutionFunction.this.env.getContext(),
                    PhotoResolutionFunction.this.env.getUiService(), PhotoResolutionFunction.this.env);
            PhotoResolutionValue resolutionValue = new PhotoResolutionValue(PhotoResolutionFunction.this.env.getContext(),
                    characteristics);
            PhotoResolutionParams p = PhotoResolutionParams.create(PhotoResolutionFunction.this.env.getContext(), characteristics,
                    PhotoResolutionFunction.this.env.getModeName());
            // Supports come from the JSON-driven holder in the new architecture and from
            // PhotoResolutionValue otherwise. Both feed the same steps below.
            if (ReadJsonUtils.getIsNewResolutionArch().booleanValue()) {
                ResolutionSupportsHolder holder = new ResolutionSupportsHolder(PhotoResolutionSupports.class);
                PhotoResolutionFunction.this.captureSupports = holder.getCaptureSupports(characteristics, p);
            } else {
                PhotoResolutionFunction.this.captureSupports = resolutionValue.getCaptureSupports(p, characteristics);
            }
            // Must follow the rebuild of captureSupports, because the same-ratio pair is searched
            // in the new list.
            PhotoResolutionFunction.this.updateSupportsSuperResolution();
            PhotoResolutionFunction.this.currentValue = resolutionValue.getCurrentValue(p, PhotoResolutionFunction.this.captureSupports,
                    characteristics);
            // currentValue is computed before this call because getDefaultValue changes the
            // persist policy inside p.
            PhotoResolutionFunction.this.defaultValue = PhotoResolutionFunction.getDefaultValue(characteristics, resolutionValue, p,
                    PhotoResolutionFunction.this.env.getModeName(), PhotoResolutionFunction.this.env, PhotoResolutionFunction.this.captureSupports);
            Log.debug(PhotoResolutionFunction.TAG,
                    "update, current resolution: " + PhotoResolutionFunction.this.currentValue + " defaultValue resolution: "
                            + PhotoResolutionFunction.this.defaultValue);
            // Needs currentValue and defaultValue already set, since it compares them with each
            // entry's string and may rewrite both.
            PhotoResolutionFunction.this.updateSupportsForRecommendIfNeed();
            PhotoResolutionFunction.this.updateThumbnailSizeIfNeed();
            // Sends the configuration notice here only for the 3:2 40M size on devices with 3:2
            // wide support, or for 40M in back-for-front capture. For other sizes the notice comes
            // when set runs.
            if ((CameraUtil.isWide3to2Supported()
                    && ConstantValue.CAMERA_RESOLUTION_3TO2_40M
                            .equals(SizeUtil.convertSizeStringToSize(PhotoResolutionFunction.this.currentValue)))
                    || PhotoResolutionFunction.this.isFoldSecondScreenAnd40M()) {
                PhotoResolutionFunction.this.notifyResolutionConfigurationChanged(
                        SizeUtil.convertSizeStringToSize(PhotoResolutionFunction.this.currentValue));
            }
            return PhotoResolutionFunction.this.currentValue;
        }

        // Zoom path. It always uses ZoomResolutionSupports for the chosen physical id, whatever
        // the architecture flag says, and skips the static cache and the same-ratio search, so
        // superResolution and commonResolution keep their earlier values.
        public String updateZoom(SilentCameraCharacteristics characteristics, int zoomRatio) {
            PhotoResolutionFunction.currentPhysicalId = zoomRatio;
            PhotoResolutionValue resolutionValue = new PhotoResolutionValue(PhotoResolutionFunction.this.env.getContext(),
                    characteristics);
            PhotoResolutionParams p = PhotoResolutionParams.create(PhotoResolutionFunction.this.env.getContext(), characteristics,
                    PhotoResolutionFunction.this.env.getModeName());
            ResolutionSupportsHolder holder = new ResolutionSupportsHolder(ZoomResolutionSupports.class);
            PhotoResolutionFunction.this.captureSupports = holder.getPhysicalIdSupports(p, characteristics,
                    PhotoResolutionFunction.currentPhysicalId);
            PhotoResolutionFunction.this.currentValue = resolutionValue.getCurrentValue(p, PhotoResolutionFunction.this.captureSupports,
                    characteristics);
            PhotoResolutionFunction.this.defaultValue = PhotoResolutionFunction.getDefaultValue(characteristics, resolutionValue, p,
                    PhotoResolutionFunction.this.env.getModeName(), PhotoResolutionFunction.this.env, PhotoResolutionFunction.this.captureSupports);
            Log.debug(PhotoResolutionFunction.TAG,
                    "update, current resolution: " + PhotoResolutionFunction.this.currentValue + " defaultValue resolution: "
                            + PhotoResolutionFunction.this.defaultValue);
            PhotoResolutionFunction.this.updateSupportsForRecommendIfNeed();
            PhotoResolutionFunction.this.updateThumbnailSizeIfNeed();
            if ((CameraUtil.isWide3to2Supported()
                    && ConstantValue.CAMERA_RESOLUTION_3TO2_40M
                            .equals(SizeUtil.convertSizeStringToSize(PhotoResolutionFunction.this.currentValue)))
                    || PhotoResolutionFunction.this.isFoldSecondScreenAnd40M()) {
                PhotoResolutionFunction.this.notifyResolutionConfigurationChanged(
                        SizeUtil.convertSizeStringToSize(PhotoResolutionFunction.this.currentValue));
            }
            return PhotoResolutionFunction.this.currentValue;
        }
    };

    /**
     * True only in back-for-front capture state with a current size equal to the 40M constant. An
     * unparsable currentValue simply fails the comparison.
     */
    private boolean isFoldSecondScreenAnd40M() {
        return AppUtil.isBackForFrontCaptureState()
                && ConstantValue.CAMERA_RESOLUTION_40M.equals(SizeUtil.convertSizeStringToSize(this.currentValue));
    }

    /**
     * Sets the JPEG thumbnail size on both flows, then reuses the existing thumbnail reader when
     * its aspect ratio is within about 0.01 of the capture ratio; otherwise it removes the old
     * surface and adds a new one. For example, capture 4000x3000 (1.333) with a 1920x1080 reader
     * (1.778) differs by 0.444, so the surface is replaced, while a 640x480 reader is kept.
     */
    private void addThumbnailSurface(String currentValue) {
        ResDef resDef = ResDef.from(currentValue);
        // Size strings that ResDef cannot parse leave both the parameters and the surfaces as they
        // are.
        if (resDef == null) {
            return;
        }
        Size captureSize = resDef.getSize();
        Size thumbnailSize = PostViewUtils.getThumbnailSize(captureSize, this.cameraService);
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.hwJpegThumbnailSize,
                new int[]{thumbnailSize.getWidth(), thumbnailSize.getHeight()});
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwJpegThumbnailSize,
                new int[]{thumbnailSize.getWidth(), thumbnailSize.getHeight()});
        ImageReader thumbnailReader = this.cameraService.getThumbnailImageReader();
        if (thumbnailReader != null) {
            if (Math.abs((((double) captureSize.getWidth()) / ((double) captureSize.getHeight())) - (((double) thumbnailReader.getWidth())
                    / ((double) thumbnailReader.getHeight()))) >= 0.009999999776482582d) {
                this.cameraService.removeThumbnailSurface(this.env.getMode().getCaptureFlow().getRequestBuilder());
            } else {
                return;
            }
        }
        // Reached when there is no reader yet or after a mismatched one was removed.
        Log.debug(TAG, "Set resolution add thumbnail surface.");
        PostViewUtils.addThumbnailSurface(thumbnailSize, this.cameraService);
    }

    /**
     * Returns the super-resolution size string in place of sizeToChange only when all of these
     * hold: the call comes from the UI, the mode is pro photo or DalleDex with a size that shares
     * superResolution's ratio, the persisted super_resolution value is "on", raw is not on in
     * DalleDex mode, and the camera is the default camera. In every other case sizeToChange comes
     * back unchanged.
     */
    private String changeToSuperResolution(@NonNull String captureSize, boolean saveRestore, String sizeToChange) {
        if (!saveRestore || !isSuperResolutionAvailable(captureSize)) {
            return sizeToChange;
        }
        boolean isOn;
        String persistSuperResolutionStatus = read("persist_forever", "super_resolution", false, true,
                "off");
        // In DalleDex mode a persisted "raw" composition setting turns off the super-resolution
        // switch even when super_resolution is on.
        boolean hasRrawOnInProWhite = "raw"
                .equals(read("persist_forever", "composition_raw_resolution", false, true, "normal"))
                && "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(this.env.getModeName());
        if ("on".equals(persistSuperResolutionStatus) && !hasRrawOnInProWhite
                && HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId().equals(this.env.getCameraId())) {
            isOn = true;
        } else {
            isOn = false;
        }
        if (!isOn) {
            return sizeToChange;
        }
        // If superResolution is null, no pair was found and no seed was given, so the requested
        // size is kept and only an error is logged.
        if (this.superResolution != null) {
            return SizeUtil.convertSizeToString(this.superResolution);
        }
        Log.error(TAG, "set superResolution == null");
        return sizeToChange;
    }

    /**
     * Only photo or beauty modes with MFNR support keep a thumbnail surface; in all other cases
     * the surface is removed from the capture request builder.
     */
    private void dealWithThumbnailSurface(String currentValue) {
        if (isMtkMfnrSupported()) {
            addThumbnailSurface(currentValue);
        } else {
            this.cameraService.removeThumbnailSurface(this.env.getMode().getCaptureFlow().getRequestBuilder());
        }
    }

    /**
     * Reads the size from the preview request builder. It returns an empty string when there is no
     * builder or when the value is missing or not exactly two entries; for example, {4000, 3000}
     * becomes SizeUtil's string for 4000x3000.
     */
    private String getCaptureSizeFromRequest() {
        CaptureRequestBuilder builder = this.env.getMode().getPreviewFlow().getRequestBuilder();
        if (builder == null) {
            return "";
        }
        int[] captureSize = builder.get(CaptureMetadataKeys.captureStreamResolution);
        return (captureSize == null || captureSize.length != 2) ? ""
                : SizeUtil.convertSizeToString(new Size(captureSize[0], captureSize[1]));
    }

    /**
     * True only in the ultra-high-pixel mode when the sensor supports remosaic.
     */
    private boolean isMtkBackRemosaicSupported() {
        return "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(this.env.getModeName())
                && CameraMtkUtil.isSensorRemosaicSupported(this.env.getCharacteristics());
    }

    /**
     * Static so other code can call it with its own inputs. It returns null when resolutionValue,
     * params or the persist policy is missing. For the AI ultra photo mode with an env, plain
     * photo-mode params are used instead. The policy is switched to never-persist and relabelled
     * before the same getCurrentValue logic runs, and this changes the params object the caller
     * passed in.
     */
    public static String getDefaultValue(SilentCameraCharacteristics characteristics, PhotoResolutionValue resolutionValue,
            PhotoResolutionParams params, String modeName, FunctionEnvironmentInterface env, List<ResDef> cameraResClientSupports) {
        if (resolutionValue == null) {
            return null;
        }
        if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(modeName) && env != null) {
            params = PhotoResolutionParams.create(env.getContext(), characteristics, "com.huawei.camera2.mode.photo.PhotoMode");
        }
        if (params == null) {
            return null;
        }
        PersistPolicy persistPolicy = params.getPersistParams();
        if (persistPolicy == null) {
            return null;
        }
        persistPolicy.setPersistNever();
        persistPolicy.setLabel(DEFAULT_VALUE_PREFIX);
        return resolutionValue.getCurrentValue(params, cameraResClientSupports, characteristics);
    }

    /**
     * True when the size's ratio is within 0.1 of 4:3 or of the wide sensor ratio. For example,
     * 4000x3000 (1.333) passes, while 3000x3000 (1.0) passes only if the wide sensor ratio lies
     * between 0.9 and 1.1.
     */
    private boolean isSizeSupportShowJpgL(String sizeStr) {
        double ratio = SizeUtil.convertSizeToRatio(SizeUtil.convertSizeStringToSize(sizeStr));
        if (Math.abs(1.3333333730697632d - ratio) >= 0.10000000149011612d
                && Math.abs(((double) CameraUtil.getWideSensorRatio()) - ratio) >= 0.10000000149011612d) {
            return false;
        }
        return true;
    }

    /**
     * Compares each entry with every later one and stops at the first same-ratio pair found. For
     * [4:3 A, 16:9 B, 4:3 C], A and C match when i is 0 and j is 2, so superResolution becomes A
     * and commonResolution becomes C.
     */
    private void updateSupportsSuperResolution() {
        if (this.captureSupports != null) {
            int size = this.captureSupports.size() - 1;
            for (int i = 0; i < size; i++) {
                Size bigSize = this.captureSupports.get(i).getSize();
                int count = this.captureSupports.size();
                for (int j = i + 1; j < count; j++) {
                    Size littleSize = this.captureSupports.get(j).getSize();
                    if (SizeUtil.isSameRatio(littleSize, bigSize)) {
                        this.superResolution = bigSize;
                        this.commonResolution = littleSize;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns whatever the request reports. In only-persist state it returns true after recording
     * the value, without touching the camera.
     */
    public boolean set(@NonNull String sizeStr, boolean needPersist, boolean fromUi, boolean refreshPreview) {
        String targetSize;
        // Called first so the base class knows whether this change came from the UI before any
        // branch below runs.
        setSaveRestoreInvalid(fromUi);
        if (ViewAnimUtil.isBaliDisplayMode() && !CameraUtil.isRoundPortraitSupported(this.env.getCharacteristics())) {
            targetSize = ROUND_PHOTO_RESOLUTION;
        } else {
            targetSize = sizeStr;
        }
        if (this.request == null) {
            this.request = new PhotoResolutionRequest();
        }
        // In only-persist state no session is configured, so only the field and the stored
        // preference change.
        if (isOnlyPersistStatus) {
            this.currentValue = targetSize;
            if (needPersist) {
                ((PhotoResolutionRequest) this.request).onlyDoPersist(targetSize, this.env.getContext());
            }
            return true;
        }
        // With a single supported size there is nothing to persist.
        boolean shouldPersist = needPersist && this.captureSupports.size() > 1;
        // fromUi is what lets the super-resolution switch happen, so sizes applied by the program
        // are used as given.
        String newSizeStr = changeToSuperResolution(targetSize, fromUi, targetSize);
        // Sent for every set call with the final size, even when the size is not persisted.
        notifyResolutionConfigurationChanged(SizeUtil.convertSizeStringToSize(newSizeStr));
        // currentValue follows the new size only when it is persisted; a set that is not persisted
        // still reaches the request but leaves the reported value as it was.
        if (shouldPersist) {
            this.currentValue = newSizeStr;
        }
        if (CameraUtil.isResolutionNeedChangedForRaw()) {
            this.env.getUiService().getFeatureValue(FeatureId.RAW, this.rawValueChanged);
        }
        // The thumbnail surface has to match the final size before the request applies it.
        dealWithThumbnailSurface(newSizeStr);
        return this.request.set(this.env, newSizeStr, shouldPersist, fromUi, refreshPreview);
    }

    /**
     * Clears the static cache so supported sizes are worked out again for this attach. The camera
     * service is fetched before the early return because the only-persist path and detach both use
     * it.
     */
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        cachedResolution.clear();
        this.cameraService = ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class);
        // Only-persist state fills supports from the back camera and returns. No controller,
        // capture callbacks or pre-capture handlers are registered in this case.
        if (isOnlyPersistStatus) {
            updateNormalPhotoSupportedResolution(CameraUtil.getBackCameraCharacteristics(), env.getContext(), env.getUiService(),
                    env);
            updateCaptureSupportWhenIsOnlyPersistStatus();
            return;
        }
        if (this.supportsController == null) {
            this.supportsController = new PhotoResolutionSupportsController();
        }
        // Seeds superResolution only if no earlier attach or update has set it; a later same-ratio
        // pair in the updater replaces it.
        if (this.superResolution == null) {
            this.superResolution = DevicePhotoResolutionSupports.findCommonBackSize().orElse(null);
        }
        this.supportsController.attach(env, this.updateSupportsOnCharacteristicsChanged, getFeatureId());
        if (CameraMtkUtil.isFrontRemosaicSupported(env)) {
            env.getMode().getPreviewFlow().addCaptureCallback(this.updateRemosaicStatus);
            env.getMode().getCaptureFlow().addPreCaptureHandler(this.setRemosaicParameterBeforeCapture);
        }
        // Back remosaic modes register only the pre-capture handler, not the preview callback, so
        // the flag stays at the 1 set here.
        if (isMtkBackRemosaicSupported()) {
            this.isRemosaicEnable = 1;
            env.getMode().getCaptureFlow().addPreCaptureHandler(this.setRemosaicParameterBeforeCapture);
        }
        if (isMtkMfnrSupported()) {
            env.getMode().getPreviewFlow().addCaptureCallback(this.updateMfnrStatus);
            env.getMode().getCaptureFlow().addPreCaptureHandler(this.setMfnrParameterBeforeCapture);
        }
    }

    /**
     * Quick-start sizes are saved before the callbacks are removed, while the preview request
     * builder still holds the last stream size.
     */
    public void detach(boolean isFrameworkStop) {
        super.detach(isFrameworkStop);
        persistLastCaptureSizeForQuickStart();
        if (CameraMtkUtil.isFrontRemosaicSupported(this.env)) {
            this.env.getMode().getPreviewFlow().removeCaptureCallback(this.updateRemosaicStatus);
            this.env.getMode().getCaptureFlow().removePreCaptureHandler(this.setRemosaicParameterBeforeCapture);
        }
        if (isMtkBackRemosaicSupported()) {
            this.env.getMode().getCaptureFlow().removePreCaptureHandler(this.setRemosaicParameterBeforeCapture);
        }
        // Mirrors attach.
        if (isMtkMfnrSupported()) {
            Log.debug(TAG, "detach remove thumbnail image reader.");
            this.env.getMode().getPreviewFlow().removeCaptureCallback(this.updateMfnrStatus);
            this.env.getMode().getCaptureFlow().removePreCaptureHandler(this.setMfnrParameterBeforeCapture);
            // The thumbnail surface is removed only in the MFNR branch, because
            // dealWithThumbnailSurface adds one only when MFNR is supported.
            this.cameraService.removeThumbnailSurface(this.env.getMode().getCaptureFlow().getRequestBuilder());
        }
        cachedResolution.clear();
    }

    public FeatureId getFeatureId() {
        return FeatureId.PHOTO_RESOLUTION;
    }

    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Built fresh on each call from captureSupports, so updates to the list show up the next
        // time it is called.
        return new ValueSet().setValues(SizeUtil.convertResListToStrings(this.captureSupports));
    }

    /**
     * Has three outcomes. A size whose ratio is neither 4:3 nor the wide sensor ratio, or any size
     * when superResolution is null, disables the "super" raw option, hides super resolution and
     * restores its default. A size with superResolution's ratio passes that size to the raw
     * feature. Any other size adds nothing, so null is returned.
     */
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        ConflictParam rawResolution;
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap(30);
        if (!isSizeSupportShowJpgL(value)) {
            rawResolution = new ConflictParam();
            rawResolution.setDisabledValueSet(new ValueSet().setValues(Arrays.asList(new String[]{"super"})));
            rawResolution.specialInfo("no");
            conflictParams.put(FeatureId.COMPOSITION_RAW_RESOLUTION, rawResolution);
            conflictParams.put(FeatureId.SUPER_RESOLUTION, new ConflictParam().hide().restoreDefault());
        } else if (isSuperResolutionRatio(value)) {
            conflictParams.put(FeatureId.COMPOSITION_RAW_RESOLUTION,
                    new ConflictParam().specialInfo(SizeUtil.convertSizeToString(this.superResolution)));
        } else if (this.superResolution != null) {
            // A displayable ratio that differs from the super-resolution ratio puts no limit on
            // the raw and super-resolution features.
            Log.pass();
        } else {
            rawResolution = new ConflictParam();
            rawResolution.setDisabledValueSet(new ValueSet().setValues(Arrays.asList(new String[]{"super"})));
            rawResolution.specialInfo("no");
            conflictParams.put(FeatureId.COMPOSITION_RAW_RESOLUTION, rawResolution);
            conflictParams.put(FeatureId.SUPER_RESOLUTION, new ConflictParam().hide().restoreDefault());
        }
        if (conflictParams.size() == 0) {
            return null;
        }
        return conflictParams;
    }

    private boolean isSuperResolutionRatio(String sizeStr) {
        return this.superResolution != null
                && SizeUtil.isSameRatio(this.superResolution, SizeUtil.convertSizeStringToSize(sizeStr));
    }

    /**
     * The super-resolution special infos switch between the pair found in captureSupports, but
     * only when the current size is eligible in pro photo or DalleDex. After that, restoreDefault
     * overrides everything and returns defaultValue.
     */
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        if (param.specialInfo() != null && isSuperResolutionAvailable(this.currentValue)) {
            if ("special_info_super_resolution_on".equals(param.specialInfo())) {
                if (this.superResolution != null) {
                    this.currentValue = SizeUtil.convertSizeToString(this.superResolution);
                } else {
                    Log.error(TAG, "get superResolution == null");
                }
            }
            if ("special_info_super_resolution_off".equals(param.specialInfo())) {
                if (this.commonResolution != null) {
                    this.currentValue = SizeUtil.convertSizeToString(this.commonResolution);
                } else {
                    Log.error(TAG, "get commonResolution == null");
                }
            }
        }
        if (param.isRestoreDefault()) {
            this.currentValue = this.defaultValue;
        }
        return this.currentValue;
    }

    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Builds the resolution category entry for settings and passes it through
        // ModeRequestHelper.setTreasureBoxText under the same category string.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.capture_mode_resolution_category,
                new UnfixedUiElements().setIconId(R.drawable.feature_resolution_icon_selector).setTitleId(R.string.capture_mode_resolution_category)
                        .setCategoryId(R.string.capture_mode_resolution_category).setViewId(R.id.setting_item_resolution));
    }

    /**
     * Needs an Activity context and a non-empty size from the request builder. In photo mode the
     * live size is saved as the last capture size and the computed photo-mode size as the main
     * size. In other modes the computed photo-mode size is saved as the last capture size instead.
     */
    private void persistLastCaptureSizeForQuickStart() {
        boolean isMainSize = false;
        Context context = this.env.getContext();
        String captureSize = getCaptureSizeFromRequest();
        if (!(context instanceof Activity) || TextUtils.isEmpty(captureSize)) {
            Log.debug(TAG, "ignore to persist last capture size, context invalid or size invalid.");
            return;
        }
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(this.env.getMode().getModeName())) {
            Log.debug(TAG, "persist current size into last capture size and main size.");
            PreferencesUtil.persistQuickStartLastCaptureSize(captureSize, this.env.getCharacteristics(), (Activity) context);
            context = this.env.getContext();
        } else {
            Log.debug(TAG, "when the current is not photo mode, persist main capture size into last capture size.");
            isMainSize = true;
        }
        persistMainSize(context, isMainSize);
    }

    /**
     * Works out the photo-mode capture size for the characteristics returned by
     * getCharacteristicsByType(2), through the JSON or legacy path. isMain set to true writes it
     * as the last capture size and false writes it as the main size.
     */
    private void persistMainSize(Context context, boolean isMain) {
        if (context instanceof Activity) {
            SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCharacteristicsByType(2);
            Size captureSize;
            if (ReadJsonUtils.getIsNewResolutionArch().booleanValue()) {
                captureSize = CameraResolutionUtil.getJsonCaptureSize(characteristics, context,
                        "com.huawei.camera2.mode.photo.PhotoMode", 2);
            } else {
                captureSize = CameraResolutionUtil.getCaptureSize(characteristics, context,
                        "com.huawei.camera2.mode.photo.PhotoMode");
            }
            if (captureSize != null) {
                String size = SizeUtil.convertSizeToString(captureSize);
                if (isMain) {
                    PreferencesUtil.persistQuickStartLastCaptureSize(size, characteristics, (Activity) context);
                } else {
                    PreferencesUtil.persistQuickStartMainCaptureSize(size, characteristics, (Activity) context);
                }
                // Only Alta products also save the UI type with the size as quick-start state.
                if (ProductTypeUtil.isAltaProduct()) {
                    UiInfo uiInfo = BaseUiModel.from((Activity) context).getUiInfo().get();
                    PreferencesUtils.persistQuickStartStateInfo(uiInfo.uiType, captureSize, characteristics, (Activity) context);
                    return;
                }
                return;
            }
            Log.debug(TAG, "captureSize is null.");
            return;
        }
        Log.debug(TAG, "ignore to persist main capture size, context invalid.");
    }

    /**
     * Sends current_super_resolution with the photo file size for the 40M, 50M, 48M, 64M and 108M
     * sizes. It does the same for 20M or 24M when dual-camera fusion SR applies, and for 24M on
     * 710 products. config_40m_3to2 is always sent, as "on" only for the 3:2 40M size.
     */
    private void notifyResolutionConfigurationChanged(Size needNotifyResolution) {
        if (needNotifyResolution != null) {
            Log.debug(TAG, "notifyResolutionConfigurationChanged, size: " + needNotifyResolution.getWidth() + " x "
                    + needNotifyResolution.getHeight());
        }
        if ((PhotoResolutionRequest.isUsingDualCameraFusionSrAlgo(this.env.getCharacteristics(), needNotifyResolution)
                && SizeUtil.is20mResolution(needNotifyResolution))
                || ((PhotoResolutionRequest.isUsingDualCameraFusionSrAlgo(this.env.getCharacteristics(), needNotifyResolution)
                        && SizeUtil.is24mResolution(needNotifyResolution))
                        || ((CustomConfigurationUtilHelper.is710Product() && SizeUtil.is24mResolution(needNotifyResolution))
                                || (SizeUtil.is40mResolution(needNotifyResolution) || SizeUtil.is50mResolution(needNotifyResolution)
                                        || ConstantValue.CAMERA_RESOLUTION_48M.equals(needNotifyResolution)
                                        || ConstantValue.CAMERA_RESOLUTION_64M.equals(needNotifyResolution))
                                || ConstantValue.CAMERA_RESOLUTION_108M.equals(needNotifyResolution)))) {
            notifyConfigurationChanged(false, true, "current_super_resolution",
                    SizeUtil.getPhotoFileSize(SizeUtil.convertSizeToString(needNotifyResolution)));
        }
        notifyConfigurationChanged(false, true, "config_40m_3to2",
                ConstantValue.CAMERA_RESOLUTION_3TO2_40M.equals(needNotifyResolution) ? "on" : "off");
    }

    /**
     * When SizeUtil says a recommendation should show, the entry whose string equals defaultValue
     * gets the "recommend" attribute. defaultValue is then reread from that entry, and so is
     * currentValue if it matched the default, so both stay equal to the entry's string.
     */
    private void updateSupportsForRecommendIfNeed() {
        if (!SizeUtil.needShowRecommendResolution(this.captureSupports)) {
            return;
        }
        for (ResDef resDef : this.captureSupports) {
            String resolution = resDef.toString();
            if (this.defaultValue != null && this.defaultValue.equals(resolution)) {
                resDef.addAttribute("recommend");
                if (this.defaultValue.equals(this.currentValue)) {
                    this.currentValue = resDef.toString();
                }
                this.defaultValue = resDef.toString();
                Log.debug(TAG, "update supports for recommend if need, currentValue: " + this.currentValue + " defaultValue: "
                        + this.defaultValue);
            }
        }
    }

    /**
     * Only devices with 3:2 or 16:9 wide support resize the JPEG thumbnail here. It needs an
     * existing request and a parsable currentValue, and otherwise does nothing.
     */
    private void updateThumbnailSizeIfNeed() {
        if (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) {
            if (this.request != null) {
                ResDef resDef = ResDef.from(this.currentValue);
                if (resDef != null) {
                    ((PhotoResolutionRequest) this.request).setJpegThumbnailSize(this.env, resDef.getSize());
                } else {
                    return;
                }
            }
            return;
        }
        return;
    }

    /**
     * Fills and reads the static cache. A hit is an entry whose key holds these exact
     * characteristics and context objects. On a miss the list is computed, and only a non-empty
     * result is stored. Hit or miss, the list is passed to UiServiceImpl as hidden mode names.
     */
    private static void updateNormalPhotoSupportedResolution(SilentCameraCharacteristics characteristics, Context context,
            UiServiceInterface uiService, FunctionEnvironmentInterface env) {
        List<ResDef> list = null;
        if (!CollectionUtil.isEmptyCollection(cachedResolution)) {
            for (Pair<SilentCameraCharacteristics, Context> pair : cachedResolution.keySet()) {
                if (pair.first == characteristics && pair.second == context) {
                    list = (List) cachedResolution.get(pair);
                    Log.info(TAG, "cache hit :" + list);
                }
            }
        }
        if (list == null) {
            Log perSenseLog = Log.begin(TAG, "get support resolutions");
            list = getResDefList(characteristics, context, env);
            perSenseLog.end();
        }
        if (!CollectionUtil.isEmptyCollection(list)) {
            cachedResolution.put(new Pair(characteristics, context), list);
        }
        if (uiService instanceof UiServiceImpl) {
            ((UiServiceImpl) uiService).setHiddenModeNames(SizeUtil.convertResListToStrings(list));
        }
    }

    /**
     * Front wide-angle and wide-angle characteristics are used as they are; any others are
     * replaced by the back camera's. If none is available the result is an empty list. The params
     * always use the "StandPhotoMode" name, and the new-architecture holder gets the original
     * characteristics with those params.
     */
    private static List<ResDef> getResDefList(SilentCameraCharacteristics characteristics, Context context,
            FunctionEnvironmentInterface env) {
        List<ResDef> captureSupports;
        SilentCameraCharacteristics standCharacteristics = characteristics;
        if (!(HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(
                HwCameraAdapterWrap.getCameraAbility().getFrontWideAngleId()) == characteristics
                || HwCameraAdapterWrap.getCameraAbility()
                        .getCameraCharacteristics(HwCameraAdapterWrap.getCameraAbility().getWideAngleId()) == characteristics)) {
            standCharacteristics = CameraUtil.getBackCameraCharacteristics();
        }
        if (standCharacteristics == null) {
            Log.error(TAG, "get standCharacteristics failed");
            return new ArrayList();
        }
        PhotoResolutionValue resolutionValue = new PhotoResolutionValue(context, standCharacteristics);
        PhotoResolutionParams p2 = PhotoResolutionParams.create(context, standCharacteristics, "StandPhotoMode");
        if (ReadJsonUtils.getIsNewResolutionArch().booleanValue()) {
            captureSupports = new ResolutionSupportsHolder(PhotoResolutionSupports.class).getCaptureSupports(characteristics,
                    p2);
        } else {
            captureSupports = resolutionValue.getCaptureSupports(p2, standCharacteristics);
        }
        return captureSupports;
    }

    /**
     * True only in photo or beauty mode and when CameraMtkUtil reports MFNR support for the
     * current characteristics.
     */
    private boolean isMtkMfnrSupported() {
        return (("com.huawei.camera2.mode.photo.PhotoMode".equals(this.env.getModeName())
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(this.env.getModeName()))
                && CameraMtkUtil.isMtkMfnrSupported(this.env.getCharacteristics()));
    }

    /**
     * Super resolution applies only in pro photo and DalleDex modes, and only for sizes with the
     * same ratio as superResolution; it is false whenever superResolution is null.
     */
    private boolean isSuperResolutionAvailable(String currentResolution) {
        return ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(this.env.getModeName())
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(this.env.getModeName()))
                        && isSuperResolutionRatio(currentResolution);
    }

    /**
     * Only-persist version of the updater. It uses the back camera and "StandPhotoMode" params,
     * takes the default as for photo mode, and then marks the recommendation. It skips the
     * same-ratio search and the thumbnail and configuration notices.
     */
    private void updateCaptureSupportWhenIsOnlyPersistStatus() {
        SilentCameraCharacteristics cc = CameraUtil.getBackCameraCharacteristics();
        PhotoResolutionValue resolutionValue = new PhotoResolutionValue(this.env.getContext(), cc);
        PhotoResolutionParams p = PhotoResolutionParams.create(this.env.getContext(), cc, "StandPhotoMode");
        if (ReadJsonUtils.getIsNewResolutionArch().booleanValue()) {
            this.captureSupports = new ResolutionSupportsHolder(PhotoResolutionSupports.class).getCaptureSupports(cc, p);
        } else {
            this.captureSupports = resolutionValue.getCaptureSupports(p, cc);
        }
        this.currentValue = resolutionValue.getCurrentValue(p, this.captureSupports, cc);
        this.defaultValue = getDefaultValue(cc, resolutionValue, p, "com.huawei.camera2.mode.photo.PhotoMode", this.env,
                this.captureSupports);
        Log.debug(TAG, "update, current resolution: " + this.currentValue + " defaultValue resolution: " + this.defaultValue
                + ", only persist");
        updateSupportsForRecommendIfNeed();
    }
}
