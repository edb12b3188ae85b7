/*
 * Runs resume-time work for the object it holds, chosen by type. Type 0 needs a
 * FlipTipViewController and refreshes its intelligent-awaken state, tips listener and displayMode.
 * Any other type needs a CameraApi2Module and grabs the current preview frame for blurring. A
 * target of the wrong class fails the cast.
 */
package com.huawei.camera.controller;

import android.provider.Settings;

import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;

public final class ResumeTaskRunnable implements Runnable
{
    public final int type;

    public final Object target;

    public ResumeTaskRunnable(Object object, int id) {
        type = id;
        target = object;
    }

    public void run() {
        switch (type) {
            case 0:
                FlipTipViewController owner = (FlipTipViewController) target;
                // The setting may have changed while paused. The listener must be registered again
                // because onPause unregistered it.
                owner.intelligentAwakenState = Settings.Secure.getInt(owner.context.getContentResolver(),
                        "intelligent_awaken_enabled", 0);
                Log.debug("q0", "on resume intelligent awaken state: " + owner.intelligentAwakenState);
                FoldScreenManager.registerFsmTipsRequestListener(owner.fsmTipsListener, 4);
                owner.displayMode = AppUtil.getDisplayMode();
                return;

            default:
                CameraApi2Module owner2 = (CameraApi2Module) target;
                CapturePreviewUtil.obtainCurrentFrameForBlur(owner2.activityHolder);
        }
    }
}
