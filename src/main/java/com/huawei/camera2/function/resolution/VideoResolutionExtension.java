/*
 * Builds the list of video resolutions offered in the settings menu and applies the chosen one to
 * the camera preview, snapshot and recorder. When the extension is attached to a mode, preAttach
 * reads the camera's output sizes and CamcorderProfiles and intersects them into
 * filteredSupportList, then applies the stored value. attach then fills the resolution and quality
 * menus and listens for HDR, beauty and movie setting changes. AlgoResolutionHelper handles those
 * changes by disabling incompatible entries and moving the selection when needed. Size changes
 * from the menu, from setting changes and from preAttach all end in setVideoSize, which shares
 * currentVideoSize, currentResolution and currentEncode with setVideoEncode and the pre-capture
 * handler.
 */
package com.huawei.camera2.function.resolution;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.ArrayMap;
import android.util.Size;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * A video resolution Extension.
 */
public class VideoResolutionExtension extends VideoExtension {
    private static final String TAG = VideoResolutionExtension.class.getSimpleName();
    /**
     * Short-side lengths accepted by setCurrent18to9VideoSize for sizes whose long side is exactly
     * twice the short side; for example 1440x720 qualifies, while 1600x800 does not because 800 is
     * not listed.
     */
    private static final String[] VIDEO_18TO9_SIZE_ARRAY_WIDTH = {"1440","1080","720"};
    /**
     * Compared with the detected 18:9 size in handleNonStandardQuality: when they are equal,
     * quality code 11 is built from the 720p profile.
     */
    private static final Size VIDEO_720P_18TO9_SIZE = new Size(1440, 720);
    /**
     * When the detected 18:9 size equals this one, quality code 11 is built from the 1080p profile
     * instead.
     */
    private static final Size VIDEO_920P_18TO9_SIZE = new Size(1920, 920);
    /**
     * Only these two sizes let quality code 15 produce a profile from the detected 19.5:9 size;
     * any other detected size adds nothing for that code.
     */
    private static final Size VIDEO_2336_1080_19_5TO9_SIZE = new Size(2336, 1080);
    private static final Size VIDEO_2304_1064_19_5TO9_SIZE = new Size(2304, 1064);
    /**
     * JPEG output sizes, searched by getSnapshotSize for the video snapshot size.
     */
    private ArrayList<Size> cameraCaptureSupports;
    /**
     * Preview surface sizes, searched by getOptimalVideoPreviewSize.
     */
    private Size[] cameraPreviewSupports;
    /**
     * Size last passed to setVideoSize; it keys profileSupports in the pre-capture handler and is
     * sent by setVideoEncode.
     */
    private Size currentVideoSize;
    /**
     * Description row shown under the quality list in normal video mode; createDescMenuItem
     * creates it on first use and it is reused after that.
     */
    protected MenuItemLayout descMenuItemLayout;

    /**
     * Thumbnail sizes from the camera characteristics; when this is null or empty,
     * getThumbnailMaxSizeForRatio returns null.
     */
    private Size[] jpegThumbnailSizes;
    /**
     * Titles and values built at the end of init, index for index from filteredSupportList.
     */
    private String[] supportedResolutionTitles;
    private String[] supportedResolutionValues;
    /**
     * Maps a resolution value such as 1920x1080 or 1920x1080_60 to its localized menu title;
     * initVideoSizeMap fills it once.
     */
    private ArrayMap<String, String> videoSizeMap;
    /**
     * Read by the algorithm filters to set a subtitle on each disabled entry; a value with no
     * entry gives a null subtitle.
     */
    private ArrayMap<String, String> subTitleMap;
    /**
     * Supported frame sizes mapped to the recorder profile used for them. The LinkedHashMap keeps
     * the order of qualityArrays, and init carries that order into the menu list.
     */
    private Map<Size, CamcorderProfile> profileSupports;
    /**
     * Recorder size with the longest long side of 2:1 type that an AVC encoder accepts, or null
     * when none was found; set by setCurrent18to9VideoSize.
     */
    private Size video18to9_1080PSize;
    /**
     * Recorder sizes of 1680x720 and 2560x1080 in either orientation. They are set only when the
     * 21:9 search runs in init and an encoder accepts the size.
     */
    private Size video21to9_720PSize;
    private Size video21to9_1080PSize;
    /**
     * Recorder size with the longest long side near 2.1667:1 that an encoder accepts, or null.
     * Despite the constant-style name, the constructor resets it and init sets it.
     */
    private Size VIDEO_19_5TO9_SIZE;
    /**
     * Holds the HDR, beauty and movie switches and disables the menu entries they cannot use.
     */
    AlgoResolutionHelper algoResolutionHelper = new AlgoResolutionHelper();

    /**
     * Controls the 21:9 search in init and the description row. It is set through
     * setIsNormalVideoMode, and that call must come before preAttach for the 21:9 sizes to be
     * found.
     */
    private boolean isNormalVideoMode = false;

    /**
     * Reacts to the three keys registered in attach by flipping the matching switch in
     * algoResolutionHelper; each switch change rebuilds the resolution menu.
     */
    private MenuConfigurationService.MenuConfigurationListener configurationListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onConfigurationChanged(int subTab, String itemKey, String value) {
            if ("video_hdr".equals(itemKey)) {
                if ("on".equals(value)) {
                    Log.i(TAG, "HDR algo ON");
                    algoResolutionHelper.setHDRSwitch(true);
                } else {
                    Log.i(TAG, "HDR algo OFF");
                    algoResolutionHelper.setHDRSwitch(false);
                }
            } else if ("beauty_extension_video".equals(itemKey)) {
                // The beauty level arrives as text and is rounded, so 0.4 counts as off and 2.6
                // becomes level 3, which is on.
                float floatValue = (Float.valueOf(value)).floatValue();
                int intValue = Math.round(floatValue);
                // The switch changes only on a transition between zero and non-zero, so moving
                // between two non-zero levels does not rebuild the menu.
                if (intValue == 0 && algoResolutionHelper.isBeautySwitch) {
                    Log.i(TAG, "Beauty algo OFF");
                    algoResolutionHelper.setBeautySwitch(false);
                }
                if (intValue != 0 && !algoResolutionHelper.isBeautySwitch) {
                    Log.i(TAG, "Beauty algo ON");
                    algoResolutionHelper.setBeautySwitch(true);
                }
            } else if ("mivovia_resolution_extension".equals(itemKey)) {
                // Any value other than None turns the movie filter on.
                if (!"None".equals(value)) {
                    Log.i(TAG, "Movie algo ON");
                    algoResolutionHelper.setMovieSwitch(true);
                } else {
                    Log.i(TAG, "Movie algo OFF");
                    algoResolutionHelper.setMovieSwitch(false);
                }
            }
        }

