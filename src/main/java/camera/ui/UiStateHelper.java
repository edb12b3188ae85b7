/*
 * Switches the UI between the phone and fold layouts. Each apply method refreshes the activity's
 * UI model, sets the UI type, and then marks one of two entry features as conflicting.
 */
package camera.ui;

import android.app.Activity;

import util.DebugLogger;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.uiservice.UiServiceImpl;

public final class UiStateHelper {
    public static void applyPhoneUi(UiStateHelper stateHelper, Activity activity, UiServiceImpl uiService) {
        UiModelManager.getInstance(activity).update();
        uiService.updateUiType(UiType.PHONE);
        setHiVisionConflict(uiService, false);
    }

    public static void applyBalFoldUi(UiStateHelper stateHelper, Activity activity, UiServiceImpl uiService) {
        UiModelManager.getInstance(activity).update();
        uiService.updateUiType(UiType.BAL_FOLD);
        setHiVisionConflict(uiService, true);
    }

    /**
     * Exactly one of the two entries gets a conflict parameter, each attributed to
     * UI_LAYOUT_PROCESSOR. A true value (fold UI) blocks HI_VISION_ENTRY and frees
     * HI_VISION_ENTRY_BOX; a false value (phone UI) does the reverse.
     */
    private static void setHiVisionConflict(UiServiceImpl uiService, boolean conflict) {
        uiService.setConflictParam(FeatureId.HI_VISION_ENTRY,
                conflict ? DebugLogger.createConflictParam() : null, FeatureId.UI_LAYOUT_PROCESSOR);
        uiService.setConflictParam(FeatureId.HI_VISION_ENTRY_BOX,
                conflict ? null : DebugLogger.createConflictParam(), FeatureId.UI_LAYOUT_PROCESSOR);
    }
}
