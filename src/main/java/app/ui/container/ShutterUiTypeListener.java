package app.ui.container;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

/**
 * Callback that passes the oldUiType argument it receives to the owner's container rotate helper
 * through setUiType; isAnimated is not used.
 */
public final class ShutterUiTypeListener implements OnUiTypeChangedCallback {
    public final ShutterOwner owner;

    public ShutterUiTypeListener(ShutterOwner owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onUiType(UiType oldUiType, boolean isAnimated) {
        this.owner.container.rotateHelper.setUiType(oldUiType);
    }
}
