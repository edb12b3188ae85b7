/*
 * An icon that opens or closes the effect level bar and is shown only when an effect is in use.
 * The first click creates the bar controller, and later clicks reuse it. Each click pauses the
 * controller if it is shown, or resumes it if not. Changes to the effect or UI display parameters
 * re-check whether the icon should be visible, and release closes the controller.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.ui.component.EffectLevelBarController;
import com.huawei.camera.ui.menu.EffectLevelParameter;

public class EffectLevelView extends RotateImageView implements UiElement {
    /**
     * Stays null until the first click, so release checks for null before pausing it.
     */
    private EffectLevelBarController mEffectLevelBarController;

    public EffectLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EffectLevelView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == mEffectLevelBarController) {
                    mEffectLevelBarController = new EffectLevelBarController((CameraActivity) getContext());
                }
                // Toggles the bar: a shown controller is paused, a hidden one is resumed.
                if (mEffectLevelBarController.isShown()) {
                    mEffectLevelBarController.pause();
                } else {
                    mEffectLevelBarController.resume();
                }

            }
        });
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean updateAll) {
        if (parameter instanceof UiDisplayEventParameter) {
            // A display event value of 1 hides the icon, and 2 re-runs the full visibility check.
            if (((UiDisplayEventParameter) parameter).get().intValue() == 1) {
                setVisibility(View.GONE);
            } else if (((UiDisplayEventParameter) parameter).get().intValue() == 2) {
                updateStatus();
            }
        }
        // Effect changes are ignored while the effect page is shown and handled once it is closed.
        if (!((CameraActivity) getContext()).getUiManager().isEffectPageShown() && parameter instanceof EffectParameter) {
            updateStatus();
        }
    }

    /**
     * The icon is hidden when the level parameter is missing or unsupported, when no effects are
     * supported, or when the current effect is "none". Otherwise it is shown.
     */
    private void updateStatus() {
        CameraContext cameraContext = ((CameraActivity) getContext()).getCameraContext();
        EffectLevelParameter levelParameter = cameraContext
                .getParameter(EffectLevelParameter.class);
        if (levelParameter == null || !levelParameter.isSupported()) {
            setVisibility(View.GONE);
            return;
        }
        EffectParameter effectParameter = cameraContext.getParameter(EffectParameter.class);
        if (effectParameter == null || effectParameter.getSupports().size() < 1) {
            setVisibility(View.GONE);
        } else {
            String value = effectParameter.get();
            if ("none".equals(value)) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the bar only if a click has already created its controller.
     */
    public void release() {
        if (mEffectLevelBarController != null) {
            mEffectLevelBarController.pause();
        }
    }

}
