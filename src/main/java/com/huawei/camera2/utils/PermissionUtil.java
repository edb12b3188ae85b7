package com.huawei.camera2.utils;

import app.belmetra.CameraLogHelper;

import com.huawei.camera.controller.permission.PermissionAdapter;
import com.huawei.camera.controller.permission.PermissionDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.camera.controller.FeatureConflictUtil;

import java.util.Arrays;
import java.util.Optional;

/**
 * Permission util
 *
 */
public class PermissionUtil {

    /**
     * Request code for the fine location activity.
     */
    public static final int ACTIVITY_REQUEST_FOR_FINE_LOCATION = 20001;
    /**
     * Request code for the car permission guide to settings.
     */
    public static final int CAR_PERMISSION_GUIDE_TO_SETTING_REQUEST_CODE = 20002;
    /**
     * Location permission request code.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 20000;

    /**
     * Permissions checked by hasPermission(Activity); every entry must be granted for it to return
     * true. Callers get a clone, so this array is never handed out.
     */
    private static final String[] CORE_PERMISSIONS_VERSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Key recording whether the location permission has been requested.
     */
    public static final String HAS_REQUEST_LOCATION_PERMISSION = "has_request_location_permission";

    private static final String COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String TAG = PermissionUtil.class.getSimpleName();

    private PermissionUtil() {}

    /**
     * Checks the coarse location permission.
     *
     * @param activity current camera2 activity
     * @return true if location permission granted,false otherwise
     */
    public static boolean checkCoarseLocationPermission(Activity activity) {

        // Read before the null check; with a null activity this is false, because
        // checkSelfPermission reports denied.
        boolean hasCoarseLocationPermission = hasPermission(activity, COARSE_LOCATION_PERMISSION);
        CameraLogHelper.logDebugWithFlag("has coarse location permission : ", hasCoarseLocationPermission, TAG);
        if (activity == null) {
            return hasCoarseLocationPermission;
        }
        // The secure "gps_switch" setting and the "location_extension" preference mirror each
        // other; the steps below keep them in step in both directions.
        String locationExtensionStatus = Settings.Secure.getString(activity.getContentResolver(), "gps_switch");
        Log.debug(TAG,"locationExtensionStatus = "+locationExtensionStatus);
        // An empty setting is seeded from the saved preference, default "off", so the comparisons
        // below always have a value.
        if (StringUtil.isEmptyString(locationExtensionStatus)) {
            locationExtensionStatus = PreferencesUtil.readString("persist_forever",
                    "location_extension", "off");
            SecurityUtil.putSetting(activity, "gps_switch", locationExtensionStatus);
            Log.debug(TAG,"gps_switch update");
        }
        // Without coarse permission an "on" switch is forced to "off" in both stores, and the
        // fine-location reject time is cleared.
        if (!hasCoarseLocationPermission) {
            if (!"on".equals(locationExtensionStatus)) {
                return hasCoarseLocationPermission;
            }
            PreferencesUtil.writeString("persist_forever", "location_extension", "off");
            SecurityUtil.putSetting(activity, "gps_switch", "off");
            PreferencesUtil.writeString(
                    "persist_never_restore", "last_reject_fine_location_time", "");
        } else {
            // With permission, a setting changed outside the app is copied into the preference, so
            // the setting wins.
            String savedLocationExAllowStatus = PreferencesUtil.readString("persist_forever",
                    "location_extension", "off");
            if (locationExtensionStatus == null || locationExtensionStatus.equals(savedLocationExAllowStatus)) {
                return hasCoarseLocationPermission;
            }
            PreferencesUtil.writeString("persist_forever", "location_extension",
                    locationExtensionStatus);
            Log.debug(TAG,"gps_switch synchronization");

        }
        // The result is always the permission state; the sync above never changes it.
        return hasCoarseLocationPermission;
    }

    /**
     * Checks the Android S new location permission.
     *
     * @param activity current camera2 activity
     */
    public static void checkFineLocationPermission(Activity activity) {
        // check permission if Build version is S;
        if (!isVersionOfS()) {
            // Below S there is no separate fine-location grant, so nothing is asked.
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("Build.VERSION.SDK_INT = "), Build.VERSION.SDK_INT,TAG);
            return;
        }

        if (activity == null) {
            return;
        }

