/*
 * Opens a camera through the system CameraManager. If the device reports an error before it has
 * opened, the opener closes it, waits 100 ms and opens it again, up to five times. Each attempt is
 * wrapped by the timeout processor's beforeOpen and afterOpen calls. Device events go to the
 * caller's state callback, and exceptions thrown by the open call go to openCallback. The retry
 * count is held by the opener, so all opens made through one instance share it, and it is reset to
 * zero on open, on disconnect or when an error is reported.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public class CameraRetryOpener
{
  private static final int RETRY_TIMES = 5;
  private static final String TAG = "CSI_CamSrvImp";
  private static final int THREAD_SLEEP_TIME = 100;
  private int currentTimes;
  private DeviceTimeoutProcessor deviceTimeoutProcessor;
  private final CameraManager manager;
  
  CameraRetryOpener(Context context, DeviceTimeoutProcessor deviceTimeoutProcessor)
  {
    // Without a context, both the manager and the timeout processor stay null, and openCamera then
    // returns without calling any callback.
    if (context == null)
    {
      this.manager = null;
      return;
    }
    this.manager = ((CameraManager)context.getApplicationContext().getSystemService("camera"));
    this.deviceTimeoutProcessor = deviceTimeoutProcessor;
  }
  
  public void openCamera(final String cameraId, @NonNull final CameraDevice.StateCallback stateCallback, @NonNull final Handler handler, @NonNull final OpenCallback openCallback)
  {
    if (this.manager == null) {
      return;
    }
    if (this.deviceTimeoutProcessor != null) {
      this.deviceTimeoutProcessor.beforeOpen();
    }
    try
    {
      this.manager.openCamera(cameraId, new CameraDevice.StateCallback()
      {
        private boolean opened = false;
        
        public void onDisconnected(CameraDevice device)
        {
          stateCallback.onDisconnected(device);
          CameraRetryOpener.this.currentTimes = 0;
        }
        
        public void onError(CameraDevice device, int error)
        {
          Log.warn("CSI_CamSrvImp", "try to open camera onError: " + error);
          // Errors before the camera has opened are retried a limited number of times
          if ((this.opened) || (++CameraRetryOpener.this.currentTimes > 5))
          {
            stateCallback.onError(device, error);
            CameraRetryOpener.this.currentTimes = 0;
            return;
          }
          Log.warn("CSI_CamSrvImp", "try to open camera onError: " + error + " retry times: " + CameraRetryOpener.this.currentTimes);
          device.close();
          try
          {
            // The sleep blocks the handler's thread for up to 100 ms; an interrupt only cuts the
            // wait short, and the retry still happens.
            Thread.sleep(100L);
          }
          catch (InterruptedException sleepException)
          {
            Log.error("CSI_CamSrvImp", "sleep failed: " + sleepException.getCause());
          }
          // The new attempt runs beforeOpen and afterOpen again and registers a fresh callback
          // whose opened flag starts as false.
          CameraRetryOpener.this.openCamera(cameraId, stateCallback, handler, openCallback);
        }
        
        public void onOpened(CameraDevice device)
        {
          this.opened = true;
          stateCallback.onOpened(device);
          CameraRetryOpener.this.currentTimes = 0;
        }
      }, handler);
    }
    catch (CameraAccessException accessException)
    {
      Log.error("CSI_CamSrvImp", "try to open camera CameraAccessException : " + accessException.getMessage());
      openCallback.onFailure(accessException);
    }
    catch (IllegalArgumentException argumentException)
    {
      // Argument, security, unsupported-operation and access failures go to openCallback.
      openCallback.onFailure(argumentException);
    }
    catch (SecurityException securityException)
    {
      openCallback.onFailure(securityException);
    }
    catch (UnsupportedOperationException unsupportedException)
    {
      openCallback.onFailure(unsupportedException);
    }
    // CameraManager.openCamera returns before the device opens, so afterOpen runs once the request
    // is queued or has failed, not when onOpened fires.
    if (this.deviceTimeoutProcessor != null) {
      this.deviceTimeoutProcessor.afterOpen();
    }
  }
}
