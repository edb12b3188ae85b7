/*
 * Builds BotResponseActivity with a VIEW intent, runs it through setup, and takes whatever it
 * started from the shadow application's queue of started activities. A capture-mode link is
 * forwarded with its data and a new-task flag: to the camera normally, or to the secure camera
 * when the shadow keyguard is locked and secure. A link to any other path starts nothing.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;

import com.huawei.camera2.utils.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice assistant's capture link is handed on to the camera, to the secure camera over a locked screen; any other
 * intent only closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BotResponseActivityTest {
    private static final Uri LINK = Uri.parse("camera://camera.huawei.com/capturemode?modename=PHOTO");

    /**
     * Every route must leave the activity finishing after setup; the result is the next started
     * intent, or null if none was queued.
     */
    private static Intent startWith(Uri data) {
        Activity activity = Robolectric.buildActivity(BotResponseActivity.class,
                new Intent(Intent.ACTION_VIEW, data)).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void assistantLinkOpensTheCameraWithIt() {
        // Confirms that the manifest's intent filter resolves this link to the activity, so the
        // route tested here is the one the system would choose.
        assertEquals(BotResponseActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, LINK), 0).activityInfo.name);
        Intent camera = startWith(LINK);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.getAction());
        assertEquals(LINK, camera.getData());
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The forward also records an assistant-origin flag that the app reads through this static
        // call.
        assertTrue(ActivityUtil.isFromBotV2());
    }

    @Test
    public void overASecureLockTheLinkOpensTheSecureCamera() {
        // The keyguard shadow is set both locked and secure before launch, so the activity's lock
        // check sees a secured screen.
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        Intent camera = startWith(LINK);
        assertEquals(SecureCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA_SECURE", camera.getAction());
    }

    @Test
    public void otherLinksOnlyClose() {
        assertNull(startWith(Uri.parse("camera://camera.huawei.com/gallery")));
    }
}
