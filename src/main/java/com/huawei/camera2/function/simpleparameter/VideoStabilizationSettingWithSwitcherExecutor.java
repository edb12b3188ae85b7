/*
 * Drives one on/off camera request parameter, optionally backed by a settings-menu toggle. The
 * constructor maps the off and on values to two requests that write the value into the capture
 * flow and, if asked, into the preview flow. init builds the toggle when menu resources exist and
 * reads its stored value. onCameraOpened may switch the default to on from a camera
 * characteristic. apply and the toggle's change listener both turn "on"/"off" into a value and run
 * the matching request. isAvailable requires the supported-modes characteristic to contain the on
 * value, then defers to an optional extra query.
 */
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
 * T1 is the type of the characteristic listing supported modes; T2 is the value type written into
 * capture requests, and the on and off values are the two keys of mFunctions, so if they are equal
 * the on request replaces the off one.
 */
public class VideoStabilizationSettingWithSwitcherExecutor<T1, T2> implements FunctionExecutor {
    private static final String TAG = "VideoStabilizationSettingWithSwitcherExecutor";
    private String functionServiceName = null;
    private AvailableQuery availableQuery = null;
    CameraCharacteristics.Key<T1> functionAvailableKey;
    CaptureRequest.Key<T2> functionApplyKey;
    private T2 functionON;
    private T2 functionOFF;
    /**
     * Starting value of mSettedMode; onCameraOpened may overwrite it with functionON, and it is
     * later compared to functionON to choose "on" or "off" as the toggle default.
     */
    private T2 defaultValue;
    CameraCharacteristics.Key<Byte> functionDefaultOnKey;
    private SharedPreferences preferences = null;
    /**
     * Value the next apply writes; whenever a toggle exists, apply and the change listener
     * overwrite it from the toggle's string value.
     */
    private T2 mSettedMode;
    private ExecutorListener executorListener;
    private boolean isApplyForPreview = true;
    private SwitchMenuRes menuRes = null;
    private PluginContext pluginContext = null;
    private OptionConfiguration optionConfiguration;
    /**
     * Each of the off and on values maps to the request that applies it; setFunctionMode looks
     * requests up here by value.
     */
    private ArrayMap<T2, Mode.Request> mFunctions = new ArrayMap<T2, Mode.Request>();
    private Context context;
    /**
     * Last mode given to apply; the toggle listener reapplies to it, so a toggle change made
     * before any apply is only stored in mSettedMode.
     */
    private Mode currentCameraMode = null;

    public VideoStabilizationSettingWithSwitcherExecutor(String functionServiceName,
                                                         AvailableQuery availableQuery,
                                                         CameraCharacteristics.Key<T1> functionAvailableKey,
                                                         CaptureRequest.Key<T2> functionApplyKey,
                                                         T2 onValue,
                                                         T2 offValue,
                                                         T2 defaultValue,
                                                         CameraCharacteristics.Key<Byte> defaultOnKey,
                                                         boolean isApplyForPreview,
                                                         SwitchMenuRes menuRes) {
        this.functionServiceName = functionServiceName;
        this.availableQuery = availableQuery;
        this.functionAvailableKey = functionAvailableKey;
        this.functionApplyKey = functionApplyKey;
        this.functionON = onValue;
        this.functionOFF = offValue;
        this.defaultValue = defaultValue;
        this.functionDefaultOnKey = defaultOnKey;
        this.mSettedMode = defaultValue;
        // The request fields are initialized before this constructor body runs, so both entries
        // here hold non-null requests.
        mFunctions.put(functionOFF, mFunctionOffRequest);
        mFunctions.put(functionON, mFunctionOnRequest);
        this.isApplyForPreview = isApplyForPreview;
        this.menuRes = menuRes;
    }

    public VideoStabilizationSettingWithSwitcherExecutor(String functionServiceName,
                                                         AvailableQuery availableQuery,
                                                         CameraCharacteristics.Key<T1> functionAvailableKey,
                                                         CaptureRequest.Key<T2> functionApplyKey,
                                                         T2 onValue,
                                                         T2 offValue,
                                                         T2 defaultValue,
                                                         CameraCharacteristics.Key<Byte> defaultOnKey,
                                                         boolean isApplyForPreview,
                                                         SwitchMenuRes menuRes,
                                                         ExecutorListener executorListener) {
        // Chains to the main constructor; the listener only receives attach and detach calls.
        this(functionServiceName, availableQuery, functionAvailableKey, functionApplyKey, onValue, offValue, defaultValue, defaultOnKey, isApplyForPreview, menuRes);
        this.executorListener = executorListener;
    }

