/*
 * Background service behind rapid capture: it hands start commands to a RapidStateManager and
 * handles connection requests carrying the command dorvotix. onCreate decides once whether the
 * camera supports the feature; if so it registers a sensor listener and sends setup commands, then
 * it creates the state manager that all later paths use. onBind and onStartCommand parse the
 * incoming intent into a command for that manager, and tear the manager down when parsing yields
 * null. For dorvotix, onBind either opens a confirmation activity, whose confirm result returns
 * through onConfirm, or goes straight to handleWatchConnect, which may query a remote manager
 * asynchronously and ends in enterPreviewOrDialog.
 */
package com.huawei.rapidcapture;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.IBinder;

import mivovia.material.HwCameraAdapterWrap;
import app.belmetra.CameraLogHelper;

import com.huawei.camera.controller.WatchConnectDialogActivity;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.external.controller.CameraRemoteCtrlManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * Rapid Capture Service.
 */
public class RapidCaptureService extends Service implements SensorEventListener,
        WatchConnectServiceManager.WatchConnectDialogListener {
    private boolean sensorRegistered = false;
    private boolean cameraSupported = false;
    private RapidStateManager stateManager;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Both intent fields are stored by onBind and read again in onConfirm, so a confirmation acts
     * on the most recent bind's intent.
     */
    private SafeIntent safeIntent;
    private Intent intent;

    @Override
    public final IBinder onBind(Intent intentTemp) {
        // A null intent returns no binder and leaves the stored intent fields unchanged.
        if (intentTemp == null) {
            Log.error("RapidCaptureService", "onBind with null intent.");
            return null;
        }
        intent = intentTemp;

        Log log = Log.begin("RapidCaptureService", "onBind");
        safeIntent = new SafeIntent(intent);
        String command = safeIntent.getStringExtra("command");
        Log.info("RapidCaptureService", "command=" + command);

        if ("dorvotix".equals(command)) {
            boolean bInit = false;
            // Where Util.isAlgoArch1 holds, the request is refused: a notification is sent, the
            // WatchConnectServiceManager flags are cleared, and null is returned before any
            // command handling or onBindService.
            if (Util.isAlgoArch1()) {
                WatchConnectServiceManager.getInstance().onHwCameraNotify(1, "7");
                WatchConnectServiceManager.getInstance().setIsInWatchConnectStatus(false);
                WatchConnectServiceManager.getInstance().setStartFromHwWatch(false);
                Log.error("RapidCaptureService", "onBind: isAlgoArch1 unsupport");
                log.end();
                bInit = true;
            }

            if (bInit) {
                return null;
            } else {
                ReporterWrap.atWatchConnectLaunch();
                String watchName = safeIntent.getStringExtra("watch_name");
                String udId = safeIntent.getStringExtra("udid");
                Log.debug("RapidCaptureService", "onBind: watchName = " + watchName + ", udId = " + udId);
                // The name and udid from the extras are persisted before the decision below; the
                // udid stored here is the one handleWatchConnect later uses for the last_use_time
                // update.
                PreferencesUtil.writeString("persist_on_awhile", "watch_name", watchName);
                androidx.constraintlayout.widget.WatchUdIdStore.setLastWatchUdId(udId);
                boolean isForegroundAndScreenOn = RapidUtil.isScreenOn(this)
                        && !((KeyguardManager)this.getSystemService("keyguard")).isKeyguardLocked()
                        && RapidUtil.isCameraOrMmiTestForeground(this);
                // The confirm dialog is shown only when the camera is not already in front on an
                // unlocked screen, the secure keyguard camera is not showing, and the WatchUdIdStore.isAllowedWatch check
                // fails; otherwise the flow goes on directly.
                if (!isForegroundAndScreenOn && !RapidUtil.isSecureKeyguardCameraShowing(this)
                        && !androidx.constraintlayout.widget.WatchUdIdStore.isAllowedWatch(this.getApplicationContext(), safeIntent.getStringExtra("udid"))) {
                    // The dialog runs as its own activity; this service registers as its listener
                    // below, so a confirm comes back through onConfirm with isShowOldDialog set to
                    // true.
                    Intent dialogIntent = new Intent(this, WatchConnectDialogActivity.class);
                    dialogIntent.addFlags(134217728);
                    dialogIntent.addFlags(268435456);
                    this.startActivity(dialogIntent);
                } else {
                    this.handleWatchConnect(intent, safeIntent, false);
                }

                // Registered on both branches, after the dialog activity has been started.
                WatchConnectServiceManager.getInstance().setWatchConnectDialogListener(this);
            }
        }

        // start and wakeup are handled the same way as in onStartCommand: a parsed intent becomes
        // a command, a null parse destroys the state manager.
        if ("start".equals(command) || "wakeup".equals(command)) {
            Log.info("RapidCaptureService", "RapidService OnBind:" + safeIntent);
            String TAG = "RapidCaptureService";
            Log.info(TAG, "do RapidCaptureService.");
            SafeIntent safeIntentLocal = RapidCommandParser.parseIntent(intent);
            if (safeIntentLocal != null) {
                stateManager.parseCommand(safeIntentLocal, false);
            } else {
                stateManager.destroy();
            }
        }

        // Every bind with a non-null intent that is not refused above ends here, so the binder
        // comes from the state manager.
        IBinder result = stateManager.onBindService(intent);
        log.end();
        return result;
    }

    /**
     * rebind the intent.
     *
     * @param intent intent to rebind
     */
    @Override
    public final void onRebind(Intent intent) {
        Log log = Log.begin("RapidCaptureService", "onRebind");
        super.onRebind(intent);
        log.end();
    }

    /**
     * unbind the intent.
     *
     * @param intent intent to unbind
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        Log log = Log.begin("RapidCaptureService", "onUnbind");
        log.end();
        return super.onUnbind(intent);
    }

    @Override
    public final void onCreate() {
        Log log = Log.begin("RapidCaptureService", "onCreate");
        // Computed once per service instance; it gates sensor registration here and unregistration
        // in onDestroy.
        cameraSupported = RapidUtil.isSuperFastCaptureSupported(new SilentCameraCharacteristics(RapidUtil.getCachedCameraCharacteristics(this)));
        // The sensor listener, extend commands and setRapidEnabled(true) happen only when the
        // camera is supported and RapidModeChecker.isStartWithTake holds; sensorRegistered records
        // this for onDestroy.
        if (cameraSupported && RapidModeChecker.isStartWithTake()) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(65554);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(23, new Object[]{(byte) 1});
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(3);
            RapidUtil.setRapidEnabled(true);
            sensorRegistered = true;
        }
        // Created after the checks; onBind, onStartCommand and enterPreviewOrDialog all call it
        // without a null check.
        stateManager = new RapidStateManager(this);
        log.end();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log log = Log.begin("RapidCaptureService", "onStartCommand startId:" + startId);
        // A null parse result tears the state manager down instead of issuing a command.
        SafeIntent safeIntentLocal = RapidCommandParser.parseIntent(intent);
        if (safeIntentLocal != null) {
            stateManager.parseCommand(safeIntentLocal, false);
        } else {
            stateManager.destroy();
        }
        log.end();
        // Not sticky: after the system kills the service it is not recreated just to redeliver a
        // null intent.
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        Log log = Log.begin("RapidCaptureService", "onDestroy");
        // Unregisters only what onCreate registered; clearing sensorManager and the flag keeps a
        // second call from unregistering again.
        if (cameraSupported && sensorRegistered && sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensorRegistered = false;
        }
        log.end();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.debug("RapidCaptureService", "accuracy = {} sensor={}", accuracy, sensor);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
    }

    @Override
    public final void onConfirm() {
        handleWatchConnect(intent, safeIntent, true);
        Log.debug("RapidCaptureService", "onConfirm: ");
    }

    @Override
    public final void onRefuse() {
    }

    /**
     * With the remote control service supported, the allow decision comes back asynchronously
     * through queryCallback; otherwise it is computed here after refreshing the stored udid's last
     * use time. Both routes finish in enterPreviewOrDialog, but only this synchronous route passes
     * isShowOldDialog through.
     */
    private void handleWatchConnect(Intent intent, SafeIntent safeIntent, boolean isShowOldDialog) {
        if (CameraRemoteCtrlManager.isSupportService()) {
            CameraRemoteCtrlManager manager = CameraRemoteCtrlManager.getInstance();
            manager.updateData(safeIntent.getStringExtra("udid"));
            manager.setIntent(intent);
            manager.setQueryCallBack(this.queryCallback);
            manager.queryData(safeIntent.getStringExtra("udid"));
        } else {
            Context context = this.getApplicationContext();
            // update the last use time of the connected watch
            Log.info("WatchConnectUtil", "saveStateToHealth: update");
            // The update uses the udid stored by onBind through WatchUdIdStore, and runs only when
            // the manager already contains that udid.
            boolean isContainUdId = WatchConnectServiceManager.getInstance()
                    .isContainUdId(context, androidx.constraintlayout.widget.WatchUdIdStore.getLastWatchUdId());
            if (!isContainUdId) {
                Log.info("WatchConnectUtil", "updateLastUseTimeIfNeed: do not contain udid!");
            } else {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    Log.error("WatchConnectUtil", "updateLastUseTime: contentResolver is null!");
                } else {
                    ContentValues values = new ContentValues();
                    values.put("last_use_time", Long.valueOf(System.currentTimeMillis()));
                    Uri uri = Uri.parse("content://com.huawei.dorvotix.provider/camera_remote_ctrl");
                    if (uri != null) {
                        // Sets last_use_time to the current time on rows whose udid equals the
                        // stored one.
                        DataBaseUtil.update(contentResolver, uri, values, "udid = ?",
                                new String[]{androidx.constraintlayout.widget.WatchUdIdStore.getLastWatchUdId()});
                    } else {
                        Log.error("WatchConnectUtil", "updateLastUseTimeIfNeed: uri is null!");
                    }
                }
            }
            // Allowed when the allow-once preference is set or the intent's udid passes
            // WatchUdIdStore.isAllowedWatch.
            boolean isAllow = PreferencesUtil.isWatchBeforeAllowOnce()
                    || androidx.constraintlayout.widget.WatchUdIdStore.isAllowedWatch(this.getApplicationContext(), safeIntent.getStringExtra("udid"));
            enterPreviewOrDialog(intent, isAllow, isShowOldDialog);
        }
    }

    private void enterPreviewOrDialog(Intent intent, boolean isAllow, boolean isShowOldDialog) {
        CameraLogHelper.logDebugWithFlag("enterPreviewOrDialog: ", isAllow, "RapidCaptureService");
        // When not allowed, or when isShowOldDialogAllTime is true, the ignore-dialog flag is
        // cleared; otherwise it is set, the connect status is turned on, and surface sharing is
        // enabled with the watch surface when the application context is a CameraApplication.
        if (!isAllow || WatchConnectServiceManager.getInstance().isShowOldDialogAllTime()) {
            AppUtil.setIsIgnoreDialog(false);
        } else {
            AppUtil.setIsIgnoreDialog(true);
            WatchConnectServiceManager.getInstance().setIsInWatchConnectStatus(true);
            Context appliContext = AppUtil.getApplicationContext();
            if (appliContext instanceof CameraApplication) {
                Log.debug("RapidCaptureService", "onBind: enableSurfaceSharing");
                CameraApplication app = (CameraApplication) appliContext;
                app.enableSurfaceSharing2(true);
                app.addWatchSurface(WatchConnectServiceManager.getInstance().getWatchSurface());
            }
        }

        String TAG = "RapidCaptureService";
        Log.info(TAG, "do RapidCaptureService.");
        // The command is parsed from the intent in every case; the allow decision changes only the
        // flags set above.
        SafeIntent safeIntentLocal = RapidCommandParser.parseIntent(intent);
        if (safeIntentLocal != null) {
            this.stateManager.parseCommand(safeIntentLocal, isShowOldDialog);
        } else {
            this.stateManager.destroy();
        }
    }

    /**
     * Initialized with the instance, so it exists before onBind can reach handleWatchConnect; its
     * results always pass isShowOldDialog as false.
     */
    private CameraRemoteCtrlManager.CameraRemoteCtrlQueryCallBack queryCallback =
            new CameraRemoteCtrlManager.CameraRemoteCtrlQueryCallBack() {
        @Override
        public final void onQueryResult(boolean isAllow, Intent intent) {
            enterPreviewOrDialog(intent, isAllow, false);
        }
    };
}
