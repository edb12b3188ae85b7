/*
 * Draws a user-selectable composition guide over the camera preview. init creates an
 * AssistantLineView, fills an ordered map of five option keys to localized labels, builds a
 * single-choice settings menu from it, and subscribes to mode-switch events. attach reads the
 * stored option and pushes it to the view, and the menu listener pushes later changes the same
 * way. While a mode switch runs, an active line is hidden and then shown again afterwards, and a
 * swipe-progress callback drives the view's alpha. detach and destroy undo the bus registration,
 * the callbacks and the view.
 */
package com.huawei.camera2.function.assistantline;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class AssistantLineExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + AssistantLineExtension.class.getSimpleName();
    /**
     * Created in init, so the callbacks check it for null because they can fire before it exists.
     */
    private AssistantLineView assistantLineView;
    private SwipeFullScreeProgressService mSwipeFullScreeProgressService;
    private ModeSwitchService mModeSwitchService;
    /**
     * Last option value read in attach or onSwitchModeBegin; onSwitchModeEnd decides on this
     * cached value rather than rereading the option.
     */
    private String assistantLineFunction = "off";
    /**
     * Insertion order is kept so the menu lists options in the order init puts them, starting with
     * "off".
     */
    private Map<String, String> assistantLineMenu = new LinkedHashMap<>();

    public AssistantLineExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        this.assistantLineView = new AssistantLineView(this.pluginContext, this.bus);
        // The resource array must hold at least five entries, because indexes 0 to 4 are read
        // directly and a shorter array throws ArrayIndexOutOfBoundsException.
        String[] assistantLineString = this.pluginContext.getResources().getStringArray(R.array.assistant_line_type);
        this.assistantLineMenu.put("off", assistantLineString[0]);
        this.assistantLineMenu.put("nine_part", assistantLineString[1]);
        this.assistantLineMenu.put("nine_golden_part", assistantLineString[2]);
        this.assistantLineMenu.put("left_circumgyratetion", assistantLineString[3]);
        this.assistantLineMenu.put("right_circumgyratetion", assistantLineString[4]);
        // Must run after the map is filled, since initOptionConfiguration builds one menu option
        // per map entry and an empty map would give a menu with no choices.
        this.optionConfiguration = initOptionConfiguration();
        // Both services are optional; without them the line is neither hidden during mode switches
        // nor faded by swipes.
        if (this.platformService != null) {
            this.mModeSwitchService = this.platformService.getService(ModeSwitchService.class);
            if (mModeSwitchService != null) {
                Log.d(TAG, " getModeChangedService !");
                mModeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
            // Only looked up here; the progress callback is added on each attach.
            this.mSwipeFullScreeProgressService = this.platformService.getService(SwipeFullScreeProgressService.class);
        }
    }

    @Override
    public void detach() {
        // The bus unregistration mirrors the register in attach, and the view is released only
        // after the base detach has run.
        this.bus.unregister(this);
        super.detach();
        this.assistantLineView.release();
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Registers this object on the bus for the attached period, matched by the unregister in
        // detach.
        this.bus.register(this);
        if (this.mSwipeFullScreeProgressService != null) {
            this.mSwipeFullScreeProgressService.addSwipeFullScreenProgressCallback(this.mSwipeFullScreeProgressCallback);
        }
        // Re-reads the stored option on every attach, so the view shows the persisted choice when
        // the mode becomes active.
        this.assistantLineFunction = this.optionConfiguration.getValue();
        setAssistantLineFunction(assistantLineFunction);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the callbacks added in attach and init, guarded because either service may have
        // been unavailable.
        if (this.mSwipeFullScreeProgressService != null) {
            this.mSwipeFullScreeProgressService.removeSwipeFullScreenProgressCallback(this.mSwipeFullScreeProgressCallback);
        }
        this.assistantLineView.destroy();
        if (mModeSwitchService != null) {
            Log.d(TAG, " removeModeChangedService !");
            mModeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
    }

    @Override
    public List<UiElement> getUiElements() {
        return Arrays.asList(new UiElement[]{new UiElementImpl(0, Location.PREVIEW_AREA, this.assistantLineView, null, null)});
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // Stored default is "off", which is also the first key in the map.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .title(this.pluginContext.getString(R.string.assistant_design))
                .icon(this.pluginContext.getDrawable(R.drawable.ic_camera_setting_grid))
                .rank(UiRankConstant.SettingsMenu.ASSISTANT_LINE.ordinal()).defaultValue("off");
        // Each map entry becomes option(label, key); for example the entry ("nine_part",
        // assistantLineString[1]) shows the second label and stores "nine_part".
        for (Map.Entry<String, String> entry : this.assistantLineMenu.entrySet()) {
            builder.option(entry.getValue(), entry.getKey());
        }
        // Every value change, whether from the user or not, goes straight to the view through
        // setAssistantLineFunction.
        builder.optionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean fromUser) {
                setAssistantLineFunction(value);
            }
        });
        return builder.singleChoice(Location.SETTINGS_MENU);
    }

    /**
     * Updates the view's line type on the calling thread, then posts the redraw to the UI thread;
     * this requires context to be an Activity or the cast throws.
     */
    private void setAssistantLineFunction(final String lineFunction) {
        this.assistantLineView.updateAssistantLineFunction(lineFunction);
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            @Override
            public void run() {
                assistantLineView.updateView(lineFunction);
            }
        });
    }

    /**
     * The progress percent is used directly as the view's alpha.
     */
    private SwipeFullScreeProgressService.SwipeFullScreeProgressCallback mSwipeFullScreeProgressCallback = new SwipeFullScreeProgressService.SwipeFullScreeProgressCallback() {
        @Override
        public void onSetAlpha(float percent) {
            if (assistantLineView != null) {
                assistantLineView.setAlpha(percent);
            }
        }
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String currentMode, String currentModeGroup, String targetMode,
                String targetModeGroup) {
            // Returns early if the option configuration has not been built yet by init.
            if (optionConfiguration == null) {
                return;
            }
            assistantLineFunction = optionConfiguration.getValue();
            // The comparison ignores case, so only a value other than "off" hides the line; "off"
            // leaves the view as it is.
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
            // Uses the value cached at the start of the switch, so the line is shown again only if
            // it was hidden then or was active at attach.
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
