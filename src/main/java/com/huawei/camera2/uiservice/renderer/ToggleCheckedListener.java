package com.huawei.camera2.uiservice.renderer;

import android.widget.CompoundButton;

import com.huawei.camera2.uiservice.RendererInterface;

/**
 * Reports a checked change of a two-state toggle item as the value and title of its new state, as
 * ToggleItemRenderer does for its switch.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ToggleCheckedListener";

    private final RendererInterface.OnValueChangeListener valueListener;
    private final String onValue;
    private final String offValue;
    private final String onTitle;
    private final String offTitle;

    /**
     * Creates the listener.
     *
     * @param valueListener listener told of the new value
     * @param onValue value of the checked state
     * @param offValue value of the unchecked state
     * @param onTitle title of the checked state
     * @param offTitle title of the unchecked state
     */
    public ToggleCheckedListener(RendererInterface.OnValueChangeListener valueListener, String onValue,
            String offValue, String onTitle, String offTitle) {
        this.valueListener = valueListener;
        this.onValue = onValue;
        this.offValue = offValue;
        this.onTitle = onTitle;
        this.offTitle = offTitle;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Value and title come from the same state, so they always match. This also fires when
        // code calls setChecked, not only on user taps.
        valueListener.onValueChanged(isChecked ? onValue : offValue, isChecked ? onTitle : offTitle);
    }
}
