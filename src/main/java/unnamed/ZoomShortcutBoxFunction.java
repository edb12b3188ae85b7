package unnamed;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * Box variant of the zoom shortcut: it reports its own feature id and ignores every set request.
 */
public final class ZoomShortcutBoxFunction extends ZoomShortcutFunction {
    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.ZOOM_SHORTCUT_BOX;
    }

    @Override
    public final boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        // Nothing is persisted or applied, and every set reports false.
        return false;
    }
}
