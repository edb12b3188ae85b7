/*
 * An icon that shows whether an effect is selected and is enabled only when there is a choice to
 * make. The value "none" shows one image and any other value shows a second. The button is enabled
 * only when the effect parameter lists more than one supported value. The same rules are applied
 * from parameter-change callbacks and from updateStatus, and setEnable adds a video-size condition
 * on top.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;

import java.util.List;

/**
 * Effect view
 */
public class EffectView extends RotateImageView implements UiElement {

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectView(Context context) {
        super(context);
    }
    @Override
    public void onParameterChanged(Parameter parameter, boolean updateAll) {
        super.onParameterChanged(parameter, updateAll);
        // Skipped while the effect page is shown.
        if (!((CameraActivity) getContext()).getUiManager().isEffectPageShown() && parameter instanceof EffectParameter) {
            String value = (String) parameter.get();
            if ("none".equals(value)) {
                setImageResource(2130837555);
            } else {
                setImageResource(2130837559);
            }
            List<Support> sp = ((EffectParameter) parameter).getSupports();
            // A single supported value, for example only "none", leaves the icon disabled.
            setEnabled(null != sp && sp.size() > 1);
        }
    }

    /**
     * Disabled when there is no parameter or the preview or video size is not supported. Otherwise
     * the more-than-one-value rule applies.
     */
    public void setEnable(EffectParameter parameter, boolean isSupportedPreVideoSize) {
        if (null == parameter) {
            setEnabled(false);
        } else {
            if (isSupportedPreVideoSize) {
                List<Support> supports = parameter.getSupports();
                setEnabled(null != supports && supports.size() > 1);
            } else {
                setEnabled(false);
            }
        }
    }

    /**
     * Reads the current effect parameter from the camera context. The parameter must exist, since
     * it is used without a null check.
     */
    public void updateStatus() {
        EffectParameter parameter = ((CameraActivity) getContext()).getCameraContext()
                .getParameter(EffectParameter.class);
        String value = parameter.get();
        if ("none".equals(value)) {
            setImageResource(2130837555);
        } else {
            setImageResource(2130837559);
        }
        List<Support> sp = parameter.getSupports();
        setEnabled(null != sp && sp.size() > 1);
    }
}
