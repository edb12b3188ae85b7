package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import app.mode2.ModeEnvironment;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.function.externalflash.ExternalFlashManager;
import com.huawei.camera2.function.externalflash.RenrirelFlashKt;
import com.huawei.camera2.plugin.library.PluginLibraryUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The external flash over Bluetooth: a flash bonded to the phone is connected when the camera starts, its clock is
 * synchronised by the triple shots, and the camera shows the external flash's control in place of its own flash; the
 * flash's capture button presses the camera's shutter; with the flash on, a capture schedules its pre-flash on the
 * flash; when the flash goes away, the built-in flash comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ExternalFlashTest {
    @Test
    public void bondedFlashConnectsPressesTheShutterAndGoes() throws Exception {
        Flash flash = new Flash();
        CameraActivity activity = CameraStart.launch().get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> activity.cameraModule.getPluginManager().isBuiltinPluginsLoaded()
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        // The camera asked for the bonded flash when it started; the flash is switched on now, and answers.
        shadowOf(flash.gatt).notifyConnection(flash.gatt.getDevice().getAddress());
        RenrirelFlashKt flashKt = (RenrirelFlashKt) ExternalFlashManager.instance().getRenrirelKt();
        // The first condition may hold before a full round of shots has been answered; see the
        // wait after the clock step.
        awaitWithClockStanding(flashKt::isScheduleFlashAvailable);
        // Steps the phone's clock 2.1 s in one go. A round of shots that spans the step goes
        // unanswered, and the next wait, with the clock held still, lets rounds at the new time
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        awaitWithClockStanding(flashKt::isScheduleFlashAvailable);
        assertTrue(ExternalFlashManager.getAbility()
                .isRenrirelConnected(activity.cameraModule.getFunctionEnvironment()));
        assertTrue(activity.findViewById(com.huawei.camera.R.id.feature_renrirel_flash).isShown());
        View builtInFlash = activity.findViewById(com.huawei.camera.R.id.flash);
        // The built-in flash's view may have been removed or only hidden; either counts as
        // replaced.
        assertTrue(builtInFlash == null || !builtInFlash.isShown());

        // The user chooses "on" in the external flash's options.
        activity.findViewById(com.huawei.camera.R.id.feature_renrirel_flash).performClick();
        awaitWithClockStanding(() -> activity.findViewById(com.huawei.camera.R.id.feature_renrirel_flash_on) != null);
        activity.findViewById(com.huawei.camera.R.id.feature_renrirel_flash_on).performClick();
        awaitWithClockStanding(() -> "on".equals(activity.cameraModule.getFunctionEnvironment().getUiService()
                .getFeatureValue(FeatureId.RENRIREL_FLASH, null)));

        // The flash's capture button: a user button message (id 151), type 0 (capture), pressed; the camera acks it
        // and its shutter is pressed and released.
        ShutterKeys shutter = new ShutterKeys();
        activity.cameraModule.getFunctionEnvironment().getBus().register(shutter);
        // Bytes: counter 7, id 151 as little-endian (151, 0), then type 0 (capture) and the
        // pressed state. Without the flag byte, 151 does not fit a Java byte.
        flash.notify(Flash.PUP_READ, new byte[] {7, (byte) 151, 0, 0, 0, 0, 0, 0, 0});
        // The bus is registered just before the press, so exactly the down and the up are
        // expected.
        awaitWithClockStanding(() -> shutter.states.size() == 2);
        assertEquals(Arrays.asList(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), shutter.states);
        // The camera's ack is id 1 as little-endian (1, 0), followed by the counter it
        // acknowledges (7). Its own counter in byte 0 is not checked.
        assertTrue(flash.pupWrites.stream().anyMatch(message -> Arrays.equals(Arrays.copyOfRange(message, 1, 4),
                new byte[] {1, 0, 7})));

        // The shutter: the capture's metering schedules the flash's pre-flash, as the time (in the flash's clock,
        // microseconds, ahead of the tap), the duration (the frames' 10 ms exposure), the intensity and the colour
        // temperature.
        long tapped = Flash.clockMicros();
        CaptureJobsTest.tap(activity.findViewById(com.huawei.camera.R.id.shutter_button));
        // Only the phone's writes to PDC5 are collected as flashes. The flash's PDC5
        // notifications, which carry the shot times, are not.
        CameraStart.settle(() -> !flash.flashes.isEmpty());
        // Layout: a 4-byte start time, then a 4-byte duration, both little-endian.
        ByteBuffer shot = ByteBuffer.wrap(flash.flashes.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        // The time is read as unsigned 32-bit microseconds of the flash's clock. For example, 12 s
        // of phone uptime reads as 17,000,000 because of the 5 s offset.
        assertTrue((shot.getInt() & 0xFFFFFFFFL) > tapped);
        // 10,000 µs is the frames' 10 ms exposure.
        assertEquals(10_000, shot.getInt());

        // The flash goes away: the camera hides its control and gives the built-in flash back.
        shadowOf(flash.gatt).notifyDisconnection(flash.gatt.getDevice().getAddress());
        CameraStart.settle(() -> activity.findViewById(com.huawei.camera.R.id.flash) != null);
        assertTrue(activity.findViewById(com.huawei.camera.R.id.flash).isShown());
        View external = activity.findViewById(com.huawei.camera.R.id.feature_renrirel_flash);
        assertTrue(external == null || !external.isShown());
    }

    /**
     * Runs what the main thread has due, while the phone's clock stands, until the condition holds: the triple shots
     * keep the flash's clock synchronised to the phone's (a step of the test's clock inside a round of shots would look
     * like jitter of the link).
     */
    private static void awaitWithClockStanding(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms of wall time, about 10 s; after that it returns quietly and
        // the next assertion fails. idle() runs only what is due, so the test's clock never moves.
        // The real sleep gives the flash's air thread time to deliver its 5 ms answers.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The states of the shutter key events that the camera's bus carries. */
    public static final class ShutterKeys {
        final List<Integer> states = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onShutter(CameraKeyEvent.ShutterEvent event) {
            // Called on the bus's thread; the copy-on-write list lets the test read it from the
            // main thread.
            states.add(event.getState());
        }
    }

    /** The flash's side: a bonded LE flash named "C1", its GATT services, and its answers to the phone's writes. */
    static final class Flash extends BluetoothGattCallback {
        static final UUID A = UUID.fromString("7a76e9d9-29d9-4204-918a-db5a4377bdfd");
        static final UUID B = UUID.fromString("16c1673a-d44f-46db-904a-c3a3e702cabb");
        static final UUID C = UUID.fromString("8c402dfd-bed4-4198-8c53-e18ecd06eb4c");
        static final UUID PDC5 = UUID.fromString("0c86e7da-3b48-4914-9065-e7251c67ebf0");
        static final UUID PUP_WRITE = UUID.fromString("64ecef4f-4408-4565-b017-f254e64462db");
        static final UUID PUP_READ = UUID.fromString("049e2ea9-516a-420b-99f9-b28619f965aa");
        /** The flash's own clock runs this far ahead of the phone's, in microseconds. */
        static final long CLOCK_OFFSET_US = 5_000_000;

        final List<byte[]> pupWrites = new CopyOnWriteArrayList<>();
        final List<byte[]> flashes = new CopyOnWriteArrayList<>();
        final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        /**
         * A real scheduler: its delays run on wall time, not the test's clock, and its
         * notifications reach the app off the main thread.
         */
        final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor();
        /**
         * Both stay null until the app connects, so notify() and every forwarding callback need
         * that connection first.
         */
        BluetoothGattCallback app;
        BluetoothGatt gatt;
        /**
         * Phone time, in the flash's clock, of the last write to A.
         */
        long shotA;

        Flash() throws IOException {
            Context context = RuntimeEnvironment.getApplication();
            // Granted before the activity starts, as is the property and the empty library file.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            ShadowSystemProperties.override("ro.hwcamera.external_flash_enable", "1");
            File library = PluginLibraryUtil.getLibraryFile(context, "ExternalFlashLib");
            // Fails if a file from an earlier run is still there.
            assertTrue(library.createNewFile());
            // Every characteristic takes writes and notifications.
            // 00002902-0000-1000-8000-00805f9b34fb is the standard Client Characteristic
            // Configuration descriptor, which the phone writes to turn notifications on.
            for (UUID uuid : new UUID[] {A, B, C, PDC5, PUP_WRITE, PUP_READ}) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
                characteristic.addDescriptor(new BluetoothGattDescriptor(
                        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
                service.addCharacteristic(characteristic);
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName("C1 flash");
            shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
            // BluetoothClass has no public constructor, so reflection builds one with the
            // peripheral major class.
            shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                    ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.PERIPHERAL)));
            // Bonded and LE, so the camera can find it among the bonded devices at start.
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            // Runs when the app connects. It keeps the app's callback for forwarding and puts this
            // flash in front of it, so every GATT event passes through here first.
            shadowOf(device).setGattConnectionInterceptor(newGatt -> {
                ShadowBluetoothGatt shadow = shadowOf(newGatt);
                app = shadow.getGattCallback();
                gatt = newGatt;
                shadow.setGattCallback(this);
                shadow.addDiscoverableService(service);
            });
        }

        static long clockMicros() {
            // Nanoseconds to microseconds, plus the flash's 5 s lead. For example, 3,000,000,000
            // ns gives 8,000,000 µs.
            return SystemClock.elapsedRealtimeNanos() / 1000 + CLOCK_OFFSET_US;
        }

        /** Sends a notification of the characteristic with the value to the phone. */
        void notify(UUID uuid, byte[] value) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A copy of the bytes as written, because the scheduled ack reads value[0] after the
            // characteristic may have taken a later value.
            byte[] value = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(A)) {
                shotA = clockMicros();
            }
            // Equal only when A and C were written at the same clock reading, that is, with no
            // clock step inside the round.
            if (uuid.equals(C) && clockMicros() == shotA) {
                // The answer to a triple shot: the time shot A came in, and each shot in the same connection event
                // (a round during which the test's clock stepped goes unanswered, as one lost on the air).
                byte[] answer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putLong(shotA).array();
                air.schedule(() -> notify(PDC5, answer), 5, TimeUnit.MILLISECONDS);
            } else if (uuid.equals(PDC5)) {
                flashes.add(value);
            } else if (uuid.equals(PUP_WRITE) && pupWrites.add(value) && value[1] != 1) {
                // A message of the phone: its counter, id (little-endian) and payload; the flash acks all but acks.
                air.schedule(() -> notify(PUP_READ, new byte[] {0, 1, 0, value[0]}), 5, TimeUnit.MILLISECONDS);
            }
            // Forwarded only after the answer has been scheduled, so the app sees the write
            // complete as usual.
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}
