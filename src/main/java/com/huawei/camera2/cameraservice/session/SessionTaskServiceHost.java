/*
 * Creates a capture session from output configurations built by reflection, for surfaces with id 0
 * that are not normal preview surfaces. A static initializer looks up the OutputConfiguration
 * constructor taking a Surface and two ints once per class load. execute then builds one
 * configuration per kept surface and hands the list to the device. prepare has nothing to set up.
 */
package com.huawei.camera2.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

class SessionTaskServiceHost extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskServiceHost.class.getSimpleName();
    /**
     * Stays null if the lookup fails; execute checks it before use.
     */
    private static Constructor sOutputConfigConstructor;

    static {
        Class[] constructorArgTypes = { Surface.class, int.class, int.class };
        try {
            Class clazz = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            sOutputConfigConstructor = clazz.getConstructor(constructorArgTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, "init Constructor" + e.getMessage());
        }
    }

    SessionTaskServiceHost(List<SurfaceWrap> surfaceList, CameraServiceInternal.SessionCallback callback,
            Handler handler, SessionTaskStateCallBack stateCallBack) {
        super(stateCallBack);
        this.mSurfaces = surfaceList;
        this.mCreateSessionCallback = callback;
        this.mHandler = handler;
    }

    @Override
    public boolean prepare() {
        return true;
    }

    @Override
    public boolean execute(IRealDevice realDevice) {
        AssertUtil.Assert(sOutputConfigConstructor != null, "OutputConfiguration Constructor is null");
        List<OutputConfiguration> outputConfigurationList = null;
        StringBuilder sb = new StringBuilder();
        try {
            outputConfigurationList = new ArrayList<>();
            for (SurfaceWrap wrap : mSurfaces) {
                // Substring match, so any name containing normal_preview is left out, not only an
                // exact name.
                if (wrap.mName.contains("normal_preview")) {
                    Log.i(TAG, "normal preview, skip");
                    continue;
                }
                Surface surface = wrap.mSurface;
                int id = wrap.mId;
                // Only surfaces with id 0 are configured; for example a list with ids 0, 1 and 0
                // yields two configurations.
                if (id != 0) {
                    continue;
                }
                int rotation = 0;
                int dualMode = wrap.mDualMode;
                sb.append("name: ")
                        .append(wrap.mName)
                        .append(" id: ")
                        .append(wrap.mId)
                        .append(" dualMode: ")
                        .append(wrap.mDualMode)
                        .append(" surface: ")
                        .append(wrap.mSurface)
                        .append("\r\n");
                // The reflective constructor takes the surface, a rotation fixed at 0, and the
                // surface's dual-mode value.
                OutputConfiguration outputConfig = (OutputConfiguration) sOutputConfigConstructor.newInstance(surface, rotation, dualMode);
                outputConfigurationList.add(outputConfig);
            }
            Log.i(TAG, "createCaptureSessionByOutputConfigurations, outputConfigurationList: [" + sb.toString() + "]");
            Log.i(TAG, "createCaptureSessionByOutputConfigurations, surfaceList:" + StringUtil.getSurfacesInfo(mSurfaces));
            // An empty list is still passed on when every surface was skipped.
            realDevice.createCaptureSessionByOutputConfigurations(outputConfigurationList, mCreateSessionCallback, mHandler);
            return true;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | CameraAccessException ex) {
            Log.e(TAG, "[createSession] create session exception message : " + ex.getMessage());
            Log.d(TAG, "[createSession] create session failed,outputConfigurationList: [" + sb.toString() + "]");
        }
        return false;
    }
}
