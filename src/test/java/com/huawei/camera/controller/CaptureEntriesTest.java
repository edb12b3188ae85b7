package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import com.huawei.camera.KeyguardCameraActivity;
import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The camera's other entries, behind the product check: each from the intent that starts it to its result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class CaptureEntriesTest {
    private static <T extends CameraActivity> T start(Class<T> activityClass, Intent intent) {
        T activity = CameraStart.launch(activityClass, intent).get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        return activity;
    }

    @Test
    public void videoCaptureForAnotherAppOpensInVideoMode() {
        assertEquals(CaptureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 0).activityInfo.name);
        CaptureActivity activity = start(CaptureActivity.class, new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(activity));
    }

    @Test
    public void secureCameraShowsOverTheLockedScreen() {
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        SecureCameraActivity activity = start(SecureCameraActivity.class,
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", CameraStart.currentMode(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_button).getVisibility());
    }

    @Test
    public void serviceCardOpensTheCameraInItsMode() {
        Intent card = new Intent("com.huawei.camera.action.FA_CARD_ENTRY",
                Uri.parse("camera://camera.huawei.com/capturemode?source=facard&modename=VIDEO"));
        assertEquals(FaCameraActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(card, 0).activityInfo.name);
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(start(FaCameraActivity.class, card)));
    }

    @Test
    public void keyguardCameraKeepsOneInstanceOverTheLock() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent fromLock = new Intent().putExtra("start_from", "LockScreen");
        ActivityController<KeyguardCameraActivity> first = CameraStart.launch(KeyguardCameraActivity.class, fromLock);
        CameraStart.passUserGuide(first.get());
        assertTrue((first.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        first.pause().stop();
        KeyguardCameraActivity second = Robolectric.buildActivity(KeyguardCameraActivity.class, fromLock).setup().get();
        CameraStart.showSurfaces(second);
        assertTrue(first.get().isFinishing());
        assertFalse(second.isFinishing());
    }
}
