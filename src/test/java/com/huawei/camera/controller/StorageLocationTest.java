package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.MediaStore;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2.utils.UriUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

/** The settings menu's storage location with an SD card mounted, behind the product check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class, StorageLocationTest.ShadowVolumes.class})
public class StorageLocationTest {
    /** The device's volume list (hidden API, which Robolectric's storage manager answers with null): no disks known. */
    @Implements(StorageManager.class)
    public static class ShadowVolumes extends ShadowStorageManager {
        /**
         * An empty list stands for a phone with no known disks; the card is added to the storage
         * manager's volumes in the test.
         */
        @Implementation
        protected List<VolumeInfo> getVolumes() {
            return List.of();
        }
    }

    @Test
    public void choosingTheSdCardSavesTheNextPhotoOnTheCard() {
        // A card as the phone mounts it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:179,1", new File("/storage/1234-ABCD"), "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).setFsUuid("1234-ABCD").build());
        // Arguments are total, free and available blocks: the card reports half its 8,000,000
        // blocks free, so it passes the space check.
        ShadowStatFs.registerStats("/storage/1234-ABCD", 8_000_000, 4_000_000, 4_000_000);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Clicking the row turns the storage location extension on, which the preference read
        // below confirms.
        FunctionsTest.openSettings(activity, R.id.numeric_storage_location_function_elements)
                .findViewById(R.id.numeric_storage_location_function_elements).performClick();
        CameraStart.settle(() -> false);
        assertEquals("on", PreferencesUtil.readString("persist_forever", "storage_location_extension", 3, 55, null));
        // Back on the main screen, the shutter waits until capture is available.
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // The picture goes into the card's media collection (the host's media store keeps the bytes in its own folder).
        CameraStart.settle(() -> UriUtil.getLatestUri() != null);
        // The card's volume name is its filesystem UUID in lower case, "1234-ABCD" becoming
        // "1234-abcd".
        assertEquals("1234-abcd", MediaStore.getVolumeName(UriUtil.getLatestUri()));
        // The card goes with the test: the app's mkdirs may have made its folders on this machine.
        kotlin.io.FilesKt.deleteRecursively(new File("/storage/1234-ABCD"));
    }
}
