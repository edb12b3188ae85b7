/*
 * Offers a back-as-front capture entry button when the display is in mode 1 and the front camera
 * is active, on a product reported as infold with a landscape front camera, and never in split
 * screen. It extends the back-selfie function and reuses its service wiring, its tip bubble and
 * the barrier checks and camera switch in set. It only adds its own availability rule, UI element,
 * feature id and an extra layout conflict for the alternate fold UI type. attach depends on the
 * parent attach having set uiService and env before showTipBubble runs.
 */
package app.camera.backfront;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import conflict.ConflictParams;
import app.shortcut.AltProductUtil;

import java.util.Collections;

public class BackAsFrontFunction extends BackSelfieFunction {
    private static final String BACK_AS_FRONT_CAPTURE = "back_as_front";

    private boolean isCurrentFront = false;

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // The tip is attempted only in display mode 1, on the front camera, and only while the
        // shared tipShown flag is still true, meaning no bubble has been shown since the last
        // pause.
        if (AppUtil.getDisplayMode() == 1) {
            if (env.isFrontCamera() && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && BackSelfieFunction.tipShown) {
                showTipBubble("anchor_back_as_front_tip");
            }
        }
    }

    @Override
    public final void detach(boolean serving) {
        super.detach(serving);
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement()
                .setValue(BACK_AS_FRONT_CAPTURE)
                .setIconId(2131231803)
                .setDescId(AppUtil.getBackAsFrontCaptureState() == 0 ?
                        2131886529 : 2131886528)
                .setViewId(R.id.mode_back_as_front_entry_root_view);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.BUTTON_BACK_AS_FRONT_ENTRY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(BACK_AS_FRONT_CAPTURE));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        Context context = env.getContext();
        // Not offered for the entry types in the lowest three bits
        if (context instanceof Activity
                && (ActivityUtil.getCameraEntryType((Activity) context) & 7) != 0) {
            return false;
        }
        // This is reached only after the entry-type filter, so an early false return leaves the
        // value cached by the previous call.
        isCurrentFront = env.isFrontCamera();
        return AppUtil.getDisplayMode() == 1
                && isCurrentFront
                && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && !AltProductUtil.isSplitScreenFlag();
    }

    @Override
    public final @Nullable String get(@NonNull ConflictParamInterface conflictParam) {
        return BACK_AS_FRONT_CAPTURE;
    }

    @Override
    public boolean set(@NonNull String key, boolean updateUi, boolean report, boolean doingRecord) {
        // For the alternate fold UI the entry button first gets the fold layout conflict, and only
        // then does the parent check barriers and start the switch.
        if (uiService != null && uiService.getUiType() == UiType.ALT_FOLD) {
            uiService.setConflictParam(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY,
                    ConflictParams.altFoldLayoutParam(), FeatureId.UI_LAYOUT_PROCESSOR);
        }
        return super.set(key, updateUi, report, doingRecord);
    }
}
