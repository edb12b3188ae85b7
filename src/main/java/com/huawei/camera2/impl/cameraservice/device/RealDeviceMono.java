/*
 * A single-sensor device that ties both request building and its sensor-link keys to its own
 * camera id, which it parses as a number from getId().
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class RealDeviceMono
  extends RealDeviceSingle
{
  private static final String TAG = "CSI_" + RealDeviceMono.class.getSimpleName();
  
  RealDeviceMono(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor)
  {
    super(context, handler, deviceTimeoutProcessor);
  }
  
  protected CaptureRequest buildRequest(CaptureRequestBuilder builder)
  {
    if (builder == null)
    {
      Log.debug(TAG, "builder == null");
      return null;
    }
    try
    {
      // For example, an id of "3" gives 3, and the builder builds for camera 3. A null or
      // non-numeric id throws NumberFormatException, which is caught below, so the method returns
      // null.
      int cameraId = Integer.parseInt(getId());
      return builder.build(cameraId);
    }
    catch (NumberFormatException e)
    {
      Log.error(TAG, " int parse exception " + e.getLocalizedMessage());
    }
    return null;
  }
  
  protected String getTag()
  {
    return TAG;
  }
  
  public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback)
  {
    try
    {
      if (builder != null)
      {
        // The keys are set for this camera id alone. Only NumberFormatException is caught, so any
        // other exception from set reaches the caller.
        int cameraId = Integer.parseInt(getId());
        builder.set(cameraId, CaptureRequestEx.QCOM_SECONDARY_SENSOR_LINK_ENABLE, Byte.valueOf((byte)1));
        builder.set(cameraId, CaptureRequestEx.QCOM_SECONDARY_SENSOR_LINK_TO_MASTER, Byte.valueOf((byte)0));
        builder.set(cameraId, CaptureRequestEx.QCOM_SECONDARY_SENSOR_LINK_CAMERA_ID, Integer.valueOf(0));
      }
      // A null builder skips the keys but is still passed to the parent class, which decides the
      // result.
      return super.setRepeatingRequest(builder, callback);
    }
    catch (NumberFormatException e)
    {
      Log.error(TAG, " int parse exception " + e.getLocalizedMessage());
      // A non-numeric id means nothing is submitted.
      return -1;
    }
  }
}
