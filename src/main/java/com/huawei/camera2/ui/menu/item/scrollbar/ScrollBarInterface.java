/*
 * Contract for option scroll bars: show, hide, set value and listener; option count defaults to
 * zero.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

public interface ScrollBarInterface {
    void hide();

    void setOnScrollBarChangeListener(OnScrollBarChangedListener scrollBarChangeListener);

    void setValue(String value);

    void show();

    default int getOptionDataSize() {
        return 0;
    }
}
