/*
 * Exposes the back panorama direction as an on/off feature with two UI elements. Reads and writes
 * are bridged to the BackPanoramaParameter singleton, which maps "on" to a stored "horizontal" and
 * "off" to a stored "vertical". A separate "back_panorama_orientation" preference keeps the raw
 * value when persisting is requested.
 */
package com.huawei.camera2.mode.panorama.back;

import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;

import java.util.Arrays;

public class BackPanoramaDirectionFunction extends FunctionBase {

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.BACK_PANORAMA_DIRECTION;
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        // Each value is paired with an icon and description; the order here matches the supported
        // value set.
        return new FixedUiElements()
                .add(new UiElement().setValue("off").setIconId(2130838238).setDescId(
                        2131427510))
                .add(new UiElement().setValue("on").setIconId(2130838237).setDescId(
                        2131427511))
                .setViewId(R.id.feature_backpanorama);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Disabled always yields "off". Otherwise the raw stored value is tried first unless
        // defaults are being restored, and the fallback maps the direction preference, giving "on"
        // for anything but "vertical".
        String ret = null;
        if (conflictParam.isDisabled()) {
            ret = "off";
        } else {
            if (!conflictParam.isRestoreDefault()) {
                //read from shared preferences
                ret = read("persist_forever", "back_panorama_orientation", null);
            }
            if (ret == null) {
                ret = BackPanoramaParameter.instance().readBackPanoramaDirectionValue();
            }
        }
        return ret;
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser ,boolean fromAttach) {
        // The direction preference is written, the hint is reset and listeners are notified even
        // when persist is false. For example, set("on", false, ...) stores "horizontal" but leaves
        // "back_panorama_orientation" untouched, so a later get reads that older raw value first
        // if one exists.
        BackPanoramaParameter.instance().writeBackPanoramaDirectionValue(value);
        BackPanoramaParameter.instance().setHintID(2131427873);
        BackPanoramaParameter.instance().notifyParameterChanged(null, "panorama_direction_parameter");

        if (persist) {
            persist("persist_forever", "back_panorama_orientation", value);
        }
        // Every call reports success.
        return true;
    }
}
