package app.shortcut;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;

import java.util.Objects;

/**
 * util of Super Privacy Feature
 *
 */
public final class SuperPrivacyUtil {
    /**
     * Static state below is shared by every caller in the process, so the flag outlives any single
     * activity.
     */
    private static final String TAG = "SuperPrivacyUtil";

    // Whether super privacy needs to be disabled and the dialog shown.
    private static boolean isNeedDisableSuperPrivacyAndShowDialog;

    /**
     * disable Camera & Recording Manager Super Privacy and popUp dialog
     *
     * @param context the context to use
     */
    public static void disableSuperPrivacyAndShowDialog(Context context) {
        if (context == null) {
            Log.info(TAG, "disableSuperPrivacyAndShowDialog: context is null!");
            return;
        }
        // Support is checked before effect so a device without both sensor toggles never reaches
        // the permission manager.
        if (!isSupportSuperPrivacy(context)) {
            Log.info(TAG, "super privacy not supported, just return");
            return;
        }
        if (!isSuperPrivacyInEffect()) {
            Log.info(TAG, "disableSuperPrivacyAndShowDialog: super privacy is not in effect, just return");
            return;
        }
        Log.info(TAG, "disableSuperPrivacyAndShowDialog: super privacy is in effect, gonna close it");
        // A mode of 0 under the key "SUPER_PRIVACY" is what is written to switch the feature off.
        Bundle bundleOfDisable = new Bundle();
        bundleOfDisable.putInt("SUPER_PRIVACY", 0);
        // On Hisi builds the permission manager is not called at all, but the dialog is still
        // shown.
        if (!AppUtil.isHisiVersion()) {
            int userId = ActivityManagerEx.getCurrentUser();
            Log.info(TAG, "uid={}, userId={}", android.os.Process.myUid(), userId);
            // The permission manager is reached by reflection; if getInstance yields null the
            // disable step is skipped silently.
            ReflectClass cls = new ReflectClass("com.huawei.securitycenter.HwPermissionManager");
            Object instance = cls.invokeS("getInstance");
            if (instance != null) {
                cls.invoke(instance, "setAccessPrivacyMode", userId, bundleOfDisable);
            }
        }
        // The dialog is built with the app dialog theme; its only button is the negative one,
        // handled by SuperPrivacyClickListener.
        AlertDialog dialog = new AlertDialog.Builder(context, UiUtil.getDialogTheme(context))
                .setTitle(2131886692)
                .setMessage(2131886690)
                .setNegativeButton(2131886691, new SuperPrivacyClickListener())
                .create();
        // Not cancelable, so back or outside taps cannot dismiss it without going through the
        // listener.
        dialog.setCancelable(false);
        dialog.show();
        // All the super privacy issues are handle, so make this flag false.
        setNeedDisableAndShowDialog(false);
    }

    /**
     * Checks whether both camera and microphone privacy toggles are supported
     *
     * @param context the context to use
     * @return if super privacy is supported
     */
    private static boolean isSupportSuperPrivacy(Context context) {
        // Both toggles are queried reflectively; a null result from either call means unsupported.
        ReflectClass sensorPrivacyManager = new ReflectClass("com.huawei.android.hardware.SensorPrivacyManagerEx");
        Object instance = sensorPrivacyManager.invokeCtor(new Class[]{Context.class}, new Object[]{context});
        Object isSupportCameraPrivacy = sensorPrivacyManager.invoke(instance, "supportsSensorToggle",
                ReflectClass.getIntStaticFieldValue(sensorPrivacyManager.getClazz(), "CAMERA"));
        Object isSupportMicrophonePrivacy = sensorPrivacyManager.invoke(instance, "supportsSensorToggle",
                ReflectClass.getIntStaticFieldValue(sensorPrivacyManager.getClazz(), "MICROPHONE"));
        if (isSupportCameraPrivacy == null || isSupportMicrophonePrivacy == null) {
            Log.info(TAG, "isSupportSuperPrivacy: isSupportCameraPrivacy/isSupportMicrophonePrivacy is null");
            return false;
        }
        // Support needs both camera and microphone toggles; one alone returns false.
        return (Boolean) isSupportCameraPrivacy && (Boolean) isSupportMicrophonePrivacy;
    }

