package com.huawei.camera2.api.plugin.function;

import java.util.List;

/**
 * A UI element with a fixed list of children.
 */
public interface FixedUiElementsInterface extends UiElementInterface {

    /**
     * Gets child ui elements.
     *
     * @return the child elements ui elements
     */
    List<UiElementInterface> getChildElements();
}
