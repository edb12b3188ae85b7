package ui;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import app.ui.CaptureMetadataKeys;
import app.ui.MetadataKeyFactory;

/**
 * Vendor capture keys of the story and capture modes.
 */
public final class VendorKeys {
    /**
     * The processing status of a story capture, reported in the capture result.
     */
    public static final CaptureResult.Key<Integer> STORY_PROCESS_STATUS =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.storyProcessStatus");

    /**
     * The multi-camera feature mode on MediaTek platforms.
     */
    public static final CaptureRequest.Key<Integer> multiCamFeatureMode = CaptureMetadataKeys.multiCamFeatureMode;

    /**
     * The class only holds key constants, which are built once when the class loads, so it is
     * never instantiated.
     */
    private VendorKeys() {
    }
}
