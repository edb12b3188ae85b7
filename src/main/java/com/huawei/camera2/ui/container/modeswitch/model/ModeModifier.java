/*
 * Writes mode-list edits to preferences. removeModes clears the persisted rank of every given
 * mode; hidden modes and names in ModeSelector.REMOVABLE_MODES are also marked gone, restored away
 * from if current, and replaced as the persisted start mode when needed. saveModeOrder stores each
 * entry's list position as its rank. The plugin manager supplies the current mode and the restore
 * call.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.List;
import java.util.Objects;

import app.mode3.ModePluginWrap;

public class ModeModifier {
    private static final String TAG = "ModeModifier";
    private final Context mContext;
    private final PluginManagerInterface mPluginManager;

    public ModeModifier(Context context, PluginManagerInterface managerInterface) {
        mContext = context;
        mPluginManager = managerInterface;
    }

    /**
     * Remove select mode from preference.
     *
     * @param modes removing mode
     */
    public void removeModes(List<ModePluginWrap> modes) {
        int cameraEntryType;
        // A null list returns without changes; an empty list loops zero times.
        if (modes == null) {
            return;
        }
        for (ModePluginWrap modePluginWrap : modes) {
            Log.debug(TAG, "removeMode " + modePluginWrap.getModeConfiguration2().getName());
            PreferencesUtil.removePersistRank(modePluginWrap.getModeConfiguration2().getName());
            PreferencesUtil.removePersistRank(modePluginWrap.getModeConfiguration2().getName());
            // Rank removal and the lite-mode rank write happen for every mode, whatever its hidden
            // or removable state.
            PreferencesUtil.persistLiteModeRank(modePluginWrap.getModeConfiguration2().getName());
            // Only hidden modes or names listed in ModeSelector.REMOVABLE_MODES are taken out
            // entirely.
            if (modePluginWrap.getModeConfiguration2().isHidden()
                    || ModeSelector.REMOVABLE_MODES.contains(modePluginWrap.getModeConfiguration2().getName())) {
                // restoreMode is called when the mode being removed equals the plugin manager's
                // current mode.
                if (Objects.equals(mPluginManager.getCurrentMode(), modePluginWrap)) {
                    mPluginManager.restoreMode();
                }

                PreferencesUtil.setModePersistGone(modePluginWrap.getModeConfiguration2().getName());
                // The entry type comes from the Activity when the context is one; any other
                // Context uses entry type 0.
                if (mContext instanceof Activity) {
                    cameraEntryType = ActivityUtil.getCameraEntryType((Activity) mContext);
                } else {
                    cameraEntryType = 0;
                }

                // When the persisted mode for this entry type is the removed mode, it is
                // overwritten with that entry type's default mode, passing false as the last
                // argument.
                if (Objects.equals(PreferencesUtil.readPersistMode(cameraEntryType, ""),
                        modePluginWrap.getModeConfiguration2().getName())) {
                    PreferencesUtil.writePersistMode(cameraEntryType, PreferencesUtil.getDefaultMode(cameraEntryType), false);
                }
            }
        }
    }

    /**
     * persist the mode order as ranks.
     *
     * @param modeRank mode order
     */
    public void saveModeOrder(@NonNull List<ModeInfo> modeRank) {
        // The rank is the list index as a string: for the order [A, B, C], A gets "0", B "1" and C
        // "2", keyed by each group name.
        int modeRankSize = modeRank.size();
        for (int order = 0; order < modeRankSize; ++order) {
            PreferencesUtil.writePersistRank(modeRank.get(order).getModeGroupName(), String.valueOf(order));
        }
    }
}
