/*
 * Sets up and tears down process-wide post-processing storage for captured pictures. initialize
 * stores the context once, builds the shared picture callback and starts the storage service. Only
 * in the process whose name matches the package constant does it go on to set up the service-host
 * storage, a dedicated handler thread that opens the Hisi post storage synchronously, and a
 * user-switch receiver. Later initialize calls only retry that open, driven by
 * sIsReopenPostCamera, which the error callback sets back to true after a severe error.
 * registerCallbacks and onResumeTasks attach storage-path and JPEG callbacks from a
 * PlatformService to the shared picture callback, and onTerminate undoes the receiver and service
 * setup.
 */
package com.huawei.camera2.controller.postprocessstorage;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import outlined.log.helper.util.LogHelper;

import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.secure.android.common.intent.SafeIntent;

public class PostProcessStorageHelper
{
    private static final String TAG = PostProcessStorageHelper.class.getSimpleName();

    /**
     * True means the Hisi post storage must be opened; it starts true so the first open runs, is
     * cleared only when initHisiPostStorage succeeds, and is set again by sPostErrorCallback.
     */
    private static boolean sIsReopenPostCamera = true;

    private static PostPictureCallback sPostPictureCallback;
    private static Context sContext;
    private static Handler sHandler;

    private static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    private static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
    private static final String HWCAMERA_PACKAGE_NAME = "com.huawei.camera";
    private static UserSwitchReceiver sReceiver;

    private PostProcessStorageHelper()
    {
    }

    private static void initPostStorageIfNeeded()
    {
        // sHandler exists only after initialize found Hisi post storage supported in the matching
        // process, so otherwise there is nothing to open.
        if (sHandler == null)
        {
            return;
        }
        Log log = Log.beginTrace(TAG, "initPostStorageIfNeeded");
        final ConditionVariable conditionVariable = new ConditionVariable();
        // A closed condition makes block() below wait until the posted task opens it.
        conditionVariable.close();
        LogHelper.appendBooleanAndLog(LogHelper.newBuilder("initPostStorageIfNeeded:"), sIsReopenPostCamera, TAG);
        sHandler.post(() -> {
            Log log1 = Log.begin(TAG, "reopenPostCamera:");
            if (sIsReopenPostCamera)
            {
                boolean result = HwCameraAdapterWrap.getHwPostStorage()
                        .initHisiPostStorage(sHandler, sPostPictureCallback, sPostErrorCallback);
                // A failed init leaves the flag true, so the next initialize call tries again.
                sIsReopenPostCamera = !result;
                LogHelper.logMessageWithBoolean("reopenPostCamera:", result, TAG);
            }

            // Opened even when no reopen was needed; otherwise the calling thread would block
            // forever.
            conditionVariable.open();
            log1.end();
        });
        // Wait until the handler thread has finished opening the post storage.
        conditionVariable.block();
        // Runs on the calling thread only after the open attempt has finished, whether it
        // succeeded or not.
        HwCameraAdapterWrap.getHwPostStorage().registerUsableSnapshotNumCallback();
        log.end();
    }

    public synchronized static void initialize(Context context)
    {
        // Second and later calls skip all setup and only retry opening the post storage; the
        // passed context is ignored.
        if (sContext != null)
        {
            initPostStorageIfNeeded();
            return;
        }
        sContext = context;

        Log log = Log.beginTrace(TAG, "new PostPictureCallback");
        sPostPictureCallback = new PostPictureCallback(sContext);
        log.end();

        try
        {
            Log log1 = Log.beginTrace(TAG, "StorageUtil.startService");
            StorageUtil.startService(sContext);
            log1.end();
        } catch (ActivityNotFoundException exception)
        {
            Log.error(TAG, "start service fail:" + CameraUtil.getExceptionMessage(exception));
        }

        String processName = AppUtil.getCurrentProcessName();
        // Other processes return here after starting the service, so they get no handler thread
        // and no receiver.
        if (!HWCAMERA_PACKAGE_NAME.equals(processName))
        {
            Log.info(TAG, "onCreate process:" + processName + " return.");
            return;
        }

        HwCameraAdapterWrap.getHwPostStorage()
                .initServiceHostPostStorage(processName, sPostPictureCallback, sPostErrorCallback);

        Log log2 = Log.beginTrace(TAG, "HisiPostStorage.init");
        if (HwCameraAdapterWrap.getHwPostStorage().isHisiPostStorageSupported())
        {
            HandlerThread handlerThread = new HandlerThread("PostStorageAPI2");
            handlerThread.start();
            sHandler = new Handler(handlerThread.getLooper());
            initPostStorageIfNeeded();
        }
        log2.end();

        IntentFilter intentFilter = new IntentFilter(ACTION_USER_SWITCHED);
        sReceiver = new UserSwitchReceiver();
        ActivityUtil.registerReceiver(sContext, sReceiver, intentFilter);
    }

