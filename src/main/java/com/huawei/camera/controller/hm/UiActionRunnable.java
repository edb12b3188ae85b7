package com.huawei.camera.controller.hm;

import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.function.abnormalsdcarddetect.AbnormalSdCardFunction;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLandscapeLayout;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.Log;

import app.ixdezo.IxdeZoRenderThread;
import mivovia.material.SwingController;

import java.util.List;

/**
 * Runs the action selected by type on the receiver with the given argument: 1 hands a
 * CameraOpened event to the swing controller, 2 is the confirm action of the abnormal sd card
 * dialog, 4 stops the AR recording of a render thread, 8 replaces the elements of the landscape
 * treasure box.
 */
public final class UiActionRunnable implements Runnable {
    private static final String TAG = "UiActionRunnable";

    private final int type;
    private final Object receiver;
    private final Object argument;

    /**
     * Creates the action.
     *
     * @param type the action to run
     * @param receiver the object the action runs on; its class depends on type
     * @param argument the argument of the action; its class depends on type
     */
    public UiActionRunnable(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Types are matched exactly. A combined value such as 3 runs nothing and only logs a
        // warning.
        switch (type) {
            case 1:
                SwingController.handleCameraOpened((SwingController) receiver, (CameraEvent.CameraOpened) argument);
                break;
            case 2:
                // Confirming moves saving off the card: the storage location goes back to its default.
                Log.debug(TAG, "abnormal sd card dialog confirmed by " + ((AbnormalSdCardFunction) receiver));
                ((UiServiceInterface) argument).setConflictParam(FeatureId.PREFER_STORAGE,
                        new ConflictParam().restoreDefault().persist(), FeatureId.ABNORMAL_SDCARD);
                break;
            case 4:
                IxdeZoRenderThread.stopRecording((IxdeZoRenderThread) receiver,
                        (ArRecorderService.RecorderListener) argument);
                break;
            case 8:
                TreasureBoxLandscapeLayout.replaceElements((TreasureBoxLandscapeLayout) receiver,
                        (List<RendererItemInfo>) argument);
                break;
            default:
                Log.warn(TAG, "unknown action type " + type);
                break;
        }
    }
}
