/*
 * A Consumer that starts a ValueAnimator when kind is 0 and otherwise deletes the file tree at a
 * Path through PluginFileUtils.deleteRecursively. The value passed to accept must match the cast
 * for the chosen kind, or a ClassCastException follows.
 */
package unnamed;

import android.animation.ValueAnimator;

import plugin.market.PluginFileUtils;

import java.nio.file.Path;
import java.util.function.Consumer;

public final class AnimationStartOrFileDeleteConsumer implements Consumer {
    public final int kind;

    public AnimationStartOrFileDeleteConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                ((ValueAnimator) value).start();
                return;
            default:
                Path path = (Path) value;
                PluginFileUtils.deleteRecursively(path.toFile());
                return;
        }
    }
}
