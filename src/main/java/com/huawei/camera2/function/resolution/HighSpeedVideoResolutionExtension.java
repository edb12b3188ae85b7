/*
 * Builds the resolution menu for high-speed (slow motion and super slow motion) video recording.
 * It matches the camera's high-speed sizes and fixed frame rates against a fixed table of
 * candidates, keeps those with a recorder profile, sorts them by rank and shows them as radio
 * items. preAttach must run before attach: it fills the candidate list, reads the persisted
 * choice, sets the preview size and registers a pre-capture handler that hands the chosen profile
 * to the recorder. Picking an item either applies resolution, preview and encoder parameters in
 * place, or stores the value for the other slow motion mode and switches to it. The quality menu
 * picks H.265 or H.264, and that choice decides which bit rate table feeds the recording
 * parameters.
 */
package com.huawei.camera2.function.resolution;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.util.ArrayMap;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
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
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Video resolution extension for high speed (slow motion) video
 *
 */
public class HighSpeedVideoResolutionExtension extends VideoExtension {
    private static final String TAG = HighSpeedVideoResolutionExtension.class.getSimpleName();
    /**
     * Orders entries by ascending rank, so the menu lists 1080p at 120 fps (rank 1) first, then
     * 1080p at 90, 720p at 240, 720p at 120 and 480p at 120. Ranks are small, so the subtraction
     * cannot overflow.
     */
    private static Comparator<HighSpeedData> comparator = new Comparator<HighSpeedData>() {
        @Override
        public int compare(HighSpeedData data1, HighSpeedData data2) {
            return data1.rank - data2.rank;
        }
    };

    /**
     * Output sizes the camera supports for a SurfaceHolder, filled in init and searched by
     * getOptimalVideoPreviewSize. While it is null, that search returns null and no preview size
     * is set.
     */
    private Size[] cameraPreviewSupports;
    /**
     * Entry for the resolution in use, set by setVideoSize and the "4x" listener branch. The
     * pre-capture handler cancels recording while it is null, and setVideoEncode returns early in
     * that case.
     */
    private HighSpeedData currentData;
    private ModeSwitchService modeSwitchService;
    /**
     * Set in preAttach from the back camera characteristics before init runs. Together with
     * mHighestVideoFps it decides whether a 480 fps entry (highest 120) or a 960 fps entry
     * (highest 240) is added, and which mode switches apply.
     */
    private boolean mIsSuperSlowMotionSupported = false;
    private int mHighestVideoFps = 0;
    /**
     * Maps each value string, such as "1280x720_240", to its localized menu title. Filled by
     * initVideoSizeMap and read for the main item and the radio list titles.
     */
    protected ArrayMap<String, String> videoSizeMap = new ArrayMap<>();

    /**
     * Candidate table; each entry holds size, value string "WIDTHxHEIGHT_FPS", frame rate, the
     * quality passed to CamcorderProfile.get, and menu rank. Matches return these same instances,
     * so setting profile on a match changes the table entry itself.
     */
    private HighSpeedData[] sHighSpeedData = new HighSpeedData[]{
            new HighSpeedData(new Size(1920, 1080), "1920x1080_90", 90, 6, 2),
            new HighSpeedData(new Size(1920, 1080), "1920x1080_120", 120, 2004, 1),
            new HighSpeedData(new Size(1280, 720), "1280x720_240", 240, 2003, 3),
            new HighSpeedData(new Size(1280, 720), "1280x720_120", 120, 2003, 4),
            new HighSpeedData(new Size(640, 480), "640x480_120", 120, 2002, 5)
    };
    /**
     * The super slow motion entries stay outside the table so they join the list only when the
     * platform supports that feature. Ranks 6 and 7 sort them after every regular entry.
     */
    private HighSpeedData mSuperSlowMotionResolution960 = new HighSpeedData(new Size(1280, 720), "1280x720_960", 960,
            2003, 7);
    private HighSpeedData mSuperSlowMotionResolution480 = new HighSpeedData(new Size(1280, 720), "1280x720_480", 480,
            2003, 6);
    /**
     * Localized titles built in init. switchTargetMode compares the clicked item key and
     * mResolutionDisplay against these strings.
     */
    private String mResolutionDisplay1080p90fps;
    private String mResolutionDisplay1080p120fps;
    private String mResolutionDisplay720p240fps;
    private String mResolutionDisplay720p120fps;
    private String mResolutionDisplay480p120fps;
    private String mResolutionDisplay720p960fps;
    private String mResolutionDisplay720p480fps;
    /**
     * Last key passed to handleChangedValue from a click; clicking the same key again is ignored.
     */
    private String mResolutionValue;
    /**
     * Title of the current selection. getDefaultValue sets it on every call and clicks set it too;
     * switchTargetMode reads it.
     */
    private String mResolutionDisplay;
    /**
     * Supported entries after filtering and sorting. init returns at once when this is non-empty,
     * so the list is built only once per instance.
     */
    protected ArrayList<HighSpeedData> highSpeedDatas = new ArrayList<>();

