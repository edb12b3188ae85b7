/*
 * A fixed Loadable that never reports loading and always asks for music to be shown; its two
 * listener methods are empty, so listeners are never kept or called.
 */
package com.huawei.camera2.function.velsalia;

import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;

public class Template implements Loadable {
    @Override
    public void addOnLoadingFinishListener(Loadable.OnLoadingFinishListener listener) {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isNeedShowMusic() {
        return true;
    }

    @Override
    public void removeOnLoadingFinishListener(Loadable.OnLoadingFinishListener listener) {
    }
}
