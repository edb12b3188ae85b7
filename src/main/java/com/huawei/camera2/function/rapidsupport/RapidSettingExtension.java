/*
 * Supplies the single-choice settings menu entry for rapid capture and moves its stored value to a
 * newer preference key. prepareFunctionUi loads three localized labels into an ordered map and
 * then builds the option configuration from it, so the map must be filled first. On the first
 * preAttach of an instance, the stored choice is moved from camera key 2 to the configured camera
 * key.
 */
package com.huawei.camera2.function.rapidsupport;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;

/**
 * RapidSettingExtension used to create rapidSettingMenu and set Item values.
 *
 */
public class RapidSettingExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + RapidSettingExtension.class.getSimpleName();

    /**
     * Insertion order is kept, so the menu lists the options in the order they are put:
     * startwithtake, startonly, rapidoff.
     */
    private Map<String, String> rapidSettingMenu = new LinkedHashMap<String, String>();
    /**
     * Set after the first migration attempt whether or not an old value existed, so later
     * preAttach calls skip the preference reads.
     */
    private boolean mIsKeyCompatibilityUpdated = false;

    public RapidSettingExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();

        // The string array must hold at least three labels; indexes 0 to 2 map to the three stored
        // values, and a shorter array throws ArrayIndexOutOfBoundsException.
        String[] rapidSettingString = pluginContext.getResources().getStringArray(R.array.rapid_setting_item);
        rapidSettingMenu.put("startwithtake", rapidSettingString[0]);
        rapidSettingMenu.put("startonly", rapidSettingString[1]);
        rapidSettingMenu.put("rapidoff", rapidSettingString[2]);

        optionConfiguration = initOptionConfiguration();
    }

    @Override
    public void preAttach(Mode previewMode) {
        super.preAttach(previewMode);
        updateKeyCompatibility();
    }

    /**
     * Moves a value stored under the old camera key (2) to the key of the supported camera, once.
     */
    private void updateKeyCompatibility() {
        if (mIsKeyCompatibilityUpdated) {
            return;
        }

        String oldValue = PreferencesUtil.readString("persist_forever", functionConfiguration.name,
                2, functionConfiguration.supportedEntryType, null);
        // The new key is written before the old one is removed; with no old value nothing is
        // written or removed.
        if (oldValue != null) {
            PreferencesUtil.writeString("persist_forever", functionConfiguration.name,
                    functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType, oldValue);

            PreferencesUtil.removeKey("persist_forever", functionConfiguration.name,
                    2, functionConfiguration.supportedEntryType);
            Log.d(TAG, String.format("updateKeyCompatibility, key=%s, value=%s",
                    PreferencesUtil.generatePersistKey("persist_forever", functionConfiguration.name,
                            functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType),
                    oldValue));
        }
        mIsKeyCompatibilityUpdated = true;
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .title(this.pluginContext.getString(R.string.rapid_setting_menu_tittle))
                .remark(this.pluginContext.getString(R.string.pref_camera_rapid_capture_title_567))
                .icon(this.pluginContext.getDrawable(R.drawable.ic_camera_setting_double_click))
                .rank(UiRankConstant.SettingsMenu.RAPID_CAPTURE.ordinal())
                .defaultValue("startwithtake");
        for (Map.Entry<String, String> entry : rapidSettingMenu.entrySet()) {
            // Each option pairs the visible label with the persisted key value, for example the
            // label at index 0 with startwithtake.
            builder.option(entry.getValue(), entry.getKey());
        }
        return builder.singleChoice(Location.SETTINGS_MENU);
    }

}
