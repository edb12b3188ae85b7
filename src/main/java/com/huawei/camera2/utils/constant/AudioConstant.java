/*
 * Keys and key=value strings for audio capability and recording-scene settings used when recording
 * video from two directions.
 */
package com.huawei.camera2.utils.constant;

/**
 * The class defines some audio constants
 */
public class AudioConstant {
    /**
     * Audio Capability for Dual Video Dir Recording
     */
    public static final String AUDIO_CAP_DUAL_VIDEO_DIR_SUPPORT = "DUAL_VIDEO_DIR_SUPPORT";
    // audio capability
    public static final String AUDIO_CAP_VDR_UI_SUPPORT = "audio_capability#vdr_ui_support";
    public static final String RECORD_SCENE = "RECORD_SCENE";
    /**
     * Composes to "RECORD_SCENE=video"; the shared prefix keeps both scene values on the same key.
     */
    public static final String RECORD_SCENE_DUAL_VIDEO = RECORD_SCENE + "=video";
    public static final String RECORD_SCENE_DUAL_VIDEO_DIR = RECORD_SCENE + "=dual_video_dir";
    /**
     * These four strings share the DUAL_VIDEO_DIR key and differ only in value: front, back, omni
     * or long_shot.
     */
    public static final String FRONT_MIC = "DUAL_VIDEO_DIR=front";
    public static final String BACK_MIC = "DUAL_VIDEO_DIR=back";
    public static final String CLOSE_SHOT_MIC = "DUAL_VIDEO_DIR=omni";
    public static final String LONG_SHOT_MIC = "DUAL_VIDEO_DIR=long_shot";

    /**
     * Bare values with no key, unlike the key=value strings above.
     */
    public static final String K3_STEREO_RECORD_SCENE_VIDEO = "video";
    public static final String K3_STEREO_RECORD_SCENE_VIDEO_VDR = "video-dir";

    /**
     * A key name followed by the two values that pair with it.
     */
    public static final String K3_RECORD_VDR_CAMERA = "RECORD_VDR_Camera";
    public static final String K3_RECORD_VDR_FRONT = "Front";
    public static final String K3_RECORD_VDR_BACK = "Back";

    private AudioConstant() {
    }
}