        // Without the coarse location permission, reset the location extension state
        // and skip the fine location request.
        if (!checkCoarseLocationPermission(activity)) {
            // Repeats the reset done in checkCoarseLocationPermission, so the stores are "off" on
            // every path without coarse permission.
            PreferencesUtil.writeString("persist_forever", "location_extension", "off");
            SecurityUtil.putSetting(activity, "gps_switch", "off");
            PreferencesUtil.writeString("persist_never_restore", "last_reject_fine_location_time", "");
            Log.debug(TAG,"do not have the coarse location permission, do not need to apply for the fine location.");
            return;
        }

        // Only reached with coarse permission, so this decides between approximate and precise
        // location.
        boolean hasFineLocationPermission = hasPermission(activity, FINE_LOCATION_PERMISSION);
        Log.debug(TAG,"has fine location permission : " + hasFineLocationPermission);
        String lastRejectTime = PreferencesUtil.readString("persist_never_restore",
                "last_reject_fine_location_time", "");
        // clear the recorded reject time once the fine location permission is granted
        if (hasFineLocationPermission && !StringUtil.isEmptyString(lastRejectTime)) {
            PreferencesUtil.writeString("persist_never_restore", "last_reject_fine_location_time", "");
            Log.debug(TAG,"have the fine location permission.");
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // An empty or unparsable time is expected to give 0, making the gap below large enough to
        // ask at once.
        long lastPermissionRejectTime = SecurityUtil.parseLong(lastRejectTime);
        Log.info(TAG,"currentTimeMillis = " + currentTimeMillis + "; lastRejectTime = " + lastPermissionRejectTime);
        // ask again only when at least 30 days have passed since the last rejection
        if (!hasFineLocationPermission && (currentTimeMillis - lastPermissionRejectTime
                >= 2592000000L)) {

            // Off Huawei products this is always true, so the system dialog is used instead of the
            // guide dialog.
            boolean shouldShowRequestPermissionRationale =
                    shouldShowRequestPermissionRationale(activity, FINE_LOCATION_PERMISSION);
            String[] permissionsNeedRequest = { FINE_LOCATION_PERMISSION };
            if (shouldShowRequestPermissionRationale) {
                requestPermissions(activity, permissionsNeedRequest, LOCATION_PERMISSION_REQUEST_CODE);
                return;
            }

            // When the system will not show its dialog again, a guide dialog leads the user
            // elsewhere; nothing is shown if none is created.
            Optional<PermissionDialog> guideFineLocationDialog = PermissionAdapter.getGuideToSettingsDialog(
                    permissionsNeedRequest, activity, 10, null);
            if (guideFineLocationDialog.isPresent()) {
                // Report that the fine location guide dialog is shown
                Log.info(TAG,"show guide fine location dialog");
                ReporterWrap.reportRquestFineLocationAfterSVersion(String.valueOf(1));
                guideFineLocationDialog.get().show();
            }
        }
    }

