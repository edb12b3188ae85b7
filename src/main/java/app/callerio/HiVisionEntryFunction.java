/*
 * Exposes a single-value menu entry that opens the HiVision screen when the user taps it. attach
 * caches the UI service, and set later reads it to push a conflict parameter to the layout
 * processor on two fold-specific UI types; those pushes therefore happen only if set follows
 * attach. isAvailable gates the entry on orientation, device type, an installed package, the main
 * entry point and the rear camera. get and getSupportedValueSet both report only "on".
 */
package app.callerio;

import com.huawei.camera.R;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DebugLogger;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;

import java.util.Collections;

public class HiVisionEntryFunction extends FunctionBase {
    private static final String TAG = "i";

    /**
     * Stays null until attach runs, and set checks it for null before each conflict-parameter
     * push.
     */
    protected UiServiceInterface uiService;

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        uiService = environment.getUiService();
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface param) {
        return "on";
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.HI_VISION_ENTRY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList("on"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements().add(new UiElement().setValue("on").setIconId(R.drawable.ic_setting_ins_dis).setDescId(R.string.scene).setViewId(R.id.menu_resource));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        boolean isLandscapeConflict;
        isLandscapeConflict = LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad();
        // A rotated main view or a portrait pad hides the entry, except on out-fold products,
        // which fall through to the checks below.
        if (isLandscapeConflict && !ProductTypeUtil.isOutFoldProduct()) {
            Log.debug(TAG, getFeatureId() + " won't show when UiType is Landscape.");
            return false;
        }
        // All three must hold: the package is installed, the camera was entered from the main
        // entry, and the front camera is not active.
        return AppUtil.isAppInstalled("com.huawei.scanner") && environment.isEntryMain() && !environment.isFrontCamera();
    }

    @Override
    public boolean set(@NonNull String value, boolean immediate, boolean fromUser, boolean cancel) {
        // Both conflict pushes run on every call, whether or not the user made it, so they happen
        // even when the method then returns false.
        if (ProductTypeUtil.isBaliProduct() && uiService != null
                && uiService.getUiType() == UiType.BAL_FOLD) {
            uiService.setConflictParam(FeatureId.HI_VISION_ENTRY,
                    DebugLogger.createConflictParam(),
                    FeatureId.UI_LAYOUT_PROCESSOR);
        }

        if (ProductTypeUtil.isOutFoldProduct() && uiService != null
                && uiService.getUiType() == UiType.TAH_FULL) {
            uiService.setConflictParam(FeatureId.HI_VISION_ENTRY,
                    DebugLogger.createConflictParam(),
                    FeatureId.UI_LAYOUT_PROCESSOR);
        }
        // A call not made by the user gets only the conflict pushes above and returns false
        // without launching anything.
        if (!fromUser) {
            return false;
        }
        ReporterWrap.reportClickSmartIcon("HI_VISION_ENTRY");
        Bundle bundle = ActivityUtil.getCameraEnvironment(env.getContext()).get(Bundle.class);
        Util.goToHiVision(env.getContext(), bundle);
        return true;
    }
}
