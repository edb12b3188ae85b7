/*
 * Keeps a RemoteCallbackList of remote controller callbacks and sends events to all of them from
 * one dedicated HandlerThread. init must run first: registerCallback, unregisterCallback, post and
 * queued events silently drop their work while the handler is null. Because registration,
 * unregistration and queued events all run on that single thread, they take effect in the order
 * they were posted. Broadcasts also hold serviceCallbackLocker, because immediate events run on
 * the caller's thread and could otherwise overlap a queued broadcast.
 */
package com.huawei.camera.controller.hm;

import app.belmetra.CameraLogHelper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

/**
 * hm相机服务端callback帮助类.<br>
 *
 */
class HmCameraCallbackHelper {
    private static final String TAG = HmCameraCallbackHelper.class.getSimpleName();
    private Handler mEventCallbackHandler = null;
    private HandlerThread mEventCallbackHandlerThread = null;
    /**
     * RemoteCallbackList throws IllegalStateException if beginBroadcast is called while another
     * broadcast is open; this lock keeps immediate and queued broadcasts from overlapping.
     */
    private final Object serviceCallbackLocker = new Object();
    private RemoteCallbackList<IHmCameraControllerInterfaceCallback> controllerInterfaceCallbacks =
            new RemoteCallbackList<IHmCameraControllerInterfaceCallback>();

    /**
     * Posts a CallbackActionRunnable that holds this helper and the callback to the event thread;
     * the call returns before the registration runs.
     */
    void registerCallback(IHmCameraControllerInterfaceCallback callback) {
        if (mEventCallbackHandler == null) {
            return;
        }
        mEventCallbackHandler.post(new CallbackActionRunnable(0, this, callback));
    }

    // 供投递到事件线程的注册任务调用
    public static void performRegisterCallback(HmCameraCallbackHelper helper,
            IHmCameraControllerInterfaceCallback callback) {
        helper.doRegisterCallback(callback);
    }

    /**
     * The result is false when the list refuses the callback, for example after its process has
     * died.
     */
    private void doRegisterCallback(IHmCameraControllerInterfaceCallback callback) {
        boolean result = controllerInterfaceCallbacks.register(callback);
        CameraLogHelper.logDebugWithFlag("registerCallback result is success:", result, TAG);
    }

    /**
     * Runs on the event thread, so an unregister posted after a register is applied after it.
     */
    void unregisterCallback(IHmCameraControllerInterfaceCallback callback) {
        if (mEventCallbackHandler == null) {
            return;
        }
        mEventCallbackHandler.post(() -> {
            boolean result = controllerInterfaceCallbacks.unregister(callback);
            CameraLogHelper.logDebugWithFlag("unregisterCallback result is success:", result, TAG);
        });
    }

    /**
     * Defaults to queued delivery on the event thread.
     */
    void callbackEvent(String eventName, ServiceCallbackInterface callback) {
        callbackEvent(eventName, callback, false);
    }

    /**
     * With immediateCallback set, the broadcast runs synchronously on the calling thread, even if
     * init never ran.
     */
    void callbackEvent(String eventName, ServiceCallbackInterface callback, boolean immediateCallback) {
        if (StringUtil.isEmptyString(eventName)) {
            // The fallback name is only used in log lines.
            eventName = TAG + " callbackEvent ";
        }
        ServiceCallbackRunnable runnable = new ServiceCallbackRunnable(this, eventName, callback);
        if (immediateCallback) {
            runnable.run();
            return;
        }
        if (mEventCallbackHandler == null) {
            return;
        }
        mEventCallbackHandler.post(runnable);
    }

    // 供事件回调任务调用
    public static void dispatchEvent(HmCameraCallbackHelper helper, String event,
            ServiceCallbackInterface callback) {
        helper.broadcastEvent(event, callback);
    }

    /**
     * Each callback is wrapped in its own try, so a dead or failing client does not stop delivery
     * to the rest.
     */
    private void broadcastEvent(String event, ServiceCallbackInterface callback) {
        synchronized (serviceCallbackLocker) {
            int callbackCount = controllerInterfaceCallbacks.beginBroadcast();
            for (int i = 0; i < callbackCount; i++) {
                try {
                    Log.debug(TAG, event + "callback");
                    callback.callback(controllerInterfaceCallbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    Log.warn(TAG, event + " occur RemoteException");
                } catch (Exception e) {
                    Log.warn(TAG, event + " occur Exception");
                }
            }
            // Always reached, because exceptions are caught inside the loop; skipping it would
            // leave the list stuck mid-broadcast.
            controllerInterfaceCallbacks.finishBroadcast();
        }
    }

    void deInit() {
        if (mEventCallbackHandlerThread != null) {
            // quitSafely still delivers messages that are already due and drops delayed ones that
            // are not.
            mEventCallbackHandlerThread.quitSafely();
            mEventCallbackHandlerThread = null;
        }
    }

    void init() {
        // A second init quits the old thread first, so repeated init does not leave an extra
        // looper running.
        if (mEventCallbackHandlerThread != null) {
            mEventCallbackHandlerThread.quitSafely();
        }

        mEventCallbackHandlerThread = new HandlerThread("eventCbHandlerThread");
        mEventCallbackHandlerThread.start();
        // getLooper waits for a started thread, so start must come before it.
        mEventCallbackHandler = new Handler(mEventCallbackHandlerThread.getLooper());
    }

    void post(Runnable runnable) {
        if (mEventCallbackHandler == null) {
            return;
        }
        mEventCallbackHandler.post(runnable);
    }

    /**
     * ServiceCallbackInterface.<br>
     *
     */
    interface ServiceCallbackInterface {
        /**
         * ServiceCallbackInterface.
         *
         * @param callback IHmCameraControllerInterfaceCallback
         * @throws RemoteException exception
         */
        void callback(IHmCameraControllerInterfaceCallback callback) throws RemoteException;
    }
}
