/*
 * Shows the hi-vision entry in the treasure box under its own feature id, HI_VISION_ENTRY_BOX. It
 * adds its own availability rule and, on some phone-type UIs, a layout conflict before settings
 * are applied.
 */
package app.callerio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import util.DebugLogger;
import app.beauty.ModeRequestHelper;

/**
 * Hi vision entry shown in the treasure box.
 */
public final class HiVisionEntryBoxFunction extends HiVisionEntryFunction {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.HI_VISION_ENTRY_BOX;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // ModeRequestHelper takes an element with the value "on", the treasure icon, the
        // description and the view id, and applies the box title text to it.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.hivision_treasurebox_title, new UiElement()
                .setValue("on").setIconId(R.drawable.ic_header_treasure).setDescId(R.string.hivision_treasurebox_title).setViewId(R.id.hivision_entry_treasure_box));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        boolean isAvailable = false;
        // Only rotated main views, portrait pads and Bali or out-fold products qualify. Even then
        // the scanner app must be installed, the camera must be entered from the main entry, and
        // the back camera must be in use; any other device logs and returns false.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ProductTypeUtil.isBaliProduct() || ProductTypeUtil.isOutFoldProduct()) {
            isAvailable = AppUtil.isAppInstalled("com.huawei.scanner")
                    && environment.isEntryMain() && !environment.isFrontCamera();
        } else {
            Log.debug("h",  getFeatureId() + " won't show in Phone.");
        }
        return isAvailable;
    }

    @Override
    public boolean set(@NonNull String key, boolean enabled, boolean delayed, boolean isPersistent) {
        // Bali and out-fold products with a PHONE UI type each set the same layout-processor
        // conflict on this entry; the value from super.set is returned unchanged.
        if (ProductTypeUtil.isBaliProduct() && uiService != null && uiService.getUiType() == UiType.PHONE) {
            uiService.setConflictParam(FeatureId.HI_VISION_ENTRY_BOX, DebugLogger.createConflictParam(),
                    FeatureId.UI_LAYOUT_PROCESSOR);
        }
        if (ProductTypeUtil.isOutFoldProduct() && uiService != null && uiService.getUiType() == UiType.PHONE) {
            uiService.setConflictParam(FeatureId.HI_VISION_ENTRY_BOX, DebugLogger.createConflictParam(),
                    FeatureId.UI_LAYOUT_PROCESSOR);
        }
        return super.set(key, enabled, delayed, isPersistent);
    }
}
