/*
 * Builds and queries a process-wide table that pairs each camera mode entry with the split plugin
 * and activator that supply it. Query methods call initModeEntries, which fills the shared static
 * map only while it is empty. Photo and video go in first, then, unless the device is a kid pad or
 * car product, a chain of add helpers, each checking device characteristics and configuration
 * flags before calling add. Helpers can hide an entry, group it under a main mode, attach sub-mode
 * names, and hand sets of related names to ModeInfoConstant. Instances hold an Activity for
 * entry-type and user checks plus a changed flag, while runtime add and remove calls edit the same
 * shared map that clearSplitsMode empties for a rebuild.
 */
package com.huawei.camera2.plugin.info;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.impl.cameraservice.utils.DeviceKidAdaptUtil;
import com.huawei.camera2.plugin.mode.ModeInfoConstant;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.UserManagerUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.util.IntegratedModeUtil;

import app.camera.plugins.SplitInstallManager;
import app.camera.plugins.SplitPluginLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class-wide suppression of the FindBugs report on iterating a key set and then calling get for
 * each key, the pattern removeSplitPluginDynamically uses.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("WMI_WRONG_MAP_ITERATOR")
public class ModeEntries {
    /**
     * Guards every write to splitModes and the scans that need a stable table; Java monitors are
     * reentrant, so initModeEntries can call add, isPluginSupported and other locked code while it
     * already holds this lock.
     */
    private static final Object SPLIT_MODES_ACCESS_LOCK = new Object();
    private static final String TAG = ModeEntries.class.getSimpleName();
    /**
     * Static, so every ModeEntries instance and every static query share one table; the key is the
     * mode entry, the value names its split and activator. The starting capacity of 30 is only a
     * sizing hint.
     */
    private static Map<ModeEntry, SplitInfo> splitModes = new ConcurrentHashMap<>(30);
    /**
     * Per-instance flag, set by addModeToSplitModes and cleared by reset; it is not stored in the
     * shared map.
     */
    private boolean isChanged = false;

    /**
     * Activity used by getAll for the entry-type, secure-camera and build checks, and passed to
     * initModeEntries as the context.
     */
    private final Activity context;

    public ModeEntries(Activity context) {
        this.context = context;
    }

