/*
 * Drives BatteryDetectService and BootDaemonService under Robolectric. The battery test starts the
 * service and sends ACTION_BATTERY_CHANGED at 10 and then 40 percent, reading the service's stop
 * state and the "battery_charged" preference after each. A second start must report the recovery
 * in its broadcast and reset the preference. The boot test calls onStartCommand directly and
 * checks its return value and that the service stays running.
 */
package com.huawei.camera2.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The battery watcher and the boot start: BatteryDetectService reports on each start whether the battery came back
 * above 15 percent since the last start; BootDaemonService, once started after boot, keeps the process up.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryBootServicesTest {
    /**
     * The scale is 100, so the level equals the percentage: 10 means 10 percent.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * Takes the newest broadcast the application sent, asserts it is the BatteryCharged report and
     * returns its flag. The default true makes a missing extra fail the checks that expect false.
     */
    private static boolean lastChargedReport() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent report = sent.get(sent.size() - 1);
        assertEquals("com.huawei.camera.BatteryCharged", report.getAction());
        return report.getBooleanExtra("BatteryCharged", true);
    }

    @Test
    public void batteryServiceReportsARecoveryOnItsNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BatteryDetectService> controller =
                Robolectric.buildService(BatteryDetectService.class, new Intent()).create().startCommand(0, 1);
        // First start, with nothing stored yet: the report says no recovery.
        assertFalse(lastChargedReport());
        // A low battery leaves the service watching.
        app.sendBroadcast(battery(10));
        // The broadcast is delivered on the main looper, which must be idled before the service's
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        app.sendBroadcast(battery(40));
        shadowOf(Looper.getMainLooper()).idle();
        // At 40 percent, above 15, the service stops itself and stores the recovery.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(app.getSharedPreferences("battery_charged", 0).getBoolean("pref_battery_has_charged", false));

        // A fresh instance, as a later start would create; its report comes from the stored flag.
        Robolectric.buildService(BatteryDetectService.class, new Intent()).create().startCommand(0, 2);
        assertTrue(lastChargedReport());
        // With default true, only a stored false passes, so the start wrote false rather than
        // leaving the key unset.
        assertFalse(app.getSharedPreferences("battery_charged", 0).getBoolean("pref_battery_has_charged", true));
    }

    @Test
    public void bootDaemonStaysUpOnceStartedAndIsNotRestarted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BootDaemonService.class);
        ServiceController<BootDaemonService> daemon = Robolectric.buildService(BootDaemonService.class, intent).create();
        // Called directly so the return value can be checked; START_NOT_STICKY tells the system
        // not to recreate the service after killing it.
        assertEquals(Service.START_NOT_STICKY, daemon.get().onStartCommand(intent, 0, 1));
        assertFalse(shadowOf(daemon.get()).isStoppedBySelf());
    }
}
