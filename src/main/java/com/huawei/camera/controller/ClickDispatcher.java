/*
 * Routes a view click to one of two static handlers selected by the kind given at construction,
 * casting the stored target to that handler's type.
 */
package com.huawei.camera.controller;

import android.view.View;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: GalleryThumbnailController.onThumbnailClick((GalleryThumbnailController) target); break;
            // Every kind except 0 goes to the slider-bar handler.
            default: TreasureBoxSlidePanelHolder.onSliderBarClick((TreasureBoxSlidePanelHolder) target); break;
        }
    }
}
