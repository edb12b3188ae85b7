/*
 * Serves the pro-mode menu. Level-one click events arrive through the callback this class extends
 * and are passed to every registered listener. The level-two visibility query and the level-one
 * option title query go to the bound menu executor; without an executor they return false and
 * null.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ProMenuExecutor;
import com.huawei.camera2.api.platform.service.ProMenuService;
import com.huawei.camera2.utils.CollectionUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ProMenuImpl extends ProMenuService.MenuChangedCallback
        implements ProMenuService, ExecutorBinder {

    private CopyOnWriteArrayList<ProMenuService.MenuChangedCallback> callbacks = new CopyOnWriteArrayList<>();
    private ProMenuExecutor proMenuExecutor;

    @Override
    public final void onLevelOneClicked(boolean isOpen) {
        // Dispatch is skipped when the utility reports the list as empty; otherwise the loop runs
        // over a copy-on-write snapshot.
        if (!CollectionUtil.isEmptyCollection(callbacks)) {
            for (ProMenuService.MenuChangedCallback callback : callbacks) {
                callback.onLevelOneClicked(isOpen);
            }
        }
    }

    @Override
    public final void addMenuChangedCallback(ProMenuService.MenuChangedCallback callback) {
        // Null callbacks and duplicates are never stored, so the dispatch loop never meets a null
        // entry.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public final void removeMenuChangedCallback(ProMenuService.MenuChangedCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final boolean isLevel2Showing() {
        if (proMenuExecutor == null) {
            return false;
        }
        return proMenuExecutor.isLevel2Showing();
    }

    @Override
    public final String getLevelOneOptionTitle() {
        if (proMenuExecutor == null) {
            return null;
        }
        return proMenuExecutor.getLevelOneOptionTitle();
    }

    @Override
    public final void bindExecutor(Object executor) {
        // The executor must be a ProMenuExecutor; otherwise the cast throws ClassCastException.
        proMenuExecutor = (ProMenuExecutor) executor;
    }

    @Override
    public final void unbindExecutor() {
        proMenuExecutor = null;
    }
}
