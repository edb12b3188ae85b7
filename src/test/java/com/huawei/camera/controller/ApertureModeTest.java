/*
 * Runs aperture mode on a back camera that reports big-aperture support and a list of 17
 * f-numbers. The mode bar opens it, and a tap on the ruler at "11" must reach the repeating
 * request. The shutter saves one JPEG row, and the mode survives a stop and restart. The
 * photo/video switch then leads to aperture video, whose recording adds one row with a duration.
 * Each step waits with CameraStart.settle for the state that the next step reads.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Aperture, on a phone whose back camera reports its big aperture and the f-numbers it takes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class ApertureModeTest {
    /** The mode bar's aperture opens it, its toggle shows F 4; F 11 set on its ruler is in the request; the shutter saves
     * a listed photo; home and back keep it; its photo/video switch opens aperture video, which records a listed video. */
    @Test
    public void modeBarOpensApertureWhoseRulerSetsTheRequest() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_SUPPORTED, (byte) 1);
        // The f-numbers go in as one comma-separated UTF-8 byte string.
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_APERTURE_VALUE_SUPPORTED,
                "0.95,1.2,1.4,2.0,2.4,2.8,3.2,3.5,4.0,4.5,5.6,6.3,7.1,8.0,11,13,16".getBytes(StandardCharsets.UTF_8));
        // Its aperture mode takes the full resolution (bit 1, MODE_APERATURE).
        CameraStart.BACK_KEYS.put(CameraCapabilityKeys.hwFullResolutionSupportFeature, 1 << 1);
        VideoJobTest.profiles();
        CaptureJobsTest.mediaStore();
        // The controller is kept so the test can later pause, stop and restart the same activity.
        ActivityController<CameraActivity> controller = ModeSwitchTest.mainScreen();
        CameraActivity activity = controller.get();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "aperture"));
        // Waits for the mode, a running repeating request and a shown aperture toggle, since the
        // toggle is read and tapped next.
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".AperturePhotoMode")
                && ShadowCaptureSession.repeatingRequest() != null
                && activity.findViewById(R.id.numeric_aperture_level_function_unfixed_elements) != null
                && activity.findViewById(R.id.numeric_aperture_level_function_unfixed_elements).isShown());
        assertEquals("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", CameraStart.currentMode(activity));
        View toggle = activity.findViewById(R.id.numeric_aperture_level_function_unfixed_elements);
        // The toggle's text shows F 4 before any change is made on the ruler.
        assertTrue(CameraStart.shows(toggle, "F") && CameraStart.shows(toggle, "4"));
        CaptureJobsTest.tap(toggle);
        CameraStart.settle(() -> ruler(activity) != null);
        RulerSeekBar ruler = ruler(activity);
        // The ruler's own value list gives the index of "11", and getDotX turns that index into
        // the x to tap, so the tap lands on that mark whatever the ruler's width.
        List<String> values = ReflectionHelpers.getField(ruler, "valueList");
        View root = activity.findViewById(R.id.effect_bar);
        ProModeTest.tapRuler(root, ruler, ReflectionHelpers.callInstanceMethod(ruler, "getDotX",
                ClassParameter.from(int.class, values.indexOf("11"))));
        // The request carries the aperture as Integer 11, so the wait compares with equals against
        // a boxed value.
        CameraStart.settle(() -> Integer.valueOf(11).equals(ShadowCaptureSession.repeatingRequest()
                .get(CaptureMetadataKeys.apertureValue)));
        assertEquals(Integer.valueOf(11),
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.apertureValue));
        // The mode's first start shows its introduction over the screen; a tap puts it away. The shutter saves a photo.
        View hint = activity.findViewById(R.id.page_full_screen);
        ModeSwitchTest.tap(hint, hint);
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
        // Home and back: aperture is kept.
        controller.pause().stop();
        // Waits until every camera is closed, so the restart opens the camera anew.
        CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
        controller.restart().start().resume();
        CameraStart.showSurfaces(activity);
        // After the restart the shutter is ready only once shutterDisabled, read by reflection, is
        // false.
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null
                && !(boolean) ReflectionHelpers.getField(activity.cameraModule, "shutterDisabled"));
        assertEquals("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", CameraStart.currentMode(activity));
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".ApertureVideoMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode", CameraStart.currentMode(activity));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // Recording has started once the timer is shown with text other than 00:00; the second tap
        // then stops it.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0 && !"00:00".contentEquals(timer.getText()));
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "duration>0") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "duration>0"));
    }

    /** The aperture ruler shown on the screen, or null. */
    static RulerSeekBar ruler(CameraActivity activity) {
        // Walks the window's view tree breadth-first: views holds the queue and grows as the loop
        // runs, so each group's children are visited after the views queued before them.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            // The first shown RulerSeekBar found is returned, even when other rulers lie deeper.
            if (views.get(i) instanceof RulerSeekBar && views.get(i).isShown()) {
                return (RulerSeekBar) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        // Reached when no shown ruler exists anywhere in the tree, such as before a tap on the
        // toggle has opened it.
        return null;
    }
}
