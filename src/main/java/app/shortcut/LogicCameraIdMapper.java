package app.shortcut;

import app.mode3.ModePluginWrap;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.util.LogicCameraModePairUtil;

/**
 * The logic camera that the HAL pairs with a mode, for the mode plugins of {@link ModePluginWrap}.
 * The pairs themselves are read and kept by {@link LogicCameraModePairUtil}; camera type 2 is the
 * back camera, 1 the front one, and {@link LogicCameraModePairUtil#INVALID_CAMERA_ID} (-100) means
 * no logic camera.
 */
public final class LogicCameraIdMapper {
    private static final int CAMERA_TYPE_FRONT = 1;

    private static final int CAMERA_TYPE_BACK = 2;

    private LogicCameraIdMapper() {
    }

    /**
     * The logic camera of a mode on the given side.
     *
     * @param cameraType 2 for the back camera, else the front camera
     * @param modeName the mode name
     * @return the camera id, or -100 when the mode has no logic camera
     */
    public static int getCameraIdForMode(int cameraType, String modeName) {
        // The util takes the mode name first and the camera type second, the reverse of this
        // method.
        return LogicCameraModePairUtil.getCameraIdByMode(modeName, cameraType);
    }

    /**
     * The logic camera of a target mode. A mode that supports only one side uses that side
     * whatever side is asked for.
     *
     * @param targetModePlugin the target mode, may be null
     * @param cameraType 2 for the back camera, else the front camera
     * @return the camera id, or -100 when there is none
     */
    public static int getCameraIdForTargetMode(ModePluginWrap targetModePlugin, int cameraType) {
        // A missing plugin or configuration gives -100 without asking the util.
        if (targetModePlugin == null || targetModePlugin.getModeConfiguration() == null) {
            return LogicCameraModePairUtil.INVALID_CAMERA_ID;
        }
        ModeConfiguration configuration = targetModePlugin.getModeConfiguration();
        int supportedCamera = configuration.getSupportedCamera();
        int facing;
        // Only a mode that supports just the other side overrides the request. For example, back
        // (2) asked of a front-only mode (1) gives front. Any other supported value keeps the
        // asked side, and every type except 2 counts as front.
        if (cameraType == CAMERA_TYPE_BACK) {
            facing = supportedCamera == CAMERA_TYPE_FRONT ? CAMERA_TYPE_FRONT : CAMERA_TYPE_BACK;
        } else {
            facing = supportedCamera == CAMERA_TYPE_BACK ? CAMERA_TYPE_BACK : CAMERA_TYPE_FRONT;
        }
        return LogicCameraModePairUtil.getCameraIdByMode(configuration.getName(), facing);
    }

    /**
     * Whether the back camera reports logic cameras for modes.
     *
     * @return true when supported
     */
    public static boolean isLogicCameraSupported() {
        return LogicCameraModePairUtil.isSupportMultiLogicCamera();
    }
}
