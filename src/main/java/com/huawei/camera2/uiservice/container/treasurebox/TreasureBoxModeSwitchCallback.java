/*
 * Feeds mode-switch events into TreasureBoxLayout's fields. At switch begin it stores the names,
 * decides whether a layout is pending and sets layoutState to 1. At switch end it clears the
 * pending flag and sets layoutState back to 0.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import java.util.Objects;

final class TreasureBoxModeSwitchCallback extends ModeSwitchService.ModeSwitchCallback
{
    final TreasureBoxLayout layout;

    TreasureBoxModeSwitchCallback(TreasureBoxLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void onSwitchModeBegin(@NonNull String targetMode, @Nullable String modeGroup, @NonNull String targetLens, @Nullable String lensGroup)
    {
        // previousModeName takes lensGroup and currentModeName takes targetLens, as the callback
        // parameters are used here.
        layout.previousModeName = lensGroup;
        layout.currentModeName = targetLens;
        // Names and groups are compared by content.
        if (targetMode == null || targetLens == null || targetMode.equals(targetLens) || !Objects.equals(modeGroup, lensGroup))
        {
            // Pending is cleared when a name is null, when targetMode equals targetLens, or when
            // modeGroup and lensGroup differ; two null groups count as equal.
            layout.layoutPending = false;
        }
        else
        {
            TreasureBoxLayout treasureBoxLayout = layout;
            // Pending is set only when the main view is not rotated, the device is not a portrait
            // pad, and TreasureBoxUtil reports both names in the same group.
            treasureBoxLayout.layoutPending = !LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad() && TreasureBoxUtil.isSameGroup(targetMode, targetLens);
            Log.debug("TreasureBoxLayout", "is same mode group when switch mode");
        }
        layout.layoutState = 1;
    }

    @Override
    public final void onSwitchModeEnd()
    {
        TreasureBoxLayout treasureBoxLayout = layout;
        treasureBoxLayout.layoutPending = false;
        treasureBoxLayout.layoutState = 0;
    }
}
