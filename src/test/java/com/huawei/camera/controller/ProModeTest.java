package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.ui.CaptureMetadataKeys;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Pro photo's manual values, chosen by taps on its control bar, in the preview request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class ProModeTest {
    /** Pro from the More menu: its control bar, once it lists ISO from the device's range. */
    static View proMenu() {
        // Opening the More menu goes through the mode switcher's "Mode selector" entry.
        CameraActivity activity = ModeSwitchTest.mainScreen().get();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "Mode selector"));
        // The grid fills its items after the tap. Tapping it before it has children would find no
        // "professional" entry.
        CameraStart.settle(() -> activity.findViewById(R.id.more_menu_recycler_view) != null
                && ((ViewGroup) activity.findViewById(R.id.more_menu_recycler_view)).getChildCount() > 0);
        View grid = activity.findViewById(R.id.more_menu_recycler_view);
        ModeSwitchTest.tap(grid, ModeSwitchTest.text(grid, "professional"));
        View pro = activity.findViewById(R.id.pro_menu_layout);
        // The bar shows before it lists its items. ISO appears only once the device's range has
        // been read, so waiting on isShown alone could return a bar whose ISO tap finds nothing.
        CameraStart.settle(() -> pro.isShown() && CameraStart.shows(pro, "ISO"));
        return pro;
    }

    /** A finger's tap at x on the ruler, as the pro menu takes it. */
    public static void tapRuler(View pro, View ruler, float x) {
        int[] at = new int[2];
        ruler.getLocationOnScreen(at);
        // The point is in screen coordinates: the ruler's left edge plus x, on its bottom pixel
        // row (height - 1 stays inside the view).
        ModeSwitchTest.stroke(pro, at[0] + x, at[0] + x, at[1] + ruler.getHeight() - 1);
    }

    /** A tap on pro's ISO entry opens its scale; a tap on the scale's 400 puts ISO 400 in the preview request. */
    @Test
    public void isoTappedOnItsScaleReachesThePreviewRequest() {
        View pro = proMenu();
        ModeSwitchTest.tap(pro, ModeSwitchTest.text(pro, "ISO"));
        View ruler = pro.findViewById(R.id.level2).findViewById(R.id.ruler);
        // valueList is the ruler's own label list, so the index of "400" follows the device's
        // range rather than a fixed position. A range without 400 gives -1 here.
        List<String> values = ReflectionHelpers.getField(ruler, "valueList");
        tapRuler(pro, ruler, ReflectionHelpers.callInstanceMethod(ruler, "getDotX",
                ClassParameter.from(int.class, values.indexOf("400"))));
        // Preview requests are set asynchronously, so wait until the repeating request carries 400
        // before asserting.
        CameraStart.settle(() -> Integer.valueOf(400).equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorIso)));
        assertEquals(Integer.valueOf(400), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorIso));
    }

    /**
     * Pro's photo/video switch opens pro video; ISO 400 tapped on its scale is in the request while it records, and the
     * shutter's second tap saves the video with its media row.
     */
    @Test
    public void proVideoRecordsWithAManualIso() {
        VideoJobTest.profiles();
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "professional");
        View pro = activity.findViewById(R.id.pro_menu_layout);
        CameraStart.settle(() -> pro.isShown() && CameraStart.shows(pro, "ISO"));
        // Pro is a back camera mode: its footer's single switcher toggles photo and video.
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        // The switch replaces the mode. Wait for the video mode's name and for its bar to list ISO
        // again before tapping it.
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".ProVideoMode") && pro.isShown()
                && CameraStart.shows(pro, "ISO"));
        assertEquals("com.huawei.camera2.mode.provideo.ProVideoMode", CameraStart.currentMode(activity));
        ModeSwitchTest.tap(pro, ModeSwitchTest.text(pro, "ISO"));
        View ruler = pro.findViewById(R.id.level2).findViewById(R.id.ruler);
        List<String> values = ReflectionHelpers.getField(ruler, "valueList");
        tapRuler(pro, ruler, ReflectionHelpers.callInstanceMethod(ruler, "getDotX",
                ClassParameter.from(int.class, values.indexOf("400"))));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // Recording has begun once the timer shows a time past 00:00. The ISO check below then
        // reads the request that runs while recording.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0 && !"00:00".contentEquals(timer.getText()));
        assertEquals(Integer.valueOf(400), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.sensorIso));
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // The second tap stops recording. The media row with a positive duration appears only once
        // the file is saved, and exactly one such row means one video.
        CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "duration>0") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "duration>0"));
    }
}
