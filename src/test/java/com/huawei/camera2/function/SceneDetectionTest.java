package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.hardware.camera2.CaptureResult;
import android.provider.MediaStore;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The smart assistant's scene detection in photo mode, behind the product check, and the top bar's master AI switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SceneDetectionTest {
    @Test
    @SuppressWarnings("unchecked")
    public void foodBeforeTheCameraAsksForFoodModeTillMasterAiIsSwitchedOff() {
        CameraStart.smartAssistant = true;
        com.huawei.camera.controller.CameraActivity activity = FunctionsTest.start().get();
        // The status 7 report is what this test expects to turn food mode on; the settle waits for
        // the request to carry it.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.smartAssistantStatus, 7);
        CameraStart.settle(() -> Byte.valueOf((byte) 1).equals(FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode)));
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode));

        // Master AI off: the request stops the device's detection (2), and food mode ends.
        activity.findViewById(R.id.plugin_entry_master_ai_preview).performClick();
        // Food mode must reach 0 first, so the master AI key below is read from the request made
        // after the switch.
        CameraStart.settle(() -> Byte.valueOf((byte) 0).equals(FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode)));
        assertEquals(Byte.valueOf((byte) 2), ShadowCaptureSession.repeatingRequest().get(Key.MASTER_AI_ENABLE));
        assertEquals(Byte.valueOf((byte) 0), FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode));
    }

    /**
     * Master AI on in photo: a night scene switches to smart night, whose shutter saves a listed photo, and photo comes
     * back once the scene is gone; a face switches to smart beauty. Master AI off, the same night scene switches nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Robolectric's image reader delivers the capture's JPEG only in legacy graphics
    @SuppressWarnings("unchecked")
    public void nightSceneSwitchesToSmartNightAndAFaceToSmartBeauty() {
        CameraStart.smartAssistant = true;
        CameraStart.portrait = true;
        // Both flags are only needed for this start and are cleared at once, so static state does
        // not carry into other tests.
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CameraStart.smartAssistant = false;
        CameraStart.portrait = false;
        // One key carries every scene status below; each put replaces the one before.
        CaptureResult.Key status = (CaptureResult.Key) CaptureResultKeys.smartAssistantStatus;
        ShadowCaptureSession.REPORTS.put(status, 2);
        CameraStart.settle(() -> "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(mode(activity)));
        assertEquals("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode", mode(activity));
        File picture = CaptureJobsTest.photo(activity);
        // A query by the file's path: exactly one row means the shot was entered in the media
        // store once.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, "_data=?", new String[] {picture.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
        // The device's preview is back after the long exposure (state 1): night's saving page closes. The scene goes.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.previewState, (byte) 1);
        ShadowCaptureSession.REPORTS.put(status, 0);
        CameraStart.settle(() -> "com.huawei.camera2.mode.photo.PhotoMode".equals(mode(activity)));
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", mode(activity));

        // Photo must be back before the face status, so the switch to smart beauty starts from
        // photo.
        ShadowCaptureSession.REPORTS.put(status, 1);
        CameraStart.settle(() -> "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(mode(activity)));
        assertEquals("com.huawei.camera2.mode.beauty.SmartBeautyMode", mode(activity));
        ShadowCaptureSession.REPORTS.put(status, 0);
        CameraStart.settle(() -> "com.huawei.camera2.mode.photo.PhotoMode".equals(mode(activity)));
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", mode(activity));

        // Master AI off: the night scene leaves photo as it is.
        activity.findViewById(R.id.plugin_entry_master_ai_preview).performClick();
        // The night status is reported only once the request carries master AI off (2); sooner,
        // the mode could still switch.
        CameraStart.settle(() -> Byte.valueOf((byte) 2).equals(FunctionsTest.repeating(Key.MASTER_AI_ENABLE)));
        ShadowCaptureSession.REPORTS.put(status, 2);
        // A condition that never holds lets settle run its full course, since nothing signals that
        // the mode stayed.
        CameraStart.settle(() -> false);
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", mode(activity));
    }

    // The cast holds only while the activity's UI controller is a CameraApi2Module.
    private static String mode(CameraActivity activity) {
        return ((CameraApi2Module) activity.getUiController()).getPluginManager().getCurrentModeName();
    }
}
