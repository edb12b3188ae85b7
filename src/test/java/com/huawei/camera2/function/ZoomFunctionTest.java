/*
 * Drives the camera preview with synthetic two-finger gestures under Robolectric and checks what
 * they do to the repeating capture request and to the zoom-dependent controls. Each test starts
 * the app through FunctionsTest.start, then alternates pinch and CameraStart.settle. pinch replays
 * one whole gesture while advancing the main looper, and settle waits on a condition rather than a
 * fixed delay. crop reads SCALER_CROP_REGION from the repeating request afresh on every call. The
 * two tele tests share zoomedInOnTele, then put result keys and values into
 * ShadowCaptureSession.REPORTS before waiting on the control they check.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Two fingers spread on the preview zoom the preview request's crop in, up to the camera's max digital zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowCaptureSession.ShadowJpegImage.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ZoomFunctionTest {
    @Test
    public void pinchingOutZoomsThePreviewInUpToTheMaxZoom() {
        View preview = FunctionsTest.start().get().findViewById(R.id.preview_area);
        pinch(preview);
        // The first pinch must narrow the crop below the full 4000-pixel width, and settle waits
        // for that before the width is read.
        CameraStart.settle(() -> crop().width() < 4000);
        int once = crop().width();
        // One pinch must stop short of the 8x limit, a width of 4000 / 8 = 500, so the loop below
        // still has zooming left to do.
        assertTrue("cropped to " + once, once > 500);
        // The launcher's back camera: a 4000x3000 active array zoomed digitally 8 times at most.
        for (int i = 0; i < 3; i++) {
            // The width is copied to a local so the lambda below compares against the value from
            // before this pinch.
            int before = crop().width();
            pinch(preview);
            // Each round waits until the crop has shrunk or sits at 500, since once the limit is
            // reached a pinch leaves the width unchanged and the first condition alone could never
            // hold.
            CameraStart.settle(() -> crop().width() < before || crop().width() == 500);
        }
        // After three more pinches the width must be pinned at exactly 500, and a centre x of
        // 2000, half of 4000, shows the zoom stays on the middle of the array.
        assertEquals(500, crop().width());
        assertEquals(2000, crop().centerX());
    }

    /**
     * A phone with a tele camera, zoomed in to 20 times: where the device reports, from the tele camera, that it can hold
     * the picture steady, the tripod stabiliser's icon shows, and a tap on it turns the stabiliser on.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void atTwentyTimesTheTripodStabiliserTurnsOnByItsIcon() {
        View preview = zoomedInOnTele();
        // The raw cast drops the key's value type so it can go into REPORTS, which is why the
        // method suppresses unchecked warnings.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID, "2");
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.currentTouchEisInfo, new int[] {1});
        View icon = preview.getRootView().findViewById(R.id.tripod_stabilizer);
        // The click only counts once the icon shows, which needs both the zoom reached in
        // zoomedInOnTele and the two reported values.
        CameraStart.settle(icon::isShown);
        icon.performClick();
        // The request holds 0 from the start's status 0 until the tap's 1 reaches it.
        CameraStart.settle(() -> Integer.valueOf(1).equals(FunctionsTest.repeating(CaptureMetadataKeys.tripodEisTouchInfo)));
        assertEquals(1, (int) FunctionsTest.repeating(CaptureMetadataKeys.tripodEisTouchInfo));
    }

    /**
     * A phone with a tele camera, zoomed in past 15 times on it: the picture-in-picture overview shows the device's
     * frames of its small preview stream in a corner of the preview.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void pastFifteenTimesThePictureInPictureShowsTheOverview() {
        View preview = zoomedInOnTele();
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID, "2");
        ImageView overview = preview.getRootView().findViewById(R.id.picture_in_picture_image);
        // Waits for both a drawable and visibility, since the bitmap width checked below is only
        // readable once a drawable is set.
        CameraStart.settle(() -> overview.getDrawable() != null && overview.isShown());
        assertTrue(overview.isShown());
        assertTrue(((BitmapDrawable) overview.getDrawable()).getBitmap().getWidth() > 0);
    }

    /** Starts the phone with a tele camera (CameraStart.tele) and pinches its preview in to 20 times. */
    private static View zoomedInOnTele() {
        // The static flag is set only around the start call and cleared right after, so other
        // tests that start the app get no tele camera.
        CameraStart.tele = true;
        View preview = FunctionsTest.start().get().findViewById(R.id.preview_area);
        CameraStart.tele = false;
        // Stops once the crop is 200 wide or narrower, or after 8 pinches, so a zoom that stalls
        // above 200 ends the loop instead of pinching on.
        for (int i = 0; i < 8 && crop().width() > 200; i++) {
            int before = crop().width();
            pinch(preview);
            // The same shrink-or-floor wait as in the first test, with 200 as the floor.
            CameraStart.settle(() -> crop().width() < before || crop().width() == 200);
        }
        return preview;
    }

    private static Rect crop() {
        // Read fresh on each call, so every comparison sees the request as it is at that moment.
        return FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION);
    }

    /** Two fingers spread apart from 50 to 250 pixels across the view's middle. */
    private static void pinch(View view) {
        // One down time is shared by every event of the gesture, and event times advance 20 ms per
        // step from it.
        long start = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(),
            new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].y = view.getHeight() / 2f;
            at[i].pressure = 1;
        }
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP name
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Step -1 puts the first finger down, step 0 the second, steps 1 to 10 move and step 11
        // lifts the second finger. The spread clamps the step to 0..10. Steps -1 and 0 give 50
        // pixels, step 5 gives 150 (fingers at the middle minus and plus 75), and steps 10 and 11
        // give 250.
        for (int step = -1; step <= 11; step++) {
            float spread = 50 + 20 * Math.max(0, Math.min(step, 10));
            at[0].x = view.getWidth() / 2f - spread / 2;
            at[1].x = view.getWidth() / 2f + spread / 2;
            int action = step == -1 ? MotionEvent.ACTION_DOWN : step == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == 11 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            // ACTION_DOWN reports one pointer and every later event two. Event times run from
            // start at step -1 to start + 240 at step 11.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * (step + 1), action, step == -1 ? 1 : 2,
                    fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            // Advances the main looper's clock by 20 ms after each event, keeping it in step with
            // the event times and running what the touch handling posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The last finger lifts at start + 260, 20 ms after the second finger's POINTER_UP, which
        // ends the gesture before the next pinch begins.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 260, MotionEvent.ACTION_UP, at[0].x, at[0].y, 0));
    }
}
