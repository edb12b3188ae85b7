/*
 * Shows a plain grid over the camera preview, controlled by an on/off toggle in the settings menu.
 * The toggle value "on" is translated to the "nine_part" line type and any other value to "off",
 * and both are pushed to an AssistantLineView. Lifecycle and mode-switch handling follow the same
 * order as the full assistant-line extension: view and menu in init, applying the stored value in
 * attach, and hiding an active grid while a mode switch runs. There is no swipe-progress fading
 * here.
 */
package com.huawei.camera2.function.assistantline;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class AssistantLineOnlyGridExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + AssistantLineOnlyGridExtension.class.getSimpleName();
    private AssistantLineView assistantLineView;
    private ModeSwitchService modeSwitchService;
    /**
     * Holds the raw toggle value such as "on" or "off", not the line type sent to the view.
     */
    private String assistantLineFunction = "off";

    public AssistantLineOnlyGridExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        this.assistantLineView = new AssistantLineView(this.pluginContext, this.bus);
        // Built after the view exists, so the change listener always finds a view to update.
        this.optionConfiguration = initOptionConfiguration();
        // Only the mode-switch service is used; if it or platformService is missing, the grid
        // stays visible during switches.
        if (platformService != null) {
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                Log.d(TAG, " getModeChangedService !");
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        this.bus.register(this);
        // Applies the persisted toggle value each time the function is attached.
        this.assistantLineFunction = this.optionConfiguration.getValue();
        setAssistantLineFunction(assistantLineFunction);
    }

    @Override
    public void detach() {
        // Undoes the bus registration from attach before the base detach, then releases the view.
        this.bus.unregister(this);
        super.detach();
        this.assistantLineView.release();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Releases the view for good and removes the mode-switch callback added in init.
        this.assistantLineView.destroy();
        if (modeSwitchService != null) {
            Log.d(TAG, " removeModeChangedService !");
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
    }

    @Override
    public List<UiElement> getUiElements() {
        return Arrays.asList(new UiElement[]{new UiElementImpl(0, Location.PREVIEW_AREA, this.assistantLineView, null, null)});
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // A toggle needs no option list; only the rank, icon, title and default "off" are set
        // before the listener.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder().rank(UiRankConstant.SettingsMenu.ASSISTANT_LINE.ordinal())
                .icon(this.pluginContext.getDrawable(R.drawable.ic_camera_setting_grid))
                .title(this.pluginContext.getString(R.string.grid)).defaultValue("off")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        setAssistantLineFunction(value);
                    }
                });
        // toggle yields a two-state setting whose value this class checks only for being exactly
        // "on".
        return builder.toggle(Location.SETTINGS_MENU);
    }

    private void setAssistantLineFunction(String value) {
        // The check is case-sensitive and null-safe: "on" selects "nine_part", while "ON", null or
        // "off" all select "off".
        if ("on".equals(value)) {
            // The view's line type is set on the calling thread, and the redraw is posted to the
            // UI thread through the Activity cast of context.
            assistantLineView.updateAssistantLineFunction("nine_part");
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    assistantLineView.updateView("nine_part");
                }
            });
        } else {
            assistantLineView.updateAssistantLineFunction("off");
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    assistantLineView.updateView("off");
                }
            });
        }
    }

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String currentMode, String currentModeGroup, String targetMode,
                String targetModeGroup) {
            // Returns early if the option configuration has not been built yet by init.
            if (optionConfiguration == null) {
                return;
            }
            assistantLineFunction = optionConfiguration.getValue();
            // With the toggle at "on" the value is not "off", so the grid is hidden for the
            // switch; for example "on" at begin leads to INVISIBLE here and VISIBLE in
            // onSwitchModeEnd.
            if (!"off".equalsIgnoreCase(assistantLineFunction) && assistantLineView != null) {
                Log.d(TAG, "hide assistant line.");
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        assistantLineView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        @Override
        public void onSwitchModeEnd() {
            // Relies on the value cached at the start of the switch or at attach rather than
            // reading the option again.
            if (!"off".equalsIgnoreCase(assistantLineFunction) && assistantLineView != null) {
                Log.d(TAG, "show assistant line.");
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        assistantLineView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };
}
