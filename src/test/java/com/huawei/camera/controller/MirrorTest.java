/*
 * Checks that switching to the front camera removes the flash control, and that turning the mirror
 * switch off in settings stores "off" and makes the next photo's capture request carry mirror mode
 * 0. Each step waits on settle before the next one, because every check reads state that the
 * camera's asynchronous work produces: the front camera must be streaming before the flash is
 * looked for, and capture must be available before the shutter is pressed.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The front camera's mirror, from the settings menu; the front camera, without a flash unit, offers no flash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class MirrorTest {
    @Test
    public void mirrorOffOnTheFrontCameraTakesUnmirroredPhotosAndNoFlashIsOffered() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        assertNotNull(activity.findViewById(R.id.flash));
        // The single switcher swaps cameras; the wait holds until the repeating request runs on
        // camera "1", so the null flash check sees the front camera's controls.
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
        assertNull(activity.findViewById(R.id.flash));

        Switch mirror = FunctionsTest.openSettings(activity, R.id.numeric_mirror_tip_function_elements)
                .findViewById(R.id.numeric_mirror_tip_function_elements);
        // The mirror starts checked, so this one click turns it off.
        assertTrue(mirror.isChecked());
        mirror.performClick();
        // The condition is always false, so this wait never ends early; it gives the switch's
        // handling time to write the preference read below.
        CameraStart.settle(() -> false);
        assertEquals("off", PreferencesUtil.readString("persist_forever", "photo_mirror", 1, 55, null));
        activity.onBackPressed();
        // Back closes settings; pressing the shutter before capture is available would not reach a
        // capture request.
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        CaptureJobsTest.photo(activity);
        assertEquals(Byte.valueOf((byte) 0), ShadowCaptureSession.captureRequest().get(CaptureMetadataKeys.captureMirrorMode));
    }
}
