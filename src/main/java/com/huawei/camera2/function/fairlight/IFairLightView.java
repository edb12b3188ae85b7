package com.huawei.camera2.function.fairlight;

import java.util.List;

/**
 * This interface extend the function of it.
 * Include you could do someThing when the value is changed.
 * You could access all your elements of view.
 */
public interface IFairLightView {
    /**
     * Called with the newly selected item value.
     */
    void onSelectedValueChange(String value);

    /**
     * Returns the holders that FairLightUiHelper works with.
     */
    List<FairLightViewHolder> getViewHolders();
}
