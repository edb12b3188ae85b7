package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.view.View;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Super macro, on a phone whose back camera reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SuperMacroTest {
    /** The More menu's super macro item opens it; its shutter saves a photo with its media row. */
    @Test
    public void moreMenuOpensSuperMacroAndItsShutterSavesAPhoto() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED, (byte) 1);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "macro");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".SuperMacroMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.supermacro.SuperMacroMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /**
     * Photo's macro switch: the preview results report the macro status, its entry shows and the preview request
     * carries macro 1 (photo's default "on");
     * a tap on the entry turns it off (0), another back on (1). In video it starts off (0); a tap turns it on.
     */
    @Test
    public void photoMacroEntryTurnsTheRequestsMacroOffAndOn() {
        VideoJobTest.profiles();
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED, (byte) 1);
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.superMacroStatus, (byte) 1);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CameraStart.settle(() -> macro() == 1);
        View entry = activity.findViewById(2131362407);
        assertTrue(entry.isShown());
        CaptureJobsTest.tap(entry);
        CameraStart.settle(() -> macro() == 0);
        assertEquals(0, macro());
        CaptureJobsTest.tap(entry);
        CameraStart.settle(() -> macro() == 1);
        assertEquals(1, macro());
        // Video's macro starts off: the entry shows with macro 0, its tap turns it on.
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "video"));
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity))
                && macro() == 0 && activity.findViewById(2131362407) != null && activity.findViewById(2131362407).isShown());
        assertEquals(0, macro());
        CaptureJobsTest.tap(activity.findViewById(2131362407));
        CameraStart.settle(() -> macro() == 1);
        assertEquals(1, macro());
    }

    private static int macro() {
        CaptureRequest request = ShadowCaptureSession.repeatingRequest();
        Byte value = request == null ? null : request.get(CaptureMetadataKeys.superMacroMode);
        return value == null ? -1 : value;
    }
}
