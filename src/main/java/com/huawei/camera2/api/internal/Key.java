/*
 * Declares vendor-specific capture request keys, each created by MetadataKeyFactory from a value
 * type and a name and used as ordinary CaptureRequest keys by the camera flows. Key.CONTROL_SIZE
 * is the key whose Size value makes HighSpeedVideoPreviewFlowImpl look up an fps range.
 */
package com.huawei.camera2.api.internal;

import app.ui.MetadataKeyFactory;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;

/**
 * Just contains some private keys
 */
public class Key {
    // complex size data holder
    public static final CaptureRequest.Key CONTROL_SIZE = MetadataKeyFactory
            .createRequestKey(Size.class, "com.huawei.camera.size");
    // Snapshot size when videoing
    public static final CaptureRequest.Key VIDEO_SNAPSHOT_SIZE = MetadataKeyFactory
            .createRequestKey(Size.class, "com.huawei.camera.videosnapshotsize");
    // buffer capture mode
    public static final CaptureRequest.Key BUFFER_CAPTURE_MODE = MetadataKeyFactory
            .createRequestKey(Byte.class, "com.huawei.camera.buffer_capture_mode");
    /**
     * Both smart-suggest keys carry int arrays.
     */
    public static final CaptureRequest.Key SMART_SUGGEST_RECORD_CLEAR = MetadataKeyFactory
            .createRequestKey(int[].class, "com.huawei.capture.metadata.smartsuggest_recordclear");
    public static final CaptureRequest.Key SMART_SUGGEST_EXIT_MODE = MetadataKeyFactory
            .createRequestKey(int[].class, "com.huawei.capture.metadata.smartsuggest_exitmode");
    /**
     * These two keys take a single Byte value.
     */
    public static final CaptureRequest.Key MASTER_AI_ENABLE = MetadataKeyFactory
            .createRequestKey(Byte.class, "com.huawei.capture.metadata.masterAIEnable");
    public static final CaptureRequest.Key SMART_SUGGEST_ARRAY_ENABLE = MetadataKeyFactory
            .createRequestKey(Byte.class, "com.huawei.capture.metadata.smartSuggestArrayEnable");
    /**
     * Takes a single int, unlike the int-array smart-suggest keys above.
     */
    public static final CaptureRequest.Key MASTER_AI_ENTER_MODE = MetadataKeyFactory
            .createRequestKey(int.class, "com.huawei.capture.metadata.smartsuggest_entermode");
    public static final CaptureRequest.Key STRUCTURED_LIGHT_3DANIMOJIMODE = MetadataKeyFactory
            .createRequestKey(Byte.class, "com.huawei.capture.metadata.hwStructuredLight3DAnimojiMode");
    public static final CaptureRequest.Key SMART_SCENE_MODE = MetadataKeyFactory
            .createRequestKey(int.class, "com.huawei.capture.metadata.selronia_mode");
    /**
     * Carries a float array, the only key here with that type.
     */
    public static final CaptureRequest.Key SMART_AE_HDR_MODE = MetadataKeyFactory
            .createRequestKey(float[].class, "com.huawei.capture.metadata.smartHdr_mode");
    /**
     * The ISO and shutter lists are both int arrays.
     */
    public static final CaptureRequest.Key ALGO_ISO_LIST = MetadataKeyFactory
            .createRequestKey(int[].class, "com.huawei.capture.metadata.algoIsoList");
    public static final CaptureRequest.Key ALGO_SHUTTER_LIST = MetadataKeyFactory
            .createRequestKey(int[].class, "com.huawei.capture.metadata.algoShutterList");

    /**
     * Private, so the class is never instantiated; only its static keys are used.
     */
    private Key() {
        // nothing to do
    }
}
