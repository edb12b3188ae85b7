/*
 * Bundles a deferred mode or UI action into a Runnable. The constructor stores an index and two
 * arguments, and run casts them to the types that index requires before forwarding them to the
 * matching helper. Indices 0 to 8 each name one target, and any other value is treated as a
 * resource-loaded callback that receives a theme group. Nothing checks the index against the
 * argument types, so a mismatch shows up as a ClassCastException only when run executes.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.function.fairlight.FairLightPanel;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimation;
import com.huawei.camera2.ui.render.zoom.shapestrategy.CircleZoomShapeStrategy;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.List;

import app.nordaren.StoryTemplatePlayer;
import nordaren.TimeAxisRunnable;
import norrato.NorraToScene2Extension;
import app.ixdezo.IxdeZoRenderThread;
import unnamed.ThemeGroupBean;
import unnamed.WatermarkResourceUtils;

/**
 * Runs one of several deferred mode and UI actions, chosen by index.
 */
public final class ModeActionRunnable implements Runnable {
    public final Object param0;

    public final Object param1;

    public final int innerIndex;

    public ModeActionRunnable(int index, Object obj, Object obj1) {
        innerIndex = index;
        param0 = obj;
        param1 = obj1;
    }

    @Override
    public final void run() {
        switch (innerIndex) {
            case 0:
                CollaborationActivity.playCaptureAnimation((CollaborationActivity)this.param0, (CaptureAnimation) this.param1);
                break;
            case 1:
                FairLightPanel.updatePortraitFocusViewLayout((FairLightPanel)this.param0, (Context) this.param1);
                break;
            case 2:
                NorraToScene2Extension.updateSceneIcons((NorraToScene2Extension)this.param0, (List)this.param1);
                break;
            case 3:
                IxdeZoRenderThread.takePicture((IxdeZoRenderThread)this.param0,
                        (CaptureListener.TextureSaveListener)this.param1);
                break;
            case 4:
                AbstractVideoMode.unmuteSystemAudio((AbstractVideoMode)this.param0, (Context)this.param1);
                break;
            case 5: {
                ClipsTimeAxis axis = (ClipsTimeAxis) this.param0;
                String text = (String) this.param1;
                // The axis position is read on whichever thread runs this Runnable, before
                // posting. The main-thread runnable therefore gets the position as it was at this
                // moment and does not read the axis again later.
                int position = axis.getAxisPosition();
                HandlerThreadUtil.runOnMainThread(new TimeAxisRunnable(axis, position, text, 0));
                break;
            }
            case 6:
                StoryTemplatePlayer.startPlayback((StoryTemplatePlayer)this.param0, (Template2)this.param1);
                break;
            case 7:
                // Unlike the other cases, the first argument here is the TextView itself rather
                // than the object that owns it.
                CircleZoomShapeStrategy.setScaleTextContent((TextView)this.param0, (String) this.param1);
                break;
            case 8:
                StickerPage.setTitleImageLayoutParams((StickerPage)this.param0, (ViewGroup.LayoutParams) this.param1);
                break;
            // Default covers every index above 8 and any negative index.
            default:
                ((WatermarkResourceUtils.Callback) param0).onResourceLoaded((ThemeGroupBean) this.param1);
        }
    }
}
