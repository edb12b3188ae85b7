/*
 * Builds the option views of a pro menu and attaches each view to its configuration; render always
 * returns null instead of a UiElement. Each option of the given configuration gets an OptionView
 * from OptionViewFactory. When the option's next-level configuration is an OptionConfiguration,
 * each of its own options that has a further configuration gets a ProRangeSeekBar
 * (renderLevel3Menu), and it also gets a ConfigurationView that is created on the UI thread
 * (renderLevel2Menu). The first ten option views that are kept receive fixed resource ids, which
 * are logged as one list.
 */
package com.huawei.camera2.ui.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.ui.menu.item.ConfigurationView;
import com.huawei.camera2.ui.menu.item.ConfigurationViewFactory;
import com.huawei.camera2.ui.menu.item.OptionView;
import com.huawei.camera2.ui.menu.item.OptionViewFactory;
import com.huawei.camera2.ui.menu.item.ProRangeSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ProMenuConfigurationRender.
 */
public class ProMenuConfigurationRender implements MenuConfigurationRender {
    private static final String TAG = ProMenuConfigurationRender.class.getSimpleName();

    /**
     * Number of fixed ids available; option views after the tenth keep the id they already had.
     */
    private static final int MAX_INDEX = 10;

    /**
     * Filled lazily by getViewIds and reused by later renders.
     */
    private List<Integer> viewIds;

    private final Bus bus;

    public ProMenuConfigurationRender(Bus bus) {
        this.bus = bus;
    }

    /**
     * Position i holds option_item_menu(i+1), e.g. position 0 is option_item_menu1.
     */
    private List<Integer> getViewIds() {
        if (viewIds == null) {
            viewIds = new ArrayList<>(MAX_INDEX);
            viewIds.add(R.id.option_item_menu1);
            viewIds.add(R.id.option_item_menu2);
            viewIds.add(R.id.option_item_menu3);
            viewIds.add(R.id.option_item_menu4);
            viewIds.add(R.id.option_item_menu5);
            viewIds.add(R.id.option_item_menu6);
            viewIds.add(R.id.option_item_menu7);
            viewIds.add(R.id.option_item_menu8);
            viewIds.add(R.id.option_item_menu9);
            viewIds.add(R.id.option_item_menu10);
        }
        return viewIds;
    }

    @Override
    public UiElement render(Context context, @NonNull OptionConfiguration optionConfiguration) {
        List<OptionConfiguration.Option> options = optionConfiguration.getOptions();
        // If the first option already has a view, the configuration is treated as rendered and
        // nothing is rebuilt. An empty options list throws IndexOutOfBoundsException here.
        if (options.get(0).getView() != null) {
            return null;
        }

        // Collects the assigned ids for the log line only.
        StringBuffer buffer = new StringBuffer(16);

        int index = 0;
        for (OptionConfiguration.Option option : options) {
            // Configuration of the level 3 menu
            MenuConfiguration proSeekBarRenderConfiguration = option.getNextLevelConfiguration();

            // Initialize level 2 menu
            OptionView optionView = OptionViewFactory.getOptionView(option, context);
            // A factory result that is not a View aborts the whole render, and options handled
            // earlier stay set up.
            if (!(optionView instanceof View)) {
                return null;
            }
            View view = (View) optionView;

            // Options with neither icon nor name are skipped after their view was created, so they
            // get no id and no view.
            if (option.getIcon() == null && option.getName() == null) {
                continue;
            }

            // index counts only the options that are kept: with three options where the second is
            // skipped, the third receives option_item_menu2.
            if (index < MAX_INDEX) {
                int viewId = getViewIds().get(index);
                view.setId(viewId);
                buffer.append(viewId);
                buffer.append(",");
                index++;
            }

            // Views past the tenth are still initialised and attached, just without a fixed id.
            optionView.initView(optionConfiguration, proSeekBarRenderConfiguration);
            option.setView(view);

            if (proSeekBarRenderConfiguration == null) {
                continue;
            }

            // Set monitors for level 3 menu
            renderLevel3Menu(context, proSeekBarRenderConfiguration, bus);

            // Set monitors for level 2 menu
            renderLevel2Menu(context, proSeekBarRenderConfiguration, optionView, bus);
        }
        // Logs e.g. "optionView setId is" followed by each id and a comma.
        Log.info(TAG, "optionView setId is" + buffer.toString());
        return null;
    }

    /**
     * Acts only for an OptionConfiguration and an Activity context. The work is posted to the UI
     * thread because it inflates and looks up views in the activity layout.
     */
    @NonNull
    private void renderLevel2Menu(Context context, MenuConfiguration proSeekBarRenderConfiguration, OptionView optionView,
            Bus bus) {
        if (!(proSeekBarRenderConfiguration instanceof OptionConfiguration)) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        ActivityUtil.runOnUiThread((Activity) context, () -> {
            Activity activity = (Activity) context;
            // The stub is inflated only while it is still in the layout; once inflated it is
            // replaced, so later calls find null and skip it.
            ViewStub viewStub = activity.findViewById(R.id.pro_seekBar_stub);
            if (viewStub != null) {
                viewStub.inflate();
            }

            OptionConfiguration optionConfiguration = (OptionConfiguration) proSeekBarRenderConfiguration;
            ConfigurationView configurationView = ConfigurationViewFactory.getConfigurationView(
                    optionConfiguration.getType(), context, bus);
            ConfigurationView view = activity.findViewById(R.id.pro_menu_layout);
            // If the factory has no view for this type, nothing is attached and the option view is
            // not updated.
            if (configurationView == null) {
                return;
            }
            // The inflated pro_menu_layout is passed in as the host view.
            configurationView.initView(view, optionView, optionConfiguration);
            optionConfiguration.setView((View) configurationView);

            // The view is subscribed to changes only if it implements the listener interface.
            if (configurationView instanceof MenuConfiguration.MenuConfigurationChangeListener) {
                optionConfiguration.addConfigurationChangeListener((MenuConfiguration.MenuConfigurationChangeListener) configurationView);
            }
            // Refreshes the option view once its child configuration view exists.
            optionView.update();
        });
    }

    /**
     * Unlike renderLevel2Menu, this runs on the caller's thread. Options without a next-level
     * configuration get nothing; the others each get a new ProRangeSeekBar as their view and
     * change listener.
     */
    private void renderLevel3Menu(Context context,
            MenuConfiguration proSeekBarRenderConfiguration, Bus bus) {
        if (!(proSeekBarRenderConfiguration instanceof OptionConfiguration)) {
            return;
        }
        OptionConfiguration optionConfiguration = (OptionConfiguration) proSeekBarRenderConfiguration;
        for (OptionConfiguration.Option option1 : optionConfiguration.getOptions()) {
            MenuConfiguration proSeekBarMenuConfiguration = option1.getNextLevelConfiguration();
            if (proSeekBarMenuConfiguration == null) {
                continue;
            }
            ProRangeSeekBar proRangeSeekBar = new ProRangeSeekBar(context);
            proRangeSeekBar.initView(null, null, proSeekBarMenuConfiguration);
            proSeekBarMenuConfiguration.setView(proRangeSeekBar);
            proSeekBarMenuConfiguration.addConfigurationChangeListener(proRangeSeekBar);
        }
    }
}
