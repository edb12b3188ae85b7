/*
 * Runs the permission and connection flow when a paired watch or remote device asks to share this
 * camera. It shows a confirm dialog, stores the user's choice, turns on surface sharing, and
 * reports each state change back through a remote HwCameraListener. A single instance holds the
 * shared state: the listener and surface registered by the service side, the platform service, UI
 * service and bus passed to setParam, the current dialog, and the connect and start-from-watch
 * flags. A typical run goes from handleWatchConnectState, which posts
 * showWatchConnectConfirmDialog, to an allow button that calls confirmConnect and
 * saveStateToHealth; disconnectWatch or disconnectHwCamera later undoes the sharing. The
 * launch-time and device dialogs instead end in notifyListener, which calls every waiting
 * WatchConnectDialogListener once and then empties the list.
 */
package com.huawei.camera2.api.external.controller;

import app.belmetra.CameraLogHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.OperationCanceledException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.WatchUdIdStore;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.RemoteCallConfirmActivity;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogRotateWrapper;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.common.service.HwCameraListener;

import app.shortcut.RemoteCallConfirmUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import mivovia.material.StickerOrientationController;

import app.blackscreen.BlackScreenController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * The manager class for watch connect service.
 */
public class WatchConnectServiceManager {
    /**
     * Status values that record the user's dialog choice, either in the remote-control provider or
     * through RemoteCallConfirmUtil.saveDeviceAsync; FORBIDEEN_DEVICE below belongs to the same
     * set.
     */
    public static final int ALLOW_ONCE = 0;
    public static final int ALLOW_ALWAYS = 1;
    /**
     * Event types passed to onHwCameraNotify. In this class type 1 is always paired with one of
     * the EVENT_ strings, and type 2 is sent by sendRecordingState.
     */
    public static final int EVENT_TYPE_CAMERA_CONNECT_STATE = 1;
    public static final int EVENT_TYPE_CAMERA_RECORDING_STATE = 2;
    public static final int EVENT_TYPE_CAMERA_MODE_ID = 3;
    public static final int EVENT_TYPE_CAMERA_IMAGE_URL = 4;
    public static final int FORBIDEEN_DEVICE = 2;

    /**
     * Values sent with EVENT_TYPE_CAMERA_CONNECT_STATE. The remote side receives these strings,
     * not ints.
     */
    public static final String EVENT_CONNECTED = "1";
    public static final String EVENT_CONNECT_REJECT = "2";
    public static final String EVENT_CONNECT_FAILED_RECORDING = "3";
    public static final String EVENT_CONNECT_FAILED_UNSUPPORTED = "4";
    public static final String EVENT_DISCONNECTED = "5";
    public static final String EVENT_CONNECT_MODE_UNSUPPORTED = "6";
    public static final String EVENT_OLD_MTK_ARCH_UNSUPPORTED = "7";
    /**
     * Recording-state values for sendRecordingState, which forwards them only while a watch
     * connection is confirmed.
     */
    public static final String VIDEO_STATE_START = "1";
    public static final String VIDEO_STATE_PAUSE = "2";
    public static final String VIDEO_STATE_RESUME = "3";
    public static final String VIDEO_STATE_STOP = "4";

    /**
     * Column names of rows in the camera_remote_ctrl provider. WATCH_CONNECT_NAME is also the key
     * read from the persist_on_awhile preferences to put the watch's name in the dialog title.
     */
    public static final String WATCH_UDID = "udid";
    public static final String WATCH_DIALOG_STATUS = "status";
    public static final String WATCH_CONNECT_NAME = "watch_name";
    public static final String WATCH_CONNECT_USED_LAST_TIME = "last_use_time";

    private static final String TAG = "WatchConnectServiceManager";
    /**
     * forbideenBroadcast sends this action with this receiver permission, so only receivers that
     * hold the permission get the intent.
     */
    private static final String FORBIDDEN_BROADCAST = "android.intent.action.FORBIDDEN";
    private static final String PERMISSION_HW_SIG_OR_SYSTEM = "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM";
    /**
     * Delay in milliseconds that handleWatchConnectState waits before showing the dialog when its
     * flag is false.
     */
    private static final int DELAY_TIME = 2000;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile WatchConnectServiceManager instance = null;
    /**
     * While true, an open full-screen page no longer blocks a connection, and confirmConnect asks
     * BlackScreenController to handle back instead of switching the mode.
     */
    private boolean isBlackScreenShowing = false;
    /**
     * Read and written only through synchronized accessors. It becomes true in confirmConnect and
     * is cleared by cancel, by any unsupported check and by both disconnect paths.
     */
    private boolean isInWatchConnectStatus = false;
    /**
     * Also accessed only through synchronized methods; disconnectWatch returns at once while this
     * is false.
     */
    private boolean isCameraFromHwWatch = false;
    private boolean isStartFromLockWithoutPassword = false;
    /**
     * Name of the mode plugin that confirmConnect makes current. confirmConnect falls back to the
     * same photo mode when this is empty.
     */
    private String currentMode = "com.huawei.camera2.mode.photo.PhotoMode";
    /**
     * Read only by isReturn: while this is false, neither the new nor the old in-camera confirm
     * dialog opens.
     */
    private boolean isWatchConnectServiceAlive;
    /**
     * Set through setIsOnResum; unSupportStatus refuses the connection while this is false.
     */
    private boolean isOnResume;
    /**
     * Surface supplied by the remote side. confirmConnect hands it to the application and
     * disconnectHwCamera clears it.
     */
    private Surface watchSurface;
    /**
     * Remote callback set by registerHwCameraListener. Every call on it checks for null and logs
     * RemoteException and other exceptions instead of throwing them.
     */
    private HwCameraListener hwCameraListener;
    /**
     * platformSer and service come from setParam. confirmConnect, unSupportStatus and
     * isUnSupportStatusWhenConfirm use them without a null check, so setParam must run before
     * them.
     */
    private PlatformService platformSer;
    private UiServiceImpl service;
    private Bus bus;
    /**
     * Private bus that orientationInit creates for dialog rotation and orientation events;
     * releaseObject unregisters it and sets it to null.
     */
    private Bus busDialog;

    /**
     * Runs the delayed dialog display on the main looper; removeAllMessage cancels everything
     * pending on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one dialog this manager tracks. Each show method replaces it, and
     * isConfirmDialogShowing, hideConfirmDialog and releaseObject act on whichever dialog was
     * stored last.
     */
    private AlertDialog alertDialog;
    private StickerOrientationController orientationController;
    private DialogRotateWrapper rotateWrapper;
    /**
     * One-shot listeners: notifyListener calls each of them once and then clears the list. The 10
     * is only the list's initial capacity.
     */
    private List<WatchConnectDialogListener> watchConnectDialogListeners = new ArrayList<>(10);

    private WatchConnectServiceManager() {

    }

