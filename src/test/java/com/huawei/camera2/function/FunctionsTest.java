package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera's functions behind the product check, from the main screen's controls as a user works them: the
 * settings menu, flash and zoom, each to what it changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FunctionsTest {
    /** Starts the camera past the user guide and waits for the back camera's preview. */
    private static ActivityController<CameraActivity> start() {
        ActivityController<CameraActivity> controller = CameraStart.launch();
        CameraStart.passUserGuide(controller.get());
        CameraStart.showSurfaces(controller.get());
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        return controller;
    }

    @Test
    public void theSettingsMenuWritesTheTimerKeepsItOverARestartAndRestoresItsDefault() {
        ActivityController<CameraActivity> controller = start();
        View timer = openSettings(controller.get(), R.id.feature_water_drop);
        timer.performClick();
        CameraStart.settle(() -> false);
        ListView delays = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        delays.performItemClick(delays.getChildAt(1), 1, 1);
        CameraStart.settle(() -> false);
        assertEquals("2", PreferencesUtil.readString("persist_forever", "timer_capture_extension", 3, 55, null));

        controller.pause().stop().destroy();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraStart.showSurfaces(again);
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        View restored = openSettings(again, R.id.feature_water_drop);
        assertEquals(valueOf(timer), valueOf(restored));

        ListView menu = again.findViewById(R.id.list);
        menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu)
                .findViewById(R.id.restore_default_textview).performClick();
        CameraStart.settle(() -> false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> false);
        assertEquals(null, PreferencesUtil.readString("persist_forever", "timer_capture_extension", 3, 55, null));
    }

    @Test
    public void flashOnMakesThePreviewFireTheFlash() {
        CameraActivity activity = start().get();
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) repeating(CaptureRequest.CONTROL_AE_MODE));
        activity.findViewById(R.id.flash).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.flash_value_on).performClick();
        CameraStart.settle(() -> repeating(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_SINGLE);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_SINGLE, (int) repeating(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void pinchingZoomsThePreviewIn() {
        pinch(start().get().findViewById(R.id.preview_area));
        CameraStart.settle(() -> repeating(CaptureRequest.SCALER_CROP_REGION).width() < 4000);
        int width = repeating(CaptureRequest.SCALER_CROP_REGION).width();
        // The launcher's back camera: a 4000-pixel-wide active array, zoomed digitally 8 times at most.
        assertTrue("cropped to " + width, width < 4000 && width >= 500);
    }

    private static <T> T repeating(CaptureRequest.Key<T> key) {
        return ShadowCaptureSession.repeatingRequest().get(key);
    }

    /** Taps the top bar's settings button and returns the menu's row that holds the view. */
    private static View openSettings(CameraActivity activity, int id) {
        activity.findViewById(R.id.menu_setting).performClick();
        CameraStart.settle(() -> false);
        ListView menu = activity.findViewById(R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        throw new AssertionError("no such row in the settings menu");
    }

    private static String valueOf(View row) {
        return ((TextView) row.findViewById(R.id.slide_card_value)).getText().toString();
    }

    /** Two fingers spread apart from 50 to 250 pixels across the view's middle. */
    private static void pinch(View view) {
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
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int step = -1; step <= 11; step++) {
            float spread = 50 + 20 * Math.max(0, Math.min(step, 10));
            at[0].x = view.getWidth() / 2f - spread / 2;
            at[1].x = view.getWidth() / 2f + spread / 2;
            int action = step == -1 ? MotionEvent.ACTION_DOWN : step == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == 11 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * (step + 1), action, step == -1 ? 1 : 2,
                    fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 260, MotionEvent.ACTION_UP, at[0].x, at[0].y, 0));
    }
}
