/*
 * Checks the first entry at the end of the mode effect bar, with CameraStart's scanner flag set.
 * The entry must carry the "scene" string as its content description, and a finger tap on it must
 * start an ACTION_MAIN intent for the scanner activity's component. The tap helper sends raw touch
 * events rather than calling performClick, so the entry's own touch handling is what gets
 * exercised.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The effect bar's scanner entry, on a phone with the scanner app installed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ScannerEntryTest {
    @Test
    public void theScannerEntryStartsTheScanner() {
        // The flag is set before the activity is built, since the entry is read from the screen
        // that this build produces.
        CameraStart.scanner = true;
        CameraActivity activity = FunctionsTest.start().get();
        View entry = ((ViewGroup) activity.findViewById(R.id.mode_effect_layout_end)).getChildAt(0);
        assertEquals(activity.getString(R.string.scene),
                entry.findViewById(R.id.numeric_scroll_bar_toggle_iv_image).getContentDescription());
        tap(entry);
        // Peeking leaves the started intent queued; getNextStartedActivity below then takes it off
        // the queue.
        CameraStart.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, scanner.getAction());
        assertEquals("com.huawei.scanner/.view.ScannerActivity", scanner.getComponent().flattenToShortString());
    }

    /** A finger's tap on the view's middle. */
    static void tap(View view) {
        // DOWN and UP share the down time and the same point, with UP 80 ms later, so the pair
        // reads as a short tap with no movement. For example, on a 200 by 100 view both events
        // land at (100, 50).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
    }
}
