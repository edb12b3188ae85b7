/*
 * Supplies the maximum and minimum labels for a seek-bar menu item, as strings.
 */
package com.huawei.camera.model.parameter.menu;

public interface SeekBarMenuItem {

    String getShowMaxValue();

    String getShowMinValue();
}
