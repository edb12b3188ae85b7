/*
 * Box variant of the entry function: it reports its own feature id, shows no entry tip, and its
 * set ignores the value and returns false.
 */
package app.garberix;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class GarbeRixEntryBoxFunction extends GarbeRixEntryFunction {
    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX;
    }

    @Override
    protected final void showEntryTips() {
    }

    @Override
    public final boolean set(@NonNull String newValue, boolean needPersist, boolean needApply,
                             boolean force) {
        return false;
    }
}
