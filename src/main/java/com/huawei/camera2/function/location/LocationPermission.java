/*
 * Decides how a request to turn location on is answered with respect to location permission. The
 * outcome goes to one OnPermissionGrantedListener as onGranted or onNotGranted. requestPermission
 * records the listener and service, then runs the check on the main thread. If fine location is
 * already held, the listener is told at once. Otherwise, a dialog path either asks through the
 * system dialog or guides the user to settings, and a non-dialog path reports from the coarse
 * location state. Answers from the dialog or settings arrive through permissionCallback, which on
 * S-version platforms judges by coarse location instead of fine.
 */
package com.huawei.camera2.function.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

public final class LocationPermission {
    /**
     * Replaced on every requestPermission, so callbacks from an earlier request reach the latest
     * listener.
     */
    private OnPermissionGrantedListener grantedListener;
    private PermissionService permissionService;

    /**
     * Calls onGranted when fine location is already held; a null service counts as not granted and
     * goes on to requestFineLocation.
     */
    public static void requestIfNotGranted(Context context, PermissionService permissionService, LocationPermission locationPermission, boolean isFromUser) {
        boolean granted = permissionService != null && permissionService.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (granted) {
            locationPermission.grantedListener.onGranted();
        } else {
            locationPermission.requestFineLocation(context, permissionService, isFromUser);
        }
    }

    // Requests fine location when a dialog may be shown; otherwise reports the coarse location state.
    private void requestFineLocation(Context context, PermissionService service, boolean needShowDialog) {
        // needShowDialog is the caller's fromUser flag; with a null service nothing is reported to
        // the listener on this path.
        if (needShowDialog) {
            Log.info("LocationPermission", "requestPermissions");
            if (service != null) {
                // When the platform says a rationale may be shown, the system permission dialog is
                // used and a preference records that the request was made; otherwise the user is
                // guided to the settings screen. On S-version platforms the dialog path reports 0
                // and the settings path reports 1.
                if (service.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.debug("LocationPermission", "permissionService requestPermissions begin.");
                    if (PermissionUtil.isVersionOfS()) {
                        ReporterWrap.reportRquestFineLocationAfterSVersion(String.valueOf(0));
                    }
                    service.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionCallback);
                    PreferencesUtil.writeString("persist_forever", "has_request_location_permission", "true");
                    Log.debug("LocationPermission", "permissionService requestPermissions end.");
                } else {
                    Log.debug("LocationPermission", "permissionService guideToSettings begin.");
                    if (PermissionUtil.isVersionOfS()) {
                        ReporterWrap.reportRquestFineLocationAfterSVersion(String.valueOf(1));
                    }
                    service.guideToSettings(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionCallback);
                    Log.debug("LocationPermission", "permissionService guideToSettings end.");
                }
            }
        } else if ((context instanceof Activity) && PermissionUtil.isVersionOfS()) {
            if (PermissionUtil.hasPermission((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                grantedListener.onGranted();
                return;
            }
            grantedListener.onNotGranted();
        } else {
            grantedListener.onNotGranted();
        }
    }

    public final void requestPermission(boolean needShowPermissionDialog, PermissionService permissionService,
                                        PermissionResultListener resultListener, Context context) {
        grantedListener = resultListener;
        this.permissionService = permissionService;
        // In net-function configuration the request is dropped without any callback, so the result
        // listener is never called.
        if (CustomConfigurationUtilHelper.isNetFunction()) {
            Log.info("LocationPermission", "requestPermission skipped, isNetFunction");
            return;
        }
        Runnable runnable;
        // In burst mode, a held fine permission is reported synchronously on the caller's thread,
        // and otherwise the fine-location request is posted. Outside burst mode the whole check,
        // including the granted case, runs on the main thread.
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(ModeUtil.getCurrentMode(context))) {
            boolean cameraHasPermission = permissionService != null && permissionService.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (cameraHasPermission) {
                Log.info("LocationPermission", "In BurstMode isHasPermission");
                grantedListener.onGranted();
                return;
            }
            runnable = () -> requestFineLocation(context, permissionService, needShowPermissionDialog);
        } else {
            runnable = () -> requestIfNotGranted(context, permissionService, this, needShowPermissionDialog);
        }
        HandlerThreadUtil.runOnMainThread(runnable);
    }

    private PermissionService.Callback permissionCallback = new PermissionService.Callback() {
        @Override
        public void onPermissionsResult(String[] permissions, int[] grantResults) {
            // Null or empty permission arrays are ignored with no callback.
            if (permissions == null || permissions.length <= 0) {
                return;
            }
            if (LocationPermission.this.handleSVersionPermission()) {
                return;
            }
            // Outside S-version platforms, a grant needs the first result to be PERMISSION_GRANTED
            // and the run mode to be "normal"; anything else reports not granted.
            boolean granted = grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && "normal".equals(CustomConfigurationUtil.getRunmode());
            if (granted) {
                grantedListener.onGranted();
            } else {
                grantedListener.onNotGranted();
            }
        }

        @Override
        public void onPermissionsResultFromSettings() {
            if (LocationPermission.this.handleSVersionPermission()) {
                return;
            }
            // After returning from settings, the fine permission is read again through the stored
            // service.
            boolean granted = LocationPermission.this.hasFineLocationPermission(LocationPermission.this.permissionService);
            if (granted) {
                grantedListener.onGranted();
            } else {
                grantedListener.onNotGranted();
            }
        }
    };

    /**
     * On S-version platforms this answers from coarse location and returns true so the caller
     * stops; elsewhere it returns false and reports nothing.
     */
    private boolean handleSVersionPermission() {
        if (PermissionUtil.isVersionOfS()) {
            if (permissionService != null && permissionService.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                grantedListener.onGranted();
            } else {
                grantedListener.onNotGranted();
            }
            return true;
        }
        return false;
    }

    private boolean hasFineLocationPermission(PermissionService permissionService) {
        return permissionService != null && permissionService.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Receives the answer: onGranted when the location request may go ahead, onNotGranted
     * otherwise; some paths, such as net-function mode, call neither.
     */
    interface OnPermissionGrantedListener {
        void onGranted();

        void onNotGranted();
    }
}
