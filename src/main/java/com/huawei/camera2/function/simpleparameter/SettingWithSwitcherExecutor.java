package com.huawei.camera2.function.simpleparameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.ArrayMap;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.AvailableQuery;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

/**
 * Setting definitions: generic on/off switcher setting
 *
 * @param <T1> value type to check function available
 * @param <T2> value type to set function on/off
 */
public class SettingWithSwitcherExecutor<T1, T2> implements FunctionExecutor {
    /**
     * function service name
     */
    private String functionServiceName = null;
    /**
     * available query implement, if null means always available
     */
    private AvailableQuery availableQuery = null;
    /**
     * the preferences to store setted value of this setting switcher
     */
    private SharedPreferences preferences = null;
    /**
     * if true, request will set to preview
     */
    private boolean isApplyForPreview = true;
    /**
     * setting ui res id definition
     */
    private SwitchMenuRes menuRes = null;
    /**
     * plugin context
     */
    private PluginContext pluginContext = null;
    /**
     * the current camera mode, used to re-apply when the switcher value changes
     */
    private Mode currentCameraMode = null;

    /**
     * option configuration of the switcher
     */
    private OptionConfiguration optionConfiguration;
    /**
     * can be int[], byte[], or other primitive types, check as comparable
     */
    CameraCharacteristics.Key<T1> functionAvailableKey;
    /**
     * key to apply the on/off value to the capture request
     */
    CaptureRequest.Key<T2> functionApplyKey;

