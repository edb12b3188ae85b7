/*
 * Exercises two ways out of the camera when another app's capture intent opens CaptureActivity,
 * and checks that each ends with RESULT_CANCELED. In the video case, the first back press during a
 * recording only stops it and leaves the review page with its OK button while the activity stays
 * open; the second back press finishes the activity. In the photo case, a foldable screen shape is
 * forced, and the tip screen's icon is checked for its top-left placement and tapped to leave.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The top bar's back button, shown when another app opened the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class SystemBackTest {
    /** During another app's recording, back stops the recording (its review shows); then back leaves, the caller told of no video. */
    @Test
    public void backStopsTheRecordingThenGivesTheCallerItsResult() {
        // The recorder needs the H.264 profiles that VideoJobTest.profiles registers for both
        // cameras; without them the shutter has no video profile to record with.
        VideoJobTest.profiles();
        // The caller's EXTRA_OUTPUT points into the app's cache directory, so the test needs no
        // shared storage.
        Uri uri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "output.mp4"));
        CaptureActivity activity = CaptureJobsTest.mainScreen(CaptureActivity.class,
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        // The check returns the timer only once it shows a running time past 00:00, so a tap
        // counts only when recording has really started.
        CaptureEntriesTest.retry(() -> CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button)),
                () -> timer.isShown() && timer.length() > 0 && !"00:00".contentEquals(timer.getText()) ? timer : null);
        // The first back press happens while recording, so it should stop the recording rather
        // than leave.
        activity.findViewById(R.id.menu_back).performClick();
        String ok = activity.getString(android.R.string.ok);
        // The review page is recognised by a button whose text is the platform's OK string.
        CameraStart.settle(() -> CaptureEntriesTest.button(activity.getWindow().getDecorView(), ok) != null);
        assertFalse(timer.isShown());
        // The activity must still be open here; only the second back press may finish it.
        assertFalse(activity.isFinishing());
        assertTrue(CaptureEntriesTest.button(activity.getWindow().getDecorView(), ok) != null);

        activity.findViewById(R.id.menu_back).performClick();
        CameraStart.settle(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The video was recorded but never confirmed with OK, so the caller gets RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Another app's photo capture on an in-folding product unfolded (its near-square screen: the full ui type): the
     * tip screen's icon at the top-start corner leaves the camera, the caller told of no picture.
     */
    @Test
    @Config(qualifiers = "w1000dp-h1100dp", shadows = ShadowServiceHostGlobalSession.class)
    public void tipScreenIconOnTheUnfoldedScreenLeaves() {
        // The app keeps this flag in a static, so the finally block resets it and later tests in
        // the same process don't start as foldable.
        CameraStart.foldable = true;
        try {
            CaptureActivity activity = CaptureJobsTest.mainScreen(CaptureActivity.class,
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            View icon = activity.findViewById(R.id.numeric_tip_screen_area_bottom_icon);
            CameraStart.settle(icon::isShown);
            // getRules is indexed by rule verb, and a nonzero entry means that rule is set on the
            // icon.
            int[] rules = ((RelativeLayout.LayoutParams) icon.getLayoutParams()).getRules();
            assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
            assertFalse(activity.isFinishing());
            CaptureJobsTest.tap(icon);
            CameraStart.settle(activity::isFinishing);
            assertTrue(activity.isFinishing());
            // Leaving from the tip screen returns no picture, so the result is RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        } finally {
            CameraStart.foldable = false;
        }
    }
}
