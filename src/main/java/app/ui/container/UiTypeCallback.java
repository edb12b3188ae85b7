/*
 * On each UI type change, hides the owner's full-screen hint when the product is an in-fold one
 * with a landscape front camera and the change reports show as true.
 */
package app.ui.container;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.ProductTypeUtil;

public final class UiTypeCallback implements OnUiTypeChangedCallback {
    public final TipHintManager owner;

    public UiTypeCallback(TipHintManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onUiType(UiType uiType, boolean show) {
        TipHintManager owner = this.owner;
        // Fails with NullPointerException at once if the owner is null.
        owner.getClass();
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && show) {
            owner.hideFullScreenIfShown();
        }
    }
}
