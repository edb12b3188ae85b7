/*
 * Adapts the setting menu page view, found inside the given parent, to the container interface.
 * Construction binds the page to the platform service, registers it on the event bus when one is
 * given, and installs a restore-default listener built from the plugin manager and the platform
 * service. A UI type change sets notch-avoiding top padding on two product families, then updates
 * margins and the back button. Renderer updates and show and hide are passed to the page.
 * Orientation changes are ignored.
 */
package app.ui.container;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.container.settingmenu.SettingMenuPage;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

/**
 * Container pattern(UI) for setting menu elements
 *
 **/
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public final class SettingMenuContainer implements Container {
    private final SettingMenuPage settingMenuPage;

    /**
     * Constructor
     *
     * @param parent
     *       parent
     * @param bus
     *       event bus
     * @param platformService
     *       platform service
     * @param pluginManager
     *       plugin manager
     */
    public SettingMenuContainer(@NonNull final ViewGroup parent, final Bus bus,
                                final PlatformService platformService,
                                final PluginManagerInterface pluginManager) {
        // The parent must already hold this view as a SettingMenuPage; a missing view makes the
        // next call fail and another view type fails the cast.
        settingMenuPage = (SettingMenuPage) parent.findViewById(R.id.tab_menu_setting_page);
        settingMenuPage.initializeWithService(platformService);
        // The bus is optional; with null the page is not registered and gets no bus events.
        if (bus != null) {
            bus.register(settingMenuPage);
        }
        settingMenuPage.setRestoreDefaultListener(new RestoreDefaultListener(pluginManager, platformService));
    }

    @Override
    public void onUiType(UiType uiType, boolean animation) {
        // Only these product types change the top padding; on all others the padding is left as it
        // is.
        if (ProductTypeUtil.isTetonProduct()
                || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            int mustAvoidHeight = FullscreenSizeUtil.getNotchHeightInMainView(settingMenuPage.getContext());
            final UiType uiTypeTmp = uiType;
            // ALT_FOLD and TAH_FULL get no top padding, and every other type gets the notch
            // height, so a notch of 80 gives a top padding of 80.
            UiUtil.setViewTopPadding(settingMenuPage, (uiTypeTmp == UiType.ALT_FOLD)
                    || (uiTypeTmp == UiType.TAH_FULL) ? 0 : mustAvoidHeight);
        }

        // Margins are updated for every UI type, whether or not the padding step ran.
        settingMenuPage.updateLinearLayoutMargins(uiType);
        if (settingMenuPage != null) {
            settingMenuPage.adjustBackButtonMargin();
        }
    }




    /**
     * The renderer list is passed unchanged to the page, which builds its menu items from it.
     */
    @Override
    public void updateElements(List<RendererItemInfo> model) {
        settingMenuPage.updateRenderers(model);
    }

    @Override
    public View getView() {
        return settingMenuPage;
    }

    /**
     * Orientation changes have no effect on the setting menu.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean changed) {
    }

    /**
     * show setting menu
     */
    public void showSettingMenu() {
        settingMenuPage.show();
    }
    /**
     * hide setting menu
     */
    public void hideSettingMenu() {
        // A null page is logged and the hide is skipped.
        if (settingMenuPage == null) {
            Log.debug("SettingMenu", "hideSettingMenu is null");
            return;
        }
        settingMenuPage.hide();
    }
}
