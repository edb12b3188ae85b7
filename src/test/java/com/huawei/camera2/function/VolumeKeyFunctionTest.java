package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.hardware.camera2.CaptureRequest;
import android.view.KeyEvent;
import android.widget.ListView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** The settings menu's volume keys, on a product with the full settings: as zoom a key zooms, as focus it focuses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class VolumeKeyFunctionTest {
    @Test
    public void volumeKeysZoomAndFocus() {
        ShadowSystemProperties.override("ro.camera_features_reduce_9.0", "false");
        CameraStart.manualFocus = true;
        CameraActivity activity = FunctionsTest.start().get();
        choose(activity, 1);
        assertEquals("zoom", PreferencesUtil.readString("persist_forever", "photo_volume_key_extension", 3, 48, null));
        int before = FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION).width();
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION).width() < before);
        assertTrue(FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION).width() < before);

        choose(activity, 2);
        // Volume down focuses nearer: manual focus, at a distance above infinity's 0.
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        CameraStart.settle(() -> Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_OFF)
                .equals(FunctionsTest.repeating(CaptureRequest.CONTROL_AF_MODE)));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AF_MODE));
        assertTrue(FunctionsTest.repeating(CaptureRequest.LENS_FOCUS_DISTANCE) > 0);
    }

    private static void choose(CameraActivity activity, int choice) {
        FunctionsTest.openSettings(activity, R.id.volume_key_setting).performClick();
        CameraStart.settle(() -> false);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> false);
    }

    private static void press(CameraActivity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
