/*
 * Shows and dismisses system-overlay dialogs in response to camera connection callbacks from the
 * controller service. Callbacks hand their work to a handler on the main looper. Posts are tagged
 * with showDialogToken or dismissDialogToken, so a later state change can cancel a whole group of
 * pending shows or dismissals. Event codes lead to a privacy-off dialog, a disconnect dialog or
 * nothing, while simple-state changes schedule the synchronizing dialog or its dismissal.
 */
package com.huawei.camera.controller.hm;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * manage hm camera dialog's behavior
 *
 */
public class HmCameraDialogManager extends IHmCameraControllerInterfaceCallback.Stub {
    private static final String TAG = HmCameraDialogManager.class.getSimpleName();
    /**
     * Length in ms the countdown timer is built with, and also the base of the 60000 ms fallback
     * dismissal that the synchronizing dialog schedules.
     */
    private static final int MINIMAL_DURATION = 1000;
    /**
     * Delay in ms between reaching the SYNCHRONIZING state and running the show task it posts
     * under showDialogToken; dismissDialog removes posts under that token, so a dismissal that
     * runs first stops the show.
     */
    private static final int SHOW_HIDE_INTERVAL_THRESHOLD = 1300;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every post is tagged with one of these tokens, so removeCallbacksAndMessages or hasMessages
     * can act on all pending dismissals or all pending shows at once.
     */
    private final Object dismissDialogToken = new Object();
    private final Object showDialogToken = new Object();
    private final HmCameraControllerService service;
    private AlertDialog connectingDialog;
    private AlertDialog disconnectDialog;
    /**
     * Refreshed from the service on every simple-state change and used in dialog texts; it starts
     * empty, so event 238 shows no privacy-off dialog until a name is known.
     */
    private String lastConnectedDeviceName = "";
    private AlertDialog privacyOffDialog = null;

    private final Object disconnectDialogLocker = new Object();
    private Runnable onConfirmDisconnectListener = null;
    private final CountDownTimerEx countDownTimer = new CountDownTimerEx(MINIMAL_DURATION);

    public HmCameraDialogManager(@NonNull HmCameraControllerService service) {
        context = service.getBaseContext();
        this.service = service;
    }

    @Override
    public void onSwitchCameraBegin(String fromDeviceId, String fromFacing, String toDeviceId, String fromEvent) {
    }

    @Override
    public void onConnectStateChange(String deviceId, int state) {

    }

    /**
     * Handles the camera event on the main thread.
     */
    @Override
    public void onEventCallback(String deviceId, String facingString, int event) {
        // Only the event code is passed on, wrapped in a task posted to the main handler; deviceId
        // and facingString are ignored here.
        mainHandler.post(new IntArgActionRunnable(event, 0, this));
    }

    @Override
    public void onUpdateDorvotixServiceState(boolean success, String expandInfoJson) {

    }

    @Override
    public void onSimpleConnectStateChange(String deviceId, int simpleState, String deviceName,
        String deviceCamera) {
        // The name comes from the service rather than the deviceName argument, and it is refreshed
        // for every state, not only for SYNCHRONIZING.
        lastConnectedDeviceName = service.getCurrentConnectedDeviceName();
        androidx.constraintlayout.solver.BuilderLog.debugText(new StringBuilder("new state: ")
            .append(HmSimpleCameraDeviceConnectState.getStateFromCode(simpleState)).append(", device name:"),
            lastConnectedDeviceName, TAG);
        if (simpleState == HmSimpleCameraDeviceConnectState.SYNCHRONIZING.getStateCode()) {
            if (TextUtils.isEmpty(deviceId)) {
                Log.info(TAG, "device id is null");
                return;
            }
            if (isIgnoreDialog()) {
                return;
            }
            if (!service.isStreamingSupport()) {
                Log.info(TAG, "camera is not streaming support");
                return;
            }
            // showDialog returns early while anything is pending under dismissDialogToken, so
            // without this removal the delayed show would do nothing.
            mainHandler.removeCallbacksAndMessages(dismissDialogToken);
            mainHandler.postDelayed(new UiDispatchTask(this, 1), showDialogToken,
                SHOW_HIDE_INTERVAL_THRESHOLD);
        } else {
            // Any state other than SYNCHRONIZING posts a task under dismissDialogToken with no
            // delay, so it runs on the main thread after work that is already queued.
            mainHandler.postDelayed(new androidx.appcompat.app.CallById(this, 3), dismissDialogToken, 0);
        }
    }

    @Override
    public void localCameraConnect(String cameraType) {
    }

    @Override
    public void onUpdateRemoteCameraFacingAbility(String[] facings) {

    }

    /**
     * Static entry points that take the manager as an argument and forward to its private show,
     * dismiss and synchronizing methods.
     */
    public static void runShowDialog(HmCameraDialogManager me) {
        me.showDialog();
    }

