/*
 * Keeps a split-screen status, NORMAL or SWAP, for the two IxdeZo mode names seeded in the
 * constructor, and persists it through PreferencesUtil. The constructor loads each stored value
 * into statusMap. flipSplitScreenStatus toggles the in-memory value and writes it back.
 * getSplitScreenStatus and isNormalStatus only read the map. Every public method first checks
 * ModeUtil.isIxdeZoModeWithSplitScreen and answers a mode that fails the check with a fixed value,
 * without touching the map or preferences.
 */
package com.huawei.camera2.platform;

import shared.util.log.helper.LogHelper;

import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class DefaultIxdeZoStatusService implements IxdeZoStatusService {
    private static final String TAG = "DefaultIxdeZoStatusService";

    /**
     * Keyed by the full mode class name string, as passed in by callers. Entries are added only by
     * initStatus and flipSplitScreenStatus.
     */
    Map<String, SplitScreenStatus> statusMap = new HashMap<>();

    DefaultIxdeZoStatusService() {
        initStatus("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
        initStatus("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
    }

    /**
     * A missing preference and an unparseable one both yield NORMAL, but only the unparseable case
     * logs an error. valueOf is case-sensitive, so a stored "SWAP" gives SWAP while "swap" falls
     * back to NORMAL.
     */
    private void initStatus(String modeName) {
        String statusStr = PreferencesUtil.readIxdeZoStatus(modeName);
        SplitScreenStatus status = SplitScreenStatus.NORMAL;
        if (statusStr == null) {
            LogHelper.infoConcat("set normal status of ", modeName, TAG);
            statusMap.put(modeName, status);
            return;
        }
        try {
            status = SplitScreenStatus.valueOf(statusStr);
        } catch (IllegalArgumentException e) {
            LogHelper.errorConcat("error status str from preferences:", statusStr, TAG);
        }
        statusMap.put(modeName, status);
        Log.info(TAG, "init state: " + status + " - " + modeName);
    }

    @Override
    public SplitScreenStatus flipSplitScreenStatus(String modeName) {
        if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
            LogHelper.warnConcat("flip status, mode name ", modeName, TAG);
            return SplitScreenStatus.NORMAL;
        }
        SplitScreenStatus old = statusMap.get(modeName);
        SplitScreenStatus now;
        // NORMAL becomes SWAP and SWAP becomes NORMAL. Any other value, including null for a mode
        // missing from the map, is reset to NORMAL.
        if (SplitScreenStatus.NORMAL.equals(old)) {
            now = SplitScreenStatus.SWAP;
        } else if (SplitScreenStatus.SWAP.equals(old)) {
            now = SplitScreenStatus.NORMAL;
        } else {
            Log.error(TAG, "flip error status " + old);
            now = SplitScreenStatus.NORMAL;
        }
        statusMap.put(modeName, now);
        // The value is stored as now.toString() and read back by initStatus with valueOf, so the
        // two must stay in step.
        PreferencesUtil.writeIxdeZoStatus(modeName, now.toString());
        Log.info(TAG, "flip state: " + old + "->" + now);
        return now;
    }

    @Override
    public SplitScreenStatus getSplitScreenStatus(String modeName) {
        if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
            LogHelper.warnConcat("get status, mode name ", modeName, TAG);
            return SplitScreenStatus.NORMAL;
        }
        Log.debug(TAG, LogHelper.builderOf("get status ").append(statusMap.get(modeName))
                .append(" - ").append(modeName).toString());
        return statusMap.get(modeName);
    }

    @Override
    public boolean isNormalStatus(String modeName) {
        // Unlike getSplitScreenStatus, which reports NORMAL for a rejected mode, this returns
        // false for it.
        if (!ModeUtil.isIxdeZoModeWithSplitScreen(modeName)) {
            LogHelper.warnConcat("is normal, mode name ", modeName, TAG);
            return false;
        }
        return SplitScreenStatus.NORMAL.equals(statusMap.get(modeName));
    }
}
