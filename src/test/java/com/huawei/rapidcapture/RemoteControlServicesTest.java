/*
 * Runs three remote-controlled services inside Robolectric, reaching each through the binder or
 * messenger its onBind returns. The watch case sends raw binder transactions by code and follows
 * the connection flag of WatchConnectServiceManager and what a fake watch hears. The distributed
 * case sets a device property, registers an AIDL callback and sends start commands, then polls
 * until four events arrive. The quick-capture case builds a back camera, storage and a media
 * provider, sends the start message, hands the service's preview a surface and waits for a JPEG in
 * DCIM/Camera. After each test the app's cache of device properties is emptied so the next one
 * reads them anew.
 */
package com.huawei.rapidcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.camera.controller.hm.IHmCameraControllerInterface;
import com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.storageservice.TestMediaProvider;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.common.service.HwCameraListener;
import com.huawei.common.service.IWatchConnectedService;
import com.huawei.watchconnect.service.WatchConnectService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The services that other devices and apps command: the watch connects to the camera and drops it again through
 * WatchConnectService; another device's controller selects which camera HmCameraControllerService connects; the
 * system's start message makes RapidCaptureService take a picture with the screen off.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlServicesTest {
    /** The camera HAL's format of JPEG streams, as a stream configuration map takes it. */
    private static final int BLOB = 0x21;

    /** The watch's side: what the camera tells it. */
    private static final class Watch extends Binder implements HwCameraListener {
        /**
         * Records each notification in arrival order as the string the test compares: dismiss, or
         * type:value.
         */
        final List<String> heard = new ArrayList<>();

        Watch() {
            // attachInterface makes queryLocalInterface return this object for the listener's
            // descriptor, so a service in the same process can use it directly rather than through
            // a proxy.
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

        /**
         * Orientation and surface changes are not checked here, so they are not recorded.
         */
        @Override
        public void onOrientationChange(int orientation) {
        }

        @Override
        public void onSurfaceExpired(int width, int height, int fps) {
        }
    }

    private static Map<?, ?> propertiesRead() {
        // Reads CustomConfigurationUtil's private static cache by reflection; the returned map is
        // the cache itself, so removing or clearing entries changes what the app holds.
        return (Map<?, ?>) ReflectionHelpers.getStaticField(CustomConfigurationUtil.class, "systemPropertiesMaps");
    }

    /** Sets a property of the device, as its build would, for a process that hasn't read it yet. */
    private static void deviceProperty(String key, String value) {
        ShadowSystemProperties.override(key, value);
        // Dropping the cached entry makes the next read go to the overridden property instead of a
        // value read earlier.
        propertiesRead().remove(key);
    }

    /** The app caches the device properties that it read once; the cache would outlive the test in this JVM. */
    @After
    public void forgetThePropertiesRead() {
        // Clearing every cached property keeps one test's overrides from showing in later tests.
        propertiesRead().clear();
    }

    private static boolean call(IBinder binder, int code, Object argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The request begins with the watch service's interface token, which a generated stub
        // checks before reading the arguments.
        data.writeInterfaceToken(IWatchConnectedService.DESCRIPTOR);
        // A binder argument is written as a strong binder and anything else as an int, so a
        // non-binder argument must be an Integer.
        if (argument instanceof IBinder) {
            data.writeStrongBinder((IBinder) argument);
        } else {
            data.writeInt((Integer) argument);
        }
        // transact returns false for a code the service does not handle, and then the reply holds
        // nothing to read.
        boolean known = binder.transact(code, data, reply, 0);
        if (known) {
            // The reply is rewound before reading, and readException rethrows any exception the
            // service wrote, so a failing call fails the test.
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
        // The service's binder is taken straight from onBind, without a client connection.
        IBinder service = controller.get().onBind(intent);
        Watch watch = new Watch();
        WatchConnectServiceManager manager = WatchConnectServiceManager.getInstance();
        // Code 1 registers the fake watch as listener; after code 3 the manager reports connected,
        // after code 4 no longer.
        assertTrue(call(service, 1, watch));
        assertTrue(call(service, 3, 0));
        assertTrue(manager.isInWatchConnectStatus());
        assertTrue(call(service, 4, 0));
        assertFalse(manager.isInWatchConnectStatus());
        // Waiting for an empty task on the single-thread executor lets work queued on it earlier
        // finish first; five seconds bound the wait.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("dismiss"), watch.heard);
        // A call that the interface doesn't have is refused.
        assertFalse(call(service, 9, 0));
        controller.destroy();
    }

    @Test
    public void distributedControllerConnectsTheSelectedCamera() throws Exception {
        // Set before the service is created, so any read of it from then on sees true.
        deviceProperty("hw_mc.camera.distributed_controller", "true");
        Intent bind = new Intent();
        ServiceController<HmCameraControllerService> controller =
                Robolectric.buildService(HmCameraControllerService.class, bind).create();
        // In the same process asInterface returns the service's own stub object rather than a
        // proxy.
        IHmCameraControllerInterface service = IHmCameraControllerInterface.Stub.asInterface(controller.get().onBind(bind));
        List<String> heard = new ArrayList<>();
        // The callback records only the connection events, each as a string in arrival order.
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
        // An intent with an unknown action is sent first, with its own start id, to show it
        // changes nothing before the real command.
        controller.withIntent(new Intent("ACTION_UNKNOWN")).startCommand(0, 1);
        // The selection names this device itself as the source, with its front camera.
        controller.withIntent(new Intent("ACTION_SET_SELECTED_CAMERA").putExtra("dorvotixDeviceId", "me")
                .putExtra("dorvotixDeviceType", "self").putExtra("dorvotixCameraType", "front")
                .putExtra("deviceFrom", "hwCamera")).startCommand(0, 2);
        // The events arrive from another thread, so the test polls up to 100 times at 50 ms, about
        // five seconds, until four are heard.
        for (int i = 0; i < 100 && heard.size() < 4; i++) {
            Thread.sleep(50);
        }
        // Synchronizing (1), the local device connected (23), its front camera, synchronized (2); the unknown action
        // before it did nothing.
        assertEquals(List.of("simple me 1", "me 23", "local front", "simple me 2"), heard);
        controller.destroy();
    }

    /**
     * The shadows given here replace the capture session and its JPEG image for this test only.
     */
    @Test
    @Config(shadows = {ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class})
    public void quickCaptureTakesAPictureOnTheStartMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted so the service may open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // One back camera gets the characteristics a JPEG capture reads: facing, sensor
        // orientation 90, the backward-compatible capability, full hardware level, a 4000x3000
        // active array, and JPEG sizes 4000x3000 and 1920x1440 beside a 1280x720 private size.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(BLOB, new Size(4000, 3000)).addOutputSize(BLOB, new Size(1920, 1440))
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        // Registered as camera 0, it is the only camera the manager lists.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // The screen reads as off, the state in which the quick capture takes its picture.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Allowing overlays lets the service add the window whose preview the test drives below.
        ShadowSettings.setCanDrawOverlays(true);
        // A mounted, primary, emulated volume at the external storage directory, with 1000000 free
        // and available blocks, gives the picture a place to be saved.
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated", storage,
                "Internal storage", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        ShadowStatFs.registerStats(storage, 1000000, 1000000, 1000000);
        // A media provider registered under the media authority receives the saved picture's
        // record.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        // The user chose "start and take a picture" for the quick capture.
        PreferencesUtil.writeString("persist_forever", "rapid_setting_extension", 3, 48, "startwithtake");
        Intent bind = new Intent();
        ServiceController<RapidCaptureService> controller = Robolectric.buildService(RapidCaptureService.class, bind).create();
        // The message goes through the messenger of the bound service; idling the main looper
        // processes it.
        new Messenger(controller.get().onBind(bind)).send(Message.obtain(null, 1002));
        shadowOf(Looper.getMainLooper()).idle();
        // The window system gives the quick-capture window that the service added its surface.
        Surface surface = new Surface(new SurfaceTexture(1));
        // The proxy returns that Surface from whatever method is called, which is enough for
        // getSurface.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> surface);
        WindowManager windows = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
        // The first view the window manager holds is the quick-capture window, and its preview
        // SurfaceView is found by id.
        SurfaceView preview = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0)
                .findViewById(R.id.numeric_abstract_camera_helper_preview);
        // Calling surfaceCreated on each registered callback does what the window system would do
        // once the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        File camera = new File(storage, "DCIM/Camera");
        // The capture finishes on other threads, so the test polls up to 100 times at 50 ms,
        // idling the main looper each time so work posted to it runs, until a file appears.
        for (int i = 0; i < 100 && (camera.list() == null || camera.list().length == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] pictures = camera.list();
        // Exactly one picture is saved, and it has the .jpg ending.
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(new File(camera, pictures[0]).toPath());
        // The first two bytes, read low byte first, must be FF then D8, the JPEG start-of-image
        // marker.
        assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
    }
}
