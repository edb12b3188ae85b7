package com.huawei.camera2.mode.supercamera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Super camera bubble tips view
 */
public class SuperCameraBubbleTipsView extends FrameLayout {

    /**
     * SuperCameraBubbleTipsView Construction method
     * @param context context
     */
    public SuperCameraBubbleTipsView(@NonNull Context context) {
        // Plain view construction with no extra setup.
        super(context);
    }

    /**
     * SuperCameraBubbleTipsView Construction method with attributeSet
     * @param context context
     * @param attrs attrs
     */
    public SuperCameraBubbleTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Used when the view is inflated from layout XML.
        super(context, attrs);
    }

    /**
     * SuperCameraBubbleTipsView Construction method with attributeSet and defaultAttributeSet
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public SuperCameraBubbleTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Applies the given default style attribute on top of the XML attributes.
        super(context, attrs, defStyleAttr);
    }

    /**
     * touch closed listener
     */
    public interface OnTouchCloseListener {

        /**
         * on touch closed event
         */
        void onTouchCloseEvent();
    }
}
