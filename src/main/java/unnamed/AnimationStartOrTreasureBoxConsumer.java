/*
 * A Consumer that starts a ValueAnimator when kind is 0 and otherwise passes a TreasureBoxAdapter
 * to TreasureBoxAdapter.unregisterBus. TrackRectAnimator builds it with kind 0 to start its
 * top-edge animator held in an Optional.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;

import java.util.function.Consumer;

public final class AnimationStartOrTreasureBoxConsumer implements Consumer {
    public final int kind;

    public AnimationStartOrTreasureBoxConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                ((ValueAnimator) value).start();
                return;
            default:
                TreasureBoxAdapter.unregisterBus((TreasureBoxAdapter) value);
                return;
        }
    }
}