    @Override
    public void init(Context context, PluginContext pluginContext, SharedPreferences preferences, OptionConfigurationBuilder baseOptionBuilder) {
        this.context = context;
        this.pluginContext = pluginContext;
        this.preferences = preferences;
        // Without menu resources no toggle is built, so optionConfiguration stays null and every
        // apply writes defaultValue, since onCameraOpened also returns early.
        if (menuRes == null) {
            mSettedMode = defaultValue;
        } else {
            if (null != menuRes.remarkStringName) {
                // A remark given by name is resolved to its id; an unknown name keeps remarkID.
                int identifier = pluginContext.getResources().getIdentifier(menuRes.remarkStringName, "string", "com.huawei.camera");
                if (identifier > 0) {
                    menuRes.remarkID = identifier;
                }
            }
            optionConfiguration = initConfigurationItem(baseOptionBuilder);
            // The toggle stores "on", "off" or the sentinel "default"; anything but "on",
            // including "default", gives functionOFF until onCameraOpened resolves the default.
            mSettedMode = "on".equals(optionConfiguration.getValue()) ? functionON : functionOFF;
        }
    }

    @Override
    public void attach(FunctionExecutor functionExecutor, Mode mode, OptionConfiguration optionConfiguration, PlatformService platformService) {
        if (executorListener != null) {
            executorListener.attach(functionExecutor, mode, optionConfiguration, platformService);
        }
    }

    @Override
    public void detach() {
        if (executorListener != null) {
            executorListener.detach();
        }
    }

    /**
     * For int[] and byte[] it scans for an element equal to functionON unboxed as Integer or Byte,
     * so T2 must match the element type; a single Comparable must compare equal; any other type
     * counts as unsupported. Example: int[]{0, 1} with functionON 1 returns true.
     */
    private boolean checkIfFunctionONAvailable(T1 availableFunctionMode) {
        if (availableFunctionMode instanceof int[]) {
            for (int m: (int[]) availableFunctionMode) {
                if (m==(Integer) this.functionON) {
                    return true;
                }
            }
            return false;
        } else if (availableFunctionMode instanceof byte[]) {
            for (byte m: (byte[]) availableFunctionMode) {
                if (m==(Byte) this.functionON) {
                    return true;
                }
            }
            return false;
        } else if (availableFunctionMode instanceof Comparable) {
            return ((Comparable) availableFunctionMode).compareTo((Comparable) this.functionON) == 0;
        }
        return false;
    }

