/*
 * Offers a colour-mode choice whose values "0", "1" and "2" come from the camera's supported-mode
 * bytes, keeps the choice in preferences and writes the chosen byte into capture and preview
 * requests. get first runs a one-time migration of an older stored value into the v2 key and then
 * reads it. set persists to three keys before applying, and the UI list is fixed at the three
 * values whatever the hardware reports.
 */
package com.huawei.camera2.function.colormode;

import app.common.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.effect.EffectUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;

public class ColorModeFunction extends FunctionBase {
    private static final String TAG = "ColorModeFunction";
    private static final String VALUE_BRIGHT = "1";
    private static final String VALUE_END = "1";
    private static final String VALUE_INIT = "0";
    private static final String VALUE_NORMAL = "0";
    private static final String VALUE_SOFT = "2";

    /**
     * Writes one value to three keys; the last two use the overload with the two extra flags.
     */
    private void persistLeicaColorMode(String value) {
        persist("persist_forever", "colormode_extension_v2", value);
        persist("persist_forever", "effect_extension_v2", true, false, value);
        persist("persist_forever", "mivovia_resolution_extension_v2", true, false, value);
    }

    /**
     * Runs the migration only while the flag is not "1" and sets it to "1" afterwards, including
     * when the old value is missing or not a byte, so the migration runs at most once; the old
     * value is copied only when EffectUtil.isLeicaColor accepts it.
     */
    private void readOldVersionColor() {
        if (!"1".equals(read("persist_forever", "effect_low_version_flag", false, false, "0"))) {
            String read = read("persist_forever", "colormode_extension", false, false, (String) null);
            if (read != null) {
                try {
                    if (EffectUtil.isLeicaColor(Byte.parseByte(read))) {
                        persistLeicaColorMode(read);
                    }
                } catch (NumberFormatException e) {
                    LogHelper.logText("Unit_value2, LeicaColor error: ", read, TAG);
                }
            }
            persist("persist_forever", "effect_low_version_flag", false, false, "1");
        }
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // Disabled or restore-default requests get "0" without reading storage or running the
        // migration.
        if (conflictParamInterface.isDisabled() || conflictParamInterface.isRestoreDefault()) {
            return "0";
        }
        readOldVersionColor();
        return read("persist_forever", "colormode_extension_v2", "0");
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.COLOR_MODE;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Keeps only bytes 0, 1 and 2, logging and dropping any other; e.g. [0, 1, 5] yields {"0",
        // "1"}, while a missing array or no kept values gives null.
        byte[] colorModes = this.env.getCharacteristics().get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_COLOR_MODES);
        if (colorModes != null) {
            ArrayList<String> arrayList = new ArrayList<>(10);
            for (byte colorMode : colorModes) {
                String valueOf = String.valueOf(colorMode);
                if ("0".equals(valueOf)) {
                    arrayList.add("0");
                } else if ("1".equals(valueOf)) {
                    arrayList.add("1");
                } else if (VALUE_SOFT.equals(valueOf)) {
                    arrayList.add(VALUE_SOFT);
                } else {
                    Log.debug(TAG, "Ignore this case.");
                }
            }
            if (arrayList.size() > 0) {
                return new ValueSet().setValues(arrayList);
            }
        }
        return null;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Lists all three modes every time; the supported set is decided separately in
        // getSupportedValueSet.
        return new FixedUiElements().add(new UiElement().setValue("0").setIconId(R.drawable.btn_color_mode_dr).setTitleId(R.string.colormode_title_normal).setDescId(R.string.accessibility_colormode_normal).setViewId(R.id.feature_color_mode_normal)).add(new UiElement().setValue("1").setIconId(R.drawable.btn_color_mode_vivid_dr).setTitleId(R.string.colormode_title_bright).setDescId(R.string.accessibility_colormode_bright).setViewId(R.id.feature_color_mode_bright)).add(new UiElement().setValue(VALUE_SOFT).setIconId(R.drawable.btn_color_mode_smooth_dr).setTitleId(R.string.colormode_title_soft).setDescId(R.string.accessibility_colormode_soft).setViewId(R.id.feature_color_mode_soft)).setViewId(R.id.feature_color_mode);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Not offered in back-for-front capture, or when the colour-mode characteristic is absent
        // or DM support is off.
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        if (((byte[]) functionEnvironmentInterface.getCharacteristics().get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_COLOR_MODES)) == null || !CustomConfigurationUtil.isDmSupported()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean secondFlag, boolean thirdFlag) {
        byte colorMode;
        if (needPersist) {
            persistLeicaColorMode(value);
        }
        try {
            colorMode = Byte.parseByte(value);
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.newStringBuilder("byte parse exception "), TAG);
            // Parse failure leaves the capture and preview requests untouched.
            return false;
        }
        // Sets the same byte on both flows, then triggers a preview capture so the new colour
        // shows; both paths return false.
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, Byte.valueOf(colorMode));
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, Byte.valueOf(colorMode));
        LogHelper.capturePreview(this.env, null);
        return false;
    }
}
