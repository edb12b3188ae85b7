package com.huawei.camera2.api.plugin.function.impl;

import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * class of elements, used by UI
 * 为调用方提供一组菜单控件menuitem,将他们展示为一组，这些选项的数量是不固定的
 */

public class UnfixedUiElements extends UiElement implements UnfixedUiElementsInterface {

    private List<String> values = new ArrayList<>();

    /**
     * get value list
     *
     * @return values the values of UiElements
     */
    @Override
    public List<String> getValues() {
        // The live list is returned; callers that change it change this element.
        return values;
    }


    /**
     * set value list
     *
     * @param values values for ui element
     * @return the UnfixedUiElements
     */
    public UnfixedUiElements setValues(List<String> values) {
        // Stores the given list itself, not a copy, and a null list is kept as null.
        this.values = values;
        return this;
    }
}