    /**
     * get the instance of {@link WatchConnectServiceManager}.
     *
     * @return the instance of {@link WatchConnectServiceManager}
     */
    public static WatchConnectServiceManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test keeps two threads that both saw null from creating two objects.
        if (instance == null) {
            synchronized (WatchConnectServiceManager.class) {
                if (instance == null) {
                    instance = new WatchConnectServiceManager();
                }
                return instance;
            }
        }
        return instance;
    }

    /**
     * Set whether the watch connect service is alive.
     *
     * @param isAlive whether the service is alive
     */
    public void setIsWatchConnectServiceAlive(boolean isAlive) {
        isWatchConnectServiceAlive = isAlive;
        Log.info(TAG, "setIsWatchConnectServiceAlive: ");
    }

    /**
     * Wires the three buttons of the launch-time dialog. findViewById results are used without a
     * null check, so the dialog must already be shown with the new layout, which createAlertDialog
     * does.
     */
    private void btnClickListenerBefore(AlertDialog dialog, Context ctx) {
        android.widget.Button btnAllowOnce = dialog.findViewById(R.id.action_button_allow_once);
        android.widget.Button btnAllowAlways = dialog.findViewById(R.id.action_button_allow_always);
        android.widget.Button btnAllowForbidden = dialog.findViewById(R.id.action_button_forbidden);
        btnAllowOnce.setOnClickListener(v -> allowOnceBefore(dialog, ctx));
        btnAllowAlways.setOnClickListener(v -> allowAlwaysBefore(dialog, ctx));
        // On the launch-time dialog, forbid also tells the waiting listeners that the request was
        // refused.
        btnAllowForbidden.setOnClickListener(v -> forbideen(dialog, true));
    }

    /**
     * Allow-once for the dialog shown before launch. It saves the choice and reports success to
     * the listeners; it does not call confirmConnect.
     */
    private void allowOnceBefore(AlertDialog dialog, Context ctx) {
        Log.info(TAG, "onClick: allowOnceBefore");
        dialog.hide();
        // If the activity's persisted mode is not a collaborate mode, the connection is refused
        // with the mode-unsupported event and the listeners get a refusal. Nothing is saved in
        // that case.
        if (isUnSupportWatchConnectMode(ctx)) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_MODE_UNSUPPORTED);
            Log.info(TAG, "allowOnceBefore: return!");
            notifyListener(false);
            return;
        }
        // Records in preferences that allow-once was chosen before launch; allowAlwaysBefore does
        // not write this.
        PreferencesUtil.writeWatchBeforeAllowOnce("true");
        // Provider failures are only logged, so the listeners are still told to confirm even when
        // the choice was not stored.
        try {
            saveStateToHealth(ctx, WatchConnectServiceManager.ALLOW_ONCE);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "onClick: allowOnceBefore " + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "onClick: allowOnceBefore SecurityException" + CameraUtil.getExceptionMessage(e));
        }
        ReporterWrap.atWatchConnectDialogSelected("allowOnce");
        notifyListener(true);
    }

    /**
     * Same as allowOnceBefore, but it stores ALLOW_ALWAYS, writes no preference, and notifies the
     * listeners before reporting the selection.
     */
    private void allowAlwaysBefore(AlertDialog dialog, Context ctx) {
        Log.info(TAG, "onClick: allowAlwaysBefore");
        dialog.hide();
        if (isUnSupportWatchConnectMode(ctx)) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_MODE_UNSUPPORTED);
            Log.info(TAG, "isUnSupportWatchConnectMode: return!");
            notifyListener(false);
            return;
        }
        try {
            saveStateToHealth(ctx, WatchConnectServiceManager.ALLOW_ALWAYS);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "onClick: allowAlwaysBefore " + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "onClick: SecurityException" + CameraUtil.getExceptionMessage(e));
        }
        notifyListener(true);
        ReporterWrap.atWatchConnectDialogSelected("allowAlways");
    }

    /**
     * Shared refuse action for the new-style dialogs. clickCancel sends the reject event, clears
     * both flags and turns off surface sharing. The flag decides whether waiting listeners hear a
     * refusal: the launch-time dialog passes true and the in-camera dialog passes false.
     */
    private void forbideen(android.app.AlertDialog dialog, boolean isNeedNotifyListener) {
        Log.info(TAG, "onClick: btnAllowForbidden");
        dialog.hide();
        clickCancel();
        ReporterWrap.atWatchConnectDialogSelected("forbidden");
        if (isNeedNotifyListener) {
            notifyListener(false);
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private AlertDialog.Builder buildNewDialog(Context ctx, boolean isNeedNotifyListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The view is inflated without a parent so that the icon can be tinted before the builder
        // takes it.
        android.view.View layoutConfirm = android.view.View.inflate(ctx, R.layout.watch_connect_confirm_new, null);
        updateCameraConnectDialog(ctx, layoutConfirm);
        builder.setView(layoutConfirm);
        builder.setOnCancelListener(dialog -> {
            Log.info(TAG, "buildNewDialog onCancel: ");
            clickCancel();
            if (isNeedNotifyListener) {
                notifyListener(false);
            }
        });
        return builder;
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private AlertDialog.Builder buildOldDialog(Runnable onCancelListener, Runnable onAllowConnect, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(R.layout.watch_connect_confirm);
        builder.setPositiveButton(R.string.camera_watch_connect_allow_connect_btn,
                (dialog, which) -> onAllowConnect.run());
        builder.setNegativeButton(R.string.watch_connect_refuse_btn,
                (dialog, which) -> onCancelListener.run());
        // Touches outside cannot reach this listener, because showOldConfirmDialog sets
        // setCanceledOnTouchOutside to false.
        builder.setOnCancelListener(dialog -> onCancelListener.run());
        return builder;
    }

    /**
     * deal with the event when click cancel in dialog.
     */
    private void clickCancel() {
        // Queues the reject event for the remote side, then clears the local flags at once; the
        // remote call runs later on the executor.
        getInstance().onHwCameraNotify(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_REJECT);
        setStartFromHwWatch(false);
        setIsInWatchConnectStatus(false);
        // Surface sharing is turned off only when the application object is a CameraApplication.
        Context ctx = AppUtil.getApplicationContext();
        if (ctx instanceof CameraApplication) {
            Log.info(TAG, "disconnectHwCamera: enableSurfaceSharing");
            ((CameraApplication) ctx).enableSurfaceSharing2(false);
        }
    }

    /**
     * remove all runnable and message for {@link WatchConnectServiceManager#mainHandler} in manage.
     */
    public void removeAllMessage() {
        // A null token removes every callback and message on the handler, including a delayed
        // dialog posted by handleWatchConnectState.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * notification Health to disconnect.
     *
     * @param type  notify type
     * @param value notify value
     */
    public void onHwCameraNotify(int type, String value) {
        Log.info(TAG, "out onHwCameraNotify: type = " + type + ", value = " + value);
        // The remote call runs on the shared executor, so a caller on the UI thread does not wait
        // for it. The listener is read when the task runs, not when it is queued, and every
        // exception is logged there instead of reaching the caller.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            try {
                Log.info(TAG, "begin onHwCameraNotify: type = " + type + ",value = " + value);
                if (hwCameraListener != null) {
                    hwCameraListener.onHwCameraNotify(type, value);
                } else {
                    Log.error(TAG, "onHwCameraNotify: hwCameraListener is null!");
                }
                Log.info(TAG, "end onHwCameraNotify: type = " + type + ",value = " + value);
            } catch (RemoteException e) {
                CameraLogHelper.logException(e, new StringBuilder("onHwCameraNotify RemoteException"), TAG);
            } catch (UnsupportedOperationException e) {
                CameraLogHelper.logException(e, new StringBuilder("onHwCameraNotify: UnsupportedOperationException"),
                        TAG);
            } catch (Exception e) {
                CameraLogHelper.logException(e, new StringBuilder("onHwCameraNotify: Exception"), TAG);
            }
        });
    }

    /**
     * Add by sent screen surface to watch.
     *
     * @param width  surface width
     * @param height screen height
     */
    public void onSurfaceExpired(int width, int height, int fps) {
        // Unlike onHwCameraNotify, this calls the listener directly on the caller's thread.
        if (hwCameraListener == null) {
            Log.error(TAG, "onHwCameraNotify: hwCameraListener is null!");
            return;
        }
        try {
            Log.info(TAG, "onSurfaceExpired: width = " + width + ",height = " + height);
            hwCameraListener.onSurfaceExpired(width, height, fps);
        } catch (RemoteException e) {
            CameraLogHelper.logException(e, new StringBuilder("onOrientationChanged:RemoteException"), TAG);
        } catch (UnsupportedOperationException e) {
            CameraLogHelper.logException(e, new StringBuilder("onOrientationChanged: UnsupportedOperationException"),
                    TAG);
        } catch (Exception e) {
            CameraLogHelper.logException(e, new StringBuilder("onOrientationChanged: Exception"), TAG);
        }
    }

    /**
     * get the instance of {@link com.huawei.common.service.HwCameraListener}.
     *
     * @return the instance of {@link com.huawei.common.service.HwCameraListener}
     */
    public HwCameraListener getListener() {
        return hwCameraListener;
    }

    /**
     * Init {@link com.huawei.common.service.HwCameraListener}.
     *
     * @param listener hwCameraListener by AIDL
     * @return 0
     */
    public int registerHwCameraListener(HwCameraListener listener) {
        // Replaces any earlier listener. A null listener is accepted and makes later remote calls
        // log an error and skip the call. Always returns 0.
        this.hwCameraListener = listener;
        return 0;
    }

    /**
     * Init {@link Surface}.
     *
     * @param surface surface instant
     * @return error code
     */
    public int registerSurface(Surface surface) {
        // Keeps the surface for confirmConnect to hand to the application. Always returns 0.
        this.watchSurface = surface;
        Log.info(TAG, "registerSurface: " + watchSurface);
        return 0;
    }

    public Surface getWatchSurface() {
        return watchSurface;
    }

    /**
     * Query whether the udId is stored in the DMS database.
     *
     * @param context  context
     * @param watchUdId the udId of watch
     * @return true if the udId is stored, and false if not.
     */
    public boolean isContainUdId(Context context, String watchUdId) {
        Log.info(TAG, "getDialogSelectedStatus: " + context + ",watchUdId " + watchUdId);
        if (context == null) {
            Log.error(TAG, "getDialogSelectedStatus: context is null!");
            return false;
        }
        if (watchUdId == null) {
            Log.error(TAG, "getDialogSelectedStatus: udId is null!");
            return false;
        }
        // Scans every row of the remote-control provider and returns true at the first row whose
        // udid column equals watchUdId. Null inputs, a null cursor or any exception give false.
        Uri watchConnectUri = Uri.parse("content://com.huawei.dorvotix.provider/camera_remote_ctrl");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(watchConnectUri, null, null, null);
            if (cursor == null) {
                Log.error(TAG, "getDialogSelectedStatus: cursor is null!");
                return false;
            }
            // Example: rows with udids a and b and a watchUdId of b return true on the second row.
            // An empty table returns false because moveToFirst fails.
            if (cursor.moveToFirst()) {
                do {
                    String udId = cursor.getString(cursor.getColumnIndex(WatchConnectServiceManager.WATCH_UDID));
                    String status = cursor.getString(cursor.getColumnIndex(WatchConnectServiceManager.WATCH_DIALOG_STATUS));
                    Log.info(TAG, "getDialogSelectedStatus: " + udId + ",status " + status);
                    // equals is called on the non-null argument, so a row with a null udid is
                    // simply a non-match.
                    if (watchUdId.equals(udId)) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            return false;
        } catch (OperationCanceledException e) {
            Log.error(TAG, "isContainUdId: OperationCanceledException " + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (Exception e) {
            Log.info(TAG, "updateData cursor exception happens:" + CameraUtil.getExceptionMessage(e));
            return false;
        } finally {
            // Closes the cursor on every exit, including the early returns inside the try.
            FileUtil.closeSilently(cursor);
        }
    }

    /**
     * Save data to DMS database.
     *
     * @param app    context
     * @param status dialog status
     */
    private void saveStateToHealth(Context app, final int status) {
        // Stores the choice for the last watch udid. If CameraRemoteCtrlManager reports the
        // service as supported, the data goes there. Otherwise the matching provider row is
        // updated or a new row is inserted, both stamped with the current time.
        androidx.activity.result.MessageLog.debugInt("save State to Content provider: ", status, TAG);
        if (app == null) {
            Log.error(TAG, "saveStateToHealth: context is null!");
            return;
        }
        // The udid comes from the shared store, not from the dialog, so the choice is saved for
        // whichever watch asked last.
        final String watchUdId = WatchUdIdStore.getLastWatchUdId();
        if (CameraRemoteCtrlManager.isSupportService()) {
            CameraRemoteCtrlManager.getInstance().updateOrInsertData(watchUdId, String.valueOf(status));
            return;
        }
        ContentResolver contentResolver = app.getContentResolver();
        if (contentResolver == null) {
            Log.error(TAG, "saveStateToHealth: contentResolver is null!");
            return;
        }
        // Example: ALLOW_ALWAYS for a udid already in the table updates that row's status to 1 and
        // its last_use_time. For a new udid, a row with the udid, status 1 and the time is
        // inserted.
        if (isContainUdId(app, watchUdId)) {
            Log.info(TAG, "saveStateToHealth: update");
            String where = "udid = ?";
            String[] selectionArgs = {watchUdId};
            ContentValues values = new ContentValues();
            values.put(WatchConnectServiceManager.WATCH_DIALOG_STATUS, status);
            values.put(WatchConnectServiceManager.WATCH_CONNECT_USED_LAST_TIME, System.currentTimeMillis());
            DataBaseUtil.update(contentResolver, Uri.parse("content://com.huawei.dorvotix.provider/camera_remote_ctrl"),
                    values, where, selectionArgs);
            return;
        }
        Log.info(TAG, "saveStateToHealth: insert");
        ContentValues contentValues = new ContentValues();
        contentValues.put(WatchConnectServiceManager.WATCH_UDID, watchUdId);
        contentValues.put(WatchConnectServiceManager.WATCH_DIALOG_STATUS, status);
        contentValues.put(WatchConnectServiceManager.WATCH_CONNECT_USED_LAST_TIME, System.currentTimeMillis());
        // insert is not wrapped here; every caller in this class catches IllegalArgumentException
        // and SecurityException around this method.
        contentResolver.insert(Uri.parse("content://com.huawei.dorvotix.provider/camera_remote_ctrl"), contentValues);
    }

    /**
     * Allow-once for the in-camera dialog. confirmConnect runs first, and the choice is saved even
     * if confirmConnect refused the connection.
     */
    private void allowOnce(AlertDialog dialog, PluginManagerInterface pmi, Context ctx) {
        Log.info(TAG, "onClick: btnAllowOnce");
        dialog.hide();
        confirmConnect(pmi, ctx);
        try {
            saveStateToHealth(ctx, WatchConnectServiceManager.ALLOW_ONCE);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "onClick: btnAllowOnce " + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "onClick: allowOnce SecurityException" + CameraUtil.getExceptionMessage(e));
        }
        ReporterWrap.atWatchConnectDialogSelected("allowOnce");
    }

    /**
     * Same as allowOnce, except that ALLOW_ALWAYS is stored.
     */
    private void allowAlways(AlertDialog dialog, PluginManagerInterface pmi, Context ctx) {
        Log.info(TAG, "onClick: btnAllowAlways");
        dialog.hide();
        confirmConnect(pmi, ctx);
        try {
            saveStateToHealth(ctx, WatchConnectServiceManager.ALLOW_ALWAYS);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "onClick: btnAllowAlways " + CameraUtil.getExceptionMessage(e));
        } catch (SecurityException e) {
            Log.error(TAG, "onClick: SecurityException" + CameraUtil.getExceptionMessage(e));
        }
        ReporterWrap.atWatchConnectDialogSelected("allowAlways");
    }

    /**
     * show connect device dialog.
     *
     * @param ctx       application context
     * @param udid      device udid
     * @param cameraVer name of the remote device
     */
    public void showDeviceConnectDialog(Context ctx, String udid, String cameraVer) {
        // Shows the new-style dialog for a remote device identified by udid, puts cameraVer in the
        // title, wires the device buttons and starts dialog rotation. Unlike the in-camera
        // dialogs, it has no isReturn guard.
        Log.debug(TAG, "showWatchConnectDialog begin");
        alertDialog = createAlertDialog(ctx, udid, true);
        showDeviceName(ctx, cameraVer);
        clickListener(alertDialog, udid, ctx);
        orientationInit(ctx);
        Log.debug(TAG, "showWatchConnectDialog end");
    }

    /**
     * Each button is null-checked, so a button missing from the layout is skipped instead of
     * failing.
     */
    private void clickListener(AlertDialog dialog, String udid, Context ctx) {
        if (dialog == null) {
            Log.error(TAG, "clickListener dialog is null");
            return;
        }
        android.widget.Button btnAllowOnce = dialog.findViewById(R.id.action_button_allow_once);
        android.widget.Button btnAllowAlways = dialog.findViewById(R.id.action_button_allow_always);
        android.widget.Button btnAllowForbidden = dialog.findViewById(R.id.action_button_forbidden);
        if (btnAllowOnce != null) {
            btnAllowOnce.setOnClickListener(v -> allowOnceDevice(dialog, udid, ctx));
        }
        if (btnAllowAlways != null) {
            btnAllowAlways.setOnClickListener(v -> allowAlwaysDevice(dialog, udid, ctx));
        }
        if (btnAllowForbidden != null) {
            btnAllowForbidden.setOnClickListener(v -> forbideenDevice(dialog, udid, true));
        }
    }

    /**
     * Saves ALLOW_ONCE for this udid through RemoteCallConfirmUtil, not through the provider path
     * the watch dialogs use, then tells the listeners to confirm.
     */
    private void allowOnceDevice(android.app.AlertDialog dialog, String udid, Context ctx) {
        Log.debug(TAG, "onClick: allowOnceBefore");
        dialog.hide();
        // The save is asynchronous, so the listeners may run before the choice is stored.
        RemoteCallConfirmUtil.saveDeviceAsync(WatchConnectServiceManager.ALLOW_ONCE, udid);
        ReporterWrap.atWatchConnectDialogSelected("allowOnce");
        notifyListener(true);
    }

    private void allowAlwaysDevice(android.app.AlertDialog dialog, String udid, Context ctx) {
        Log.debug(TAG, "onClick: allowAlwaysBefore");
        dialog.hide();
        RemoteCallConfirmUtil.saveDeviceAsync(WatchConnectServiceManager.ALLOW_ALWAYS, udid);
        notifyListener(true);
        ReporterWrap.atWatchConnectDialogSelected("allowAlways");
    }

    /**
     * Public, so a device can be forbidden with no dialog: a null dialog is skipped and
     * FORBIDEEN_DEVICE is still saved. This path dismisses the dialog, while the allow paths only
     * hide it.
     */
    public void forbideenDevice(AlertDialog dialog, String udid, boolean isNeedNotifyListener) {
        Log.debug(TAG, "onClick: btnAllowForbidden");
        if (dialog != null) {
            dialog.dismiss();
        }
        RemoteCallConfirmUtil.saveDeviceAsync(WatchConnectServiceManager.FORBIDEEN_DEVICE, udid);
        ReporterWrap.atWatchConnectDialogSelected("forbidden");
        if (isNeedNotifyListener) {
            notifyListener(false);
        }
    }

    /**
     * Overload for the watch dialogs. It passes an empty udid, so initDialogOnKeyListener installs
     * no back-key handler.
     */
    private AlertDialog createAlertDialog(Context ctx, boolean isNeedNotifyListener) {
        return createAlertDialog(ctx, "", isNeedNotifyListener);
    }

    /**
     * Creates, shows and returns the dialog, and also stores it in alertDialog.
     * FLAG_SHOW_WHEN_LOCKED lets it appear over the lock screen, and touches outside do not cancel
     * it.
     */
    private AlertDialog createAlertDialog(Context ctx, String udid, boolean isNeedNotifyListener) {
        alertDialog = buildNewDialog(ctx, isNeedNotifyListener).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        initDialogOnKeyListener(udid, ctx);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Acts only for a RemoteCallConfirmActivity with a non-empty udid and a stored dialog.
     */
    private void initDialogOnKeyListener(String udid, Context ctx) {
        if (!(ctx instanceof RemoteCallConfirmActivity)) {
            return;
        }
        if (StringUtil.isEmptyString(udid)) {
            Log.error(TAG, "initDialogOnKeyListener udid is empty");
            return;
        }
        if (alertDialog == null) {
            Log.error(TAG, "initDialogOnKeyListener alertDialog is null");
            return;
        }
        // Back counts as forbid: it saves FORBIDEEN_DEVICE and finishes the activity. Returning
        // true consumes the key, so the dialog's own cancel listener does not run.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && ctx instanceof RemoteCallConfirmActivity) {
                RemoteCallConfirmUtil.saveDeviceAsync(WatchConnectServiceManager.FORBIDEEN_DEVICE, udid);
                RemoteCallConfirmActivity activity = (RemoteCallConfirmActivity) ctx;
                SecurityUtil.safeFinishActivity(activity);
                return true;
            }
            return false;
        });
    }

    /**
     * Guard for the two in-camera confirm dialogs. It returns true when the service is not alive,
     * a tracked dialog is already showing, the app asks to ignore dialogs, or ctx is null.
     */
    private boolean isReturn(Context ctx) {
        if (!isWatchConnectServiceAlive) {
            Log.error(TAG, "showOldConfirmDialog: WatchConnectService is dead!");
            return true;
        }
        // Stops a second dialog from replacing one that is still open, which would leave the first
        // dialog untracked.
        if (alertDialog != null && alertDialog.isShowing()) {
            Log.error(TAG, "showOldConfirmDialog: " + alertDialog);
            return true;
        }
        if (AppUtil.getIsIgnoreDialog()) {
            Log.info(TAG, "showOldConfirmDialog: getIsIgnoreDialog");
            return true;
        }
        if (ctx == null) {
            Log.error(TAG, "showOldConfirmDialog: context is null!");
            return true;
        }
        return false;
    }

    /**
     * show connect watch dialog before launch camera.
     *
     * @param ctx       application context
     */
    public void showWatchConnectDialogBeforeLaunchCamera(Context ctx) {
        // Launch-time variant: it has no isReturn guard, its result goes to the waiting listeners,
        // and its rotation follows the private dialog bus instead of the UI service's wrapper.
        Log.info(TAG, "showWatchConnectDialogBeforeLaunchCamera begin");
        alertDialog = createAlertDialog(ctx, true);
        showWatchName(ctx);
        btnClickListenerBefore(alertDialog, ctx);
        orientationInit(ctx);
        Log.info(TAG, "showWatchConnectDialogBeforeLaunchCamera end");
    }

    /**
     * show the old or the new watch connect confirm dialog.
     *
     * @param ctx       application context
     */
    public void showWatchConnectConfirmDialog(PluginManagerInterface pmi, Context ctx) {
        Log.info(TAG, "showWatchConnectConfirmDialog: begin");
        // The choice depends only on whether WatchUdIdStore.getLastWatchUdId() returns "deviceId".
        if (isShowOldDialogAllTime()) {
            showOldConfirmDialog(pmi, ctx);
        } else {
            showNewConfirmDialog(pmi, ctx);
        }
        Log.info(TAG, "showWatchConnectConfirmDialog: end");
    }

    /**
     * Show the new watch connect confirm dialog.
     *
     * @param ctx       application context
     */
    public void showNewConfirmDialog(PluginManagerInterface pmi, Context ctx) {
        // In-camera variant of the new dialog. Its allow buttons run confirmConnect directly and
        // its forbid does not notify listeners.
        Log.info(TAG, "showNewConfirmDialog begin");
        if (isReturn(ctx)) {
            return;
        }
        // Passing false makes cancel skip notifyListener, matching the forbid button of this
        // variant.
        alertDialog = createAlertDialog(ctx, false);
        showWatchName(ctx);
        btnClickListener(alertDialog, pmi, ctx);
        UiServiceInterface uiService = ActivityUtil.getUiService(ctx);
        if (null != uiService && null != uiService.getDialogWrapper()) {
            // Binding to the UI service's dialog wrapper lets the dialog rotate with the camera
            // UI, when such a wrapper exists.
            uiService.getDialogWrapper().bind(alertDialog, null, false);
        }
        Log.info(TAG, "showNewConfirmDialog end");
    }

    /**
     * Like btnClickListenerBefore, except that each allow button starts the connection through
     * confirmConnect.
     */
    private void btnClickListener(AlertDialog dialog, PluginManagerInterface pmi, Context ctx) {
        android.widget.Button btnAllowOnce = dialog.findViewById(R.id.action_button_allow_once);
        android.widget.Button btnAllowAlways = dialog.findViewById(R.id.action_button_allow_always);
        android.widget.Button btnAllowForbidden = dialog.findViewById(R.id.action_button_forbidden);
        btnAllowOnce.setOnClickListener(v -> allowOnce(dialog, pmi, ctx));
        btnAllowAlways.setOnClickListener(v -> allowAlways(dialog, pmi, ctx));
        btnAllowForbidden.setOnClickListener(v -> forbideen(dialog, false));
    }

    /**
     * show connect watch dialog.
     *
     * @param ctx       application context
     */
    public void showOldConfirmDialog(@NonNull PluginManagerInterface pmi, Context ctx) {
        // Old-style dialog: agree runs confirmConnect, while refuse or cancel runs clickCancel,
        // and both choices are reported through ReporterWrap.
        Log.info(TAG, "showOldConfirmDialog begin");
        if (isReturn(ctx)) {
            return;
        }
        alertDialog = getOldBuilder(pmi, ctx).create();
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        final TextView viewConfirm = alertDialog.findViewById(R.id.watch_connect_confirm);
        // With no stored watch name the plain title is used. Otherwise the stored name is
        // formatted into the dynamic title string.
        viewConfirm.setText(("".equals(PreferencesUtil.readString("persist_on_awhile",
            WatchConnectServiceManager.WATCH_CONNECT_NAME, ""))) ? ctx
            .getString(R.string.camera_watch_connect_dialog_title) : String.format(Locale.getDefault(Locale.Category.DISPLAY),
            ctx.getString(R.string.camera_watch_connect_app_dynamic_dialog_title), PreferencesUtil.readString(
            "persist_on_awhile", WatchConnectServiceManager.WATCH_CONNECT_NAME, "")));
        UiServiceInterface uiService = ActivityUtil.getUiService(ctx);
        if (uiService != null && uiService.getDialogWrapper() != null) {
            uiService.getDialogWrapper().bind(alertDialog, null, false);
        }
        Log.info(TAG, "showOldConfirmDialog end");
    }

    /**
     * The dialog bus is created once and reused. StickerOrientationController posts on it and
     * onOrientationChanged receives on it. The controller and wrapper survive until releaseObject
     * sets them to null.
     */
    private void orientationInit(Context ctx) {
        if (busDialog == null) {
            busDialog = new Bus();
        }
        // Registration lets onOrientationChanged receive the orientation events that the
        // controller posts on this bus.
        busDialog.register(this);
        if (orientationController == null) {
            orientationController = new StickerOrientationController(ctx, busDialog, null);
        }
        // resume starts the orientation events, which travel through busDialog to the rotate
        // wrapper and onOrientationChanged.
        orientationController.setOrientationSensorRate(10000);
        orientationController.resume();
        if (rotateWrapper == null) {
            rotateWrapper = new DialogRotateWrapper(ctx, busDialog);
        }
        rotateWrapper.enableWatchDialog();
        // The wrapper rotates the dialog stored at that moment, so orientationInit has to run
        // after the dialog is created.
        rotateWrapper.bind(alertDialog, null, false);
    }

    /**
     * Release the dialog, the orientation controller, the rotate wrapper and the dialog bus.
     */
    public void releaseObject() {
        Log.info(TAG, "releaseObject");
        // dismiss leaves the reference in alertDialog, so isConfirmDialogShowing becomes false
        // while the object remains.
        if (alertDialog != null) {
            Log.info(TAG, "releaseObject dismiss");
            alertDialog.dismiss();
        }
        if (orientationController != null) {
            // Pausing before dropping the reference stops further events. The next orientationInit
            // creates a new controller, wrapper and bus.
            orientationController.pause();
            orientationController = null;
        }
        if (rotateWrapper != null) {
            rotateWrapper.disableWatchDialog();
            rotateWrapper = null;
        }
        if (busDialog != null) {
            // Unregistering stops onOrientationChanged from getting more events from the dialog
            // bus.
            busDialog.unregister(this);
            busDialog = null;
        }
    }

    /**
     * Deal with event from {@link StickerOrientationController}.
     *
     * @param orientationChanged the {@link GlobalChangeEvent.OrientationChanged} with angle.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // Runs on the executor so that the remote call stays off the posting thread; the listener
        // is checked when the task runs.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            if (hwCameraListener == null) {
                Log.error(TAG, "hwCameraListener or service is null!");
                return;
            }
            int orientation = orientationChanged.getOrientationChanged();
            // When the main view is rotated 90 degrees anticlockwise, 90 is added and the result
            // wrapped. For example, 300 becomes 390 % 360 = 30, and 0 becomes 90.
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                orientation = (orientation + 90) % 360;
            }
            try {
                hwCameraListener.onOrientationChange(orientation);
            } catch (RemoteException e) {
                CameraLogHelper.logException(e, new StringBuilder("onOrientationChanged: "), TAG);
            } catch (UnsupportedOperationException e) {
                CameraLogHelper.logException(e, new StringBuilder("onOrientationChanged: UnsupportedOperationException"),
                        TAG);
            } catch (Exception e) {
                CameraLogHelper.logException(e, new StringBuilder("onOrientationChanged: Exception"), TAG);
            }
            Log.info(TAG,
                    "onOrientationChanged: " + orientationChanged.getOrientationChanged() + "orientation: " + orientation +
                            "service:" + service);
        });
    }

    /**
     * Whether the old confirm dialog is always shown.
     *
     * @return true if the old dialog is used
     */
    public boolean isShowOldDialogAllTime() {
        // Calling equals on the literal means a null stored udid gives false instead of throwing.
        return "deviceId".equals(WatchUdIdStore.getLastWatchUdId());
    }

    public void forbideenBroadcast(Context ctx) {
        // Nothing is sent for a null context; otherwise the action goes out with no extras.
        if (ctx == null) {
            Log.error(TAG, "forbideenBroadcast context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(FORBIDDEN_BROADCAST);
        ctx.sendBroadcast(intent, PERMISSION_HW_SIG_OR_SYSTEM);
    }

    /**
     * show device name.
     *
     * @param ctx applicationcontext
     */
    public void showDeviceName(Context ctx, String cameraVer) {
        // Does nothing before a dialog exists. The title view is used without a null check, so the
        // dialog must contain camera_title.
        if (alertDialog == null) {
            return;
        }
        final TextView viewConfirm = alertDialog.findViewById(R.id.camera_title);
        // The device name fills the placeholder of the remote_device_name string in the display
        // locale.
        String deviceName = String.format(Locale.getDefault(Locale.Category.DISPLAY), ctx.getString(R.string.remote_device_name),
            cameraVer);
        viewConfirm.setText(deviceName);
    }

    /**
     * show watch name.
     *
     * @param ctx applicationcontext
     */
    public void showWatchName(Context ctx) {
        // Unlike showDeviceName, this has no dialog check, so it must run after createAlertDialog.
        final TextView viewConfirm = alertDialog.findViewById(R.id.camera_title);
        String deviceName;
        String watchName = PreferencesUtil.readString("persist_on_awhile",
            WatchConnectServiceManager.WATCH_CONNECT_NAME, "");
        // An empty stored name gives the generic title; otherwise the name is formatted into
        // watch_name_text.
        if ("".equals(watchName)) {
            Log.info(TAG, "watch_nameis null");
            deviceName = ctx.getString(R.string.camera_watch_connect_dialog_title);
        } else {
            deviceName = String.format(Locale.getDefault(Locale.Category.DISPLAY), ctx.getString(R.string.watch_name_text),
                    watchName);
        }
        viewConfirm.setText(deviceName);
    }

    /**
     * Post the confirm dialog unless the current state does not allow a watch connection.
     *
     * @param flag true to show the dialog without delay
     */
    public void handleWatchConnectState(boolean flag, PluginManagerInterface pmi, Context ctx) {
        // The checks run in order. A dialog already showing returns quietly, while the ignore and
        // unsupported checks also send a refusal event and clear the flags.
        Log.info(TAG, "handleWatchConnectState: begin" + flag);
        if (getInstance().isConfirmDialogShowing()) {
            Log.info(TAG, "handleWatchConnectState: isConfirmDialogShowing");
            return;
        }
        if (isIgnoreConfirmDialog(ctx)) {
            return;
        }
        if (unSupportStatus(ctx)) {
            return;
        }
        // A true flag posts with delay 0; a false flag waits DELAY_TIME, 2000 ms. The delayed show
        // re-runs only the isReturn check inside the dialog method.
        int delayTime = flag ? 0 : DELAY_TIME;
        mainHandler.postDelayed(() -> {
            // removeAllMessage cancels this runnable if it has not run yet.
            showWatchConnectConfirmDialog(pmi, ctx);
            Log.info(TAG, "run: showWatchConnectConfirmDialog");
        }, delayTime);
        Log.info(TAG, "handleWatchConnectState: end");
    }

    /**
     * True only on a fold-display product whose display mode is 4 or whose exit-black-screen tag
     * is set, and in that case it sends the unsupported event. Example: a fold product with
     * display mode 2 and no tag returns false.
     */
    private boolean isCollaborating() {
        if (!ProductTypeUtil.isFoldDispProduct()
                || (AppUtil.getDisplayMode() != 4
                && !AppUtil.getExitBlackScreenTag())) {
            return false;
        }
        unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
        Log.info(TAG, "unSupportStatus: collaborate mode");
        return true;
    }

    /**
     * Refusal checks in priority order. The first one that matches sends its own event code,
     * clears both flags and returns true, so a capture during recording sends only
     * EVENT_CONNECT_FAILED_RECORDING. The UI service from setParam is required.
     */
    private boolean unSupportStatus(Context ctx) {
        if (isCollaborating()) {
            return true;
        } else if (Util.isAlgoArch1()) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_OLD_MTK_ARCH_UNSUPPORTED);
            Log.info(TAG, "Is old mtk arch unsupported, return.");
            return true;
        } else if (AppUtil.getIsRecording()) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_RECORDING);
            Log.info(TAG, "isRecording, return.");
            return true;
        } else if (AppUtil.getIsCapturing()) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "unSupportStatus: isCapturing");
            return true;
        } else if (service.isFullScreenPageShowing() && !isBlackScreenShowing) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "isFullScreenPageShowing, return.");
            return true;
        }
        if (ProductTypeUtil.isFoldProductWithCollaborate()) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "isFoldProductWithCollaborate, return.");
        }
        // Passing every check means the activity is resumed and the persisted mode is either
        // unknown or a collaborate mode.
        if (!isOnResume) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "showWatchConnectConfirmDialog: activity is onPause");
            return true;
        } else if (isUnSupportWatchConnectMode(ctx)) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_MODE_UNSUPPORTED);
            Log.info(TAG, "isUnSupportWatchConnectMode: return!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refuses when CameraActivity shows its user guide or when the UI service's rotate wrapper
     * already shows a dialog; both cases send the unsupported event.
     */
    public boolean isIgnoreConfirmDialog(Context ctx) {
        if (ctx instanceof CameraActivity && ((CameraActivity) ctx).isUserGuideVisible()) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "isGuideShowing, return.");
            return true;
        }
        // The camera environment must supply a UiServiceInterface, because it is used without a
        // null check.
        UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(ctx).get(UiServiceInterface.class);
        DialogWrapper dialogWrapper = uiService.getDialogWrapper();
        if (dialogWrapper instanceof DialogRotateWrapper && ((DialogRotateWrapper) dialogWrapper).isAnyDialogShowing()) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "Has dialog shown, return.");
            return true;
        }
        return false;
    }

    /**
     * confirmConnect reads this value when it switches the mode plugin.
     */
    public void setCurrentMode(String mode) {
        ZoomTypeAdapter.logConcatenated("setCurrentMode: ", mode, TAG);
        currentMode = mode;
    }

    /**
     * Blocks at confirm time when there is no UserActionService, when a full-screen page is open
     * without the black screen, or when any listed barrier is active. Only the barrier case logs
     * an error.
     */
    private boolean isUnSupportStatusWhenConfirm(UserActionService userActionService) {
        if (userActionService == null) {
            Log.info(TAG, "isUnSupportStatus: userActionService is null");
            return true;
        } else if (service.isFullScreenPageShowing() && !isBlackScreenShowing) {
            Log.info(TAG, "isUnSupportStatus: isFullScreenPageShowing");
            return true;
        }
        // Any one of these general, camera-switch or swipe barriers is enough to block the
        // connection.
        boolean hasUserActionBarrier = userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER)
            || userActionService.hasBarrier(UserActionBarrier.Type.ALL)
            || userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA)
            || userActionService.hasBarrier(UserActionBarrier.Type.SWIPE);
        boolean hasAiBarrier = userActionService.hasBarrier(UserActionBarrier.Type.MASTER_AI_SWITCH_MODE)
            || userActionService.hasBarrier(UserActionBarrier.Type.PENDING_MASTER_AI_SWITCH_MODE);
        if (hasUserActionBarrier || hasAiBarrier) {
            Log.error(TAG, "isUnSupportStatusWhenConfirm: hasBarrier ");
        }
        return hasUserActionBarrier || hasAiBarrier;
    }

    /**
     * Contexts that are not an Activity are never blocked. For an Activity, the persisted mode of
     * its entry type decides: null allows, a collaborate mode allows, and any other mode blocks.
     */
    private boolean isUnSupportWatchConnectMode(Context ctx) {
        if (!(ctx instanceof Activity)) {
            Log.error(TAG, "isUnSupportWatchConnectMode: context");
            return false;
        }
        int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) ctx);
        String persistMode = PreferencesUtil.readPersistMode(cameraEntryType, null);
        ZoomTypeAdapter.logConcatenated("onResumeTasks: persistMode ", persistMode, TAG);
        return (persistMode != null) && !ModeUtil.isCollaborateMode(persistMode);
    }

    /**
     * Queues the event and clears both flags at once. Unlike clickCancel, it leaves surface
     * sharing as it is.
     */
    private void unSupportWatchConnect(int onHwCameraNotify, String event) {
        getInstance().onHwCameraNotify(onHwCameraNotify, event);
        setIsInWatchConnectStatus(false);
        setStartFromHwWatch(false);
        Log.info(TAG, "unSupportWatchConnect: ");
    }

    /**
     * This method is called when camera is ready. This method will confirm user to connect.
     *
     * @param pmi the instance of {@link PluginManagerInterface}.
     * @param ctx the instance of {@link Context}.
     */
    public void confirmConnect(@NonNull PluginManagerInterface pmi, @NonNull Context ctx) {
        Log.info(TAG, "confirmConnect: begin");
        // The state is checked again at confirm time, since it can change between showing the
        // dialog and the click.
        if (unSupportStatus(ctx)) {
            return;
        }
        // isUnSupportStatusWhenConfirm logs nothing remote itself, so the unsupported event is
        // sent here.
        if (isUnSupportStatusWhenConfirm(platformSer.getService(UserActionService.class))) {
            unSupportWatchConnect(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECT_FAILED_UNSUPPORTED);
            Log.info(TAG, "isUnSupportStatusWhenConfirm: return!");
            return;
        }
        // Sharing is enabled before the watch surface is added; the surface is passed on exactly
        // as registerSurface stored it.
        Context app = AppUtil.getApplicationContext();
        if (app instanceof CameraApplication) {
            Log.info(TAG, "confirmConnect: enableSurfaceSharing");
            ((CameraApplication) app).enableSurfaceSharing2(true);
            Surface surface = getWatchSurface();
            ((CameraApplication) app).addWatchSurface(surface);
        }
        // From here on, sendRecordingState forwards video states to the remote side.
        setIsInWatchConnectStatus(true);
        String mode = currentMode;
        if (TextUtils.isEmpty(mode)) {
            ZoomTypeAdapter.logConcatenated("confirmConnect: mode is null!", mode, TAG);
            mode = "com.huawei.camera2.mode.photo.PhotoMode";
        }
        ZoomTypeAdapter.logConcatenated("confirm dialog: ", mode, TAG);
        // While the black screen is up, handleBackPressed replaces the mode switch. Otherwise the
        // plugin for the mode is made current; for example, an empty currentMode switches to
        // PhotoMode.
        if (isBlackScreenShowing) {
            BlackScreenController screenController = platformSer.getService(BlackScreenController.class);
            if (screenController != null) {
                screenController.handleBackPressed();
            } else {
                Log.error(TAG, "confirmConnect: screenController is null!");
            }
        } else {
            pmi.setCurrentMode(pmi.getModePlugin(mode), true);
        }
        Log.info(TAG, "confirmConnect: end");
    }

    /**
     * run when Remote health connect success.
     */
    public void connectSuccess() {
        // Registering on the camera bus lets onOrientationChanged receive orientation events while
        // connected; disconnectHwCamera unregisters it. Without platformSer or a context, the
        // method returns after registering, with no toast and no connected event.
        if (bus != null) {
            bus.register(this);
            Log.info(TAG, "connectSuccess: register");
        }
        if (platformSer == null || AppUtil.getContext() == null) {
            return;
        }
        TipsPlatformService tipsService = platformSer.getService(TipsPlatformService.class);
        tipsService.showToast(AppUtil.getContext().getResources().getString(R.string.shortcut_connect_watch_success), 3000);
        // The connected event follows the toast and, like the other events, is sent
        // asynchronously.
        onHwCameraNotify(EVENT_TYPE_CAMERA_CONNECT_STATE, EVENT_CONNECTED);
        Log.info(TAG, "connectSuccess: ");
    }

    /**
     * Set whether the camera was started from the watch.
     */
    public synchronized void setStartFromHwWatch(boolean isTrue) {
        Log.info(TAG, "setStartFromHwWatch: " + isTrue);
        isCameraFromHwWatch = isTrue;
    }

    public synchronized boolean isStartFromHwWatch() {
        Log.info(TAG, "isStartFromHwWatch: " + isCameraFromHwWatch);
        return isCameraFromHwWatch;
    }

    public void setIsStartFromLockNoPassword(boolean isTrue) {
        isStartFromLockWithoutPassword = isTrue;
        CaptureFlowUtil.logInfo("setIsStartFromLockNoPassword: ", isTrue, TAG);
    }

    public boolean getIsStartFromLockNoPassword() {
        return isStartFromLockWithoutPassword;
    }

    /**
     * Disconnect the watch when the camera was started from it.
     */
    public void disconnectWatch() {
        // Acts only when the camera was started from the watch; otherwise nothing is reset.
        Log.info(TAG, "disconnectWatch: " + isStartFromHwWatch());
        if (!isStartFromHwWatch()) {
            return;
        }
        // Cancels any delayed dialog so that it cannot appear after the disconnect.
        removeAllMessage();
        Context app = AppUtil.getApplicationContext();
        // Collaboration is exited and EVENT_DISCONNECTED is sent only if a connection was
        // confirmed. Otherwise only the flags and the sharing are reset.
        if (isInWatchConnectStatus()) {
            if (app instanceof CameraApplication) {
                Log.info(TAG, "disconnectHwCamera: exitCollaborateSurfaceDestroy");
                ((CameraApplication) app).exitCollaborate2();
            }
            getInstance().onHwCameraNotify(WatchConnectServiceManager.EVENT_TYPE_CAMERA_CONNECT_STATE,
                    EVENT_DISCONNECTED);
        }
        setStartFromHwWatch(false);
        setIsInWatchConnectStatus(false);

        if (app instanceof CameraApplication) {
            Log.info(TAG, "disconnectHwCamera: exitCollaborateSurfaceDestroy");
            ((CameraApplication) app).enableSurfaceSharing2(false);
        }
        // A dialog that is still open is dismissed, and the remote side also gets
        // EVENT_CONNECT_REJECT.
        getInstance().hideConfirmDialog(true);
    }

    /**
     * Disconnect from the watch camera and show a toast.
     *
     * @param disconnectStatus watch connect status type
     */
    public void disconnectHwCamera(int disconnectStatus) {
        // Waiting listeners hear a refusal first. The toast is skipped while a confirm dialog is
        // open.
        notifyListener(false);
        Log.info(TAG, "disconnectHwCamera: ");
        if (platformSer != null && AppUtil.getContext() != null && !isConfirmDialogShowing()) {
            TipsPlatformService tipsService = platformSer.getService(TipsPlatformService.class);
            tipsService.showToast(AppUtil.getContext().getResources().getString(R.string.shortcut_disconnect_watch),
                    3000);
            Log.info(TAG, "disconnectHwCamera: showToast");
        }
        // Unlike disconnectWatch, this runs whether or not the camera was started from the watch.
        setIsInWatchConnectStatus(false);
        setStartFromHwWatch(false);
        Context app = AppUtil.getApplicationContext();
        if (app instanceof CameraApplication) {
            Log.info(TAG, "disconnectHwCamera: exitCollaborate");
            ((CameraApplication) app).enableSurfaceSharing2(false);
            ((CameraApplication) app).exitCollaborate2();
        }
        // Asks the remote side to dismiss its own dialog; this runs on the executor after the
        // local teardown.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
            if (hwCameraListener == null) {
                Log.error(TAG, "disconnectHwCamera: hwCameraListener is null!");
                return;
            }
            try {
                hwCameraListener.onDismissDialog();
                Log.info(TAG, "run: dismissDorvotixDialog");
            } catch (RemoteException e) {
                CameraLogHelper.logException(e, new StringBuilder("disconnectHwCamera: RemoteException"), TAG);
            } catch (UnsupportedOperationException e) {
                CameraLogHelper.logException(e, new StringBuilder("dismissDorvotixDialog: UnsupportedOperationException"),
                        TAG);
            } catch (Exception e) {
                CameraLogHelper.logException(e, new StringBuilder("dismissDorvotixDialog: Exception"), TAG);
            }
        });
        // After this, onOrientationChanged no longer gets camera-bus events until connectSuccess
        // registers again.
        if (bus != null) {
            bus.unregister(this);
            Log.info(TAG, "disconnectHwCamera: unregister");
        }
        // The next confirmConnect needs a new registerSurface, or it hands a null surface to the
        // application.
        watchSurface = null;
    }

    /**
     * set the isBlackScreenShowing.
     *
     * @param isShowing isBlackScreenShowing
     */
    public void setIsBlackScreenShowing(boolean isShowing) {
        isBlackScreenShowing = isShowing;
        CaptureFlowUtil.logInfo("setIsBlackScreenShowing: ", isShowing, TAG);
    }

    /**
     * register the bus.
     *
     * @param platformService PlatformService
     * @param uiService       UiService
     * @param busTemp         Bus
     */
    public void setParam(PlatformService platformService, UiServiceImpl uiService, Bus busTemp) {
        // Must run before unSupportStatus or confirmConnect. A new bus replaces the one that
        // connectSuccess registers on and disconnectHwCamera unregisters from.
        this.platformSer = platformService;
        this.service = uiService;
        this.bus = busTemp;
        Log.info(TAG, "setParam: platformSer" + platformSer + "service:" + service + "bus:" + bus);
    }

    /**
     * Send video state.
     *
     * @param videoState ui video state.
     */
    public void sendRecordingState(String videoState) {
        // Ignored unless a connection is confirmed. String.valueOf turns a null state into the
        // text null.
        if (isInWatchConnectStatus()) {
            onHwCameraNotify(EVENT_TYPE_CAMERA_RECORDING_STATE, String.valueOf(videoState));
        } else {
            Log.info(TAG, "sendRecordingState: ignore");
        }
    }

    /**
     * change if it's in watch connect status.
     */
    public synchronized void setIsInWatchConnectStatus(boolean isTrue) {
        Log.info(TAG, "setIsInWatchConnectStatus: " + isTrue);
        // Synchronized, like the getter, so that a change made on one thread is seen by a reader
        // on another.
        isInWatchConnectStatus = isTrue;
    }

    public synchronized boolean isInWatchConnectStatus() {
        Log.info(TAG, "isInWatchConnectStatus: " + isInWatchConnectStatus);
        return isInWatchConnectStatus;
    }

    public void setIsOnResum(boolean onResume) {
        isOnResume = onResume;
        CaptureFlowUtil.logInfo("setIsOnResum: ", onResume, TAG);
    }

    /**
     * hide the confirm dialog.
     */
    public void hideConfirmDialog(boolean isNeedCallback) {
        // Only a showing dialog is dismissed. When isNeedCallback is true, the remote side also
        // gets EVENT_CONNECT_REJECT.
        if (isConfirmDialogShowing()) {
            CaptureFlowUtil.logInfo("hideConfirmDialog: ", isNeedCallback, TAG);
            if (isNeedCallback) {
                onHwCameraNotify(WatchConnectServiceManager.EVENT_TYPE_CAMERA_CONNECT_STATE,
                        EVENT_CONNECT_REJECT);
            }
            alertDialog.dismiss();
        }
    }

    /**
     * Whether the confirm dialog show.
     */
    public boolean isConfirmDialogShowing() {
        // False before any dialog exists and after the stored dialog is hidden or dismissed.
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * Ask the application to show the watch connect dialog.
     */
    public void showConfirmDialogCameraIsFront() {
        // Display is left to the camera application; any other application type does nothing.
        Context app = AppUtil.getApplicationContext();
        if (app instanceof CameraApplication) {
            Log.info(TAG, "showConfirmDialogCameraIsFront: ");
            ((CameraApplication) app).showWatchConnectDialog();
        }
    }

    /**
     * interface of WatchConnectDialogListener.
     */
    public interface WatchConnectDialogListener {
        /**
         * it will be invoke when the watch dialog click allow.
         */
        void onConfirm();

        /**
         * it will be invoke when the watch dialog click refuse or cancel.
         */
        void onRefuse();
    }

    /**
     * setWatchConnectDialogListener.
     *
     * @param listener listener
     */
    public void setWatchConnectDialogListener(WatchConnectDialogListener listener) {
        // A listener that is already in the list is ignored, so each listener is notified once per
        // round.
        if (!watchConnectDialogListeners.contains(listener)) {
            watchConnectDialogListeners.add(listener);
        }
    }

    private void notifyListener(boolean isConfirmDialog) {
        // Every listener is called once and then the list is cleared, so a listener must register
        // again for the next dialog.
        if (watchConnectDialogListeners.size() == 0) {
            return;
        }
        for (WatchConnectDialogListener listener : watchConnectDialogListeners) {
            // Null entries are skipped, so a null that was registered once does not stop the
            // others.
            if (listener == null) {
                continue;
            }
            if (isConfirmDialog) {
                listener.onConfirm();
            } else {
                listener.onRefuse();
            }
        }
        watchConnectDialogListeners.clear();
    }

    private void updateCameraConnectDialog(Context ctx, android.view.View view) {
        ImageView imageView = view.findViewById(R.id.watch_icon);
        // The icon gets the light tint by default and the dark tint in dark mode. The drawable is
        // tinted before it is set on the view.
        boolean isDarkMode = AppUtil.isDarkMode();
        int iconColor = ctx.getColor(R.color.icon_color_active_light);
        if (isDarkMode) {
            iconColor = ctx.getColor(R.color.icon_color_active_dark);
        }
        if (imageView != null) {
            Context context = AppUtil.getContext();
            Drawable drawable = context.getDrawable(R.drawable.ic_camera);
            // Without the drawable, the image view keeps whatever the layout gave it.
            if (drawable == null) {
                Log.error(TAG, "ic_camera drawable is null.");
                return;
            }
            drawable.setTint(iconColor);
            imageView.setImageDrawable(drawable);
        } else {
            Log.error(TAG, "ico_img image is null.");
        }
    }

    private AlertDialog.Builder getOldBuilder(PluginManagerInterface pmi, Context ctx) {
        // The refuse runnable reports cancel and then runs clickCancel; the agree runnable reports
        // agree and then runs confirmConnect. Neither one notifies listeners.
        return buildOldDialog(() -> {
            Log.info(TAG, "cancel watch connect!");
            ReporterWrap.atWatchConnectedDialogClicked("cancel");
            clickCancel();
        }, () -> {
            ReporterWrap.atWatchConnectedDialogClicked("agree");
            confirmConnect(pmi, ctx);
        }, ctx);
    }

    /**
     * Dismisses the confirm dialog when one exists; called by the dispatch runnables.
     */
    public static void runDismissDialog(WatchConnectServiceManager manager) {
        // Dismisses whichever dialog the manager stored last, whether or not it is showing.
        if (manager.alertDialog != null) {
            manager.alertDialog.dismiss();
        }
    }

    /**
     * Click on the forbid button of the connect dialog: forbids the device and tells the
     * listener, as the button's own click listener does.
     *
     * @param manager the manager that shows the dialog
     * @param dialog the connect dialog
     * @param view the clicked button
     */
    public static void runForbidBeforeClick(WatchConnectServiceManager manager, android.app.AlertDialog dialog,
            android.view.View view) {
        // Same effect as the launch-time forbid button: hide the dialog, send the reject event,
        // clear the flags, then tell the listeners to refuse.
        manager.forbideen(dialog, true);
    }
}
