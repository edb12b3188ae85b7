/*
 * Delivers one menu configuration change: it reads the listener map on the owner's outer object,
 * looks up the listener registered under the configuration's location and calls it with that
 * configuration.
 */
package app.mode3;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 将菜单配置的变化通知给该配置位置上注册的监听器
 *
 */
public final class MenuConfigChangeRunnable implements Runnable {

    public final MenuConfiguration configuration;

    public final ModePluginWrap.ListenerMapOwner owner;

    public MenuConfigChangeRunnable(ModePluginWrap.ListenerMapOwner ListenerMapOwner,
        MenuConfiguration configuration) {
        owner = ListenerMapOwner;
        this.configuration = configuration;
    }

    @Override
    public final void run() {
        ConcurrentHashMap map = owner.outer.menuListenerMap;
        MenuConfiguration mc = configuration;
        // The key is the location alone, so a map holds at most one listener per location to
        // receive this change.
        MenuConfiguration.MenuConfigurationChangeListener l =
            (MenuConfiguration.MenuConfigurationChangeListener) map.get(mc.getLocation());

        // With no listener at that location, the change is dropped without notice.
        if (l != null) {
            l.changed(mc);
        }
    }
}
