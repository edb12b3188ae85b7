/*
 * Covers the main page during a remote camera switch. The begin callback blocks all user actions
 * with a barrier and starts the preview blur. The end callback, 200 ms later, clears the switching
 * flag, unblurs and removes the same barrier. Begin work runs on the main thread: inline when
 * already there, posted to the page otherwise.
 */
package com.huawei.camera2.ui.page;

import android.os.Looper;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.Log;

class MainViewPageRemoteSwitchListener implements DistributedUtil.RemoteCameraSwitchListener {
    final MainViewPage mainViewPage;

    MainViewPageRemoteSwitchListener(MainViewPage mainViewPage) {
        this.mainViewPage = mainViewPage;
    }

    @Override
    public void onRemoteCameraSwitchBegin(boolean isNeedBlur, Runnable prepareRemoteCamera) {
        Runnable beginTask = () -> beginRemoteCameraSwitch(isNeedBlur, prepareRemoteCamera);
        boolean isMainThread;
        // Compares the current thread with the main looper's thread to decide whether begin runs
        // inline or is posted to the page's queue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            isMainThread = true;
        } else {
            isMainThread = false;
        }
        if (isMainThread) {
            beginTask.run();
        } else {
            this.mainViewPage.post(beginTask);
        }
    }

    @Override
    public void onRemoteCameraSwitchEnd() {
        Log.debug(MainViewPage.TAG, "onRemoteCameraSwitchEnd");
        this.mainViewPage.postDelayed(() -> endRemoteCameraSwitch(), 200L);
    }

    /**
     * Begins the remote camera switch on the listener's page; the entry of DeferredPageAction.
     *
     * @param listener the listener whose page switches
     * @param isNeedBlur whether the switch bitmap is preset for the blur
     * @param prepareRemoteCamera run on the main handler once the blur is queued; may be null
     */
    static void beginRemoteCameraSwitch(MainViewPageRemoteSwitchListener listener, boolean isNeedBlur,
            Runnable prepareRemoteCamera) {
        listener.beginRemoteCameraSwitch(isNeedBlur, prepareRemoteCamera);
    }

    private void beginRemoteCameraSwitch(boolean isNeedBlur, Runnable prepareRemoteCamera) {
        // The switching flag, barrier and blur set here are undone in endRemoteCameraSwitch, which
        // removes the same barrierAllUserAction object.
        this.mainViewPage.isRemoteSwitching.set(true);
        this.mainViewPage.platformService.getService(UserActionService.class).insertBarrier(this.mainViewPage.barrierAllUserAction);
        this.mainViewPage.startBlurPreview("onDistributedCameraSwitchBegin");
        if (isNeedBlur) {
            this.mainViewPage.blurStatusManager.presetSwitchCameraBitmap(true);
        }
        if (prepareRemoteCamera != null) {
            // The prepare runnable goes through blurHandler first and only then onto handler, so
            // it runs after work already queued on the blur handler.
            this.mainViewPage.blurHandler.post(() -> this.mainViewPage.handler.post(prepareRemoteCamera));
        }
        Log.debug(MainViewPage.TAG, "onDistributedCameraSwitchBegin");
    }

    private void endRemoteCameraSwitch() {
        Log.debug(MainViewPage.TAG, "post execute onRemoteCameraSwitchEnd");
        this.mainViewPage.isRemoteSwitching.set(false);
        this.mainViewPage.unBlurPreview(0, 150L);
        // Unlike begin, the end step checks blurStatusManager for null before resetting the preset
        // bitmap.
        if (this.mainViewPage.blurStatusManager != null) {
            this.mainViewPage.blurStatusManager.presetSwitchCameraBitmap(false);
        }
        this.mainViewPage.platformService.getService(UserActionService.class).removeBarrier(this.mainViewPage.barrierAllUserAction);
    }
}
