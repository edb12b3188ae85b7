package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.huawei.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: CameraActivity reaches resumed behind the product check (AppUtil.appSupport), which holds on a machine where
 * the app is not installed in the maker's system image: the "not supported" dialog shows and no camera module starts.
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
}
