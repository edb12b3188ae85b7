/*
 * A Consumer that starts a ValueAnimator when kind is 0 and otherwise calls refresh on a
 * Moveable.Refresher. TrackRectAnimator builds it with kind 0 to start its left-edge animator
 * through Optional.ifPresent.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.huawei.camera2.api.uicontroller.Moveable;

import java.util.function.Consumer;

public final class AnimationStartOrRefreshConsumer implements Consumer {
    public final int kind;

    public AnimationStartOrRefreshConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                ((ValueAnimator) value).start();
                return;
            default:
                ((Moveable.Refresher) value).refresh();
                return;
        }
    }
}
