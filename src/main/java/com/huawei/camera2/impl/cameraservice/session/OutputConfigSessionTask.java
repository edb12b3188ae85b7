/*
 * Builds one OutputConfiguration per wrapped surface through the reflectively obtained
 * outputConfigConstructor, then asks the device to create a capture session from that list. The
 * surface name decides the handling: some preview surfaces are left out, and the rest may get a
 * physical camera id taken from the surface id. A failure to build a configuration or open the
 * session is logged together with the surfaces handled so far, and it is reported as false.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.params.OutputConfiguration;

import androidx.annotation.NonNull;

import surfaceinfo.Assertions;
import surfaceinfo.FeatureSupport;
import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

final class OutputConfigSessionTask extends SessionTaskReflective {
    OutputConfigSessionTask(AbstractSessionTask.SessionTaskConfig config, SessionTaskStateCallBack stateListener, CameraInternalInterface cameraInterface) {
        super(config, stateListener, cameraInterface);
    }

    /**
     * Writes one line per surface (name, id, dual mode, inner surface). The exception log in
     * execute prints this text, so it shows which surfaces had been reached when the failure
     * happened.
     */
    private static void appendSurfaceInfo(StringBuilder builder, SurfaceWrap surfaceWrap) {
        builder.append("name: ");
        builder.append(surfaceWrap.getSurfaceName());
        builder.append(" id: ");
        builder.append(surfaceWrap.getId());
        builder.append(" dualMode: ");
        builder.append(surfaceWrap.getDualMode());
        builder.append(" surface: ");
        builder.append(surfaceWrap.getInnerSurface());
        builder.append(System.lineSeparator());
    }

    @Override
    public final boolean execute(@NonNull RealDevice device) {
        // This check only logs. The null check inside the loop is the one that stops the task, and
        // only once a surface actually needs a configuration.
        Assertions.logIfNotTrue("OutputConfiguration Constructor is null", outputConfigConstructor != null);
        StringBuilder builder = new StringBuilder(16);
        try {
            // keeps the CameraAccessException handler legal for the device call below
            if (false) {
                throw (CameraAccessException) null;
            }
            List<OutputConfiguration> outputConfigList = new ArrayList<OutputConfiguration>(10);
            for(SurfaceWrap surfaceWrap : surfaces) {
                // The name checks use substring matching. Any name containing normal_preview is
                // dropped. A name containing service_host_preview is dropped only when its id is
                // 2; with id 0 it is still configured.
                if (surfaceWrap.getSurfaceName().contains("normal_preview")) {
                    Log.info("j", "normal preview, skip.");
                } else if (surfaceWrap.getSurfaceName().contains("service_host_preview") && surfaceWrap.getId() == 2) {
                    Log.info("j", "service_host_preview for " + surfaceWrap.getId());
                } else {
                    appendSurfaceInfo(builder, surfaceWrap);
                    if (outputConfigConstructor == null) {
                        Log.error("j", "OutputConfiguration Constructor is null");
                        return false;
                    }
                    // Arguments are the inner surface, 0 and the surface's dual mode. Reflection
                    // failures come out as the exceptions caught below.
                    OutputConfiguration outputConfiguration = (OutputConfiguration) outputConfigConstructor.newInstance(surfaceWrap.getInnerSurface(), 0, surfaceWrap.getDualMode());
                    // Metadata surfaces and service_host_preview with id 0 keep the default
                    // camera. Every other configured surface gets the decimal text of its id, so
                    // id 1 becomes physical camera "1".
                    if (surfaceWrap.getSurfaceName().contains("service_host_metadata")) {
                        Log.info("j", "skip setPhysicalCameraId service_host_metadata for " + surfaceWrap.getId());
                    } else if (surfaceWrap.getSurfaceName().contains("service_host_preview") && surfaceWrap.getId() == 0) {
                        Log.info("j", "skip setPhysicalCameraId service_host_preview for " + surfaceWrap.getId());
                    } else {
                        outputConfiguration.setPhysicalCameraId(String.valueOf(surfaceWrap.getId()));
                        Log.info("j", "setPhysicalCameraId for " + surfaceWrap.getId());
                    }
                    outputConfigList.add(outputConfiguration);
                }
            }
            // The log lists every surface, including the ones the loop skipped.
            Log.record("j", Log.Domain.WKF, "createCaptureSessionByOutputConfigurations, surfaceList:" + SurfaceUtils.toLogString(surfaces));
            // Returning true only means the request was submitted. configHandler receives the
            // session's actual outcome through its callbacks.
            device.createCaptureSessionBySessionConfiguration(outputConfigList, configHandler, this.handler, this.previewConfigurator);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | CameraAccessException e) {
            Log.error("j", "create session exception message : " + e.getMessage() + "outputConfigurationList: [" + builder.toString() + "]");
            return false;
        }
        return true;
    }
}
