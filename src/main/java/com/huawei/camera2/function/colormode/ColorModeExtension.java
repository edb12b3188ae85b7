/*
 * Lets the user pick one of the color modes the opened camera reports, and writes the chosen value
 * as a byte to ANDROID_HW_COLOR_MODE on both the capture and preview flows. onCameraOpened reads
 * the supported values and creates the option. prepareFunctionUi then fills in its choices and
 * icons, so it must come after a camera has opened. preAttach applies the persisted value, and
 * attach applies the current value and re-checks the smart-assistant state. A mode-switch
 * callback, a menu listener and a smart-assistant callback all write the shared disableColorMode
 * flag, and detach resets it.
 */
package com.huawei.camera2.function.colormode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class ColorModeExtension extends FunctionBase {
    private static final String MODULE_TAG = "OSGI_NCAM_ColorModeExtension";

    private SmartAssistantService mSmartAssistantService;
    /**
     * Indexed by the byte value the camera reports: reported value n picks entry n, for the title
     * shown in the option.
     */
    private int[] supportedColorModeNames = new int[]{
            R.string.colormode_title_normal,
            R.string.colormode_title_bright,
            R.string.colormode_title_soft
    };
    /**
     * Accessibility descriptions, indexed by the same reported byte value as the title table
     * above.
     */
    private int[] supportedColorModeContentDescs = new int[]{
            R.string.accessibility_colormode_normal,
            R.string.accessibility_colormode_bright,
            R.string.accessibility_colormode_soft
    };
    /**
     * Filled by prepareFunctionUi only on the DM path; updateOptionConfiguration picks an icon by
     * parsing the option value as an index.
     */
    private List<Drawable> drawableList = new ArrayList<Drawable>();

    /**
     * These three arrays are filled together by init(characteristics), with the same length and
     * order. colorModeValues stays null until a camera has opened.
     */
    private String[] colorModeValues;
    private String[] colorModeNames;
    private String[] colorModeContentDescs;
    private ModeSwitchService modeSwitchService = null;
    /**
     * True while color mode must not apply; set by mode switches, the menu listener and the
     * smart-assistant check, and cleared in detach.
     */
    private boolean disableColorMode = false;
    /**
     * Bound to the main looper for the delayed store click; detach clears all of its pending
     * posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Smart-assistant status from checkSmartMode, forced to 0 when the persisted camera mode is
     * not a smart-assistant mode.
     */
    private int mCurrentActionName = 0;
    /**
     * Chooses how a disabled option looks: grayed out when true, hidden when false.
     */
    private boolean disableByGrayStyle = false;

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {

        @Override
        public void onSwitchModeBegin(String currentMode, String currentModeGroup, String targetMode,
                String targetModeGroup) {
            // Only the switch from WhiteBlackMode into BurstMode disables color mode; any other
            // switch clears the flag.
            if ("com.huawei.camera2.mode.burst.BurstMode".equalsIgnoreCase(targetMode)
                    && "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equalsIgnoreCase(currentMode)) {
                disableColorMode = true;
            } else {
                disableColorMode = false;
            }
            if (optionConfiguration != null) {
                optionConfiguration.setVisible(!disableColorMode);
                // The option is hidden and disabled together. An immediate update is pushed only
                // when disabling.
                optionConfiguration.setEnable(!disableColorMode, disableColorMode);
                if (disableColorMode) {
                    optionConfiguration.update();
                }
            }
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    /**
     * Registered in preAttach for three keys and removed in detach with the same keys.
     */
    private final MenuConfigurationService.MenuConfigurationListener menuConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int changeType, String key, String value) {
            handleMenuConfigurationChanged(changeType, key, value);
        }

        @Override
        public void onStoredConfigurationChanged(int changeType, String key, String value) {

        }
    };

    public ColorModeExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    /**
     * Ignores every key except the three it listens for. For super slow motion and super high ISO,
     * the value "on" disables color mode and any other value re-enables it. For example, key
     * "super_high_iso" with value "off" restores the persisted color mode and shows or enables the
     * option again.
     */
    private void handleMenuConfigurationChanged(int which, String key, String value) {
        if (optionConfiguration == null) {
            return;
        }
        if ("portrait_mode".equals(key)
                || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(key)
                || "super_high_iso".equals(key)) {
            disableColorMode = "on".equals(value);
            // Any portrait mode change disables color mode
            if ("portrait_mode".equals(key)) {
                disableColorMode = true;
            }
            // While a smart-assistant action is active the persisted choice is kept; otherwise the
            // first reported value is applied. The option is then grayed out or hidden according
            // to disableByGrayStyle.
            if (disableColorMode && colorModeValues.length > 0) {
                checkSmartMode();
                if (SmartAssistantUtil.isSmartActionStatus(mCurrentActionName)) {
                    setColorMode(optionConfiguration.getPersistedValue());
                    optionConfiguration.setValue(optionConfiguration.getPersistedValue(), false);
                } else {
                    setColorMode(colorModeValues[0]);
                    optionConfiguration.setValue(colorModeValues[0], false);
                }

                if (disableByGrayStyle) {
                    optionConfiguration.setEnable(false, true);
                } else {
                    optionConfiguration.setVisible(false);
                }
            } else {
                setColorMode(optionConfiguration.getPersistedValue());
                optionConfiguration.setValue(optionConfiguration.getPersistedValue(), false);

                if (disableByGrayStyle) {
                    optionConfiguration.setEnable(true, false);
                } else {
                    optionConfiguration.setVisible(true);
                }
            }
            optionConfiguration.update();
        }
    }

    /**
     * Returns this so the setter can be chained onto the constructor at registration.
     */
    public ColorModeExtension setDisableByGrayStyle(boolean enable) {
        disableByGrayStyle = enable;
        return this;
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // The mode-switch callback added here is removed again in destroy.
        modeSwitchService = this.platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            Log.d(MODULE_TAG, " getModeChangedService !");
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        mSmartAssistantService = platformService.getService(SmartAssistantService.class);
        if (mSmartAssistantService != null) {
            mSmartAssistantService.addSmartAssistantCallback(mSmartAssistantCallback);
        }
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener, new String[]{
                    "portrait_mode",
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                    "super_high_iso"
            });
        }
        if (colorModeValues != null && colorModeValues.length > 0 && optionConfiguration != null) {
            if (!disableColorMode) {
                String persistValue = this.optionConfiguration.getPersistedValueWithoutOptionCheck();
                Log.d(MODULE_TAG, "preattach persisted color mode value = " + persistValue);
                setColorMode(persistValue);
            }
        }
    }

    @Override
    public void attach(Mode mode) {
        // While disabled, the base attach and the color update are skipped. The mode is still
        // recorded so that setColorMode can reach its flows later.
        if (disableColorMode) {
            this.mode = mode;
            return;
        }
        super.attach(mode);
        updateColorMode();
        showStorePopupWindow();
    }

    /**
     * If the activity was launched with the store-show action and store showing is supported, the
     * option's view is clicked after 500 ms. The support flag is then cleared so the click happens
     * only once.
     */
    private void showStorePopupWindow() {
        if (this.context == null || this.optionConfiguration == null) {
            return;
        }
        // The plugin context is assumed to be an Activity here.
        Intent intent = ((Activity) this.context).getIntent();
        if (intent == null) { // avoid null pointer exception
            Log.i(MODULE_TAG, "showStorePopupWindow() intent == null");
            return;
        }
        String action = intent.getAction();
        if (action == null) { // avoid null pointer exception
            Log.i(MODULE_TAG, "showStorePopupWindow() action == null");
            return;
        }
        if (AppUtil.isStoreShowSupport() && "com.huawei.camera.store.show.COLOR_MODE_EXTENSION".equals(action)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = optionConfiguration.getView();
                    if (view != null)
                        view.performClick();
                    AppUtil.setIsStoreShowSupport(false);
                }

            }, 500);
        }
    }

    /**
     * Each reported byte becomes an option value and an index into the name tables. For example, a
     * reported {0, 2} gives values "0" and "2" with the normal and soft titles. A null result
     * gives an empty value array, and an IllegalArgumentException leaves the arrays as they were.
     */
    private void init(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return;
        }
        try {
            byte[] supportModes = characteristics.get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_COLOR_MODES);
            if (supportModes != null) {
                int count = supportModes.length;
                colorModeValues = new String[count];
                colorModeNames = new String[count];
                colorModeContentDescs = new String[count];
                for (int i = 0; i < count; i++) {
                    colorModeValues[i] = String.valueOf(supportModes[i]);
                    colorModeNames[i] = pluginContext.getString(supportedColorModeNames[supportModes[i]]);
                    colorModeContentDescs[i] = pluginContext.getString(supportedColorModeContentDescs[supportModes[i]]);
                }
            } else {
                // When get supported color mode result is null, but the supported color modes may be required.
                // So initialize the value for them to avoid NullPointerException.
                colorModeValues = new String[0];
            }
        } catch (IllegalArgumentException ex) {
            Log.e(MODULE_TAG, "Exception ex:ANDROID_HW_SUPPORTED_COLOR_MODES:is not exist");
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        init(characteristics);
        // The option is created on the first open. On later opens, only the non-DM path replaces
        // the choices, with the first reported value as the default.
        if (optionConfiguration == null) {
            optionConfiguration = initOptionConfiguration();
        } else if (colorModeValues.length > 0
                && !CustomConfigurationUtil.isDMSupported()) {
            optionConfiguration.updateOptions(
                    colorModeNames, colorModeValues, colorModeValues[0]);
        }
    }

    @Override
    public void detach() {
        // Removes the menu listener with the same three keys it was added with.
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener, new String[]{
                    "portrait_mode",
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                    "super_high_iso"
            });
        }

        // A disabled option is re-enabled and shown again, and the flag is cleared, so the next
        // attach starts from the enabled state.
        if (disableColorMode) {
            if (optionConfiguration != null) {
                optionConfiguration.setEnable(true, false);
                optionConfiguration.setVisible(true);
            }

            disableColorMode = false;
        }
        // Cancels a pending delayed store click so it cannot fire after detach.
        handler.removeCallbacksAndMessages(null);
        super.detach();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // This is false before any camera has opened, because colorModeValues is still null then.
        return CustomConfigurationUtil.isDMSupported() && colorModeValues != null && colorModeValues.length > 0;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (modeSwitchService != null) {
            Log.d(MODULE_TAG, " removeModeSwitchCallback !");
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
    }

    /**
     * Returns null when the camera reports no modes. Otherwise it builds a tab-bar popup button
     * group on the DM path or a settings-menu single choice, with the first reported value as the
     * default.
     */
    @Override
    protected OptionConfiguration initOptionConfiguration() {
        if (colorModeValues == null || colorModeValues.length <= 0) {
            return null;
        }

        if (CustomConfigurationUtil.isDMSupported()) {
            OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                    .rank(19)
                    .defaultValue(colorModeValues[0]);
            return builder.popupButtonGroup(Location.TAB_BAR);
        } else {
            OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                    .rank(UiRankConstant.SettingsMenu.COLOR_MODE.ordinal())
                    .defaultValue(colorModeValues[0]);

            return builder.singleChoice(Location.SETTINGS_MENU);
        }
    }

    private void setColorMode(String colorMode) {
        // A non-numeric value makes Byte.parseByte throw before anything is set.
        byte tempMode = Byte.parseByte(colorMode);
        Log.d(MODULE_TAG, "setColorMode: " + tempMode);
        Mode mode = this.mode;
        // Without an attached mode nothing is sent; the value can be applied again at attach
        // through updateColorMode.
        if (mode == null) {
            return;
        }
        // Both flows get the same byte, so the preview matches the captured image.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, tempMode);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, tempMode);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * On the DM path, one option is built per reported value with its icon, name and description.
     * Otherwise the icon and title are set and the plain name/value lists are used. In both cases
     * every later value change goes straight to setColorMode.
     */
    private void updateOptionConfiguration() {
        OptionConfigurationBuilder builder = OptionConfigurationBuilder.builder();
        if (CustomConfigurationUtil.isDMSupported()) {
            int optionCount = colorModeNames.length;
            for (int i = 0; i < optionCount; i++) {
                String name = colorModeNames[i];
                String value = colorModeValues[i];
                String contentDesc = colorModeContentDescs[i];
                // Drawables are matched by mode value, in the same order as the name tables.
                builder.option(value, value, drawableList.get(Integer.parseInt(value)), name, contentDesc);
            }

        } else {
            optionConfiguration.setIcon(pluginContext.getDrawable(R.drawable.ic_btn_setting_film_effect));
            optionConfiguration.setTitle(pluginContext.getString(R.string.colormode_menu_title));
            builder.options(colorModeNames, colorModeValues);
        }
        optionConfiguration = builder.setOptionsToConfiguration(optionConfiguration);
        optionConfiguration.setOptionChangeListener(new MenuConfiguration.ValueChangedListener() {
            public void onValueChanged(String newValue, boolean fromUser) {
                setColorMode(newValue);
            }
        });
        optionConfiguration.updateSelection(false);
    }

    @Override
    public void prepareFunctionUi() {
        // The three drawables are added in value order 0, 1, 2 to match the name tables.
        if (CustomConfigurationUtil.isDMSupported()) {
            drawableList.add(pluginContext.getResources().getDrawable(R.drawable.btn_color_mode_dr, null));
            drawableList.add(pluginContext.getResources().getDrawable(R.drawable.btn_color_mode_vivid_dr, null));
            drawableList.add(pluginContext.getResources().getDrawable(R.drawable.btn_color_mode_smooth_dr, null));
        }
        // This reads colorModeValues.length, so onCameraOpened must have run first.
        if (optionConfiguration != null && colorModeValues.length > 0) {
            Log.begin(MODULE_TAG, "updateOptionConfiguration");
            updateOptionConfiguration();
            Log.end(MODULE_TAG, "updateOptionConfiguration");
        }
    }

    /**
     * Applies the current value, recomputes the disable flag from the smart-assistant state, then
     * pushes the change to the UI.
     */
    private void updateColorMode() {
        if (optionConfiguration == null) {
            return;
        }
        setColorMode(optionConfiguration.getValue());
        checkDisableColorMode();
        optionConfiguration.update();
    }

    /**
     * Color mode is disabled exactly while a smart-assistant action is active, and the option's
     * enable state follows that flag.
     */
    private void checkDisableColorMode() {
        checkSmartMode();
        if (SmartAssistantUtil.isSmartActionStatus(mCurrentActionName)) {
            disableColorMode = true;
        } else {
            disableColorMode = false;
        }

        optionConfiguration.setEnable(!disableColorMode, disableColorMode);

        Log.d(MODULE_TAG, "checkDisableColorMode, disableColorMode = " + disableColorMode);
    }

    /**
     * Reads the mode persisted for this camera entry type. Only a smart-assistant mode leads on to
     * reading the persisted action and turning it into a status.
     */
    private void checkSmartMode() {
        String cameraModeName = PreferencesUtil.readPersistMode(
                ActivityUtil.getCameraEntryType((Activity) context), null);
        Log.d(MODULE_TAG, "checkDisableColorMode, modeName = " + cameraModeName);
        if (!SmartAssistantUtil.containsMode(cameraModeName)) {
            mCurrentActionName = 0;
            return;
        }
        String actionName = PreferencesUtil.readSmartAssistantAction((Activity) context);
        mCurrentActionName = SmartAssistantUtil.actionNameToStatus(actionName);
        Log.d(MODULE_TAG, "checkDisableColorMode, currentActionName = " + mCurrentActionName);
    }

    /**
     * Both switch events re-run updateColorMode, and only while a mode is attached.
     */
    private SmartAssistantService.SmartAssistantCallback mSmartAssistantCallback = new SmartAssistantService.SmartAssistantCallback() {
        @Override
        public void onAutoSwitchEnter(int oldActionStatus) {
            if (mode == null) {
                return;
            }
            updateColorMode();
        }

        @Override
        public void onManualSwitchExit(int newActionStatus) {
            if (mode == null) {
                return;
            }
            updateColorMode();
        }

        @Override
        public void onTipShow(boolean tipShow) {
        }

        // A scene position conflict does not change the color mode.
        @Override
        public void onScenePositionConflict(boolean enable) {
        }
    };
}
