/*
 * Maps camera mode class names to strategies that add resolution filter rules and capability flags
 * for that mode. Each constant pairs a mode name with a Strategy, and applyStrategy runs it
 * against a rule list (strings such as "ratio|4:3") and a capabilities map, both changed in place.
 * Several constants share strategy objects from CaptureSizeStrategies, so those modes filter
 * alike. isMode matches a full mode class name against a constant. addMonoProSizes and
 * addNecessarySizes append fixed large capture sizes to a necessary-size list and report or set
 * "isUserSuper".
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import mivovia.material.HwCameraAdapterWrap;
import app.ui.VendorKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum ResolutionFilter {
    PHOTO_MODE("com.huawei.camera2.mode.photo.PhotoMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // Returns unchanged unless either the Norra check (enabled, lens not front-facing, AI
            // available) or the Miami master AI check holds; it also returns when full resolution
            // is supported for MODE_PHOTO_AI.
            if (!((CustomConfigurationUtil.isNorraToEnabled() && cameraCharacteristics != null
                    && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                    && CustomConfigurationUtil.isAiAvailable(context, cameraCharacteristics))
                    || CameraUtilHelper.isMiamiMasterAi(context, cameraCharacteristics, PHOTO_MODE.modeName))
                    || SizeUtil.isFullResolutionSupported(cameraCharacteristics, SizeUtil.FullResolutionMode.MODE_PHOTO_AI)) {
                return;
            }
            // All rule-applying paths share the same static preview size array, which the map
            // holds by reference.
            capabilitiesParams.put("specificPreviewSizes", SPECIFIC_PREVIEW_SIZES);
            methodAsRuleList.add("ratio|4:3");
            String aiResolution = CustomConfigurationUtilHelper.getAiResolution();
            // Without a configured AI resolution only the 4:3 rule applies; a configured value v
            // adds the rule "value|v".
            if (aiResolution == null || aiResolution.isEmpty()) {
                return;
            }
            methodAsRuleList.add("value|" + aiResolution);
        }
    }),
    DISTRIBUTE_MODE("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // Distributed photo is always limited to 4:3.
            methodAsRuleList.add("ratio|" + "4:3");
        }
    }),
    LIVE_PHOTO_MODE("com.huawei.camera2.mode.livephoto.LivePhotoMode", new RatioRuleStrategy()),
    FRONT_PANORAMA("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode", new FixedValueRuleStrategy()),
    BACK_PANORAMA("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", new PanoramaSizeStrategy()),
    UNDER_WATER("com.huawei.camera2.mode.underwater.UnderWaterMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // Adds no rules; it only relabels the persistence policy when "persistParams" holds a
            // PersistPolicy, and does nothing otherwise.
            Object persistParams = capabilitiesParams.get("persistParams");
            if (persistParams instanceof PersistPolicy) {
                ((PersistPolicy) persistParams).setLabel("under_water_");
            }
        }
    }),
    BACK_GROUND_PHOTO("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", CaptureSizeStrategies.limit720Strategy),
    MAKE_UP("com.huawei.camera2.mode.makeup.MakeUpMode", new Limit720Strategy()),
    STICKER("com.huawei.camera2.mode.sticker.StickerMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // 16:9 is offered only when wide 16:9 is supported; otherwise the ratios are limited
            // to 4:3 and 1:1.
            String ratio = CameraUtil.isWideSixteenToNineSupported() ? "ratio|16:9,4:3,1:1" : "ratio|4:3,1:1";
            methodAsRuleList.add(ratio);
        }
    }),
    AI_ULTRA_PHOTO("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode", new UltraResolutionStrategy()),
    ULTRA_HIGH_PIXEL("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", new NecessarySizesStrategy()),
    WHITE_BLACK_PHOTO("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // The ratio-count rule is added only for a non-front camera when
            // CustomConfigurationUtil.isNeoOrClt() holds.
            if (!CameraUtil.isFrontCamera(cameraCharacteristics) && CustomConfigurationUtil.isNeoOrClt()) {
                methodAsRuleList.add("ratio_count" + "|" + "2,1,1");
            }
        }
    }),
    SUPER_NIGHT("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", CaptureSizeStrategies.zalnoRiaStrategy),
    FRONT_SUPER_NIGHT("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", CaptureSizeStrategies.zalnoRiaStrategy),
    SMART_SUPER_NIGHT("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode", CaptureSizeStrategies.zalnoRiaStrategy),
    LIGHT_PAINTING("com.huawei.camera2.mode.lightpainting.LightPaintingMode", CaptureSizeStrategies.lightPaintingStrategy),
    SMART_LIGHT_PAINTING("com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode", CaptureSizeStrategies.lightPaintingStrategy),
    PRO_BLACK_WHITH("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // If the map has no "necessarySizes" list, the sizes go into a local list that is not
            // stored in the map.
            List<Size> necessarySizes = capabilitiesParams.get("necessarySizes") == null
                    ? new ArrayList<Size>(10) : (List<Size>) capabilitiesParams.get("necessarySizes");
            // "isUserSuper" becomes true only when virtual mono pro is supported.
            capabilitiesParams.put("isUserSuper", addMonoProSizes(cameraCharacteristics, necessarySizes));
            if (!CameraUtil.isFrontCamera(cameraCharacteristics) && CustomConfigurationUtil.isNeoOrClt()) {
                methodAsRuleList.add("ratio_count" + "|" + "2,1,1");
            }
        }
    }),
    PRO_PHOTO("com.huawei.camera2.mode.prophoto.ProPhotoMode", new DefaultFilterStrategy()),
    APERTURE_WHITE_BLACK("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode", CaptureSizeStrategies.apertureStrategy),
    WIDE_APERTURE("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", new AperturePhotoStrategy()),
    FRONT_BOKEH("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode", CaptureSizeStrategies.beautyStrategy),
    BEAUTY("com.huawei.camera2.mode.beauty.BeautyMode", CaptureSizeStrategies.beautyStrategy),
    PORTRAIT_SLOW_SHUTTER("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode", CaptureSizeStrategies.beautyStrategy),
    SMART_BEAUTY("com.huawei.camera2.mode.beauty.SmartBeautyMode", CaptureSizeStrategies.beautyStrategy),
    BEAUTY_WHITE_BLACK("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            boolean isSmallOpticalBeauty = CameraUtil.isBeautyWhiteBlackSupported(cameraCharacteristics);
            boolean isVirtualBeautySupported = CameraUtil.isVirtualBeautyWhiteBlackSupported(cameraCharacteristics);
            // With small optical beauty, 4:3 and the 1280 preview limit apply only when the
            // portrait mode key equals 1. Without optical support, the method returns unless
            // virtual beauty is supported. In both cases that continue, the flow reaches the
            // shared beauty strategy.
            if (isSmallOpticalBeauty) {
                if (isSmallVirtualBeauty(cameraCharacteristics)) {
                    if (!SizeUtil.isFullResolutionSupported(cameraCharacteristics, SizeUtil.FullResolutionMode.MODE_BEAUTY_BACK)) {
                        methodAsRuleList.add("ratio|" + "4:3");
                    }
                    if (CustomConfigurationUtilHelper.is960Product()) {
                        capabilitiesParams.put("isLimitPreviewWidth1280", true);
                    }
                }
            } else {
                if (!isVirtualBeautySupported) {
                    return;
                }
                Log.pass();
            }
            // The shared beauty strategy runs after the mode-specific rules, so anything it adds
            // comes after them in the list.
            CaptureSizeStrategies.beautyStrategy.execute(methodAsRuleList, context, cameraCharacteristics, capabilitiesParams);
        }

        private boolean isSmallVirtualBeauty(SilentCameraCharacteristics cameraCharacteristics) {
            // The null check is required because comparing the Integer key value with 1 unboxes
            // it.
            return cameraCharacteristics != null &&
                    cameraCharacteristics.get(VendorKeys.CameraCapabilityKeys.portraitModeSupported) != null &&
                    cameraCharacteristics.get(VendorKeys.CameraCapabilityKeys.portraitModeSupported) == 1;
        }
    }),
    SUPER_MACRO("com.huawei.camera2.mode.supermacro.SuperMacroMode", new Strategy() {
        @Override
        public final void execute(List<String> methodAsRuleList, Context context, SilentCameraCharacteristics cameraCharacteristics, Map<String, Object> capabilitiesParams) {
            // The rule and the rounding flag apply only when the camera ability reports a super
            // macro id.
            if (HwCameraAdapterWrap.getCameraAbility().getSuperMacroId() != null) {
                methodAsRuleList.add("ratio|" + "4:3");
                capabilitiesParams.put("isNeedRoundUpToInteger", true);
            }
        }
    });

    /**
     * Preview sizes that PHOTO_MODE puts under "specificPreviewSizes".
     */
    private static final Size[] SPECIFIC_PREVIEW_SIZES = {new Size(1280, 960), new Size(1536, 736)};
    private final Strategy strategy;
    private final String modeName;

    ResolutionFilter(String modeName, Strategy strategy) {
        this.modeName = modeName;
        this.strategy = strategy;
    }

    /**
     * With virtual mono pro it appends five fixed sizes from 12000x9000 down and returns true. On
     * a 970 product it appends PhotoResolutionValue's necessary sizes and returns false. In any
     * other case the list is left unchanged.
     */
    static boolean addMonoProSizes(SilentCameraCharacteristics cameraCharacteristics, List<Size> necessarySizes) {
        boolean isUserSuper = false;
        if (CameraUtil.isCameraVirtualMonoProSupported(cameraCharacteristics)) {
            necessarySizes.add(PhotoResolutionParams.SIZE_12000X9000);
            necessarySizes.add(PhotoResolutionParams.SIZE_9216X6912);
            necessarySizes.add(PhotoResolutionParams.SIZE_8000X6000);
            necessarySizes.add(PhotoResolutionParams.SIZE_7296X5472);
            necessarySizes.add(PhotoResolutionParams.SIZE_8192X6144);
            isUserSuper = true;
        } else if (CustomConfigurationUtilHelper.is970Product()) {
            necessarySizes.addAll(PhotoResolutionValue.getNecessarySizes(cameraCharacteristics));
        }
        return isUserSuper;
    }

    /**
     * Appends the five fixed sizes and any non-empty "overDefaultSizes" only when "necessarySizes"
     * already exists; "isUserSuper" is set to true either way.
     */
    public static void addNecessarySizes(Map<String, Object> capabilitiesParams) {
        if (capabilitiesParams.get("necessarySizes") != null) {
            List<Size> necessarySizes = (List<Size>) capabilitiesParams.get("necessarySizes");
            necessarySizes.add(PhotoResolutionParams.SIZE_12000X9000);
            necessarySizes.add(PhotoResolutionParams.SIZE_9216X6912);
            necessarySizes.add(PhotoResolutionParams.SIZE_8000X6000);
            necessarySizes.add(PhotoResolutionParams.SIZE_7296X5472);
            necessarySizes.add(PhotoResolutionParams.SIZE_8192X6144);
            if (capabilitiesParams.get("overDefaultSizes") != null) {
                List<Size> overDefaultSizes = (List<Size>) capabilitiesParams.get("overDefaultSizes");
                if (!CollectionUtil.isEmptyCollection(overDefaultSizes)) {
                    necessarySizes.addAll(overDefaultSizes);
                }
            }
        }
        capabilitiesParams.put("isUserSuper", true);
    }

    /**
     * Compares against the full mode class name; a null name gives false.
     */
    public static boolean isMode(String enumItemName, ResolutionFilter filterObject) {
        return filterObject.modeName.equals(enumItemName);
    }

    /**
     * Delegates to this constant's strategy, which may change both the rule list and the map
     * passed in.
     */
    public final void applyStrategy(List<String> methodAsRuleList, Context context,
                              SilentCameraCharacteristics cameraCharacteristics,
                              Map<String, Object> capabilitiesParams) {
        strategy.execute(methodAsRuleList, context, cameraCharacteristics, capabilitiesParams);
    }
}
