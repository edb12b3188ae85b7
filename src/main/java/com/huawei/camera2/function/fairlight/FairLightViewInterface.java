package com.huawei.camera2.function.fairlight;

import java.util.List;

/**
 * Bokeh bar view interface
 *
 */
public interface FairLightViewInterface {
    /**
     * get ViewHolder encapsulated for Bokeh view
     *
     * @return viewHolder list
     */
    public List<Object> getViewHolders();

    /**
     * Called with the key of the newly selected value.
     */
    public void onSelectedValueChange(String key);
}
