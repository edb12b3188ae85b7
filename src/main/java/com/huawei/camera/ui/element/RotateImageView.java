package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * Rotatable image view of the camera UI that is also a UI element: it rotates like the common
 * rotate image view, shows and hides itself, and gives subclasses the parameter and capture state
 * callbacks, which it does not react to itself.
 */
public class RotateImageView extends com.huawei.camera2.ui.element.RotateImageView implements Rotatable, UiElement {
    /**
     * Creates the view.
     *
     * @param context the context
     */
    public RotateImageView(Context context) {
        super(context);
    }

    /**
     * Creates the view from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyle the default style attribute
     */
    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the view.
     */
    @Override
    public void onShow() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the view; it keeps its place in the layout.
     */
    @Override
    public void onHide() {
        // INVISIBLE rather than GONE, so showing the view again moves none of its siblings.
        setVisibility(INVISIBLE);
    }

    /**
     * A plain rotate image view depends on no parameter; subclasses that do override this.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
    }

    /**
     * A plain rotate image view does not change with the capture state; subclasses that do
     * override this.
     */
    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
    }
}
