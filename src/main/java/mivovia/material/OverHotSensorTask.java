/*
 * Reads a status array from each capture result and, when it signals overheating, starts the
 * controller's exit countdown and reports the sensor as the exit reason. It runs from the
 * controller's CaptureResultCallback through a ThrottleTask.
 */
package mivovia.material;

import android.hardware.camera2.TotalCaptureResult;

import app.ui.VendorKeys;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.ThrottleTask;

public final class OverHotSensorTask implements ThrottleTask.RunnableParams<TotalCaptureResult>
{
    public final OverTemperatureController.CaptureResultCallback spiedController;

    public OverHotSensorTask(OverTemperatureController.CaptureResultCallback controller)
    {
        this.spiedController = controller;
    }

    @Override
    public final void run(TotalCaptureResult totalCaptureResult)
    {
        byte[] overHotSensorStatus = CameraUtil.getCaptureResultValueSafety(totalCaptureResult, VendorKeys.CaptureResultKeys.overHotSensorStatus);
        // Results that lack the VendorKeys entry yield null and are ignored.
        if (null == overHotSensorStatus) {
            return;
        }
        // The array must hold at least two bytes for these reads.
        byte sensorStatus = overHotSensorStatus[0];
        byte overheatStatus = overHotSensorStatus[1];
        // Both bytes must equal 1: {1,1} triggers an exit, while {1,0} or {0,1} does nothing.
        if ((sensorStatus == 1) && (overheatStatus == 1)) {
            // startExitCountdown ignores calls while a countdown runs, so repeated hot frames
            // share one dialog and timer; the report and log still run each time.
            this.spiedController.controller.startExitCountdown();
            ReporterWrap.reportCameraOverHotExitType("sensor");
            Log.debug("OverTemperatureController", "Camera over hot, exit activity!");
        }
    }
}
