package com.huawei.camera2.api.plugin.function.impl;

import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * class of elements, used by UI
 * 为调用方提供一组菜单option,将他们展示为一组菜单，这些选项的数量是固定的，
 * 对应的{@link #getChildElements()}一次性返回
 */

public class FixedUiElements extends UiElement implements FixedUiElementsInterface {

    /**
     * Starts empty so getChildElements never returns null unless setChildElements is given null.
     */
    private List<UiElementInterface> uiElements = new ArrayList<>();

    /**
     * add the ui element
     *
     * @param uiElement the ui element
     * @return the instance of FixedUiElements
     */
    public FixedUiElements add(UiElementInterface uiElement) {
        // Duplicates and null entries are kept as given; the order of adding is the display order.
        uiElements.add(uiElement);
        return this;
    }

    /**
     * get Child ElementInterfaces
     *
     * @return the Child ElementInterfaces
     */
    @Override
    public List<UiElementInterface> getChildElements() {
        // The live list is returned, so callers that change it change this element.
        return uiElements;
    }

    /**
     * set Child ElementInterfaces
     *
     * @param children the children
     */
    public void setChildElements(List<UiElementInterface> children) {
        // Stores the given list itself, not a copy.
        this.uiElements = children;
    }


}
