/*
 * Backs the light-painting sub-mode selector with its four keys: car, light, water and star. The
 * UI entries, the supported value set, set's switch and get's fallback all use the same four keys,
 * so they must stay in sync. get reads the persisted choice and falls back to "car". set turns a
 * key into a vendor capture-request byte and a mode class name, pushes both into the current mode,
 * and can persist the key under the same names get reads. Choosing "light" because of the user or
 * an attach also posts a flash tip dialog to the main thread.
 */
package com.huawei.camera2.mode.lightpainting;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <function for collecting lightpainting modes entry>
 */
public class LightPaintingModesEntryFunction extends FunctionBase {
    /**
     * Tied to the main looper so the dialog in set is always shown on the UI thread, whatever
     * thread set runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first "light" selection made by the user or on attach, then reused by later
     * selections.
     */
    private LightPaintingFlashTipDialog dialogController;

    @Override
    public FeatureId getFeatureId(){
        return FeatureId.LP_MODES_ENTRY;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        // Each entry's value string is a key that getSupportedValueSet, get and set also
        // recognise. The title ids here are the same string resources get compares against a
        // persisted value.
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("car")
                        .setTitleId(2131428388)
                        .setIconId(2130839088)
                        .setViewId(R.id.feature_lightpainting_carmode))
                .add(new UiElement()
                        .setValue("light")
                        .setTitleId(2131428389)
                        .setIconId(2130838859)
                        .setViewId(R.id.feature_lightpainting_lightmode))
                .add(new UiElement()
                        .setValue("water")
                        .setTitleId(2131428391)
                        .setIconId(2130839032)
                        .setViewId(R.id.feature_lightpainting_watermode))
                .add(new UiElement()
                        .setValue("star")
                        .setTitleId(2131428390)
                        .setIconId(2130839077)
                        .setViewId(R.id.feature_lightpainting_starmode))
                .setIconId(2130838724)
                .setActiveIconId(UIUtil.getLightPaintingButtonActive())
                .setViewId(R.id.feature_lightpainting);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet()
                .setValues(Arrays.asList("car", "light", "water", "star"));
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(String value) {
        // The null map returned for "light" means no conflicts, so LP_FLASH stays usable. Any
        // other value, including an unknown or null one, disables and hides LP_FLASH.
        Map<FeatureId, ConflictParamInterface> map = null;
        if (!"light".equals(value)) {
            map = new HashMap();
            map.put(FeatureId.LP_FLASH, new ConflictParam().disable().hide());
        }
        return map;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Reads with "car" as the default. The keys passed here match the ones set uses when
        // persisting.
        String persistValue = read("persist_on_awhile", "light_painting_menu", true, true, "car");
        // A stored value that is not a key is compared with the localized title strings from
        // getUiElements, so a stored title maps back to its key. For example, text equal to the
        // title of the "water" entry returns "water". Null or unmatched text yields "car".
        if (!Arrays.asList("car", "light", "water", "star").contains(persistValue)) {
            if (persistValue != null) {
                if (persistValue.equals(env.getContext().getString(2131428388))) {
                    return "car";
                } else if (persistValue.equals(env.getContext().getString(2131428389))) {
                    return "light";
                } else if (persistValue.equals(env.getContext().getString(2131428391))) {
                    return "water";
                } else if (persistValue.equals(env.getContext().getString(2131428390))) {
                    return "star";
                }
            }
            return "car";
        }
        return persistValue;
    }

    /**
     * Set the LightPainting sub mode into the capture and preview flows, and show the light help dialog
     * for the "light" mode when set by the user or on attach.
     * @param value sub mode value
     * @param persist true if the value is persisted
     * @param fromUser true if set by the user
     * @param fromAttach true if set on attach
     * @return if set succeed
     */
    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // Maps the key to an index so the second switch can pick the hardware byte. Unknown keys
        // get -1, and a null value makes the string switch throw NullPointerException.
        int c = 0;
        switch (value) {
            case "car":
                c = 0;
                break;
            case "light":
                c = 1;
                break;
            case "water":
                c = 2;
                break;
            case "star":
                c = 3;
                break;
            default:
                c = -1;
                break;
        }
        String lightModeName = null;
        // An unknown key keeps these defaults: byte 0 and a null mode name. Both are still written
        // to the flows below.
        Byte hwLightPaintingMode = (byte) 0;
        // car→2, light→3, water→4, star→5 as the HUAWEI_LIGHT_PAINTING_MODE request value.
        switch (c) {
            case 0:
                hwLightPaintingMode = (byte) 2;
                lightModeName = "com.huawei.camera2.mode.lightpainting.LightPaintingCarMode";
                break;
            case 1:
                hwLightPaintingMode = (byte) 3;
                lightModeName = "com.huawei.camera2.mode.lightpainting.LightPaintingLightMode";
                // Only selections by the user or on attach show the tip. A programmatic restore
                // with both flags false skips the dialog.
                if ((fromUser || fromAttach) && this.dialogController == null) {
                    this.dialogController = new LightPaintingFlashTipDialog();
                }
                if (fromUser || fromAttach) {
                    // Posted instead of run inline, so the dialog appears after set returns. When
                    // showLightHelp returns a dialog, it is bound to the UI service's dialog
                    // wrapper.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Dialog dialog = LightPaintingModesEntryFunction.this.dialogController.showLightHelp(LightPaintingModesEntryFunction.this.env.getContext(),
                                    LightPaintingModesEntryFunction.this.env.getPlatformService(),
                                    LightPaintingModesEntryFunction.this.env.getCharacteristics());
                            if (dialog != null) {
                                LightPaintingModesEntryFunction.this.env.getUiService().getDialogWrapper().bind(dialog, null);
                            }
                        }
                    });
                    break;
                }
                break;
            case 2:
                hwLightPaintingMode = (byte) 4;
                lightModeName = "com.huawei.camera2.mode.lightpainting.LightPaintingWaterMode";
                break;
            case 3:
                hwLightPaintingMode = (byte) 5;
                lightModeName = "com.huawei.camera2.mode.lightpainting.LightPaintingStarMode";
                break;
            default:
                break;
        }
        // Written to both flows so preview and capture use the same sub-mode. The preview
        // capture(null) then sends the updated request.
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE, hwLightPaintingMode);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE, hwLightPaintingMode);
        env.getMode().getPreviewFlow().capture(null);
        // Records which light-painting mode class is active. The name is null for an unknown key.
        CameraSceneModeUtil.writeModeName(env.getMode(), lightModeName);
        if (persist) {
            persist("persist_on_awhile", "light_painting_menu", true, true, value);
        }
        // Returns true for every value, unknown keys included.
        return true;
    }
    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        // Unavailable on Qualcomm EMUI Lite configurations, and otherwise only where light
        // painting is configured as supported. The env argument is not consulted.
        return !(CustomConfigurationUtil.isQcomEmuiLite()) &&
                CustomConfigurationUtil.isSupportedLightPainting();
    }
}