    /**
     * value apply to CaptureRequest when function setting to on
     */
    private T2 functionON;
    /**
     * value apply to CaptureRequest when function setting to off
     */
    private T2 functionOFF;
    /**
     * default value the function setting state will tick to
     */
    private T2 defaultValue;
    /**
     * the currently set value
     */
    private T2 mSettedMode;
    /**
     * function map
     */
    private ArrayMap<T2, Mode.Request> mFunctions = new ArrayMap<>();
    /**
     * execute function off
     */
    private Mode.Request mFunctionOffRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d("SettingWithSwitcherExecutor", functionServiceName + ":off");
            // The capture flow always gets the value; preview only gets it when isApplyForPreview
            // is set.
            mode.getCaptureFlow().setParameter(functionApplyKey, functionOFF);
            if (isApplyForPreview) {
                mode.getPreviewFlow().setParameter(functionApplyKey, functionOFF);
                // Setting the parameter alone does not reach the running preview; this capture
                // sends a request that carries it.
                mode.getPreviewFlow().capture(null); // apply
            }
        }
    };
    /**
     * execute function on
     */
    private Mode.Request mFunctionOnRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d("SettingWithSwitcherExecutor", functionServiceName + ":on");
            mode.getCaptureFlow().setParameter(functionApplyKey, functionON);
            if (isApplyForPreview) {
                mode.getPreviewFlow().setParameter(functionApplyKey, functionON);
                mode.getPreviewFlow().capture(null); // apply
            }
        }
    };

    /**
     * constructor
     *
     * @param functionServiceName function service name registered
     * @param availableQuery available query, if null means always available
     * @param functionAvailableKey execute function available key(must be the key of CameraCharacteristics); can be int[], byte[] or other primitive types, check as comparable
     * @param functionApplyKey execute function apply key(must be the key of CaptureRequest)
     * @param enableValue value apply to CaptureRequest when function setting to on
     * @param disableValue value apply to CaptureRequest when function setting to off
     * @param defaultValue default state of the function setting
     * @param isApplyForPreview if true, the parameters will be applied to preview request
     * @param menuRes menu resource definition
     */
    public SettingWithSwitcherExecutor(String functionServiceName, AvailableQuery availableQuery,
            CameraCharacteristics.Key<T1> functionAvailableKey,
            CaptureRequest.Key<T2> functionApplyKey, T2 enableValue, T2 disableValue, T2 defaultValue,
            boolean isApplyForPreview, SwitchMenuRes menuRes) {
        this.functionServiceName = functionServiceName;
        this.availableQuery = availableQuery;
        this.functionAvailableKey = functionAvailableKey;
        this.functionApplyKey = functionApplyKey;
        functionON = enableValue;
        functionOFF = disableValue;
        this.defaultValue = defaultValue;
        // Used as is when there is no menu; with a menu, init replaces it from the stored option
        // value.
        mSettedMode = defaultValue;
        // The map is keyed by the on and off values, so they must differ and have working equals
        // and hashCode; if they were equal, the on request would overwrite the off one.
        mFunctions.put(functionOFF, mFunctionOffRequest);
        mFunctions.put(functionON, mFunctionOnRequest);
        this.isApplyForPreview = isApplyForPreview;
        this.menuRes = menuRes;
    }

    @Override
    public void init(Context context, PluginContext pluginContext, SharedPreferences sharedPreferences,
            OptionConfigurationBuilder optionConfigBuilder) {
        this.pluginContext = pluginContext;
        preferences = sharedPreferences;
        if (null == menuRes) {
            mSettedMode = defaultValue;
        } else {
            if (null != menuRes.remarkStringName) {
                // Resolved against the "com.huawei.camera" package; an unknown name gives 0, which
                // keeps the earlier remarkID, so the toggle falls back to having no remark when
                // that id is still -1.
                int identifier = pluginContext.getResources().getIdentifier(menuRes.remarkStringName, "string", "com.huawei.camera");
                if (identifier > 0) {
                    menuRes.remarkID = identifier;
                }
            }
            optionConfiguration = initConfigurationItem(optionConfigBuilder);
            // Any stored value other than "on", including null, maps to off.
            mSettedMode = "on".equals(optionConfiguration.getValue()) ? functionON : functionOFF;
        }
    }

    @Override
    public void attach(FunctionExecutor last, Mode mode, OptionConfiguration gearConfiguration, PlatformService service) {
    }

    @Override
    public void detach() {
    }

    /**
     * to check if the function on is supported(set of byte or int can be checked)
     *
     * @param characteristics camera characteristics object
     * @return true if supported, or false
     */
    @SuppressWarnings({"unchecked"})
    private boolean checkIfFunctionONAvailable(T1 characteristics) {
        if (characteristics instanceof int[]) {
            int[] values = (int[]) characteristics;
            for (int value : values) {
                // functionON must be an Integer when the key yields int[], and a Byte for byte[];
                // any other type throws ClassCastException here.
                if (value == ((Integer) functionON).intValue()) {
                    return true;
                }
            }
        } else if (characteristics instanceof byte[]) {
            byte[] values = (byte[]) characteristics;
            for (byte value : values) {
                if (value == ((Byte) functionON).byteValue()) {
                    return true;
                }
            }
        } else if (characteristics instanceof Comparable) {
            // For a single value, the function is available only if that value equals the on
            // value.
            return ((Comparable) characteristics).compareTo((Comparable) functionON) == 0;
        }
        // Null, empty arrays and other types count as unsupported.
        return false;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void apply(Mode mode) {
        if (currentCameraMode != mode) {
            currentCameraMode = mode;
        }
        if (null != optionConfiguration) {
            // With a menu, the option value overrides mSettedMode on every apply, so a value set
            // any other way does not survive.
            mSettedMode = "on".equals(optionConfiguration.getValue()) ? functionON : functionOFF;
        }
        setFunctionMode(mode, mSettedMode);
    }



    private void setFunctionMode(Mode mode, T2 functionMode) {
        Log.d("SettingWithSwitcherExecutor", "setFunctionMode " + functionMode);
        // functionMode must be exactly functionON or functionOFF; any other value finds no request
        // and throws NullPointerException.
        mFunctions.get(functionMode).apply(mode);
    }

    /**
     * Initialize configuration toggle type, override this to customize the configuration to describe-toggle type
     *
     * @param optionConfigBuilder configuration builder
     * @return OptionConfiguration object
     */
    protected OptionConfiguration initConfigurationItem(OptionConfigurationBuilder optionConfigBuilder) {
        OptionConfigurationBuilder builder = optionConfigBuilder.preferences(preferences).rank(menuRes.rank)
                .defaultValue(functionON.equals(defaultValue) ? "on" : "off");
        // A resolved remark gives a toggle with a description line; otherwise a plain toggle is
        // used.
        if (menuRes.remarkID != -1) {
            builder.remark(pluginContext.getString(menuRes.remarkID));
            return builder.describedToggle(Location.SETTINGS_MENU);
        }
        return builder.toggle(Location.SETTINGS_MENU);
    }

    /**
     * get menu configuration object
     *
     * @return OptionConfiguration object, or null if there is no menu
     */
    @Override
    public OptionConfiguration getOptionConfiguration() {
        return (menuRes == null) ? null : optionConfiguration;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public boolean isAvailable(SilentCameraCharacteristics cc) {
        if (null == cc) {
            return false;
        }
        // A missing characteristic means the device does not report the feature, so it counts as
        // unavailable.
        T1 result = cc.get(functionAvailableKey);
        if (null == result) {
            return false;
        }
        // to check if the function on is supported(set of byte or int can be checked)
        if (!checkIfFunctionONAvailable(result)) {
            return false;
        }
        // The optional query is only asked after the hardware check passes.
        return availableQuery == null || availableQuery.isAvailable(cc);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
    }

    /**
     * get the name of this function service
     *
     * @return name string
     */
    public String getName() {
        return functionServiceName;
    }

    @Override
    public void prepareExecutorUi() {
        // Both must be set, since the option configuration only exists after init with a menu.
        if (menuRes == null || optionConfiguration == null) {
            return;
        }
        optionConfiguration.setIcon(pluginContext.getDrawable(menuRes.iconID));
        optionConfiguration.setTitle(pluginContext.getString(menuRes.titleID));
        optionConfiguration.setOptionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String newValue, boolean fromUser) {
                mSettedMode = "on".equals(newValue) ? functionON : functionOFF;
                // Before the first apply, no mode is known; the new value is just stored and takes
                // effect on the next apply.
                if (null != currentCameraMode) {
                    apply(currentCameraMode);
                }
            }
        });
    }

}
