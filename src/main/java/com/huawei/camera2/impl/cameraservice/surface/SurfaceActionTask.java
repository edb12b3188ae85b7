package com.huawei.camera2.impl.cameraservice.surface;

import app.belmetra.ShutterPressRunnable;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera.controller.WatermarkDispatchRunnable;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.ui.container.CenterButtonArea;
import com.huawei.camera2.ui.element.drawable.mode.ArGifDrawable;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomBarInner;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomUtil;

import app.mode3.ModePluginWrap;

/**
 * Runs one of several actions selected by the operation type
 *
 */
public final class SurfaceActionTask implements Runnable {
    /**
     * opType picks the action and fixes the runtime types target and the three arguments must
     * have; a mismatch throws ClassCastException inside run.
     */
    public final int opType;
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
            // Any type other than 0 to 3, negatives included, falls to the zoom bar action.
            default: {
                CircleZoomUtil.addDelayedViews((ZoomBar)target, (CircleZoomBarInner)firstArg, (ImageView)secondArg, (TextView)thirdArg);
                return;
            }
            case 0: {
                PreviewSurfaceController previewSurfaceController = (NormalSurfaceProcessController)target;
                CaptureRequestBuilder firstBuilder = (CaptureRequestBuilder)firstArg;
                CaptureRequestBuilder secondBuilder = (CaptureRequestBuilder)secondArg;
                Log.info("e", "onSurfaceDestroyed, remove preview surface");
                // Case 0 handles a destroyed surface: thirdArg is the surface holder, and clearing
                // the flag lets a later SurfaceAvailableTask build the preview again.
                previewSurfaceController.getLifeCycleManager().removePreviewSurface(firstBuilder, secondBuilder, thirdArg, true);
                previewSurfaceController.previewSurfaceAvailable = false;
                return;
            }
            case 1: {
                StoryTemplateFunction storyFunction = (StoryTemplateFunction)target;
                Template2 template2 = (Template2)firstArg;
                Context context = (Context)secondArg;
                String text = (String)thirdArg;
                // This value is read but never used in this case.
                int initialValue = StoryTemplateFunction.INITIAL_VALUE;
                ShutterPressRunnable shutterPressRunnable = new ShutterPressRunnable(0, storyFunction, text, context);
                WatermarkDispatchRunnable watermarkDispatchRunnable = new WatermarkDispatchRunnable(3, storyFunction, text, context);
                template2.giveUpDraftCheck(context, shutterPressRunnable, watermarkDispatchRunnable);
                return;
            }
            case 2: {
                CenterButtonArea.runUpdateShutterButton((CenterButtonArea)target, (ModeConfiguration)firstArg, (ModePluginWrap)secondArg, (ModePluginWrap)thirdArg);
                return;
            }
            case 3: {
                ArGifDrawable arGifDrawable = (ArGifDrawable)target;
                ImageView imageView = (ImageView)firstArg;
                ModeConfiguration.ShutterButtonAnimatable shutterButtonAnimatable2 = (ModeConfiguration.ShutterButtonAnimatable)secondArg;
                ModeConfiguration.ShutterButtonAnimatable shutterButtonAnimatable3 = (ModeConfiguration.ShutterButtonAnimatable)thirdArg;
                // The last case has no return; it simply ends the switch.
                ArGifDrawable.applySwitchTo(arGifDrawable, imageView, shutterButtonAnimatable2, shutterButtonAnimatable3);
            }
        }
    }
}