    public static void onResumeTasks(PlatformService platformService)
    {
        setJpegCallback(platformService);
    }

    public synchronized static void onTerminate()
    {
        if (sContext == null)
        {
            return;
        }

        if (sReceiver != null)
        {
            ActivityUtil.unregisterReceiver(sContext, sReceiver);
        }

        HwCameraAdapterWrap.getHwPostStorage().deInitServiceHostPostStorage();
        StorageUtil.endService();
        // Clearing sContext lets a later initialize run the full setup again; sHandler, the
        // picture callback and the reopen flag are kept as they are.
        sContext = null;
    }

    public static void registerCallbacks(PlatformService platformService)
    {
        // Before initialize creates the picture callback there is nothing to attach to, so the
        // call does nothing.
        if (platformService == null || sPostPictureCallback == null)
        {
            return;
        }

        StorageService storageService = platformService.getService(StorageService.class);
        if (storageService != null)
        {
            storageService.addCameraStoragePathChangedCallback(sPostPictureCallback);
            // Besides registering for changes, the callback is given the current preferred path
            // right away.
            sPostPictureCallback.setCameraPreferStoragePath(storageService.getCameraPreferStoragePath());
        }

        setJpegCallback(platformService);
    }

    private synchronized static void setJpegCallback(PlatformService platformService)
    {
        if (platformService == null || sPostPictureCallback == null)
        {
            return;
        }

        Object jpegService = platformService.getService(JpegPreprocessBarrierService.class);
        // The service is attached only if it also implements the callback interface; otherwise the
        // callback's earlier setting stays.
        if (jpegService instanceof JpegPreprocessBarrierService.JpegPreprocessBarrierCallback)
        {
            sPostPictureCallback.setJpegPreprocessBarrierCallback((JpegPreprocessBarrierService.JpegPreprocessBarrierCallback) jpegService);
        }

        jpegService = platformService.getService(JpegProcessService.class);
        if (jpegService instanceof JpegProcessService.JpegProcessCallback)
        {
            sPostPictureCallback.setJpegProcessCallback((JpegProcessService.JpegProcessCallback) jpegService);
        }
    }

    private static HwPostStorageInterface.PostErrorCallback sPostErrorCallback = errorCode -> {
        LogHelper.logIntEntry("PostCameraAPI2 PostErrorCallback.onError called: error = ", errorCode, TAG);
        // Codes at or above this threshold de-initialize the Hisi post storage and flag it, so the
        // next initialize call reopens it; lower codes are only logged.
        if (errorCode >= 32769)
        {
            sIsReopenPostCamera = true;
            HwCameraAdapterWrap.getHwPostStorage().deInitHisiPostStorage();
        }
    };

    /**
     * Forwards the new user id from user-switch broadcasts to the shared picture callback, if it
     * exists.
     */
    static class UserSwitchReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            SafeIntent safeIntent = new SafeIntent(intent);
            String action = safeIntent.getAction();
            if (ACTION_USER_SWITCHED.equals(action))
            {
                Log.debug("UserSwitchingReceiver", "recevie ACTION_USER_SWITCHED");
                // A missing extra yields user 0.
                int userId = safeIntent.getIntExtra(EXTRA_USER_HANDLE, 0);
                LogHelper.logIntValue("userId is ", userId, "UserSwitchingReceiver");
                if (sPostPictureCallback != null)
                {
                    sPostPictureCallback.onUserSwitchedFinished(userId);
                }
            }
        }
    }
}
