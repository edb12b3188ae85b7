/*
 * A single-sensor device that, before it starts a repeating request, sets three sensor-link keys
 * on the whole request and then hands the request to the parent class.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class RealDeviceBayer
  extends RealDeviceSingle
{
  private static final int INT_2 = 2;
  private static final String TAG = "CSI_" + RealDeviceBayer.class.getSimpleName();
  
  RealDeviceBayer(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor)
  {
    super(context, handler, deviceTimeoutProcessor);
  }
  
  protected String getTag()
  {
    return TAG;
  }
  
  public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback)
  {
    if (builder != null)
    {
      try
      {
        // If the HAL rejects one of these keys, any keys set before it stay on the builder, the
        // error is logged, and the request is still submitted.
        builder.set(CaptureRequestEx.QCOM_SECONDARY_SENSOR_LINK_ENABLE, Byte.valueOf((byte)1));
        builder.set(CaptureRequestEx.QCOM_SECONDARY_SENSOR_LINK_TO_MASTER, Byte.valueOf((byte)1));
        builder.set(CaptureRequestEx.QCOM_SECONDARY_SENSOR_LINK_CAMERA_ID, Integer.valueOf(2));
      }
      catch (IllegalArgumentException e)
      {
        Log.error(TAG, "[HAL unsupport]set parameter QCOM_SECONDARY_SENSOR_LINK");
      }
      return super.setRepeatingRequest(builder, callback);
    }
    // A null builder submits nothing.
    return -1;
  }
}
