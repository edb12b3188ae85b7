/*
 * Chooses and stores the photo capture resolution for one camera. The lists of supported capture
 * and preview sizes come from a DevicePhotoResolutionSupports built with the same context and
 * characteristics. getCurrentValue picks the size to show by weighing persisted values,
 * HAL-reported sizes, a configured default aspect ratio and product-specific rules. Reads and
 * writes go through the params' PersistPolicy, keyed by its label plus "capture_size",
 * "capture_size_normal", "capture_size_sr" or "capture_size_full". The static helpers build the
 * high-resolution candidate list that NecessarySizesStrategy also uses.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import logging.ExceptionLogHelper;
import app.shortcut.AltProductUtil;
import app.ui.CameraCapabilityKeys;

public final class PhotoResolutionValue implements ResolutionValue {
    private static final Size RES_8000X6000 = new Size(8000, 6000);
    private static final Size RES_9216X6912 = new Size(9216, 6912);
    private static final Size RES_12000X9000 = new Size(12000, 9000);
    private static final Size RESOLUTION_3TO2_40M = ConstantValue.CAMERA_RESOLUTION_3TO2_40M;
    private static final Size RESOLUTION_40M = ConstantValue.CAMERA_RESOLUTION_40M;
    private static final Size RESOLUTION_50M = ConstantValue.CAMERA_RESOLUTION_50M;
    /**
     * These are the characteristics given at construction; getCurrentValue uses them for the
     * front-camera check, while its HAL size lists come from its own argument.
     */
    private final SilentCameraCharacteristics characteristics;
    private final Context context;
    private DevicePhotoResolutionSupports resolutionProvider;

    public PhotoResolutionValue(Context context, SilentCameraCharacteristics cameraCharacteristics) {
        this.resolutionProvider = new DevicePhotoResolutionSupports(context, cameraCharacteristics);
        this.characteristics = cameraCharacteristics;
        this.context = context;
    }

    /**
     * Returns null without touching preferences when the params carry no persist policy; otherwise
     * it reads the label-prefixed key and falls back to defaultValue.
     */
    private static String readPersistedString(PhotoResolutionParams photoResolutionParams, String key, String defaultValue) {
        PersistPolicy persistPolicy = photoResolutionParams.persistParams;
        if (persistPolicy == null) {
            Log.warn("n", "read ignored, modeName=" + photoResolutionParams + ", key=" + key);
            return null;
        }
        return PreferencesUtil.readString(persistPolicy.getPersistMode(), persistPolicy.getLabel() + key, 3, persistPolicy.getPriority(), defaultValue);
    }

    /**
     * Returns the fixed high-resolution candidates, trimmed to those at least as large in pixel
     * count as the reference size. MathUtil.minProd picks that reference from the front
     * ultra-pixel, back super-resolution, AI ultra and minimum super-resolution sizes. A null
     * reference returns all eight candidates unfiltered.
     */
    public static ArrayList getCandidateSizes() {
        ArrayList candidateSizes = new ArrayList(10);
        candidateSizes.add(ConstantValue.CAMERA_RESOLUTION_20M);
        candidateSizes.add(ConstantValue.CAMERA_RESOLUTION_24M);
        candidateSizes.add(RESOLUTION_40M);
        candidateSizes.add(RESOLUTION_3TO2_40M);
        candidateSizes.add(ConstantValue.CAMERA_RESOLUTION_48M);
        candidateSizes.add(RESOLUTION_50M);
        candidateSizes.add(ConstantValue.CAMERA_RESOLUTION_64M);
        candidateSizes.add(ConstantValue.CAMERA_RESOLUTION_108M);
        ArrayList highResolutionSizes = new ArrayList();
        highResolutionSizes.add(CameraResolutionUtil.getHalReportResolutionSize(CameraUtil.getFrontCameraCharacteristics(), CameraCapabilityKeys.ultraHighPixel));
        highResolutionSizes.add(CameraResolutionUtil.getHalReportResolutionSize(CameraUtil.getBackCameraCharacteristics(), CameraCapabilityKeys.superResolutionPictureSize));
        highResolutionSizes.add(SizeUtil.getAiUltraPhotoSize(CameraUtil.getBackCameraCharacteristics()));
        // The minimum super-resolution size is added through SupportsConsumer only when it is
        // present.
        SizeUtil.getMinSuperResolution(CameraUtil.getBackCameraCharacteristics()).ifPresent(new SupportsConsumer(highResolutionSizes, 0));
        Size min = MathUtil.minProd(highResolutionSizes);
        if (min == null) {
            return candidateSizes;
        }
        // keep only the candidates that are at least as large as the smallest high resolution size
        ArrayList filteredSizes = new ArrayList();
        Iterator it = candidateSizes.iterator();
        while (it.hasNext()) {
            Size size = (Size) it.next();
            // Compares areas, not sides: a reference of 8000x6000 (48,000,000 pixels) keeps a
            // 9216x6912 candidate (63,700,992) and drops any candidate below 48,000,000.
            if (size != null && size.getHeight() * size.getWidth() >= min.getHeight() * min.getWidth()) {
                filteredSizes.add(size);
            }
        }
        return filteredSizes;
    }

    /**
     * HAL-reported resolutions come first, then the filtered candidates; a size found in both
     * lists appears twice.
     */
    public static ArrayList getNecessarySizes(SilentCameraCharacteristics cameraCharacteristics) {
        ArrayList necessarySizes = new ArrayList(10);
        DevicePhotoResolutionSupports.getHalReportResolutions(cameraCharacteristics);
        necessarySizes.addAll(DevicePhotoResolutionSupports.getHalReportResolutions(cameraCharacteristics));
        necessarySizes.addAll(getCandidateSizes());
        return necessarySizes;
    }

    // Index of the first origin size whose ratio matches the configured "width:height" default, or 0.
    private static int getIndexOfDefSize(List originSupports, Context context, boolean isFrontCamera) {
        // Index 0 is the fallback for every failure: no sizes, no context, no configured value, no
        // colon, a zero height or an unparsable number.
        if (originSupports == null || context == null) {
            return 0;
        }
        String defaultIndex = isFrontCamera ? CustomConfigurationUtil.getFrontDefaultPhotoResolutionIndex(context) : CustomConfigurationUtil.getBackDefaultPhotoResolutionIndex(context);
        if (defaultIndex == null || !defaultIndex.contains(":")) {
            return 0;
        }
        String widthPart = defaultIndex.substring(0, defaultIndex.indexOf(":")).trim();
        String heightPart = defaultIndex.substring(defaultIndex.indexOf(":") + 1).trim();
        // A literal "0" height would divide by zero below; other spellings of zero give an
        // infinite ratio that matches no size, so they also end at 0.
        if ("0".equals(heightPart)) {
            return 0;
        }
        double widthValue;
        double heightValue;
        try {
            widthValue = Double.valueOf(widthPart);
            heightValue = Double.valueOf(heightPart);
        } catch (NumberFormatException e) {
            ExceptionLogHelper.logWithMessage(e, new StringBuilder(" double parse exception "), "n");
            return 0;
        }
        // For example, a configured "4:3" gives 1.333, and the first origin size whose converted
        // ratio is within 0.05 of that value is returned.
        double ratio = widthValue / heightValue;
        int size = originSupports.size();
        for (int index = 0; index < size; index++) {
            if (Math.abs(SizeUtil.convertSizeToRatio((Size) originSupports.get(index)) - ratio) < 0.05) {
                androidx.fragment.app.IntLog.debugInt("getDefaultPhotoResolutionIndex ", index, "n");
                return index;
            }
        }
        return 0;
    }

    @Override
    public final List<ResDef> getCaptureSupports(PhotoResolutionParams photoResolutionParams, SilentCameraCharacteristics cameraCharacteristics) {
        return this.resolutionProvider.getCaptureSupports(photoResolutionParams, cameraCharacteristics);
    }

    @Override
    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    public final String getCurrentValue(PhotoResolutionParams photoResolutionParams, List<ResDef> list, SilentCameraCharacteristics cameraCharacteristics) {
        // Any missing input yields null rather than a guessed size.
        if (list == null || list.isEmpty() || photoResolutionParams == null || cameraCharacteristics == null) {
            return null;
        }
        // In the AI ultra photo mode the first entry tagged "ai_altra" wins before any persisted
        // or default size is considered; if no entry is tagged, the normal path runs.
        if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(photoResolutionParams.mode)) {
            for (ResDef resDef : list) {
                if (resDef.getAttributes() != null && resDef.getAttributes().contains("ai_altra")) {
                    return resDef.toString();
                }
            }
        }
        ArrayList supportedSizes = new ArrayList(10);
        for (ResDef resDef : list) {
            supportedSizes.add(resDef.getSize());
        }
        ArrayList halReportResolutions = DevicePhotoResolutionSupports.getHalReportResolutions(cameraCharacteristics);
        // These sizes are not kept as the default pick; the fixed large sizes are added to
        // whatever the device reports.
        ArrayList overDefaultResolutions = DevicePhotoResolutionSupports.getOverDefaultResolutions(cameraCharacteristics);
        overDefaultResolutions.add(RESOLUTION_40M);
        overDefaultResolutions.add(RES_8000X6000);
        overDefaultResolutions.add(RESOLUTION_50M);
        overDefaultResolutions.add(RESOLUTION_3TO2_40M);
        overDefaultResolutions.add(RES_9216X6912);
        overDefaultResolutions.add(RES_12000X9000);
        // originSupports is the supported list with the HAL-reported sizes subtracted, and all the
        // default-index logic works only on it.
        List originSupports = CollectionUtil.subtraction(supportedSizes, halReportResolutions);
        boolean isDefaultPhotoResolutionMax = CustomConfigurationUtil.isDefaultPhotoResolutionMax(this.context);
        boolean isFrontCamera = CameraUtil.isFrontCamera(this.characteristics);
        // HAL-reported sizes may serve as the fallback only with super-resolution params, and only
        // when the configuration prefers the largest default or this is a front camera.
        boolean useHalReportSize = photoResolutionParams.superResolution && (isDefaultPhotoResolutionMax || isFrontCamera);
        int indexOfDefSize = getIndexOfDefSize(originSupports, this.context, isFrontCamera);
        // Limited preview with a non-empty origin list and the maximum-default configuration both
        // force index 0. Otherwise a default that lands on an over-default size moves forward to
        // the next size that is not one. For example, origin sizes [A(over), B(over), C] with
        // index 0 become index 2; if every later size is also over-default, the index stays
        // unchanged.
        if (photoResolutionParams.isLimitedPreview()) {
            if (originSupports != null && originSupports.size() > 0) {
                indexOfDefSize = 0;
            }
        } else if (isDefaultPhotoResolutionMax) {
            indexOfDefSize = 0;
        } else if (indexOfDefSize >= 0 && indexOfDefSize < originSupports.size() && overDefaultResolutions.contains(originSupports.get(indexOfDefSize))) {
            // move to the first following size that is not an over-default resolution
            int size = originSupports.size();
            for (int index = indexOfDefSize; index < size; index++) {
                if (!overDefaultResolutions.contains(originSupports.get(index))) {
                    indexOfDefSize = index;
                    break;
                }
            }
        } else {
            Log.debug("n", "Ignore this case.");
        }
        // All three reads return null when the params have no persist policy, which skips the
        // persisted paths below.
        String srCaptureSize = readPersistedString(photoResolutionParams, "capture_size_sr", null);
        String normalCaptureSize = readPersistedString(photoResolutionParams, "capture_size_normal", null);
        String captureSize = readPersistedString(photoResolutionParams, "capture_size", null);
        // A saved general size is returned unchanged when it is supported exactly. Otherwise it is
        // replaced by the first supported non-candidate size within the ratio threshold (0.04 on
        // fold display products). Only when neither exists does the code fall through.
        if (captureSize != null) {
            Size savedSize = SizeUtil.convertSizeStringToSize(captureSize);
            Iterator it = supportedSizes.iterator();
            while (it.hasNext()) {
                Size size = (Size) it.next();
                if (size != null && size.equals(savedSize)) {
                    return captureSize;
                }
            }
            List candidateSizes = getCandidateSizes();
            double savedRatio = SizeUtil.convertSizeToRatio(savedSize);
            double ratioThreshold = ProductTypeUtil.isFoldDispProduct() ? 0.04 : ConstantValue.RATIO_THRESHOLDS;
            Iterator sameRatioIt = supportedSizes.iterator();
            while (sameRatioIt.hasNext()) {
                Size size = (Size) sameRatioIt.next();
                if (!candidateSizes.contains(size) && Math.abs(SizeUtil.convertSizeToRatio(size) - savedRatio) < ratioThreshold) {
                    return SizeUtil.convertSizeToString(size);
                }
            }
        }
        // The saved super-resolution size is kept only when the supported list equals the
        // HAL-reported list element by element and in order, and also contains that size;
        // otherwise the normal size or a default is chosen.
        String currentValue = srCaptureSize;
        boolean equals = supportedSizes.equals(halReportResolutions);
        if (srCaptureSize == null || !equals || !supportedSizes.contains(SizeUtil.convertSizeStringToSize(srCaptureSize))) {
            // A saved normal size is reused only if it is in originSupports, not merely in the
            // supported list.
            if (normalCaptureSize != null && originSupports.contains(SizeUtil.convertSizeStringToSize(normalCaptureSize))) {
                currentValue = normalCaptureSize;
            } else {
                int matchedIndex = -1;
                if (normalCaptureSize != null) {
                    double normalRatio = SizeUtil.convertSizeToRatio(SizeUtil.convertSizeStringToSize(normalCaptureSize));
                    int size = originSupports.size();
                    for (int i = 0; i < size; i++) {
                        double ratio = SizeUtil.convertSizeToRatio((Size) originSupports.get(i));
                        // Two ratios match when they are within 0.05 of each other, or when both
                        // lie in the band from 2.0 up to just under 2.1111112. For example, a
                        // saved 2.0 and an offered 2.1 differ by 0.1 yet still match.
                        if (Math.abs(ratio - normalRatio) < 0.05d || ((((double) 2.0f) <= ratio && ratio < ((double) 2.1111112f)) && (((double) 2.0f) <= normalRatio && normalRatio < ((double) 2.1111112f)))) {
                            matchedIndex = i;
                            break;
                        }
                    }
                }
                Size selectedSize;
                // A match at index 0 is not taken here, so it falls through to the default-index
                // branches.
                if (matchedIndex > 0) {
                    selectedSize = (Size) originSupports.get(matchedIndex);
                } else if (indexOfDefSize == 0 && (Util.isUsingSecondarySensorOnly() || useHalReportSize) && halReportResolutions.size() > 0) {
                    selectedSize = (Size) halReportResolutions.get(0);
                } else {
                    Log.debug("n", "originSupports=" + Arrays.toString(originSupports.toArray()) + ", defaultOriginIndex=" + indexOfDefSize);
                    // On OCE products, when the origin list is exactly these three sizes in this
                    // order and the default index is 0, the second size, 3264x2448, is picked
                    // instead.
                    if (CustomConfigurationUtil.isOCEProduct() && Arrays.asList(new Size[]{new Size(4096, 1864), new Size(3264, 2448), new Size(2448, 2448)}).equals(originSupports) && indexOfDefSize == 0) {
                        selectedSize = (Size) originSupports.get(1);
                    } else if (originSupports.size() > indexOfDefSize) {
                        selectedSize = (Size) originSupports.get(indexOfDefSize);
                    } else {
                        Log.warn("n", "originSupports.size() " + originSupports.size() + " is smaller than  isDefaultOriginIndex " + indexOfDefSize);
                        selectedSize = (Size) supportedSizes.get(0);
                    }
                }
                currentValue = SizeUtil.convertSizeToString(selectedSize);
            }
        }
        // Applies on fold display products other than Bali, when the full-size flag is saved as
        // "true" and the current size would not show full screen. The current size is then
        // replaced by the list size that getSizeWithSameRatio matches to the fullscreen ratio. The
        // replacement is persisted under both the normal and general keys so later reads find it
        // directly; with no match, the current value stays.
        if (!ProductTypeUtil.isBaliProduct() && ProductTypeUtil.isFoldDispProduct() && "true".equals(readPersistedString(photoResolutionParams, "capture_size_full", "false")) && !FullscreenSizeUtil.isShownAsFullScreen(this.context, SizeUtil.convertSizeStringToSize(currentValue))) {
            String fullscreenSize;
            if (list.size() != 0) {
                double fullscreenRatio = FullscreenSizeUtil.getFullscreenRatio(this.context);
                Size[] sizeArr = new Size[list.size()];
                Iterator<ResDef> resDefIt = list.iterator();
                int sizeIndex = 0;
                while (resDefIt.hasNext()) {
                    sizeArr[sizeIndex] = resDefIt.next().getSize();
                    sizeIndex++;
                }
                Size sizeWithSameRatio = FullscreenSizeUtil.getSizeWithSameRatio(sizeArr, fullscreenRatio, FullscreenSizeUtil.getFullscreenThresholds());
                if (sizeWithSameRatio != null) {
                    fullscreenSize = SizeUtil.convertSizeToString(sizeWithSameRatio);
                } else {
                    fullscreenSize = null;
                }
            } else {
                fullscreenSize = null;
            }
            if (fullscreenSize != null) {
                persist(photoResolutionParams, "capture_size_normal", fullscreenSize);
                persist(photoResolutionParams, "capture_size", fullscreenSize);
                currentValue = fullscreenSize;
            }
        }
        String supportFullScreenSize = null;
        // The split-screen override applies only to the currently active mode, with a forever
        // persist policy and the full-size flag set; unlike the fold case, its result is returned
        // without being persisted.
        if (CustomConfigurationUtil.isSplitScreenSupport() && list.size() != 0 && Objects.equals(photoResolutionParams.mode, ModeUtil.getCurrentMode(this.context)) && photoResolutionParams.persistParams != null && "persist_forever".equals(photoResolutionParams.persistParams.getPersistMode()) && "true".equals(readPersistedString(photoResolutionParams, "capture_size_full", "false")) && AltProductUtil.isSplitScreenFlag()) {
            supportFullScreenSize = FullscreenSizeUtil.getSupportFullScreenSize(this.context, list);
            if (supportFullScreenSize != null) {
                Log.info("n", "dealAltaSplitScreenFullSize success,isAltaSplitScreen is {},supportFullScreenSize is {}.", Boolean.valueOf(AltProductUtil.isSplitScreenFlag()), supportFullScreenSize);
            }
        }
        // Without a split-screen size, the value chosen above is returned.
        if (supportFullScreenSize == null) {
            supportFullScreenSize = currentValue;
        }
        Log.warn("n", "getCurrentValue " + supportFullScreenSize);
        return supportFullScreenSize;
    }

    @Override
    public final List<ResDef> getPhysicalIdSupports(PhotoResolutionParams photoResolutionParams, SilentCameraCharacteristics cameraCharacteristics, int physicalId) {
        return null;
    }

    @Override
    public final List<Size> getPreviewSupports(PhotoResolutionParams photoResolutionParams, SilentCameraCharacteristics cameraCharacteristics) {
        return this.resolutionProvider.getPreviewSupports(photoResolutionParams, cameraCharacteristics);
    }

    @Override
    public final void persist(PhotoResolutionParams photoResolutionParams, String key, String value) {
        PersistPolicy persistPolicy = photoResolutionParams.persistParams;
        if (persistPolicy == null) {
            Log.warn("n", "write ignored, modeName=" + photoResolutionParams + ", key=" + key);
        } else if ("persist_never".equals(persistPolicy.getPersistMode())) {
            Log.warn("n", "write ignored, persistType is never perisist.");
        } else {
            PreferencesUtil.writeString(persistPolicy.getPersistMode(), persistPolicy.getLabel() + key, 3, persistPolicy.getPriority(), value);
        }
    }
}
