/*
 * Drives runtime permission requests for a camera activity on two tracks. The first is the fixed
 * core permission set under request code 1. The second is permissions asked for through the inner
 * PermissionService, which hands out rising request codes and stores each callback in a map by
 * code. The activity must forward its onRequestPermissionsResult and onActivityResult calls here.
 * Core results either resume assistant intent parsing or open a guide-to-settings dialog, and
 * every result is then offered to any callback stored under its code. A main-looper handler
 * retries the core request after a short delay when the system returns an empty result, and
 * onPauseTasks cancels that retry.
 */
package com.huawei.camera.controller;

import shared.log.util.helper.LogHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.camera.controller.permission.PermissionAdapter;
import com.huawei.camera.controller.permission.PermissionDialog;
import com.huawei.camera.controller.permission.SecureCameraPermissionInfoDialog;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.SmartAssistantInterfaceUtil;

import java.util.Optional;

/**
 * Requests the camera's core permissions and the permissions asked for through the permission service.
 */
public class PermissionBaseApi {
    /**
     * Handler message that replays the core permission request; it is posted only from
     * onRequestPermissionsResult.
     */
    private static final int MSG_REQUEST_CORE_PERMISSION = 1;
    /**
     * Delay in milliseconds before the core request is retried after an empty result.
     */
    private static final int REQUEST_DELAY_TIME = 300;
    private static final int REQUEST_CODE_CORE_PERMISSIONS = 1;
    /**
     * Plugin codes start from this value but the counter is pre-incremented, so the first plugin
     * request gets 3 and never shares a code with core code 1.
     */
    private static final int REQUEST_CODE_PLUGIN_PERMISSIONS_BEGIN = 2;
    private static final String TAG = PermissionBaseApi.class.getSimpleName();
    private final Activity activity;
    /**
     * Set when a core request is sent and cleared on grant, on pause with a retry pending, or by
     * onCorePermissionsGranted; requestPermission() checks it so repeated calls do not stack
     * system prompts.
     */
    private boolean isRequestCorePermissions = false;
    /**
     * Guide-to-settings dialog shown after a core denial, kept so a later grant or
     * hidePermissionDialog can hide it.
     */
    private PermissionDialog corePermissionInfoDialog;
    /**
     * Callbacks for RealPermissionServiceImp.requestPermissions keyed by request code; it is
     * looked up for every permission result, core code 1 included.
     */
    private ArrayMap<Integer, PermissionService.Callback> requestCallbackMap = new ArrayMap<>();
    /**
     * Callbacks for guideToSettings keyed by codes from 10001 upward; each entry is removed once
     * its activity result is delivered.
     */
    private ArrayMap<Integer, PermissionService.Callback> requestPermissionGuideToSettingsCallbackMap
            = new ArrayMap<>();

