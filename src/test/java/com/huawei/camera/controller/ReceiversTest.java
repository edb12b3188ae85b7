/*
 * Sends broadcasts through Robolectric's application and checks what each receiver does: a started
 * service, a preference flag, a finishing activity, gimbal connection events and the camera's
 * storage path. Broadcasts sent with sendBroadcast are delivered on the main looper, so those
 * tests idle it before asserting. The plugin test uses LocalBroadcastManager's synchronous send
 * instead. Collaborators that would need a running camera are replaced by Java proxies or by a
 * shadow declared here.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.BootReceiver;
import com.huawei.camera2.function.storagelocation.StorageLocationRequest;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import app.platform.PlatformServiceManager;
import app.plugin.PluginInstallController;
import camera.bridge.HomeKeyManager;
import camera.service.GimbalSdkServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The receivers: the one the platform delivers from the manifest, and those the program registers in code, each sent
 * its broadcast with the extras its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Robolectric's application for the running test, which Robolectric sets up afresh for each
     * test method.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * The manifest's receiver hears the end of boot; it starts BootDaemonService only on a product whose
     * ro.hwcamera.start_on_boot is set, read when the class loads, and the stand-in device sets none.
     */
    @Test
    public void bootCompletedReachesTheBootReceiverWhichFollowsTheProductsSetting() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Confirms the manifest routes the boot intent to BootReceiver first, so a false result
        // later cannot come from a missing registration.
        assertTrue(shadowOf(application).getReceiversForIntent(boot).get(0) instanceof BootReceiver);
        application.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // Compares against the same product setting the receiver follows rather than a fixed
        // value, so the check holds whether or not a service was started.
        assertEquals(CustomConfigurationUtil.isStartCameraProcessOnBoot(),
                shadowOf(application).getNextStartedService() != null);
    }

    @Test
    public void anInstalledPluginModeJoinsTheModeList() {
        String mode = "com.huawei.camera2.mode.food.FoodMode";
        // PreferencesUtil is initialised with a context before any flag is written; marking the
        // mode gone first gives the later visibility check something to change.
        PreferencesUtil.init(application);
        PreferencesUtil.setModePersistGone(mode);
        // The test relies on this constructor registering the local receiver for plugin additions;
        // the instance itself is not kept.
        new PluginInstallController(application, false, null);
        // sendBroadcastSync delivers on this thread before returning, so no looper idle is needed
        // before the assertion.
        LocalBroadcastManager.getInstance(application)
                .sendBroadcastSync(new Intent("com.huawei.action_MODE_PLUGIN_ADD").putExtra("modeName", mode));
        assertTrue(PreferencesUtil.isModePersistVisible(mode));
    }

    @Test
    public void theHomeKeyFinishesTheCameraOverTheLockScreen() {
        // The secure still-image action marks this as the camera opened over the lock screen; only
        // get() is called, so the activity is built but not taken through its lifecycle.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE")).get();
        // A bus of its own carries HomeKeyManager's events to the camera activity registered on
        // it.
        Bus bus = new Bus();
        bus.register(camera);
        HomeKeyManager.register(new HomeKeyManager(), bus);
        // A close-system-dialogs broadcast with reason recentapps must leave the camera running;
        // only the homekey reason is expected to finish it.
        application.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing());

        application.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aGimbalsBluetoothLinkConnectsTheGimbal() {
        // Granted up front because reading a BluetoothDevice's name needs BLUETOOTH_CONNECT on
        // recent platform versions.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Records callbacks in arrival order; onConnecting adds nothing, so only connected,
        // disconnected and failed can appear.
        List<String> events = new ArrayList<>();
        new GimbalSdkServiceImpl().registerGimbalService(new GimbalSdkService.GimbalConnectionListener() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected(GimbalCommandInterface commandInterface) {
                events.add("connected");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onConnectFailed() {
                events.add("failed");
            }
        });
        // Two links arrive before one idle: the first device's name is not taken as a gimbal, so
        // exactly one connected event is expected, from the second.
        application.sendBroadcast(link(BluetoothDevice.ACTION_ACL_CONNECTED, "00:11:22:33:44:55", "Headphones"));
        application.sendBroadcast(link(BluetoothDevice.ACTION_ACL_CONNECTED, "00:11:22:33:44:66", "OM 5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected"), events);
        // Dropping the gimbal's link adds disconnected after connected, with no failure reported.
        application.sendBroadcast(link(BluetoothDevice.ACTION_ACL_DISCONNECTED, "00:11:22:33:44:66", "OM 5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected", "disconnected"), events);
    }

    /**
     * Builds an ACL broadcast as the platform sends it: the device extra holds the adapter's
     * remote device for the address, with its name set through the shadow so the receiver can read
     * it.
     */
    private static Intent link(String action, String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    /**
     * The device's part: the card's volume lies on an SD disk (the hidden volume lookup Robolectric leaves unset).
     */
    @Implements(StorageManager.class)
    public static class ShadowCardStorageManager extends ShadowStorageManager {
        /**
         * Whatever id is asked for, answers with a public volume on a disk flagged as SD, so the
         * code examining a mounted volume sees the card as SD storage.
         */
        @Implementation
        protected VolumeInfo findVolumeById(String id) {
            return new VolumeInfo(id, VolumeInfo.TYPE_PUBLIC, new DiskInfo("disk:179,0", DiskInfo.FLAG_SD), null);
        }
    }

    @Test
    @Config(shadows = ShadowCardStorageManager.class)
    public void aMountedCardBecomesTheStorageLocationAndItsEjectGoesBackToThePhone() {
        StorageManager storageManager = application.getSystemService(StorageManager.class);
        // Both roots lie under the app's files directory, so the expected paths below are built
        // from them.
        File phone = new File(application.getFilesDir(), "emulated");
        File card = new File(application.getFilesDir(), "card");
        StorageVolume phoneVolume = new StorageVolumeBuilder("emulated;0", phone, "Phone", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build();
        StorageVolume cardVolume = new StorageVolumeBuilder("public:179,1", card, "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build();
        shadowOf(storageManager).addStorageVolume(phoneVolume);
        // Each root reports a million blocks, all free and available, so free-space checks see
        // both as empty.
        ShadowStatFs.registerStats(phone, 1_000_000, 1_000_000, 1_000_000);
        ShadowStatFs.registerStats(card, 1_000_000, 1_000_000, 1_000_000);
        PlatformService platform = new PlatformServiceManager();
        // The UI service proxy returns false from boolean methods and null from all others.
        Object ui = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {UiServiceInterface.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // The environment proxy serves only the context, the platform service and the UI proxy;
        // any other method returns null.
        FunctionEnvironmentInterface env = (FunctionEnvironmentInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FunctionEnvironmentInterface.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? application
                        : method.getName().equals("getPlatformService") ? platform
                        : method.getName().equals("getUiService") ? ui : null);
        List<String> paths = new ArrayList<>();
        // Every path change is appended, so the last entry is always the current camera path.
        platform.getService(StorageService.class).addCameraStoragePathChangedCallback(paths::add);
        StorageLocationRequest request = new StorageLocationRequest();
        request.attach(env);
        // attach comes before set, which turns the storage location option on; the card volume is
        // added only afterwards, so the mount broadcast is what moves the path.
        request.set(env, "on", false, false, true);

        shadowOf(storageManager).addStorageVolume(cardVolume);
        // The mount broadcast carries both the card's file URI and its StorageVolume extra.
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card))
                .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, cardVolume));
        shadowOf(Looper.getMainLooper()).idle();
        // After the mount the path is the card root plus /DCIM/Camera/, for example
        // filesDir/card/DCIM/Camera/.
        assertEquals(card + "/DCIM/Camera/", paths.get(paths.size() - 1));

        // The volume list is cut back to the phone before the eject is sent, so any volume query
        // the receiver makes then finds only the phone.
        shadowOf(storageManager).resetStorageVolumeList();
        shadowOf(storageManager).addStorageVolume(phoneVolume);
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
        shadowOf(Looper.getMainLooper()).idle();
        // The eject carries only the URI, and the path falls back to the phone root's
        // DCIM/Camera/.
        assertEquals(phone + "/DCIM/Camera/", paths.get(paths.size() - 1));
    }
}