    /**
     * Check whether have the permission.
     *
     * @param activity current camera2 activity
     * @param permission permission type for check
     * @return {@link PackageManager#PERMISSION_GRANTED} if you have the permission, or
     *     {@link PackageManager#PERMISSION_DENIED} if you do not
     */
    public static int checkSelfPermission(Activity activity, String permission) {
        // A null activity or permission counts as denied rather than throwing.
        if (activity == null) {
            Log.error(TAG,"checkSelfPermission, activity is null");
            return PackageManager.PERMISSION_DENIED;
        } else if (permission == null) {
            Log.error(TAG,"checkSelfPermission, permission is null");
            return PackageManager.PERMISSION_DENIED;
        }

        // Any result other than granted collapses to PERMISSION_DENIED.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * Returns the core permissions.
     *
     * @return the core permissions, it will return a new or previously created one.
     */
    public static String[] getCorePermissions() {
        // A clone, so callers cannot change the shared array.
        return CORE_PERMISSIONS_VERSION.clone();
    }

    /**
     * Returns whether the core permission GRANTED.
     *
     * @param activity current camera2 activity
     * @return {@code true} if the permission GRANTED, or {@code false}.
     */
    public static boolean hasPermission(Activity activity) {
        if (activity == null) {
            Log.error(TAG,"hasPermission, activity is null");
            return false;
        }

        // Stops at the first missing permission; the trace is ended on both return paths.
        Log log = Log.beginTrace(TAG,"hasPermission");
        String[] corePermissions = getCorePermissions();
        for (String s : corePermissions) {
            if (checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                log.end();
                return false;
            }
        }
        log.end();
        return true;
    }

    /**
     * Returns whether the permission GRANTED.
     *
     * @param activity current camera2 activity
     * @param permission permission type for check
     * @return {@code true} if the permission GRANTED, or {@code false}.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the platform is Android S (API 31) or later.
     *
     * @return true if Build.VERSION.SDK_INT is 31 or higher
     */
    public static boolean isVersionOfS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Whether the S version of Android platform contains exact positioning permissions.
     *
     * @param permissions The permissions on the Android platform
     * @return true if Build.VERSION is S or later and contains exact positioning permissions
     */
    public static boolean isVersionOfSAndContainsFineLocation(String[] permissions) {
        // Matches on the joined text of the array, so a null array gives "null" and returns false.
        return isVersionOfS() && Arrays.toString(permissions).contains(FINE_LOCATION_PERMISSION);
    }

    /**
     * Opens location extension.
     * @param context the current application context
     */
    public static void openLocationExtension(Context context) {
        Log.debug(TAG,"runmode : " + CustomConfigurationUtil.getRunmode());
        if (context == null) {
            return;
        }
        // Only the "normal" run mode turns location on; every other mode forces both stores to
        // "off".
        if ("normal".equals(CustomConfigurationUtil.getRunmode())) {
            PreferencesUtil.writeString("persist_forever",
                    "location_extension", "on");
            SecurityUtil.putSetting(context, "gps_switch",
                    "on");
            Log.debug(TAG,"open location");
            LocationUtil.openLocationAccess(context);
        } else {
            PreferencesUtil.writeString("persist_forever",
                    "location_extension", "off");
            SecurityUtil.putSetting(context, "gps_switch",
                    "off");
        }
    }

    /**
     * Record the fine location permission result when the Android version is S or later
     * @param permissions The permissions on the Android platform
     * @param grantResults The permission request authorization result on the Android platform
     */
    public static void recordFineLocationPermissionRequestStatus(String[] permissions, int[] grantResults) {
        // Empty or null results, such as from a cancelled request, change nothing.
        if (permissions == null || grantResults == null || permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (!isVersionOfSAndContainsFineLocation(permissions)) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Walks by index, so grantResults must be at least as long as permissions.
            if (!FINE_LOCATION_PERMISSION.equals(permissions[i])) {
                continue;
            }
            // A denial stores the current time to start the 30-day wait; a grant clears it.
            PreferencesUtil.writeString("persist_never_restore",
                    "last_reject_fine_location_time", ((grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            ? String.valueOf(System.currentTimeMillis()) : ""));

            // Report the rejection of precise positioning and precise positioning grants
            ReporterWrap.reportRquestFineLocationResult(String.valueOf(0),
                    ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "on" : "off"));
        }
    }

    /**
     * Record the last reject time for the fine location permission.
     * @param lastRejectTime The last reject time for the fine location permission
     */
    public static void recordLastRejectTimeForFineLocation(String lastRejectTime) {
        // Report the fine location result, then store the reject time
        String gpsSwitchSetting = (StringUtil.isEmptyString(lastRejectTime)) ? "on" : "off";
        // An empty reject time means granted, reported as "on"; any time means "off".
        ReporterWrap.reportRquestFineLocationResult(String.valueOf(1),
                gpsSwitchSetting);
        PreferencesUtil.writeString("persist_never_restore",
                "last_reject_fine_location_time", lastRejectTime);
    }

    /**
     * Request permission exception handing.
     * @param activity Current Activity
     * @param permissions Permissions to settings
     * @param requestCode Request code
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        try {
            Log.debug(TAG,"permission requestPermissions=" + Arrays.toString(permissions));
            if (isVersionOfSAndContainsFineLocation(permissions)) {
                // Report that the fine location request dialog is shown.
                ReporterWrap.reportRquestFineLocationAfterSVersion(String.valueOf(0));
            }
            // Failures are logged and swallowed, so a failed request does not reach the caller.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e,new StringBuilder("requestPermissions IllegalArgumentException="),TAG);
        } catch (Exception e) {
            CameraLogHelper.logException(e,new StringBuilder("requestPermissions Exception="),TAG);
        }
    }

    /**
     * Get if request permission result will return whether the request permission is authorized or not.
     * @param activity Current Activity
     * @param requestPermission The request permission
     * @return true if camera in other No Huawei application or activity is null
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String requestPermission) {
        // Returns true when the activity is null, sending checkFineLocationPermission to
        // requestPermissions, which logs the failure.
        if (!CustomConfigurationUtil.isHuaweiProduct() || activity == null) {
            return true;
        }
        return activity.shouldShowRequestPermissionRationale(requestPermission);
    }

}