    /**
     * Bound to the main looper so the retried request is issued from the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_CORE_PERMISSION) {
                requestPermission(REQUEST_CODE_CORE_PERMISSIONS);
            }
        }
    };

    PermissionBaseApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns whether all core permissions are granted.
     */
    boolean hasPermission() {
        Log log = Log.beginTrace(TAG, "hasPermission");
        boolean result = true;
        String[] permissions = PermissionUtil.getCorePermissions();
        for (String permission : permissions) {
            // Stops at the first core permission not granted; an empty core list yields true.
            int res = checkSelfPermission(permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        log.end();
        return result;
    }

    /**
     * check permission:
     * return PackageManager.PERMISSION_GRANTED:0 indicates granted, or PackageManager.PERMISSION_DENIED:-1
     * indicates reject
     */
    int checkSelfPermission(String permission) {
        // Any result other than PERMISSION_GRANTED is reported as PERMISSION_DENIED.
        if (ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return PackageManager.PERMISSION_DENIED;
    }

    boolean isNeedUpdateCameraAbility() {
        // Reads the camera status that onRequestPermissionsResult stores after a core denial; with
        // nothing stored, the DENIED default makes this return true.
        int lastCameraPermission = PreferencesUtil.getLastStatusCameraPermission(PackageManager.PERMISSION_DENIED);
        return lastCameraPermission != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a dialog listing the core permissions that are not granted.
     */
    void notifyUserNoPermissionAndFinish() {
        String[] permissions;
        int length = PermissionUtil.getCorePermissions().length;
        // The array keeps the core list's length and order, so a granted permission leaves null at
        // its index; for example, core list [A, B, C] with only B denied gives [null, B, null].
        permissions = new String[length];
        for (int i = 0; i < length; i++) {
            if (checkSelfPermission(PermissionUtil.getCorePermissions()[i]) != PackageManager.PERMISSION_GRANTED) {
                permissions[i] = PermissionUtil.getCorePermissions()[i];
            }
        }
        SecureCameraPermissionInfoDialog dialog = new SecureCameraPermissionInfoDialog(activity, permissions);
        dialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for guide-to-settings codes go only to their stored callback and skip the core
        // handling below.
        if (isRequestCodeOfPermissionNotCore(requestCode)) {
            notifyPermissionResultFromSettings(requestCode, resultCode);
            return;
        }
        // Code 10 re-checks the whole core set: if all are now granted, the request state is
        // cleared and assistant-launched intents are parsed; otherwise the activity is finished.
        if (requestCode == 10) {
            if (hasPermission()) {
                onCorePermissionsGranted();
                SafeIntent safeIntent = new SafeIntent(activity.getIntent());
                if (ActivityUtil.isCalledFromSmartAssistantInterface(safeIntent)) {
                    SmartAssistantInterfaceUtil.getSmartAssistantMode(safeIntent);
                }
                if (HwVoiceAssistantManager.isCalledFromHwVoiceAssistant(safeIntent) ||
                        HwVoiceAssistantManager.isCalledFromFaCard(safeIntent)) {
                    HwVoiceAssistantManager.instance().parseCaptureIntent(safeIntent);
                }
            } else {
                SecurityUtil.safeFinishActivity(activity);
            }
        }
    }

    /**
     * Clears the pending request flag and hides the core permission dialog.
     */
    protected void onCorePermissionsGranted() {
        isRequestCorePermissions = false;
        if (corePermissionInfoDialog != null) {
            corePermissionInfoDialog.hide();
        }
    }

    protected void onPauseTasks() {
        // A queued retry means the core request has not reached the system, so the flag is cleared
        // to let the next requestPermission() call send it again before the retry is dropped.
        if (handler.hasMessages(MSG_REQUEST_CORE_PERMISSION)) {
            isRequestCorePermissions = false;
        }
        handler.removeMessages(MSG_REQUEST_CORE_PERMISSION);
    }

    protected void onRequestPermissionsGranted(String[] permissions) {
        isRequestCorePermissions = false;
    }

    void requestPermission(int requestCode) {
        // Always requests the full core list, whatever code is passed.
        PermissionAdapter.requestPermissions(PermissionUtil.getCorePermissions(), activity, requestCode);
    }

    protected void requestPermission() {
        if (hasPermission()) {
            Log log = Log.beginTrace(TAG, "onCorePermissionsGranted");
            onCorePermissionsGranted();
            log.end();
        } else {
            Log log = Log.beginTrace(TAG, "requestCorePermissions");
            // When launched from a watch, the watch service is notified and its connection flags
            // are cleared before permissions are handled.
            if (WatchConnectServiceManager.getInstance().isStartFromHwWatch()) {
                WatchConnectServiceManager.getInstance()
                        .onHwCameraNotify(1,
                        "4");
                WatchConnectServiceManager.getInstance().setIsInWatchConnectStatus(false);
                WatchConnectServiceManager.getInstance().setStartFromHwWatch(false);
            }

            // A secure camera shows the info dialog instead of prompting; otherwise only one core
            // request is outstanding at a time.
            if (activity instanceof CameraActivity && ((CameraActivity) activity).isSecureCamera()) {
                notifyUserNoPermissionAndFinish();
            } else if (!isRequestCorePermissions) {
                isRequestCorePermissions = true;
                requestPermission(REQUEST_CODE_CORE_PERMISSIONS);
            }
            log.end();
        }
    }

    /**
     * Handles the result of a permission request and notifies the registered callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CORE_PERMISSIONS) {
            // An empty result is treated as an interrupted request: the core request is queued
            // again after REQUEST_DELAY_TIME ms, and no callback is notified.
            if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
                Log.error(TAG, "onRequestPermissionsResult permission or grantResults is empty");
                handler.removeMessages(MSG_REQUEST_CORE_PERMISSION);
                handler.sendEmptyMessageDelayed(MSG_REQUEST_CORE_PERMISSION, REQUEST_DELAY_TIME);
                return;
            } else {
                 LogHelper.logWithCount(LogHelper.newMessage("onRequestPermissionsResult counts: ")
                         .append(permissions.length).append(":"), grantResults.length, TAG);
            }
            // Cancel a pending retry of the core permission request
            handler.removeMessages(MSG_REQUEST_CORE_PERMISSION);
            // Counts as granted only when every entry is PERMISSION_GRANTED; the intent parsing
            // that follows mirrors the code-10 path in onActivityResult.
            if (getPermissionGrantResult(grantResults)) {
                onRequestPermissionsGranted(permissions);
                SafeIntent safeIntent = new SafeIntent(activity.getIntent());
                if (ActivityUtil.isCalledFromSmartAssistantInterface(safeIntent)) {
                    SmartAssistantInterfaceUtil.getSmartAssistantMode(safeIntent);
                }
                if (HwVoiceAssistantManager.isCalledFromHwVoiceAssistant(safeIntent) ||
                        HwVoiceAssistantManager.isCalledFromFaCard(safeIntent)) {
                    HwVoiceAssistantManager.instance().parseCaptureIntent(safeIntent);
                }
            } else {
                // Stores the current camera status for isNeedUpdateCameraAbility, then offers the
                // settings dialog for the core list.
                int lastCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                Log.info(TAG, "lastCameraPermission:" + lastCameraPermission);
                PreferencesUtil.setLastStatusCameraPermission(lastCameraPermission);
                Optional<PermissionDialog> corePermissionInfoDialogOptional =
                        PermissionAdapter.getGuideToSettingsDialog(PermissionUtil.getCorePermissions(), activity);
                if (corePermissionInfoDialogOptional.isPresent()) {
                    corePermissionInfoDialog = corePermissionInfoDialogOptional.get();
                    corePermissionInfoDialog.show();
                }
            }
        }
        // use callback to notify result
        notifyPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns false at the first non-granted entry; an empty array would give true, which the
     * caller rules out by checking lengths first.
     */
    private boolean getPermissionGrantResult(int[] grantResults) {
        boolean res = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                res = false;
                break;
            }
        }
        return res;
    }

    private boolean isRequestCodeOfPermissionNotCore(int requestCode) {
        return requestPermissionGuideToSettingsCallbackMap != null
                && requestPermissionGuideToSettingsCallbackMap.containsKey(requestCode);
    }

    private void notifyPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The service stores only codes from 3 upward, so core results under code 1 find no
        // callback unless one was put there.
        PermissionService.Callback callback = requestCallbackMap.get(requestCode);
        if (callback != null) {
            callback.onPermissionsResult(permissions, grantResults);
        }
    }

    private void notifyPermissionResultFromSettings(int requestCode, int resultCode) {
        PermissionService.Callback callback = requestPermissionGuideToSettingsCallbackMap.get(requestCode);
        if (callback != null) {
            callback.onPermissionsResultFromSettings();
        }
        // Removed after delivery so each guide code fires its callback at most once.
        requestPermissionGuideToSettingsCallbackMap.remove(requestCode);
    }

    /**
     * Permission service that requests permissions through the activity and keeps the callbacks by request code.
     */
    protected class RealPermissionServiceImp implements PermissionService {
        /**
         * Pre-incremented before use, so plugin request codes run 3, 4, 5 and onward.
         */
        private int requestCode = REQUEST_CODE_PLUGIN_PERMISSIONS_BEGIN;
        /**
         * Also pre-incremented, so guide codes run 10001, 10002 and onward, apart from core code 1
         * and the code 10 checked in onActivityResult.
         */
        private int guideToSettingsCode = 10000;

        @Override
        public void requestPermissions(String[] permissions, Callback callback) {
            requestCode++;
            if (requestCallbackMap != null) {
                LogHelper.logWithCode(LogHelper.newMessage("requestPermission requestCode:"), requestCode, TAG);
                // Stored before the system call so the callback is already in place when
                // onRequestPermissionsResult arrives.
                requestCallbackMap.put(requestCode, callback);
            }
            // Failures of the system request are only logged; no result is reported to the
            // callback here.
            try {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.error(TAG, LogHelper.newMessage("IllegalArgumentException ")
                        .append(illegalArgumentException.getLocalizedMessage()).toString());
            } catch (Exception e) {
                LogHelper.logException(e, LogHelper.newMessage("requestPermissions Exception="), TAG);
            }
        }

        @Override
        public boolean shouldShowRequestPermissionRationale(String permission) {
            return PermissionUtil.shouldShowRequestPermissionRationale(activity, permission);
        }

        @Override
        public boolean hasPermission(String permission) {
            return ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public void guideToSettings(String[] permissions, Callback callback) {
            guideToSettingsCode++;
            if (requestPermissionGuideToSettingsCallbackMap != null) {
                LogHelper.logWithCode(LogHelper.newMessage("requestPermission guideToSettingsCode:"),
                        guideToSettingsCode, TAG);
                // The same code is passed to the dialog and keys the entry that onActivityResult
                // later consumes.
                requestPermissionGuideToSettingsCallbackMap.put(guideToSettingsCode, callback);
            }
            Optional<PermissionDialog> pluginPermissionInfoDialog =
                    PermissionAdapter.getGuideToSettingsDialog(permissions, activity, guideToSettingsCode, callback);
            if (pluginPermissionInfoDialog.isPresent()) {
                pluginPermissionInfoDialog.get().show();
            }
        }

        @Override
        public void hidePermissionDialog() {
            // Hides only the core guide dialog; dialogs opened by guideToSettings are not kept in
            // any field.
            if (corePermissionInfoDialog != null) {
                corePermissionInfoDialog.hide();
            }
        }
    }
}
