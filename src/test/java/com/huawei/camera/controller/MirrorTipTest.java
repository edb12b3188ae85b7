/*
 * Tests the mirror tip on the front camera. Each test opens the main screen and taps the camera
 * switch. It then waits until the preview's repeating request runs on camera "1" before
 * photographing. The first test answers the tip and reads the preferences it stored. The second
 * marks the tip as shown before any photo and checks that two photos reach files.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.huawei.camera.R;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The mirror tip that the front camera's first photo shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class MirrorTipTest {
    @Test
    public void theFirstFrontPhotoAsksOnceAndTheUnmirroredPickTurnsMirrorOff() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        // Photographing before the preview runs on camera "1" would still use the previous camera,
        // so no front photo would be taken.
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
        CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the left image choice, then confirms with the positive button; the two asserts
        // below read what this pair of clicks stored.
        tip.findViewById(R.id.dialog_left_image_background_layout).performClick();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this waits as long as settle waits for anything, giving
        // the clicks' queued work time to finish before the preferences are read.
        CameraStart.settle(() -> false);
        assertEquals("off", PreferencesUtil.readString("persist_forever", "photo_mirror", 1, 55, null));
        assertEquals("true", PreferencesUtil.readString("persist_never_restore", "user_mirror_shown", null));
    }

    @Test
    public void frontPhotosTakenOnceTheTipCountsAsShownAreSaved() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
        // The tip counts as shown before the first front photo, whose capture hooks are already set.
        PreferencesUtil.writeString("persist_never_restore", "user_mirror_shown", "true");
        // Two photos in a row, so both the first front capture, whose hooks were set before the
        // preference changed, and a later one are checked to reach a file.
        assertTrue(CaptureJobsTest.photo(activity).exists());
        assertTrue(CaptureJobsTest.photo(activity).exists());
    }
}
