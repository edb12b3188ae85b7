/*
 * Handles the setting menu's restore-default events. onPreRestoreDefault destroys the current mode
 * through the plugin manager. onRestoreDefault may first leave collaboration mode on fold-display
 * products in one display mode. It then restores the mode, passes the restore key to the menu
 * configuration service and notifies the location dialog service. Each of those two services is
 * called only when it implements the matching listener interface, so a missing service is skipped.
 */
package app.ui.container;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.ui.menu.item.RestoreDefaultItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * Listener of RestoreDefaultItem
 *
 **/
final class RestoreDefaultListener implements RestoreDefaultItem.OnRestoreDefaultListener {
    /**
     * May be null; then the mode steps in both callbacks are skipped.
     */
    final PluginManagerInterface pluginManager;
    /**
     * Used without a null check, so it must be non-null when onRestoreDefault runs.
     */
    final PlatformService platformService;

    RestoreDefaultListener(PluginManagerInterface pluginManager,
                                  PlatformService platformService) {
        this.pluginManager = pluginManager;
        this.platformService = platformService;
    }

    @Override
    public void onRestoreDefault() {
        if (ProductTypeUtil.isFoldDispProduct()
                && AppUtil.getDisplayMode() == 4) {
            AppUtil.exitCollaborationMode(false);
        }

        if (pluginManager != null) {
            pluginManager.restoreMode();
        }

        MenuConfigurationService menuConfigurationService =
                platformService.getService(MenuConfigurationService.class);
        // The configuration service is called only through its listener interface, with the fixed
        // key "restore_menu_configuration" and an empty value.
        if (menuConfigurationService != null && menuConfigurationService
                instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(1, "restore_menu_configuration", "");
        }

        // notify location service the restore menu button is clicked
        Object locationDialogService = platformService.getService(LocationDialogService.class);
        // instanceof is false for null, so an unregistered location service is skipped without a
        // separate check.
        if (locationDialogService instanceof LocationDialogService.LocationDialogServiceCallBack) {
            ((LocationDialogService.LocationDialogServiceCallBack) locationDialogService).restoreItem();
        }
    }

    @Override
    public void onPreRestoreDefault() {
        if (pluginManager != null) {
            pluginManager.destroyCurrentMode(false, null);
        }
    }
}
