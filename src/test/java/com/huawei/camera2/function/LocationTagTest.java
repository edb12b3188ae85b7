/*
 * Checks location tagging end to end under Robolectric with shadowed camera classes. Clicks on the
 * settings row flip the gps_switch secure setting, and a fix is injected through the shadow
 * location manager. A photo taken back on the preview must then carry that fix in its capture
 * request. CameraStart.settle runs between steps so the asynchronous UI and camera work is done
 * before each assertion.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings menu's location tag: turned on, the photo's capture carries the phone's GPS fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class LocationTagTest {
    @Test
    public void theLocationTagPutsTheGpsFixInThePhotosCapture() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View tag = FunctionsTest.openSettings(activity, R.id.settings_label_location)
                .findViewById(R.id.settings_label_location);
        tag.performClick();
        CameraStart.settle(() -> false);
        // The first click switches the tag off, so the setting reads "off" before the path that
        // turns it on is tested.
        assertEquals("off", Settings.Secure.getString(activity.getContentResolver(), "gps_switch"));
        LocationManager gps = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        tag.performClick();
        // The test waits until a listener is registered for the GPS provider, so the simulated fix
        // below reaches someone who receives it.
        CameraStart.settle(() -> !shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals("on", Settings.Secure.getString(activity.getContentResolver(), "gps_switch"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.137);
        here.setLongitude(11.575);
        // The fix is stamped with the current wall-clock time, as a freshly received one would be.
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(here);
        activity.onBackPressed();
        ModeEnvironment mode = ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class);
        // Back closes the settings menu, and the wait for capture to be available keeps the photo
        // from being asked for too early.
        CameraStart.settle(mode::isCaptureAvailable);
        CaptureJobsTest.photo(activity);
        // The 1e-9 tolerance means the coordinates must come through essentially unchanged; for
        // example, 48.137 rounded to 48.14 would fail.
        Location tagged = mode.getMode().getCaptureFlow().getRequestBuilder().get(CaptureRequest.JPEG_GPS_LOCATION);
        assertEquals(48.137, tagged.getLatitude(), 1e-9);
        assertEquals(11.575, tagged.getLongitude(), 1e-9);
    }
}