    public static void runDismissDialog(HmCameraDialogManager me) {
        me.dismissDialog();
    }

    public static void runShowSynchronizingDialog(HmCameraDialogManager me) {
        me.showSynchronizingDialog();
    }

    private void cancelPrivacyOffDialog() {
        if (privacyOffDialog != null && privacyOffDialog.isShowing()) {
            privacyOffDialog.cancel();
        }
    }

    private void dismissDialog() {
        // Pending show tasks are removed at once, and the actual dismissal is delayed by the
        // remaining time countDownTimer reports.
        long remaining = countDownTimer.getRemainLife();
        mainHandler.removeCallbacksAndMessages(showDialogToken);
        mainHandler.postDelayed(() -> {
            if (connectingDialog != null) {
                connectingDialog.dismiss();
            }
        }, dismissDialogToken, remaining);
    }

    public static void runOnEventCallback(HmCameraDialogManager me, int event) {
        me.handleEventCallback(event);
    }

    /**
     * Returns true when overlay drawing is not permitted, when service.isHwCamera() is true, or
     * when the camera is not opened; the checks run in that order and the first one that hits is
     * logged.
     */
    private boolean isIgnoreDialog() {
        if (!Settings.canDrawOverlays(context)) {
            Log.info(TAG, "SYSTEM_ALERT_WINDOW permission is not granted");
            return true;
        }
        if (service.isHwCamera()) {
            Log.info(TAG, "is hwCamera");
            return true;
        }
        if (!service.isCameraOpened()) {
            Log.info(TAG, "camera is not opened");
            return true;
        }
        return false;
    }

    private void handleEventCallback(int event) {
        // Event 203 cancels the privacy-off dialog before the ignore check, so the dialog goes
        // away even when new dialogs would be suppressed.
        if (event == 203) {
            cancelPrivacyOffDialog();
        }
        if (isIgnoreDialog()) {
            return;
        }
        if (isHandlePrivacyOnOffSuccess(event)) {
            return;
        }
        handleCameraCloseEvent(event);
    }

