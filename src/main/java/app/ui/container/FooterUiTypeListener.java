package app.ui.container;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

/**
 * Callback that, on any UI type change, makes the held FooterBarContainer re-post its treasure box
 * panel update. It passes whether the container's current uiType is TAH_FULL and does not use the
 * oldUiType argument.
 */
public final class FooterUiTypeListener implements OnUiTypeChangedCallback {
    public final FooterBarContainer container;

    public FooterUiTypeListener(FooterBarContainer container) {
        super();
        this.container = container;
    }

    @Override
    public final void onUiType(UiType oldUiType, boolean isAnimated) {
        FooterBarContainer container = this.container;
        container.updateTreasureBoxPanel(container.uiType == UiType.TAH_FULL);
    }
}
