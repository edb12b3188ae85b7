package entry;

import com.huawei.util.IntegratedModeUtil;

import java.util.List;

/**
 * Modes that the secure camera (the camera started over the lock screen) cannot open directly.
 */
public final class SecureCameraModes {
    private static final String DISTRIBUTED_CAMERA_MODE_PREFIX = "com.huawei.camera2.mode.distributedcamera.";

    private SecureCameraModes() {
    }

    /**
     * The modes that need the keyguard unlocked first.
     *
     * @return the mode names
     */
    public static List<String> getUnsupportedModes() {
        // This list comes from IntegratedModeUtil; it is separate from the prefix test in
        // isUnsupportedMode.
        return IntegratedModeUtil.getKeyGuardModes();
    }

    /**
     * Whether the mode is one the secure camera never offers: the distributed camera modes.
     *
     * @param modeName the mode name
     * @return true when the secure camera cannot open it
     */
    public static boolean isUnsupportedMode(String modeName) {
        // Null never matches. The prefix match is case-sensitive and covers every mode name under
        // that prefix.
        return modeName != null && modeName.startsWith(DISTRIBUTED_CAMERA_MODE_PREFIX);
    }
}
