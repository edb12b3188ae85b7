/*
 * Builds preference names of the form segment_id|<segmentId> to read and write a camera id for
 * each story segment through PreferencesUtil, and parses a segment id back out of such a key. A
 * static map also holds a default camera id per segment and is shared by every caller of this
 * class.
 */
package com.huawei.camera2.utils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class StorySegmentPersistUtil {
    private static final String TAG = StorySegmentPersistUtil.class.getSimpleName();
    public static final String SEGMENT_ID_PERSIST_NAME = "segment_id";
    private static final String STRING_MAIN = "main";
    private static final String STRING_OR = "|";
    private static Map<String, String> defaultSegmentCameraIdMap = new HashMap<>();

    /**
     * Needs both segment_id and |main in the key, and returns empty otherwise. Example:
     * segment_id|abc|main gives a start of 0+10+1=11 and an end of indexOf(main)-1=14, so
     * substring(11, 14) is abc.
     */
    public static String getSegmentIdFromKey(@NonNull String key){
        if(StringUtil.isEmptyString(key)) {
            return "";
        }
        if(!key.contains(SEGMENT_ID_PERSIST_NAME) || !key.contains(STRING_OR + STRING_MAIN)) {
            return "";
        }
        int segIdIndex = key.indexOf(SEGMENT_ID_PERSIST_NAME) + SEGMENT_ID_PERSIST_NAME.length() + 1;
        int mainIndex = key.indexOf(STRING_MAIN) - 1;
        return key.substring(segIdIndex, mainIndex);
    }

    public static String readPersistCameraIdStoryMode(int modeId, String segmentId, String defaultKey) {
        return PreferencesUtil.readString("persist_on_awhile",
                SEGMENT_ID_PERSIST_NAME + STRING_OR + segmentId, 3, modeId, defaultKey);
    }

    public static void writePersistCameraIdStoryMode(int modeId, String content, String segmentId, boolean synchronous) {
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_on_awhile");
        persistInfo.setName(SEGMENT_ID_PERSIST_NAME + STRING_OR + segmentId);
        PreferencesUtil.writeString(persistInfo, 3, modeId, content, synchronous);
    }

    public static Map<String, String> getDefaultSegmentCameraIdMap() {
        return defaultSegmentCameraIdMap;
    }

    /**
     * Replaces any earlier camera id stored for the same segment.
     */
    public static void setDefaultSegmentCameraIdMap(String segmentId, String cameraId) {
        Log.info(TAG,"update defaultSegmentCameraIdMap: segmentId = " + segmentId + "cameraId = " + cameraId);
        defaultSegmentCameraIdMap.put(segmentId, cameraId);
    }
}
