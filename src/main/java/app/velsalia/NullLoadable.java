package app.velsalia;

import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;

/**
 * Null object implementation of {@link Loadable}: never loading and always showing music.
 */
public final class NullLoadable implements Loadable {
    @Override
    public final boolean isLoading() {
        // Reporting not loading means callers never need to wait, so listeners added below are
        // never called.
        return false;
    }

    @Override
    public final void addOnLoadingFinishListener(OnLoadingFinishListener listener) {
        // Do nothing
    }

    @Override
    public final void removeOnLoadingFinishListener(OnLoadingFinishListener listener) {
        // Do nothing
    }

    @Override
    public final boolean isNeedShowMusic() {
        // Music is always shown, since nothing here can hold it back.
        return true;
    }
}
