package com.huawei.camera2.api.platform.service;

/**
 * This Service is used to handle permission.
 * It's just a agent which contain {@link android.app.Activity} method.
 * These method encapsulated by HwBasePermissionActivity in HwFramework by
 * using template pattern,and it directly manipulates data in framework when
 * callback has been received.
 */
public interface PermissionService {

    /**
     * Request permissions.
     *
     * @param permissions
     *            The requested permissions
     * @param callback
     *            The callback after permission request
     */
    void requestPermissions(String[] permissions, Callback callback);

    /**
     * Check whether the permission is granted.
     *
     * @param permissions
     *            The permissions verifying
     * @return true if the permission is granted
     */
    boolean hasPermission(String permissions);

    /**
     * Get whether you should show UI with rationale for requesting a
     * permissions. You should do this only if you do want to use the permissions
     * but it seems the user denied. This happens when the user has denied and
     * checked "Don't ask for permissions again" checkbox
     *
     * @param permission
     *            The permission to request
     * @return true to show rationale otherwise need not show
     */
    boolean shouldShowRequestPermissionRationale(String permission);

    /**
     * If user has rejected the request and clicked Never show, system shows a
     * dialog and inform the user of
     * disabled function without this permission.
     *
     * @param permissions The requested permissions
     * @param callback    The callback after permission request
     */
    void guideToSettings(String[] permissions, Callback callback);

    /**
     * Hide permission dialog.
     */
    void hidePermissionDialog();

    /**
     * Permission results arrive by one of two paths: onPermissionsResult after requestPermissions,
     * and onPermissionsResultFromSettings after guideToSettings. A subclass must handle both.
     */
    abstract class Callback {
        /**
         * The two arrays are passed side by side, so grantResults[i] is the result for
         * permissions[i].
         */
        public abstract void onPermissionsResult(String[] permissions, int[] grantResults);

        /**
         * This carries no arguments, so it has to query the current grant state again, for example
         * through hasPermission.
         */
        public abstract void onPermissionsResultFromSettings();
    }
}