    private boolean isHandlePrivacyOnOffSuccess(int event) {
        // Event 238 needs a known device name for its message; without one the method returns
        // false, and handleCameraCloseEvent has no case for 238, so nothing happens.
        if (event == 238) {
            if (StringUtil.isEmptyString(lastConnectedDeviceName)) {
                return false;
            }
            String content = LocalizeUtil.getLocalizeString(
                context.getResources().getString(R.string.hm_camera_privacy_off_error),
                    lastConnectedDeviceName);
            cancelPrivacyOffDialog();
            // The theme is looked up by name; getIdentifier returns 0 when it is absent, and then
            // a fixed resource id is used instead.
            int themeId = context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog",
                null, null);
            if (themeId <= 0) {
                themeId = 2131952971;
            }

            // The dialog is built on the application context, so its window type is set to
            // TYPE_APPLICATION_OVERLAY, which depends on the overlay permission that
            // isIgnoreDialog checks.
            AlertDialog dialog = new AlertDialog.Builder(context.getApplicationContext(), themeId)
                .setMessage(content)
                .setPositiveButton(R.string.hm_camera_disable_wireless_connection_ok,
                    (dialog1, i) -> dialog1.cancel())
                .create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Kept so that a later 238, 239 or 203 event, or a disconnect dialog, can cancel it;
            // any earlier one was cancelled above, so at most one is tracked.
            privacyOffDialog = dialog;
            return true;
        } else if (event == 239) {
            cancelPrivacyOffDialog();
            return true;
        } else {
            Log.pass();
            return false;
        }
    }

    private void handleCameraCloseEvent(int event) {
        switch (event) {
            case 126:
            case 228:
                showDisconnectDialog(false);
                break;
            case 229:
            case 230:
                showDisconnectDialog(true);
                break;
            default:
                break;
        }
    }

    private void showDisconnectDialog(boolean isSinkActive) {
        String strContent;

        cancelPrivacyOffDialog();

        synchronized (disconnectDialogLocker) {
            // A disconnect dialog that is already showing is left alone, so repeated close events
            // or a call from showConfirmDisconnectDialog do not stack dialogs.
            if (disconnectDialog == null || !disconnectDialog.isShowing()) {
                Log.info(TAG, Log.Domain.GUI,
                        "show disconnect dialog, isSinkActive=" + isSinkActive);
                if (isSinkActive) {
                    strContent = LocalizeUtil.getLocalizeString(
                            context.getResources().getString(R.string.hm_camera_switch_to_camera),
                            (lastConnectedDeviceName == null) ? "" : lastConnectedDeviceName);
                } else {
                    strContent = context.getResources().getString(
                            R.string.hm_camera_phone_not_connected);
                }

                int themeId = context.getResources().getIdentifier(
                        "androidhwext:style/Theme.Emui.Dialog", null, null);
                if (themeId <= 0) {
                    themeId = 2131952971;
                }
                AlertDialog dialog = new AlertDialog.Builder(context.getApplicationContext(), themeId)
                    .setMessage(strContent)
                        .setPositiveButton(R.string.hm_camera_disable_wireless_connection_ok,
                                (dialogInterface, i) -> {
                                    // The listener is read when the button is pressed, not when
                                    // the dialog is built, so one set later through
                                    // setOnConfirmDisconnectListener still runs.
                                    Runnable listener = onConfirmDisconnectListener;
                                    if (listener != null) {
                                        listener.run();
                                    }
                                    dialogInterface.cancel();
                                })
                        .create();

                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                disconnectDialog = dialog;
            }
        }
    }

    private void showSynchronizingDialog() {
        int themeId = context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog",
            null, null);
        if (themeId <= 0) {
            themeId = 2131952971;
        }
        // Unlike the other dialogs, this one is built on the service's base context, yet it still
        // uses the overlay window type.
        connectingDialog = new AlertDialog.Builder(context, themeId).create();

        View dialogView = LayoutInflater.from(context).inflate(R.layout.hm_camera_connecting_dialog_layout, null);
        if (!TextUtils.isEmpty(lastConnectedDeviceName)) {
            TextView contentTv = dialogView.findViewById(R.id.hm_connecting_dialog_content);
            contentTv.setText(context.getResources().getString(R.string.hm_camera_dms_instance_disconnect,
                lastConnectedDeviceName));
        }
        connectingDialog.setView(dialogView);
        connectingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        mainHandler.removeCallbacks(new DialogActionRunnable(this, 1));
        // Registering on the event bus lets onSystemDialogsClosed dismiss this dialog; the dismiss
        // listener unregisters again and finishes the timer, so the subscription ends with the
        // dismissal.
        ActivityUtil.registerBus(context, this);
        connectingDialog.setOnDismissListener(dialog -> {
            ActivityUtil.unregisterBus(context, this);
            countDownTimer.onFinish();
        });

        connectingDialog.setOnShowListener(dialog -> countDownTimer.start());

        Log.info(TAG, Log.Domain.GUI, "show synchronizing dialog");
        connectingDialog.show();
        countDownTimer.onTick(MINIMAL_DURATION);

        // A fallback task is posted under dismissDialogToken after 1000 + 1000 * 59 = 60000 ms; a
        // new SYNCHRONIZING state removes it together with the other pending dismissals.
        mainHandler.postDelayed(new BinderActionRunnable(this, 2), dismissDialogToken,
            MINIMAL_DURATION + MINIMAL_DURATION * 59);
    }

    private void showDialog() {
        if (mainHandler.hasMessages(0, dismissDialogToken)) {
            return;
        }
        if (connectingDialog != null && connectingDialog.isShowing()) {
            return;
        }
        if (service.isCameraStartedService()) {
            return;
        }
        mainHandler.post(new TaskRunnables.ActionRunnable(this, 1));
    }

    /**
     * Shows the disconnect dialog for the connection that was dropped while the screen was off.
     * The message names the given device when it has a name, else it says the phone is not
     * connected.
     *
     * @param deviceInfo the device that was selected before the release, may be null
     */
    void showConfirmDisconnectDialog(HmCameraDeviceInfo deviceInfo) {
        // The stored name is replaced only for a named device; otherwise the earlier name stays
        // for later dialogs.
        final boolean isNamedDevice = deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName());
        if (isNamedDevice) {
            lastConnectedDeviceName = deviceInfo.getDeviceName();
        }
        // Posted to the main handler so the dialog is created on the main thread like the other
        // dialog work; isIgnoreDialog is not consulted on this path.
        mainHandler.post(() -> showDisconnectDialog(isNamedDevice));
    }

    /**
     * check if disconnect dialog displayed.
     *
     * @return true if disconnect dialog displayed.
     */
    boolean isShownDialog() {
        synchronized (disconnectDialogLocker) {
            return disconnectDialog != null && disconnectDialog.isShowing();
        }
    }

    /**
     * set on confirm disconnect action.
     *
     * @param onConfirmDisconnectListener the action to run on disconnect.
     */
    void setOnConfirmDisconnectListener(Runnable onConfirmDisconnectListener) {
        synchronized (disconnectDialogLocker) {
            this.onConfirmDisconnectListener = onConfirmDisconnectListener;
        }
    }

    @Subscribe
    public void onSystemDialogsClosed(@NonNull GlobalChangeEvent.SystemDialogsClosed event) {
        // Reached only while the synchronizing dialog has this object registered on the event bus,
        // and it dismisses that dialog when system dialogs are closed.
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
    }

}
