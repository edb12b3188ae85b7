/*
 * Turns a selected index into a value change on the option configuration, using the option list
 * given at construction.
 */
package com.huawei.camera2.ui.render;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;

import java.util.List;

public class SimpleOnSelectListener implements OnSelectListener {
    private final OptionConfiguration item;
    private final List<OptionConfiguration.Option> options;

    public SimpleOnSelectListener(OptionConfiguration item, List<OptionConfiguration.Option> options) {
        this.item = item;
        this.options = options;
    }

    @Override
    public void onSelect(int index) {
        // Indices outside the list are ignored: with three options, an index of 3 or -1 changes
        // nothing.
        if (index >= 0 && index < this.options.size()) {
            this.item.changeValue(this.options.get(index).getValue());
        }
    }
}