        @Override
        public void onStoredConfigurationChanged(int subTab, String itemKey, String value) {
        }
    };

    /**
     * Records that the 4K request key was sent as 1. setVideoSize then sends 0 once after leaving
     * 4K and otherwise does not touch the key for other sizes.
     */
    private boolean hasSet4kVideo = false;

    /**
     *
     * @param context who own this Extension
     * @param functionConfiguration transplant the configuration item of xml
     * @param qualityArrays quality array
     */
    public VideoResolutionExtension(
            Context context, FunctionConfiguration functionConfiguration, int[] qualityArrays) {
        super(context, functionConfiguration);

        videoSizeMap = new ArrayMap<>();
        subTitleMap = new ArrayMap<>();
        profileSupports = new LinkedHashMap<>();

        video18to9_1080PSize = null;
        video21to9_720PSize = null;
        video21to9_1080PSize = null;
        VIDEO_19_5TO9_SIZE = null;
        // The quality codes, in this order, decide which CamcorderProfiles
        // initializeProfileSupports looks up, and so the order of the menu entries.
        this.qualityArrays = CollectionUtil.copyIntArray(qualityArrays);
    }

    @Override
    public List<UiElement> getUiElements() {
        // Places the resolution entry in the settings menu at the resolution rank; its
        // second-level menu holds the resolution and quality lists.
        return Collections.singletonList((UiElement) new UiElementImpl(
                UiRankConstant.SettingsMenu.RESOLUTION.ordinal(),
                Location.SETTINGS_MENU, mainMenuItem, null, secondLevelMenu));
    }

    private void initVideoSizeMap(Context context) {
        // A non-empty title map means an earlier preAttach already filled the titles and both
        // bit-rate tables, so the method returns at once.
        if (videoSizeMap.size() > 0) {
            return;
        }

        Resources resources = context.getResources();
        // The trailing values are format arguments for the title resource. Several keys share one
        // resource and differ only in these arguments, such as 18.7 or 19.5 instead of 18.
        addVideoSize("3840x2160", resources, R.string.set_video_size_4k_3840_2160, Integer.valueOf(4));
        addVideoSize("2880x1440", resources, R.string.video_size_2k_2880_1440, Integer.valueOf(2), Integer.valueOf(18), Integer.valueOf(9));
        addVideoSize("2240x1080", resources, R.string.video_size_2160_1080, Integer.valueOf(1080), Float.valueOf(18.7f), Integer.valueOf(9));
        addVideoSize("2336x1080", resources, R.string.video_size_2160_1080, Integer.valueOf(1080), Float.valueOf(19.5f), Integer.valueOf(9));
        addVideoSize("2304x1064", resources, R.string.video_size_2160_1080, Integer.valueOf(1080), Float.valueOf(19.5f), Integer.valueOf(9));
        addVideoSize("2160x1080", resources, R.string.video_size_2160_1080, Integer.valueOf(1080), Integer.valueOf(18), Integer.valueOf(9));
        addVideoSize("2160x1064", resources, R.string.video_size_2160_1080, Integer.valueOf(1080), Integer.valueOf(18), Integer.valueOf(9));
        addVideoSize("1440x720", resources, R.string.video_size_1440_720, Integer.valueOf(720), Integer.valueOf(18), Integer.valueOf(9));
        addVideoSize("1920x1088_60", resources, R.string.set_video_size_1920_1088_60fps, Integer.valueOf(1080), Integer.valueOf(60));
        addVideoSize("1920x1080_60", resources, R.string.set_video_size_1920_1088_60fps, Integer.valueOf(1080), Integer.valueOf(60));
        addVideoSize("1920x1088", resources, R.string.set_video_size_1920_1080, Integer.valueOf(1080));
        addVideoSize("1920x1080", resources, R.string.set_video_size_1920_1080, Integer.valueOf(1080));
        addVideoSize("1920x920", resources, R.string.video_size_1920_928, Integer.valueOf(1080), Float.valueOf(18.7f), Integer.valueOf(9));
        addVideoSize("1280x720", resources, R.string.set_video_size_1280_720, Integer.valueOf(720));
        addVideoSize("960x544", resources, R.string.video_size_960_544, Integer.valueOf(16), Integer.valueOf(9));
        addVideoSize("864x480", resources, R.string.video_size_864_480, Integer.valueOf(16), Integer.valueOf(9));
        addVideoSize("800x480", resources, R.string.video_size_800_480, Integer.valueOf(16), Integer.valueOf(9));
        addVideoSize("640x480", resources, R.string.video_size_640_480, Integer.valueOf(4), Integer.valueOf(3));
        addVideoSize("320x240", resources, R.string.video_size_320_240, Integer.valueOf(4), Integer.valueOf(3));
        addVideoSize("176x144", resources, R.string.video_size_176_144);
        addVideoSize("2560x1080", resources, R.string.video_size_2160_1080, Integer.valueOf(1080), Integer.valueOf(21), Integer.valueOf(9));
        addVideoSize("1680x720", resources, R.string.video_size_1440_720, Integer.valueOf(720), Integer.valueOf(21), Integer.valueOf(9));

        // HEVC bit rates in bits per second, keyed by resolution value. getCurrentBitRate returns
        // 0 for a value missing from the table in use, such as 1920x1088 or 2240x1080.
        mBitRateList265.put("3840x2160", Integer.valueOf(30000000));
        mBitRateList265.put("2880x1440", Integer.valueOf(24000000));
        mBitRateList265.put("2160x1080", Integer.valueOf(14000000));
        mBitRateList265.put("1440x720", Integer.valueOf(9000000));
        mBitRateList265.put("1920x1080", Integer.valueOf(12000000));
        mBitRateList265.put("1920x1080_60", Integer.valueOf(24000000));
        mBitRateList265.put("1280x720", Integer.valueOf(8000000));

        // The H.264 rates for the same keys are higher than the HEVC ones, for example 17000000
        // instead of 12000000 for 1920x1080.
        mBitRateList264.put("3840x2160", Integer.valueOf(40000000));
        mBitRateList264.put("2880x1440", Integer.valueOf(35000000));
        mBitRateList264.put("2160x1080", Integer.valueOf(20000000));
        mBitRateList264.put("1440x720", Integer.valueOf(13000000));
        mBitRateList264.put("1920x1080", Integer.valueOf(17000000));
        mBitRateList264.put("1920x1080_60", Integer.valueOf(30000000));
        mBitRateList264.put("1280x720", Integer.valueOf(12000000));
        mBitRateList264.put("1680x720", Integer.valueOf(15000000));
        mBitRateList264.put("2560x1080", Integer.valueOf(20000000));

        // HEVC
        mBitRateList265.put("1680x720", Integer.valueOf(10000000));
        mBitRateList265.put("2560x1080", Integer.valueOf(15000000));
    }

    /**
     * Rebuilds resolutionMapList from filteredSupportList with every entry enabled and the stored
     * value checked. When the list is empty it returns early and leaves the old entries in place.
     * AlgoResolutionHelper depends on this fresh, fully enabled state before it applies its
     * filters.
     */
    private void initResolutionData() {
        int size =  filteredSupportList.size();
        if (size == 0) {
            return;
        }
        String currentValue = getNativeCacheValue();
        resolutionMapList.clear();
        for (int i = 0; i < size; i++) {
            Map<String, Object> curmap = new ArrayMap<>();
            curmap.put("value", filteredSupportList.get(i));
            curmap.put("title", convertValueToTitle(filteredSupportList.get(i)));
            Size itemSize = SizeUtil.convertSizeStringToSize(filteredSupportList.get(i));
            // The second title shows the raw width and height, for example 1920 and 1080 for the
            // value 1920x1080.
            curmap.put("secondtitle",
                    String.format(pluginContext.getString(R.string.picture_resolution_size),
                            itemSize.getWidth(), itemSize.getHeight()));
            // Only the entry equal to the stored or default value gets the radio mark.
            curmap.put("radio", filteredSupportList.get(i).equals(currentValue));
            curmap.put("enabled", true);
            resolutionMapList.add(curmap);
        }
    }

    /**
     * Returns the stored resolution when it passes isValidValue, and the default from
     * getDefaultValue otherwise. With persist type persist_never the stored value is never read.
     */
    private String getNativeCacheValue() {
        String currentValue = getDefaultValue();
        // when is not update enabled, will never update the menu value
        if ("persist_never".equals(functionConfiguration.persistType)) {
            return currentValue;
        }

        String persistName = functionConfiguration.name;
        // some value should be distinguish by diff front and back camera
        if (functionConfiguration.distinguishMode) {
            persistName = PreferencesUtil.getPersistNameByMode(persistName, currentEntryType);
        }
        String cacheValue = PreferencesUtil.readString(preferences,
                functionConfiguration.persistType, persistName, functionConfiguration.supportedCamera,
                functionConfiguration.supportedEntryType, currentValue);
        if (isValidValue(cacheValue)) {
            currentValue = cacheValue;
        }
        return currentValue;
    }

    /**
     * Applies a resolution value chosen by the user or by changeResolution. It stops early on a
     * null or empty value, a null context, or a mode without a preview flow. persistValue decides
     * whether the value is stored before the size is applied. The resolution callback wraps
     * setVideoSize, and afterwards the menu configuration service gets the new value under subtab
     * 1.
     */
    public void changedValue(String value, boolean persistValue, boolean changedFromUser) {
        Log.i(TAG, "changedValue: " + value);
        if (value == null || "".equals(value)) {
            return;
        }

        if (context == null) {
            return;
        }

        this.changedFromUser = changedFromUser;

        if (mode == null || mode.getPreviewFlow() == null) {
            return;
        }
        if (persistValue) {
            setNativeCacheValue(value);
        }

        // Repeating requests are blocked and the preview flow is reset before the sizes change;
        // setVideoSize ends by restarting the preview.
        mode.getPreviewFlow().blockSetRepeatingRequest(true);
        mode.getPreviewFlow().reset();

        // new callback strategy
        defaultCallback.onPreChangeResolution(value, changedFromUser);
        setVideoSize(SizeUtil.convertSizeStringToSize(value));
        defaultCallback.onPostChangeResolution(value, changedFromUser);
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                .onConfigurationChanged(1,
                        "video_resolution_extension", value);
    }

    /**
     * True only when the capture flow records video and the preview flow is set to prestart video;
     * only then does setVideoSize set up the MediaRecorder from a profile.
     */
    private boolean needPrepareMediaRecorder(Mode mode) {
        return mode.getCaptureFlow() instanceof VideoFlow
                && mode.getPreviewFlow() instanceof VideoPreviewFlowImpl
                && ((VideoPreviewFlowImpl) mode.getPreviewFlow()).getPrestartVideo();
    }

    /**
     * Prepares the sizes and the current value before the mode runs. The title map must exist
     * before init, because init builds titles from it. currentResolution and currentEncode are set
     * before setVideoSize, which reads them for the frame rate, bit rate and codec.
     */
    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        initVideoSizeMap(context);
        init(cameraService.getCameraCharacteristics());
        // The switches start off on each attach; the listener turns them on again when the
        // settings change.
        algoResolutionHelper.reset();
        defaultCallback = (ResolutionService.ResolutionCallback) platformService.getService(ResolutionService.class);

        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 25;
            }

            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                Object object = parameter.getExtraObject();
                // Only recorder captures get a profile, and Map.get gives null when
                // currentVideoSize has no entry. The promise is completed in every case so the
                // capture chain continues.
                if (object instanceof RecorderParams) {
                    ((RecorderParams) object).setProfile(profileSupports.get(currentVideoSize));
                }
                promise.done();
            }
        });

        currentResolution = getNativeCacheValue();

        // After update resolution, encode type should be refresh too.
        String nativeEncodeValue = getNativeEncodeValue();
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
        .onConfigurationChanged(2,
                "video_encode_extension", nativeEncodeValue);
        // An encode value other than H265 or H264 leaves currentEncode as it was.
        if ("H265".equals(nativeEncodeValue)) {
            currentEncode = MediaRecorder.VideoEncoder.HEVC;
        } else if ("H264".equals(nativeEncodeValue)) {
            currentEncode = MediaRecorder.VideoEncoder.H264;
        }

        // With no supported sizes the stored value is not applied and no video size is set.
        if (filteredSupportList.size() > 0) {
            String nativeValue = getNativeCacheValue();
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(2,
                            "video_resolution_extension", nativeValue);
            defaultCallback.onPreChangeResolution(nativeValue, false);
            setVideoSize(SizeUtil.convertSizeStringToSize(nativeValue));
            defaultCallback.onPostChangeResolution(nativeValue, false);
        }

        setVideoEncode();
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        initViews();
        updateSecondLevelMenu();
    }

    /**
     * Registers for the HDR, beauty and movie settings, shows the current title and builds the
     * menu data. It then applies the active filters and wires the click handlers of both lists.
     */
    @Override
    public void attach(Mode mode) {
        isDetach = false;
        super.attach(mode);

        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(configurationListener, new String[]{"video_hdr", "beauty_extension_video", "mivovia_resolution_extension"});
        }

        String currentValue = getNativeCacheValue();
        mainMenuItem.setCurrentValue(convertValueToTitle(currentValue));
        initResolutionData();

        // The filters run on the freshly built data, so entries blocked by an active switch show
        // as disabled.
        algoResolutionHelper.filteAlgoSupportedResolution();
        initQualityData();

        if (radioListMenuResolution != null) {
            radioListMenuResolution.setData(resolutionMapList);
            radioListMenuResolution.update();
            radioListMenuResolution.setOnItemClickListener(new MenuItemLayout.OnItemClickListener() {
                @Override
                public boolean onClicked(int position, String value) {
                    // Clicking the row that is already checked keeps changed false, so
                    // setResolution applies the value again without storing it.
                    boolean changed = true;
                    if (radioListMenuResolution.getCheckedItem() == position) {
                        changed = false;
                    }
                    // The value is taken from resolutionMapList at the clicked position, not from
                    // the argument.
                    value = (String) resolutionMapList.get(position).get("value");
                    setResolution(value, position, changed, true);
                    return true;
                }
            });
        }

        if (radioListMenuQuality != null) {
            radioListMenuQuality.setData(qualityList);
            radioListMenuQuality.update();
            radioListMenuQuality.setOnItemClickListener(new MenuItemLayout.OnItemClickListener() {

                @Override
                public boolean onClicked(int position, String value) {
                    // Position 0 selects HEVC and position 1 H.264; each choice is stored, sent to
                    // the menu service and applied by setVideoEncode.
                    radioListMenuQuality.checkItem(position);
                    if (position == 0) {
                        setNativeEncodeValue("H265");
                        currentEncode = MediaRecorder.VideoEncoder.HEVC;
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1,
                                "video_encode_extension", "H265");
                    } else if (1 == position) {
                        setNativeEncodeValue("H264");
                        currentEncode = MediaRecorder.VideoEncoder.H264;
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1,
                                "video_encode_extension", "H264");
                    }
                    setVideoEncode();
                    return true;
                }
            });
        }
    }

    /**
     * Picks the entry to show after the filters change and applies it when it differs from
     * currentValue. Among enabled entries the stored value wins at once; otherwise 1920x1080,
     * otherwise the first row if it is enabled; if none of these applies, the first enabled row is
     * taken. For example, with beauty on only 1280x720 stays enabled, so a stored 1920x1080 falls
     * through to the second loop and 1280x720 is applied.
     */
    private void changeResolution(String currentValue) {
        String value = "";
        int index = 0;
        int mapSize = resolutionMapList.size();
        for (int i = 0; i < mapSize; ++i) {
            Map<String, Object> curmap = resolutionMapList.get(i);
            String itemValue = (String) curmap.get("value");
            boolean enable = true;
            if (curmap.containsKey("enabled")) {
                enable = (Boolean) curmap.get("enabled");
            }
            if (!enable) {
                continue;
            }

            if (i == 0) {
                value = itemValue;
                index = 0;
            }
            if (currentValue.equals(itemValue)) {
                value = itemValue;
                index = i;
                break;
            }
            if ("1920x1080".equals(itemValue)) {
                value = itemValue;
                index = i;
            }
        }
        if ("".equals(value)) {
            for (int i = 0; i < mapSize; ++i) {
                Map<String, Object> curmap = resolutionMapList.get(i);
                String itemValue = (String) curmap.get("value");
                boolean enable = true;
                if (curmap.containsKey("enabled")) {
                    enable = (Boolean) curmap.get("enabled");
                }
                if (enable) {
                    value = itemValue;
                    index = i;
                    break;
                }
            }
        }
        if ("".equals(value)) {
            Log.i(TAG, "Not found Resolution!");
        }
        // Nothing is applied when the chosen value is already current. Otherwise the value is
        // stored and marked as not coming from the user.
        if (!currentValue.equals(value)) {
            setResolution(value, index, true, false);
        }
    }

    /**
     * Updates the menu title, the check mark and currentResolution before changedValue, because
     * setVideoSize inside it reads currentResolution for frame rate and bit rate. The changed flag
     * also serves as the persist flag.
     */
    private void setResolution(String value, int index, boolean changed, boolean changedFromUser) {
        mainMenuItem.setCurrentValue(convertValueToTitle(value));
        radioListMenuResolution.checkItem(index);
        currentResolution = value;
        changedValue(value, changed, changedFromUser);
        setVideoEncode();
    }

    /**
     * Clears the switches and stops listening, so setting changes made while detached do not
     * rebuild the menu.
     */
    @Override
    public void detach() {
        isDetach = true;
        algoResolutionHelper.reset();
        bus.unregister(this);
        super.detach();

        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(configurationListener, new String[]{"video_hdr", "beauty_extension_video", "mivovia_resolution_extension"});
        }
    }

    /**
     * Rebuilds profileSupports from the quality codes for the facing camera. A code with a
     * standard profile adds it under its own frame size; any other code goes to
     * handleNonStandardQuality. A later profile with the same frame size replaces the value but
     * keeps the key's first position, because LinkedHashMap keeps insertion order on re-insert.
     */
    private void initializeProfileSupports(SilentCameraCharacteristics characteristics) {
        String cameraId = ConstantValue.CAMERA_BACK_NAME;
        // The camera id is the back or front name constant, parsed as an integer, chosen by lens
        // facing.
        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            cameraId = ConstantValue.CAMERA_FRONT_NAME;
        }
        profileSupports.clear();
        for (int quality : qualityArrays) {
            if (CamcorderProfile.hasProfile(Integer.parseInt(cameraId), quality)) {
                CamcorderProfile cp = getCamcorderProfile(Integer.parseInt(cameraId), quality);
                if(cp != null) {
                    profileSupports.put(
                            new Size(cp.videoFrameWidth, cp.videoFrameHeight), cp
                    );
                }
            } else {
                handleNonStandardQuality(quality, Integer.parseInt(cameraId));
            }
        }
        Log.d(TAG, "profile supports: " + profileSupports.toString());
    }

    /**
     * Builds profiles for codes without a standard profile from sizes found in init. Codes 13 and
     * 14 pair the 21:9 sizes with the 720p and 1080p profiles, and code 15 pairs the 19.5:9 size
     * with the 1080p profile. The 18:9 size is used only when isAspectRatioTotlerance returns
     * false. Each branch also needs its size to be non-null, so a code whose size was not found
     * adds nothing.
     */
    private void handleNonStandardQuality(int quality, int cameraId) {
        if (video21to9_720PSize != null && 13 == quality) {
            addModifiedProfileToProfileSupports(cameraId, CamcorderProfile.QUALITY_720P, video21to9_720PSize);

        } else if (video21to9_1080PSize != null && 14 == quality) {
            addModifiedProfileToProfileSupports(cameraId, CamcorderProfile.QUALITY_1080P, video21to9_1080PSize);

        } else if (VIDEO_19_5TO9_SIZE != null
                && 15 == quality
                && (VIDEO_19_5TO9_SIZE.equals(VIDEO_2336_1080_19_5TO9_SIZE) || VIDEO_19_5TO9_SIZE.equals(VIDEO_2304_1064_19_5TO9_SIZE))) {
            addModifiedProfileToProfileSupports(cameraId, CamcorderProfile.QUALITY_1080P, VIDEO_19_5TO9_SIZE);
        } else {
            // For code 11 the base profile follows the detected size: 1440x720 takes the 720p
            // profile and 1920x920 the 1080p profile, and any other size adds nothing. Code 10
            // takes the 1080p profile for any detected 18:9 size.
            if (!isAspectRatioTotlerance()) {
                if (VIDEO_720P_18TO9_SIZE.equals(video18to9_1080PSize) && 11 == quality) {
                    addModifiedProfileToProfileSupports(cameraId, CamcorderProfile.QUALITY_720P, video18to9_1080PSize);

                } else if (VIDEO_920P_18TO9_SIZE.equals(video18to9_1080PSize) && 11 == quality) {
                    addModifiedProfileToProfileSupports(cameraId, CamcorderProfile.QUALITY_1080P, video18to9_1080PSize);

                } else if (video18to9_1080PSize != null && 10 == quality) {
                    addModifiedProfileToProfileSupports(cameraId, CamcorderProfile.QUALITY_1080P, video18to9_1080PSize);
                }
            }
        }
    }

    /**
     * Starts from the standard profile of the given quality and overwrites only its frame size, so
     * bit rate and codec come from that quality. A missing base profile adds nothing.
     */
    private void addModifiedProfileToProfileSupports(int cameraId, int quality, Size size) {
        CamcorderProfile cp = getCamcorderProfile(cameraId, quality);
        if(cp == null) {
            return;
        }
        cp.videoFrameWidth = size.getWidth();
        cp.videoFrameHeight = size.getHeight();
        profileSupports.put(size, cp);
    }

    /**
     * Returns false when the screen is close to 2:1. The notch height is subtracted from the
     * reported height, and that height divided by the width must be within 0.1 of 2.0. For
     * example, a height of 2240 with an 80 pixel notch and a width of 1080 gives 2160/1080 = 2.0,
     * so the result is false and the 18:9 profiles are added.
     */
    private boolean isAspectRatioTotlerance() {
        int[] realNotchSize = AppUtil.getNotchSize();
        int height = AppUtil.getScreenPixel().getHeight();
        int width = AppUtil.getScreenPixel().getWidth();
        // The notch array is used only when it has two values and the second one, which is
        // subtracted from the height, is positive.
        if (realNotchSize.length == 2 && realNotchSize[1] > 0) {
            height = height - realNotchSize[1];
        }
        return !(Math.abs((double) height / width - 2.0d) < 0.1d);
    }

    private CamcorderProfile getCamcorderProfile(int cameraId, int quality) {
        CamcorderProfile profile = null;
        // Any exception from the platform lookup is logged and null is returned, so callers must
        // handle null.
        try {// protect when device frame work crash
            profile = CamcorderProfile.get(cameraId, quality);
        } catch (Exception exception) {
            Log.e(TAG, "CamcorderProfile.get throw exception: " + exception.getMessage());
        }
        return profile;
    }

    /**
     * Keeps the recorder size with the longest long side among 2160x1064, 2240x1080, 1920x920 and
     * exact 2:1 sizes with a listed short side, as long as an AVC encoder accepts it at the 1080p
     * profile bit rate. Sizes are compared long side first in either orientation. The field keeps
     * its old value when nothing matches.
     */
    private void setCurrent18to9VideoSize(Size[] deviceSupports) {
        Size tSize = null;
        int max = 0;
        for (Size size : deviceSupports) {
            int height = size.getHeight();
            int width = size.getWidth();
            if (width > height) {
                int tempWidth = width;
                width = height;
                height = tempWidth;
            }

            // && binds tighter than ||, so the listed-width test applies only to the exact 2:1
            // case; the three named sizes qualify on their own.
            boolean is18to9Ratio = "2160x1064".equals(height + "x" + width)
                    || "2240x1080".equals(height + "x" + width)
                    || "1920x920".equals(height + "x" + width)
                    || Math.abs((float) height / width - 2.0f) < 0.00001d
                    && Arrays.asList(VIDEO_18TO9_SIZE_ARRAY_WIDTH).contains(String.valueOf(width));
            if (is18to9Ratio && max < height &&
                    isEncorderSupported(size, CamcorderProfile.QUALITY_1080P)) {
                max = height;
                tSize = size;
            }
        }
        if (tSize != null) {
            video18to9_1080PSize = tSize;
            Log.d(TAG, "setCurrent18to9VideoSize " + video18to9_1080PSize);
        }
    }

    /**
     * Keeps the encodable recorder size with the longest long side whose long-to-short ratio is
     * within 0.01 of 2.1666667. For example, 2336x1080 gives about 2.163 and 2304x1064 about
     * 2.165, and both match; 2160x1080 gives 2.0 and does not.
     */
    private void setCurrent19to9VideoSize(Size[] deviceSupports) {
        Size tSize = null;
        int max = 0;
        for (Size size : deviceSupports) {
            int height = size.getHeight();
            int width = size.getWidth();
            if (width > height) {
                int tempWidth = width;
                width = height;
                height = tempWidth;
            }

            boolean is19to9Ratio = Math.abs((float) height / width - 2.1666667f) < 0.01f;
            if (is19to9Ratio &&
                    max < height &&
                    isEncorderSupported(size, CamcorderProfile.QUALITY_1080P)) {
                max = height;
                tSize = size;
            }
        }

        if (tSize != null) {
            VIDEO_19_5TO9_SIZE = tSize;
            Log.d(TAG, "setCurrent19to9VideoSize " + VIDEO_19_5TO9_SIZE);
        }
    }

    /**
     * Records 1680x720 against the 720p profile and 2560x1080 against the 1080p profile when an
     * encoder accepts them. A later matching size replaces an earlier one, and the fields stay as
     * they were when nothing matches.
     */
    private void setCurrent21to9VideoSize(Size[] deviceSupports) {
        for (Size size : deviceSupports) {
            int height = size.getHeight();
            int width = size.getWidth();
            if (width > height) {
                int tempWidth = width;
                width = height;
                height = tempWidth;
            }

            if ("1680x720".equals(height + "x" + width)
                    && isEncorderSupported(size, CamcorderProfile.QUALITY_720P)) {
                video21to9_720PSize = size;
                Log.i(TAG, "video21to9_720PSize:" + size);
            }
            if ("2560x1080".equals(height + "x" + width)
                    && isEncorderSupported(size, CamcorderProfile.QUALITY_1080P)) {
                video21to9_1080PSize = size;
                Log.i(TAG, "video21to9_1080PSize:" + size);
            }
        }
    }

    /**
     * Asks MediaCodecList for an AVC encoder for this size at 30 fps, with a one-second key frame
     * interval and the bit rate of the given profile for the facing camera. Any exception,
     * including one from a missing profile, gives false.
     */
    private boolean isEncorderSupported(Size sz, int camcorderProfile) {
        boolean isSupported = false;
        try {
            String cameraId = ConstantValue.CAMERA_BACK_NAME;
            if (cameraService.getCameraCharacteristics().get(
                    CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                cameraId = ConstantValue.CAMERA_FRONT_NAME;
            }

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    sz.getWidth(), sz.getHeight());
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                    getCamcorderProfile(Integer.parseInt(cameraId), camcorderProfile).videoBitRate);
            MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
            String encoderName = mcl.findEncoderForFormat(mediaFormat);

            if (encoderName != null) {
                isSupported = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Check Ratio capability failed! " + e.getMessage());
        }

        Log.i(TAG, "isEncorderSupported : size=" + sz + ",camcorderProfile=" + camcorderProfile + ", isSupported="+ isSupported);
        return isSupported;
    }

    /**
     * Reads the preview, JPEG, recorder and thumbnail sizes, detects the special-ratio sizes,
     * builds the profile table and intersects it with the recorder sizes. After the 60 fps entry,
     * the entry-type choice and the 720p floor, the result becomes filteredSupportList and the
     * title and value arrays. When the recorder size list is null the method returns before any of
     * this, leaving the earlier lists unchanged.
     */
    private void init(SilentCameraCharacteristics characteristics) {
        Size[] captureSupports;
        StreamConfigurationMap configMap = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        cameraPreviewSupports = configMap.getOutputSizes(SurfaceHolder.class);
        captureSupports = configMap.getOutputSizes(ImageFormat.JPEG);
        cameraCaptureSupports = new ArrayList<>(Arrays.asList(captureSupports));

        Size[] deviceSupports = configMap.getOutputSizes(MediaRecorder.class);
        jpegThumbnailSizes = characteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);

        Log.i(TAG, "cameraPreviewSupports: " + CollectionUtil.arrayToList(cameraPreviewSupports));
        Log.i(TAG, "cameraCaptureSupports: " + cameraCaptureSupports);
        Log.i(TAG, "deviceSupports: " + CollectionUtil.arrayToList(deviceSupports));
        Log.i(TAG, "jpegThumbnailSizes: " + CollectionUtil.arrayToList(jpegThumbnailSizes));

        if (deviceSupports == null) {
            Log.d(TAG, "device supports is null!");
            return;
        }
        setCurrent18to9VideoSize(deviceSupports);
        setCurrent19to9VideoSize(deviceSupports);
        // The 21:9 sizes are searched only for a rear camera, with the movie feature enabled, in
        // normal video mode.
        if (!CameraUtil.isFrontCamera(characteristics)
                && CustomConfigurationUtil.isAiMovieEnabled() && isNormalVideoMode) {
            setCurrent21to9VideoSize(deviceSupports);
        }
        initializeProfileSupports(characteristics);
        List<String> deviceAndProfileSupportList = new ArrayList<>();
        // The list follows profileSupports order. 3840x2160 is kept whenever the recorder size
        // list has at least one entry, even when that list does not contain it; the break adds
        // each profile size only once.
        for (Size size : profileSupports.keySet()) {
            for (Size deviceSupportsSize : deviceSupports) {
                if (deviceSupportsSize.equals(size) ||
                        (size.getWidth() == 3840 &&  size.getHeight() == 2160)) {
                    deviceAndProfileSupportList.add(convertSizeToString(size));
                    break;
                }
            }
        }
        boolean is60fpsSupported = is60fpsSupported(characteristics);
        if (is60fpsSupported) {
            handle60fpsSupport(deviceAndProfileSupportList);
        }
        Log.d(TAG, "profile and device supports: " + deviceAndProfileSupportList.toString());
        filteredSupportList.clear();
        // When the configured entry type is 48 the whole list can be offered; otherwise only one
        // entry is kept, chosen by the activity's requested video quality.
        if (functionConfiguration.supportedEntryType == 48) {
            handleCameraEntryMain(deviceAndProfileSupportList, is60fpsSupported);
        } else {
            if (context == null) {
                return;
            }
            Activity activity = (Activity) context;
            int videoQuality = ActivityUtil.getVideoQuality(activity);
            // Quality 0 takes the last entry, quality 4 the entry at index 2 (index 3 when 60 fps
            // is supported), and any other value the first entry.
            if (videoQuality == 0) {
                filteredSupportList.add(deviceAndProfileSupportList.get(deviceAndProfileSupportList.size() - 1));
            } else if(videoQuality == 4) {
                filteredSupportList.add(deviceAndProfileSupportList.get(2 + (is60fpsSupported ? 1 : 0)));
            } else {
                filteredSupportList.add(deviceAndProfileSupportList.get(0));
            }
        }
        Log.d(TAG, "filtered supports: " + filteredSupportList.toString());

        // After the selection, entries below 720 on their short side are dropped when the activity
        // asks for it.
        reduceResolutionIfNeeded();

        supportedResolutionTitles = new String[filteredSupportList.size()];
        supportedResolutionValues = new String[filteredSupportList.size()];

        int filteredSupportSize = filteredSupportList.size();
        for (int i = 0; i < filteredSupportSize; i++) {
            supportedResolutionValues[i] = filteredSupportList.get(i);
            supportedResolutionTitles[i] = convertValueToTitle(supportedResolutionValues[i]);
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public VideoResolutionExtension setIsNormalVideoMode(boolean isNormalVideoMode) {
        this.isNormalVideoMode = isNormalVideoMode;
        return this;
    }

    /**
     * Inserts a _60 copy before the first entry containing 1920 other than 1920x920. For example,
     * [3840x2160, 1920x1080, 1280x720] becomes [3840x2160, 1920x1080_60, 1920x1080, 1280x720]. The
     * loop breaks right after the insert, so the shifted list is not walked again.
     */
    private void handle60fpsSupport(List<String> deviceAndProfileSupportList) {
        int s = deviceAndProfileSupportList.size();
        for (int i = 0; i < s; ++i) {
            if (!deviceAndProfileSupportList.get(i).contains("1920")
                    || "1920x920".equals(deviceAndProfileSupportList.get(i))) {
                continue;
            }
            //indicate that VideoFps is 60
            deviceAndProfileSupportList.add(i, deviceAndProfileSupportList.get(i)
                    + "_60");
            break;
        }
    }

    /**
     * Offers the whole list only when it has at least five entries, or six when the 60 fps entry
     * was added; a shorter list offers just its first entry.
     */
    private void handleCameraEntryMain(List<String> deviceAndProfileSupportList, boolean is60fpsSupported) {
        if (deviceAndProfileSupportList.size() < 5 + (is60fpsSupported ? 1 : 0)) {
            filteredSupportList.add(deviceAndProfileSupportList.get(0));
        } else {
            filteredSupportList.addAll(deviceAndProfileSupportList);
        }
    }

    /**
     * True when the frame-rate list from the characteristics contains 60; a missing list means
     * false.
     */
    private boolean is60fpsSupported(SilentCameraCharacteristics characteristics) {
        int[] videoFrameRates = characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_FPS);
        if (videoFrameRates == null) {
            return false;
        }

        for (int fps : videoFrameRates) {
            if (fps == 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the size, then applies it if a matching preview size exists and a mode is attached.
     * It sets the 4K request flag, the camera service video size, the preview size, the snapshot
     * size and the thumbnail size, and for prestarted video it sets up a MediaRecorder from the
     * size's profile. The preview restarts last so it picks up all of these. With no matching
     * preview size nothing is applied, although currentVideoSize already holds the new size.
     */
    private void setVideoSize(Size size) {
        Log.i(TAG, "setVideoSize: " + size);
        currentVideoSize = size;
        Size previewSize = getOptimalVideoPreviewSize(currentVideoSize);
        Log.i(TAG, "previewSize: " + previewSize);
        if (previewSize == null) {
            return;
        }
        if (mode != null) {
            // The 4K flag is sent as 1 on both flows for 3840x2160, and as 0 only when leaving a
            // size where it was set.
            final boolean is4kVideo = currentVideoSize.getWidth() == 3840 && currentVideoSize.getHeight() == 2160;
            if (is4kVideo) { // If 4k video
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_4K_VIDEO_MODE, 1);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_4K_VIDEO_MODE, 1);
                hasSet4kVideo = true;
            } else if (hasSet4kVideo) { // If not 4k video
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_4K_VIDEO_MODE, 0);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_4K_VIDEO_MODE, 0);
                hasSet4kVideo = false;
            }

            cameraService.setVideoSize(currentVideoSize);
            mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, previewSize);
            mode.getCaptureFlow().setParameter(Key.VIDEO_SNAPSHOT_SIZE,
                    getSnapshotSize(size));

            // Thumbnail matching uses width over height, for example 1920/1080 ≈ 1.78.
            double ratio = (double) currentVideoSize.getWidth() / currentVideoSize.getHeight();
            mode.getCaptureFlow().setParameter(CaptureRequest.JPEG_THUMBNAIL_SIZE,
                    getThumbnailMaxSizeForRatio(ratio, jpegThumbnailSizes));

            if (needPrepareMediaRecorder(mode)) {
                CamcorderProfile camcorderProfile = profileSupports.get(currentVideoSize);
                VideoFlow videoFlow = (VideoFlow) mode.getCaptureFlow();
                int finalBit = getCurrentBitRate();
                // The codec is HEVC only when HEVC is selected and the HEVC encoder supports this
                // size, frame rate and bit rate; otherwise H.264 is used. The profile object in
                // profileSupports is changed directly, so the pre-capture handler later sees the
                // same codec and bit rate.
                int fps = SizeUtil.convertSizeStringToFps(currentResolution);
                boolean HEVCSupported = VideoFlow.isSupportedByHEVCEncoder(currentVideoSize, fps, finalBit);
                if (currentEncode == MediaRecorder.VideoEncoder.HEVC && HEVCSupported) {
                    camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.HEVC;
                } else {
                    camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                }
                camcorderProfile.videoBitRate = finalBit;
                videoFlow.initMediaRecorder(camcorderProfile);
            }
            mode.getPreviewFlow().restart();
        }
    }

    /**
     * Returns the localized title, or null for a value absent from videoSizeMap.
     */
    private String convertValueToTitle(String value) {
        if (value == null) {
            return null;
        }
        return videoSizeMap.get(value);
    }

    /**
     * Considers preview sizes within 0.05 of the video's ratio that pass the screen check: height
     * not above the screen width, or width not above the screen height. It takes the first such
     * size, then any later one at least as close to the video size in both width and height. For a
     * 1920x1080 video, a 1280x720 preview matches the ratio, and a later 1920x1080 replaces it
     * because it is closer in both dimensions. Returns null when no size matches or the input is
     * missing.
     */
    private Size getOptimalVideoPreviewSize(Size videoSize) {
        if (cameraPreviewSupports == null || videoSize == null) {
            return null;
        }
        Size optimalSize = null;
        int lastBigSize = 65536;
        double videoRatio = SizeUtil.convertSizeToRatio(videoSize);
        for (Size size : cameraPreviewSupports) {
            // Find the supported preview size that most closely
            // matches the video size and ratio.
            if (size.getHeight() <= AppUtil.getScreenWidth()
                    || size.getWidth() <= AppUtil.getScreenHeight()) {
                if (size.getHeight() <= lastBigSize) {
                    if (Math.abs(SizeUtil.convertSizeToRatio(size) - videoRatio) > 0.05d) {
                        continue;
                    }
                    // First priority to find the same ratio
                    if (optimalSize == null) {
                        optimalSize = size;
                        continue;
                    }
                    // Second priority to find the same video Size
                    if (Math.abs(size.getHeight() - videoSize.getHeight()) <= Math
                            .abs(optimalSize.getHeight() - videoSize.getHeight())
                            && Math.abs(size.getWidth() - videoSize.getWidth()) <= Math
                            .abs(optimalSize.getWidth() - videoSize.getWidth())) {
                        optimalSize = size;
                        continue;
                    }
                }
            }
        }
        Log.i(TAG, "optimal video preview size = "
                + (optimalSize == null ? "null" : optimalSize.getWidth() + "x"
                + optimalSize.getHeight()));
        return optimalSize;
    }

    /**
     * Picks the widest JPEG size whose height-to-width ratio is within 0.01 of the video's; for
     * 1920x1080 the ratio is 0.5625, so 4000x2250 matches but 4000x3000 (0.75) does not. While
     * nothing matches, it tracks the largest size seen as a fallback. A zero fallback becomes the
     * video size itself, and a 4K video whose size is also a JPEG output is used as is.
     */
    private Size getSnapshotSize(Size videoSize) {
        if (cameraCaptureSupports == null || videoSize == null) {
            return null;
        }
        float ratio = (float) videoSize.getHeight() / videoSize.getWidth();
        Size optimalSize = null;
        Size maxSize = new Size(0, 0);

        final boolean isSnapshotSizeLimitToVideoSize = isLimitToVideoSize();
        Log.d(TAG, "isSnapshotSizeLimitToVideoSize: " + isSnapshotSizeLimitToVideoSize);

        // Find the captureSize supported that most closely
        // with the same aspect ratio of the video size
        for (Size size : cameraCaptureSupports) {
            // When the configuration limits snapshots to the video size, JPEG sizes larger than
            // the video in either dimension are skipped.
            if (isSnapshotSizeLimitToVideoSize) {
                if (size.getHeight() > videoSize.getHeight() || size.getWidth() > videoSize.getWidth()) {
                    continue;
                }
            }

            double EPSH_RATIO = 0.01f;
            if (Math.abs((float) size.getHeight() / size.getWidth() - ratio) < EPSH_RATIO
                    && (optimalSize == null || optimalSize.getWidth() < size.getWidth())) {
                optimalSize = size;
            }
            // maxSize is updated only while no ratio match has been found, so it holds the largest
            // size seen before the first match.
            if (isSupportMaxSize(optimalSize, maxSize, size)) {
                maxSize = size;
            }
        }
        if (optimalSize == null) {
            // If none of the video ratio matches,
            // set snapshot size to max photo size
            optimalSize = maxSize;
        }
        if (optimalSize.getWidth() == 0 || optimalSize.getHeight() == 0) {
            optimalSize = videoSize;
        }

        if (isVideoSizeOptimal(videoSize)) {
            Log.d(TAG, "optimal video capture size is 4K.");
            optimalSize = videoSize;
        }
        Log.i(TAG, "optimal video capture size = "
                + optimalSize.getWidth() + "x" + optimalSize.getHeight());
        return optimalSize;
    }

    /**
     * The result depends on which camera the configuration is for: 1 checks the front setting and
     * 2 the back setting; any other value means no limit.
     */
    private boolean isLimitToVideoSize() {
        return  (functionConfiguration.supportedCamera == 1 && CustomConfigurationUtilHelper.isFrontVideoSnapshotSizeLimitToVideoSize())
                || (functionConfiguration.supportedCamera == 2 && CustomConfigurationUtilHelper.isBackVideoSnapshotSizeLimitToVideoSize());
    }

    private boolean isSupportMaxSize(Size optimalSize, Size maxSize, Size size) {
        return optimalSize == null
                && (size.getWidth() > maxSize.getWidth()
                || size.getHeight() > maxSize.getHeight());
    }

    /**
     * True only for 3840x2160 when the JPEG outputs include that exact size.
     */
    private boolean isVideoSizeOptimal(Size videoSize) {
        return videoSize.getWidth() == 3840 && videoSize.getHeight() == 2160
                && cameraCaptureSupports.contains(videoSize);
    }

    /**
     * Chooses the default in this order. First comes the first entry when the maximum is
     * configured as default. Next, 1280x720 when the lite check passes, disaleLiteCameraFeature is
     * false and the camera is not custom made. Then 1920x1080 or 1920x1088 when 1080p is
     * configured, then 1280x720 when offered, and finally the first entry. It reads
     * filteredSupportList.get(0), so it expects that list to be non-empty.
     */
    private String getDefaultValue() {
        if (CustomConfigurationUtil.isDefaultVideoResolutionMax(context)) {
            return filteredSupportList.get(0);
        }
        if (CustomConfigurationUtil.isEmuiLite() &&
                !CustomConfigurationUtil.disaleLiteCameraFeature() &&
                !CustomConfigurationUtil.isCameraCustomMade(context) &&
                filteredSupportList.contains("1280x720")) {
            return "1280x720";
        }
        if (CustomConfigurationUtil.isUse1080PVideoSize()) {
            if (filteredSupportList.contains("1920x1080")) {
                return "1920x1080";
            } else if (filteredSupportList.contains("1920x1088")) {
                return "1920x1088";
            }
        }
        if (filteredSupportList.contains("1280x720")) {
            return "1280x720";
        }
        return filteredSupportList.get(0);
    }

    /**
     * Returns the widest thumbnail size with positive dimensions whose width-to-height ratio is
     * within 0.1 of the requested one. When nothing matches it returns the first listed size, and
     * for a null or empty list it returns null. For a ratio of 1.78, 320x180 (1.78) matches and
     * 320x240 (1.33) does not.
     */
    private Size getThumbnailMaxSizeForRatio(double ratio, Size[] sizes) {
        Size max = new Size(0, 0);

        if (sizes != null && sizes.length > 0) {
            for (Size jpegThumbnailSize : sizes) {
                if (jpegThumbnailSize.getWidth() > 0 && jpegThumbnailSize.getHeight() > 0) {
                    double MATCH_RATIO = 0.1d;
                    if (max.getWidth() < jpegThumbnailSize.getWidth()
                            && Math.abs((double) jpegThumbnailSize.getWidth() / jpegThumbnailSize.getHeight() - ratio) < MATCH_RATIO) {
                        max = jpegThumbnailSize;
                    }
                }
            }
            if (max.getHeight() == 0 || max.getWidth() == 0) {
                max = sizes[0];
                Log.d(TAG, "Unable to find the size to match the given aspect ratio = " + ratio
                        + " Fall back to width = " + max.getWidth() + " height = " + max.getHeight());
            }
        } else {
            Log.d(TAG, "HAL Thumbnail Sizes Is Wrong, Error.");
            return null;
        }
        return max;
    }

    /**
     * Stores the title resource, formatted with the given arguments through LocalizeUtil, under
     * the value key; a later call for the same key replaces the title.
     */
    private void addVideoSize(String szKey, Resources r, int id, Object... args) {
        videoSizeMap.put(szKey,
                LocalizeUtil
                        .getLocalizeString(r.getString(id),
                        LocalizeUtil.getLocalString(args)));
    }

    /**
     * True when the shorter side is below 720; for example, 640x480 gives 480. Null, malformed or
     * non-numeric values, including ones with a _60 suffix, count as not below.
     */
    private boolean isResolutionBelow720P(String size) {
        if (size == null) {
            return false;
        }
        String[] parts = size.split("x");
        if (parts.length != 2) {
            return false;
        }
        try {
            int minLen = Integer.parseInt(Integer.parseInt(parts[0]) > Integer.parseInt(parts[1]) ? parts[1] : parts[0]);
            return minLen < 720;
        } catch (NumberFormatException exception) {
            Log.w(TAG, "NumberFormatException size: " + size);
            return false;
        }
    }

    /**
     * When the activity asks for it, removes entries below 720 on the short side and keeps the
     * rest in order; without that request the list is left alone.
     */
    private void reduceResolutionIfNeeded() {
        if (!ActivityUtil.needReduceResolution((Activity) context, false)) {
            return;
        }

        List<String> tempSupportList = new ArrayList<>();
        for (String value : filteredSupportList) {
            if (!isResolutionBelow720P(value)) {
                tempSupportList.add(value);
            }
        }

        filteredSupportList.clear();
        filteredSupportList.addAll(tempSupportList);
    }

    /**
     * Holds the HDR, beauty and movie switches. Each setter rebuilds the menu data and then
     * applies every active filter, so the filters combine. With beauty and movie both on, only
     * 1280x720 stays enabled, because it is the one value on both lists.
     */
    class AlgoResolutionHelper {
        public boolean isHDRSwitch = false;
        public boolean isBeautySwitch = false;
        public boolean isMovieSwitch = false;

        /**
         * HDR disables these values, while beauty and movie keep only their listed values enabled.
         */
        String[] hdrNotSupports = { "3840x2160", "1920x1080_60" };
        String[] beautySupports = { "1280x720" };
        String[] movieSupports = { "1680x720", "1280x720", "2560x1080", "1920x1080", "2160x1080" };

        public void reset() {
            isHDRSwitch = false;
            isBeautySwitch = false;
            isMovieSwitch = false;
        }

        public void setHDRSwitch(boolean def) {
            isHDRSwitch = def;
            changeAlgoSupportedResolution();
        }

        public void setBeautySwitch(boolean def) {
            isBeautySwitch = def;
            changeAlgoSupportedResolution();
        }

        public void setMovieSwitch(boolean def) {
            isMovieSwitch = def;
            changeAlgoSupportedResolution();
        }

        /**
         * Rebuilds the entries with all of them enabled, disables entries according to the active
         * switches, refreshes the list view and moves the selection off a disabled value. The
         * stored value is read before filtering, so changeResolution can keep it when it is still
         * enabled.
         */
        public synchronized void changeAlgoSupportedResolution() {
            initResolutionData();

            String currentValue = getNativeCacheValue();

            filteAlgoSupportedResolution();

            radioListMenuResolution.setData(resolutionMapList);
            radioListMenuResolution.update();

            changeResolution(currentValue);
        }

        public synchronized void filteAlgoSupportedResolution() {
            if (isHDRSwitch)  {
                filterNotSupported(hdrNotSupports);
            }
            if (isBeautySwitch) {
                filterSupported(beautySupports);
            }
            if (isMovieSwitch) {
                filterSupported(movieSupports);
            }
        }

        /**
         * Marks the listed values as disabled and gives them a subtitle from subTitleMap.
         */
        private void filterNotSupported(String[] notSupported) {
            for (Map<String, Object> map : resolutionMapList) {
                String value = (String) map.get("value");
                if (CollectionUtil.contains(notSupported, value)) {
                    map.put("enabled", false);
                    map.put("subtitle", subTitleMap.get(value));
                }
            }
        }

        /**
         * Marks every value not listed as disabled, with a subtitle from subTitleMap.
         */
        private void filterSupported(String[] supported) {
            for (Map<String, Object> map : resolutionMapList) {
                String value = (String) map.get("value");
                if (!CollectionUtil.contains(supported, value)) {
                    map.put("enabled", false);
                    map.put("subtitle", subTitleMap.get(value));
                }
            }
        }
    }

    /**
     * Sends the current size, encoder, frame rate and bit rate to the capture flow; nothing
     * happens before a mode is attached.
     */
    private void setVideoEncode() {
        if (mode != null) {
            int finalBit = getCurrentBitRate();
            int fps = SizeUtil.convertSizeStringToFps(currentResolution);
            mode.getCaptureFlow().updateVideoParameters(currentVideoSize, currentEncode, fps, finalBit, false);
        }
    }

    /**
     * Looks up the bit rate for currentResolution in the table of the current encoder, for example
     * 12000000 for HEVC or 17000000 for H.264 at 1920x1080. A missing key or another encoder gives
     * 0.
     */
    private int getCurrentBitRate() {
        int finalBit = 0;
        if (currentEncode == MediaRecorder.VideoEncoder.HEVC
                && mBitRateList265.containsKey(currentResolution)) {
            finalBit = mBitRateList265.get(currentResolution);
        } else if (currentEncode == MediaRecorder.VideoEncoder.H264
                && mBitRateList264.containsKey(currentResolution)) {
            finalBit = mBitRateList264.get(currentResolution);
        }
        return finalBit;
    }

    /**
     * In normal video mode, appends the description row below the quality list. The row is created
     * once, and on later calls it is detached from its old parent before reuse, because an Android
     * view can have only one parent. The quality list is told it is no longer the last item.
     */
    @Override
    protected void addOtherContentView(LinearLayout contentLayout) {
        Log.i(TAG, "addOtherContentView");
        super.addOtherContentView(contentLayout);
        if (isNormalVideoMode) {
            if (descMenuItemLayout == null) {
                createDescMenuItem();
            } else {
                UIUtil.removeParentView(descMenuItemLayout);
            }
            if (radioListMenuQuality != null) {
                radioListMenuQuality.setIsLastMenuLayout(false);
                radioListMenuQuality.update();
            }
            contentLayout.addView(descMenuItemLayout);
        }
    }

    /**
     * Once the description row exists, it is passed first to the second-level menu, together with
     * both lists and the header.
     */
    @Override
    protected void setMenuItemLayouts() {
        Log.i(TAG, "setMenuItemLayouts");
        if (descMenuItemLayout != null) {
            secondLevelMenu.setMenuItemLayouts(descMenuItemLayout, radioListMenuResolution, radioListMenuQuality, headerTitle);
        } else {
            super.setMenuItemLayouts();
        }
    }

    /**
     * Builds a row that shows only a description, whose text depends on the facing camera and on
     * HDR, beauty and movie support. A front camera shows only the beauty note. A rear camera
     * shows the HDR note, or the HDR-with-cinema note when movie is also supported, followed by
     * the beauty note when beauty is supported. Parts are joined with the mode_desc_merge format,
     * and the description stays empty when nothing applies.
     */
    protected void createDescMenuItem() {
        Log.i(TAG, "createDescMenuItem");
        descMenuItemLayout = new MenuItemLayout(context);
        descMenuItemLayout.setIsLastMenuLayout(true);
        descMenuItemLayout.showSubTitle(false);
        descMenuItemLayout.showListView(false);
        descMenuItemLayout.showTitle(false);
        descMenuItemLayout.showDesc(true);
        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        String desc = "";
        String format = context.getString(R.string.mode_desc_merge);
        boolean isHdrSupported = CameraUtil.isCameraVideoHdrSupported(characteristics);
        boolean isBeautySupported = CameraUtil.isCameraWeltaNixSupported(characteristics);
        boolean isMovieSupported = CameraUtil.isCameraVideoMovieSupported(characteristics)
                && CustomConfigurationUtil.isAiMovieEnabled();

        String hdrPercent = String.format(context.getString(R.string.video_resolution_desc_hdr),
                Integer.valueOf(4), Integer.valueOf(60));
        String hdrCinemaPercent = String.format(context.getString(R.string.video_resolution_desc_hdr_cinema),
                Integer.valueOf(4), Integer.valueOf(60));
        String movieBeautyPercent = String.format(context.getString(R.string.video_resolution_desc_beauty),
                Integer.valueOf(720));
        if (CameraUtil.isFrontCamera(characteristics)) {
            if (isBeautySupported) {
                desc = movieBeautyPercent;
            }
        } else {
            if (isMovieSupported && isHdrSupported) {
                desc = String.format(format, hdrCinemaPercent, "\n");
            } else if (isHdrSupported) {
                desc = String.format(format, hdrPercent, "\n");
            }
            if (isBeautySupported) {
                desc = String.format(format, desc, movieBeautyPercent);
            }
        }
        descMenuItemLayout.setDesc(desc);
    }
}
