/*
 * Checks photo resolution on a 360x780 dp xxhdpi screen. The test picks the second entry of the
 * resolution dialog, and the saved JPEG must then be 1920 by 1080 pixels. It also checks that the
 * choice outlives the activity: the activity is paused, stopped and destroyed, a fresh one is
 * built, and that one's resolution row must read "16:9".
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The settings menu's photo resolution, on a phone's tall screen, in the saved picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = {ShadowAppUtil.class, ShadowCaptureSession.class,
    ShadowCaptureSession.ShadowJpegImage.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class PhotoResolutionTest {
    @Test
    public void choosingSixteenToNineSavesASixteenToNinePicture() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.setting_item_resolution).performClick();
        CameraStart.settle(() -> false);
        // The dialog's list is found by climbing two parents up from an item title, so this lookup
        // depends on that layout nesting.
        ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemtitle).getParent().getParent();
        // Index 1 is the second row. The size asserted below, 1920 by 1080, is the 16:9 ratio that
        // the row shows after the restart.
        sizes.performItemClick(sizes.getChildAt(1), 1, 1);
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        File picture = CaptureJobsTest.photo(activity);
        // Waiting until the file has content keeps the decode below from reading an empty picture.
        CameraStart.settle(() -> picture.length() > 0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is decoded, which fills outWidth and outHeight without allocating the
        // bitmap's pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        assertEquals(1920 + "x" + 1080, size.outWidth + "x" + size.outHeight);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are called in the platform's lifecycle order, so the first
        // activity's teardown finishes before the new one reads the setting.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraStart.showSurfaces(again);
        // A repeating request on the new activity shows its preview is running before its settings
        // menu is opened.
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        View row = FunctionsTest.openSettings(again, R.id.setting_item_resolution);
        assertEquals("16:9", ((TextView) row.findViewById(R.id.slide_card_value)).getText().toString());
    }
}
