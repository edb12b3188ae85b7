/*
 * Provides an on/off super resolution switch that defaults to "off" and is stored permanently
 * under "super_resolution". set persists the value on request and reports the change under
 * "ultra_photo_extension". getConflictParams sends the photo resolution feature a persisted marker
 * for the chosen state.
 */
package com.huawei.camera2.function.resolution.uiservice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SuperResolutionFunction extends FunctionBase {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_RESOLUTION;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface parConflictParams) {
        // A restore-default request returns "off" without reading storage.
        if (parConflictParams.isRestoreDefault()) {
            return "off";
        }

        return read("persist_forever", "super_resolution",
                false, true, "off");
    }

    @Override
    public boolean set(@NonNull String value, boolean needToPersist, boolean doWhenHide, boolean isFromOptionMenu) {
        if (needToPersist) {
            persist("persist_forever", "super_resolution",
                    false, true, value);
        }

        UiServiceInterface uiService = env.getUiService();
        ConflictParamInterface featureState = uiService.getConflictParams(getFeatureId(), null);
        // The notification is skipped only when the feature is hidden and the call is a hide-time
        // call.
        if (featureState.isVisible() || !doWhenHide) {
            notifyConfigurationChanged(isFromOptionMenu, doWhenHide, "ultra_photo_extension", value);
        }
        return true;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String parValue) {
        HashMap<FeatureId, ConflictParamInterface> hashMap = new HashMap<>(30);
        // Any value other than "off", including unexpected ones, maps to the "on" marker.
        if ("off".equals(parValue)) {
            hashMap.put(FeatureId.PHOTO_RESOLUTION,
                    new ConflictParam().specialInfo("special_info_super_resolution_off").persist());
        } else {
            hashMap.put(FeatureId.PHOTO_RESOLUTION,
                    new ConflictParam().specialInfo("special_info_super_resolution_on").persist());
        }
        return hashMap;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // This function adds no UI elements of its own.
        return null;
    }
}
