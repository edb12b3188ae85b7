/*
 * Creates a capture session whose outputs are OutputConfiguration objects made through a
 * reflectively found three-argument constructor (Surface, int, int). A static block looks up that
 * constructor once for all instances; if the lookup fails, the error is logged and the field stays
 * null. The constructor takes the surfaces, callback and handler directly, and builds session
 * parameters from the preview builder. When no builder exists, it falls back to
 * initPreviewRequest(1). execute filters the surfaces, wraps the remaining ones, and creates the
 * session through session configuration or output configurations, depending on AbilityUtil.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import app.camera.CameraServiceInternal;
import com.huawei.camera2.impl.cameraservice.ICameraInternal;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.AssertUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

class SessionTaskServiceHost extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskServiceHost.class.getSimpleName();
    protected CaptureRequestBuilder mPreviewCaptureRequest;
    protected SessionParameters mSessionParameters;
    /**
     * Raw Constructor shared by every instance and set only by the static block. It stays null if
     * the lookup failed.
     */
    private static Constructor sOutputConfigConstructor;

    static {
        Class[] constructSignatureArgs = {Surface.class, int.class, int.class};
        try {
            Class<?> clazz = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            sOutputConfigConstructor = clazz.getConstructor(constructSignatureArgs);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error(TAG, "init Constructor" + e.getMessage());
        }
    }

    SessionTaskServiceHost(List<SurfaceWrap> surfaces, CameraServiceInternal.CaptureSessionCallbackWrapper callback, Handler handler, SessionTaskStateCallBack stateCallBack, ICameraInternal internal) {
        super(stateCallBack);
        this.surfaces = surfaces;
        configHandler = callback;
        this.handler = handler;
        mPreviewCaptureRequest = internal.getPreviewBuilder();
        // Ensures SessionParameters always gets a request builder, even when the internal camera
        // has no preview builder yet.
        if (mPreviewCaptureRequest == null) {
            Log.verbose(TAG, "mPreviewCaptureRequest is null ... ...");
            mPreviewCaptureRequest = internal.getDeviceFactory().initPreviewRequest(1);
        }

        // Built from the request alone, without device characteristics.
        mSessionParameters = new SessionParameters(mPreviewCaptureRequest);
    }

    /**
     * There is no preparation step here. All output configurations are built inside execute.
     */
    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public boolean execute(RealDevice device) {
        AssertUtil.assertError(sOutputConfigConstructor != null, "OutputConfiguration Constructor is null");
        StringBuilder outputConfigInfo = new StringBuilder();
        try {
            List<OutputConfiguration> outputConfigurationList = new ArrayList<>();
            for (SurfaceWrap surfaceWrap : surfaces) {
                // The check uses contains, so any name holding "normal_preview", for example
                // "normal_preview_2", is left out of the session.
                if (surfaceWrap.getSurfaceName().contains("normal_preview")) {
                    Log.info(TAG, "normal preview, skip.");
                    continue;
                }
                Surface surface = surfaceWrap.getInnerSurface();
                // Only id 0 gets a configuration. With surfaces of id 0 and 1, only the first is
                // configured, yet both still show in the surfaceList log below.
                if (0 == surfaceWrap.getId()) {
                    outputConfigInfo.append("name: ").append(surfaceWrap.getSurfaceName()).append(" id: ").append(surfaceWrap.getId())
                            .append(" dualMode: ").append(surfaceWrap.getDualMode()).append(" surface: ").append(surfaceWrap.getInnerSurface()).append("\r\n");
                    // newInstance wraps any exception thrown by the constructor in
                    // InvocationTargetException, which is caught below. The arguments are the
                    // surface, 0, and the surface's dual mode.
                    OutputConfiguration outputConfiguration = (OutputConfiguration) sOutputConfigConstructor.newInstance(surface, 0, surfaceWrap.getDualMode());
                    outputConfigurationList.add(outputConfiguration);
                }
            }
            Log.info(TAG, "createCaptureSessionByOutputConfigurations, outputConfigurationList: [" + outputConfigInfo.toString() + "].");
            Log.info(TAG, "createCaptureSessionByOutputConfigurations, surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaces));

            // The same list goes to both paths. Only the session-configuration path also carries
            // mSessionParameters.
            if (AbilityUtil.isSessionConfigurationSupported()) {
                device.createCaptureSessionBySessionConfiguration(outputConfigurationList, configHandler, handler, mSessionParameters);
            } else {
                device.createCaptureSessionByOutputConfigurations(outputConfigurationList, configHandler, handler);
            }
            // True is returned once the create call has been issued; the session result arrives
            // later through configHandler.
            return true;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | CameraAccessException e) {
            // Any reflection or camera access failure is logged with the configurations built so
            // far, and execute then returns false.
            Log.error(TAG, "[createSession] create session exception message : " + e.getMessage());
            Log.debug(TAG, "[createSession] create session failed,outputConfigurationList: [" + outputConfigInfo.toString() + "]");
        }
        return false;
    }
}
