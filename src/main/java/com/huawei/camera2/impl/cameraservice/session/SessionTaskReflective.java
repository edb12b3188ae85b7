/*
 * Creates a session whose OutputConfiguration objects are built through a constructor taking a
 * Surface and two ints, looked up by reflection once at class load. The manager uses this task
 * when every surface has id 0 and some surface name contains service_host. prepare does nothing,
 * and execute filters the surfaces, builds one configuration for each with the surface's dual
 * mode, and asks the device to create the session with session parameters built from the preview
 * builder.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.Assertions;
import surfaceinfo.FeatureSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

class SessionTaskReflective extends AbstractSessionTask {
    protected static Constructor outputConfigConstructor;

    static {
        // Parameter types are Surface, int, int. If the platform lacks that constructor, the
        // lookup throws and outputConfigConstructor stays null.
        final Class[] paramTypes = new Class[3];
        paramTypes[0] = Surface.class;
        paramTypes[2] = paramTypes[1] = int.class;
        try {
            Class cls = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            outputConfigConstructor = cls.getConstructor(paramTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error("i", "init Constructor" + e.getMessage());
        }
    }

    protected CaptureRequestBuilder previewBuilder;
    protected SessionParameters previewConfigurator;

    /**
     * just surface configuration session constructor
     */
    SessionTaskReflective(SessionTaskConfig sessionTaskConfig, SessionTaskStateCallBack stateCallBack, CameraInternalInterface cameraInternal) {
        super(stateCallBack);
        surfaces = sessionTaskConfig.getSurfaces();
        configHandler = sessionTaskConfig.getConfigHandler();
        handler = sessionTaskConfig.getHandler();
        if (cameraInternal != null) {
            previewBuilder = cameraInternal.getPreviewBuilder();
            // Without a camera preview builder, a new one is made from the device factory with the
            // preview template.
            if (previewBuilder == null) {
                Log.error("i", "previewCaptureRequest is null ... ...");
                previewBuilder = cameraInternal.getDeviceFactory().initPreviewRequest(CameraDevice.TEMPLATE_PREVIEW);
            }
            CaptureRequestBuilder builder = previewBuilder;
            cameraInternal.getDeviceFactory().getCharacteristics();
            previewConfigurator = new SessionParameters(builder);
        }
    }

    @Override
    public boolean execute(RealDevice device){
        String message;
        if(device == null){
            message = "device is null.";
        }else{
            // Only logs; the null constructor is acted on inside the loop.
            Assertions.logIfNotTrue("OutputConfiguration Constructor is null", null != outputConfigConstructor);
            StringBuilder outputConfigurationBuilder = new StringBuilder(16);
            try{
                List<OutputConfiguration> outputConfigurations = new ArrayList<>(10);
                for (SurfaceWrap surfaceWrap : surfaces) {
                    // Any surface whose name contains normal_preview is left out of this session.
                    if (surfaceWrap.getSurfaceName().contains("normal_preview")) {
                        Log.info("i", "normal preview, skip.");
                        continue;
                    }
                    // only surfaces with id 0 are configured here
                    if (surfaceWrap.getId() != 0) {
                        continue;
                    }
                    outputConfigurationBuilder.append("name: ").append(surfaceWrap.getSurfaceName())
                            .append(" id: ").append(surfaceWrap.getId())
                            .append(" dualMode: ").append(surfaceWrap.getDualMode())
                            .append(" surface: ").append(surfaceWrap.getInnerSurface())
                            .append(System.lineSeparator());
                    OutputConfiguration outputConfiguration;
                    // Checked inside the loop, so a null constructor makes execute fail only once
                    // some surface passes both filters.
                    if (outputConfigConstructor == null) {
                        Log.error("i", "OutputConfiguration Constructor is null");
                        return false;
                    }
                    // Arguments are the inner surface, 0, and the surface's dual mode.
                    outputConfiguration = (OutputConfiguration) outputConfigConstructor
                            .newInstance(surfaceWrap.getInnerSurface(), 0, surfaceWrap.getDualMode());
                    outputConfigurations.add(outputConfiguration);
                }
                Log.infoWithDomain("i", Log.Domain.WKF, "createCaptureSessionByOutputConfigurations, outputConfigurationList: ["
                        + outputConfigurationBuilder.toString() + "].");
                device.createCaptureSessionBySessionConfiguration(outputConfigurations, configHandler, handler, previewConfigurator);
                return true;
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | CameraAccessException e) {
                // Reflection and camera access failures become a logged message, and execute
                // returns false.
                message = "create session exception message : " + e.getMessage();
            }
        }
        Log.error("i", message);
        return false;
    }

    @Override
    public final boolean prepare() {
        // All configuration work happens in execute, so there is nothing to prepare.
        return true;
    }
}
