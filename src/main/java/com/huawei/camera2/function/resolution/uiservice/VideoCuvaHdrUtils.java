/*
 * Static helpers for the video HDR feature: persisted state reads with a configuration-driven
 * default, capability checks against camera characteristics, and a bit-rate lookup from a vendor
 * codec parameter JSON file. updateBitRate fills a CodecParam from the caller's values. It then
 * calls getJsonParam, which reads and parses the file on every call through getJson and
 * getCodecParamJson. When an entry matches the codec, size, frame rate and the bit width implied
 * by the current state, it overrides the bit rate, profile level, I-frame interval and bit width.
 * isNotSupportedCuvaHdr compares the device-reported list against the known feature ids, and
 * isSupportedCuvaHdr requires main-app entry plus a capability flag.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CameraCapabilityKeys;
import app.ui.MetadataKeyFactory;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import androidx.fragment.app.IntLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoCuvaHdrUtils {
    /**
     * Vendor characteristic holding the feature ids the device reports; isNotSupportedCuvaHdr
     * reads it.
     */
    public static final CameraCharacteristics.Key<int[]> HUAWEI_VIDEO_CUVA_HDR_SUPPORTED_LIST =
            MetadataKeyFactory.createCharacteristicsKey(int[].class, "com.huawei.device.capabilities.cuvaHdrSupportedList");

    public static final int VIDEO_CUVA_HDR_ENCODE_265 = 1;
    public static final int VIDEO_CUVA_HDR_ENCODE_264 = 2;
    public static final int VIDEO_CUVA_HDR_30FPS = 3;
    public static final int VIDEO_CUVA_HDR_60FPS = 4;
    public static final int VIDEO_CUVA_HDR_4K = 5;
    public static final int VIDEO_CUVA_HDR_EFFECT_NORMAL = 6;
    public static final int VIDEO_CUVA_HDR_EFFECT_AI_MOVIE = 7;
    public static final int VIDEO_CUVA_HDR_EFFECT_AI_COLOR = 8;
    public static final int VIDEO_CUVA_HDR_CAPTURE_MIRROR = 9;
    public static final int VIDEO_CUVA_HDR_AUTO_WATER_MARK = 10;
    public static final int VIDEO_CUVA_HDR_BEAUTY = 11;
    public static final int VIDEO_CUVA_HDR_SUPER_STABILIZER = 12;
    public static final int VIDEO_CUVA_HDR_AI_TRACKING = 13;
    /**
     * Full class names of the modes in which VideoCuvaHdrFunction applies values to the preview
     * instead of only persisting them.
     */
    public static final List<String> SUPPORT_CUVA_MODES = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode");

    private static final String TAG = VideoCuvaHdrUtils.class.getSimpleName();
    /**
     * Reference set of known ids. Reported values outside it are ignored, and ids in it but not
     * reported count as unsupported.
     */
    private static final List<Integer> CUVA_HDR_SUPPORTED_LIST = new ArrayList<Integer>(Arrays.asList(
            VIDEO_CUVA_HDR_ENCODE_265,
            VIDEO_CUVA_HDR_ENCODE_264,
            VIDEO_CUVA_HDR_30FPS,
            VIDEO_CUVA_HDR_60FPS,
            VIDEO_CUVA_HDR_4K,
            VIDEO_CUVA_HDR_EFFECT_NORMAL,
            VIDEO_CUVA_HDR_EFFECT_AI_MOVIE,
            VIDEO_CUVA_HDR_EFFECT_AI_COLOR,
            VIDEO_CUVA_HDR_CAPTURE_MIRROR,
            VIDEO_CUVA_HDR_AUTO_WATER_MARK,
            VIDEO_CUVA_HDR_BEAUTY,
            VIDEO_CUVA_HDR_SUPER_STABILIZER,
            VIDEO_CUVA_HDR_AI_TRACKING
    ));
    private static final int BYTE_UNIT = 1024;

    private VideoCuvaHdrUtils() {
    }

    /**
     * return bit rate by cuva state.
     *
     * @return 10bit rate(cuva hdr on) or 8bit(cuva hdr off)
     */
    private static int get10BitRate() {
        // The result is compared with the bitWidth of JSON entries, so only entries for the
        // current state can match. For example, with the state "on" only entries whose bit width
        // is 10 qualify.
        if ("on".equals(getCurrentCuvaState(CameraUtil.getBackCameraCharacteristics()))) {
            return 10;
        }
        return 8;
    }

    /**
     * A missing or unreadable file gives an empty list instead of calling Gson on an empty string.
     */
    private static List<CodecParamList> getCodecParamJson() {
        String codecParamList = getJson();
        if (codecParamList.isEmpty()) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        return gson.fromJson(codecParamList, new TypeToken<List<CodecParamList>>() { }.getType());
    }

    /**
     * Reads the saved choice, as opposed to getCurrentCuvaState, which reads the state in effect;
     * both share the same key family and default.
     */
    public static String getCurrentCuvaPersist(SilentCameraCharacteristics characteristics) {
        return PreferencesUtil.readString(
                "persist_forever", "video_cuva_hdr_extension",
                3,
                48, getDefaultCuvaState(characteristics));
    }

    public static String getCurrentCuvaState(SilentCameraCharacteristics characteristics) {
        return PreferencesUtil.readString(
                "persist_forever", "video_cuva_state",
                3,
                48, getDefaultCuvaState(characteristics));
    }

    /**
     * Without characteristics the default is always "off"; otherwise it depends only on the custom
     * configuration flag and not on the camera itself.
     */
    public static String getDefaultCuvaState(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return "off";
        }
        if (CustomConfigurationUtilHelper.isDefaultValueHdrVivid()) {
            return "on";
        } else {
            return "off";
        }
    }

    /**
     * Returns an empty string when the vendor file is absent, and callers treat that as "no JSON".
     */
    private static String getFilePath() {
        final String codecParamsPath = "/vendor/etc/camera/CodecParams.json";
        String filePath = "";
        if (FileUtil.isFileExist(codecParamsPath)) {
            filePath = codecParamsPath;
        }
        return filePath;
    }

    /**
     * Reads the file in 1024-byte chunks and decodes the whole buffer as UTF-8 at the end. Any
     * IOException during reading leaves json as "", because the assignment only happens after the
     * loop finishes.
     */
    private static String getJson() {
        String filePath = getFilePath();
        if (filePath.isEmpty()) {
            return "";
        }

        FileInputStream fileInputStream = null;
        ByteArrayOutputStream outputStream = null;
        String json = "";
        try {
            fileInputStream = new FileInputStream(new File(filePath));
            outputStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[BYTE_UNIT];
            int len;
            while ((len = fileInputStream.read(tmp)) != -1) {
                outputStream.write(tmp, 0, len);
            }
            json = new String(outputStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.error(TAG, "output stream write exception.");
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Log.error(TAG, "fileInputStream close exception.");
            }
        }
        return json;
    }

    /**
     * Returns the bit rate of the last matching entry, or -1 when nothing matches or no JSON is
     * available. Matching entries also overwrite fields of codecParam in place.
     */
    private static int getJsonParam(CodecParam codecParam, Size videoSize, int currentEncode, int currentFps) {
        List<CodecParamList> codecParamList = getCodecParamJson();
        int newBitRate = -1;
        if (codecParamList == null || codecParamList.size() == 0) {
            return newBitRate;
        }
        for (CodecParamList codecList : codecParamList) {
            // Codec "hevc" maps to profile value 5 and every other codec string to 2; a codec list
            // is used only when currentEncode equals that value.
            int currentProfile = 2;
            if ("hevc".equals(codecList.getCodec())) {
                currentProfile = 5;
            }
            if (currentEncode != currentProfile) {
                continue;
            }
            List<CodecParam> paramList = codecList.getParamsList();
            if (paramList == null || paramList.size() == 0) {
                continue;
            }
            for (CodecParam param : paramList) {
                // Builds the same "WxH" form as Size.toString. For example, width 3840 and height
                // 2160 give "3840x2160", which matches a 3840x2160 videoSize.
                String size = param.getWidth() + "x" + param.getHeight();
                int fps = param.getFrameRate();
                if (size.equals(videoSize.toString()) && fps == currentFps
                        && get10BitRate() == param.getBitWidth()) {
                    // Matching does not stop at the first hit: a later matching entry, even in
                    // another list, replaces the values set by an earlier one.
                    newBitRate = param.getBitRate();
                    codecParam.setBitRate(newBitRate);
                    codecParam.setProfileLevel(param.getProfileLevel());
                    codecParam.setiFrameInterval(param.getiFrameInterval());
                    codecParam.setBitWidth(param.getBitWidth());
                }
            }
        }
        return newBitRate;
    }

    /**
     * Answers whether currentEncode is a known id that the device did not report. Example:
     * reported [1, 3, 5, 99] drops 99, so ids 2, 4 and 6 to 13 are unsupported; currentEncode 2
     * gives true and 1 gives false.
     */
    public static boolean isNotSupportedCuvaHdr(SilentCameraCharacteristics characteristics, int currentEncode) {
        if (characteristics == null) {
            Log.error(TAG, "Characteristic is null.");
            return false;
        }

        // A missing key, null characteristics or no recognised ids all return false, so such
        // devices are not treated as lacking any item.
        int[] cuvaHdrSupported = characteristics.get(HUAWEI_VIDEO_CUVA_HDR_SUPPORTED_LIST);
        if (cuvaHdrSupported == null) {
            return false;
        }
        List<Integer> cuvaHdrSupportedList = new ArrayList<Integer>();
        for (int item : cuvaHdrSupported) {
            IntLog.debugInt("Cuva hdr list value : ", item, TAG);
            if (CUVA_HDR_SUPPORTED_LIST.contains(item)) {
                cuvaHdrSupportedList.add(item);
            }
        }
        if (cuvaHdrSupportedList.size() == 0) {
            return false;
        }
        List<Integer> notSupportedList = new ArrayList<Integer>();
        for (int change : CUVA_HDR_SUPPORTED_LIST) {
            if (!cuvaHdrSupportedList.contains(change)) {
                notSupportedList.add(change);
            }
        }
        Log.debug(TAG, "Cuva hdr not support list value : " + notSupportedList.toString());
        return notSupportedList.contains(currentEncode);
    }

    /**
     * Requires non-null characteristics, an entry from the main app, and the videoCuvaHdrSupported
     * capability of those characteristics.
     */
    public static boolean isSupportedCuvaHdr(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        Activity activity = AppUtil.getActivity().get();
        if (!ActivityUtil.isEntryMain(activity)) {
            Log.warn(TAG, "Camera enter third app.");
            return false;
        }
        Boolean isSupportedHdr = characteristics.isCapabilitySupported(CameraCapabilityKeys.videoCuvaHdrSupported);
        return isSupportedHdr;
    }

    /**
     * A null size returns a CodecParam with no fields set. Otherwise the caller's size, bit rate
     * and frame rate are copied in first, so they stay unless a JSON entry matches.
     */
    public static CodecParam updateBitRate(Size videoSize, int currentBitRate, int currentEncode, int currentFps) {
        CodecParam codecParam = new CodecParam();
        if (videoSize == null) {
            return codecParam;
        }
        Log.debug(TAG, "videoSize : " + videoSize.toString() + ", currentBitRate : "
                + currentBitRate + ", currentEncode : " + currentEncode + ", currentFps : " + currentFps);
        codecParam.setWidth(String.valueOf(videoSize.getWidth()));
        codecParam.setHeight(String.valueOf(videoSize.getHeight()));
        codecParam.setBitRate(currentBitRate);
        codecParam.setFrameRate(currentFps);
        // The returned bit rate only decides which log line is written; the caller gets the values
        // through the mutated codecParam.
        int jsonBitRate = getJsonParam(codecParam, videoSize, currentEncode, currentFps);
        if (jsonBitRate > 0) {
            Log.debug(TAG, "update newBitRate : " + jsonBitRate);
        } else {
            Log.debug(TAG, "update bitrate : " + currentBitRate);
        }
        return codecParam;
    }
}
