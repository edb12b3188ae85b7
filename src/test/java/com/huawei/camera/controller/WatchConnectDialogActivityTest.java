/*
 * Runs the watch-launched permission dialog from start to finish under Robolectric. startFromWatch
 * binds the rapid capture service with the watch's extras, takes the activity that this bind
 * started and builds it. Each test then clicks one of the dialog's buttons and checks what was
 * kept. The answer is read back through PreferencesUtil and the resolver's recorded inserts,
 * through a listener on the watch connect service, or after a persisted mode is written before the
 * click. The @After method resets the process-wide flags that a start leaves set, so the tests
 * don't depend on their order.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.common.service.HwCameraListener;
import com.huawei.common.service.IWatchConnectedService;
import com.huawei.rapidcapture.RapidCaptureService;
import com.huawei.watchconnect.service.WatchConnectService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch asks the rapid capture service to launch the camera: the service starts the dialog, which names the watch
 * and keeps the user's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchConnectDialogActivityTest {
    private static WatchConnectDialogActivity startFromWatch(String udid) {
        // The bind intent carries the command, the watch's display name and its udid; the dialog's
        // title and the kept row are checked against the last two.
        Intent bind = new Intent().putExtra("command", "dorvotix").putExtra("watch_name", "Band 7")
                .putExtra("udid", udid);
        // onBind is called directly on a created service, so whatever activity it starts is queued
        // on the application's shadow and read on the next line.
        Robolectric.buildService(RapidCaptureService.class).create().get().onBind(bind);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, which shows the dialog that
        // the tests then find with getLatestDialog.
        return Robolectric.buildActivity(WatchConnectDialogActivity.class, started).setup().get();
    }

    /** The watch leaves: the flags that its start set stay behind in this test process otherwise. */
    @After
    public void disconnectTheWatch() {
        // Both resets act on process-wide state, so without them a later test would start with the
        // flags from this one.
        WatchConnectServiceManager.getInstance().disconnectHwCamera(0);
        AppUtil.setIsIgnoreDialog(false);
    }

    @Test
    public void namesTheWatchAndAllowOnceIsKept() {
        WatchConnectDialogActivity activity = startFromWatch("watch-1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.camera_title);
        // The expected title is the format string filled with "Band 7", the watch_name extra, so
        // it shows whether the name travels from the bind intent to the dialog.
        assertEquals(activity.getString(R.string.watch_name_text, "Band 7"), title.getText().toString());
        dialog.findViewById(R.id.action_button_allow_once).performClick();
        assertTrue(activity.isFinishing());
        // Allow once is kept in two places: a preference flag, and a row inserted through the
        // application's ContentResolver.
        assertTrue(PreferencesUtil.isWatchBeforeAllowOnce());
        // getInsertStatements records the inserts made through the shadowed resolver; get(0) is
        // the first, which holds this watch's udid and status 0.
        ContentValues saved = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getInsertStatements().get(0).getContentValues();
        assertEquals("watch-1", saved.getAsString("udid"));
        assertEquals(Integer.valueOf(0), saved.getAsInteger("status"));
    }

    @Test
    public void forbidTellsTheWatchItWasRejected() throws Exception {
        // The listener writes each notification here as "type:value", so one string holds both
        // arguments.
        List<String> watch = new ArrayList<>();
        // The binder returned by onBind is cast to the service's interface to register the
        // listener that receives what is sent to the watch.
        IBinder binder = Robolectric.buildService(WatchConnectService.class).create().get().onBind(new Intent());
        ((IWatchConnectedService) binder).registerHwCameraListener(new HwCameraListener() {
            public void onDismissDialog() { }
            public void onHwCameraNotify(int type, String value) { watch.add(type + ":" + value); }
            public void onOrientationChange(int orientation) { }
            public void onSurfaceExpired(int width, int height, int fps) { }
            public IBinder asBinder() { return null; }
        });
        WatchConnectDialogActivity activity = startFromWatch("watch-2");
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button_forbidden).performClick();
        assertTrue(activity.isFinishing());
        // The executor runs one task at a time in order, so waiting on an empty task's get()
        // returns only after the earlier notify has run.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.submit(() -> { }).get();
        // The forbid click sends type 1 with value "2", recorded as "1:2".
        assertEquals("1:2", watch.get(0));
    }

    @Test
    public void allowOnceInAModeTheWatchCannotUseIsNotKept() {
        WatchConnectDialogActivity activity = startFromWatch("watch-3");
        // The persisted mode is written after the start but before the click, so the allow-once
        // handling sees panorama as the mode for this entry type and keeps no flag.
        PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(activity),
                "com.huawei.camera2.mode.panorama.PanoramaMode", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button_allow_once).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PreferencesUtil.isWatchBeforeAllowOnce());
    }
}
