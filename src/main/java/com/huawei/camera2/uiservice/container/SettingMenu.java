/*
 * Wraps the setting menu page found in the root view as a container. The constructor initialises
 * the page with the platform service, registers it on the bus when one is given, and installs a
 * restore-default listener. onPreRestoreDefault destroys the current mode through the plugin
 * manager. onRestoreDefault leaves collaboration mode on a fold display in display mode 0x04,
 * restores the mode, and tells the menu configuration and location services to restore their
 * settings. The other container calls forward renderer results, adjust padding and the back button
 * for the UI type, or show the page.
 */
package com.huawei.camera2.uiservice.container;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.menu.item.RestoreDefaultItem;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.container.settingmenu.SettingMenuPage;
import com.huawei.camera2.uiservice.controller.FullScreenViewController;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.List;

/**
 * settingMenu.
 */

@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SettingMenu implements Container
{
    private final SettingMenuPage settingMenuPage;

    public SettingMenu(@NonNull View rootView, Bus bus, final PlatformService platformService, final PluginManagerInterface pluginManager)
    {
        // The page is used without a null check in every method except onUiType, so the root view
        // must contain it.
        settingMenuPage = (SettingMenuPage) rootView.findViewById(R.id.setting_menu_page);
        settingMenuPage.initializeWithService(platformService);
        if (bus != null)
        {
            // Registration lets the page receive events posted on the bus; without a bus it
            // receives none.
            bus.register(settingMenuPage);
        }
        settingMenuPage.setRestoreDefaultListener(new RestoreDefaultItem.OnRestoreDefaultListener()
        {
            @Override
            public void onRestoreDefault()
            {
                if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 0x04)
                {
                    AppUtil.exitCollaborationMode(false);
                }

                if (pluginManager != null)
                {
                    pluginManager.restoreMode();
                }

                MenuConfigurationService menuConfigurationService = platformService.getService(MenuConfigurationService.class);
                // The instanceof test also rules out null, and only a service that also implements
                // the listener is told to restore the menu configuration, with code 1 and an empty
                // value.
                if (menuConfigurationService != null && menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener)
                {
                    ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1,
                            "restore_menu_configuration",
                            "");
                }

                Object LocationServiceCallBack = platformService.getService(LocationDialogService.class);
                // The same pattern applies here: the location service is asked to restore its item
                // only when it implements the dialog callback.
                if (LocationServiceCallBack instanceof LocationDialogService.LocationDialogServiceCallBack)
                {
                    ((LocationDialogService.LocationDialogServiceCallBack) LocationServiceCallBack).restoreItem();
                }
            }
            @Override
            public void onPreRestoreDefault()
            {
                if (pluginManager != null)
                {
                    // A null plugin manager makes both restore steps skip the mode handling; the
                    // service notifications in onRestoreDefault still run.
                    pluginManager.destroyCurrentMode(false, null);
                }
            }
        });
    }

    @Override
    public void updateElements(List<RendererItemInfo> results)
    {
        settingMenuPage.updateRenderers(results);
    }

    @Override
    public View getView()
    {
        return settingMenuPage;
    }

    @Override
    public void onUiType(UiType uiType, boolean isOpeningCamera)
    {
        if (ProductTypeUtil.isTetonProduct())
        {
            // On Teton products the page gets the full-screen top padding for its context before
            // the back button margin is adjusted.
            UiUtil.setViewTopPadding(settingMenuPage, FullScreenViewController.getFullscreenTopPadding(settingMenuPage.getContext()));
        }
        if (settingMenuPage != null)
        {
            settingMenuPage.adjustBackButtonMargin();
        }
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isMirror)
    {

    }

    public void show()
    {
        settingMenuPage.show();
    }
}
