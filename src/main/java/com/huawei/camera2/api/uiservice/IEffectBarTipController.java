/*
 * Declares setters for an effect bar tip's color, text and translation.
 */
package com.huawei.camera2.api.uiservice;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

public interface IEffectBarTipController {
    /**
     * ColorInt marks this as a packed ARGB color int.
     */
    void setEffectBarTipColor(@ColorInt int color);

    /**
     * Nullable allows callers to pass null here.
     */
    void setEffectBarTipText(@Nullable String text);

    void setEffectBarTipTranslation(int translation);
}
