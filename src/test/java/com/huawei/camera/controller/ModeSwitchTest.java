/*
 * Drives mode switching through synthetic touches, as a finger would. mainScreen launches the
 * activity and waits until the More menu exists, the shutter is enabled and the mode environment
 * can capture. text finds a TextView by part of its text in a breadth-first walk, and tap sends a
 * stroke of touch events at its centre through dispatchTouchEvent. The tests open the More menu
 * from the mode bar, pick pro photo, check the preview request and that pro survives a stop and
 * restart, then switch to video. Another seeds a stored mode order naming a missing mode and
 * checks the bar still shows its titles.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The capture modes behind the product check: switched to by the mode bar and the More menu, as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ModeSwitchTest {
    /** The main screen with its preview running and its other plugins loaded (the More menu made). */
    static ActivityController<CameraActivity> mainScreen() {
        ActivityController<CameraActivity> controller = CameraStart.launch();
        CameraActivity activity = controller.get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        // All four must hold before a test taps: the indicator bar and its private moreMenu field
        // exist, the module's private shutterDisabled flag is false, and the mode environment
        // reports capture available.
        CameraStart.settle(() -> activity.findViewById(R.id.indicator_bar) != null
                && ReflectionHelpers.getField(activity.findViewById(R.id.indicator_bar), "moreMenu") != null
                && !(boolean) ReflectionHelpers.getField(activity.cameraModule, "shutterDisabled")
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        return controller;
    }

    /** Opens the More menu from the mode bar and taps the mode of the title there. */
    static void fromMoreMenu(CameraActivity activity, String title) {
        View bar = activity.findViewById(R.id.mode_switcher);
        // The More menu opens from a tap on the bar's "Mode selector" title, the same stroke that
        // picks any mode there.
        tap(bar, text(bar, "Mode selector"));
        // The recycler view lays out its items after the tap; text() would fail on an empty grid,
        // so this waits until it has children.
        CameraStart.settle(() -> activity.findViewById(R.id.more_menu_recycler_view) != null
                && ((ViewGroup) activity.findViewById(R.id.more_menu_recycler_view)).getChildCount() > 0);
        View grid = activity.findViewById(R.id.more_menu_recycler_view);
        tap(grid, text(grid, title));
    }

    /** A finger's stroke over the screen from one point to another, as the window hands it to the view. */
    public static void stroke(View view, float fromX, float toX, float y) {
        int[] at = new int[2];
        // at gets the view's x and y on screen; they are subtracted from each event below, so the
        // event's coordinates become the view's own.
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Six events 20 ms apart: DOWN at i = 0, MOVE at 1 to 4, UP at 5. x moves a fifth of the
        // way each step, so 100 to 200 gives 100, 120, 140, 160, 180, 200; a tap passes the same x
        // twice, so every event lands on one point.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The down time stays now while the event time grows 20 ms a step; y is fixed, so the
            // stroke is horizontal.
            MotionEvent event = MotionEvent.obtain(now, now + i * 20L, action, fromX + (toX - fromX) * i / 5, y, 0);
            event.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(event);
            // Advancing the main looper 20 ms per event runs the work each event posted before the
            // next one arrives, with time moving as the event times do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps the middle of the target inside the view that takes the touches. */
    public static void tap(View view, View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // A stroke from the target's centre to itself: a target at (40, 300) of 80 by 60 gives x
        // 80 and y 330 on screen, which stroke turns into the view's own coordinates.
        stroke(view, at[0] + target.getWidth() / 2f, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
    }

    // Breadth-first search from the view, with the list serving as the queue, so the match nearest
    // the root wins. Matching is by substring, so "video" also matches a longer title holding it.
    // With no match it throws an AssertionError, failing the test.
    public static TextView text(View view, String part) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // views.size() is read on every pass, so children appended below are visited in turn until
        // the list is used up.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof TextView && ((TextView) views.get(i)).getText().toString().contains(part)) {
                return (TextView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no \"" + part + "\" in " + view);
    }

    /**
     * The More menu lists the modes that the device reports (pro by its vendor key, the others by their installed
     * splits); its Pro item opens pro photo, which sets the professional mode in the preview request; then a tap on the
     * mode bar's video title switches to video.
     */
    @Test
    public void moreMenuOpensProAndTheModeBarVideo() {
        ActivityController<CameraActivity> controller = mainScreen();
        CameraActivity activity = controller.get();
        View bar = activity.findViewById(R.id.mode_switcher);
        tap(bar, text(bar, "Mode selector"));
        CameraStart.settle(() -> activity.findViewById(R.id.more_menu_recycler_view) != null
                && ((ViewGroup) activity.findViewById(R.id.more_menu_recycler_view)).getChildCount() > 0);
        View grid = activity.findViewById(R.id.more_menu_recycler_view);
        // text() throws when a title is missing, so this loop asserts that each of these modes is
        // listed without tapping any.
        for (String mode : new String[] {"night", "timelapse", "documents", "slow shutter"}) {
            text(grid, mode);
        }
        tap(grid, text(grid, "professional"));
        // Waits until the preview request carries professionalMode 1, which shows that pro photo's
        // request reached the session.
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null && Byte.valueOf((byte) 1)
                .equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.professionalMode)));
        assertEquals("com.huawei.camera2.mode.prophoto.ProPhotoMode", CameraStart.currentMode(activity));
        assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.professionalMode));
        // Home and back: pro is kept.
        controller.pause().stop();
        // The restart begins only once OPEN_CAMERAS is empty after the stop, so the later preview
        // comes from a camera opened again.
        CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
        controller.restart().start().resume();
        // The surfaces are shown again after the restart, as mainScreen does after launch.
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null
                && !(boolean) ReflectionHelpers.getField(activity.cameraModule, "shutterDisabled"));
        assertEquals("com.huawei.camera2.mode.prophoto.ProPhotoMode", CameraStart.currentMode(activity));

        // The video title sits on the mode bar itself, so no More menu is opened for it.
        tap(bar, text(bar, "video"));
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity)));
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(activity));
    }

    /** A stored mode bar order whose one mode is no longer installed: the bar still comes up with its modes. */
    @Test
    public void aStoredModeBarOrderOfAModeNoLongerThereKeepsTheBar() {
        // commit() writes synchronously, so the stored order is in place before mainScreen
        // launches the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("persist_forever", Context.MODE_PRIVATE).edit()
                .putString("custom_mode_rank_true", "[\"com.huawei.camera2.mode.gone.GoneMode\"]").commit();
        View bar = mainScreen().get().findViewById(R.id.mode_switcher);
        // Both titles must be found in the bar; text() fails the test otherwise.
        text(bar, "video");
        text(bar, "Mode selector");
    }
}
