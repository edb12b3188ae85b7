/*
 * Works out which photo capture and preview sizes a camera offers for one set of resolution
 * parameters. getCaptureSupports first looks up a static cache keyed by the characteristics object
 * and the params, and on a miss calls collectSupports. That method gathers device sizes from the
 * mono sensor key, the quarter-size key, panorama YUV outputs or JPEG capture sizes. It returns a
 * single entry for car products; otherwise it filters the sizes through PictureSizeFilter and
 * emits ResDef entries: HAL raw and SR sizes first, then the AI ultra size, then the rest.
 * getPreviewSupports intersects device preview sizes with requested ones, and the public static
 * helpers decode flat width, height arrays from vendor keys.
 */
package com.huawei.camera2.function.resolution.photo;

import app.ui.VendorKeys;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Pair;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collect all results supported by this device
 *
 */
@SuppressFBWarnings({"DLS_DEAD_LOCAL_STORE"})
public final class DevicePhotoResolutionSupports implements ResolutionSupports {

    // Every log line in this class, including those of the static helpers, is written under this
    // tag.
    private static final String TAG = "l";
    /** Ultra High Pixel, UHP, 5120 * 2880. */
    private static final Size ULTRA_HIGH_SIZE = new Size(5120, 2880);
    /** Resolution preferred on car products. */
    private static final Size UHD_SIZE = new Size(3840, 2160);
    /** Cache of result. key indicates set of param which has affect of result. */
    private static final ConcurrentHashMap<Pair<SilentCameraCharacteristics, PhotoResolutionParams>, List<ResDef>> CACHE =
            new ConcurrentHashMap<>(10);
    /** these modes keep the resolutions above the front camera max resolution. */
    private static final List<String> EXCLUDED_MODES = Arrays.asList(
            "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
    // Passed to FullscreenSizeUtil when deciding whether a result may be cached.
    private final Context context;
    // Built from the characteristics given to the constructor; all instance filtering in
    // collectSupports goes through it.
    private final PictureSizeFilter filter;

    // The context is kept only for the fullscreen ratio check in getCaptureSupports.
    public DevicePhotoResolutionSupports(Context context, SilentCameraCharacteristics cc) {
        this.context = context;
        // The filter is bound to the characteristics given here, while collectSupports takes its
        // own cc argument.
        filter = new PictureSizeFilter(context, cc);
    }

    /**
     * Returns the supported resolution.
     *
     * @param cc the camera characteristics
     * @return list size of ResDef
     */
    private ArrayList<ResDef> collectSupports(SilentCameraCharacteristics cc, PhotoResolutionParams params) {
        // A null return means "not collected". getCaptureSupports never caches a null result.
        if (cc == null) {
            // Returning null here, rather than an empty list, keeps getCaptureSupports from
            // caching the failure.
            Log.warn(TAG, Log.Domain.MISC, "Init characteristics is null");
            return null;
        }
        ArrayList<Size> collectedSizes = new ArrayList<>(10); // the size of list is initial capacity.
        // deviceCaptureSupports starts as the same list object as collectedSizes. Sizes added to
        // collectedSizes, including those from addQuarterSizes, are therefore seen through
        // deviceCaptureSupports until it is reassigned.
        List<Size> deviceCaptureSupports = collectedSizes;
        // process mono sensor resolution.
        if (Util.isUsingSecondarySensorOnly()) {
            // Both names are pointed at one new empty list, so only mono sensor sizes can fill it
            // on this path.
            collectedSizes = new ArrayList<>(10); // the size of list is initial capacity.
            deviceCaptureSupports = collectedSizes;
            // The key may be absent, giving null; the else branch below then logs and leaves the
            // list empty.
            int[] monoSensorSizes = cc.get(VendorKeys.CameraCapabilityKeys.hwSubSensorJpegSize);
            if (monoSensorSizes != null && monoSensorSizes.length > 0) {
                Log.debug(TAG, Log.Domain.RPT, "getMonoSupports " + VendorKeys.CameraCapabilityKeys.hwSubSensorJpegSize.getName() + " : "
                        + Arrays.toString(monoSensorSizes));
                // On other products or modes only ULTRA_HIGH_SIZE is skipped, and every other pair
                // is kept.
                boolean isWhiteBlack = CustomConfigurationUtilHelper.is970Product()
                        && "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(params.mode);
                // Used only for membership tests when isWhiteBlack is true.
                List<Size> candidateSizes = PhotoResolutionValue.getCandidateSizes();
                // The key holds flat width, height pairs. For example, {4000, 3000, 2000, 1500}
                // gives 4000x3000 and 2000x1500. A trailing odd value is ignored.
                for (int i = 0; i < monoSensorSizes.length / 2; i++) {
                    Size size = new Size(monoSensorSizes[i * 2], monoSensorSizes[i * 2 + 1]);
                    // white black mode can not support combined sensor upper resolution
                    if (size.equals(ULTRA_HIGH_SIZE)
                            || isWhiteBlack && candidateSizes.contains(size)) {
                        continue;
                    }
                    collectedSizes.add(size);
                }
            } else {
                Log.warn(TAG, Log.Domain.MISC, "getMonoSupports Error translating "
                        + VendorKeys.CameraCapabilityKeys.hwSubSensorJpegSize.getName()
                        + " : " + Arrays.toString(monoSensorSizes));
            }
        }
        // process combined sensor resolution.
        if (deviceCaptureSupports.size() == 0) {
            // process if limited preview.
            boolean isLimitedPreview = false;
            // Reached when the device is not mono-only or when the mono key added nothing. For
            // example, a mono key holding only 5120x2880 leaves the list empty, so the combined
            // sensor path runs.
            if (params.isLimitedPreview()) {
                // Passing null for monoSizes keeps only the first pair of each group of four.
                addQuarterSizes(cc, collectedSizes, null);
                // Limited preview counts as handled only if the quarter-size key actually added a
                // size. Otherwise the normal capture lookup below runs.
                isLimitedPreview = deviceCaptureSupports.size() > 0;
            }
            // process if not limited preview.
            if (!isLimitedPreview) {
                // The mode string chooses among three sources: YUV output sizes for the back
                // panorama when its configuration flag is set, the front sub camera for the sub
                // portrait bokeh mode, and ordinary JPEG capture sizes otherwise.
                String mode = params.mode;
                if ("com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(mode)
                        && CustomConfigurationUtil.isSupportArcsoftPanorama()) {
                    Log.debug(TAG, "getCaptureSupports for ImageFormat.YUV_420_888");
                    StreamConfigurationMap scm = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // The Arcsoft back panorama reports YUV_420_888 output sizes instead of JPEG
                    // capture sizes.
                    deviceCaptureSupports.addAll(Arrays.asList(scm.getOutputSizes(ImageFormat.YUV_420_888)));
                } else if ("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(mode)) {
                    // use the front sub camera when it is available
                    Log.debug(TAG, "getCaptureSupports for ImageFormat.JPEG for mode " + mode);
                    String frontSubId = mivovia.material.HwCameraAdapterWrap.getCameraAbility().getFrontSubId();
                    // Without a front sub camera id, the sizes fall back to the characteristics
                    // passed in.
                    deviceCaptureSupports = (frontSubId == null) ? CameraUtil.getCaptureSupportsList(cc)
                            : CameraUtil.getCaptureSupportsList(
                                    mivovia.material.HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(frontSubId));
                } else {
                    Log.debug(TAG, "getCaptureSupports for ImageFormat.JPEG for mode " + mode);
                    // camera type 1 is the front camera
                    boolean isFrontCamera = CameraUtil.getCurrentCameraType(cc) == 1;
                    List<Size> rawCaptureSizes = CameraUtil.getCaptureSupportsList(cc);
                    // This is a copy, so the list from CameraUtil is not modified later in this
                    // method.
                    deviceCaptureSupports = new ArrayList<>(rawCaptureSizes);
                    // A null front maximum means no cap, and all capture sizes stay.
                    if (isFrontCamera && CameraUtil.getFrontCaptureMaxResolution() != null
                            && !EXCLUDED_MODES.contains(mode)) {
                        // Front capture is capped at the front maximum, except in the modes listed
                        // in EXCLUDED_MODES.
                        deviceCaptureSupports = filter.filterByFrontCaptureMax(rawCaptureSizes);
                    }
                }
            }
        }
        Log.debug(TAG, "getCaptureSupports deviceCaptureSupports=" + Arrays.toString(deviceCaptureSupports.toArray()));

        // Recomputed because the earlier isFrontCamera exists only inside the JPEG branch;
        // getPictureSizes receives this one below.
        boolean isFrontCamera = CameraUtil.getCurrentCameraType(cc) == 1;
        // process car product resolution.
        if (ProductTypeUtil.isCarProduct()) {
            // Car products get exactly one entry: 3840x2160 if the device offers it, otherwise the
            // first device size. Every later step, including super resolution, is skipped.
            ArrayList<ResDef> carSupports = new ArrayList(1);
            ResDef selectSize = null;
            // The scan stops at the first 3840x2160 match, so list order does not change which
            // size is chosen when that size is present.
            for (Size size : deviceCaptureSupports) {
                if (UHD_SIZE.equals(size)) {
                    Log.info(TAG, "supported resolution found.");
                    selectSize = ResDef.from(size, "up_to_integer");
                    break;
                }
            }
            if (selectSize == null) {
                Log.warn(TAG, "no supported resolution found, return first device support resolution.");
                // This assumes deviceCaptureSupports is non-empty. On an empty list, get(0)
                // throws.
                selectSize = ResDef.from(deviceCaptureSupports.get(0), "up_to_integer");
            }
            carSupports.add(selectSize);
            return carSupports;
        }

        // Holds up to two sizes, raw first then SR; an empty list means neither vendor key gave a
        // size.
        ArrayList<Size> halReportResolutions = getHalReportResolutions(cc);
        ArrayList<ResDef> results = new ArrayList<>(10); // the size of list is initial capacity.
        // A copy, so filtering and the removals in the super resolution loop leave
        // deviceCaptureSupports untouched.
        ArrayList<Size> supports = new ArrayList<>(deviceCaptureSupports);
        // With onlyShowSr and superResolution false, every HAL size fails the contains test below,
        // so the results hold at most the AI ultra size.
        if (params.onlyShowSr) {
            supports.clear();
            // With onlyShowSr, no ordinary capture sizes remain. Only the HAL-reported sizes that
            // survive the rules can reach the results.
            filter.filterWithRules(halReportResolutions, params.rules);
        } else if (!params.isLimitedPreview()) {
            // getPictureSizes returns the filtered list, which replaces the copy rather than
            // editing it.
            supports = filter.getPictureSizes(cc, params, supports, isFrontCamera);
        } else {
            // For example, 5 sizes of which the rules remove 2 keep just the first of the 3 left;
            // if the rules remove none, all 5 stay.
            int originalSize = supports.size();
            filter.filterWithRules(supports, params.rules);
            // If the rules removed anything in limited preview, only the first remaining size is
            // kept. If nothing was removed, all sizes stay.
            if (!CollectionUtil.isEmptyCollection(supports) && supports.size() != originalSize) {
                Size selectedSize = supports.get(0);
                supports.clear();
                supports.add(selectedSize);
            }
        }

        // process hwSuperResolution.
        for (Size size : halReportResolutions) {
            // A HAL-reported size the device list lacks is still added when superResolution is
            // set. Otherwise it is skipped.
            if (!supports.contains(size) && !params.superResolution) {
                // For example, a raw size present in supports is moved into the results even
                // without superResolution, while an SR size absent from supports is added only
                // with it.
                continue;
            }
            // Removing the size here stops it from being added a second time as an ordinary size
            // below.
            supports.remove(size); // remove raw from capture size. process SR before process other capture size.
            // Result order is fixed: HAL raw and SR sizes first, then the AI ultra size, then the
            // remaining capture sizes in filter order.
            results.add(ResDef.from(size));
        }

        // process ai ultra resolution.
        Size aiUltraResolution = params.getAiUltraResolution();
        if (aiUltraResolution != null) {
            // The tag string is passed as it stands; this size is not checked against supports or
            // removed from it.
            results.add(ResDef.from(aiUltraResolution, "ai_altra"));
        }

        // The size list is the same in both branches. Only the ResDef tag differs, and the sizes
        // keep their order.
        if (params.needRoundUpToInteger) {
            for (Size size : supports) {
                results.add(ResDef.from(size, "up_to_integer"));
            }
        } else {
            ArrayList<ResDef> resolutions = new ArrayList<>(10); // the size of list is initial capacity.
            for (Size size : supports) {
                resolutions.add(ResDef.from(size));
            }
            results.addAll(resolutions); // add to end of list.
        }

        return results;
    }

    /**
     * Get over default resolutions
     *
     * @param cc SilentCameraCharacteristics
     * @return list of Size
     */
    public static ArrayList<Size> getOverDefaultResolutions(@NonNull SilentCameraCharacteristics cc) {
        ArrayList<Size> overDefaultResolution = new ArrayList<>(10); // the size of list is initial capacity.
        /* get over default resolution sizes from the camera capability */
        int[] overdefaultResolutions = new int[0];
        if (cc != null) {
            // The key holds flat width, height pairs. The result is empty if cc is null or the key
            // is absent.
            overdefaultResolutions = cc.get(VendorKeys.CameraCapabilityKeys.overdefaultResolutionPictureSize);
        }
        // A null from cc.get, for an absent key, yields the empty list rather than an exception.
        if (overdefaultResolutions != null && overdefaultResolutions.length > 0) {
            Log.debug(TAG, Log.Domain.RPT, "Get overDefaultResolution: " + Arrays.toString(overdefaultResolutions));
            // This gives the number of complete pairs. For example, 5 ints give 2 sizes and the
            // last value is dropped.
            int count = overdefaultResolutions.length >> 1;
            // Pairs are read in order, so the result keeps the order of the key.
            for (int i = 0; i < count; i++) {
                Size size = new Size(overdefaultResolutions[i * 2], overdefaultResolutions[i * 2 + 1]);
                overDefaultResolution.add(size);
            }
        }
        return overDefaultResolution;
    }

    /**
     * Get hal report resolution include raw and sr
     *
     * @param cc SilentCameraCharacteristics
     * @return Size list
     */
    public static ArrayList<Size> getHalReportResolutions(@NonNull SilentCameraCharacteristics cc) {
        ArrayList<Size> halReportResolutions = new ArrayList<>(10); // the size of list is initial capacity.
        // The raw (ultraHighPixel) size is added before the SR size. collectSupports relies on
        // this order when it places them first in the results.
        Size rawSize = CameraResolutionUtil.getHalReportResolutionSize(cc, VendorKeys.CameraCapabilityKeys.ultraHighPixel);
        // A null from CameraResolutionUtil leaves that entry out, so the list holds zero, one or
        // two sizes.
        if (rawSize != null) {
            halReportResolutions.add(rawSize);
        }
        Size srSize = CameraResolutionUtil.getHalReportResolutionSize(cc, VendorKeys.CameraCapabilityKeys.superResolutionPictureSize);
        if (srSize != null) {
            halReportResolutions.add(srSize);
        }
        return halReportResolutions;
    }

    /**
     * Find common back size optional.
     *
     * @return the optional
     */
    public static Optional<Size> findCommonBackSize() {
        // Reads the back camera through CameraUtil rather than any instance's characteristics, so
        // every caller gets the same answer.
        SilentCameraCharacteristics cc = CameraUtil.getBackCameraCharacteristics();
        if (cc == null) {
            return Optional.empty();
        }
        // getNecessarySizes is given the same back camera characteristics, so both lists describe
        // one camera.
        List<Size> captureSupports = CameraUtil.getCaptureSupportsList(cc);
        // The first necessary size, in getNecessarySizes order, that the back camera can capture
        // is the one returned.
        ArrayList<Size> commonSizeList = PhotoResolutionValue.getNecessarySizes(cc);
        PictureSizeFilter.sortBySupportedOrder(captureSupports);
        // The loop runs in commonSizeList order, so an earlier necessary size wins over a later
        // one; empty is returned when none can be captured.
        for (Size size : commonSizeList) {
            if (captureSupports.contains(size)) {
                return Optional.ofNullable(size);
            }
        }
        return Optional.empty();
    }

    /**
     * Compare if raw is wider than capture
     *
     * @param context    the context
     * @param cc         the camera characteristics
     * @param defaultKey the mode name
     * @return true if the largest raw size has the aspect ratio of the first capture size and is wider than it
     */
    public static boolean isRawWiderThanCapture(Context context, SilentCameraCharacteristics cc, String defaultKey) {
        // A local tag with the same value as TAG, used for every log line of this method.
        String logSub = "l";
        if (cc == null || StringUtil.isEmptyString(defaultKey)) {
            Log.error(logSub, "Character or modeName is null");
            return false;
        }
        // just proPhotoMode need to compare raw and capture
        if (!"com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(defaultKey)) {
            Log.error(logSub, "mode is not proPhotoMode");
            return false;
        }
        // Only the pro photo mode with a reported raw size continues past this point. Every other
        // case answers false.
        Size largestRawSize = CameraUtilHelper.getLargestRawSize(cc);
        if (largestRawSize == null) {
            Log.error(logSub, "largestRawSize is null");
            return false;
        }
        // The comparison uses the standard photo list of the back camera, not the cc argument.
        PhotoResolutionParams params = PhotoResolutionParams.create(context, cc, "StandPhotoMode");
        // A fresh holder for PhotoResolutionSupports is used, and its first entry is taken as the
        // normal capture size.
        List<ResDef> captureSupports = (List<ResDef>) new ResolutionSupportsHolder(PhotoResolutionSupports.class).getCaptureSupports(
                CameraUtil.getBackCameraCharacteristics(), params);
        if (CollectionUtil.isEmptyCollection(captureSupports)) {
            Log.error(logSub, "captureSupports is null");
            return false;
        }
        boolean isCaptureEqualsRaw = false;
        // Checks the first entry and its size for null before dividing by its height.
        if (captureSupports.get(0) != null && captureSupports.get(0).getSize() != null) {
            try {
                float largestRawSizeRatio = (float) largestRawSize.getWidth() / largestRawSize.getHeight();
                float normalCaptureSizeRatio = (float) captureSupports.get(0).getSize().getWidth() / captureSupports.get(
                        0).getSize().getHeight();
                Log.info(logSub, "largestRawSize = " + largestRawSize + "; normalCaptureSize = "
                        + captureSupports.get(0).getSize());
                // Ratios within 0.01 count as the same. For example, 4000x3000 and 4608x3456 both
                // give 1.333.
                isCaptureEqualsRaw = Math.abs(largestRawSizeRatio - normalCaptureSizeRatio)
                        <= 0.01F;
            } catch (ArithmeticException exception) {
                Log.error(logSub, "divide by zero error" + exception.getLocalizedMessage());
            }
            // Raw must also be strictly wider, so equal widths give false.
            return isCaptureEqualsRaw && (largestRawSize.getWidth() > captureSupports.get(0).getSize().getWidth());
        }
        // Reached only when the first entry or its size is null, and then always false because the
        // flag was never set.
        return isCaptureEqualsRaw;
    }

    /**
     * Add important size
     *
     * @param cc           cameraCharacteristics to Obtain which Resolution to add
     * @param importantSet important set
     * @param monoSizes    monochrome sensor Resolution
     */
    public static void addQuarterSizes(SilentCameraCharacteristics cc, ArrayList<Size> importantSet,
                                       ArrayList<Size> monoSizes) {
        if (cc == null) {
            return;
        }
        // The key may be absent; null or an empty array leaves both lists untouched.
        int[] quarterSizes = cc.get(VendorKeys.CameraCapabilityKeys.quartersizes);
        if (quarterSizes == null || quarterSizes.length <= 0) {
            return;
        }
        Log.debug(TAG, "quartersizes = " + Arrays.toString(quarterSizes));
        // The key holds groups of four ints: width and height for importantSet, then width and
        // height for monoSizes. For example, {4000, 3000, 2000, 1500} adds 4000x3000 and
        // 2000x1500. Values at index 1 and 3 of each group are read together with the preceding
        // value.
        for (int i = 0; i < quarterSizes.length; i++) {
            if (i == 0 || i % 4 == 0) {
                importantSet.add(new Size(quarterSizes[i], quarterSizes[i + 1]));
            } else if (i == 2 || i % 4 == 2) {
                // Passing null monoSizes discards the second pair of every group.
                if (monoSizes != null) {
                    monoSizes.add(new Size(quarterSizes[i], quarterSizes[i + 1]));
                }
            } else {
                Log.debug(TAG, "Ignore this case.");
            }
        }
    }

    @Override
    public List<ResDef> getCaptureSupports(PhotoResolutionParams params, SilentCameraCharacteristics cc) {
        // Stays null until a cache hit or collectSupports fills it, and remains null when cc was
        // null.
        List<ResDef> results = null;
        // step 1. want cache?
        boolean noCache = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(params.mode)
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(params.mode);
        // Results for the two modes named above are collected on every call and never stored in
        // CACHE.
        if (noCache) {
            results = collectSupports(cc, params);
        } else {
            // step 2. get cache.
            for (Pair<SilentCameraCharacteristics, PhotoResolutionParams> key : CACHE.keySet()) {
                // Characteristics are matched by identity and params by equals. If several keys
                // match, the last one iterated wins.
                if (key.first == cc && key.second.equals(params)) {
                    // The scan has no break, so every lookup walks the whole key set even after a
                    // match.
                    results = CACHE.get(key);
                    Log.info(TAG, "cache hit : " + params);
                }
            }
            // step 3. collect results.
            if (results == null) {
                Log log = Log.begin(TAG, "getCaptureSupports");
                results = collectSupports(cc, params);
                log.end();
                // The ratio is checked only after a miss, so a result cached earlier is still
                // returned on the folded small screen.
                double fullscreenRatio = FullscreenSizeUtil.getSupportedFullscreenRatio(context, cc);
                // display mode 3 is the small secondary screen in folded state
                if (AppUtil.getDisplayMode() == 3 && fullscreenRatio == 1) {
                    Log.warn(TAG, "The small secondary screen in folded state is not cached.");
                } else if (results != null) {
                    // The cached list is the same instance that is returned, so changes a caller
                    // makes to it are seen by later cache hits.
                    CACHE.put(new Pair<SilentCameraCharacteristics, PhotoResolutionParams>(cc, params), results);
                    Log.info(TAG, "cache miss : " + params);
                }
            }
        }
        Log.debug(TAG, Log.Domain.RPT,
                "Results of captureSupports=" + Arrays.toString(results != null ? results.toArray() : null)
                        + ", params=" + params);
        // May be null, when cc was null.
        return results;
    }

    // Always returns null, whatever the parameters or camera id.
    @Override
    public List<ResDef> getPhysicalIdSupports(PhotoResolutionParams params, SilentCameraCharacteristics cc,
                                              int camId) {
        return null;
    }

    @Override
    public List<Size> getPreviewSupports(PhotoResolutionParams params, SilentCameraCharacteristics cc) {
        Log log = Log.begin(TAG, "getPreviewSupports");
        Size[] previewSizes = params.previewSizes;

        // cc.get is called directly here, so this method expects non-null characteristics.
        StreamConfigurationMap scm = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Wrapped in an ArrayList because removeIf on the fixed-size Arrays.asList view would
        // throw UnsupportedOperationException.
        List<Size> devicePreviewSupports = new ArrayList<>(Arrays.asList(scm.getOutputSizes(SurfaceHolder.class)));
        Log.debug(TAG, "getPreviewSupports devicePreviewSupports=" + Arrays.toString(devicePreviewSupports.toArray()));

        if (params.limit720) {
            // When limit720 is set, SizeThresholdFilter decides which preview sizes are dropped.
            devicePreviewSupports.removeIf(new SizeThresholdFilter());
        }

        List<Size> previewSupports = devicePreviewSupports;
        // The requested previewSizes are intersected with the device sizes. The order of the
        // request is kept and unsupported entries are dropped.
        if (previewSizes != null) {
            ArrayList<Size> newCaptureSupports = new ArrayList<>(10); // the size of list is initial capacity.

            for (Size previewSize : previewSizes) {
                if (previewSupports.contains(previewSize)) {
                    newCaptureSupports.add(previewSize);
                }
            }
            // When previewSizes is null, the device list after the optional limit720 filter is
            // returned as it is.
            previewSupports = newCaptureSupports;
        }
        log.end();
        Log.debug(TAG, "getPreviewSupports previewSupports=" + Arrays.toString(previewSupports.toArray())
                + ", params=" + params);
        return previewSupports;
    }
}
