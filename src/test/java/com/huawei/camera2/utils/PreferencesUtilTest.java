/*
 * Checks the static stores of PreferencesUtil on the Robolectric application. Values are addressed
 * by persist type and key. Some are also addressed by two scope numbers, which the first test
 * calls camera and entry. The kept capture mode is read and written per entry type. Before each
 * test, init binds the utility to the application and restore clears the restorable stores, so
 * each test begins from their defaults.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.constant.EntryType;
import com.huawei.camera2.api.plugin.constant.PersistType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings persistence: stores by persist type, scoped keys, restoring defaults, the on-awhile reset and
 * backup values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesUtilTest {
    /**
     * Mode values are full class names. PHOTO_MODE is what restore and the awhile reset bring
     * back, and PRO_MODE is the other value written so the tests can tell the two apart.
     */
    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    private static final String PRO_MODE = "com.huawei.camera2.mode.prophoto.ProPhotoMode";

    @Before
    public void bindToTheApplication() {
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
        PreferencesUtil.restore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scopedValuesAreKeptPerCameraAndEntryAndNullRemovesThem() {
        PreferencesUtil.writeString(PersistType.PERSIST_FOREVER, "flash", 1, 0, "on");

        assertEquals("on", PreferencesUtil.readString(PersistType.PERSIST_FOREVER, "flash", 1, 0, "off"));
        // The same key under scope 0 instead of 1 is a different value, so the default comes back.
        assertEquals("off", PreferencesUtil.readString(PersistType.PERSIST_FOREVER, "flash", 0, 0, "off"));
        // Writing null removes the scoped value rather than storing null, so the next read returns
        // its default again.
        PreferencesUtil.writeString(PersistType.PERSIST_FOREVER, "flash", 1, 0, null);
        assertEquals("off", PreferencesUtil.readString(PersistType.PERSIST_FOREVER, "flash", 1, 0, "off"));
    }

    @Test
    public void restoreClearsAllStoresButTheNeverRestoreOne() {
        PreferencesUtil.writeString(PersistType.PERSIST_FOREVER, "grid", "on");
        PreferencesUtil.writeString(PersistType.PERSIST_TILL_EXIT, "timer", "3");
        PreferencesUtil.writePersistMode(EntryType.CAMERA_ENTRY_MAIN, PRO_MODE, true);
        // The one value that restore must leave in place.
        PreferencesUtil.writeString(PersistType.PERSIST_NEVER_RESTORE, "guide_shown", "true");

        PreferencesUtil.restore(RuntimeEnvironment.getApplication());

        assertNull(PreferencesUtil.readString(PersistType.PERSIST_FOREVER, "grid", null));
        assertNull(PreferencesUtil.readString(PersistType.PERSIST_TILL_EXIT, "timer", null));
        // After restore, the kept mode is back to the photo default.
        assertEquals(PHOTO_MODE, PreferencesUtil.getPersistMode());
        assertEquals("true", PreferencesUtil.readString(PersistType.PERSIST_NEVER_RESTORE, "guide_shown", null));
    }

    @Test
    public void theModeIsResetOnlyAfterTheCameraWasAwayForAWhile() {
        PreferencesUtil.writePersistMode(EntryType.CAMERA_ENTRY_MAIN, PRO_MODE, true);
        long now = System.currentTimeMillis();

        // The pause time is kept as a millisecond string in the never-restore store. 60 s ago is
        // too recent for a reset and 180 s ago is not, so the limit lies somewhere between the
        // two.
        PreferencesUtil.writeString(PersistType.PERSIST_NEVER_RESTORE, "last_pause_time", String.valueOf(now - 60_000L));
        // Called with null, which this path accepts.
        PreferencesUtil.restoreOnAwhileIfNeeded(null);
        assertEquals(PRO_MODE, PreferencesUtil.readPersistMode(EntryType.CAMERA_ENTRY_MAIN, PHOTO_MODE));

        PreferencesUtil.writeString(PersistType.PERSIST_NEVER_RESTORE, "last_pause_time", String.valueOf(now - 180_000L));
        PreferencesUtil.restoreOnAwhileIfNeeded(null);
        assertEquals(PHOTO_MODE, PreferencesUtil.readPersistMode(EntryType.CAMERA_ENTRY_MAIN, PHOTO_MODE));
    }

    @Test
    public void resettingTheModeGroupStatesDropsTheKeptMode() {
        // Keeps PRO_MODE as the mode group's state, then reads it back for the back camera and the
        // main entry.
        PreferencesUtil.persistModeGroupState(PRO_MODE, RuntimeEnvironment.getApplication(), true);
        assertEquals(PRO_MODE, PreferencesUtil.getModeGroupStateByCameraType(PRO_MODE, CameraType.CAMERA_BACK,
                EntryType.CAMERA_ENTRY_MAIN));

        PreferencesUtil.resetModeGroupState(RuntimeEnvironment.getApplication());

        // After the reset the lookup gives null, not a default mode.
        assertNull(PreferencesUtil.getModeGroupStateByCameraType(PRO_MODE, CameraType.CAMERA_BACK,
                EntryType.CAMERA_ENTRY_MAIN));
    }

    @Test
    public void backupValuesReachTheForeverStoreOnlyWhenApplied() {
        // The two-argument write stores a backup value that reads do not see yet, so readBoolean
        // still gives false.
        PreferencesUtil.writeString("watermark", "true");
        assertFalse(PreferencesUtil.readBoolean("watermark"));

        // Applying the backup copies it into the forever store under the same key.
        PreferencesUtil.updatePreferencesKeyValue();

        assertEquals("true", PreferencesUtil.readString(PersistType.PERSIST_FOREVER, "watermark", null));
    }
}
