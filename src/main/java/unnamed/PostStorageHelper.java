/*
 * Static setup of post storage for the camera. The first initialize creates one PostPictureHandler
 * and starts the storage service. Only in the expected camera process does it also register the
 * handler with the post-storage layer, open the hardware post storage on a dedicated handler
 * thread and listen for user switches. Later initialize calls only repeat the reopen step, until
 * release clears the context so that the next call starts over. attachStorageService and
 * attachService give the handler its storage path and optional JPEG callbacks, and onPostError
 * marks the hardware storage for reopening after serious errors.
 */
package unnamed;

import app.belmetra.CameraCallbacks;
import mivovia.material.HwCameraAdapterWrap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.secure.android.common.intent.SafeIntent;

public final class PostStorageHelper {
    private static Context context;
    /**
     * Created once in initialize and kept across release; while null, initPostStorageIfNeeded does
     * nothing.
     */
    private static Handler handler;
    private static UserSwitchReceiver userSwitchReceiver;
    private static PostPictureHandler postPictureHandler;
    /**
     * Starts true so that the first reopen initialises. It is set again by onPostError and cleared
     * only by a successful init.
     */
    private static boolean needsReopen = true;
    private static CameraCallbacks storageOptions = new CameraCallbacks();

    /**
     * Forwards the new user id from a user-switch broadcast to the shared PostPictureHandler.
     */
    static final class UserSwitchReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            if ("android.intent.action.USER_SWITCHED".equals(safeIntent.getAction())) {
                Log.debug("UserSwitchingReceiver", "recevie ACTION_USER_SWITCHED");
                // A broadcast without the extra reports user 0.
                int userId = safeIntent.getIntExtra("android.intent.extra.user_handle", 0);
                androidx.fragment.app.IntLog.debugInt("userId is ", userId, "UserSwitchingReceiver");
                if (PostStorageHelper.postPictureHandler != null) {
                    PostStorageHelper.postPictureHandler.onUserSwitchedFinished(userId);
                }
            }
        }
    }

    public static void onPostError(int error) {
        Log.error("h0$e", "PostCameraAPI2 PostErrorCallback.onError called: error = " + error);
        // Only error codes of 32769 and above tear down the hardware storage; smaller codes are
        // just logged.
        if (error >= 32769) {
            needsReopen = true;
            HwCameraAdapterWrap.getHwPostStorage().deInitHisiPostStorage();
        }
    }

    /**
     * Opens the condition on every path, including a skipped or failed init, so a thread blocked
     * on it is always released.
     */
    public static void reopenPostCamera(ConditionVariable condition) {
        boolean initialized = false;
        Log begin = Log.begin("h0$e", "reopenPostCamera:");
        if (needsReopen) {
            if (HwCameraAdapterWrap.getHwPostStorage().initHisiPostStorage(handler, postPictureHandler, storageOptions)) {
                initialized = true;
            }
            // A failed init keeps needsReopen true, so the next call tries again.
            needsReopen = !initialized;
            CaptureFlowUtil.logInfo("reopenPostCamera:", initialized, "h0$e");
        }
        condition.open();
        begin.end();
    }

    private static void initPostStorageIfNeeded() {
        if (handler != null) {
            Log beginTrace = Log.beginTrace("h0$e", "initPostStorageIfNeeded");
            // Closed first so that block() waits until the posted task opens it.
            ConditionVariable finished = new ConditionVariable();
            finished.close();
            RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("initPostStorageIfNeeded:"), needsReopen, "h0$e");
            handler.post(new TaskHelper.DestroyTask(finished, 2));
            // Wait until the storage thread has finished reopening
            finished.block();
            // Registered only after the wait returns, once the reopen step has run.
            HwCameraAdapterWrap.getHwPostStorage().registerUsableSnapshotNumCallback();
            beginTrace.end();
        }
    }

    /**
     * The first call, while context is null, does the full setup; each later call before release
     * only reruns initPostStorageIfNeeded.
     */
    public static synchronized void initialize(@NonNull Activity activity) {
        synchronized (PostStorageHelper.class) {
            if (context != null) {
                initPostStorageIfNeeded();
                return;
            }
            // Stores the application context, so the static field does not hold the activity.
            context = activity.getApplicationContext();
            final String TAG = "h0$e";
            Log beginTrace = Log.beginTrace(TAG, "new PostPictureCallback");
            postPictureHandler = new PostPictureHandler(context);
            beginTrace.end();
            try {
                Log beginTrace2 = Log.beginTrace(TAG, "StorageUtil.startService");
                StorageUtil.startService(activity);
                beginTrace2.end();
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, "start service fail:" + CameraUtil.getExceptionMessage(e));
            }
            String processName = AppUtil.getCurrentProcessName();
            // Outside the expected process the handler exists but is never registered with the
            // post storage, and no receiver is installed.
            if (!"com.huawei.camera".equals(processName)) {
                Log.info(TAG, "onCreate process:" + processName + " return.");
            } else {
                HwCameraAdapterWrap.getHwPostStorage().initServiceHostPostStorage(processName, postPictureHandler, storageOptions);
                Log beginTrace3 = Log.beginTrace(TAG, "HisiPostStorage.init");
                if (HwCameraAdapterWrap.getHwPostStorage().isHisiPostStorageSupported()) {
                    // The handler thread is started only once, even when setup runs again after
                    // release.
                    if (handler == null) {
                        HandlerThread handlerThread = new HandlerThread("PostStorageAPI2");
                        handlerThread.start();
                        handler = new Handler(handlerThread.getLooper());
                    }
                    initPostStorageIfNeeded();
                }
                beginTrace3.end();
                IntentFilter intentFilter = new IntentFilter("android.intent.action.USER_SWITCHED");
                userSwitchReceiver = new UserSwitchReceiver();
                ActivityUtil.registerReceiver(context, userSwitchReceiver, intentFilter);
            }
        }
    }

    public static void attachService(PlatformService platformService) {
        registerServiceCallbacks(platformService);
    }

    /**
     * Clearing context makes the next initialize run the full setup again, which creates a new
     * PostPictureHandler while the existing handler thread is kept.
     */
    public static synchronized void release() {
        synchronized (PostStorageHelper.class) {
            if (context != null) {
                UserSwitchReceiver receiver = userSwitchReceiver;
                if (receiver != null) {
                    ActivityUtil.unregisterReceiver(context, receiver);
                }
                HwCameraAdapterWrap.getHwPostStorage().deInitServiceHostPostStorage();
                StorageUtil.endService();
                context = null;
            }
        }
    }

    public static void attachStorageService(PlatformService platformService) {
        // Does nothing before initialize has created the handler.
        if (platformService != null && postPictureHandler != null) {
            StorageService storageService = platformService.getService(StorageService.class);
            if (storageService != null) {
                storageService.addCameraStoragePathChangedCallback(postPictureHandler);
                // Seeds the current preferred path right after registering, so the handler does
                // not wait for the first change.
                postPictureHandler.setStoragePath(storageService.getCameraPreferStoragePath());
            }
            registerServiceCallbacks(platformService);
        }
    }

    /**
     * Each callback is installed only when the service object also implements that callback
     * interface; otherwise the earlier setting stays.
     */
    private static synchronized void registerServiceCallbacks(PlatformService platformService) {
        synchronized (PostStorageHelper.class) {
            if (platformService != null && postPictureHandler != null) {
                Object jpegPreprocessBarrierService = platformService.getService(JpegPreprocessBarrierService.class);
                if (jpegPreprocessBarrierService instanceof JpegPreprocessBarrierService.JpegPreprocessBarrierCallback) {
                    postPictureHandler.setJpegPreprocessBarrierCallback((JpegPreprocessBarrierService.JpegPreprocessBarrierCallback) jpegPreprocessBarrierService);
                }
                Object jpegProcessCallback = platformService.getService(JpegProcessService.class);
                if (jpegProcessCallback instanceof JpegProcessService.JpegProcessCallback) {
                    postPictureHandler.setJpegProcessCallback((JpegProcessService.JpegProcessCallback) jpegProcessCallback);
                }
            }
        }
    }

    public static void updateActivity2(@NonNull Activity activity) {
        // Skips the update before initialize or after release.
        if (context == null) {
            Log.warn("h0$e", "updateActivity,sContext is null.Not initialized. Repeated update is not required.");
            return;
        }
        MediaSaveManager.instance().updateActivity(activity);
    }

    private PostStorageHelper() {
    }
}