    /**
     * Get current status of super privacy
     * @return super privacy mode in HwPermManager
     */
    public static int getAccessPrivacyMode() {
        // -1 means the mode could not be read: Hisi build, no manager instance, or a null reply.
        if (AppUtil.isHisiVersion()) {
            return -1;
        }
        int userId = ActivityManagerEx.getCurrentUser();
        ReflectClass clazz = new ReflectClass("com.huawei.securitycenter.HwPermissionManager");
        Object instance = clazz.invokeS("getInstance");
        if (instance == null) {
            Log.info(TAG, "getAccessPrivacyMode: hwPermissionManager is null");
            return -1;
        }
        Object superPrivacyMode = clazz.invoke(instance, "getAccessPrivacyMode", userId, "SUPER_PRIVACY");
        return superPrivacyMode != null ? (int) superPrivacyMode : -1;
    }

    /**
     * get the privacy status, no matter it is in effect or not
     *
     * @param context to get mode value
     * @return the SuperPrivacy mode value
     */
    private static int getSuperPrivacyModeValue(Context context) {
        int returnVal = 0;
        if (context == null) {
            return returnVal;
        }
        // The global setting is read first; only when it is 0 is the permission manager consulted.
        returnVal = Settings.Global.getInt(context.getContentResolver(), "super_privacymode_enabled", 0);
        Log.info(TAG, "getSuperPrivacyModeValue: Settings.Global.getInt = {}", returnVal);
        if (returnVal == 0) {
            int accessPrivacyMode = getAccessPrivacyMode();
            Log.info(TAG, "getSuperPrivacyModeValue: getAccessPrivacyMode = {}", accessPrivacyMode);
            // if super privacy feature not support, return 0, else return real mode value.
            returnVal = accessPrivacyMode == -1 ? returnVal : accessPrivacyMode;
        }
        return returnVal;
    }

    /**
     * is SuperPrivacy setting ON
     *
     * @return if SuperPrivacy mode is enabled
     */
    public static boolean isSuperPrivacyEnabled() {
        int returnVal = getSuperPrivacyModeValue(AppUtil.getContext());
        // Only mode 2 counts as enabled; mode 1 does not.
        return returnVal == 2;
    }

    /**
     * get if SuperPrivacy is in effect
     *
     * @return if SuperPrivacy mode is in effect
     */
    public static boolean isSuperPrivacyInEffect() {
        int superPrivacyMode = getAccessPrivacyMode();
        // Mode 2 is always in effect; mode 1 counts only on a Bali fold screen in full display.
        boolean isSuperPrivacyInEffect = superPrivacyMode == 2
                || (ViewAnimUtil.isBaliFoldScreenDisplay()
                && superPrivacyMode == 1);
        Log.info(TAG, "isSuperPrivacyInEffect: isSuperPrivacyInEffect = {}, superPrivacyMode = {}",
                isSuperPrivacyInEffect, superPrivacyMode);
        return isSuperPrivacyInEffect;
    }

    /**
     * Super privacy ON or not
     *
     * @param context to get mode value
     * @return is privacy mode on
     */
    public static boolean isSuperPrivacyOn(@NonNull Context context) {
        // Boxed so Objects.equals can compare it; unboxing below cannot hit null since the value
        // comes from an int.
        Integer superPrivacyMode = getSuperPrivacyModeValue(context);
        // if mode value is 0, try to query secure setting
        if (Objects.equals(superPrivacyMode, 0)) {
            // Secure settings are a last fallback, read only when both global and manager gave 0.
            superPrivacyMode = Settings.Secure.getInt(context.getContentResolver(),
                    "super_privacymode_enabled", 0);
        }
        // Unlike isSuperPrivacyEnabled, modes 1 and 2 both count as on here.
        return superPrivacyMode == 1
                || superPrivacyMode == 2;
    }

    /**
     * Check does need disable Super Privacy mode and show dialog
     *
     * @return need disable Super Privacy Mode
     */
    public static boolean isNeedDisableAndShowDialog() {
        return isNeedDisableSuperPrivacyAndShowDialog;
    }

    /**
     * Set whether super privacy needs to be disabled and the dialog shown
     * @param isNeedDisable new flag value
     */
    public static void setNeedDisableAndShowDialog(boolean isNeedDisable) {
        Log.info(TAG, "setIsNeedDisableSuperPrivacyAndShowDialog: {}", isNeedDisable);
        SuperPrivacyUtil.isNeedDisableSuperPrivacyAndShowDialog = isNeedDisable;
    }
}
