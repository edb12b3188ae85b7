package com.huawei.camera2.api.plugin.function;

import java.util.List;

/**
 * Interface to implement ui elements which have fixed values.
 * <p>
 * FixedUiElement is a functionBlock that contains other ui element inner,
 * which means it needs the other object to complete function
 * </p>
 *
 */

public interface IFixedUiElements extends IUiElement {

    /**
     * Get sub UI elements
     *
     * @return list composed of UI Element
     */
    List<IUiElement> getChildElements();

}
