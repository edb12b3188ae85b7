package com.huawei.camera2.api.plugin.function;

import java.util.List;

/**
 * Interface to implement ui elements which should be shown in the overlay page
 * <p>
 * UnfixedUiElement is a functionBlock that doesn't contain other ui element inner, like switch（on/off）,
 * it needs the other place(like view holder inner) to implement function
 * </p>
 *
 */

public interface IUnfixedUiElements extends IUiElement {

    /**
     * Get all values of the element, the meaning of the values depends on the UI type,
     * if the UI type is value-based, values means all available values of the feature,
     * if the UI type is range-based, values means all parameter values of the feature.
     *
     * @return all available values of the feature, null means the element is "on/off" switch
     */
    List<String> getValues();
}
