/*
 * Linear layout that holds the effect bar's mode tabs and takes part in conflict handling through
 * ConflictableLinearLayout, always reporting a priority of 0.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera2.commonui.ConflictableLinearLayout;

public class EffectBarModeTabHolder extends ConflictableLinearLayout {

    /**
     * @param context context.
     * @param attrs   attrs.
     */
    public EffectBarModeTabHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getPriority() {
        return 0;
    }
}
