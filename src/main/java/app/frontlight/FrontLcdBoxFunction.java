/*
 * Reports FRONT_LCD_BOX as its feature id and overrides set so every request returns false and
 * changes nothing, unlike the inherited LcdFunction behaviour.
 */
package app.frontlight;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.function.lcd.LcdFunction;

public final class FrontLcdBoxFunction extends LcdFunction {
    @Override
    public boolean set(@NonNull String key, boolean isEnable, boolean needStoreValue, boolean needUpdateUI) {
        return false;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FRONT_LCD_BOX;
    }
}
