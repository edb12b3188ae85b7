package com.huawei.camera2.function.externalflash;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.plugin.library.PluginLibraryUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Answers whether the external flash can be used, combining configuration, the plugin library,
 * entry type, bonded devices and mode.
 */
public class RenrirelState {
    public static final String EXTERNAL_FLASH_LIB = "ExternalFlashLib";

    private static final String TAG = "RenrirelState";

    /**
     * This stays null on devices without Bluetooth, and hasRenrirelBonded then returns false.
     */
    private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private static final List<String> SUPPORTS_MODES = Arrays.asList("com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.SmartBeautyMode", "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.prophoto.ProPhotoMode");

    private ExternalFlashListener renrirelFlashKt;

    private FunctionEnvironmentInterface env;

    private String currentFlashValue() {
        if (env != null) {
            // get feature.value
            return env.getUiService().getFeatureValue(FeatureId.RENRIREL_FLASH, null);
        }
        return null;
    }

    /**
     * True only if Bluetooth is on and at least one bonded device passes isBondedRenrirelDevice.
     */
    private static boolean hasRenrirelBonded() {
        if (bluetoothAdapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }
        Set<BluetoothDevice> bluetoothDevices;
        try {
            bluetoothDevices = bluetoothAdapter.getBondedDevices();
        } catch (SecurityException e) {
            Log.error(TAG, "permission error: no bluetooth permission");
            return false;
        }
        if (bluetoothDevices == null || bluetoothDevices.size() <= 0) {
            return false;
        }
        for (BluetoothDevice device : bluetoothDevices) {
            if (ExternalFlashUtil.isBondedRenrirelDevice(device)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEntryMainNormal(Activity activity) {
        if (ActivityUtil.isEntryMainNormal(activity)) {
            return true;
        }
        return false;
    }

    /**
     * Initialize the environment and interface connection between renrirel.
     *
     * @param fei              the environment
     * @param connectionProfto the connection interface
     */
    public void initEnvironment(FunctionEnvironmentInterface fei, ExternalFlashListener connectionProfto) {
        this.env = fei;
        this.renrirelFlashKt = connectionProfto;
    }

    /**
     * check whether the current mode support to Renrirel flash feature.
     *
     * @param modeName the current mode name
     * @return true if support renrirel flash else false
     */
    public boolean isCurrentModeSupportRenrirelFlash(String modeName) {
        if (TextUtils.isEmpty(modeName)) {
            return false;
        }
        // Live photo is supported only when the enhance or best-moment capability exists.
        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(modeName)
                && CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()) {
            return true;
        }
        return SUPPORTS_MODES.contains(modeName);
    }

    /**
     * check current mode support and use Renrirel.
     *
     * @return true if current mode support and connect Renrirel
     */
    public boolean isCurrentModeUsingExternalFlash() {
        // With no environment yet, this answers true so connect and disconnect callbacks are not
        // filtered out before initialisation.
        if (env == null) {
            return true;
        }
        if (!isCurrentModeSupportRenrirelFlash(env.getModeName())) {
            return false;
        }
        return isRenrirelConnected(env);
    }

    /**
     * within some conditions to check whether it can use renrirel.
     *
     * @param env the environment
     * @return true if renrirel can be used else false
     */
    public boolean isRenrirelAvailable(FunctionEnvironmentInterface env) {
        // check the external flash is supported by configuration
        if (!CustomConfigurationUtil.isExternalFlashSupported()) {
            return false;
        }
        if (env == null) {
            return false;
        }
        // check library exist
        if (!PluginLibraryUtil.isLibraryExist(EXTERNAL_FLASH_LIB)) {
            return false;
        }
        // Side effect: a successful early check replaces the stored env, which later
        // currentFlashValue calls read.
        this.env = env;
        // check entrance Activity and bluetooth paired
        Context context = env.getContext();
        if ((context instanceof Activity) && !isEntryMainNormal((Activity) context)) {
            return false;
        }
        return hasRenrirelBonded();
    }

    /**
     * check Renrirel is connected.
     *
     * @param env the environment
     * @return true if renrirel connected else false
     */
    public boolean isRenrirelConnected(FunctionEnvironmentInterface env) {
        if (env == null) {
            return false;
        }
        if (renrirelFlashKt == null) {
            return false;
        }
        // The availability check runs first, so a disabled or unpaired adapter reports
        // disconnected whatever the library state is.
        return isRenrirelAvailable(env) && renrirelFlashKt.getConnectState();
    }

    /**
     * sure it is using Renrirel.
     *
     * @param activity the app Activity
     * @return true if current mode is using Renrirel capture.
     */
    public boolean isUsingRenrirelCapture(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!isEntryMainNormal(activity)) {
            return false;
        }
        String flashValue = currentFlashValue();
        // check the RENRIREL_FLASH Feature
        if (flashValue == null) {
            return false;
        }
        // check supports value
        if (!"on".equals(flashValue) && !"modeling".equals(flashValue)) {
            return false;
        }
        // Check Renrirel using
        return isCurrentModeUsingExternalFlash();
    }
}
