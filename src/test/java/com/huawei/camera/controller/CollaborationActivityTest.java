/*
 * Builds the collaboration activity with a listener that records calls in place of the camera's
 * own listener. The test then drives the preview surface's callbacks and the application's notify
 * calls, and checks the listener calls, the preview's layout size and the cover's visibility. The
 * steps run in a fixed order: create the surface, change the ratio, switch the mode, destroy the
 * surface. The recorded list depends on that order.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.controller.CameraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The collaboration screen hands its preview surface to the camera (the application's collaborate listener, which
 * the camera module sets), lays the preview out at the ratio the camera reports and covers it while the mode
 * switches.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaborationActivityTest {
    @Test
    public void handsItsSurfaceToTheCameraAndFollowsTheCameraRatioAndModeSwitch() {
        CameraApplication app = (CameraApplication) RuntimeEnvironment.getApplication();
        List<Object> camera = new ArrayList<>();
        // The surface and an "exit" marker go into one list, so index 0 and index 1 also check the
        // order of the calls.
        app.setCollaborateListener(new CameraApplication.CollaborateListener() {
            public void collaborate(Surface surface) { camera.add(surface); }
            public void enableSurfaceSharing(boolean isEnabled) { }
            public void exitCollaborate() { camera.add("exit"); }
            public void registerWatchSurface(Surface surface) { }
            public void showWatchConnectDialogWhenCameraFront() { }
        });
        CollaborationActivity activity = Robolectric.buildActivity(CollaborationActivity.class).setup().get();
        // The test depends on the layout order: the content view's first child is the root, the
        // preview is the root's first child and the cover is its second.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView preview = (SurfaceView) root.getChildAt(0);
        View cover = root.getChildAt(1);
        // The platform creates the preview's surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks by itself, so the test calls surfaceCreated
        // on each registered callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertSame(holder.getSurface(), camera.get(0));

        // 1440 by 1080 is a 4:3 ratio. The preview keeps the root's width and gets a height of
        // width times 4/3, so a 1080-wide root would get a height of 1440.
        app.notifySurfaceChanged(1440, 1080);
        // The notifications are handled on the main looper, so the test runs its posted and
        // delayed tasks up to 500 ms before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(root.getWidth(), preview.getLayoutParams().width);
        assertEquals(Math.round(root.getWidth() * 4 / 3.0f), preview.getLayoutParams().height);

        // The cover must be visible between the begin and end notifications and gone after the
        // end.
        app.notifySwitchModeBegin("PhotoMode", "VideoMode");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, cover.getVisibility());
        app.notifySwitchModeEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, cover.getVisibility());

        // Destroying the surface should make the activity call exitCollaborate, which records the
        // second entry.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertEquals("exit", camera.get(1));
    }
}
