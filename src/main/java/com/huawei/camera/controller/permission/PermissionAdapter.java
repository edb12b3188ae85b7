package com.huawei.camera.controller.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PermissionAdapter {

    /**
     * Default request code; the larger code marks a request that has no core permission.
     */
    public static final int ACTIVITY_REQUEST_CODE_GUIDE_TO_SETTINGS = 10;
    public static final int ACTIVITY_REQUEST_CODE_GUIDE_TO_SETTINGS_NOT_CORE_PERMISSION = 10000;
    private static final String SCHEME = "package";
    private static final String TAG = "PermissionAdapter";
    private static final String HWCAMERA_PACKAGE_NAME = "com.huawei.camera";

    private PermissionAdapter() {
    }

    public static Optional<PermissionDialog> getGuideToSettingsDialog(String[] needPermissions, Activity activity) {
        return getGuideToSettingsDialog(needPermissions, activity, ACTIVITY_REQUEST_CODE_GUIDE_TO_SETTINGS, null);
    }

    /**
     * Shows the dialog that guides the user to the settings for those of the permissions that are
     * not granted, under the core settings request code.
     *
     * @param allPermissions the permissions wanted
     * @param activity the activity that shows the dialog
     * @return the dialog shown, or empty when every permission is granted
     */
    public static Optional<PermissionDialog> guideToSettings(String[] allPermissions, Activity activity) {
        return guideToSettings(allPermissions, activity, ACTIVITY_REQUEST_CODE_GUIDE_TO_SETTINGS);
    }

    /**
     * Shows the dialog that guides the user to the settings for those of the permissions that are
     * not granted; the settings page returns its result under the request code.
     *
     * @param allPermissions the permissions wanted
     * @param activity the activity that shows the dialog
     * @param requestCode the request code of the settings page
     * @return the dialog shown, or empty when every permission is granted
     */
    public static Optional<PermissionDialog> guideToSettings(String[] allPermissions, Activity activity,
            int requestCode) {
        Optional<PermissionDialog> dialog = getGuideToSettingsDialog(allPermissions, activity, requestCode, null);
        dialog.ifPresent(PermissionDialog::show);
        return dialog;
    }

    public static void gotoSettingPermission(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Always points at this package's details page, whatever the activity's own package
            // is.
            Uri uri = Uri.fromParts(SCHEME, HWCAMERA_PACKAGE_NAME, null);
            intent.setData(uri);
            // Every failure is only logged, so the caller gets no sign that settings did not open.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "go to permission Settings ActivityNotFoundException e="
                    + CameraUtil.getExceptionMessage(e));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "go to permission Settings IllegalArgumentException e="
                    + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.error(TAG, "go to permission Settings e="
                    + CameraUtil.getExceptionMessage(e));
        }
    }

    private static List<String> noPermissionLists(String[] allPermissions, Activity activity) {
        List<String> strNoPermission = new ArrayList<>(10);
        // Throws a NullPointerException if allPermissions is null.
        for (String permission : allPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                strNoPermission.add(permission);
            }
        }
        return strNoPermission;
    }

    public static void requestPermissions(String[] allPermissions, Activity activity, int requestCode) {
        List<String> strNoPermission = noPermissionLists(allPermissions, activity);
        // When everything is already granted, no system request is made.
        if (strNoPermission.size() == 0) {
            return;
        }
        Log.debug(TAG, "permission requestPermissions="
                + strNoPermission.toString());
        String[] permissions = strNoPermission.toArray(new String[0]);
        requestPermissionsWithAndroid(activity, permissions, requestCode);
    }

    public static void requestPermissionsWithAndroid(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        try {
            activity.requestPermissions(permissions, requestCode);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "permission requestPermissions IllegalArgumentException e="
                    + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.error(TAG, "permission requestPermissions e="
                    + CameraUtil.getExceptionMessage(e));
        }
    }

    public static Optional<PermissionDialog> getGuideToSettingsDialog(String[] allPermissions, Activity activity, int requestCode, PermissionService.Callback callback) {
        List<String> strNoPermission = noPermissionLists(allPermissions, activity);
        // Empty when nothing is missing, so callers show no dialog.
        if (strNoPermission.size() == 0) {
            return Optional.empty();
        }
        Log.debug(TAG, "guideToSettings ="
                + strNoPermission.toString());
        String[] permissions = strNoPermission.toArray(new String[0]);
        PermissionDialog dialog = (PermissionDialog) (new GuideToSettingsPermissionInfoDialog(activity, permissions, requestCode, callback));
        return Optional.of(dialog);
    }
}
