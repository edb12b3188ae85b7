package com.huawei.camera2.function.fairlight;

/**
 * To listen to bokeh item
 *
 */
public interface OnItemClickListener {
    /**
     * Is invoked when bokeh item is clicked
     *
     * @param item
     *            the clicked item
     */
    public void onItemClicked(String item);
}
