package com.huawei.camera2.api.plugin.function;

import android.view.View;

/**
 * API of a custom UI element.
 *
 */
public interface CustomElementInterface extends UiElementInterface {

    /**
     * Gets the view of this custom UI element.
     *
     * @return custom view
     */
    View getView();

    /**
     * Gets the sub(or child)-view of the custom view, for example a remark drawn on a button.
     *
     * @return view
     */
    View getChildView();

    /**
     * Gets the second sub-view of the custom view.
     *
     * @return view
     */
    View getSecondChildView();
}
