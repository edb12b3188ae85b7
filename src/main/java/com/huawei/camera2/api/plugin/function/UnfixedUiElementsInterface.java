package com.huawei.camera2.api.plugin.function;

import java.util.List;

/**
 * A UI element whose entries are the given text values, not fixed child elements.
 */
public interface UnfixedUiElementsInterface extends UiElementInterface {

    /**
     * Gets text values of the ui elements.
     *
     * @return the text values
     */
    List<String> getValues();
}
