package com.huawei.camera2.function.intelligencescene;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The text view to show intelligence scene main tips.
 */

public class IntelligenceSceneTips extends TextView implements IntelligenceSceneView {
    /**
     * save the location of tips, use this, don't need to create new object every time during the process of
     * ACTION_DOWN ACTION_MOVE
     **/
    private RectF tipsRect = new RectF();

    /**
     * Constructor of IntelligenceSceneTips.
     * @param context context
     */
    public IntelligenceSceneTips(Context context) {
        super(context);
    }

    /**
     * Constructor of IntelligenceSceneTips.
     * @param context context
     * @param attrs attrs
     */
    public IntelligenceSceneTips(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor of IntelligenceSceneTips.
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public IntelligenceSceneTips(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor of IntelligenceSceneTips.
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public IntelligenceSceneTips(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RectF getTipsLocation() {
        // A hidden tips view reports no location, so isTouchDownOutsideView treats it as not
        // outside.
        if (getVisibility() != View.VISIBLE) {
            return null;
        }
        // Screen coordinates are used so the bounds compare directly with the raw touch
        // coordinates.
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The shared RectF is overwritten on every call, so the result is valid only until the
        // next call.
        tipsRect.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        return tipsRect;
    }
}
