/*
 * Resets the professional-mode exposure controls each time the function attaches to a mode: ISO,
 * exposure time, exposure compensation and white balance value go to zero and AWB mode to auto, on
 * both the capture and preview flows, followed by one preview capture. The function is offered
 * only when the camera reports the professional-mode characteristic as 1 and the custom
 * configuration also allows it.
 */
package com.huawei.camera2.function.pro;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * 参数初始化
 */
public class ResetProParameterExtension extends FunctionBase {
    /**
     * constructor.
     *
     * @param context the context.
     * @param configuration the FunctionConfiguration
     */
    public ResetProParameterExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Each key is written to the capture flow and the preview flow as a pair, so still
        // captures and the live preview start from the same reset values.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_ISO_VALUE, VALUE_AUTO);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_ISO_VALUE, VALUE_AUTO);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_EXPOSURE_TIME, VALUE_AUTO);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_EXPOSURE_TIME, VALUE_AUTO);
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, (float) 0);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, (float) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_WB_VALUE, 0);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_WB_VALUE, 0);
        // Issued only after all ten writes, so the preview capture comes after every reset value
        // is set.
        mode.getPreviewFlow().capture(null);
    }

    private static final int VALUE_AUTO = 0;

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        Byte dmValue = characteristics.get(CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED);
        // The null check must come first, because comparing a null Byte with 1 would unbox it and
        // throw.
        if (dmValue != null && dmValue == 1) {
            return CustomConfigurationUtil.isDmSupported();
        } else {
            return false;
        }
    }
}
