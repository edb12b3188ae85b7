/*
 * Applies one scale factor to the preview holder and to area.previewLayout, sets pivots by UI
 * type, and adjusts the album entry and camera switcher views. If the holder or the preview layout
 * is null, nothing is scaled and only a log line is written. In ALT_FOLD the two buttons get the
 * inverse scale, for example 0.8 gives 1.25. In PHONE, ALT_MULTI_WINDOW and TAH_FULL they are
 * reset to 1. Other UI types leave them as they were.
 */
package com.huawei.camera2.uiservice.container;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * 为预览区域设置缩放的任务
 *
 * <br> 按UI种类调整相关视图的缩放
 */
final class PreviewScaleRunnable implements Runnable {
    /**
     * The PreviewArea reference
     */
    final PreviewArea area;

    /**
     * The holder of preview area
     */
    final ViewGroup group;

    /**
     * The scale to apply
     */
    final float scale;

    PreviewScaleRunnable(final float scale, final ViewGroup holder, final PreviewArea area) {

        this.area = area;
        this.group = holder;
        this.scale = scale;
    }

    @Override
    public final void run() {
        String state;

        ViewGroup localHolder = group;
        // Both views are needed because each is scaled below; the message is logged instead.
        if (localHolder == null || area.previewLayout == null) {
            state = "holder == null or preview == null, not set scale";
        } else {
            float localScale = scale;

            localHolder.setScaleY(localScale);
            localHolder.setScaleX(localScale);
            area.previewLayout.setScaleY(localScale);
            area.previewLayout.setScaleX(localScale);
            // Pivot Y of 0 keeps the preview's top edge fixed while it scales.
            area.previewLayout.setPivotY(0);
            area.previewLayout.setPivotX(PreviewArea.getPreviewCenterX(area,area.previewLayout));
            if (area.currentUiType == UiType.BAL_FOLD) {
                localHolder.setPivotY(0);
                localHolder.setPivotX(PreviewArea.getPreviewCenterX(area,localHolder));
            } else if (!ProductTypeUtil.isBaliProduct()) {
                localHolder.setPivotY(PreviewArea.getPreviewCenterX(area,localHolder));
            }

            View albumEntryView = area.parentView.findViewById(R.id.album_entry_container);
            View switchCameraView = area.parentView.findViewById(R.id.camera_switcher);

            if (area.currentUiType == UiType.ALT_FOLD) {
                // Skips a scale of 0, since 1 / 0f would give an infinite float scale.
                if (albumEntryView != null && Float.compare(localScale, 0f) != 0) {
                    float invert = 1 / localScale;
                    albumEntryView.setScaleX(invert);
                    albumEntryView.setScaleY(invert);
                }

                if (switchCameraView != null && Float.compare(localScale, 0f) != 0) {
                    float invert = 1 / localScale;
                    switchCameraView.setScaleX(invert);
                    switchCameraView.setScaleY(invert);
                }
            } else if (area.currentUiType != UiType.PHONE
                    && area.currentUiType != UiType.ALT_MULTI_WINDOW) {
                if (area.currentUiType == UiType.TAH_FULL) {
                    if (albumEntryView != null) {
                        albumEntryView.setScaleX(1.0F);
                        albumEntryView.setScaleY(1.0F);
                    }
                    if (switchCameraView != null) {
                        switchCameraView.setScaleX(1.0F);
                        switchCameraView.setScaleY(1.0F);
                    }
                }
            } else {
                if (albumEntryView != null) {
                    albumEntryView.setScaleX(1.0F);
                    albumEntryView.setScaleY(1.0F);
                }
                if (switchCameraView != null) {
                    switchCameraView.setScaleX(1.0F);
                    switchCameraView.setScaleY(1.0F);
                }
            }
            state = "setScaleForPreview scale = " + localScale;
        }
        Log.info("PreviewArea", state);
    }
}
