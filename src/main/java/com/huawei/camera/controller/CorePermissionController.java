package com.huawei.camera.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.ArrayMap;

import com.huawei.camera.controller.permission.PermissionAdapter;
import com.huawei.camera.controller.permission.PermissionDialog;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.SecurityUtil;

/**
 * Base of the quick starter: asks for the core permissions before the camera starts, and routes the
 * results of the permission requests made for the plugins (through {@link PermissionServiceImpl}).
 */
public abstract class CorePermissionController {
    private static final String TAG = "CorePermissionController";

    /**
     * Request code of the core permission request.
     */
    private static final int REQUEST_CODE_CORE_PERMISSIONS = 1;

    private final Activity activity;

    /**
     * Callbacks of the plugins' permission requests, by request code; the first code is 3.
     */
    private final ArrayMap<Integer, PermissionService.Callback> requestCallbacks = new ArrayMap<>();

    /**
     * Callbacks of the plugins' guide-to-settings flows, by request code; the first code is 10001.
     */
    private final ArrayMap<Integer, PermissionService.Callback> settingsCallbacks = new ArrayMap<>();

    /**
     * Incremented before each use, so plugin codes start at 3 and stay clear of the core code 1
     * until the int overflows.
     */
    private int requestCode = 2;
    /**
     * Incremented before each use, so this starting value itself is never handed to a plugin.
     */
    private int guideToSettingsCode = PermissionAdapter.ACTIVITY_REQUEST_CODE_GUIDE_TO_SETTINGS_NOT_CORE_PERMISSION;

    /**
     * Set while a core permission request waits for its result, so that a second one is not made.
     */
    private boolean isRequestingCorePermissions = false;

    private PermissionDialog permissionDialog;

    CorePermissionController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the camera when the core permissions are granted; otherwise asks the user for them.
     */
    public void startQuickStarter() {
        // If the permissions are already granted, clearing the request flag and hiding any dialog
        // is all that is left to do.
        if (PermissionUtil.hasPermission(activity)) {
            dismissPermissionDialog();
        } else {
            requestCorePermissions();
        }
    }

    /**
     * Whether the user still has to be guided through granting the core permissions.
     *
     * @return true while a core permission is missing
     */
    public boolean isUserGuideNeeded() {
        return !PermissionUtil.hasPermission(activity);
    }

    /**
     * Asks the user for the core permissions that are still missing.
     */
    void requestMissingCorePermissions() {
        requestCorePermissions();
    }

    private void requestCorePermissions() {
        // This guard keeps a second system request from being made while one is pending. Every
        // result path clears the flag.
        if (isRequestingCorePermissions) {
            Log.debug(TAG, "core permissions are being requested");
            return;
        }
        isRequestingCorePermissions = true;
        PermissionAdapter.requestPermissions(PermissionUtil.getCorePermissions(), activity,
                REQUEST_CODE_CORE_PERMISSIONS);
    }

    /**
     * Called when the core permissions are granted: closes the permission dialog.
     */
    protected void dismissPermissionDialog() {
        isRequestingCorePermissions = false;
        hidePermissionDialog();
    }

    /**
     * Called when the core permission request was refused.
     */
    protected void cancelPendingRequest() {
        isRequestingCorePermissions = false;
    }

    /**
     * Called when every permission of the core request was granted.
     *
     * @param permissions the permissions granted
     */
    protected void onPermissionsGranted(String[] permissions) {
        isRequestingCorePermissions = false;
        hidePermissionDialog();
    }

    /**
     * Handles the result of a permission request of the activity.
     *
     * @param code the request code
     * @param permissions the permissions asked for
     * @param grantResults the result of each permission
     */
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // Plugin results are removed from the map, so each callback fires at most once. An unknown
        // code is dropped without a log.
        if (code != REQUEST_CODE_CORE_PERMISSIONS) {
            PermissionService.Callback callback = requestCallbacks.remove(code);
            if (callback != null) {
                callback.onPermissionsResult(permissions, grantResults);
            }
            return;
        }
        // Cleared before the retry below; otherwise the retry would see the flag set and return
        // without asking.
        isRequestingCorePermissions = false;
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length == 0) {
            // An interrupted request gives an empty result: ask again.
            Log.error(TAG, "onRequestPermissionsResult get null result");
            requestCorePermissions();
            return;
        }
        boolean isAllGranted = true;
        // One refused permission marks the whole core request as refused.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        Log.info(TAG, "onRequestPermissionsResult granted=" + isAllGranted);
        if (isAllGranted) {
            onPermissionsGranted(permissions);
            return;
        }
        // The old dialog is hidden first, so permissionDialog only ever holds the dialog that is
        // shown.
        cancelPendingRequest();
        hidePermissionDialog();
        PermissionAdapter.getGuideToSettingsDialog(PermissionUtil.getCorePermissions(), activity)
                .ifPresent(dialog -> {
                    permissionDialog = dialog;
                    dialog.show();
                });
    }

    /**
     * Handles the return from the settings page.
     *
     * @param code the request code of the settings page
     */
    public void onActivityResult(int code) {
        // Plugin settings codes are checked first. A code matched here never reaches the core
        // handling below.
        PermissionService.Callback callback = settingsCallbacks.remove(code);
        if (callback != null) {
            callback.onPermissionsResultFromSettings();
            return;
        }
        if (code != PermissionAdapter.ACTIVITY_REQUEST_CODE_GUIDE_TO_SETTINGS) {
            return;
        }
        // This is the return from the core settings page. The camera goes on only if every core
        // permission is now granted.
        if (PermissionUtil.hasPermission(activity)) {
            dismissPermissionDialog();
        } else {
            // Without the core permissions the camera cannot run.
            SecurityUtil.safeFinishActivity(activity);
        }
    }

    /**
     * Asks the user for permissions on behalf of a plugin.
     *
     * @param permissions the permissions
     * @param callback told of the result
     */
    public void requestPermissions(String[] permissions, PermissionService.Callback callback) {
        requestCode++;
        // Stored before the request, so the result finds its callback whenever it arrives.
        requestCallbacks.put(requestCode, callback);
        Log.debug(TAG, "requestPermissions requestCode:" + requestCode);
        PermissionUtil.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Whether a permission is granted.
     *
     * @param permission the permission
     * @return true if granted
     */
    public boolean hasPermission(String permission) {
        return PermissionUtil.hasPermission(activity, permission);
    }

    /**
     * Whether the rationale of a permission should be shown.
     *
     * @param permission the permission
     * @return true if it should
     */
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return PermissionUtil.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Shows the dialog that leads the user to the settings page to grant permissions.
     *
     * @param permissions the permissions
     * @param callback told when the user comes back from the settings page
     */
    public void guideToSettings(String[] permissions, PermissionService.Callback callback) {
        guideToSettingsCode++;
        // Registered even when no dialog is shown. The callback then stays in the map until a
        // result with this code comes.
        settingsCallbacks.put(guideToSettingsCode, callback);
        hidePermissionDialog();
        PermissionAdapter.getGuideToSettingsDialog(permissions, activity, guideToSettingsCode, callback)
                .ifPresent(dialog -> {
                    permissionDialog = dialog;
                    dialog.show();
                });
    }

    /**
     * Hides the permission dialog if one is shown.
     */
    public void hidePermissionDialog() {
        // Set to null after hiding, so a later call does not hide the same dialog twice.
        if (permissionDialog != null) {
            permissionDialog.hide();
            permissionDialog = null;
        }
    }
}