    /**
     * Writes functionOFF into the capture flow; with isApplyForPreview it also sets the preview
     * flow and then calls capture on it.
     */
    private Mode.Request mFunctionOffRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d(TAG, functionServiceName + ":off");
            mode.getCaptureFlow().setParameter(functionApplyKey, functionOFF);
            if (isApplyForPreview) {
                mode.getPreviewFlow().setParameter(functionApplyKey, functionOFF);
                mode.getPreviewFlow().capture(null);
            }
        }
    };

    /**
     * Same steps as the off request, writing functionON instead.
     */
    private Mode.Request mFunctionOnRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d(TAG, functionServiceName + ":on");
            mode.getCaptureFlow().setParameter(functionApplyKey, functionON);
            if (isApplyForPreview) {
                mode.getPreviewFlow().setParameter(functionApplyKey, functionON);
                mode.getPreviewFlow().capture(null);
            }
        }
    };

    /**
     * Records the mode for the toggle listener and rereads the toggle value on each call, so the
     * applied value follows the stored setting even without a listener callback.
     */
    @Override
    public void apply(Mode mode) {
        this.currentCameraMode = mode;
        if (optionConfiguration != null) {
            mSettedMode = "on".equals(optionConfiguration.getValue()) ? functionON : functionOFF;
        }
        setFunctionMode(mode, mSettedMode);
    }

    private void setFunctionMode(Mode mode, T2 functionMode) {
        Log.d(TAG, "setFunctionMode " + functionMode);
        mFunctions.get(functionMode).apply(mode);
    }

    /**
     * Builds a preferences-backed settings toggle whose stored default is the sentinel "default",
     * which onCameraOpened later replaces. A remarkID other than -1 gives a described toggle
     * carrying that remark text; otherwise a plain toggle. It reads menuRes, preferences and
     * pluginContext, so init must assign them first.
     */
    protected OptionConfiguration initConfigurationItem(OptionConfigurationBuilder baseOptionBuilder) {
        OptionConfigurationBuilder builder = baseOptionBuilder
                .preferences(preferences)
                .rank(menuRes.rank)
                .defaultValue("default");
        OptionConfigurationBuilder configurationBuilder;
        if (menuRes.remarkID != -1) {
            configurationBuilder = builder.remark(pluginContext.getString(menuRes.remarkID));
            return configurationBuilder.describedToggle(Location.SETTINGS_MENU);
        } else {
            return builder.toggle(Location.SETTINGS_MENU);
        }
    }

    @Override
    public OptionConfiguration getOptionConfiguration() {
        if (null == menuRes) {
            return null;
        }
        return optionConfiguration;
    }

    /**
     * Three gates in order: characteristics present, the supported-modes value present and
     * containing functionON, then availableQuery when one was given.
     */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        if (null == characteristics) {
            return false;
        }
        T1 availableFunctionMode = characteristics.get(functionAvailableKey);
        if (availableFunctionMode == null) {
            return false;
        } else {
            if (!checkIfFunctionONAvailable(availableFunctionMode)) {
                return false;
            }
        }
        if (null == availableQuery) {
            return true;
        } else {
            return availableQuery.isAvailable(characteristics);
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        // Acts only while the configuration's default still reads the sentinel "default".
        if (optionConfiguration == null) {
            return;
        }
        if (!"default".equals(optionConfiguration.getDefaultValue())) {
            return;
        }
        if (characteristics != null && functionDefaultOnKey != null) {
            Byte support = characteristics.get(functionDefaultOnKey);
            // Example: a characteristic byte of 1 sets defaultValue to functionON; null or any
            // other byte keeps the constructor's default. The change persists in the field for
            // later opens.
            boolean isFunctionDefaultOn = support != null && support == 1;
            if (isFunctionDefaultOn) {
                Log.d(TAG, "FunctionDefaultOn");
                defaultValue = functionON;
            } else {
                Log.d(TAG, "FunctionDefaultOff");
            }
        }
        // The default is always rewritten; the current value is set only if it is still the
        // sentinel, i.e. no choice has been stored. Example: with defaultValue equal to
        // functionON, "on" is written and update() is called.
        changeDefaultValue();
        if ("default".equals(optionConfiguration.getValue())) {
            setConfigurationValue();
        }
    }


    @Override
    public void prepareExecutorUi() {
        // Sets icon and title and installs a listener that maps the new string to functionON or
        // functionOFF and reapplies to the last mode, if any.
        if (menuRes != null && optionConfiguration != null) {
            optionConfiguration.setIcon(pluginContext.getDrawable(menuRes.iconID));
            optionConfiguration.setTitle(pluginContext.getString(menuRes.titleID));
            optionConfiguration.setOptionChangeListener(new MenuConfiguration.ValueChangedListener() {
                @Override
                public void onValueChanged(String value, boolean fromUser) {
                    mSettedMode = "on".equals(value) ? functionON : functionOFF;
                    if (currentCameraMode != null) {
                        apply(currentCameraMode);
                    }
                }
            });
        }
    }

    private void changeDefaultValue() {
        Log.d(TAG, "change default value");
        // Uses equals on functionON, so functionON must not be null here or in
        // setConfigurationValue.
        String value = this.functionON.equals(this.defaultValue) ? "on" : "off";
        optionConfiguration.changeDefaultValue(value);
    }

    private void setConfigurationValue() {
        Log.d(TAG, "set configuration value");
        String value = this.functionON.equals(this.defaultValue) ? "on" : "off";
        optionConfiguration.setValue(value, true);
        optionConfiguration.update();
    }

    public String getName() {
        return functionServiceName;
    }

    public Context getContext() {
        return this.context;
    }
}
