/*
 * Builds the slow-motion video choices a camera offers and names each one "WIDTHxHEIGHT_FPS". It
 * also picks the default choice and finds the CamcorderProfile behind a given size. init runs
 * getSupports on the environment's characteristics. getSupports either reads the mode array from
 * CameraMtkUtil.getAvailableSmvrModes, or walks the stream configuration's fixed high-speed ranges
 * against a static table, adds super-slow-motion entries according to the platform's highest fps,
 * and sorts everything by rank. The matched HighSpeedData list is kept for getProfile, the names
 * become supportValues, and init also splits them into a resolution-to-fps map, so the other
 * getters expect init to have run first.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.belmetra.CameraLogHelper;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import mivovia.material.HwCameraAdapterWrap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class SlowMotionResolutionSupport implements FunctionInterface.SupportInterface {
    private static final int SIZE_1080P_WIDTH = 1920;
    private static final int SIZE_1080P_HEIGHT = 1080;
    private static final int SIZE_720P_WIDTH = 1280;
    private static final int SIZE_720P_HEIGHT = 720;
    /**
     * Lists are sorted by ascending rank, so 1080p at 120 fps (rank 1) comes before 1080p at 90
     * (2), then 720p at 240 (3). Several entries reuse rank 2 or 6, and equal ranks keep their
     * insertion order because List.sort is stable.
     */
    private static final int RANK_720P_240FPS = 3;
    private static final int RANK_720P_120FPS = 4;
    private static final int RANK_480P_120FPS = 5;
    private static final int RANK_720P_480FPS = 6;
    private static final int RANK_720P_960FPS = 7;
    private static final int RANK_720P_1920FPS = 8;
    private static final int RANK_720P_3840FPS = 9;
    private static final int RANK_720P_7680FPS = 10;
    private static final int RANK_1080P_90FPS = 2;
    private static final int RANK_1080P_120FPS = 1;
    private static final String SIZE_NAME_1080P_90FPS = "1920x1080_90";
    private static final String SIZE_NAME_1080P_120FPS = "1920x1080_120";
    private static final String SIZE_NAME_1080P_240FPS = "1920x1080_240";
    private static final String SIZE_NAME_1080P_960FPS = "1920x1080_960";
    private static final String SIZE_NAME_1080P_480FPS = "1920x1080_480";
    private static final String SIZE_NAME_720P_240FPS = "1280x720_240";
    private static final String SIZE_NAME_720P_120FPS = "1280x720_120";
    private static final String SIZE_NAME_480P_120FPS = "640x480_120";
    private static final String SIZE_NAME_720P_480FPS = "1280x720_480";
    private static final String SIZE_NAME_720P_960FPS = "1280x720_960";
    private static final String SIZE_NAME_720P_1920FPS = "1280x720_1920";
    private static final String SIZE_NAME_720P_3840FPS = "1280x720_3840";
    private static final String SIZE_NAME_720P_7680FPS = "1280x720_7680";
    /**
     * Threshold that getDefaultValue compares the default back slow-motion fps against;
     * getMatchSpeedData also uses it for its first fallback.
     */
    private static final int SUPER_SLOW_MOTION_480FPS = 480;

    /**
     * Initial capacities only; the lists and map grow as needed.
     */
    private static final int DEFAULT_LIST_SIZE = 6;
    private static final int DEFAULT_MAP_SIZE = 2;

    /**
     * getMatchSpeedData returns the first row whose pixel area and fps match.
     * getMtkSlowMotionSupports compares width, height and fps exactly. getSupports takes index 0
     * (1080p at 90) and index 1 (1080p at 120) directly, so reordering changes those picks. Rows
     * are shared static objects whose profile field is written during lookups, so the last value
     * stored is seen by every list holding that row.
     */
    private static final HighSpeedData[] SLOW_MOTION_SPEED_DATAS = {
            new HighSpeedData(new Size(SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT), SIZE_NAME_1080P_90FPS, 90, CamcorderProfile.QUALITY_1080P, RANK_1080P_90FPS),
            new HighSpeedData(new Size(SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT), SIZE_NAME_1080P_120FPS, 120, CamcorderProfile.QUALITY_HIGH_SPEED_1080P, RANK_1080P_120FPS),
            new HighSpeedData(new Size(SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT), SIZE_NAME_1080P_240FPS, 240, CamcorderProfile.QUALITY_HIGH_SPEED_1080P, RANK_1080P_90FPS),
            new HighSpeedData(new Size(SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT), SIZE_NAME_1080P_960FPS, 960, CamcorderProfile.QUALITY_HIGH_SPEED_1080P, RANK_1080P_90FPS),
            new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT), SIZE_NAME_720P_7680FPS, 7680, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_7680FPS),
            new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT), SIZE_NAME_720P_1920FPS, 1920, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_1920FPS),
            new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT), SIZE_NAME_720P_3840FPS, 3840, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_3840FPS),
            new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT), SIZE_NAME_720P_240FPS, 240, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_240FPS),
            new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT), SIZE_NAME_720P_120FPS, 120, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_120FPS),
            new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT), SIZE_NAME_720P_480FPS, 480, CamcorderProfile.QUALITY_720P, RANK_720P_480FPS),
            new HighSpeedData(new Size(640, 480), SIZE_NAME_480P_120FPS, 120, CamcorderProfile.QUALITY_HIGH_SPEED_480P, RANK_480P_120FPS)
    };

    /**
     * The super-slow-motion handlers append these standalone entries directly, without the
     * stream-configuration match. Each one is a separate object from any table row that carries
     * the same name.
     */
    private static final HighSpeedData SUPER_SLOW_MOTION_1080_960_FPS_DATA = new HighSpeedData(new Size(SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT),
            SIZE_NAME_1080P_960FPS, 960, CamcorderProfile.QUALITY_HIGH_SPEED_1080P, RANK_1080P_90FPS);

    private static final HighSpeedData SUPER_SLOW_MOTION_720_1920_FPS_DATA = new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT),
            SIZE_NAME_720P_1920FPS, 1920, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_1920FPS);
    private static final HighSpeedData SUPER_SLOW_MOTION_720_3840_FPS_DATA = new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT),
            SIZE_NAME_720P_3840FPS, 3840, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_3840FPS);
    private static final HighSpeedData SUPER_SLOW_MOTION_720_7680_FPS_DATA = new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT),
            SIZE_NAME_720P_7680FPS, 7680, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_7680FPS);

    private static final HighSpeedData SUPER_SLOW_MOTION_960_FPS_DATA = new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT),
            SIZE_NAME_720P_960FPS, 960, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_960FPS);
    private static final HighSpeedData SUPER_SLOW_MOTION_480_FPS_DATA = new HighSpeedData(new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT),
            SIZE_NAME_720P_480FPS, 480, CamcorderProfile.QUALITY_HIGH_SPEED_720P, RANK_720P_480FPS);
    private static final HighSpeedData SUPER_SLOW_MOTION_1080_480_FPS_DATA = new HighSpeedData(new Size(SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT),
            SIZE_NAME_1080P_480FPS, 480, CamcorderProfile.QUALITY_HIGH_SPEED_1080P, RANK_720P_480FPS);

    private static final String TAG = "SlowMotionResolutionSupport";
    /**
     * Set in init before getSupports runs, because getSupports, getDefaultValue and the
     * one-argument getDefaultResolution all read it.
     */
    private FunctionEnvironmentInterface env;
    /**
     * The entries behind the last getSupports result. getProfile searches this list; it stays null
     * until getSupports stores one.
     */
    private List<HighSpeedData> speedDataLists;
    /**
     * Names produced by getSupports during init, already in rank order; getDefaultValue and
     * getSupportValues read them.
     */
    private List<String> supportValues;
    /**
     * Resolution parts of supportValues in first-seen order, without repeats; init clears and
     * refills it.
     */
    private List<String> supportValuesWithoutFps = new ArrayList<>(DEFAULT_LIST_SIZE);
    private HashMap<String, List<String>> supportValueMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * profileName holds a CamcorderProfile quality constant that is passed to
     * CamcorderProfile.get. profile starts null and is filled by whichever method looks the entry
     * up.
     */
    protected static class HighSpeedData {
        Size size;
        String sizeName;
        int fps;
        int profileName;
        int rank;
        CamcorderProfile profile;

        HighSpeedData(Size size, String sizeName, int fps, int profileName, int rank) {
            this.size = size;
            this.sizeName = sizeName;
            this.fps = fps;
            this.profileName = profileName;
            this.rank = rank;
        }
    }

    /**
     * Resolves the profile through the back camera id and stores it on the entry. Unlike
     * addHighSpeedList, the entry is appended even when no profile is found, so getProfile can
     * later return null for its size.
     */
    private void addHighSpeedData(List<HighSpeedData> highSpeedDataLists, HighSpeedData highSpeedData) {
        CamcorderProfile profile = getCamcorderProfile(HwCameraAdapterWrap.getCameraAbility().getBackCameraId(), highSpeedData.profileName);
        if (profile == null) {
            Log.error(TAG, "no profile support for " + highSpeedData.size.toString() + ", fps : " + highSpeedData.fps);
        }
        highSpeedData.profile = profile;
        highSpeedDataLists.add(highSpeedData);
    }

    /**
     * Returns a new list of matched entries, each kept only if a profile exists for it. For
     * example, size 1280x720 with ranges [30,240] and [240,240] considers only the second range,
     * matches the 1280x720_240 row and resolves QUALITY_HIGH_SPEED_720P.
     */
    private List<HighSpeedData> addHighSpeedList(StreamConfigurationMap streamConfigurationMap) {
        CamcorderProfile profile;
        List<HighSpeedData> highSpeedDataLists = new ArrayList<>(DEFAULT_LIST_SIZE + 4);
        Size[] sizes = streamConfigurationMap.getHighSpeedVideoSizes();
        if (sizes.length == 0) {
            Log.warn(TAG, "get getHighSpeedVideoSizes is null array");
            return highSpeedDataLists;
        }
        for (Size size : sizes) {
            Range<Integer>[] ranges = streamConfigurationMap.getHighSpeedVideoFpsRangesFor(size);
            if (ranges.length == 0) {
                continue;
            }
            for (Range<Integer> range : ranges) {
                // only fixed fps ranges are used
                if (!range.getLower().equals(range.getUpper())) {
                    continue;
                }
                Log.info(TAG, "high speed available size and ranges : "
                        + size.toString() + ", [" + range.getLower() + ", " + range.getUpper() + "]");
                // Matching goes by pixel area, so a size reported as 1080x1920 also matches the
                // 1920x1080 rows; a null result drops the pair.
                HighSpeedData data = getMatchSpeedData(size, range.getUpper());
                if (data != null) {
                    // Here the camera id comes from parsing the back camera name, not from
                    // getBackCameraId as in addHighSpeedData. A pair with no profile is skipped
                    // instead of being added.
                    profile = getCamcorderProfile(SecurityUtil.parseInt(HwCameraAdapterWrap.getCameraAbility().getBackCameraName()), data.profileName);
                    if (profile == null) {
                        Log.error(TAG, "no profile support for " + size.toString() + ", fps : " + data.fps);
                        continue;
                    }
                    data.profile = profile;
                    highSpeedDataLists.add(data);
                }
            }
        }
        return highSpeedDataLists;
    }

    /**
     * Any exception from CamcorderProfile.get is logged and becomes null, so callers need only a
     * null check.
     */
    private CamcorderProfile getCamcorderProfile(int cameraId, int profileName) {
        CamcorderProfile profile = null;
        try {
            profile = CamcorderProfile.get(cameraId, profileName);
        } catch (Exception e) {
            CameraLogHelper.logException(e, new StringBuilder("CamcorderProfile.get throw exception: "), TAG);
        }
        return profile;
    }

    /**
     * Reads the mode name from env, so this needs init to have set it.
     */
    private String getDefaultResolution(List<String> supports) {
        String modeName = env.getModeName();
        return getDefaultResolution(supports, modeName);
    }

    /**
     * Scans the table first, then two standalone fallbacks, and returns null when nothing fits.
     * Callers treat null as "no entry for this pair".
     */
    private HighSpeedData getMatchSpeedData(Size size, int fps) {
        Log.debug(TAG, "getMatchSpeedData size = " + size + " fps = " + fps);
        if (size == null) {
            return null;
        }
        for (HighSpeedData data : SLOW_MOTION_SPEED_DATAS) {
            int areaMap = data.size.getHeight() * data.size.getWidth();
            int areaSize = size.getHeight() * size.getWidth();
            if (areaMap == areaSize) {
                if (data.fps == fps) {
                    Log.debug(TAG, "getMatchSpeedData data = " + data);
                    return data;
                }
            }
        }
        if (fps == SUPER_SLOW_MOTION_480FPS) {
            int areaMap = SUPER_SLOW_MOTION_480_FPS_DATA.size.getHeight() * SUPER_SLOW_MOTION_480_FPS_DATA.size.getWidth();
            int areaSize = size.getHeight() * size.getWidth();
            if (areaMap == areaSize) {
                Log.debug(TAG, "getMatchSpeedData SUPER_SLOW_MOTION_480_FPS_DATA = " + SUPER_SLOW_MOTION_480_FPS_DATA.size.toString());
                return SUPER_SLOW_MOTION_480_FPS_DATA;
            }
        }

        // The table has no 720p row at 960 fps, so a 1280x720 size reporting 960 reaches this
        // branch and gets the standalone 720p 960 entry with rank 7.
        if (fps == 960) {
            int areaMap = SUPER_SLOW_MOTION_960_FPS_DATA.size.getHeight() * SUPER_SLOW_MOTION_960_FPS_DATA.size.getWidth();
            int areaSize = size.getHeight() * size.getWidth();
            if (areaMap == areaSize) {
                Log.debug(TAG, "getMatchSpeedData SUPER_SLOW_MOTION_960_FPS_DATA = " + SUPER_SLOW_MOTION_960_FPS_DATA.size.toString());
                return SUPER_SLOW_MOTION_960_FPS_DATA;
            }
        }

        return null;
    }

    /**
     * getSupports uses this path instead of the stream configuration when
     * Util.isMtkSlowMotionAlgoArch2() holds. An absent array returns an empty list and leaves
     * speedDataLists as it was. Profiles are not resolved here, so entries keep whatever profile
     * earlier lookups stored.
     */
    private List<String> getMtkSlowMotionSupports(SilentCameraCharacteristics characteristics) {
        List<String> supports = new ArrayList<>();
        Optional<int[]> optional = CameraMtkUtil.getAvailableSmvrModes(characteristics);
        if (!optional.isPresent()) {
            return supports;
        }
        int[] availableSmvrModes = optional.get();
        ArrayList<HighSpeedData> mtkSpeedDataList = new ArrayList<>();
        // each mode takes four values: width, height, fps and one more
        for (int i = 0; i < availableSmvrModes.length; i += 4) {
            for (HighSpeedData data : SLOW_MOTION_SPEED_DATAS) {
                // Exact match on width, height and fps; the fourth value of each group is not
                // read. Groups (1920,1080,120,x) and (1280,720,240,x) give ranks 1 and 3, so the
                // result is ["1920x1080_120", "1280x720_240"].
                if ((availableSmvrModes[i + 0] == data.size.getWidth()) &&
                        (availableSmvrModes[i + 1] == data.size.getHeight()) &&
                        (availableSmvrModes[i + 2] == data.fps)) {
                    mtkSpeedDataList.add(data);
                }
            }
        }
        if (mtkSpeedDataList.size() >= 2) {
            mtkSpeedDataList.sort(Comparator.comparingInt(data -> data.rank));
        }

        for (HighSpeedData data : mtkSpeedDataList) {
            supports.add(data.sizeName);
        }
        Log.debug(TAG, "Mtk slow motion support resolutions: " + supports.toString());
        speedDataLists = mtkSpeedDataList;
        return supports;
    }

    /**
     * Chooses 1080p at 960 when the list offers it, otherwise 720p at 960. On a back camera
     * without slow-motion 2, a platform maximum of 120 fps picks 720p at 480 instead. Any other
     * maximum returns "", which tells getDefaultResolution to fall through to its generic rules.
     */
    private String getSuperSlowMotionDefaultResolution(List<String> supports) {
        if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            if (supports == null || !supports.contains("1920x1080_960")) {
                return "1280x720_960";
            } else {
                Log.debug(TAG, "getDefaultResolution: 1080p960fps " + "1920x1080_960");
                return "1920x1080_960";
            }
        }
        int highestVideoFps = CameraUtil.getPlatformHighestFps(CameraUtil.getBackCameraCharacteristics());
        IntLog.debugInt("highestVideoFps = ", highestVideoFps, TAG);
        if (120 == highestVideoFps) {
            return SIZE_NAME_720P_480FPS;
        } else if (240 == highestVideoFps) {
            if (supports == null || !supports.contains("1920x1080_960")) {
                return "1280x720_960";
            } else {
                Log.debug(TAG, "getDefaultResolution: 1080p960fps " + "1920x1080_960");
                return "1920x1080_960";
            }
        } else {
            // ignore other case
            Log.debug(TAG, "Ignore this case.");
            return "";
        }
    }

    /**
     * Removal needs more than one entry and matches any 1280x720 entry, whatever its fps. For
     * example, [1920x1080_90, 1280x720_240, 1280x720_120] becomes [1920x1080_90, 1280x720_120,
     * 1280x720_480]; getSupports then sorts this by rank.
     */
    private void handle120FpsCase(List<HighSpeedData> highSpeedDataLists) {
        int size = highSpeedDataLists.size();
        // if there is more than one entry, remove the first 720p one, then add 1280x720_480
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                if (highSpeedDataLists.get(i).size.equals((SUPER_SLOW_MOTION_480_FPS_DATA.size))) {
                    highSpeedDataLists.remove(i);
                    break;
                }
            }
        }
        addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_480_FPS_DATA);
    }

    private void handle240FpsCase(SilentCameraCharacteristics characteristics, List<HighSpeedData> highSpeedDataLists) {
        if (CameraUtil.isSlowMotion2Support(characteristics)) {
            handleSuperSlowMotion2Case(characteristics, highSpeedDataLists);
        } else {
            handleSuperSlowMotionCase(highSpeedDataLists);
        }
    }

    /**
     * Each capability check adds one standalone entry, and the order of these adds only matters
     * among equal ranks. For example, 1080p at 480 and 720p at 480 both have rank 6. Adding the
     * same name twice is possible if stream matching already produced it.
     */
    private void handleSuperSlowMotion2Case(SilentCameraCharacteristics characteristics, List<HighSpeedData> highSpeedDataLists) {
        if (isContain1080P240Fps(highSpeedDataLists)) {
            remove720P240FpsSize(highSpeedDataLists);
        }

        if (CameraUtil.isSlowMotionSupportResolution(characteristics, 1920, 1080, 480)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_1080_480_FPS_DATA);
            Log.debug(TAG, "handle240FpsCase: 1080p480");
        }

        if (CameraUtil.isSlowMotionSupportResolution(characteristics, 1280, 720, 960)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_960_FPS_DATA);
            Log.debug(TAG, "handle240FpsCase: 720p960");
        }

        if (CameraUtil.isSlowMotionSupportResolution(characteristics, 1920, 1080, 960)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_1080_960_FPS_DATA);
            Log.debug(TAG, "handle240FpsCase: 1080p960");
        }

        if (CameraUtil.isSlowMotionSupportResolution(characteristics, 1280, 720, 1920)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_720_1920_FPS_DATA);
            Log.debug(TAG, "handle240FpsCase: 720p1920");
        }

        if (CameraUtil.isSlowMotionSupportResolution(characteristics, 1280, 720, 3840)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_720_3840_FPS_DATA);
            Log.debug(TAG, "handle240FpsCase: 720p3840");
        }

        if (CameraUtil.isSlowMotionSupportResolution(characteristics, 1280, 720, 7680)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_720_7680_FPS_DATA);
            Log.debug(TAG, "handle240FpsCase: 720p7680");
        }

    }

    /**
     * Without a 1080p 240 entry, the device gets 720p at 960. With one, it trades its 720p 240
     * entry for 1080p at 960.
     */
    private void handleSuperSlowMotionCase(List<HighSpeedData> highSpeedDataLists) {
        if (highSpeedDataLists.size() < 1 || !isContain1080P240Fps(highSpeedDataLists)) {
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_960_FPS_DATA);
        } else {
            Log.debug(TAG, "handle240FpsCase: 1080P 960FPS");
            remove720P240FpsSize(highSpeedDataLists);
            addHighSpeedData(highSpeedDataLists, SUPER_SLOW_MOTION_1080_960_FPS_DATA);
        }
    }

    /**
     * Only width and fps are tested, so any 1920-wide entry at 240 fps counts; null elements are
     * skipped.
     */
    private boolean isContain1080P240Fps(List<HighSpeedData> highSpeedDataLists) {
        for (int i = 0; i < highSpeedDataLists.size(); i++) {
            HighSpeedData highSpeedData = highSpeedDataLists.get(i);
            if ((highSpeedData != null) && (highSpeedData.fps == 240) && highSpeedData.size.getWidth() == SIZE_1080P_WIDTH) {
                Log.debug(TAG, "isContain1080P240Fps: true!");
                return true;
            }
        }
        Log.debug(TAG, "isContain1080P240Fps: false!");
        return false;
    }

    /**
     * Removes at most the first 1280x720 entry at 240 fps and returns at once, so the shifted
     * indexes are never read. A list holding a single entry is left untouched, even when that
     * entry is 720p at 240.
     */
    private void remove720P240FpsSize(List<HighSpeedData> highSpeedDataLists) {
        boolean isSuccess = false;

        int size = highSpeedDataLists.size();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                if ((new Size(SIZE_720P_WIDTH, SIZE_720P_HEIGHT).equals(highSpeedDataLists.get(i).size)
                        && highSpeedDataLists.get(i).fps == 240)) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                if (isSuccess) {
                    highSpeedDataLists.remove(i);
                    IntLog.debugInt("remove720P240FpsSize success 1280x720_240, index: ", i, TAG);
                    return;
                }
            }
        }
    }

    /**
     * Fills the caller's list in place. Every early return leaves whatever getSupports already put
     * there, such as the 90 fps entry.
     */
    private void setSupportedHighSpeedData(SilentCameraCharacteristics characteristics, List<HighSpeedData> highSpeedDataLists) {
        if (characteristics == null) {
            Log.error(TAG, "setSupportedHighSpeedData, Characteristic is null.");
            return;
        }
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            Log.warn(TAG, "get StreamConfigurationMap is null");
            return;
        }
        if (streamConfigurationMap.getHighSpeedVideoSizes().length == 0) {
            Log.warn(TAG, "get getHighSpeedVideoSizes is null array");
            return;
        }
        // addHighSpeedList returns a fresh list, so the entries are appended after any 90 fps
        // entry already present; the final order comes from the rank sort in getSupports.
        highSpeedDataLists.addAll(addHighSpeedList(streamConfigurationMap));
        // front camera that has 1080p240fps: drop 720p240fps
        if (CameraUtil.isFrontCamera(characteristics)
                && CameraUtil.isFrontSlowMotionSupport()
                && isContain1080P240Fps(highSpeedDataLists)) {
            Log.debug(TAG, "remove front 720p240fps for cts!");
            remove720P240FpsSize(highSpeedDataLists);
        }

        // 超级慢动作的设备，根据设备不同，分别添加上对应的规格
        if (CameraUtil.isSuperSlowMotionSupported(characteristics)) {
            // Only platform maxima of exactly 120 or 240 add entries; any other value leaves the
            // list as stream matching built it.
            int highestVideoFps = CameraUtil.getPlatformHighestFps(characteristics);
            IntLog.debugInt("setSupportedHighSpeedData: ", highestVideoFps, TAG);
            if (120 == highestVideoFps) {
                handle120FpsCase(highSpeedDataLists);
            } else if (240 == highestVideoFps) {
                handle240FpsCase(characteristics, highSpeedDataLists);
            } else {
                // ignore other case
                Log.debug(TAG, "setSupportedHighSpeedData: ignore other case.");
            }
        }
    }

    /**
     * Tries three steps in order: the mode's configured default if the list offers it, then the
     * super-slow-motion rule for that mode name, then the generic rules below. A null or empty
     * list ends with "".
     */
    public String getDefaultResolution(List<String> supports, String modeName) {
        String defaultResolution = CameraResolutionUtil.getDefaultResolutionByMode(modeName, false);
        if (defaultResolution != null && supports != null && supports.contains(defaultResolution)) {
            return defaultResolution;
        }
        if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
            String result = getSuperSlowMotionDefaultResolution(supports);
            if (!StringUtil.isEmptyString(result)) {
                return result;
            }
        }
        // With a 240 option, the first 240 item in list order wins: [1920x1080_120, 1280x720_240]
        // gives 1280x720_240. Otherwise the first 1080p item at 90 or 120 wins: [1280x720_120,
        // 1920x1080_90] gives 1920x1080_90. With neither, the first item is returned:
        // [1280x720_120, 640x480_120] gives 1280x720_120.
        if (supports != null && supports.size() > 0) {
            boolean isContain240fps = supports.contains(SIZE_NAME_1080P_240FPS) || supports.contains(SIZE_NAME_720P_240FPS);
            for (String item : supports) {
                if (isContain240fps) {
                    if (SIZE_NAME_1080P_240FPS.equals(item) || SIZE_NAME_720P_240FPS.equals(item)) {
                        return item;
                    }
                } else {
                    if (SIZE_NAME_1080P_90FPS.equals(item)) {
                        return SIZE_NAME_1080P_90FPS;
                    }
                    if (SIZE_NAME_1080P_120FPS.equals(item)) {
                        return SIZE_NAME_1080P_120FPS;
                    }
                }
            }
            // return the first one as default resolution
            return supports.get(0);
        }

        return "";
    }

    @Override
    @NonNull
    public String getDefaultValue() {
        // The checks run in order and the first that holds decides; several of them return 1080p
        // at 120 without consulting supportValues.
        if (CameraUtil.isFrontSuperSlowSupported(env)) {
            return SIZE_NAME_1080P_120FPS;
        }

        if (CameraUtil.isFrontSlowMotionSupport() && CameraUtil.isFrontCamera(env.getCharacteristics())) {
            return CameraUtil.getDefaultFrontSlowMotionSize();
        }

        if (Util.isMtkSlowMotionAlgoArch2()) {
            return SIZE_NAME_1080P_120FPS;
        }

        if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())
                && AppUtil.isSuperSlowMotionDisable(0)) {
            return SIZE_NAME_1080P_120FPS;
        }

        // A parsed default back fps of 480 or more applies the super-slow-motion mode rules
        // whatever the current mode is.
        if (CameraUtil.isSuperSlowMotionSupported(env.getCharacteristics())
                && SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps()) >= SUPER_SLOW_MOTION_480FPS) {
            return getDefaultResolution(supportValues, "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
        } else {
            return getDefaultResolution(supportValues);
        }
    }

    @Override
    @NonNull
    public List<String> getSupportValues() {
        return supportValues;
    }


    /**
     * Returns the rank-sorted names and, as a side effect, replaces speedDataLists, which
     * getProfile later searches.
     */
    public List<String> getSupports(SilentCameraCharacteristics characteristics) {
        if (Util.isMtkSlowMotionAlgoArch2()) {
            return getMtkSlowMotionSupports(characteristics);
        }

        List<String> supports = new ArrayList<>();
        List<HighSpeedData> highSpeedDataLists = new ArrayList<>();

        // The 90 fps row is added first, and its profile is stored even when the lookup gives
        // null.
        if (CameraUtil.is90fpsSupported(characteristics)) {
            HighSpeedData speedData = SLOW_MOTION_SPEED_DATAS[0];
            CamcorderProfile profile = getCamcorderProfile(SecurityUtil.parseInt(HwCameraAdapterWrap.getCameraAbility().getBackCameraName()), speedData.profileName);
            speedData.profile = profile;
            highSpeedDataLists.add(speedData);
        }
        setSupportedHighSpeedData(characteristics, highSpeedDataLists);
        // Sorting by rank puts the names in display order; for example, ranks [3, 2, 7] become
        // 1920x1080_90, 1280x720_240, 1280x720_960.
        if (highSpeedDataLists.size() >= 2) {
            highSpeedDataLists.sort(Comparator.comparingInt(data -> data.rank));
        }
        int size = highSpeedDataLists.size();
        for (int i = 0; i < size; i++) {
            Log.debug(TAG, "getSupports: " + highSpeedDataLists.get(i).sizeName);
            supports.add(highSpeedDataLists.get(i).sizeName);
        }
        // When front super slow motion is supported, only the 1080p 120 row backs getProfile,
        // while the returned names still hold the full list; getProfile then finds nothing but
        // 1920x1080.
        if (CameraUtil.isFrontSuperSlowSupported(env)) {
            highSpeedDataLists.clear();
            HighSpeedData speedData = SLOW_MOTION_SPEED_DATAS[1];
            CamcorderProfile profile = getCamcorderProfile(SecurityUtil.parseInt(HwCameraAdapterWrap.getCameraAbility().getBackCameraName()), speedData.profileName);
            speedData.profile = profile;
            highSpeedDataLists.add(speedData);
        }
        speedDataLists = highSpeedDataLists;
        return supports;
    }

    /**
     * Size.equals compares width and height. Several fps share one size, so the first entry in
     * rank order wins. For example, 1280x720 with [1280x720_240 (rank 3), 1280x720_120 (rank 4)]
     * returns the 240 entry's profile. Returns null when no entry has that size.
     */
    public CamcorderProfile getProfile(Size rSize) {
        for (HighSpeedData data : speedDataLists) {
            if (data.size.equals(rSize)) {
                return data.profile;
            }
        }

        return null;
    }

    public HashMap<String, List<String>> getSupportValueMap() {
        return supportValueMap;
    }

    public List<String> getSupportValuesWithoutFps() {
        return supportValuesWithoutFps;
    }

    @Override
    public void init(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // env must be assigned before getSupports runs, because getSupports reads it through
        // isFrontSuperSlowSupported.
        env = environmentInterface;
        supportValues = getSupports(environmentInterface.getCharacteristics());
        //通过getSupports()方法保存并重组产品规格用于后续使用
        supportValuesWithoutFps.clear();
        supportValueMap.clear();
        for (String itemSupportValue : supportValues) {
            // Every name holds exactly one underscore, so "1280x720_240" splits into "1280x720"
            // and "240". For example, [1280x720_240, 1280x720_960, 1920x1080_120] gives the map
            // {1280x720: [240, 960], 1920x1080: [120]} and the list [1280x720, 1920x1080].
            String resolution = itemSupportValue.split("_")[0];
            String fps = itemSupportValue.split("_")[1];
            if (supportValueMap.get(resolution) == null) {
                List<String> fpsTmp = new ArrayList<>(DEFAULT_LIST_SIZE);
                fpsTmp.add(fps);
                supportValueMap.put(resolution, fpsTmp);
                supportValuesWithoutFps.add(resolution);
            } else {
                supportValueMap.get(resolution).add(fps);
            }
        }
    }
}
