/*
 * Reports pro menu state from a bound executor and relays level-one click events to registered
 * callbacks. Without an executor, isLevel2Showing is false and getLevelOneOptionTitle returns
 * null; the callback relay does not depend on the executor at all.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ProMenuExecutor;
import com.huawei.camera2.api.platform.service.ProMenuService;
import com.huawei.camera2.utils.CollectionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default pro menu service
 *
 */
public class DefaultProMenuService extends ProMenuService.MenuChangedCallback implements ProMenuService, ExecutorBinder<ProMenuExecutor> {

    /**
     * level2Menu callbacks
     */
    private List<MenuChangedCallback> menuChangedCallbacks = new CopyOnWriteArrayList<>();

    /**
     * pro menu executor
     */
    private ProMenuExecutor proMenuExecutor;

    @Override
    public void addMenuChangedCallback(MenuChangedCallback callback) {
        // Null and duplicate callbacks are skipped, so each registered callback is notified once
        // per click.
        if (callback == null) {
            return;
        }
        if (menuChangedCallbacks.contains(callback)) {
            return;
        }
        menuChangedCallbacks.add(callback);
    }

    @Override
    public void removeMenuChangedCallback(MenuChangedCallback callback) {
        menuChangedCallbacks.remove(callback);
    }

    @Override
    public boolean isLevel2Showing() {
        ProMenuExecutor executor = proMenuExecutor;
        // Short-circuits to false when unbound, so the executor is called only when present.
        return executor != null && executor.isLevel2Showing();
    }

    @Override
    public String getLevelOneOptionTitle() {
        ProMenuExecutor executor = proMenuExecutor;
        if (executor == null) {
            return null;
        }
        return executor.getLevelOneOptionTitle();
    }

    @Override
    public void onLevelOneClicked(boolean isShowing) {
        // Callbacks run in registration order over a copy-on-write snapshot, so removals during
        // delivery do not disturb the loop.
        if (!CollectionUtil.isEmptyCollection(menuChangedCallbacks)) {
            for (MenuChangedCallback callback : menuChangedCallbacks) {
                callback.onLevelOneClicked(isShowing);
            }
        }
    }

    @Override
    public void unbindExecutor() {
        proMenuExecutor = null;
    }

    @Override
    public void bindExecutor(ProMenuExecutor proMenuExecutor) {
        this.proMenuExecutor = proMenuExecutor;
    }
}
