/*
 * Gathers plugin configuration items into one object, filing each by runtime type into a tip,
 * option or range list, or into a single function or mode slot. Items come in through of(), the
 * add overloads or a merged Configuration, and leave through the remove overloads, which test the
 * types in the same order. The lists are copy-on-write, so a thread iterating one sees a snapshot
 * while another thread changes it. The getters return those live lists.
 */
package com.huawei.camera2.api.internal;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ConfigurationItem;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implement the interface {@link Configuration}, create a new instance, or add the specified configuration
 * information
 *
 */
public class ConfigurationBuilder implements Configuration {
    private static final String TAG = ConfigurationBuilder.class.getSimpleName();
    // plugin menu items of options
    private List<OptionConfiguration> optionConfigurations = new CopyOnWriteArrayList<>();
    // plugin tip items of menu
    private List<TipConfiguration> tipConfigurations = new CopyOnWriteArrayList<>();
    // plugin menu items of range
    private List<RangeConfiguration> rangeConfigurations = new CopyOnWriteArrayList<>();
    // plugin function configuration
    private FunctionConfiguration functionConfiguration = null;
    // plugin mode configuration
    private ModeConfiguration modeConfiguration = null;

    private ConfigurationBuilder(List<ConfigurationItem> configurationItems) {
        add(configurationItems);
    }

    /**
     * Get a instance based on the incoming configuration items
     *
     * @param configurationItems Configuration item
     * @return an instance about configuration
     */
    public static Configuration of(ConfigurationItem... configurationItems) {
        // With no arguments this yields an empty builder, and a null element is skipped by add.
        // Passing a null array itself makes Arrays.asList throw NullPointerException.
        return new ConfigurationBuilder(Arrays.asList(configurationItems));
    }

    @Override
    public void add(Configuration configuration) {
        // A null configuration is ignored, so merging nothing leaves this builder unchanged.
        if (configuration == null) {
            return;
        }
        add(configuration.getOptionConfigurations());
        add(configuration.getTipConfigurations());
        add(configuration.getRangeConfigurations());
        // A single item goes through the varargs overload. If the other configuration has no
        // function or mode, that null is skipped, and the current slot keeps its value instead of
        // being cleared.
        add(configuration.getFunctionConfiguration());
        add(configuration.getModeConfiguration());
    }

    @Override
    public void add(@NonNull List<? extends ConfigurationItem> configurationItems) {
        // The list must not be null. Duplicates are appended again, because nothing checks for
        // existing entries.
        for (ConfigurationItem configurationItem : configurationItems) {
            if (configurationItem == null) {
                continue;
            }
            // Tip is tested before option, so an item that is both is filed only as a tip. Remove
            // tests in the same order, which keeps add and remove matched.
            if (configurationItem instanceof TipConfiguration) {
                tipConfigurations.add((TipConfiguration) configurationItem);
            } else if (configurationItem instanceof OptionConfiguration) {
                optionConfigurations.add((OptionConfiguration) configurationItem);
            } else if (configurationItem instanceof FunctionConfiguration) {
                // Only one function configuration is held, and adding a second replaces the first
                // without notice.
                functionConfiguration = (FunctionConfiguration)configurationItem;
            } else if (configurationItem instanceof RangeConfiguration) {
                rangeConfigurations.add((RangeConfiguration)configurationItem);
            } else if (configurationItem instanceof ModeConfiguration) {
                modeConfiguration = (ModeConfiguration) configurationItem;
            } else {
                Log.debug(TAG, "current item type is not supported");
            }
        }
    }

    @Override
    public void add(ConfigurationItem... configurationItems) {
        add(Arrays.asList(configurationItems));
    }

    @Override
    public FunctionConfiguration getFunctionConfiguration() {
        return functionConfiguration;
    }

    @Override
    public ModeConfiguration getModeConfiguration() {
        return modeConfiguration;
    }

    @Override
    public List<OptionConfiguration> getOptionConfigurations() {
        return optionConfigurations;
    }

    @Override
    public List<OptionConfiguration> getOptionConfigurations(Location location) {
        // Builds a new list on each call, so changing the result does not touch the builder. For
        // example, options at A, B and A with location A give a two-item list. A null location
        // returns an empty list, and options whose location is null never match.
        List<OptionConfiguration> result = new ArrayList<>();
        if (location == null) {
            return result;
        }
        for (OptionConfiguration configuration : optionConfigurations) {
            if (location.equals(configuration.getLocation())) {
                result.add(configuration);
            }
        }
        return result;
    }

    @Override
    public List<RangeConfiguration> getRangeConfigurations() {
        return rangeConfigurations;
    }

    @Override
    public List<TipConfiguration> getTipConfigurations() {
        return tipConfigurations;
    }

    @Override
    public void remove(@NonNull Configuration configuration) {
        // The configuration must not be null. Each of its kinds is removed in turn, and a null
        // function or mode is skipped, so that slot is kept.
        remove(configuration.getOptionConfigurations());
        remove(configuration.getTipConfigurations());
        remove(configuration.getRangeConfigurations());
        remove(configuration.getFunctionConfiguration());
        remove(configuration.getModeConfiguration());
    }

    @Override
    public void remove(List<? extends ConfigurationItem> configurationItems) {
        if (configurationItems == null) {
            return;
        }
        for (ConfigurationItem configurationItem : configurationItems) {
            if (configurationItem == null) {
                continue;
            }
            if (configurationItem instanceof TipConfiguration) {
                // List.remove drops only the first equal entry, so an item added twice needs two
                // removals.
                tipConfigurations.remove(configurationItem);
            } else if (configurationItem instanceof OptionConfiguration) {
                optionConfigurations.remove(configurationItem);
            } else if (configurationItem instanceof FunctionConfiguration) {
                // The slot is cleared for any function configuration passed in, not only the
                // stored one; the mode slot works the same way.
                functionConfiguration = null;
            } else if (configurationItem instanceof RangeConfiguration) {
                rangeConfigurations.remove(configurationItem);
            } else if (configurationItem instanceof ModeConfiguration) {
                modeConfiguration = null;
            }
        }
    }

    @Override
    public void remove(ConfigurationItem... configurationItems) {
        remove(Arrays.asList(configurationItems));
    }
}
