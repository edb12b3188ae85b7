/*
 * Renders a single-choice option as a settings row (SingleLineMenuItem) that opens a second-level
 * RadioListMenu, and attaches a radio dialog to the element as its child dialog. On the first
 * render for a configuration, render creates both views and stores them on it; later calls reuse
 * the stored views and rebuild only the name list. Picking an item changes the configuration's
 * value and refreshes both views. When the configuration reports a change, changed rebuilds the
 * radio list and dialog from the current options, using only views read from the configuration.
 */
package com.huawei.camera2.ui.render;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.RadioListMenu;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.List;

public class SingleChoiceMenuConfigurationRender implements MenuConfiguration.MenuConfigurationChangeListener,
                                                     MenuConfigurationRender {

    /**
     * Context from the latest render; changed uses it to build the replacement dialog.
     */
    private Context mContext;
    private SingleLineMenuItem singleLineMenu = null;
    private RadioListMenu secondLevelSettingMenu = null;

    @Override
    public UiElement render(final Context context, final OptionConfiguration optionConfiguration) {
        final OptionConfiguration item = optionConfiguration;
        String[] itemString = null;
        // Filled from the current options both when views are created and when they are reused.
        int iSelectNum = 0;
        mContext = context;
        // True only when the views are created here, so the render registers itself as a change
        // listener once per configuration and not on every render.
        boolean mAddMenuConfigurationChangeListener = false;
        if (item.getView() == null) {
            singleLineMenu = new SingleLineMenuItem(context);
            item.setView(singleLineMenu);
            mAddMenuConfigurationChangeListener = true;
            secondLevelSettingMenu = new RadioListMenu(context);
            item.setSecondView(secondLevelSettingMenu);

            // Example: options A, B and C with B selected give itemString {A, B, C} and iSelectNum
            // 1. If no option is selected the index stays 0; if several are, the last one wins.
            final int sizeValue = optionConfiguration.getOptions().size();
            itemString = new String[sizeValue];
            // Initializes the data and sets checked option.
            for (int i = 0; i < sizeValue; i++) {
                final OptionConfiguration.Option option = optionConfiguration.getOptions().get(i);
                itemString[i] = option.getName();
                if (option.isSelected()) {
                    iSelectNum = i;
                }
                // The radio list is filled only when it is created; on reuse its items stay as
                // they are until changed rebuilds them.
                secondLevelSettingMenu.addItem(option.getName(), option.isSelected());
            }
        } else {
            singleLineMenu = (SingleLineMenuItem) item.getView();
            secondLevelSettingMenu = (RadioListMenu) item.getSecondView();
            final List<OptionConfiguration.Option> currentOptions = optionConfiguration.getOptions();
            itemString = new String[currentOptions.size()];
            for (int i = 0; i < currentOptions.size(); i++) {
                itemString[i] = currentOptions.get(i).getName();
                if (currentOptions.get(i).isSelected()) {
                    iSelectNum = i;
                }
            }
        }
        singleLineMenu.setTitle(optionConfiguration.getTitle());
        singleLineMenu.setIcon(item.getIcon());

        singleLineMenu.setRemark(optionConfiguration.getRemark());
        singleLineMenu.setCurrentValue(item.getSelectedOption().getName());
        //Display divider between each menu item.
        singleLineMenu.setDividerVisibility(true);
        setSingleLineMenuVisibility(singleLineMenu, item);
        ImageView indicator = new ImageView(context);
        // In right-to-left layouts the next arrow is turned 180 degrees so it points in the
        // reading direction.
        if (UIUtil.isLayoutDirectionRTL(context)) {
            indicator.setRotation(180.0f);
        }
        indicator.setImageDrawable(context.getDrawable(R.drawable.lk_ic_public_go_next_n));
        singleLineMenu.setIndicator(indicator);

        singleLineMenu.setEnabled(item.isEnabled());
        singleLineMenu.setGray(item.isGray());

        if (secondLevelSettingMenu != null) {
            secondLevelSettingMenu.setTitle(item.getTitle());

            // A new click listener replaces the previous one on every render.
            secondLevelSettingMenu.setOnItemClickListener(new RadioListMenu.OnItemClickListener() {
                @Override
                public boolean onClicked(int position, String name) {
                    boolean result = false;
                    List<OptionConfiguration.Option> options = item.getOptions();
                    // Positions past the end of the current options are rejected and return false.
                    // On success the value changes first, then the row text and the radio list are
                    // refreshed through the views stored on the configuration.
                    if (options != null && position < options.size()) {
                        optionConfiguration.changeValue(options.get(position).getValue());
                        ((SingleLineMenuItem) item.getView()).setCurrentValue(options.get(position).getName());
                        ((RadioListMenu) item.getSecondView()).update();
                        result = true;
                    }
                    return result;
                }
            });

            secondLevelSettingMenu.update();
        }

        UiElement uiElement = new UiElementImpl(item.getRank(), Location.SETTINGS_MENU, singleLineMenu, item.getTitle(),
                secondLevelSettingMenu);
        item.setUiElement(uiElement);

        // Attach the radio dialog as the child dialog.
        uiElement.setChildDialog(DialogUtil.getRadioAlertDialog(item, context, iSelectNum,
                        itemString, singleLineMenu));

        if (mAddMenuConfigurationChangeListener) {
            // Registration happens after the element and dialog are set up, and only on the render
            // that created the views.
            item.addConfigurationChangeListener(this);
        }
        return uiElement;
    }

    /**
     * A configuration with a single option is hidden unless isShowSingleOption is set; otherwise
     * isVisible decides. Example: one option with isShowSingleOption false gives GONE even when
     * isVisible is true.
     */
    private void setSingleLineMenuVisibility(SingleLineMenuItem singleLineMenu, OptionConfiguration optionConfiguration) {
        if (singleLineMenu != null && optionConfiguration != null) {
            singleLineMenu.setEnabled(optionConfiguration.isEnabled());
            singleLineMenu.setGray(optionConfiguration.isGray());
            if (optionConfiguration.getOptions().size() == 1 && !optionConfiguration.isShowSingleOption()) {
                singleLineMenu.setVisibility(View.GONE);
            } else {
                singleLineMenu.setVisibility(optionConfiguration.isVisible() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void changed(MenuConfiguration menuConfiguration) {
        // Configurations that are not OptionConfiguration instances are ignored.
        if (menuConfiguration instanceof OptionConfiguration) {
            OptionConfiguration optionConfiguration = (OptionConfiguration)menuConfiguration;
            RadioListMenu secondLevelSettingMenu = (RadioListMenu) optionConfiguration.getSecondView();
            // With no second-level view stored, this configuration has not been rendered yet, so
            // there is nothing to refresh.
            if (secondLevelSettingMenu == null) {
                Log.d("SingleChoiceMenuConfigurationRender", "secondLevelSettingMenu is null, and return");
                return;
            }
            // Uses the view stored on this configuration.
            SingleLineMenuItem singleLineMenu = (SingleLineMenuItem) optionConfiguration.getView();
            singleLineMenu.setCurrentValue(optionConfiguration.getSelectedOption().getName());
            // The list is cleared and refilled so that added, removed or renamed options show up.
            secondLevelSettingMenu.removeItems();

            List<OptionConfiguration.Option> options = optionConfiguration.getOptions();
            int sizeValue = options.size();
            String[] itemString = new String[sizeValue];
            for (int i = 0; i < sizeValue; i++) {
                final OptionConfiguration.Option option = options.get(i);
                itemString[i] = option.getName();
                secondLevelSettingMenu.addItem(option.getName(), option.isSelected());
            }

            // indexOf returns -1 when the selected option is not in the list, and that value is
            // passed on to checkItem and the dialog. Example: a selected option at index 2 checks
            // row 2 and opens the dialog on it.
            int selectedIndex = options.indexOf(optionConfiguration.getSelectedOption());
            secondLevelSettingMenu.update();
            secondLevelSettingMenu.checkItem(selectedIndex);
            // A new radio dialog replaces the old one so its names and selection match the rebuilt
            // list.
            optionConfiguration.getUiElement().setChildDialog(DialogUtil.getRadioAlertDialog(optionConfiguration, mContext, selectedIndex,
                    itemString, singleLineMenu));
            setSingleLineMenuVisibility(singleLineMenu, optionConfiguration);
        }
    }
}
