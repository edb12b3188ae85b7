/*
 * Handles runtime permissions for the camera module along two tracks. The core track checks a
 * fixed permission set and requests it with code 1. On a full grant it parses smart-assistant and
 * voice-assistant launch intents; on a denial it shows a guide-to-settings dialog. The nested
 * PermissionService implementation lets clients request any permissions or settings guidance under
 * increasing request codes. It stores their callbacks in maps that the result handlers look up.
 * Before Android 6.0 both hasPermission checks report granted, and both permission-request paths
 * return without asking.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.ArrayMap;

import com.huawei.camera.controller.permission.PermissionAdapter;
import com.huawei.camera.controller.permission.PermissionDialog;
import com.huawei.camera.controller.permission.SecureCameraPermissionInfoDialog;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.controller.CameraApi2ModuleBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ApiHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.util.SmartAssistantInterfaceUtil;

/**
 * <br> <b>public abstract class PermissionActivityBaseApi extends
 * {@link CameraApi2ModuleBase}</b> </br>
 * <p>
 * <code>PermissionActivityBaseApi</code> object responsible for handling
 * cameraApi2 base class permissions.
 * </p>
 */
public abstract class PermissionActivityBaseApi extends CameraApi2ModuleBase {
    private static final String TAG = "OSGI_NCAM_" + PermissionActivityBaseApi.class
            .getSimpleName();
    /**
     * Permission to apply for starting the camera.
     * <b>Value</b> is int 1.
     */
    private static final int TYPE_REQUEST_CORE_PERMISSIONS = 1;
    /** Apply permissions for guiding settings. */
    private static final int TYPE_REQUEST_PERMISSION_GUIDE_TO_SETTINGS = 10;
    /**
     * The pre-Q set also includes external storage read and write; the Q set asks only for camera
     * and microphone.
     */
    private static final String[] corePermissionsPreQVersion = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO,
    };
    private static final String[] corePermissionQVersion = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Chosen once at class load; every core check, request and settings guide in this class uses
     * this array.
     */
    private static String[] corePermissions = ApiHelper.HAS_Q_VERSION_MEDIA_COLUMNS_IS_PENDING ? corePermissionQVersion : corePermissionsPreQVersion;
    /**
     * Blocks a second core request while one is pending; only onCorePermissionsGranted clears it,
     * so after a denial it stays true.
     */
    private boolean isRequestCorePermissions = false;
    /**
     * Client callbacks keyed by the codes from RealPermissionServiceImp.requestPermissions;
     * entries stay in the map after their result is delivered.
     */
    private ArrayMap<Integer, PermissionService.Callback> requestCallbackMap = new ArrayMap<>();
    /**
     * Client callbacks keyed by guide-to-settings codes; each one is removed once its activity
     * result arrives.
     */
    private ArrayMap<Integer, PermissionService.Callback> requestPermissionGuideToSettingsCallbackMap = new ArrayMap<>();
    /**
     * The dialog that guides the user to the settings after the core permissions were denied.
     */
    private PermissionDialog corePermissionInfoDialog;

    /**
     * <br> <b>public PermissionActivityBaseApi (Activity content)</b> </br>
     * <p>
     * Constructor <code>PermissionActivityBaseApi</code> object.
     * </p>
     */
    public PermissionActivityBaseApi(Activity content) {
        super(content);
    }

    /**
     * Returns false as soon as one core permission is missing; for example, camera granted but
     * RECORD_AUDIO denied gives false.
     */
    protected boolean hasPermission() {
        boolean hasPermission = true;

        // Special handling with version of Android < 6.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i(TAG, "hasPermission android version < 23, return : " + Build.VERSION.SDK_INT);
            return hasPermission;
        }

        // Get the permission state. Any one permission is denied will return false
        for (String permission : corePermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }

        return hasPermission;
    }

    /**
     * <b>public int checkSelfPermission(String permission)</b>
     * <p>
     * Gets whether to authenticate the permission.
     * </p>
     *
     * @param permission Permission content
     * @return Permission state Currently supported permission states are:
     * Manifest.permission.CAMERA
     * Manifest.permission.READ_EXTERNAL_STORAGE
     * Manifest.permission.WRITE_EXTERNAL_STORAGE
     * Manifest.permission.RECORD_AUDIO
     */
    public int checkSelfPermission(String permission) {
        // Folds any result other than granted into PERMISSION_DENIED, so callers only ever see
        // these two values.
        return ContextCompat.checkSelfPermission(getContent(), permission) == PackageManager.PERMISSION_GRANTED
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    /**
     * <b>protected void requestPermission(int requestCode)</b>
     * <p>
     * To apply for permission.
     * </p>
     *
     * @param requestCode Applying for a permission identifier
     */
    protected void requestPermission(int requestCode) {
        // Special handling with version of Android < 6.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i(TAG, "requestPermission android version < 23, return : " + Build.VERSION.SDK_INT);
            return;
        }

        // Request permission
        PermissionAdapter.requestPermissions(corePermissions, getContent(), requestCode);
    }

    /**
     * Notify the user the App does not have permission, and finish activity.
     */
    void notifyUserNoPermissionAndFinish() {
        // The array keeps the core length and granted slots stay null; on Q, with camera granted
        // and audio denied, it holds {null, RECORD_AUDIO}, and the dialog receives it with the
        // gap.
        String[] noPermissions = new String[corePermissions.length];
        for (int i = 0; i < noPermissions.length; ++i) {
            if (checkSelfPermission(corePermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                noPermissions[i] = corePermissions[i];
            }
        }
        SecureCameraPermissionInfoDialog dialog = new SecureCameraPermissionInfoDialog(this
                .getContent(), noPermissions);
        dialog.show();
    }

    protected void onCorePermissionsGranted() {
        isRequestCorePermissions = false;
    }

    /**
     * Order matters: already granted wins. In secure camera mode no new request is made and the
     * info dialog is shown instead. Otherwise a request is sent only if none is pending.
     */
    protected void requestCorePermissions() {
        if (hasPermission()) {
            onCorePermissionsGranted();
        } else if (isSecureCamera) {
            // If in secure mode, don't request permission again
            notifyUserNoPermissionAndFinish();
        } else if (!isRequestCorePermissions) {
            isRequestCorePermissions = true;
            requestPermission(TYPE_REQUEST_CORE_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Only code 1 gets core handling; every code, code 1 included, then goes on to
        // notifyPermissionResult.
        if (requestCode == TYPE_REQUEST_CORE_PERMISSIONS) {
            // No permission
            if (permissions == null || grantResults == null
                    || grantResults.length == 0
                    || permissions.length == 0) {
                // A null or empty result, as Android delivers when the request is interrupted,
                // triggers a new core request rather than being treated as a denial.
                Log.e(TAG, "onRequestPermissionsResult get null result");
                requestPermission(TYPE_REQUEST_CORE_PERMISSIONS);
                return;
            }
            Log.i(TAG, "onRequestPermissionsResult counts: "
                    + permissions.length + ":" + grantResults.length);

            // Counts as granted only if every entry is granted; for example, {GRANTED, DENIED}
            // gives false.
            boolean granted = getPermissionGrantResult(grantResults);

            if (granted) {
                onCorePermissionsGranted();
                // Parse photo clip mode intent.
                if (ActivityUtil.isCalledFromSmartAssistantInterface(getSafeIntent())) {
                    SmartAssistantInterfaceUtil.getSmartAssistantMode(getSafeIntent());
                }
                // Parse voice assistant intent
                if (HwVoiceAssistantManager.isCalledFromHwVoiceAssistant(getSafeIntent())) {
                    HwVoiceAssistantManager.instance().parseCaptureIntent(getSafeIntent());
                }
            } else {
                // The dialog is kept so that hidePermissionDialog can hide it later; an empty
                // Optional leaves the field null.
                corePermissionInfoDialog = PermissionAdapter.guideToSettings(corePermissions, getContent()).orElse(null);
            }
        }
        // Notify permission result.
        notifyPermissionResult(requestCode, permissions, grantResults);
    }

    private boolean getPermissionGrantResult(final int[] grantResults) {
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PermissionChecker.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    /**
     * Core code 1 never has an entry here, because client codes start at 3, so the core result
     * reaches no client callback.
     */
    private void notifyPermissionResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Notify the client of the request permission result.
        PermissionService.Callback requestCallback = requestCallbackMap.get(requestCode);
        if (requestCallback != null) {
            requestCallback.onPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * Decides the routing in onActivityResult: any code with a stored settings callback is treated
     * as a client request before the switch is reached.
     */
    private boolean isRequestCodeOfPermissionNotCore(int requestCode) {
        return requestPermissionGuideToSettingsCallbackMap != null
                && requestPermissionGuideToSettingsCallbackMap.containsKey(requestCode);
    }

    /**
     * The resultCode is ignored; the callback is only told that the user returned from settings.
     */
    private void notifyPermissionResultFromSettings(int requestCode, int resultCode) {
        PermissionService.Callback requestCallback = requestPermissionGuideToSettingsCallbackMap
                .get(requestCode);
        if (requestCallback != null) {
            requestCallback.onPermissionsResultFromSettings();
        }
        // Remove the callback in the map after called
        requestPermissionGuideToSettingsCallbackMap.remove(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isRequestCodeOfPermissionNotCore(requestCode)) {
            notifyPermissionResultFromSettings(requestCode, resultCode);
        } else {
            switch (requestCode) {
                // Code 10 is the return from the core settings guide. The permissions are checked
                // again because the activity result carries no grant state. If they are still
                // missing, the activity is finished.
                case TYPE_REQUEST_PERMISSION_GUIDE_TO_SETTINGS:
                    // Check whether the authority is granted
                    if (hasPermission()) {
                        onCorePermissionsGranted();
                        // Parse photo clip mode intent.
                        if (ActivityUtil.isCalledFromSmartAssistantInterface(getSafeIntent())) {
                            SmartAssistantInterfaceUtil.getSmartAssistantMode(getSafeIntent());
                        }
                        // Parse voice assistant intent.
                        if (HwVoiceAssistantManager.isCalledFromHwVoiceAssistant(getSafeIntent())) {
                            HwVoiceAssistantManager.instance().parseCaptureIntent(getSafeIntent());
                        }
                    } else {
                        // If there is no permission, it will exit directly
                        getContent().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implementation of permission service.
     */
    protected class RealPermissionServiceImp implements PermissionService {

        /**
         * Incremented before each use, so the first client request uses code 3, clear of core code
         * 1.
         */
        private int requestCode = 2;
        /**
         * Incremented before each use, so the first settings request uses code 10001, clear of
         * core code 10.
         */
        private int guideToSettingsCode = 10000;

        @Override
        public boolean hasPermission(String permission) {
            // Stays true on devices before Android 6.0, so every permission reads as granted
            // there.
            boolean granted = true;

            // Special handling with version of Android < 6.0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i(TAG, "hasPermission android version < 23, return : "
                        + Build.VERSION.SDK_INT);
            } else {
                granted = ContextCompat.checkSelfPermission(PermissionActivityBaseApi.this.getContent(), permission)
                        == PackageManager.PERMISSION_GRANTED;
            }

            return granted;
        }

        @Override
        public void requestPermissions(String[] permissions, Callback callback) {
            // Special handling with version of Android < 6.0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i(TAG, "requestPermission android version < 23, return : "
                        + Build.VERSION.SDK_INT);
                return;
            }

            // The incoming permission is applied
            requestCode++;
            // The callback is stored before the request is made, so a result that arrives later
            // finds it under the same code.
            if (requestCallbackMap != null) {
                Log.d(TAG, "requestPermission requestCode:" + requestCode);
                requestCallbackMap.put(requestCode, callback);
            }
            // Any exception from the request is logged and swallowed, and the stored callback
            // remains in the map.
            try {
                ActivityCompat.requestPermissions(PermissionActivityBaseApi.this.getContent(), permissions, requestCode);
            } catch (Exception exception) {
                Log.e(TAG, "requestPermissions Exception=" + exception.toString());
            }
        }

        @Override
        public boolean shouldShowRequestPermissionRationale(String permission) {
            return PermissionUtil.shouldShowRequestPermissionRationale(PermissionActivityBaseApi.this.getContent(), permission);
        }

        @Override
        public void guideToSettings(String[] permission, Callback callback) {
            // Unlike requestPermissions, this path has no Android version check and runs on every
            // version.
            guideToSettingsCode++;
            // The incoming permission is applied
            if (PermissionActivityBaseApi.this.requestPermissionGuideToSettingsCallbackMap != null) {
                Log.d(TAG, "requestPermission guideToSettingsCode:" + guideToSettingsCode);
                PermissionActivityBaseApi.this.requestPermissionGuideToSettingsCallbackMap.put(guideToSettingsCode, callback);
            }
            PermissionAdapter.guideToSettings(permission, PermissionActivityBaseApi.this.getContent(), guideToSettingsCode);
        }

        @Override
        public void hidePermissionDialog() {
            // Hides only the core denial dialog; the guideToSettings method here does not keep the
            // dialog it opens.
            if (corePermissionInfoDialog != null) {
                corePermissionInfoDialog.hide();
            }
        }
    }
}