    /**
     * Single write path for the build helpers and for dynamic plugin adds; putting a key equal to
     * one already present replaces that key's SplitInfo.
     */
    private static void add(ModeEntry mode, SplitInfo splitInfo) {
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            splitModes.put(mode, splitInfo);
        }
    }

    private static void addAiMagicSkyMode() {
        if (CustomConfigurationUtil.isAiMagicSkyModeEnabled()) {
            add(new ModeEntry("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode", R.string.mivovia_mode_name,
                            R.string.mivovia_mode_des, R.drawable.ic_camera_modes_shortvideo),
                            new SplitInfo("AiMagicSkyMode", "com.huawei.camera2.mode.aimagicsky.Activator"));
        }
    }

    /**
     * isNewTitle picks the alternative aperture title; both callers pass the Docomo product check.
     * Smart aperture photo and aperture video are sub-modes, so a lookup by either name resolves
     * to this entry.
     */
    private static void addAperturePhotoMode(SilentCameraCharacteristics characteristics, boolean isNewTitle) {
        if (CameraUtil.isAperturePhotoSupported(characteristics)) {
            ModeEntry entry = new ModeEntry("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                    isNewTitle ? R.string.capture_mode_aperture_new : R.string.capture_mode_aperture,
                    R.string.mode_desc_normal_function_aperture2, R.drawable.ic_camera_modes_wide_aperture_dr);
            entry.addSubMode("com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode");
            entry.addSubMode("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
            add(entry, new SplitInfo("AperturePhotoMode", "com.huawei.camera2.mode.aperturephoto.Activator"));
        }
    }

    /**
     * Ranks AR materials, then pairs two parallel lists from MaterialData by index; a null or
     * empty entry list, or a split list of a different length, adds nothing. Example: three
     * entries with three split infos give three puts, while three entries with two split infos
     * give none. Each entry is hidden after insertion when the cosplay story-mode check holds.
     */
    private static void addArMode(Context context) {
        MaterialData.initArModeRank(context);
        List<ModeEntry> modeEntries = MaterialData.getModeEntries();
        if (modeEntries == null || modeEntries.size() < 1) {
            return;
        }
        List<SplitInfo> splitInfoList = MaterialData.getSplitInfos();
        if (splitInfoList == null || splitInfoList.size() != modeEntries.size()) {
            return;
        }
        for (int i = 0; i < modeEntries.size(); i++) {
            add(modeEntries.get(i), splitInfoList.get(i));
            if (ArUtil.isHwCosplayInStoryMode(context)) {
                modeEntries.get(i).hide();
            }
        }
    }

    /**
     * Three exclusions in order: DM-supported devices, the isReduceArtistfilterByDsl flag, then no
     * style-transfer support in the Fyuse SDK; only when all three pass is the entry added.
     */
    private static void addArtistFilterMode() {
        if (CustomConfigurationUtil.isDmSupported()) {
            return;
        }
        if (CustomConfigurationUtil.isReduceArtistfilterByDsl()) {
            return;
        }
        if (!FyuseSdkUtils.isStyleTransferSupported()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.artistfliter.ArtistFliterMode",
                R.string.capture_mode_artistfilter, R.string.mode_desc_artfliter_photo,
                R.drawable.ic_camera_modes_artistfilter),
                new SplitInfo("ArtistFilterMode", "com.huawei.camera2.mode.artistfilter.Activator"));
    }

    /**
     * Photo and video are always registered: 48 is neither value getNormalModes checks (1 drops
     * photo, 2 drops video). The super camera, monochrome and burst helpers that follow also run
     * on kid pads and car products, where initModeEntries stops right after this call.
     */
    private static void addBuiltinModes(SilentCameraCharacteristics characteristics) {
        for (Map.Entry<ModeEntry, SplitInfo> modeEntry : getNormalModes(48).entrySet()) {
            add(modeEntry.getKey(), modeEntry.getValue());
        }
        addSuperCameraMode(characteristics);
        addMonochromeMode(characteristics);
        addBurstMode();
    }

    /**
     * Hidden, with 0 for description and icon and a null split name; isModeSupported accepts a
     * null split name without any install check.
     */
    private static void addBurstMode() {
        if (!CustomConfigurationUtil.isBurstCaptureSupported()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.burst.BurstMode",
                R.string.pref_camera_long_press_burst_entries_on_192, 0, 0)
                .hide(), new SplitInfo(null, "com.huawei.camera2.mode.burst.Activator"));
    }

    /**
     * The split name DistributedCameraMode is the one getAllExceptDistributedMode filters out for
     * restricted users.
     */
    private static void addDistributedCameraMode() {
        if (!CustUtil.isSupportDistributedController()) {
            Log.debug(TAG, "Distributed camera mode unsupported");
            return;
        }
        ModeEntry distributedCameraMode = new ModeEntry("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
                R.string.capture_mode_distributedcamera, R.string.mode_desc_distributed_camera,
                R.drawable.ic_camera_modes_distributed);
        distributedCameraMode.addSubMode("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode");
        add(distributedCameraMode,
                new SplitInfo("DistributedCameraMode", "com.huawei.camera2.mode.distributedcamera.Activator"));
    }

    /**
     * On lite builds the persisted visibility string defaults to "gone", so the mode is added
     * there only once that preference holds another value. On MTK platforms the
     * document-recognition capability is required too. addModeToSplitModes calls this helper again
     * at runtime.
     */
    private static void addDocumentRecognitionMode() {
        if (CustomConfigurationUtil.isEmuiLite()) {
            String documentModeVisibility =
                    PreferencesUtil.readString("persist_never_restore", "lite_document_mode_visibility", "gone");
            if ("gone".equals(documentModeVisibility)) {
                return;
            }
        }
        if (Util.isMtkPlatform() && !CustomConfigurationUtil.isDocRecogSupported()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                R.string.capture_mode_documents, R.string.mode_description_document_recognition,
                R.drawable.ic_camera_modes_documentscan),
                new SplitInfo("DocumentRecognitionMode",
                        "com.huawei.camera2.mode.documentrecognition.Activator"));
    }

    private static void addDualVideoMode() {
        if (!CameraUtil.isDualVideoSupported()) {
            return;
        }
        // The main name follows dual back-video support; WBIxdeZoFrontBackMode is also listed as a
        // sub-mode, so when it is the main name it appears twice and lookups by it still land on
        // this entry.
        ModeEntry dualVideoMode = new ModeEntry(
                CameraUtil.isDualBackVideoSupported() ? "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"
                        : "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                R.string.capture_mode_twins, R.string.dual_view_description, R.drawable.ic_camera_modes_dual)
                .addSubMode("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode")
                .addSubMode("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode")
                .addSubMode("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode");
        // Hidden on vlog devices but still registered, so name lookups and isSplitModeSupported
        // still find it.
        if (CustUtil.isVlogModeSupported()) {
            dualVideoMode.hide();
        }
        add(dualVideoMode, new SplitInfo("DualVideoMode", "com.huawei.camera2.mode.wbtwinsvideo.Activator"));
    }

    private static void addFluorescenceMode() {
        // Reads back-camera characteristics itself rather than taking the caller's.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (CameraUtil.isFluorescenceSupported(characteristics)) {
            add(new ModeEntry("com.huawei.camera2.mode.fluorescence.FluorescenceMode",
                            R.string.capture_mode_fluorescence, R.string.fluorescence_introduce,
                            R.drawable.ic_camera_modes_fluorescence),
                            new SplitInfo("FluorescenceMode",
                                    "com.huawei.camera2.mode.fluorescence.Activator"));
        }
    }

    /**
     * Food mode
     */
    private static void addFoodMode() {
        // No capability check; only the non-ARCH2 path of initModeEntries calls this.
        add(new ModeEntry("com.huawei.camera2.mode.food.FoodMode", R.string.capture_mode_title,
                R.string.capture_mode_description, R.drawable.ic_camera_mode_goodfood),
                new SplitInfo("FoodMode", "com.huawei.camera2.mode.food.Activator"));
    }

    /**
     * Adds only when super night is supported and super camera is not; then this visible, titled
     * front night entry joins the ZalnoRiaMode group. addSuperCameraMode handles the opposite
     * case.
     */
    private static void addFrontZalnoRiaMode(SilentCameraCharacteristics characteristics) {
        if (!CustomConfigurationUtil.isSupportedSupperNight()
                || CameraUtil.isSupportedSuperCamera(characteristics)) {
            return;
        }
        ModeEntry entry = new ModeEntry("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode",
                R.string.capture_mode_night, R.string.mode_desc_super_night, R.drawable.ic_camera_modes_nightshot)
                .group("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode");
        add(entry, new SplitInfo(null, "com.huawei.camera2.mode.supercamera.Activator"));
    }

    private static void addHdrMode() {
        // Skipped when HDR tailoring is configured; both callers also skip it on small-memory or
        // high-pixel devices.
        if (CustomConfigurationUtilHelper.isHdrModeTailor()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.hdr.HdrMode", R.string.capture_mode_hdr,
                        R.string.mode_desc_hdr, R.drawable.ic_camera_modes_hdr),
                        new SplitInfo("HDRMode", "com.huawei.camera2.mode.hdr.Activator"));
    }

    private static void addLightPaintingMode() {
        if (!CustomConfigurationUtil.isSupportedLightPainting()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                R.string.GridList_Preview_Slow_Shutter_new, R.string.mode_desc_light_painting,
                R.drawable.ic_camera_modes_lightpainting),
                new SplitInfo("LightPaintingMode", "com.huawei.camera2.mode.lightpainting.Activator"));
    }

    /**
     * Add LivePhoto mode into split modes
     *
     * @param frontCharacteristics front characteristic
     * @param backCharacteristics back characteristic
     */
    private static void addLivePhotoMode(SilentCameraCharacteristics frontCharacteristics,
                                         SilentCameraCharacteristics backCharacteristics) {
        // Supported when either the back or the front camera reports live photo.
        if (!CameraUtil.isLivePhotoSupported(backCharacteristics) && !CameraUtil.isLivePhotoSupported(frontCharacteristics)) {
            return;
        }
        ModeEntry livePhotoMode = new ModeEntry("com.huawei.camera2.mode.livephoto.LivePhotoMode",
                R.string.capture_mode_live_photo, R.string.live_photo_desc, R.drawable.ic_camera_modes_livephoto);
        // Hidden from the mode list when live photo is offered in the main view instead; the entry
        // is still registered.
        if (CameraUtil.isLivePhotoShowInMainView()) {
            livePhotoMode.hide();
        }
        add(livePhotoMode, new SplitInfo("LivePhotoMode", "com.huawei.camera2.mode.livephoto.Activator"));
    }

    /**
     * Registers hidden monochrome video variants in the WhiteBlackMode group with the caller's
     * title. Tailored builds get the tailor description and only WhiteBlackVideoMode; other builds
     * also get DalleDexVideoMode.
     */
    private static void addMonoVideoMode(int captureModeTitle) {
        if (CameraUtil.isMonoVideoSupport()) {
            int descId;
            if (CustomConfigurationUtil.isMonochromeModeTailor()) {
                descId = R.string.mode_desc_dm_monochrome_tailor;
            } else {
                descId = R.string.mode_desc_dm_monochrome;
            }
            add(new ModeEntry("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode", captureModeTitle, descId,
                    R.drawable.ic_camera_modes_monochrome)
                    .group("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                    .hide(), new SplitInfo(null, "com.huawei.camera2.mode.whiteblack.Activator"));
            if (CustomConfigurationUtil.isMonochromeModeTailor()) {
                return;
            }
            add(new ModeEntry("com.huawei.camera2.mode.dalledex.DalleDexVideoMode", captureModeTitle,
                    descId, R.drawable.ic_camera_modes_monochrome)
                    .group("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                    .hide(), new SplitInfo(null, "com.huawei.camera2.mode.dalledex.Activator"));
        }
    }

    /**
     * Nothing is added unless isJalteRoSupported holds. The title picks virtual or physical
     * wording from virtual-mono support, and the description follows the tailor and DM flags.
     */
    private static void addMonochromeMode(SilentCameraCharacteristics characteristics) {
        boolean virtualMonoSupported = CameraUtil.isCameraVirtualMonoSupported(characteristics);
        if (!isJalteRoSupported(characteristics)) {
            return;
        }
        int captureModeTitle;
        int descId;
        if (virtualMonoSupported) {
            captureModeTitle = R.string.capture_mode_virtual_black_white;
            if (CustomConfigurationUtil.isMonochromeModeTailor()) {
                descId = R.string.mode_desc_virtual_monochrome_tailor;
            } else if (CustomConfigurationUtil.isDmSupported()) {
                descId = R.string.mode_desc_dm_vitural_monochrome_photo;
            } else {
                descId = R.string.mode_desc_general_vitural_monochrome_photo;
            }
        } else {
            captureModeTitle = R.string.capture_mode_black_white;
            if (CustomConfigurationUtil.isDmSupported()) {
                descId = R.string.mode_desc_dm_physical_monochrome_photo;
            } else {
                descId = R.string.mode_desc_general_physical_monochrome_photo;
            }
        }
        // Mono video support overrides the description picked above. Example: virtual mono, not
        // tailored, DM supported, mono video supported: descId is first
        // mode_desc_dm_vitural_monochrome_photo, then mode_desc_dm_monochrome.
        if (CameraUtil.isMonoVideoSupport()) {
            if (CustomConfigurationUtil.isMonochromeModeTailor()) {
                descId = R.string.mode_desc_dm_monochrome_tailor;
            } else {
                descId = R.string.mode_desc_dm_monochrome;
            }
        }
        // The visible main entry is grouped under its own name, so getGroup on that name returns
        // it together with the hidden variants.
        add(new ModeEntry("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", captureModeTitle, descId,
                R.drawable.ic_camera_modes_monochrome)
                .group("com.huawei.camera2.mode.whiteblack.WhiteBlackMode"),
                new SplitInfo(null, "com.huawei.camera2.mode.whiteblack.Activator"));
        addMonoVideoMode(captureModeTitle);
        // Tailored builds stop after the main entry and its video variant, so the aperture, beauty
        // and DalleDex photo variants are skipped.
        if (CustomConfigurationUtil.isMonochromeModeTailor()) {
            return;
        }
        // Each of the three hidden photo variants is added when either the physical or the virtual
        // capability is reported, and reuses the main title and description.
        if (CameraUtil.isApertureWhiteBlackSupported(characteristics) || CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics)) {
            add(new ModeEntry("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                                    captureModeTitle, descId, R.drawable.ic_camera_modes_monochrome)
                                    .group("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                                    .hide(), new SplitInfo(null,
                                    "com.huawei.camera2.mode.aperturewhiteblack.Activator"));
        }
        if (CameraUtil.isBeautyWhiteBlackSupported(characteristics) || CameraUtil.isVirtualBeautyWhiteBlackSupported(characteristics)) {
            add(new ModeEntry("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                                    captureModeTitle, descId, R.drawable.ic_camera_modes_monochrome)
                                    .group("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                                    .hide(), new SplitInfo(null,
                                    "com.huawei.camera2.mode.beautywhiteblack.Activator"));
        }
        if (CameraUtil.isCameraMonoProSupported(characteristics) || CameraUtil.isCameraVirtualMonoProSupported(characteristics)) {
            add(new ModeEntry("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                                    captureModeTitle, descId, R.drawable.ic_camera_modes_monochrome)
                                    .group("com.huawei.camera2.mode.whiteblack.WhiteBlackMode")
                                    .hide(), new SplitInfo(null,
                                    "com.huawei.camera2.mode.dalledex.Activator"));
        }
    }

    /**
     * Skipped on fold-display products and when the Fyuse SDK is unavailable for the application
     * context.
     */
    private static void addPanorama3dMode() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            return;
        }
        if (!FyuseSdkUtils.isFyuseSdkSupported(AppUtil.getContext())) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.panorama3d.Panorama3DMode", R.string.GridList_Preview_Panorama3D,
                R.string.mode_desc_preview_panorama3D, R.drawable.ic_shooting_mode_panorama3d_dr),
                new SplitInfo("Panorama3DMode", "com.huawei.camera2.mode.panorama3d.Activator"));
    }

    private static void addPanoramaMode() {
        // The back panorama entry is always added; at most one hidden library entry follows,
        // chosen by configuration first and by installed split second.
        ModeEntry backPanoramaMode = new ModeEntry("com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                R.string.capture_mode_panorama, R.string.mode_desc_back_panorama, R.drawable.ic_camera_modes_panaroma)
                .addSubMode("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode")
                .group("panorama_group_state");
        add(backPanoramaMode, new SplitInfo("PanoramaMode", "com.huawei.camera2.mode.panorama.back.Activator"));

        if (CustomConfigurationUtil.isSupportArcsoftPanorama()) {
            Log.debug(TAG,"add arcsoft panorama lib split mode.");
            ModeEntry arcsoftPanoramaMode = new ModeEntry("ArcsoftPanoramaSoLib", R.string.capture_mode_panorama,
                R.string.mode_desc_back_panorama, R.drawable.ic_camera_modes_panaroma)
                .addSubMode("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode")
                .group("panorama_group_state")
                .hide();
            add(arcsoftPanoramaMode, new SplitInfo("ArcsoftPanoramaSoLib", "com.huawei.camera2.mode.panorama.arcsoft.Activator"));
        } else if (isPluginSupported("MorphoPanoramaSoLib")) {
            Log.debug(TAG,"add morpho panorama lib split mode.");
            ModeEntry morphoPanoramaMode = new ModeEntry("MorphoPanoramaSoLib", R.string.capture_mode_panorama,
                R.string.mode_desc_back_panorama, R.drawable.ic_camera_modes_panaroma)
                .addSubMode("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode")
                .group("panorama_group_state")
                .hide();
            add(morphoPanoramaMode, new SplitInfo("MorphoPanoramaSoLib", "com.huawei.camera2.mode.panorama.morpho.Activator"));
        } else {
            Log.error(TAG,"can not find any panorama lib apk.");
        }

        // These three names go to ModeInfoConstant whether or not a library entry was added.
        HashSet<String> panoramaModeGroupNameSet = new HashSet<>(
            Arrays.asList(
                "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                "ArcsoftPanoramaSoLib",
                "MorphoPanoramaSoLib"
            ));
        ModeInfoConstant.addHomologyModeGroupNameSet(panoramaModeGroupNameSet);
    }

    private static void addPerformanceMode(SilentCameraCharacteristics characteristics) {
        // Both the camera capability and the configuration switch must be on.
        if (!CameraUtil.isPerformanceModeSupported(characteristics)
                || !CustomConfigurationUtilHelper.isPerformanceModeEnable()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.performance.PerformanceMode", R.string.capture_mode_performance,
                        R.string.mode_desc_performance, R.drawable.ic_camera_modes_performance),
                        new SplitInfo("PerformanceMode", "com.huawei.camera2.mode.performance.Activator"));
    }

    /**
     * The three resources are decided by different flags. Example: only portrait bokeh supported
     * gives the portrait title, the beauty-photo description and the beauty icon, because bokeh
     * counts for the title but not for the description or icon.
     */
    private static void addPortraitMode(SilentCameraCharacteristics characteristics) {
        boolean cameraPortraitModeSupported = CameraUtil.isCameraPortraitModeSupported(characteristics);
        boolean cameraPortraitBokehSupported = CameraUtil.isCameraPortraitBokehSupported(characteristics);
        boolean isCameraSpecificPortraitSupported = CameraUtil.isCameraSpecificPortraitSupported(characteristics);
        boolean isCameraSubPortraitSupported = CameraUtil.isCameraSubPortraitSupported();
        SplitInfo splitInfo = new SplitInfo("BeautyMode", "com.huawei.camera2.mode.beauty.Activator");
        ModeEntry portraitMode = new ModeEntry("com.huawei.camera2.mode.beauty.BeautyMode",
                !cameraPortraitModeSupported && !cameraPortraitBokehSupported
                        && !isCameraSpecificPortraitSupported && !isCameraSubPortraitSupported
                        ? R.string.capture_mode_beauty
                        : R.string.capture_mode_portrait,
                cameraPortraitModeSupported
                        ? (CustUtil.isLeicaStringSupported()
                        ? R.string.tip_preview_portraitMode_dm
                        : R.string.tip_preview_portraitMode_normal)
                        : R.string.mode_desc_beauty_photo,
                !cameraPortraitModeSupported && !isCameraSpecificPortraitSupported
                        && !isCameraSubPortraitSupported
                        ? R.drawable.ic_camera_modes_beauty
                        : R.drawable.ic_camera_modes_portrait);
        // These four sub-mode names resolve to this entry through getModeEntry.
        portraitMode.addSubMode("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        portraitMode.addSubMode("com.huawei.camera2.mode.beauty.PortraitMovieMode");
        portraitMode.addSubMode("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode");
        portraitMode.addSubMode("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
        add(portraitMode, splitInfo);
    }

    private static void addProPhotoMode() {
        // Needs the professional-mode capability; pro video is reached as a sub-mode of this
        // entry.
        if (!CameraUtil.isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED)) {
            return;
        }
        ModeEntry proPhotoMode = new ModeEntry("com.huawei.camera2.mode.prophoto.ProPhotoMode",
                R.string.capture_mode_professional2, R.string.mode_desc_pro_photo,
                R.drawable.ic_camera_modes_pro_camera);
        proPhotoMode.addSubMode("com.huawei.camera2.mode.provideo.ProVideoMode");
        add(proPhotoMode, new SplitInfo("ProPhotoMode", "com.huawei.camera2.mode.prophoto.Activator"));
    }

    /**
     * Bali products only; hidden, with one string used for both title and description.
     */
    private static void addRoundPhotoMode() {
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        ModeEntry roundPhotoMode = new ModeEntry("com.huawei.camera2.mode.round.RoundPhotoMode",
                R.string.capture_mode_photo_snap, R.string.capture_mode_photo_snap,
                R.drawable.icon_camera_round_photo);
        roundPhotoMode.hide();
        add(roundPhotoMode, new SplitInfo("RoundPhotoMode", "com.huawei.camera2.mode.roundphoto.Activator"));
    }

    /**
     * Same rules as addRoundPhotoMode, with the round video resources.
     */
    private static void addRoundVideoMode() {
        if (!ProductTypeUtil.isBaliProduct()) {
            return;
        }
        ModeEntry roundVideoMode = new ModeEntry("com.huawei.camera2.mode.round.RoundVideoMode",
                R.string.capture_mode_video_snap, R.string.capture_mode_video_snap,
                R.drawable.icon_camera_round_video);
        roundVideoMode.hide();
        add(roundVideoMode, new SplitInfo("RoundVideoMode", "com.huawei.camera2.mode.roundvideo.Activator"));
    }

    /**
     * Returns the added entry, or null when slow motion is off in configuration or high-speed
     * video is missing; addSuperSlowMotionMode uses the result to regroup and hide it.
     */
    private static ModeEntry addSlowMotionMode(SilentCameraCharacteristics characteristics) {
        ModeEntry slowMotionMode = null;
        if (CustomConfigurationUtil.isSlowMotionSupported() && CameraUtil.isHighSpeedVideoSupported(characteristics)) {
            slowMotionMode = new ModeEntry("com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                    R.string.capture_mode_show_motion, R.string.mode_desc_slow_motion,
                    R.drawable.ic_camera_modes_slowmo);
            add(slowMotionMode, new SplitInfo("SlowMotionMode", "com.huawei.camera2.mode.slowmotion.Activator"));
        }
        return slowMotionMode;
    }

    private static void addSmartFollowMode(SilentCameraCharacteristics characteristics) {
        // Hidden, and reuses the HDR description and icon.
        if (!CameraUtilHelper.isSmartFollowModeEnable(characteristics)) {
            return;
        }
        ModeEntry smartFollowMode = new ModeEntry("com.huawei.camera2.mode.smartfollow.SmartFollowMode",
            R.string.capture_mode_ai_tracking, R.string.mode_desc_hdr, R.drawable.ic_camera_modes_hdr);
        smartFollowMode.hide();
        add(smartFollowMode, new SplitInfo("SmartFollowMode", "com.huawei.camera2.mode.smartfollow.Activator"));
    }

    private static void addStickerMode() {
        if (!AppUtil.isStickerSupported()) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.sticker.StickerMode", R.string.water_mark_attention_dialog_title,
            R.string.mode_desc_watermark, R.drawable.ic_camera_modes_watermark),
            new SplitInfo("StickerMode", "com.huawei.camera2.mode.sticker.Activator"));
    }

    /**
     * Force full spec skips both checks. Otherwise DM devices need story-movement support, and any
     * device past that check still needs the story resources. Example: a DM device with movement
     * support but no resources returns at the second check.
     */
    private static void addStoryMode(SilentCameraCharacteristics characteristics) {
        if (!CustomConfigurationUtilHelper.isForceFullSpec()) {
            if (CustomConfigurationUtil.isDmSupported()
                && !CameraUtil.isStoryMovementSupported(characteristics)) {
                return;
            } else if (!CameraUtil.isStoryResourceExist()) {
                return;
            }
        }
        ModeEntry storyMode = new ModeEntry("com.huawei.camera2.mode.story.StoryMode",
            R.string.mode_name_storycreator, R.string.mode_desc_story, R.drawable.ic_camera_modes_story);
        String modeName = "com.huawei.camera2.mode.story.StoryMode";
        // May hide the entry or give it the short-video title and description, depending on the
        // integrated-mode settings.
        checkIsNeedIntegratedToOneMode(storyMode, modeName);
        add(storyMode, new SplitInfo("StoryMode", "com.huawei.camera2.mode.story.Activator"));
    }

    /**
     * Not on lite or car products. The visible SuperCameraMode entry needs super-camera support;
     * its description switches when CameraMtkUtil.isZalnoRiaManualAeDisable holds.
     */
    private static void addSuperCameraMode(SilentCameraCharacteristics characteristics) {
        if (CustomConfigurationUtil.isEmuiLite() || ProductTypeUtil.isCarProduct()) {
            return;
        }
        boolean isSupportedSuperCamera = CameraUtil.isSupportedSuperCamera(characteristics);
        String integrationId = "com.huawei.camera2.mode.supercamera.SuperCameraMode";
        if (isSupportedSuperCamera) {
            add(new ModeEntry(integrationId, R.string.capture_mode_night,
                            CameraMtkUtil.isZalnoRiaManualAeDisable(characteristics)
                                    ? R.string.mode_desc_mtk_super_night : R.string.mode_desc_super_night,
                            R.drawable.ic_camera_modes_nightshot),
                            new SplitInfo(null, "com.huawei.camera2.mode.supercamera.Activator"));
        }
        // This condition is the exact opposite of the one in addFrontZalnoRiaMode. So only one
        // of the two ever adds FrontZalnoRiaMode, and this one adds it hidden with no title.
        if (!CustomConfigurationUtil.isSupportedSupperNight() || CameraUtil.isSupportedSuperCamera(characteristics)) {
            SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
            // Nothing more without front characteristics or without the front super-night key.
            if (frontCharacteristics == null) {
                return;
            }
            if (frontCharacteristics.get(CameraCharacteristicsEx.HUAWEI_FRONT_SUPER_NIGHT_SUPPORTED) == null) {
                return;
            }
            Integer supported = frontCharacteristics.get(CameraCharacteristicsEx.HUAWEI_FRONT_SUPER_NIGHT_SUPPORTED);
            // Only the value 2 adds the hidden front entry. Its group is SuperCameraMode when
            // super camera is supported, else ZalnoRiaMode; example: neither super night nor super
            // camera supported gives the ZalnoRiaMode group.
            if (supported != null && supported == 2) {
                String groupName = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode";
                if (CameraUtil.isSupportedSuperCamera(characteristics)) {
                    groupName = integrationId;
                }
                add(new ModeEntry("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", 0, 0, 0)
                        .group(groupName)
                        .hide(),
                        new SplitInfo(null, "com.huawei.camera2.mode.supercamera.Activator"));
            }
        }
    }

    private static void addSuperMacroMode() {
        // Needs the super-macro capability; the title reuses a smart-assistant tip string.
        if (!CameraUtil.isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED)) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.supermacro.SuperMacroMode",
            R.string.smart_assistant_tip_title_super_macro, R.string.mode_desc_super_macro,
            R.drawable.ic_camera_modes_macro),
            new SplitInfo("SuperMacroMode", "com.huawei.camera2.mode.supermacro.Activator"));
    }

    /**
     * Adds the night entry when super night or super camera is supported, and hides it when super
     * camera is supported. The three night names go to ModeInfoConstant even when nothing is
     * added.
     */
    private static void addZalnoRiaMode(SilentCameraCharacteristics characteristics) {
        if (CustomConfigurationUtil.isSupportedSupperNight() || CameraUtil.isSupportedSuperCamera(characteristics)) {
            int descId = Util.isAlgoArch1() ? R.string.mode_desc_mtk_super_night : R.string.mode_desc_super_night;

            ModeEntry zalnoRiaMode = new ModeEntry("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                R.string.capture_mode_night, descId, R.drawable.ic_camera_modes_nightshot)
                .addSubMode("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode");
            if (CameraUtil.isSupportedSuperCamera(characteristics)) {
                zalnoRiaMode.hide();
            }
            add(zalnoRiaMode, new SplitInfo("ZalnoRiaMode", "com.huawei.camera2.mode.zalnoria.Activator"));
        }

        HashSet<String> zalnoRiaModeGroupNameSet = new HashSet<>(
            Arrays.asList(
                "com.huawei.camera2.mode.supercamera.SuperCameraMode",
                "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode"
            ));
        ModeInfoConstant.addHomologyModeGroupNameSet(zalnoRiaModeGroupNameSet);
    }

    /**
     * Needs both super slow motion and its auto trigger. The plain slow-motion entry, if any, then
     * moves into this group and is hidden, leaving this entry visible with the same title.
     */
    private static void addSuperSlowMotionMode(SilentCameraCharacteristics characteristics, ModeEntry slowMotionModes) {
        if (!CameraUtil.isSuperSlowMotionSupported(characteristics)
                || !CameraUtil.isSuperSlowMotionAutoTriggerSupported(characteristics)) {
            return;
        }
        add(new ModeEntry("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
            R.string.capture_mode_show_motion, 0, R.drawable.ic_camera_modes_slowmo)
            .group("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")
            .addSubMode("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode"),
            new SplitInfo("SuperSlowMotionMode", "com.huawei.camera2.mode.superslowmotion.Activator"));
        // Null when slow motion was not added, in which case there is nothing to regroup.
        if (slowMotionModes != null) {
            slowMotionModes.group("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode").hide();
        }
    }

    private static void addSyroVikMode() {
        // Hidden entry using the normal-video description and the video icon.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (CameraUtil.isSyroVikSupported(characteristics)) {
            add(new ModeEntry("com.huawei.camera2.mode.syrovik.SyroVikMode",
                            R.string.capture_mode_sport_stabilizer, R.string.mode_desc_normal_video,
                            R.drawable.ic_camera_modes_video)
                            .hide(),
                            new SplitInfo("SyroVikMode",
                                    "com.huawei.camera2.mode.syrovik.Activator"));
        }
    }

    private static void addTimeLapseMode() {
        // With pro support TimeLapseProMode is the main entry and TimeLapseMode a sub-mode;
        // without it TimeLapseMode is the main entry. Both use the split name TimeLapseMode.
        if (CustomConfigurationUtil.isSupportedTimeLapse()) {
            SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
            if (CameraUtilHelper.isSupportedTimeLapsePro(characteristics)) {
                add(new ModeEntry("com.huawei.camera2.mode.timelapse.TimeLapseProMode",
                                R.string.capture_mode_timelapse_new, R.string.mode_desc_time_lapse,
                                R.drawable.ic_camera_modes_timelapse)
                                .addSubMode("com.huawei.camera2.mode.timelapse.TimeLapseMode")
                                .addSubMode("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse"),
                                new SplitInfo("TimeLapseMode", "com.huawei.camera2.mode.timelapse.Activator"));
            } else {
                add(new ModeEntry("com.huawei.camera2.mode.timelapse.TimeLapseMode",
                                R.string.capture_mode_timelapse_new, R.string.mode_desc_time_lapse,
                                R.drawable.ic_camera_modes_timelapse)
                                .addSubMode("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse"),
                                new SplitInfo("TimeLapseMode", "com.huawei.camera2.mode.timelapse.Activator"));
            }

            HashSet<String> timeLapseModeGroupNameSet = new HashSet<>(
                    Arrays.asList(
                            "com.huawei.camera2.mode.timelapse.TimeLapseProMode",
                            "com.huawei.camera2.mode.timelapse.TimeLapseMode"
                    ));
            ModeInfoConstant.addHomologyModeGroupNameSet(timeLapseModeGroupNameSet);
        }
    }

    /**
     * One SplitInfo is shared by every branch. isBackUltraMode also covers the front camera. Ultra
     * resolution with AI support gives one entry whose sub-mode is the other mode; ultra without
     * AI gives UltraHighPixelMode; AI alone gives AIUltraPhotoMode; neither adds nothing.
     */
    private static void addUltraMode() {
        SplitInfo splitInfo = new SplitInfo("UltraHighPixelMode", "com.huawei.camera2.mode.aiultraphoto.Activator");
        boolean isBackUltraMode = CameraUtil.isBackCameraSupportUltraResolution() || CameraUtil.isFrontCameraSupportUltraResolution();
        if (isBackUltraMode && CameraUtil.isSupportAiUltraPhoto()) {
            String titleModeName, iconModeName;
            if (CameraUtil.isDefalutSupportAiUltraPhoto()) { // 默认支持AI超清时，以AI模式为主模式
                titleModeName = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";
                iconModeName = "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode";
            } else {
                titleModeName = "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode";
                iconModeName = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";
            }
            add(new ModeEntry(titleModeName, R.string.capture_mode_ultra_high_pixel,
                R.string.mode_desc_ultra_high_pixel, R.drawable.ic_camera_modes_highresolution)
                .addSubMode(iconModeName)
                .group("ultra_group_state"),
                splitInfo);
        }

        if (isBackUltraMode && !CameraUtil.isSupportAiUltraPhoto()) {
            add(new ModeEntry("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
                R.string.capture_mode_ultra_high_pixel, R.string.mode_desc_ultra_high_pixel,
                R.drawable.ic_camera_modes_highresolution)
                .group("ultra_group_state"),
                splitInfo);
        }

        if (!isBackUltraMode && CameraUtil.isSupportAiUltraPhoto()) {
            add(new ModeEntry("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
                    R.string.capture_mode_ultra_high_pixel, R.string.mode_desc_ultra_high_pixel,
                    R.drawable.ic_camera_modes_highresolution)
                    .group("ultra_group_state"),
                    splitInfo);
        }

        // Handed to ModeInfoConstant even when no ultra entry was added.
        HashSet<String> ultraPixelModeGroupNameSet = new HashSet<>(
            Arrays.asList(
                "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
                "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode"
            ));
        ModeInfoConstant.addHomologyModeGroupNameSet(ultraPixelModeGroupNameSet);
    }

    private static void addUnderWaterMode() {
        // Either under-water flag is enough.
        if (CustomConfigurationUtilHelper.isUnderWaterSupported() || CustomConfigurationUtil.isBlueToothUnderWaterSupported()) {
            add(new ModeEntry("com.huawei.camera2.mode.underwater.UnderWaterMode", R.string.capture_mode_under_water,
                            R.string.mode_desc_under_water, R.drawable.ic_camera_modes_underwater),
                            new SplitInfo("UnderWaterMode", "com.huawei.camera2.mode.underwater.Activator"));
        }
    }

    private static void addVlogMode() {
        // Grouped under its own name. VelsaLiaSlowMotion is a sub-mode here and of the freedom
        // creation entry, so getModeEntry returns whichever of the two it reaches first.
        if (!CustUtil.isVlogModeSupported()) {
            return;
        }
        ModeEntry vlogMode = new ModeEntry("com.huawei.camera2.mode.vlog.VlogMode",
                R.string.vlog_mode, R.string.vlog_mode_desc,
                R.drawable.ic_camera_modes_shortvideo).group("com.huawei.camera2.mode.vlog.VlogMode")
                .addSubMode("com.huawei.camera2.mode.vlog.VlogSingleVideoMode")
                .addSubMode("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
        add(vlogMode, new SplitInfo("VlogMode", "com.huawei.camera2.mode.vlog.Activator"));
    }

    private static void addfreedomCreationMode() {
        String modeName = "com.huawei.camera2.mode.velsalia.VelsaLiaMode";
        // Needs the mode to be integrated or vlog to be supported; otherwise nothing is added.
        if (!IntegratedModeUtil.isIntegratedMode(modeName) && !CustUtil.isVlogModeSupported()) {
            return;
        }
        ModeEntry velsaLiaMode = new ModeEntry(modeName, R.string.free_creation,
                R.string.mode_desc_artfliter_photo, R.drawable.ic_camera_modes_artistfilter)
                .addSubMode("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
        // With vlog, freedom creation is folded into the vlog group and hidden, because vlog lists
        // VelsaLiaSlowMotion as its own sub-mode.
        if (CustUtil.isVlogModeSupported()) {
            velsaLiaMode.hide();
            velsaLiaMode.group("com.huawei.camera2.mode.vlog.VlogMode");
        }
        // Runs after the vlog hide; the integration check only ever hides or retitles, so it
        // cannot unhide the entry.
        checkIsNeedIntegratedToOneMode(velsaLiaMode, velsaLiaMode.getName());
        SplitInfo splitInfo = new SplitInfo("VelsaLiaMode", "com.huawei.camera2.mode.velsalia.Activator");
        add(velsaLiaMode, splitInfo);
    }

    /**
     * The two checks are independent: an integrated mode hidden from users is hidden, while a mode
     * shown to users keeps its visibility and gets the short-video title and description.
     */
    private static void checkIsNeedIntegratedToOneMode(ModeEntry mode, String modeName) {
        // 整合后的一级模式预览不显示
        boolean isNeedHide = IntegratedModeUtil.isIntegratedMode(modeName) &&
                !IntegratedModeUtil.isNeedShowToUser(modeName);
        if (isNeedHide) {
           mode.hide();
        }
        if (IntegratedModeUtil.isNeedShowToUser(modeName)) {
            // 整合后使用短视频模式的名称和描述
            mode.setTitleId(R.string.mode_name_story);
            mode.setDescId(R.string.mode_desc_short_video);
        }
    }

    /**
     * Builds a fresh map without any entry whose split name is DistributedCameraMode; its only
     * caller, getAll, holds the lock during the scan.
     */
    private Map<ModeEntry, SplitInfo> getAllExceptDistributedMode() {
        Map<ModeEntry, SplitInfo> map = new HashMap<>();
        for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModes.entrySet()) {
            if (!"DistributedCameraMode".equals(modeEntry.getValue().getSplitName())) {
                map.put(modeEntry.getKey(), modeEntry.getValue());
            }
        }
        return map;
    }

    /**
     * Get all modes supported in Non3rd Party
     *
     * @param context the context
     * @return the all modes
     */
    @NonNull
    public static Map<ModeEntry, SplitInfo> getAllModesForNon3rdParty(Context context) {
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            // initModeEntries takes the same lock again, which a Java monitor allows for the
            // thread that holds it.
            initModeEntries(context);
            // A copy taken with the build under one lock: a clear and rebuild on another thread
            // would otherwise show a caller only the modes added so far.
            return new HashMap<>(splitModes);
        }
    }

    /**
     * Returns the first entry whose main name equals modeName or whose sub-mode list contains it,
     * in the set's iteration order; a null modeName matches nothing. Example:
     * "com.huawei.camera2.mode.provideo.ProVideoMode" resolves to the ProPhotoMode entry.
     */
    @Nullable
    private static Map.Entry<ModeEntry, SplitInfo> getModeEntry(String modeName,
                                                                Set<Map.Entry<ModeEntry, SplitInfo>> splitModesSet) {
        for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModesSet) {
            String mainName = modeEntry.getKey().getName();
            if (mainName != null && !StringUtil.isEmptyString(modeName) && mainName.equals(modeName)) {
                return modeEntry;
            }
            for (String subName : modeEntry.getKey().getSubModeNames()) {
                if (subName != null && subName.equals(modeName)) {
                    return modeEntry;
                }
            }
        }
        return null;
    }

    /**
     * excludeMode 1 leaves out photo, 2 leaves out video, any other value keeps both. The map and
     * its entries are new on each call, not the ones in splitModes.
     */
    private static Map<ModeEntry, SplitInfo> getNormalModes(int excludeMode) {
        Map<ModeEntry, SplitInfo> map = new HashMap<>();
        if (excludeMode != 1) {
            ModeEntry photoMode = new ModeEntry("com.huawei.camera2.mode.photo.PhotoMode",
                    R.string.capture_mode_photo2, R.string.mode_desc_normal_photo,
                    R.drawable.ic_camera_modes_photo);
            map.put(photoMode, new SplitInfo(null, "com.huawei.camera2.mode.photo.Activator"));
        }
        if (excludeMode != 2) {
            ModeEntry videoMode = new ModeEntry("com.huawei.camera2.mode.video.VideoMode",
                    R.string.capture_mode_video2, R.string.mode_desc_normal_video,
                    R.drawable.ic_camera_modes_video);
            map.put(videoMode, new SplitInfo(null, "com.huawei.camera2.mode.video.Activator"));
        }
        return map;
    }

    /**
     * Order matters where one helper feeds another: addSlowMotionMode runs as an argument and its
     * result is regrouped by addSuperSlowMotionMode.
     */
    private static void initAlgoArch2ModeEntries(Context context) {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        addStickerMode(); // 贴纸
        addTimeLapseMode(); // 延时摄影
        addZalnoRiaMode(characteristics); // 超级夜景
        addLivePhotoMode(CameraUtil.getFrontCameraCharacteristics(), characteristics);
        addProPhotoMode(); // 专业模式
        addFrontZalnoRiaMode(characteristics); // 前置超级夜景
        // HDR and document recognition are left out on small-memory or high-pixel devices.
        if (!Util.isSmallMemoryFeature() && !CustomConfigurationUtil.isHighPixels()) {
            addHdrMode(); // HDR
            addDocumentRecognitionMode(); // 文档识别
        }
        addDistributedCameraMode(); // 分布式
        addUltraMode(); // 超级像素
        addPanoramaMode(); // 全景
        addPortraitMode(characteristics); // 人像
        addAperturePhotoMode(characteristics, ProductTypeUtil.isDocomoProduct());
        addDualVideoMode(); // 双景视频
        addSuperMacroMode(); // 微距
        addArMode(context); // AR
        addfreedomCreationMode(); // 自由创作
        addStoryMode(characteristics); // 故事模式
        addSuperSlowMotionMode(characteristics, addSlowMotionMode(characteristics)); // 超级慢动作
        addUnderWaterMode(); // 水下模式
        addSmartFollowMode(characteristics); // 智能跟拍
        addRoundPhotoMode(); // 圆图
        addRoundVideoMode(); // 圆视频
        addSyroVikMode(); // 超级防抖
        addLightPaintingMode(); // 光绘模式
        addVlogMode(); // vlog模式
        addPerformanceMode(characteristics); // 高性能模式
        addFluorescenceMode(); // 荧光模式
    }

    /**
     * According to the app conditions,initialize the modes list.
     */
    private static void initModeEntries(Context context) {
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            // Any non-empty map counts as built, so entries added earlier by
            // addSplitPluginDynamically also stop the build; clearSplitsMode empties the map so
            // that a later call rebuilds it.
            if (!splitModes.isEmpty()) {
                return;
            }
            Log log = Log.begin(TAG, "initModeEntries");
            SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
            addBuiltinModes(characteristics);
            // Kid pads and car products keep only the built-in modes.
            if (DeviceKidAdaptUtil.isKidPad() || ProductTypeUtil.isCarProduct()) {
                return;
            }

            // ARCH2 devices use their own helper list and return before the MTK and Qualcomm steps
            // and the split-name log.
            if (Util.isAlgoArch2()) { // ARCH2架构
                initAlgoArch2ModeEntries(context);
                log.end();
                return;
            }

            // MTK QCOM
            processMtkQcomRelatedModes(characteristics);
            addStickerMode();
            addAperturePhotoMode(characteristics, ProductTypeUtil.isDocomoProduct());
            // Slow motion must be added first; its entry is passed on for grouping under super
            // slow motion.
            ModeEntry slowMotionModes = addSlowMotionMode(characteristics);
            addSuperSlowMotionMode(characteristics, slowMotionModes);
            addUnderWaterMode();
            addLivePhotoMode(CameraUtil.getFrontCameraCharacteristics(), characteristics);
            addPortraitMode(characteristics);
            addPanorama3dMode();
            // Same memory and pixel gate as on the ARCH2 path.
            if (!Util.isSmallMemoryFeature() && !CustomConfigurationUtil.isHighPixels()) {
                addHdrMode();
                addDocumentRecognitionMode();
            }
            addPerformanceMode(characteristics);
            addRoundPhotoMode();
            addRoundVideoMode();
            addDistributedCameraMode();
            addSmartFollowMode(characteristics);

            addPanoramaMode();
            addSuperMacroMode();
            addFoodMode();
            addDualVideoMode();

            addAiMagicSkyMode();
            addfreedomCreationMode();
            addArtistFilterMode();
            addArMode(context);
            addUltraMode();

            addStoryMode(characteristics);
            addVlogMode();
            addSyroVikMode();
            addFluorescenceMode();
            // Split names are logged only on this path.
            printSupportedSplitModes();
            log.end();
        }
    }

    /**
     * whether this mode is shown directly
     *
     * @param modeName modeName
     * @return true/false
     */
    public static boolean isModeDirectlyVisible(String modeName) {
        // Matches main names only, not sub-modes; a found, non-hidden entry gives true, while no
        // match or a null name gives false.
        Context context = AppUtil.getContext();
        if (context == null) {
            Log.warn(TAG, "isSplitModeSupported " + modeName + " ignored, context=null");
            return false;
        }
        // Builds the table first; a null application context returns false before any build.
        initModeEntries(context);
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModes.entrySet()) {
                if (modeName == null || !modeName.equals(modeEntry.getKey().getName())) {
                    continue;
                }
                return !modeEntry.getKey().isHide();
            }
            return false;
        }
    }

    /**
     * whether support with this mode
     *
     * @param modeTitleResId modeTitleResId
     * @param getHideModes get Hide Modes
     * @return the group name or mode name, or null if not supported
     */
    public static String isModeSupported(int modeTitleResId, boolean getHideModes) {
        // Scans by title resource id, so a zero or negative id never matches. Several entries can
        // share one title, such as capture_mode_night for SuperCameraMode, ZalnoRiaMode and
        // FrontZalnoRiaMode; the first acceptable one in the map's iteration order wins.
        Context context = AppUtil.getContext();
        if (context == null) {
            Log.warn(TAG, "isModeSupported " + modeTitleResId + " ignored, context=null");
            return null;
        }
        initModeEntries(context);
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModes.entrySet()) {
                if (modeTitleResId <= 0 || modeTitleResId != modeEntry.getKey().getTitleId()) {
                    continue;
                }
                String splitName = modeEntry.getValue().getSplitName();
                boolean isExternalPlugin = modeEntry.getValue().isExternalPlugin();
                // skip hidden modes unless they are requested
                if (!getHideModes && modeEntry.getKey().isHide()) {
                    continue;
                }
                // Accepted when the split name is null (no install check), when an external plugin
                // is installed, or when SplitPluginLoader reports the split installed.
                if (splitName == null
                    || (isExternalPlugin && SplitInstallManager.isPluginInstalled(context, splitName))
                    || SplitPluginLoader.isSplitInstalled(context, splitName)) {
                    // Grouped modes report their group name, so callers land on the group's main
                    // mode. For example, a hidden DalleDexPhotoMode reports
                    // "…whiteblack.WhiteBlackMode".
                    return modeEntry.getKey().getGroupName() == null ? modeEntry.getKey().getName() : modeEntry.getKey().getGroupName();
                }
            }
            return null;
        }
    }

    /**
     * is monochrome mode supported return true else false
     *
     * @param characteristics characteristic
     * @return whether monochrome mode support
     */
    public static boolean isJalteRoSupported(SilentCameraCharacteristics characteristics) {
        // Needs physical or virtual mono support on a product that is neither lite nor car;
        // addMonochromeMode uses this as its gate.
        boolean isMonoSupported = CameraUtil.isCameraMonoSupported(characteristics);
        boolean isVirtualMonoSupported = CameraUtil.isCameraVirtualMonoSupported(characteristics);
        boolean isNotSupportedMode = CustomConfigurationUtil.isEmuiLite() || ProductTypeUtil.isCarProduct();
        return !isNotSupportedMode && (isMonoSupported || isVirtualMonoSupported);
    }

    /**
     * Whether support with this splitName
     *
     * @param splitName split name
     * @return whether the plugin is available
     */
    public static boolean isPluginSupported(String splitName) {
        // Does not build the table; it reads whatever entries exist. The first entry with this
        // split name decides whether SplitInstallManager (external plugin) or SplitPluginLoader is
        // asked; with no match, including a null name, SplitPluginLoader is asked.
        boolean isExternalPlugin = false;
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModes.entrySet()) {
                if (splitName != null && splitName.equals(modeEntry.getValue().getSplitName())) {
                    isExternalPlugin = modeEntry.getValue().isExternalPlugin();
                    break;
                }
            }
        }
        return isExternalPlugin ? SplitInstallManager.isPluginInstalled(AppUtil.getContext(), splitName)
            : SplitPluginLoader.isSplitInstalled(AppUtil.getContext(), splitName);
    }

    /**
     * whether support with this split mode
     *
     * @param modeName modeName
     * @return true/false
     */
    public static boolean isSplitModeSupported(String modeName) {
        // Finds the split name by exact main-mode name and defers to isPluginSupported; when no
        // entry matches, null is passed on.
        Context context = AppUtil.getContext();
        if (context == null) {
            Log.warn(TAG, "isSplitModeSupported " + modeName + " ignored, context=null");
            return false;
        }
        initModeEntries(context);
        String splitName = null;
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModes.entrySet()) {
                if (modeName == null || !modeName.equals(modeEntry.getKey().getName())) {
                    continue;
                }
                splitName = modeEntry.getValue().getSplitName();
                break;
            }
        }
        if (isPluginSupported(splitName)) {
            return true;
        }
        Log.info(TAG, "isSplitModeSupported " + modeName + " not supported, splitName=" + splitName);
        return false;
    }

    private static void printSupportedSplitModes() {
        // A null split name prints as "null", which StringBuilder.append writes for a null String;
        // every name is followed by a comma.
        StringBuilder supportedSplitModes = new StringBuilder(10);
        for (Map.Entry<ModeEntry, SplitInfo> modeEntry : splitModes.entrySet()) {
            supportedSplitModes.append(modeEntry.getValue().getSplitName()).append(",");
        }
        Log.debug(TAG, "supportedSplitModes=[" + supportedSplitModes + "]");
    }

    private static void processMtkQcomRelatedModes(SilentCameraCharacteristics characteristics) {
        // Qualcomm lite builds get none of these modes. Other builds get pro photo and time lapse,
        // plus light painting when not on MTK. Night modes need the Qualcomm lite check to fail
        // and either isOtherLiteEmui false or the lite night-mode override on.
        boolean isMtkMode = Util.isAlgoArch1();
        boolean isQcomLiteEmui = CustomConfigurationUtil.isQcomEmuiLite();
        boolean isOtherLiteEmui =
            CustomConfigurationUtil.isEmuiLite() && !CustomConfigurationUtil.disaleLiteCameraFeature();
        if (!isQcomLiteEmui) {
            addProPhotoMode();
            if (!isMtkMode) {
                addLightPaintingMode();
            }
            addTimeLapseMode();
        }
        if ((!isOtherLiteEmui || AppUtil.enableNightModeInEmuiLite()) && !isQcomLiteEmui) {
            addZalnoRiaMode(characteristics);
            addFrontZalnoRiaMode(characteristics);
        }
    }

    public void addModeToSplitModes(@NonNull String mode) {
        // Only document recognition can be re-added this way, and only when get finds no entry for
        // it through getAll. isChanged becomes true whether or not addDocumentRecognitionMode's
        // own checks let it add the entry.
        if ("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(mode)
            && get(mode) == null) {
            isChanged = true;
            addDocumentRecognitionMode();
            Log.debug(TAG, "split modes add DocumentRecognitionMode and split mode changed.");
        }
    }

    public void addSplitPluginDynamically(@NonNull String splitName) {
        ModeEntry modeEntry;
        SplitInfo splitInfo;
        boolean isHide = false;
        // The first AR split to arrive claims the AR group name when none is stored; a split whose
        // plugin name differs from the stored one gets a hidden entry. Example: with group "A"
        // stored, a split whose plugin name is "B" is added hidden.
        if (StringUtil.isEmptyString(ArUtil.getArModeGroupName())) {
            ArUtil.setArModeGroupName(ModeInfoConstant.getModePluginName(splitName));
        } else if (!ArUtil.getArModeGroupName().equals(ModeInfoConstant.getModePluginName(splitName))) {
            Log.pass();
            isHide = true;
        }
        modeEntry = MaterialData.getArModeEntry(ModeInfoConstant.getModePluginName(splitName), isHide);
        // No activator is given for a dynamically added split.
        splitInfo = new SplitInfo(splitName, null);
        Log.debug(TAG, "addSplitPluginDynamically " + splitName + "isHide = " + isHide);
        add(modeEntry, splitInfo);
    }

    public void clearSplitsMode() {
        // Empties the table shared by every instance; the next query rebuilds it through
        // initModeEntries.
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            splitModes.clear();
        }
    }

    /**
     * get the modeEntry
     *
     * @param modeName modeName
     * @return modeEntry
     */
    @Nullable
    public Map.Entry<ModeEntry, SplitInfo> get(String modeName) {
        // Resolves main or sub-mode names against getAll, so the result follows this activity's
        // entry type and user restrictions. Example: from a non-main entry, only photo or video
        // can be found.
        return getModeEntry(modeName, getAll().entrySet());
    }

    /**
     * Get all modes supported in this app
     *
     * @return the all modes
     */
    @NonNull
    public Map<ModeEntry, SplitInfo> getAll() {
        // Non-main entries get a fresh photo and video map from getNormalModes, keyed on the
        // camera entry type, and never touch splitModes.
        if (!ActivityUtil.isEntryMain(context)) {
            return getNormalModes(ActivityUtil.getCameraEntryType(context));
        }
        initModeEntries(context);
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            // secure camera, private users and non-owner users get no distributed camera mode
            boolean isRestrictedUser = ActivityUtil.isSecureCamera(context) || AppUtil.isPrivateUser()
                || UserManagerUtil.getUserId(android.os.Process.myUid()) != 0;
            // Unrestricted callers receive the live shared map itself, so later adds, removals or
            // a clear show through it; restricted callers receive a filtered copy.
            return isRestrictedUser ? getAllExceptDistributedMode() : splitModes;
        }
    }

    /**
     * Get the modes of the given group
     *
     * @return the modes
     */
    @NonNull
    public Map<ModeEntry, SplitInfo> getGroup(@NonNull String name) {
        // Entries with no group never match. Example: the WhiteBlackMode group yields the main
        // monochrome entry plus whichever hidden photo and video variants getAll exposes.
        Map<ModeEntry, SplitInfo> map = new HashMap<>(30);
        for (Map.Entry<ModeEntry, SplitInfo> modeEntry : getAll().entrySet()) {
            String groupName = modeEntry.getKey().getGroupName();
            if (groupName != null && groupName.equals(name)) {
                map.put(modeEntry.getKey(), modeEntry.getValue());
            }
        }
        return map;
    }

    public boolean isChanged() {
        // Logs on every read.
        Log.debug(TAG, "split modes isChanged : " + isChanged);
        return isChanged;
    }

    public ModeEntry removeSplitPluginDynamically(@NonNull String splitName) {
        // Removes and returns the first entry whose split name equals splitName, or null; an entry
        // with a null split name simply fails equals. A ConcurrentHashMap permits removal during
        // its key-set iteration, and the method returns right after.
        synchronized (SPLIT_MODES_ACCESS_LOCK) {
            for (ModeEntry modeEntryKey : splitModes.keySet()) {
                SplitInfo splitInfoValue = splitModes.get(modeEntryKey);
                if (splitName.equals(splitInfoValue.getSplitName())) {
                    Log.debug(TAG, "Find it, Split plugin name = " + splitName + ", mode name = " + modeEntryKey.getName());
                    splitModes.remove(modeEntryKey);
                    return modeEntryKey;
                }
            }
        }
        return null;
    }

    public void reset() {
        // Clears only this instance's flag; splitModes is untouched.
        isChanged = false;
    }

    @Nullable
    public static Map.Entry<ModeEntry, SplitInfo> get(Context context, String modeName) {
        // Uses a copy of the full table, without the entry-type or user filtering that the
        // instance get applies.
        return getModeEntry(modeName, getAllModesForNon3rdParty(context).entrySet());
    }
}
