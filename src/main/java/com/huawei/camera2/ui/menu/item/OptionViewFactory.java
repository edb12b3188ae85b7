package com.huawei.camera2.ui.menu.item;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;

/**
 * OptionViewFactory is a factory that can match option to their corresponding OptionView.
 */
public class OptionViewFactory {

    /**
     * Private constructor
     */
    private OptionViewFactory() {
    }

    /**
     * Factory method of getOptionView, returns different option views depending on the input parameters option
     * and context.
     * @param option parameters, containing information about icon and level 2 or not
     * @param context android context
     * @return returns different option views depending on the input parameters option and context
     */
    public static OptionView getOptionView(OptionConfiguration.Option option, Context context) {
        // A missing option or an option with no icon falls back to the text item, and the later
        // checks may rely on getIcon being non-null.
        if (option == null || option.getIcon() == null) {
            return new ProDoubleTextMenuItem(context);
        }

        // An icon with no next-level configuration gives a fixed close item that ignores all
        // OptionView calls.
        if (option.getNextLevelConfiguration() == null) {
            return new ProCloseMenuItem(context, option);
        }

        return new ProSingleImageMenuItem(context);
    }
}
