package com.huawei.camera2.function.intelligencescene;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The intelligence scene icon view.
 */

public class IntelligenceSceneIcon extends ImageView implements IntelligenceSceneView {
    /**
     * save the location of tips, use this, don't need to create new object every time during the process of
     * ACTION_DOWN ACTION_MOVE
     **/
    private RectF tipsRect = new RectF();

    /**
     * Constructor of IntelligenceSceneIcon.
     *
     * @param context the context to access global information about the application environment
     */
    public IntelligenceSceneIcon(Context context) {
        super(context);
    }

    /**
     * Constructor of IntelligenceSceneIcon.
     *
     * @param context the context to access global information about the application environment
     * @param attrs attribute set
     */
    public IntelligenceSceneIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor of IntelligenceSceneIcon.
     *
     * @param context the context to access global information about the application environment
     * @param attrs attribute set
     * @param defStyleAttr defStyle Int
     */
    public IntelligenceSceneIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor of IntelligenceSceneIcon.
     *
     * @param context the context to access global information about the application environment
     * @param attrs attribute set
     * @param defStyle defStyle Int
     * @param defStyleRes defStyleRes Int
     */
    public IntelligenceSceneIcon(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public RectF getTipsLocation() {
        // A hidden icon reports no location, so touches are never judged against it.
        if (getVisibility() != View.VISIBLE) {
            return null;
        }
        // Screen coordinates are used to match MotionEvent getRawX and getRawY.
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The same RectF is reused and overwritten on each call, so callers must not keep the
        // returned value.
        tipsRect.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        return tipsRect;
    }
}
