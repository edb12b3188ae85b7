package com.huawei.camera2.api.plugin.function;

import android.view.View;

/**
 * Interface to implement customized functionBlock, which is used for setting page.
 *
 */

public interface ICustomElement extends IUiElement {
    /**
     * Get the entire view for the customized element.
     *
     * @return the view for the customized element.
     */
    View getView();

    /**
     * Get the child view for the customized element. The child view should be the
     * main view for the customized element, which is used inside the entire view.
     *
     * @return the view.
     */
    View getChildView();
}
