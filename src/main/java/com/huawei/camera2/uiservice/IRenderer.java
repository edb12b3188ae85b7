package com.huawei.camera2.uiservice;

import android.support.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.uiservice.renderer.RendererParams;

/**
 * renderer interface
 */
public interface IRenderer {
    /**
     * render function to result
     *
     * @param param render param
     * @return render result
     */
    RenderResult render(RendererParams param);

    /**
     * callback for value change of a render result
     */
    interface OnValueChangeListener {
        /**
         * Called only after the user sets a value on the view. Both values are non-null.
         */
        void onValueChanged(@NonNull String oldValue, @NonNull String newValue);
    }

    /**
     * Set value and listener for a view.
     *
     * @param result the view to set value, listener and enable
     * @param value set value
     * @param function the function of the view, for exclude the value set in callback
     * @param onValueChangedListener callback after user set value of the view.
     */
    boolean setValueAndListener(RenderResult result, @NonNull String value, UiElementInterface function,
            OnValueChangeListener onValueChangedListener);

    /**
     * Enables or disables the view of the given render result.
     */
    void setEnabled(RenderResult renderResult, boolean enabled);
}
