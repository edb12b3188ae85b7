/*
 * Runnable that carries a target and up to three arguments as plain Objects and dispatches on
 * opType when run. Type 0 removes the preview surface of a NormalSurfaceProcessController and
 * clears its availability flag. Type 1 starts a story template's draft check with two callbacks.
 * Any other type does nothing.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import app.belmetra.ShutterPressRunnable;

import android.content.Context;

import com.huawei.camera.controller.WatermarkDispatchRunnable;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.shared.story.template.Template2;


/**
 * Runs one of several actions selected by the operation type
 *
 */
public final class SurfaceActionTask implements Runnable {
    public final int opType;
    /**
     * Their meaning depends on opType; an argument of the wrong type raises ClassCastException
     * inside run.
     */
    public final Object target, firstArg, secondArg, thirdArg;

    public SurfaceActionTask(Object target, Object firstArg, Object secondArg, Object thirdArg, int opType) {
        this.opType = opType;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        int type = this.opType;
        Object thirdArg = this.thirdArg;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        Object target = this.target;
        switch (type) {
            case 0: {
                PreviewSurfaceController previewSurfaceController = (NormalSurfaceProcessController)target;
                CaptureRequestBuilder firstBuilder = (CaptureRequestBuilder)firstArg;
                CaptureRequestBuilder secondBuilder = (CaptureRequestBuilder)secondArg;
                Log.info("e", "onSurfaceDestroyed, remove preview surface");
                // thirdArg is passed on as the preview surface holder; clearing the flag
                // afterwards lets SurfaceAvailableTask rebuild the surface when it next runs.
                previewSurfaceController.getLifeCycleManager().removePreviewSurface(firstBuilder, secondBuilder, thirdArg, true);
                previewSurfaceController.previewSurfaceAvailable = false;
                return;
            }
            case 1: {
                StoryTemplateFunction storyFunction = (StoryTemplateFunction)target;
                Template2 template2 = (Template2)firstArg;
                Context context = (Context)secondArg;
                String text = (String)thirdArg;
                // Both callbacks share the same function, text and context and differ only in
                // their leading code, 0 versus 3.
                ShutterPressRunnable shutterPressRunnable = new ShutterPressRunnable(0, storyFunction, text, context);
                WatermarkDispatchRunnable watermarkDispatchRunnable = new WatermarkDispatchRunnable(3, storyFunction, text, context);
                template2.giveUpDraftCheck(context, shutterPressRunnable, watermarkDispatchRunnable);
                return;
            }
        }
    }
}
