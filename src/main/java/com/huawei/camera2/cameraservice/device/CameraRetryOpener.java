package com.huawei.camera2.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;

import com.huawei.camera2.utils.AppUtil;

/**
 * Methods for camera retry open until success or get disconnect or get fatal error.
 * With this design, callers don't need to care retry problem.
 */
public class CameraRetryOpener
{
    private final CameraManager manager;
    /**
     * The retry count is kept per opener instance, not per call. It is reset to 0 after a
     * successful open, a disconnect, or an error passed on to the caller.
     */
    private int currentTimes;

    public CameraRetryOpener()
    {
        Context context = AppUtil.getApplicationContext();
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    // Do not return if open was failed but retry for a while again.
    /**
     * Try to open the specified camera. The openCamera is expected to asynchronously open the camera
     * device, and will call {@link com.huawei.camera2.cameraservice.device.IOpenCallback IOpenCallback#onFailure()} if
     * the specified camera device cannot be opened due to an unexpected error condition, and callerCallback will
     * received {@link android.hardware.camera2.CameraDevice.StateCallback#onOpened CameraDevice.StateCallback#onOpened}
     * callbacks.
     *
     * @param cameraId The requested camera id
     * @param callerCallback StateCallback the caller implemented with the camera state changes has been successfully opened or disconnected on the
     *                       camera device
     * @param handler Handler on which the callbacks are invoked
     * @param openCallback IOpenCallback Implement the onFailure function that
     * will be triggered when an openCamera exception occurs
     * @see CameraManager#openCamera
     */
    public void openCamera(final String cameraId, final CameraDevice.StateCallback callerCallback, final Handler handler,
                           final IOpenCallback openCallback)
    {
        try
        {
            // A new callback is created for each attempt, so isOpened only tracks that one
            // attempt.
            manager.openCamera(cameraId, new CameraDevice.StateCallback()
            {
                private boolean isOpened;

                @Override
                public void onOpened(CameraDevice camera)
                {
                    isOpened = true;
                    callerCallback.onOpened(camera);
                    currentTimes = 0; // reset retry count
                }

                @Override
                public void onDisconnected(CameraDevice camera)
                {
                    // no retry when disconnect here
                    callerCallback.onDisconnected(camera);
                    // A disconnect is never retried and goes straight to the caller.
                    currentTimes = 0; // reset retry count
                }

                @Override
                public void onError(CameraDevice camera, int error)
                {
                    Log.w("CSI_CamSrvImp", "try to open camera onError: " + error);
                    // With the limit of 5, five errors before opening are retried. The sixth is
                    // passed to callerCallback. Once the device has opened, any error is passed on
                    // at once.
                    if (isOpened || ++currentTimes > 5)
                    {
                        // errors after opening or after all retries are passed on to the caller
                        callerCallback.onError(camera, error);
                        currentTimes = 0; // reset retry count
                        return; // consume onError and never retry further
                    }

                    Log.w("CSI_CamSrvImp", "try to open camera onError: " + error + " retry times: " + currentTimes);
                    camera.close();
                    try
                    {
                        // This sleep runs on the callback's handler thread and blocks it for 100
                        // ms before each retry.
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only logged, and the retry still goes ahead.
                        Log.e("CSI_CamSrvImp", "sleep failed: " + e.getCause());
                    }
                    // The retry reuses the same arguments. Exceptions thrown by a retried open go
                    // through the same catch blocks below.
                    openCamera(cameraId, callerCallback, handler, openCallback);
                }
            }, handler);
        }
        catch (CameraAccessException ex)
        {
            // This exception is logged and reported through openCallback.
            Log.i("CSI_CamSrvImp", "try to open camera CameraAccessException : " + ex.getMessage());
            openCallback.onFailure(ex);
        }
        catch (UnsupportedOperationException | IllegalArgumentException | SecurityException ex)
        {
            // These exceptions are reported through openCallback and are not retried.
            openCallback.onFailure(ex);
        }
    }
}
