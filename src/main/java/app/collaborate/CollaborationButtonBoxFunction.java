/*
 * Exposes the collaboration create mode as a feature with two values, "0" (co-create) and "4"
 * (co-talk), each shown with its own title and icon. When a value is set with UI updates, set
 * reaches the tip area through the UI service and simulates a tap on its collaborate button
 * through that area's click listener. When the value comes from the app, it is persisted under
 * "coordination_create_mode". get reads the same key back, defaulting to the normal mode, so set
 * and get share state only through preferences.
 */
package app.collaborate;

import com.huawei.camera.R;
import app.ui.container.TipScreenArea;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.page.CollaborateOnClickListener;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.Map;

/**
 * This class is a function for the collaboration button box.
 */
public final class CollaborationButtonBoxFunction extends FunctionBase {
    /**
     * Values are strings of small integers because the feature value set and the preference store
     * both hold strings.
     */
    private static final String CREATE_MODE_NORMAL = String.valueOf(0);
    private static final String CREATE_MODE_TALK = String.valueOf(4);

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.COLLABORATION_BUTTON_BOX;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
    }

    @Override
    public void detach(boolean isFinished) {
        super.detach(isFinished);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The supported values are exactly the two modes, in the same order as the UI elements
        // below.
        return new ValueSet().setValues(Arrays.asList(CREATE_MODE_NORMAL, CREATE_MODE_TALK));
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Each UI element pairs one of the two mode values with its title and icon, so the two
        // lists must stay in step. The treasure box entry text is left empty.
        return new FixedUiElements().add(new UiElement()
                .setValue(CREATE_MODE_NORMAL)
                .setTitleId(R.string.key_co_create)
                .setIconId(R.drawable.ic_co_create))
                .add(new UiElement()
                        .setValue(CREATE_MODE_TALK)
                        .setTitleId(R.string.co_talk)
                        .setIconId(R.drawable.ic_co_talk))
                .setTreasureBoxEntryText("");
    }

    @Override
    public boolean set(@NonNull String value, boolean fromApp, boolean updateUI, boolean needUpdate) {
        // The UI path needs a UiServiceImpl, because only that implementation exposes the layout
        // manager. If the service is absent or of another type, set returns false at once and
        // skips the persist step below.
        if (updateUI) {
            if(!Util.allNotNull(this.env, this.env.getUiService())) {
                return false;
            }
            UiServiceInterface uiService = this.env.getUiService();
            if (!(uiService instanceof UiServiceImpl)) {
                return false;
            }
            UiLayoutManager uiLayoutManager = ((UiServiceImpl) uiService).getUiLayoutManager();
            Container container = uiLayoutManager.getContainer(Location.TIP_AREA);
            // If the tip-area container is not a TipScreenArea, the click is skipped silently, but
            // persistence still happens.
            TipScreenArea tipScreenArea = container instanceof TipScreenArea ? (TipScreenArea) container : null;
            if (tipScreenArea != null) {
                FunctionalImageView tipScreenAreaCollaborationButton = tipScreenArea.getCollaborateButton();
                CollaborateOnClickListener collaborateOnClickListener = tipScreenArea.getCollaborateClickListener();
                if (collaborateOnClickListener != null) {
                    // Reuses the button's own click handling instead of changing state here. The
                    // chosen value is not passed to the listener.
                    collaborateOnClickListener.onClick(tipScreenAreaCollaborationButton);
                    Log.debug("c", "set collaborateOnClickListener value by onClick tipScreenAreaCollaborationButton");
                }
            }
        }

        // Only app-originated values are written, under the same store and key that get reads.
        if (fromApp) {
            persist("persist_on_awhile", "coordination_create_mode", true, true, value);
        }
        // Returns false on every path, whether or not a click or a write took place.
        return false;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParams) {
        // Falls back to CREATE_MODE_NORMAL ("0") when nothing has been persisted yet.
        String value = PreferencesUtil.readString("persist_on_awhile", "coordination_create_mode", CREATE_MODE_NORMAL);
        ValueUtil.debugLog("get ", value, "c");
        return value;
    }
}
