/*
 * Checks that turning mute on in the settings menu keeps the shutter sound from playing. The test
 * clicks the mute row, returns to the preview once capture is available, and checks the stored
 * mute preference. It then takes a photo, marks the sound pool's shutter clip as loaded and
 * asserts that the clip was never played.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The settings menu's mute: no shutter sound with the photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class MuteTest {
    @Test
    public void muteOnSilencesTheShutter() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.numeric_mute_non_car_supporter_off)
                .findViewById(R.id.numeric_mute_non_car_supporter_off).performClick();
        // A condition that never holds lets nothing end this settle early, so the click's work
        // gets its whole course.
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        // The preference is read only after leaving the menu and waiting for capture, so the value
        // checked is the one the click stored.
        assertEquals("on", PreferencesUtil.readString("persist_forever", "mute_extension", 3, 55, null));
        CaptureJobsTest.photo(activity);
        // The shutter's clip loads after the first capture asks for it; unmuted, the capture would play it then.
        SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(SoundClips.class, "normalPlayer"),
                "soundPool");
        // Reporting the clip as loaded successfully gives an unmuted capture its chance to play
        // it. The assertion below therefore does not pass just because the clip had not loaded
        // yet.
        shadowOf(sounds).notifyResourceLoaded(SoundClips.getResId(3), true);
        assertFalse(shadowOf(sounds).wasResourcePlayed(SoundClips.getResId(3)));
    }
}
