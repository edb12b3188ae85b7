/*
 * Launches RemoteCallConfirmActivity with a device name and udid, clicks a button in its dialog,
 * and reads Robolectric's record of started activities and sent broadcasts. The first test also
 * launches again for the same udid and expects the saved always choice to skip the dialog.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.HandlerThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * A remote device asks to use the camera: the dialog names it; allowing starts the camera (and "always" is kept, so
 * the next call goes straight to the camera); forbidding closes the page and broadcasts the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCallConfirmActivityTest {
    /**
     * Every launch names the device Tablet; the udid selects which remembered choice applies, and
     * the two tests use different ids.
     */
    private static ActivityController<RemoteCallConfirmActivity> start(String udid) {
        Intent intent = new Intent().putExtra("device_name", "Tablet").putExtra("udid", udid);
        return Robolectric.buildActivity(RemoteCallConfirmActivity.class, intent).setup();
    }

    @Test
    public void allowAlwaysStartsTheCameraAndTheNextCallSkipsTheDialog() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        RemoteCallConfirmActivity activity = start("device-1").get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.camera_title);
        // The title is the remote_device_name string formatted with the device_name extra.
        assertEquals(activity.getString(R.string.remote_device_name, "Tablet"), title.getText().toString());
        dialog.findViewById(R.id.action_button_allow_always).performClick();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity also removes the entry, so the later check sees only the second
        // launch's intent.
        Intent camera = application.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("isFromRemote", false));

        // An empty task submitted to the single time-consuming executor and awaited completes only
        // after the tasks queued before it; saving the always choice is expected to be among them.
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.submit(() -> { }).get();
        // Clearing the recorded dialog makes the null check below prove that the second launch
        // opened none.
        ShadowDialog.reset();
        assertTrue(start("device-1").get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(CameraActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forbidClosesThePageAndBroadcastsTheRefusal() {
        ActivityController<RemoteCallConfirmActivity> controller = start("device-2");
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button_forbidden).performClick();
        assertTrue(controller.get().isFinishing());
        // Running the rest of the lifecycle checks that no activity is started on the way to
        // destroy; the refusal is expected to be the first broadcast sent.
        controller.pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("android.intent.action.FORBIDDEN",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
