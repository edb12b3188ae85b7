package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: CameraActivity reaches resumed behind the product check (AppUtil.appSupport), which holds on a machine where
 * the app is not installed in the maker's system image: the "not supported" dialog shows and no camera module starts.
 * Behind the check, after the user guide, the main screen shows its mode bar, shutter and top bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStartTest {
    @Test
    public void startStopsAtTheProductCheckWithItsDialog() {
        CameraActivity activity = CameraStart.launch().get();
        assertTrue(activity.isResumed());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.camera_not_support_tip), message.getText().toString());
        assertNull(activity.cameraModule);
    }

    @Test
    @Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class})
    public void behindTheCheckTheGuideLeadsToTheMainScreenWithModeBarAndShutter() {
        CameraActivity activity = CameraStart.launch().get();
        CameraStart.passUserGuide(activity);
        CameraStart.settle(() -> activity.findViewById(R.id.numeric_mode_switcher_titles) != null);
        assertTrue(activity.isResumed());
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", CameraStart.currentMode(activity));
        ViewGroup modeTitles = activity.findViewById(R.id.numeric_mode_switcher_titles);
        assertTrue(modeTitles.isShown() && modeTitles.getChildCount() > 1);
        assertTrue(activity.findViewById(R.id.shutter_button).isShown());
        assertTrue(activity.findViewById(R.id.flash).isShown());
    }
}
