/*
 * Wraps a single deferred call, so a target object and an integer action code can be handed around
 * as a Runnable. run() switches on the code and casts the target straight to the type that branch
 * needs, with no instanceof check. A target of the wrong type therefore throws ClassCastException.
 * Codes without a case, such as 1, 12 or 14, only log a warning. Both fields are final and set
 * once in the constructor.
 */
package com.huawei.camera.controller;

import app.ixdezo.IxdeZoRenderThread;
import app.mode3.PluginMarketManager;
import app.valtalio.AiMovieVideoExtension;
import app.zoom.ZoomSwitchFunction;

import com.huawei.camera2.function.aitrackingservice.MelteZoTipController;
import com.huawei.camera2.function.fairlight.FairLightPanel;
import com.huawei.camera2.function.mireno.MireNoManager;
import com.huawei.camera2.function.smartassistant.SmartAssistantFunction;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceLifeCycleManager;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.utils.Log;
import com.huawei.rapidcapture.RapidCameraHelper;

import mivovia.material.BaseCameraActivity;
import mivovia.material.MemoryMonitor;
import norrato.NorraToScene2Extension;

/**
 * A posted task that runs one action on its target; the action code picks the action and fixes
 * the target's type.
 */
public final class SwitchedActionTask implements Runnable {
    private static final String TAG = "SwitchedActionTask";

    private final Object target;
    private final int action;

    /**
     * Creates the task.
     *
     * @param target the object that the action works on
     * @param action the action code
     */
    public SwitchedActionTask(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        // Each matched case makes exactly one call and breaks, and nothing runs after the switch.
        switch (action) {
            case 0:
                CameraActivity.hideSurfaceViewLeakCover((CameraActivity) target);
                break;
            case 2:
                MemoryMonitor.notifyMemInfoListener((MemoryMonitor) target);
                break;
            case 3:
                BaseCameraActivity.pauseTasksOnly((BaseCameraActivity) target);
                break;
            case 4:
                MelteZoTipController.release((MelteZoTipController) target);
                break;
            case 5:
                ZoomSwitchFunction.hideCenterTip((ZoomSwitchFunction) target);
                break;
            case 6:
                FairLightPanel.makePortraitFocusViewVisible((FairLightPanel) target);
                break;
            case 7:
                AiMovieVideoExtension.updateTipVisibility((AiMovieVideoExtension) target);
                break;
            case 8:
                SmartAssistantFunction.applyIndicatorMargin((SmartAssistantFunction) target);
                break;
            case 9:
                NorraToScene2Extension.refreshButtonsAction((NorraToScene2Extension) target);
                break;
            case 10:
                IxdeZoRenderThread.pauseRecording((IxdeZoRenderThread) target);
                break;
            case 11:
                MireNoManager.notifyMireNoStart((MireNoManager) target);
                break;
            case 13:
                SurfaceLifeCycleManager.openSmallPreviewLock((SurfaceLifeCycleManager) target);
                break;
            case 16:
                // Code 16 is the one branch whose target is a String. It is passed to the static
                // notifyPluginStatus as its argument.
                PluginMarketManager.notifyPluginStatus((String) target);
                break;
            case 17:
                StoryController.hideThumbnailAndEnable((StoryController) target);
                break;
            case 23:
                ZoomBar.invokeNewRestoreLongLine((ZoomBar) target);
                break;
            case 24:
                ((TreasureBoxLandscapeLayout) target).removeBoxLayoutItems();
                break;
            case 25:
                TreasureBoxSlidePanelHolder.fadeInSlider((TreasureBoxSlidePanelHolder) target);
                break;
            case 28:
                RapidCameraHelper.removeOverlay((RapidCameraHelper) target);
                break;
            default:
                // The warning names only the code, not the target.
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }
}
