package com.huawei.camera2.api.plugin.function.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Map;

/**
 * default implementation of {@link FunctionInterface},
 * functions that only need some of its methods can extend this class
 */
public abstract class FunctionBase implements FunctionInterface {

    /**
     * True when this function's feature is listed in the environment's only-persist features; set
     * in attach.
     */
    protected boolean isOnlyPersistStatus = false;

    /**
     * environment of the function
     */
    public FunctionEnvironmentInterface env;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        this.env = environment;
        // Needs env set here, so initEnv alone leaves the flag at its previous value.
        isOnlyPersistStatus = env.getOnlyPersistFeatures().contains(getFeatureId());
    }

    /**
     * cancel attach the function after it quits, need to override if need operation (set to null...)
     *
     * @param forever true forever, or only hide.
     */
    @Override
    public void detach(boolean forever) {
    }

    /**
     * get function value, push the value to UI
     *
     * @param paramObj the ConflictParamInterface
     * @return the string of value
     */
    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface paramObj) {
        // The defaults return null, meaning "nothing to report"; subclasses override what they
        // need.
        return null;
    }

    /**
     * get function AdditionalController, if the function need to affect other functions.
     *
     * @param value the string of value
     * @return map of the feature and ConflictParamInterface
     */
    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return null;
    }

    /**
     * get startup UiElementInterface
     *
     * @param context the context
     * @return the UiElementInterface
     */
    @Override
    @Nullable
    public UiElementInterface getStartupUiElements(@NonNull Context context) {
        return null;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // default
        return null;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return null;
    }

    /**
     * save function environment
     *
     * @param environment the environment of the functionbase
     */
    @Override
    public void initEnv(@NonNull FunctionEnvironmentInterface environment) {
        // Unlike attach, this does not recompute isOnlyPersistStatus.
        this.env = environment;
    }

    /**
     * function should determined available or not, by the environment
     *
     * @param environment the environment of the functionbase
     * @return true if available
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return true;
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        return true;
    }

    /**
     * notify the menu configuration service that the configuration has been changed
     *
     * @param isFront is front
     * @param isSaveRestore is save and restore
     * @param key the key of the KeyValueApi
     * @param value the value of the KeyValueApi
     */
    public void notifyConfigurationChanged(boolean isFront, boolean isSaveRestore, String key, String value) {
        // Without an environment there is no service to notify, so the change is dropped.
        if (env == null) {
            return;
        }
        // configuration type: 2 if isFront, else 1 if isSaveRestore, else 3
        int type = isSaveRestore ? 1 : 3;
        if (isFront) { type = 2; }
        MenuConfigurationService service = env.getPlatformService().getService(MenuConfigurationService.class);
        // Only a service that also implements the listener is notified; otherwise nothing happens.
        if (service instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener)service).onConfigurationChanged(type, key, value);
        }
    }

    /**
     * to persist data on current camera
     *
     * @param name the file name of the sharePreference
     * @param key the key of the data
     * @param value the value corresponding to the key
     */
    protected final void persist(String name, String key, String value) {
        // Both scopes false gives the shared slot, camera type 3 and mode type 55.
        persist(name, key, false, false, value);
    }

    /**
     * to persist data on specified scenarios
     *
     * @param name the file name of the sharePreference
     * @param key the key of the data
     * @param perCameraSet true if set per camera
     * @param perModeSet  true if set per mode
     * @param value the value corresponding to the key
     */
    protected final void persist(String name, String key, boolean perCameraSet, boolean perModeSet, String value) {

        // Nothing is written without an environment, even when no per-camera or per-mode scope is
        // asked.
        if (env == null) {
            return;
        }

        // camera type: 1 front, 2 rear, 3 both
        int cameraType = 3;
        if (perCameraSet) {
            cameraType = env.isFrontCamera() ? 1 : 2;
        }

        // mode type: 48 when entered from main, 7 otherwise, 55 for all
        int modeType = 55;
        if (perModeSet) {
            modeType = env.isEntryMain() ? 48 : 7;
        }
        // The write goes to a slot keyed by camera type and mode type, so read must use the same
        // scope flags to find it.
        PreferencesUtil.writeString(name, key, cameraType, modeType, value);
    }

    /**
     * to persist data on all cameras and all modes
     *
     * @param name the file name of the sharePreference
     * @param key the key of the data
     * @param value the value corresponding to the key
     */
    protected final void persistAll(String name, String key, String value) {
        // Writes to the shared slot directly, without needing env.
        PreferencesUtil.writeString(name, key, 3, 55, value);
    }

    /**
     * to read data on current camera
     *
     * @param name the file name of the sharePreference
     * @param key the key of the data
     * @param defValue the value given default if not exist
     * @return the value corresponding to the key
     */
    protected final String read(String name, String key, String defValue) {
        return read(name, key, false, false, defValue);
    }

    /**
     * to read data on specified scenarios
     *
     * @param name the file name of the sharePreference
     * @param key the key of the data
     * @param perCameraSet true if set per camera
     * @param perModeSet  true if set per mode
     * @param defValue the value given default if not exist
     * @return the value corresponding to the key
     */
    public final String read(String name, String key, boolean perCameraSet, boolean perModeSet, String defValue) {
        // Defaults match persist: 3 and 55 when no scope is asked, so a read with no scope works
        // without env.
        int cameraType = 3;
        if (perCameraSet) {
            // A scoped read without env cannot pick the slot and returns defValue.
            if (env == null) {
                return defValue;
            }
            cameraType = env.isFrontCamera() ? 1 : 2;
        }
        int modeType = 55;
        if (perModeSet) {
            if (env == null) {
                return defValue;
            }
            modeType = env.isEntryMain() ? 48 : 7;
        }
        return PreferencesUtil.readString(name, key, cameraType, modeType, defValue);
    }

    /**
     * common function to set value, this function called from uiService, used by FunctionEnvironment
     * if the functionbase's value changed, need to override, and notify that change to UI and other function
     *
     * @param key the key of the KeyValueApi
     * @param reportApp  is reportApp
     * @param isRestore  is isRestore
     * @param isSaveRestore  is save and restore
     * @return true if the value was set
     */
    @Override
    public boolean set(@NonNull String key, boolean reportApp, boolean isRestore, boolean isSaveRestore) {
        // default
        return false;
    }

    /**
     * call it when the function changed that invalid restore. Do set single save&restore menu item valid false
     * and save&restore tip validity.
     *
     * @param settingsChange whether settings change invalid restore
     */
    protected void setSaveRestoreInvalid(boolean settingsChange) {
        // Does nothing when settingsChange is false.
        if (settingsChange) {
            if ((env == null) || (env.getUiService() == null)) {
                Log.error("FunctionBase",
                        "s&r When camera settings change can't set invalid, environment or service is null");
                return;
            }
            // Marks save and restore as invalid through the ui service with the value
            // "SR_invalid".
            env.getUiService().setFeatureValue(FeatureId.SAVE_RESTORE, "SR_invalid");
        }
    }

    @Override
    public String toString() {
        // Depends on getFeatureId not returning null.
        return getFeatureId().toString();
    }

}
