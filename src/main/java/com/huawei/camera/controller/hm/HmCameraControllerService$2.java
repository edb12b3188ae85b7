/*
 * Listens for screen on and screen off broadcasts for HmCameraControllerService and moves the real
 * work onto the service's controller handler. Screen on frees the wake lock at once, then on the
 * handler may raise a fake connected notice for the selected remote device and always clears
 * isReleaseDorvotixByScreenOff. Screen off posts a DialogActionRunnable built with this receiver
 * and code 0. runScreenOffAction is a static entry point that calls the service's
 * onActionScreenOff.
 */
package com.huawei.camera.controller.hm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

/**
 * 屏幕状态接收器.<br>
 *
 */
class HmCameraControllerService$2 extends BroadcastReceiver {

    /**
     * Shared service whose fields are read and written inside tasks posted to its controller
     * handler.
     */
    final HmCameraControllerService service;

    HmCameraControllerService$2(HmCameraControllerService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.warn(HmCameraControllerService.TAG, "onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        if (StringUtil.isEmptyString(action)) {
            Log.warn(HmCameraControllerService.TAG, "screenStatusReceiver receive a empty action");
            return;
        }
        Handler handler;
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                Log.info(HmCameraControllerService.TAG, "action screen on");
                // Runs on the broadcast thread before anything is posted, so the wake lock is
                // freed even if the handler task is delayed.
                service.freeWakeLock();
                handler = service.mControllerHandler;
                handler.post(() -> {
                    // True when no manager exists, or when the manager reports CONNECT_NONE.
                    boolean cameraDeviceNotConnectedWifi = service.mCurrentHmCameraManager == null
                            || service.mCurrentHmCameraManager.getManagerState()
                            == HmCameraManager.ManagerState.CONNECT_NONE;
                    boolean isRemoteDevice = service.globalSelectDeviceInfo != null
                            && service.globalSelectDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF;
                    // Example: with manager state CONNECT_NONE and a selected PHONE device this is
                    // true; with a SELF device it is false.
                    boolean isConnectRemoteDevice = cameraDeviceNotConnectedWifi && isRemoteDevice;
                    // Reconnect only if the last screen-off released DORVOTIX, a remote device is
                    // selected, and the manager is absent or in CONNECT_NONE.
                    if (service.isReleaseDorvotixByScreenOff && isConnectRemoteDevice) {
                        Log.info(HmCameraControllerService.TAG,
                                "current ready to connect device because of screen on!");
                        service.notifyAllConnectFakeConnectedCallback(service.globalSelectDeviceInfo.getDeviceId());
                    }
                    // Cleared whether or not a reconnect fired, so a later screen on reconnects
                    // only after another screen off sets it again.
                    service.isReleaseDorvotixByScreenOff = false;
                });
                break;
            case Intent.ACTION_SCREEN_OFF:
                Log.info(HmCameraControllerService.TAG, "action screen off");
                handler = service.mControllerHandler;
                handler.post(new DialogActionRunnable(this, 0));
                break;
            default:
                // Any other action is ignored.
                Log.pass();
                break;
        }
    }

    public static void runScreenOffAction(
            com.huawei.camera.controller.hm.HmCameraControllerService$2 callback) {
        callback.service.onActionScreenOff();
    }
}
