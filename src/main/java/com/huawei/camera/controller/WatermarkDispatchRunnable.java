/*
 * Defers a three-argument call. The constructor stores an index and three objects, and run casts
 * them to the types that index expects before forwarding them. Indices 0 to 5 reach thumbnail
 * loading, fold UI state, preview surface sizing, story templates, ending a scroll bar animation
 * and adding a menu content view. Every other index is a health report for the watermark manager.
 * The constructor's parameter names are shifted by one against the fields: its param1 is stored in
 * param0, param2 in param1 and param3 in param2.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;

import com.huawei.camera2.impl.cameraservice.surface.NormalSurfaceProcessController;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceProcessController;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.widget.ex.MenuExpandableView;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.secure.android.common.util.LogsUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import camera.ui.UiStateHelper;

/**
 * Runs one of several deferred calls with three arguments, chosen by index.
 */
public final class WatermarkDispatchRunnable implements Runnable {
    public final int innerIndex;

    public final Object param0;

    public final Object param1;

    public final Object param2;

    public WatermarkDispatchRunnable(int opt, Object param1, Object param2, Object param3) {
        this.innerIndex = opt;
        this.param0 = param1;
        this.param1 = param2;
        this.param2 = param3;
    }

    @Override
    public final void run() {
        // No case checks its arguments, so an index that does not match the argument types throws
        // ClassCastException only when run executes.
        switch (innerIndex) {
            case 0:
                GalleryThumbnailController.loadLatestThumbnail((GalleryThumbnailController) this.param0,
                        (Bitmap) this.param1,
                        (CountDownLatch) this.param2);
                break;
            case 1:
                UiStateHelper.applyBalFoldUi((UiStateHelper) this.param0, (Activity)this.param1,
                        (UiServiceImpl) this.param2);
                break;
            case 2:
                NormalSurfaceProcessController.applyPreviewSurfaceSizeReady((NormalSurfaceProcessController)this.param0,
                        (SurfaceProcessController.PreviewSurfaceParams)this.param1, (Size)this.param2);
                break;
            case 3:
                StoryTemplateFunction.applyResourceTemplate((StoryTemplateFunction)this.param0, (String)this.param1,
                        (Context)this.param2);
                break;
            case 4:
                AnimationControllerBase.endBoxFirstScrollBarAnimation((Context)this.param0, (View)this.param1,
                        (List)this.param2);
                break;
            case 5:
                ((MenuExpandableView) this.param0).addContentView((View)this.param1,
                        (String)this.param2);
                break;
            default: {
                WmManager manager = (WmManager) this.param0;
                String steps = (String) this.param1;
                String calories = (String) this.param2;
                LogsUtil.d("WM_WmManager", "onHealthReport:");
                // Steps and calories are handled separately. Each non-empty value is stored in the
                // theme settings under its origin tag and then pushed to the layout text. A report
                // that carries only steps therefore leaves the calorie text and setting as they
                // were.
                if (!TextUtils.isEmpty(steps)) {
                    manager.themeSettings.setValue("HEALTH_ORIGIN_STEP_TAG", steps);
                    manager.layoutView.updateLocalizedText("STEPS", steps);
                }
                if (!TextUtils.isEmpty(calories)) {
                    manager.themeSettings.setValue("HEALTH_ORIGIN_CALORIES_TAG", calories);
                    manager.layoutView.updateLocalizedText("CALORIE", calories);
                }
            }
        }
    }
}
