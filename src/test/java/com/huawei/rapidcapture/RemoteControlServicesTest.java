package com.huawei.rapidcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.camera.controller.hm.IHmCameraControllerInterface;
import com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.common.service.HwCameraListener;
import com.huawei.common.service.IWatchConnectedService;
import com.huawei.watchconnect.service.WatchConnectService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The services that other devices and apps command: the watch connects to the camera and drops it again through
 * WatchConnectService; another device's controller selects which camera HmCameraControllerService connects.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlServicesTest {
    /** The watch's side: what the camera tells it. */
    private static final class Watch extends Binder implements HwCameraListener {
        final List<String> heard = new ArrayList<>();

        Watch() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onDismissDialog() {
            heard.add("dismiss");
        }

        @Override
        public void onHwCameraNotify(int type, String value) {
            heard.add(type + ":" + value);
        }

        @Override
        public void onOrientationChange(int orientation) {
        }

        @Override
        public void onSurfaceExpired(int width, int height, int fps) {
        }
    }

    /**
     * Sets a property of the device, as its build would, for a process that hasn't read it yet: the app caches what
     * it read once, and the cache outlives a test in this JVM.
     */
    private static void deviceProperty(String key, String value) {
        ShadowSystemProperties.override(key, value);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CustomConfigurationUtil.class, "systemPropertiesMaps")).remove(key);
    }

    @After
    public void forgetDeviceProperties() {
        deviceProperty("hw_mc.camera.distributed_controller", "false");
    }

    private static boolean call(IBinder binder, int code, Object argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IWatchConnectedService.DESCRIPTOR);
        if (argument instanceof IBinder) {
            data.writeStrongBinder((IBinder) argument);
        } else {
            data.writeInt((Integer) argument);
        }
        boolean known = binder.transact(code, data, reply, 0);
        if (known) {
            reply.setDataPosition(0);
            reply.readException();
        }
        return known;
    }

    @Test
    public void watchConnectsAndIsToldWhenTheCameraDropsIt() throws Exception {
        Intent intent = new Intent();
        ServiceController<WatchConnectService> controller =
                Robolectric.buildService(WatchConnectService.class, intent).create();
        IBinder service = controller.get().onBind(intent);
        Watch watch = new Watch();
        WatchConnectServiceManager manager = WatchConnectServiceManager.getInstance();
        assertTrue(call(service, 1, watch));
        assertTrue(call(service, 3, 0));
        assertTrue(manager.isInWatchConnectStatus());
        assertTrue(call(service, 4, 0));
        assertFalse(manager.isInWatchConnectStatus());
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("dismiss"), watch.heard);
        // A call that the interface doesn't have is refused.
        assertFalse(call(service, 9, 0));
        controller.destroy();
    }

    @Test
    public void distributedControllerConnectsTheSelectedCamera() throws Exception {
        deviceProperty("hw_mc.camera.distributed_controller", "true");
        Intent bind = new Intent();
        ServiceController<HmCameraControllerService> controller =
                Robolectric.buildService(HmCameraControllerService.class, bind).create();
        IHmCameraControllerInterface service = IHmCameraControllerInterface.Stub.asInterface(controller.get().onBind(bind));
        List<String> heard = new ArrayList<>();
        service.registerCallback(new IHmCameraControllerInterfaceCallback.Stub() {
            @Override
            public void localCameraConnect(String cameraId) {
                heard.add("local " + cameraId);
            }

            @Override
            public void onConnectStateChange(String deviceId, int state) {
                heard.add(deviceId + " " + state);
            }

            @Override
            public void onEventCallback(String eventName, String eventValue, int eventCode) {
            }

            @Override
            public void onSimpleConnectStateChange(String deviceId, int state, String info, String extra) {
                heard.add("simple " + deviceId + " " + state);
            }

            @Override
            public void onSwitchCameraBegin(String deviceId, String fromCamera, String toCamera, String extra) {
            }

            @Override
            public void onUpdateDorvotixServiceState(boolean available, String serviceName) {
            }

            @Override
            public void onUpdateRemoteCameraFacingAbility(String[] facingAbilities) {
            }
        });
        controller.withIntent(new Intent("ACTION_UNKNOWN")).startCommand(0, 1);
        controller.withIntent(new Intent("ACTION_SET_SELECTED_CAMERA").putExtra("dorvotixDeviceId", "me")
                .putExtra("dorvotixDeviceType", "self").putExtra("dorvotixCameraType", "front")
                .putExtra("deviceFrom", "hwCamera")).startCommand(0, 2);
        for (int i = 0; i < 100 && heard.size() < 4; i++) {
            Thread.sleep(50);
        }
        // Synchronizing (1), the local device connected (23), its front camera, synchronized (2); the unknown action
        // before it did nothing.
        assertEquals(List.of("simple me 1", "me 23", "local front", "simple me 2"), heard);
        controller.destroy();
    }
}
