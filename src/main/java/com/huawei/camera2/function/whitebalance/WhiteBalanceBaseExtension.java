/*
 * Offers a white-balance choice in the settings menu and applies it to the camera. When the camera
 * opens, its advertised AWB modes are filtered to the five named ones and ordered for the menu,
 * and the option configuration is built or refreshed with those choices. The selected name is kept
 * in currentWhiteBalanceValue. Attach, option changes and session availability all pass it to
 * updateWhiteBalanceValue, which runs the request that writes the matching CONTROL_AWB_MODE to
 * both the capture and preview flows. attach reads the option value, so onCameraOpened must have
 * built the configuration before attach runs.
 */
package com.huawei.camera2.function.whitebalance;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.ArrayMap;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class WhiteBalanceBaseExtension extends FunctionBase {

    private static final String TAG = "WhiteBalanceBaseExtension";
    private static final String WHITE_BALANCE_MODE = "wb_mode";
    /**
     * Static tables between enum ordinals and menu values, filled in the static block below. Only
     * AUTO, INCANDESCENT, DAYLIGHT, FLUORESCENT and CLOUDY_DAYLIGHT are present, so those five are
     * the only modes this class can offer.
     */
    private static ArrayMap<Integer, String> indexNameMap = new ArrayMap<>();
    private static ArrayMap<String, Integer> nameIndexMap = new ArrayMap<>();
    String[] supportWhiteBalanceNameArray = null;
    String[] supportWhiteBalanceValueArray = null;
    /**
     * Static initialisation finishes before any instance field initialiser runs, so the default
     * resolves to "auto" even though the static block appears later in the file.
     */
    String defaultWhiteBalanceValue = indexNameMap.get(WhiteBalanceValues.AUTO.ordinal());
    String currentWhiteBalanceValue = defaultWhiteBalanceValue;
    /**
     * Converts the current name back to an ordinal and sets it as CONTROL_AWB_MODE on both flows.
     * For example, "daylight" gives 5, which matches the DAYLIGHT constant in camera2. The preview
     * flow then gets a capture call.
     */
    private final Mode.Request whiteBalanceRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            int wb = nameIndexMap.get(currentWhiteBalanceValue);
            Log.d(TAG, "set whitebalance mode " + WhiteBalanceValues.values()[wb] + " wb is " + wb);
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, wb);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AWB_MODE, wb);
            mode.getPreviewFlow().capture(null);
        }
    };
    /**
     * Display order of the menu. It differs from the enum order, for example by putting DAYLIGHT
     * before FLUORESCENT.
     */
    private WhiteBalanceValues[] menuOrder = {WhiteBalanceValues.OFF, WhiteBalanceValues.AUTO,
            WhiteBalanceValues.INCANDESCENT, WhiteBalanceValues.DAYLIGHT,
            WhiteBalanceValues.FLUORESCENT, WhiteBalanceValues.WARM_FLUORESCENT,
            WhiteBalanceValues.CLOUDY_DAYLIGHT, WhiteBalanceValues.TWILIGHT, WhiteBalanceValues.SHADE};
    /**
     * Holds a single request under "wb_mode"; updateWhiteBalanceValue looks it up here.
     */
    private ArrayMap<String, Mode.Request> functions = new ArrayMap<>();

    static {
        indexNameMap.put(WhiteBalanceValues.AUTO.ordinal(), "auto");
        indexNameMap.put(WhiteBalanceValues.INCANDESCENT.ordinal(), "incandescent");
        indexNameMap.put(WhiteBalanceValues.DAYLIGHT.ordinal(), "daylight");
        indexNameMap.put(WhiteBalanceValues.FLUORESCENT.ordinal(), "fluorescent");
        indexNameMap.put(WhiteBalanceValues.CLOUDY_DAYLIGHT.ordinal(), "cloudy-daylight");
        nameIndexMap.put("auto", WhiteBalanceValues.AUTO.ordinal());
        nameIndexMap.put("incandescent", WhiteBalanceValues.INCANDESCENT.ordinal());
        nameIndexMap.put("daylight", WhiteBalanceValues.DAYLIGHT.ordinal());
        nameIndexMap.put("fluorescent", WhiteBalanceValues.FLUORESCENT.ordinal());
        nameIndexMap.put("cloudy-daylight", WhiteBalanceValues.CLOUDY_DAYLIGHT.ordinal());
    }

    public WhiteBalanceBaseExtension(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
        functions.put(WHITE_BALANCE_MODE, whiteBalanceRequest);
    }

    /**
     * The enum order follows the camera2 CONTROL_AWB_MODE constants, from OFF at 0 through SHADE
     * at 8. That is why ordinals serve both as the indexMap keys and as the value sent to the
     * device.
     */
    public enum WhiteBalanceValues {
        /**
         * description: turn off the AWB.
         */
        OFF,
        /**
         * description: define the auto awb mode.
         */
        AUTO,
        /**
         * description: define the incandescent light the white balance setting.
         */
        INCANDESCENT,
        /**
         * description: define the fluorescent light the white balance setting.
         */
        FLUORESCENT,
        /**
         * description: define the warm fluorescent light the white balance setting.
         */
        WARM_FLUORESCENT,
        /**
         * description: define the day light the white balance setting.
         */
        DAYLIGHT,
        /**
         * description: define the cloudy light the white balance setting.
         */
        CLOUDY_DAYLIGHT,
        /**
         * description: define the dusk light the white balance setting.
         */
        TWILIGHT,
        /**
         * description: define the shade light the white balance setting.
         */
        SHADE

    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // After the first build the cached configuration is returned unchanged. Later camera opens
        // refresh the choices through updateOptions in onCameraOpened.
        if (optionConfiguration != null) {
            return optionConfiguration;
        }
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.WHITE_BALANCE.ordinal())
                .title(context.getString(R.string.white_balance_settings_title))
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_whitebalance))
                .defaultValue(defaultWhiteBalanceValue)
                .options(supportWhiteBalanceNameArray, supportWhiteBalanceValueArray)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String newValue, boolean fromUser) {
                        updateWhiteBalanceValue(newValue);
                    }
                });
        return builder.singleChoice(Location.SETTINGS_MENU);
    }


    private void updateWhiteBalanceValue(String newValue) {
        // Without a mode the new value is not stored or applied, so currentWhiteBalanceValue keeps
        // its previous name.
        if (mode == null) {
            return;
        }
        currentWhiteBalanceValue = newValue;
        functions.get(WHITE_BALANCE_MODE).apply(mode);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        // The supported arrays are rebuilt first, so that both the first configuration build and
        // updateOptions see this camera's modes.
        init(silentCameraCharacteristics);
        optionConfiguration = initOptionConfiguration();
        optionConfiguration.updateOptions(supportWhiteBalanceNameArray, supportWhiteBalanceValueArray,
                defaultWhiteBalanceValue);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        Log.d(TAG, "WhiteBalanceBaseExtension attach");
        // This reads the choice kept by the option configuration and applies it straight away,
        // before this object registers on the bus.
        currentWhiteBalanceValue = optionConfiguration.getValue();
        Log.v(TAG, "currentWhiteBalanceValue is " + currentWhiteBalanceValue);
        updateWhiteBalanceValue(currentWhiteBalanceValue);
        this.bus.register(this);
    }

    @Override
    public void onSessionAvailable(boolean avail) {
        super.onSessionAvailable(avail);
        // The current value is applied again on every call, whether avail is true or false.
        updateWhiteBalanceValue(currentWhiteBalanceValue);
    }

    private void init(SilentCameraCharacteristics characteristics) {
        // If the list is missing or empty, or none of its modes is in indexNameMap, the method
        // returns early and the arrays keep whatever they held before, null on the first call.
        int[] range = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        if (range == null || range.length == 0) {
            Log.e(TAG, "white balance mode has error!!!");
            return;
        }

        int num = 0;
        if (range.length > 0) {
            List<WhiteBalanceValues> filterRange = new ArrayList<>();
            for (int i = 0; i < range.length; i++) {
                Log.d(TAG, "range[" + i + "]=" + range[i]);
                // Only values present in indexNameMap pass, so the index into values() always
                // lands on one of the five named constants. For example, the modes {0,1,2,3,5,6}
                // give AUTO, INCANDESCENT, FLUORESCENT, DAYLIGHT and CLOUDY_DAYLIGHT, and 0 (OFF)
                // is dropped.
                if (indexNameMap.containsKey(range[i])) {
                    filterRange.add(WhiteBalanceValues.values()[range[i]]);
                }
            }

            if (filterRange.size() == 0) {
                return;
            }

            supportWhiteBalanceValueArray = new String[filterRange.size()];
            supportWhiteBalanceNameArray = new String[filterRange.size()];

            // Walking menuOrder rather than the device list fixes the order. The example above
            // becomes auto, incandescent, daylight, fluorescent, cloudy-daylight, with num ending
            // at 5, which equals the array size.
            for (int i = 0; i < menuOrder.length; i++) {
                if (filterRange.contains(menuOrder[i])) {
                    Log.d(TAG, "filterRange " + " contains" + menuOrder[i]);
                    supportWhiteBalanceValueArray[num] = indexNameMap.get(menuOrder[i].ordinal());
                    supportWhiteBalanceNameArray[num] = getWhiteBalanceModeName(menuOrder[i]);
                    num++;
                }
            }
        }
    }

    /**
     * Maps each enum constant to its localised menu label; the default branch uses the label for
     * OFF.
     */
    private String getWhiteBalanceModeName(WhiteBalanceValues mode) {
        switch (mode) {
            case OFF:
                return context.getString(R.string.camera_whitebalance_entry_close);
            case AUTO:
                return context.getString(R.string.camera_whitebalance_entry_auto);
            case INCANDESCENT:
                return context.getString(R.string.camera_whitebalance_entry_incandescent);
            case FLUORESCENT:
                return context.getString(R.string.camera_whitebalance_entry_fluorescent);
            case WARM_FLUORESCENT:
                return context.getString(R.string.camera_whitebalance_entry_warm_fluorescent);
            case DAYLIGHT:
                return context.getString(R.string.camera_whitebalance_entry_daylight);
            case CLOUDY_DAYLIGHT:
                return context.getString(R.string.camera_whitebalance_entry_cloudy);
            case TWILIGHT:
                return context.getString(R.string.camera_whitebalance_entry_twilight);
            case SHADE:
                return context.getString(R.string.camera_whitebalance_entry_shade);
            default:
                return context.getString(R.string.camera_whitebalance_entry_close);
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        // The function is hidden whenever this feature check fails, before the base class is
        // consulted.
        if (!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }
        return super.isAvailable(characteristics);
    }

    @Override
    public void detach() {
        // This undoes the bus registration made in attach, before the base class detaches.
        this.bus.unregister(this);
        super.detach();
    }

}
