/*
 * Runs both session tasks against a device proxy that throws CameraAccessException from every
 * method. Each test expects that failure to reach onConfigureFailed of the state callback. The
 * SessionCallback is built by reflection around a CameraServiceInternal with mostly null
 * collaborators. The camera is a dynamic proxy that answers only getDeviceFactory. JUnit makes a
 * new test instance for each method, so the failed flag starts false in each test.
 */
package com.huawei.camera2.cameraservice.session;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Size;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.ICameraInternal;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * A session opened before the preview surface exists, and one opened with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTaskSurfacelessTest {
    /**
     * A one-element array, so the anonymous callback can set it and the test can read it.
     */
    private final boolean[] failed = new boolean[1];

    @Test
    public void aSessionThatTheDeviceRefusesIsReportedAsFailed() {
        // The surfaceless task gets a 1440x1080 size and no surface.
        SessionTaskSurfaceless task = new SessionTaskSurfaceless(new ArrayList<>(), callback(), null,
                new Size(1440, 1080), camera(), null, "com.huawei.camera2.mode.photo.PhotoMode");

        task.execute(refusingDevice());

        assertTrue(failed[0]);
    }

    @Test
    public void aSessionWithItsPreviewThatTheDeviceRefusesIsReportedAsFailed() {
        // The normal task gets its preview as a SurfaceWrap around a null surface.
        SessionTaskNormal task = new SessionTaskNormal(new ArrayList<>(), callback(), null, camera(),
                new SurfaceWrap(null, "preview", 0), null, "com.huawei.camera2.mode.photo.PhotoMode");

        task.execute(refusingDevice());

        assertTrue(failed[0]);
    }

    private CameraServiceInternal.SessionCallback callback() {
        // Gives AppUtil the application context before the service below is constructed.
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        CameraCaptureSession.StateCallback caller = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                // The only signal the tests read; onConfigured leaves the flag unset.
                failed[0] = true;
            }
        };
        CameraServiceInternal service = new CameraServiceInternal(RuntimeEnvironment.getApplication(), null, null,
                null, new Bus(), null, null, null);
        // Built by reflection, passing the service and the caller's state callback as its two
        // constructor arguments.
        return ReflectionHelpers.callConstructor(
                CameraServiceInternal.SessionCallback.class, ClassParameter.from(CameraServiceInternal.class, service),
                ClassParameter.from(CameraCaptureSession.StateCallback.class, caller));
    }

    private static ICameraInternal camera() {
        // A factory whose every method returns null.
        IDeviceFactory factory = (IDeviceFactory) Proxy.newProxyInstance(IDeviceFactory.class.getClassLoader(),
                new Class<?>[] {IDeviceFactory.class}, (proxy, method, args) -> null);
        return (ICameraInternal) Proxy.newProxyInstance(ICameraInternal.class.getClassLoader(),
                new Class<?>[] {ICameraInternal.class},
                (proxy, method, args) -> "getDeviceFactory".equals(method.getName()) ? factory : null);
    }

    private static IRealDevice refusingDevice() {
        // A disconnected camera refuses to create the session.
        return (IRealDevice) Proxy.newProxyInstance(IRealDevice.class.getClassLoader(),
                new Class<?>[] {IRealDevice.class}, (proxy, method, args) -> {
                    // Thrown from every method, whatever its name; for a method whose declaration
                    // does not list CameraAccessException, the proxy wraps it in
                    // UndeclaredThrowableException.
                    throw new CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED);
                });
    }
}
