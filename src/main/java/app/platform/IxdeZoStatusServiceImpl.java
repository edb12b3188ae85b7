/*
 * Keeps a NORMAL or SWAP split-screen status for each IxdeZo mode and persists it in preferences.
 * The constructor loads the saved status of two modes into a map. flipSplitScreenStatus toggles a
 * mode's status and writes it back, and the getters read the map. Any mode name that ModeUtil does
 * not treat as an IxdeZo split-screen mode gets a fixed fallback answer and never touches the map.
 */
package app.platform;

import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.HashMap;

/**
 * wide-angle twins video status service implementation.
 *
 */
public final class IxdeZoStatusServiceImpl implements IxdeZoStatusService {
    private static final String TAG = "f";

    /**
     * Keyed by the full mode name. Entries exist for the two modes loaded in the constructor, plus
     * any that a flip adds.
     */
    HashMap<String, IxdeZoStatusService.SplitScreenStatus> statusMap =
            new HashMap<String, IxdeZoStatusService.SplitScreenStatus>();

    IxdeZoStatusServiceImpl() {
        loadStatus("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
        loadStatus("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
    }

    /**
     * A missing preference stores NORMAL. An unparseable string is logged as an error and also
     * stores NORMAL, so each loaded mode ends with a non-null entry.
     */
    private void loadStatus(String modeName) {
        String configStr = PreferencesUtil.readIxdeZoStatus(modeName);
        SplitScreenStatus initStatus = SplitScreenStatus.NORMAL;
        if (configStr == null) {
            Log.info(TAG, "set normal status of " + modeName);
            statusMap.put(modeName, initStatus);
            return;
        }
        try {
            // valueOf accepts only an exact enum constant name, which is what
            // flipSplitScreenStatus writes through toString.
            initStatus = SplitScreenStatus.valueOf(configStr);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "error status str from preferences:" + configStr);
        }

        statusMap.put(modeName, initStatus);
        Log.info(TAG, "init state: " + initStatus + " - " + modeName);
    }

    /** {@inheritDoc} */
    @Override
    public SplitScreenStatus flipSplitScreenStatus(String modeName) {
        // Non-split-screen modes get NORMAL without any change to the map or to preferences.
        if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
            Log.warn(TAG, "flip status, mode name " + modeName);
            return SplitScreenStatus.NORMAL;
        }
        SplitScreenStatus status = statusMap.get(modeName);
        // Toggle rule: NORMAL becomes SWAP and SWAP becomes NORMAL. Any other value, such as null
        // for a mode with no entry, is logged and reset to NORMAL.
        SplitScreenStatus newSt = SplitScreenStatus.NORMAL;
        if (newSt.equals(status)) {
            newSt = SplitScreenStatus.SWAP;
        } else if (SplitScreenStatus.SWAP.equals(status)) {
            newSt = SplitScreenStatus.NORMAL;
        } else {
            Log.error(TAG, "flip error status " + status);
        }
        statusMap.put(modeName, newSt);
        // Saved with toString so that loadStatus can parse it back with valueOf on the next
        // construction.
        PreferencesUtil.writeIxdeZoStatus(modeName, newSt.toString());
        Log.info(TAG, "flip state: " + status + "->" + newSt);
        return newSt;
    }

    /** {@inheritDoc} */
    @Override
    public SplitScreenStatus getSplitScreenStatus(String modeName) {
        if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
            Log.warn(TAG, "get status, mode name " + modeName);
            return SplitScreenStatus.NORMAL;
        }
        Log.debug(TAG, "get status " + statusMap.get(modeName) + " - " + modeName);
        // Yields null for a split-screen mode that has no map entry yet.
        return statusMap.get(modeName);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isNormalStatus(String modeName) {
        if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
            Log.warn(TAG, "is normal, mode name " + modeName);
            // Unlike the getter, the fallback here is false, so a mode outside the split-screen
            // set is never reported as normal.
            return false;
        }
        return SplitScreenStatus.NORMAL.equals(statusMap.get(modeName));
    }
}
