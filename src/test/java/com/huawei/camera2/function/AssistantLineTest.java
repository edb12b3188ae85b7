/*
 * Starts the camera, taps the assistant line row in the settings menu and goes back to the
 * preview. It then searches the whole window's view tree for the AssistantLineView and checks that
 * the grid is shown and has a drawable.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.function.assistantline.AssistantLineView;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The settings menu's assistant line (grid) over the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class AssistantLineTest {
    @Test
    public void turningTheGridOnDrawsItOverThePreview() {
        CameraActivity activity = FunctionsTest.start().get();
        FunctionsTest.openSettings(activity, R.id.feature_assistant_line).findViewById(R.id.feature_assistant_line)
                .performClick();
        // The condition is never true, so the wait cannot end on a state; it lets the work queued
        // by the click run.
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> false);
        // The search starts at the decor view, so the grid is found in whatever layer of the
        // window holds it.
        AssistantLineView grid = find(activity.getWindow().getDecorView());
        assertTrue(grid.isShown());
        assertNotNull(grid.getDrawable());
    }

    // Depth-first, with children searched before the view itself; the first match in child order
    // is returned. For a view that is not a ViewGroup, the loop runs zero times and only the view
    // is tested. Returns null when nothing matches, and the isShown call then throws.
    private static AssistantLineView find(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AssistantLineView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof AssistantLineView ? (AssistantLineView) view : null;
    }
}
