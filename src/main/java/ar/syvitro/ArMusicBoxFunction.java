/*
 * The AR music box feature reuses the AR music on/off behaviour and changes only the feature id it
 * reports. Reading the value, the value set, the UI elements and persisting the mute state are all
 * passed straight to the parent, so any change there also changes the box variant.
 */
package ar.syvitro;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;

/**
 * AR Music Box function, cosplay mute
 */
public final class ArMusicBoxFunction extends ArMusicFunction {
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        return super.get(cpi);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.AR_MUSIC_BOX;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        return super.getSupportedValueSet();
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return super.getUiElements(context);
    }

    @Override
    public boolean set(@NonNull String value, boolean force, boolean closeOnUnavailable, boolean effectOnly) {
        super.set(value, force, closeOnUnavailable, effectOnly);
        // The parent's result is dropped, so this method reports success in every case.
        return true;
    }
}