    /**
     * Follows the slow motion and super slow motion menus. "4x" stores the first sorted value for
     * the slow motion mode, shows the 1080p 120 fps title, checks item 0 and sets a matching
     * preview size. "8x" selects item 1 through the normal in-place selection path.
     */
    private MenuConfigurationService.MenuConfigurationListener superSlowListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int changeType, String key, String value) {
            if ("4x".equals(value)) {
                setNativeCacheValueForSlowMotion("1920x1080_120", "com.huawei.camera2.mode.slowmotion.SlowMotionMode");
                mainMenuItem.setCurrentValue(mResolutionDisplay1080p120fps);
                radioListMenuResolution.checkItem(0);
                // The value is read from the first menu item rather than fixed, so the preview
                // follows whichever entry sorted first.
                String val = (String) resolutionMapList.get(0).get("value");
                currentData = convertValueToHighSpeedData(val);
                if (currentData == null) {
                    return;
                }
                Log.i(TAG, "setVideoSize : " + val + ", with currentData : " + currentData);
                Size previewSize = getOptimalVideoPreviewSize(currentData.size);
                if (previewSize == null) {
                    return;
                }
                if (mode != null) {
                    // Only the size parameter is set here; unlike setVideoSize, the preview is not
                    // restarted.
                    mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, previewSize);
                }
            }
            if ("8x".equals(value)) {
                updateResolutionSelect(1, mResolutionDisplay720p240fps);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int changeType, String key, String value) {
        }
    };

    public HighSpeedVideoResolutionExtension(Context bundleContext, FunctionConfiguration config) {
        super(bundleContext, config);
    }

    /**
     * Resolves the mode switch service and builds the localized titles, each from a label resource
     * filled with a height and a frame rate. The 640x480 title comes straight from its own
     * resource. These titles must exist before initVideoSizeMap copies them into videoSizeMap.
     */
    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        String label1080p90 = context.getResources().getString(R.string.set_video_size_1920_1088_60fps);
        mResolutionDisplay1080p90fps = LocalizeUtil.getLocalizeString(label1080p90, LocalizeUtil.getLocalString(1080, 90));
        String label1080p120 = context.getResources().getString(R.string.set_video_size_1920_1088_60fps);
        mResolutionDisplay1080p120fps = LocalizeUtil.getLocalizeString(label1080p120, LocalizeUtil.getLocalString(1080, 120));
        String label720P120 = context.getResources().getString(R.string.set_video_size_1280_720_240fps);
        mResolutionDisplay720p120fps = LocalizeUtil.getLocalizeString(label720P120, LocalizeUtil.getLocalString(720, 120));
        String label720P240 = context.getResources().getString(R.string.set_video_size_1280_720_240fps);
        mResolutionDisplay720p240fps = LocalizeUtil.getLocalizeString(label720P240, LocalizeUtil.getLocalString(720, 240));
        mResolutionDisplay480p120fps = LocalizeUtil.getLocalizeString(context.getResources().getString(R.string.video_size_640_480_120fps));
        String label720P480 = context.getResources().getString(R.string.set_video_size_1280_720_240fps);
        mResolutionDisplay720p480fps = LocalizeUtil.getLocalizeString(label720P480, LocalizeUtil.getLocalString(720, 480));
        String label720P960 = context.getResources().getString(R.string.set_video_size_1280_720_240fps);
        mResolutionDisplay720p960fps = LocalizeUtil.getLocalizeString(label720P960, LocalizeUtil.getLocalString(720, 960));
    }

    /**
     * Fills the H.265 and H.264 bit rate tables and the titles for every regular value, and adds
     * the matching super slow motion value when supported. It then builds and sorts highSpeedDatas
     * and copies the sorted value names into filteredSupportList, which drives the menu.
     */
    private void initVideoSizeMap() {
        mBitRateList265.put("640x480_120", 10000000);
        mBitRateList265.put("1280x720_120", 23000000);
        mBitRateList265.put("1280x720_240", 30000000);
        mBitRateList265.put("1920x1080_90", 27000000);
        mBitRateList265.put("1920x1080_120", 30000000);
        mBitRateList264.put("640x480_120", 14000000);
        mBitRateList264.put("1280x720_120", 30000000);
        mBitRateList264.put("1280x720_240", 40000000);
        mBitRateList264.put("1920x1080_90", 38000000);
        mBitRateList264.put("1920x1080_120", 40000000);
        videoSizeMap.put("1920x1080_90", mResolutionDisplay1080p90fps);
        videoSizeMap.put("1920x1080_120", mResolutionDisplay1080p120fps);
        videoSizeMap.put("1280x720_240", mResolutionDisplay720p240fps);
        videoSizeMap.put("1280x720_120", mResolutionDisplay720p120fps);
        videoSizeMap.put("640x480_120", mResolutionDisplay480p120fps);
        // At most one super slow motion rate is added: 480 fps when the highest platform rate is
        // 120, and 960 fps when it is 240. Any other highest rate adds none.
        if (mIsSuperSlowMotionSupported) {
            if (120 == mHighestVideoFps) {
                mBitRateList265.put("1280x720_480", 10000000);
                mBitRateList264.put("1280x720_480", 15000000);
                videoSizeMap.put("1280x720_480", mResolutionDisplay720p480fps);
            } else if (240 == mHighestVideoFps) {
                mBitRateList265.put("1280x720_960", 10000000);
                mBitRateList264.put("1280x720_960", 15000000);
                videoSizeMap.put("1280x720_960", mResolutionDisplay720p960fps);
            }
        }
        // Runs after init may already have added the 90 fps entry, so the sort below places that
        // entry by its rank as well.
        setSupportedHighSpeedData();
        resortHighSpeedData();
        int sizeValue = highSpeedDatas.size();
        for (int i = 0; i < sizeValue; i++) {
            filteredSupportList.add(highSpeedDatas.get(i).sizeName);
        }
    }

    /**
     * Walks every high-speed size the camera reports and each fixed range for it, where lower
     * equals upper. It keeps table entries whose pixel count and rate match and whose profile can
     * be fetched, then appends the super slow motion entry when supported. A range such as [30,
     * 120] is skipped.
     */
    protected void setSupportedHighSpeedData() {
        SilentCameraCharacteristics chars = cameraService.getCameraCharacteristics();
        StreamConfigurationMap configs = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (configs == null) {
            Log.w(TAG, "get StreamConfigurationMap is null");
            return;
        }
        Size[] sizes = configs.getHighSpeedVideoSizes();
        // An empty size array leaves the list as it was, holding at most the 90 fps entry that
        // init may have added.
        if (sizes.length == 0) {
            Log.w(TAG, "get getHighSpeedVideoSizes is null array");
            return;
        }
        for (Size size : sizes) {
            Range<Integer>[] fpsRanges = configs.getHighSpeedVideoFpsRangesFor(size);
            if (fpsRanges.length == 0) {
                continue;
            }
            for (Range<Integer> fpsRange : fpsRanges) {
                if (fpsRange.getLower().equals(fpsRange.getUpper())) {
                    Log.i(TAG, "high speed available size and ranges : " + size.toString() + ", [" + fpsRange.getLower() + ", " + fpsRange.getUpper() + "]");
                } else {
                    continue;
                }
                HighSpeedData data = getMatchSpeedData(size, fpsRange.getUpper());
                if (data != null) {
                    // Profiles are looked up with the back camera id, regardless of which camera
                    // the characteristics came from.
                    CamcorderProfile profile = getCamcorderProfile(Integer.parseInt(ConstantValue.CAMERA_BACK_NAME), data.profileName);
                    if (profile == null) {
                        Log.e(TAG, "no profile support for " + size.toString() + ", fps : " + data.fps);
                    } else {
                        data.profile = profile;
                        highSpeedDatas.add(data);
                    }
                }
            }
        }
        if (mIsSuperSlowMotionSupported) {
            if (120 == mHighestVideoFps) {
                int dataSize = highSpeedDatas.size();
                // With more than one entry, the first entry of size 1280x720 is removed, so the
                // 480 fps entry takes that 720p slot. With a single entry, nothing is removed.
                if (dataSize > 1) {
                    for (int i = 0; i < dataSize; i++) {
                        if (highSpeedDatas.get(i).size.equals(mSuperSlowMotionResolution480.size)) {
                            highSpeedDatas.remove(i);
                            break;
                        }
                    }
                }
                CamcorderProfile profile480 = getCamcorderProfile(Integer.parseInt(ConstantValue.CAMERA_BACK_NAME), mSuperSlowMotionResolution480.profileName);
                if (profile480 == null) {
                    Log.e(TAG, "no profile support for " + mSuperSlowMotionResolution480.size.toString() + ", fps : " + mSuperSlowMotionResolution480.fps);
                }
                // The super slow motion entry is added even when its profile lookup returned null,
                // leaving profile null, whereas regular entries without a profile are dropped.
                mSuperSlowMotionResolution480.profile = profile480;
                highSpeedDatas.add(mSuperSlowMotionResolution480);
            } else if (240 == mHighestVideoFps) {
                CamcorderProfile profile960 = getCamcorderProfile(Integer.parseInt(ConstantValue.CAMERA_BACK_NAME), mSuperSlowMotionResolution960.profileName);
                if (profile960 == null) {
                    Log.e(TAG, "no profile support for " + mSuperSlowMotionResolution960.size.toString() + ", fps : " + mSuperSlowMotionResolution960.fps);
                }
                mSuperSlowMotionResolution960.profile = profile960;
                highSpeedDatas.add(mSuperSlowMotionResolution960);
            }
        }
    }

    /**
     * Looks for an exact 90 in the vendor list of available video frame rates. A missing list
     * counts as no support.
     */
    private boolean is90fpsSupported(SilentCameraCharacteristics chars) {
        int[] availableVideoFps;
        availableVideoFps = chars.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_FPS);
        if (availableVideoFps == null) {
            return false;
        }
        for (int fps : availableVideoFps) {
            Log.d(TAG, "availableVideoFps: fps " + fps);
            if (fps == 90) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts in place by rank; a list with zero or one entry is left untouched.
     */
    private void resortHighSpeedData() {
        if (highSpeedDatas.size() < 2) {
            return;
        }
        Collections.sort(highSpeedDatas, comparator);
    }

    /**
     * Matches by pixel count rather than by width and height, returning the first table entry with
     * equal area and rate, then a super slow motion entry for 480 or 960 fps, else null. Example:
     * 1280x720 at 240 gives the 1280x720_240 entry, while 1280x720 at 60 gives null. A null size
     * also gives null.
     */
    protected HighSpeedData getMatchSpeedData(Size size, int fps) {
        Log.d(TAG, "getMatchSpeedData " + " size = " + size + " fps = " + fps);
        if (size == null) {
            return null;
        }
        for (HighSpeedData data : sHighSpeedData) {
            if (data.size.getHeight() * data.size.getWidth() == size.getHeight() * size.getWidth()) {
                if (data.fps == fps) {
                    Log.d(TAG, "getMatchSpeedData " + " data = " + data);
                    return data;
                }
            }
        }
        if (480 == fps) {
            if (mSuperSlowMotionResolution480.size.getHeight() * mSuperSlowMotionResolution480.size.getWidth() == size.getHeight() * size.getWidth()) {
                Log.d(TAG, "getMatchSpeedData " + " mSuperSlowMotionResolution480 = " + mSuperSlowMotionResolution480.size.toString());
                return mSuperSlowMotionResolution480;
            }
        } else if (960 == fps) {
            if (mSuperSlowMotionResolution960.size.getHeight() * mSuperSlowMotionResolution960.size.getWidth() == size.getHeight() * size.getWidth()) {
                Log.d(TAG, "getMatchSpeedData " + " mSuperSlowMotionResolution960 = " + mSuperSlowMotionResolution960.size.toString());
                return mSuperSlowMotionResolution960;
            }
        }
        return null;
    }

    /**
     * Rebuilds resolutionMapList with one map per supported value: its value, its title, a second
     * title formatted from the parsed width and height, and a radio flag that is true only for the
     * persisted value. With no supported values it returns before clearing, so the old list stays.
     */
    private void initResolutionData() {
        int sizeValue = filteredSupportList.size();
        if (sizeValue == 0) {
            return;
        }
        String persistValue = getNativeCacheValue();
        resolutionMapList.clear();
        for (int i = 0; i < sizeValue; i++) {
            Map<String, Object> curmap = new ArrayMap<>();
            curmap.put("value", filteredSupportList.get(i));
            curmap.put("title", videoSizeMap.get(filteredSupportList.get(i)));
            Size size = SizeUtil.convertSizeStringToSize(filteredSupportList.get(i));
            curmap.put("secondtitle", String.format(pluginContext.getString(R.string.picture_resolution_size), size.getWidth(), size.getHeight()));
            curmap.put("radio", filteredSupportList.get(i).equals(persistValue));
            resolutionMapList.add(curmap);
        }

    }

    /**
     * Returns the stored value, under a per-mode name when distinguishMode is set. It falls back
     * to the default when persistence is off or the stored value fails isValidValue.
     * getDefaultValue runs first on every call, so each call also resets mResolutionDisplay.
     */
    protected String getNativeCacheValue() {
        String defaultValue = getDefaultValue();
        if ("persist_never".equals(functionConfiguration.persistType)) {
            return defaultValue;
        }
        String value = PreferencesUtil.readString(preferences,
                functionConfiguration.persistType,
                functionConfiguration.distinguishMode ? PreferencesUtil.getPersistNameByMode(functionConfiguration.name, currentEntryType) : functionConfiguration.name,
                functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType,
                defaultValue);
        if (isValidValue(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Applies a value chosen in the menu. It persists the value only when callback is true, wraps
     * setVideoSize in the resolution callback pair using the size part of the value, and finally
     * reports the value to the menu service. An empty value, or a missing context, mode or preview
     * flow, changes nothing.
     */
    public void changedValue(String value, boolean callback) {
        if (value == null || "".equals(value)) {
            return;
        }
        if ((context == null) || (mode == null) || (mode.getPreviewFlow() == null)) {
            return;
        }
        if (callback) {
            setNativeCacheValue(value);
        }
        changedFromUser = true;
        String strSize = null;
        // A 90 fps value is passed whole, for example "1920x1080_90", while other values are cut
        // at the first underscore, so "1280x720_240" becomes "1280x720". The two 1080p values
        // therefore reach the callback as different strings.
        if (value.endsWith("_90")) {
            strSize = value;
        } else {
            int index = value.indexOf("_");
            if (index >= 0) {
                strSize = value.substring(0, index);
            }
        }
        // Blocks the preview flow's repeating request before the callbacks and the size change,
        // which ends with setVideoSize restarting the preview.
        mode.getPreviewFlow().blockSetRepeatingRequest(true);
        if (strSize != null) {
            defaultCallback.onPreChangeResolution(strSize, true);
        }
        setVideoSize(value);
        if (strSize != null) {
            defaultCallback.onPostChangeResolution(strSize, true);
        }
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1, /* sourceKey = */ "video_resolution_extension", value);
    }

    /**
     * Exposes one settings-menu element at the resolution rank, carrying the main item and its
     * second-level menu.
     */
    @Override
    public List<UiElement> getUiElements() {
        return Collections.singletonList((UiElement) new UiElementImpl(UiRankConstant.SettingsMenu.RESOLUTION.ordinal(),
                Location.SETTINGS_MENU, mainMenuItem, null, secondLevelMenu));
    }

    /**
     * Relies on preAttach having set currentData, whose value is read for the main item's title.
     * It then rebuilds the resolution and quality data, wires click handlers on both radio lists
     * and registers the slow motion listener.
     */
    @Override
    public void attach(Mode newMode) {
        isDetach = false;
        super.attach(newMode);
        mainMenuItem.setCurrentValue(videoSizeMap.get(currentData.sizeName));
        initResolutionData();
        initQualityData();
        updateSecondLevelMenu();
        if (radioListMenuResolution != null) {
            radioListMenuResolution.setData(resolutionMapList);
            radioListMenuResolution.update();
            radioListMenuResolution.setOnItemClickListener(new MenuItemLayout.OnItemClickListener() {
                @Override
                public boolean onClicked(int index, String itemKey) {
                    // A click on the key that was last applied returns at once.
                    if (itemKey != null && itemKey.equals(mResolutionValue)) {
                        return true;
                    }
                    mResolutionValue = itemKey;
                    // Runs the resolution callbacks before any mode-switch decision, so they fire
                    // even when the click only switches modes.
                    handleChangedValue(mResolutionValue, true);
                    //super slow motion does not allow to switch to slow motion mode
                    if (2 == index  && "super_slow_motion_resolution_extension".equals(functionConfiguration.name)) {
                        return true;
                    }
                    // A non-null target means the click crosses between slow motion and super slow
                    // motion. In that case the value is stored under the target mode's name, the
                    // item is checked, the mode group state is persisted and the mode switches.
                    // Otherwise the choice is applied in place.
                    String targetMode = switchTargetMode(itemKey);
                    mResolutionDisplay = itemKey;
                    if (targetMode != null) {
                        String resolutionVal = (String) resolutionMapList.get(index).get("value");
                        setNativeCacheValueForSlowMotion(resolutionVal, targetMode);
                        mainMenuItem.setCurrentValue(itemKey);
                        radioListMenuResolution.checkItem(index);
                        PreferencesUtil.persistModeGroupState(targetMode, context, false);
                        modeSwitchService.setCurrentMode(targetMode);
                        return true;
                    }
                    updateResolutionSelect(index, itemKey);
                    return true;
                }

            });
        }
        if (radioListMenuQuality != null) {
            radioListMenuQuality.setData(qualityList);
            radioListMenuQuality.update();
            radioListMenuQuality.setOnItemClickListener(new MenuItemLayout.OnItemClickListener() {
                @Override
                public boolean onClicked(int index, String itemKey) {
                    radioListMenuQuality.checkItem(index);
                    // Index 0 selects H.265 (encode code 5) and index 1 selects H.264 (code 2).
                    // setVideoEncode uses the code to pick the bit rate table.
                    if (index == 0) {
                        setNativeEncodeValue("H265");
                        currentEncode = 5;
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1, /* sourceKey = */ "video_encode_extension", "H265");
                    } else if (1 == index) {
                        setNativeEncodeValue("H264");
                        currentEncode = 2;
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1, /* sourceKey = */ "video_encode_extension", "H264");
                    }
                    setVideoEncode();
                    return true;
                }
            });
        }
        // Registers for changes from the two slow motion menus; detach removes the same listener
        // for the same keys.
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(
                    superSlowListener,
                    new String[]{"slow_motion_extension", "super_slow_motion_extension"});
        }
    }

    /**
     * Prepares what attach relies on, in this order: platform capabilities, the supported list,
     * the resolution callback, the pre-capture handler, the persisted value and its preview size,
     * and the encoder with its bit rate.
     */
    @Override
    public void preAttach(Mode newMode) {
        super.preAttach(newMode);
        // Both values must be set before init, because initVideoSizeMap and
        // setSupportedHighSpeedData branch on them.
        mIsSuperSlowMotionSupported = CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics());
        mHighestVideoFps = CameraUtil.getPlatformHighestFps(CameraUtil.getBackCameraCharacteristics());
        Log.begin(TAG, "InitCharacteristics");
        init(cameraService.getCameraCharacteristics());
        Log.end(TAG, "InitCharacteristics");
        defaultCallback = (ResolutionService.ResolutionCallback) platformService.getService(ResolutionService.class);
        // At rank 25, gives a recorder request the current profile and cancels the capture when no
        // resolution has been set. Requests without RecorderParams pass straight through.
        newMode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 25;
            }

            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                Object o = parameter.getExtraObject();
                if (o instanceof RecorderParams) {
                    if (currentData == null) {
                        Log.w(TAG, "video size is not set , no capture");
                        promise.cancel();
                        return;
                    }
                    ((RecorderParams) o).setProfile(currentData.profile);
                }
                promise.done();
            }
        });
        Log.end(TAG, "setVideoSize");
        // Reading the stored value also sets mResolutionDisplay via getDefaultValue, which
        // switchTargetMode needs on the first click.
        String persistedValue = getNativeCacheValue();
        mResolutionValue = persistedValue;
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(2, /* sourceKey = */ "video_resolution_extension", persistedValue);
        // This extra callback pair runs only with 90 fps support and a non-empty list, and it
        // passes the whole value rather than just the size.
        if (filteredSupportList.size() > 0) {
            if (is90fpsSupported(cameraService.getCameraCharacteristics())) {
                defaultCallback.onPreChangeResolution(persistedValue, false);
                defaultCallback.onPostChangeResolution(persistedValue, false);
            }
        }
        // Notifies the callbacks with the size part and callback false. The value is not written
        // back, since it was just read from storage.
        handleChangedValue(mResolutionValue, false);
        if ((context != null) && (mResolutionValue != null)) {
            setVideoSize(mResolutionValue);
        }
        // currentResolution is the key into the bit rate tables, and setVideoEncode also derives
        // its frame rate from it.
        currentResolution = getNativeCacheValue();
        //init video encode config
        String encodeType = getNativeEncodeValue();
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(2, /* sourceKey = */ "video_encode_extension", encodeType);
        // Any stored encode value other than H265 or H264 leaves currentEncode as it was.
        if ("H265".equals(encodeType)) {
            currentEncode = 5;
        } else if ("H264".equals(encodeType)) {
            currentEncode = 2;
        }
        setVideoEncode();
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        initViews();
    }

    /**
     * Returns the name of the mode a click should switch to, or null to stay. On a 240 fps
     * platform it switches only between 960 fps and 1080p120 or 720p240, judged from the current
     * title. On a 120 fps platform only the clicked title counts: 480 fps leads to super slow
     * motion, and 720p120 or 1080p120 lead to slow motion.
     */
    private String switchTargetMode(String value) {
        if (!mIsSuperSlowMotionSupported) {
            return null;
        }
        if (240 == mHighestVideoFps) {
            if ((mResolutionDisplay.equals(mResolutionDisplay1080p120fps)
                    || mResolutionDisplay.equals(mResolutionDisplay720p240fps)) && value.equals(mResolutionDisplay720p960fps)) {
                return "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
            } else if (mResolutionDisplay.equals(mResolutionDisplay720p960fps)
                    && (value.equals(mResolutionDisplay1080p120fps) || value.equals(mResolutionDisplay720p240fps))) {
                return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
            }
        } else if (120 == mHighestVideoFps) {
            if (value.equals(mResolutionDisplay720p480fps)) {
                return "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
            } else if (value.equals(mResolutionDisplay720p120fps) || value.equals(mResolutionDisplay1080p120fps)) {
                return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
            }
        }
        return null;
    }

    /**
     * Applies item index in place: it sets the title and check mark, applies the item's value, and
     * persists it only when the checked item changed. It then refreshes currentResolution and the
     * encoder parameters. Example: re-clicking the already checked index 1 reapplies its value
     * without writing preferences.
     */
    private void updateResolutionSelect(int index, String itemKey) {
        int oldCheckedItem = radioListMenuResolution.getCheckedItem();
        mainMenuItem.setCurrentValue(itemKey);
        radioListMenuResolution.checkItem(index);
        String val = (String) resolutionMapList.get(index).get("value");
        changedValue(val, oldCheckedItem != index);
        currentResolution = val;
        setVideoEncode();
    }

    /**
     * Writes value under the preference name of the extension the target mode uses, so that
     * instance reads it after the switch. Nothing is written when persistence is off, and a target
     * that is neither known mode leaves the name null.
     */
    private void setNativeCacheValueForSlowMotion(String value, String targetMode) {
        if ("persist_never".equals(functionConfiguration.persistType)) {
            return;
        }
        String functionConfigurationName = null;
        if (targetMode.equals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
            functionConfigurationName = "super_slow_motion_resolution_extension";
        } else if (targetMode.equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode")) {
            functionConfigurationName = "high_speed_video_resolution_extension";
        }
        PreferencesUtil.writeString(preferences,
                functionConfiguration.persistType,
                functionConfiguration.distinguishMode ? PreferencesUtil.getPersistNameByMode(functionConfigurationName, currentEntryType) : functionConfigurationName,
                functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType,
                value);
    }

    /**
     * Called when the extension is unbound
     */
    @Override
    public void detach() {
        // Unregisters from the bus and removes the listener added in attach before the base class
        // detaches.
        isDetach = true;
        bus.unregister(this);
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(
                    superSlowListener,
                    new String[]{"slow_motion_extension", "super_slow_motion_extension"});
        }
        super.detach();
    }

    /**
     * Returns null instead of throwing when the platform has no profile for this camera and
     * quality. Callers either log and drop such entries or keep them with a null profile.
     */
    protected CamcorderProfile getCamcorderProfile(int camerSign, int profileQuality) {
        CamcorderProfile profile = null;
        try {
            profile = CamcorderProfile.get(camerSign, profileQuality);
        } catch (Exception e) {
            Log.e(TAG, "CamcorderProfile.get throw exception: " + e.getMessage());
        }
        return profile;
    }

    /**
     * Builds the supported list only once. When the vendor frame rate list contains 90, the 90 fps
     * entry goes in first with whatever profile the lookup returns. initVideoSizeMap then adds and
     * sorts the rest, and the preview output sizes are read last.
     */
    private void init(SilentCameraCharacteristics chars) {
        if (highSpeedDatas.size() > 0) {
            return;
        }
        if (is90fpsSupported(cameraService.getCameraCharacteristics())) {
            HighSpeedData data_90fps = sHighSpeedData[0];
            data_90fps.profile = getCamcorderProfile(Integer.parseInt(ConstantValue.CAMERA_BACK_NAME), data_90fps.profileName);
            highSpeedDatas.add(data_90fps);
        }
        initVideoSizeMap();
        StreamConfigurationMap configs = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        cameraPreviewSupports = configs.getOutputSizes(SurfaceHolder.class);
        Log.d(TAG, "filtered supports: " + filteredSupportList.toString());
    }

    /**
     * Uses the same size extraction as changedValue but only notifies the resolution callback,
     * passing callback through. It neither persists the value, blocks the preview nor changes the
     * size; value must not be null.
     */
    private void handleChangedValue(String value, boolean callback) {
        if (context == null) {
            return;
        }
        changedFromUser = true;
        String strSize = null;
        if (value.endsWith("_90")) {
            strSize = value;
        } else {
            int index = value.indexOf("_");
            if (index >= 0) {
                strSize = value.substring(0, index);
            }
        }
        if (strSize != null) {
            defaultCallback.onPreChangeResolution(strSize, callback);
        }
        if (strSize != null) {
            defaultCallback.onPostChangeResolution(strSize, callback);
        }
    }

    /**
     * Resolves the value into currentData, sets the closest preview size on the preview flow and
     * restarts it. An unknown value sets currentData to null and stops there.
     */
    private void setVideoSize(String value) {
        currentData = convertValueToHighSpeedData(value);
        if (currentData == null) {
            return;
        }
        Log.i(TAG, "setVideoSize : " + value + ", with currentData : " + currentData);
        Size previewSize = getOptimalVideoPreviewSize(currentData.size);
        if (previewSize == null) {
            return;
        }
        if (mode != null) {
            mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, previewSize);
            mode.getPreviewFlow().restart();
        }
    }

    /**
     * Splits at the first underscore into size and rate, so "1280x720_960" becomes 1280x720 and
     * 960, and looks up the matching entry. A value without an underscore gives null, and a
     * non-numeric rate makes parseInt throw.
     */
    private HighSpeedData convertValueToHighSpeedData(String value) {
        Log.d(TAG, "convertValueToHighSpeedData " + " value = " + value);
        if (value == null) {
            return null;
        }
        int index = value.indexOf("_");
        Log.d(TAG, "convertValueToHighSpeedData " + " index = " + index);
        if (index < 0) {
            return null;
        }
        String strSize = value.substring(0, index);
        String strFps = value.substring(index + 1, value.length());
        Size size = SizeUtil.convertSizeStringToSize(strSize);
        int fps = Integer.parseInt(strFps);
        return getMatchSpeedData(size, fps);
    }

    /**
     * Picks the preview size nearest the video size. A candidate replaces the current best only
     * when neither its height nor its width is farther away, and ties go to the later size.
     * Example for 1280x720 with candidates 1920x1080 then 1280x720: the second wins, because both
     * of its distances are zero.
     */
    private Size getOptimalVideoPreviewSize(Size videoSize) {
        if (cameraPreviewSupports == null || videoSize == null) {
            return null;
        }

        Size resultSize = null;
        //upper bound for the preview height
        int maxWidth = 65536;

        for (Size size : cameraPreviewSupports) {
            if (size.getHeight() > maxWidth) {
                continue;
            }

            if (resultSize == null) {
                resultSize = size;
            } else {
                if ((Math.abs(size.getHeight() - videoSize.getHeight()) <= Math.abs(resultSize.getHeight() - videoSize.getHeight())
                        && (Math.abs(size.getWidth() - videoSize.getWidth()) <= Math.abs(resultSize.getWidth() - videoSize.getWidth())))) {
                    resultSize = size;
                }
            }
        }

        Log.i(TAG, "optimal video preview size = " + (resultSize == null ? "null" : (resultSize.getWidth() + "x" + resultSize.getHeight())));
        return resultSize;
    }

    /**
     * @return the default resolution value
     */
    private String getDefaultValue() {
        // Returns the default value and sets mResolutionDisplay to its title. The super slow
        // motion instance gets its 480 or 960 fps value; any other instance gets the first
        // 1920x1080 entry at 90 or 120 fps in list order, else the first entry. The list must be
        // non-empty when that last step is reached.
        if ("super_slow_motion_resolution_extension".equals(functionConfiguration.name)) {
            if (120 == mHighestVideoFps) {
                mResolutionDisplay = mResolutionDisplay720p480fps;
                return "1280x720_480";
            } else if (240 == mHighestVideoFps) {
                mResolutionDisplay = mResolutionDisplay720p960fps;
                return "1280x720_960";
            }
        }
        // Because the list is sorted by rank, 1080p at 120 fps (rank 1) is found before 90 fps
        // (rank 2) when both are present.
        int sizeValue = highSpeedDatas.size();
        for (int i = 0; i < sizeValue; i++) {
            if (highSpeedDatas.get(i).sizeName.equals("1920x1080_90")) {
                mResolutionDisplay = mResolutionDisplay1080p90fps;
                return "1920x1080_90";
            } else if (highSpeedDatas.get(i).sizeName.equals(("1920x1080_120"))) {
                mResolutionDisplay = mResolutionDisplay1080p120fps;
                return "1920x1080_120";
            }
        }
        mResolutionDisplay = videoSizeMap.get(highSpeedDatas.get(0).sizeName);
        return highSpeedDatas.get(0).sizeName;
    }

    /**
     * One selectable high-speed mode. profile starts null and is filled only when the entry is
     * matched or added.
     */
    protected static class HighSpeedData {
        Size size;
        String sizeName;
        int fps;
        int profileName;
        CamcorderProfile profile;
        int rank;

        HighSpeedData(Size size, String sizeName, int fps, int profileName, int rank) {
            this.size = size;
            this.sizeName = sizeName;
            this.fps = fps;
            this.profileName = profileName;
            this.rank = rank;
        }
    }

    /**
     * Sends the current size, encode code, frame rate derived from currentResolution, and bit rate
     * to the capture flow. A resolution missing from the chosen table, or an encode code other
     * than 5 or 2, sends a bit rate of 0. Example: H.264 with "1280x720_240" sends 40000000.
     * Nothing is sent without a mode or currentData.
     */
    private void setVideoEncode() {
        if (mode != null) {
            int currentBitRate = 0;
            int currentFps = SizeUtil.convertSizeStringToFps(currentResolution);
            if (currentEncode == 5) {
                if (mBitRateList265.containsKey(currentResolution)) {
                    currentBitRate = mBitRateList265.get(currentResolution);
                }

            } else if (currentEncode == 2) {
                if (mBitRateList264.containsKey(currentResolution)) {
                    currentBitRate = mBitRateList264.get(currentResolution);
                }
            }
            if (currentData == null) {
                return;
            }
            mode.getCaptureFlow().updateVideoParameters(currentData.size, currentEncode, currentFps, currentBitRate, true);
        }
    }
}
