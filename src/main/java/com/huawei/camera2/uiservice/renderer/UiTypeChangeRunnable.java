/*
 * Runs on the main thread after a UI type change and re-applies a text strategy to the popup
 * buttons recorded in the renderer's buttonDrawables. PHONE selects the renderer's text strategy
 * and any other type its land text strategy, and each button then adapts its popup view to the new
 * type with its recorded drawable.
 */
package com.huawei.camera2.uiservice.renderer;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.popupbuttonstrategy.PopupButtonStrategy;

import java.util.Map;

public final class UiTypeChangeRunnable implements Runnable {
    public final PopupButtonRenderer.UiTypeCallback renderer;
    public final UiType uiType;

    public UiTypeChangeRunnable(PopupButtonRenderer.UiTypeCallback uiTypeCallback, UiType uiType) {
        this.renderer = uiTypeCallback;
        this.uiType = uiType;
    }

    @Override
    public void run() {
        for (Map.Entry<PopupButton, Drawable> entry : this.renderer.popupButtonRenderer.buttonDrawables.entrySet()) {
            PopupButton button = entry.getKey();
            if (button != null) {
                PopupButtonRenderer popupButtonRenderer = this.renderer.popupButtonRenderer;
                // If either shared strategy has never been built, the run stops at the first entry
                // and no button is changed. Both buttons and strategies are otherwise shared
                // objects.
                if (popupButtonRenderer.landTextStrategy != null && popupButtonRenderer.textStrategy != null) {
                    UiType uiType = this.uiType;
                    PopupButtonStrategy strategy = popupButtonRenderer.landTextStrategy;
                    UiType uiType2 = UiType.PHONE;
                    if (uiType == uiType2) {
                        strategy = popupButtonRenderer.textStrategy;
                    }
                    button.setPopupButtonStrategy(strategy);
                    button.adaptPopupViewForBalOrOutFold(uiType, entry.getValue());
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }
}
