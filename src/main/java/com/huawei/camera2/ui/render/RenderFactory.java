/*
 * Maps each UI Location and configuration type to a single renderer instance, all built once in
 * the constructor. Option configurations and range configurations each have a two-level EnumMap
 * keyed first by location, then by type. A lookup returns null when either the location or the
 * type has no entry. Because the instances are shared, every configuration with the same location
 * and type is handled by the same renderer object.
 */
package com.huawei.camera2.ui.render;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.Location;

import java.util.EnumMap;

/**
 * This class provides the render objects for each location and configuration type.
 * The maps are filled once at construction time.
 */

public class RenderFactory {

    /**
     * two render Maps
     */
    private EnumMap<Location, EnumMap<RangeConfiguration.Type, RangeConfigurationRender>> rangeConfigurationRenderMap;
    /**
     * Same shape as the range map, for option configurations.
     */
    private EnumMap<Location, EnumMap<OptionConfiguration.Type, MenuConfigurationRender>> menuConfigurationRenderMap;

    private final Bus bus;

    private final UiController uiController;

    private final PlatformService platformService;

    /**
     * Constructor of RenderFactory
     */
    public RenderFactory(Bus bus, PlatformService platformService, UiController uiController) {
        // The fields must be set before the init calls below, because the renderers receive bus,
        // platformService and uiController when they are constructed.
        this.bus = bus;
        this.platformService = platformService;
        this.uiController = uiController;
        initMenuRenders();
        initRangeRender();
    }

    /**
     * Creates the inner map for a location on first use. Registering the same location and type
     * twice replaces the earlier renderer.
     */
    private void addMenuRender(Location location, OptionConfiguration.Type type,
                               MenuConfigurationRender menuConfigurationRender) {
        EnumMap<OptionConfiguration.Type, MenuConfigurationRender> tempMenuConfigurationMap =
                menuConfigurationRenderMap.get(location);
        if (tempMenuConfigurationMap == null) {
            tempMenuConfigurationMap = new EnumMap<>(OptionConfiguration.Type.class);
            menuConfigurationRenderMap.put(location, tempMenuConfigurationMap);
        }
        tempMenuConfigurationMap.put(type, menuConfigurationRender);
    }

    private void addRangeRender(Location location, RangeConfiguration.Type type,
                                RangeConfigurationRender rangeConfigurationRender) {
        EnumMap<RangeConfiguration.Type, RangeConfigurationRender> tempRangeConfigurationMap = rangeConfigurationRenderMap
                .get(location);
        if (tempRangeConfigurationMap == null) {
            tempRangeConfigurationMap = new EnumMap<>(RangeConfiguration.Type.class);
            rangeConfigurationRenderMap.put(location, tempRangeConfigurationMap);
        }
        tempRangeConfigurationMap.put(type, rangeConfigurationRender);
    }

    /**
     * Registers three renderers, one for each of three locations.
     */
    private void initMenuRenders() {
        menuConfigurationRenderMap = new EnumMap<>(Location.class);
        addMenuRender(Location.TAB_BAR, OptionConfiguration.Type.SWITCH_ITEM, new SwitchButtonGroupRenderer());
        addMenuRender(Location.PRO_MENU, OptionConfiguration.Type.PRO_MENU_ITEM, new ProMenuConfigurationRender(bus));
        addMenuRender(Location.EFFECT_BAR, OptionConfiguration.Type.TOGGLE_BUTTON,
                new ToggleButtonRender(bus, platformService));
    }

    /**
     * EFFECT_BAR holds two range types and CURVE_BAR holds one.
     */
    private void initRangeRender() {
        rangeConfigurationRenderMap = new EnumMap<>(Location.class);
        addRangeRender(Location.EFFECT_BAR, RangeConfiguration.Type.SEEK_BAR_ITEM, new SeekBarRenderer());
        addRangeRender(Location.EFFECT_BAR, RangeConfiguration.Type.HORIZONTAL_SEEK_BAR_ITEM,
                new HorizontalSeekBarRenderer(uiController));
        addRangeRender(Location.CURVE_BAR, RangeConfiguration.Type.OPTICAL_ZOOM_BAR_ITEM,
                new ZoomBarRenderer());
    }

    /**
     * Get MenuRender associated with the location and ControlType
     * 
     * @param location Location
     * @param controlType controlType
     * @return MenuConfigurationRender
     */
    public MenuConfigurationRender getMenuConfigurationRender(Location location, OptionConfiguration.Type controlType) {
        // A location with no renderers at all gives null.
        if (menuConfigurationRenderMap.get(location) == null) {
            return null;
        }
        // A known location with an unregistered type also gives null, e.g. TAB_BAR with
        // TOGGLE_BUTTON, since that type is registered only under EFFECT_BAR.
        return menuConfigurationRenderMap.get(location).get(controlType);

    }

    /**
     * Get RangeConfigurationRender associated with the location and ControlType
     * 
     * @param location Location
     * @param controlType RangeConfiguration.Type
     * @return RangeConfigurationRender
     */
    public RangeConfigurationRender getRangeConfigurationRender(Location location, RangeConfiguration.Type controlType) {
        // Same two-step lookup as for menus, e.g. CURVE_BAR with SEEK_BAR_ITEM gives null.
        if (rangeConfigurationRenderMap.get(location) == null) {
            return null;
        }
        return rangeConfigurationRenderMap.get(location).get(controlType);
    }
}
